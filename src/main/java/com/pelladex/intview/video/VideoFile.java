package com.pelladex.intview.video;

import com.pelladex.intview.enums.VideoAttributeType;
import com.pelladex.intview.enums.VideoFieldScope;
import com.pelladex.intview.enums.VideoRecordType;
import com.pelladex.intview.exceptions.IntViewException;
import com.pelladex.intview.exceptions.VideoException;
import com.pelladex.intview.video.customwidgets.SubfileDecoration;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * File video: il descrittore XML di un display file AS400.
 * <p>
 * La radice FILE contiene un elemento RECORD per ogni record, i cui figli sono
 * letti da {@link VideoRecord}; un elemento DSPSIZ facoltativo ("righe colonne"
 * nel suo VALUE) indica la dimensione del video, 24 x 80 se assente.
 */
public class VideoFile {

	private VideoManager manager = null;
	private String videoName = null;
	private String fileLibName = null;
	private int videoRow = 24;
	private int videoCol = 80;
	private int dsRowCol = 0;
	private int dsNumrrn = 0;
	private LinkedHashMap<String, VideoRecord> records = null;
	// record presenti sul video, nell'ordine di scrittura
	private Vector<VideoRecord> onScreen = null;

	public VideoFile(VideoManager manager, String videoName, String fileLibName) {
		this.manager = manager;
		this.videoName = videoName;
		this.fileLibName = fileLibName;
		records = new LinkedHashMap<String, VideoRecord>();
		onScreen = new Vector<VideoRecord>();
	}

	/**
	 * Carica il descrittore XML del file video
	 * 
	 * @param xml file del descrittore
	 * @throws IntViewException in caso di errore
	 */
	public void loadFromXML(File xml) throws IntViewException {
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml).getDocumentElement();
			NodeList nl = root.getChildNodes();
			for (int i = 0; i < nl.getLength(); i++) {
				Node n = nl.item(i);
				if (n.getNodeName().equals("DSPSIZ")) {
					String[] size = ((Element) n).getElementsByTagName("VALUE").item(0).getTextContent().trim().split(" +");
					videoRow = Integer.parseInt(size[0]);
					videoCol = Integer.parseInt(size[1]);
				} else if (n.getNodeName().equals("RECORD")) {
					// Each record is registered as soon as it is read, so that a later SFLCTL
					// finds its subfile.
					VideoRecord vr = VideoRecord.loadFromXML(n.getChildNodes(), this);
					records.put(vr.getRecordName(), vr);
				}
			}
		} catch (IntViewException e) {
			throw e;
		} catch (Exception e) {
			throw new VideoException("Errore in fase di caricamento del file video " + videoName, e);
		}
	}

	/**
	 * Restituisce il record con il nome indicato, null se non esiste
	 */
	public VideoRecord getRecordByString(String name) {
		return records.get(name.trim());
	}

	/**
	 * Registra la scrittura di un record sul video: senza OVERLAY il video viene
	 * pulito, con OVERLAY vengono tolti i record sulle stesse righe e quelli
	 * indicati da CLRL. Un record in finestra lascia sotto di sè il video, un
	 * record normale chiude la finestra.
	 */
	protected void showRecord(VideoRecord rec) {
		onScreen.remove(rec);
		VideoAttribute ov = rec.getAttributes().get(VideoAttributeType.RECORD_OVERLAY);
		boolean overlay = ov != null && ov.isActive();
		int first = getFirstRow(rec);
		int last = getLastRow(rec);
		int clrl = rec.getRecordType() == VideoRecordType.SUBFILE_CONTROL ? VideoRecord.NO_CLEAR_SET : rec.getRowsToDelete();
		if (clrl > 0)
			last = Math.max(last, rec.getInitialRow(false) + clrl - 1);
		for (VideoRecord r : new Vector<VideoRecord>(onScreen)) {
			if (r.isInWindow() != rec.isInWindow()) {
				if (!rec.isInWindow())
					onScreen.remove(r);
				continue;
			}
			if (!overlay || clrl == VideoRecord.CLEAR_ALL_RECORD
					|| (clrl == VideoRecord.CLEAR_TO_END && getLastRow(r) >= first)
					|| (getFirstRow(r) <= last && getLastRow(r) >= first))
				onScreen.remove(r);
		}
		onScreen.add(rec);
	}

	private int getFirstRow(VideoRecord r) {
		if (r.getRecordType() == VideoRecordType.SUBFILE_CONTROL)
			return r.getInitialRow(true);
		return r.getFirstUsedRow() + r.getInitialRow(false) - 1;
	}

	private int getLastRow(VideoRecord r) {
		if (r.getRecordType() == VideoRecordType.SUBFILE_CONTROL)
			return r.getRowsToDelete();
		return r.getLastUsedRow() + r.getInitialRow(false) - 1;
	}

	/**
	 * Restituisce i campi dei record a video per riga e colonna [row-1][col-1],
	 * esclusi i nascosti; con una finestra attiva solo quelli della finestra
	 */
	public VideoField[][] getVideoFields() throws IntViewException {
		VideoField[][] vf = new VideoField[videoRow][videoCol];
		boolean inWindow = windowActive();
		for (VideoRecord r : onScreen) {
			if (r.isInWindow() != inWindow)
				continue;
			for (VideoField f : r.getFields()) {
				if (f.getScope() == VideoFieldScope.HIDDEN)
					continue;
				VideoCoordinate c = f.getFieldCoordinates();
				int row = c.getRowIni() + c.getRowOffset();
				if (row >= 1 && row <= videoRow && c.getColIni() >= 1 && c.getColIni() <= videoCol)
					vf[row - 1][c.getColIni() - 1] = f;
			}
		}
		return vf;
	}

	/**
	 * true se l'ultimo record scritto sul video è in finestra
	 */
	private boolean windowActive() {
		return !onScreen.isEmpty() && onScreen.lastElement().isInWindow();
	}

	/**
	 * Restituisce la decorazione del subfile a video, null se non c'è
	 */
	public SubfileDecoration getSflDecoration() {
		boolean inWindow = windowActive();
		for (VideoRecord r : onScreen) {
			VideoAttribute va = r.getAttributes().get(VideoAttributeType.RECORD_SFLDSP);
			if (r.isInWindow() == inWindow && r.getRecordType() == VideoRecordType.SUBFILE_CONTROL
					&& va != null && va.isActive())
				return new SubfileDecoration(r);
		}
		return null;
	}

	/**
	 * Chiude tutti i record
	 */
	protected void close() {
		for (VideoRecord r : records.values())
			r.close();
		onScreen.clear();
	}

	/**
	 * Memorizza la posizione del cursore: riga nel byte alto, colonna nel basso
	 */
	public void setDSRowCol(VideoCoordinate coor) {
		dsRowCol = ((coor.getRowIni() + coor.getRowOffset()) << 8) + coor.getColIni();
	}

	public int getDsRowCol() {
		return dsRowCol;
	}

	public void setDsNumrrn(int dsNumrrn) {
		this.dsNumrrn = dsNumrrn;
	}

	public int getDsNumrrn() {
		return dsNumrrn;
	}

	public String getVideoName() {
		return videoName;
	}

	public String getFileLibName() {
		return fileLibName;
	}

	public int getVideoRow() {
		return videoRow;
	}

	public int getVideoCol() {
		return videoCol;
	}

	public VideoManager getManager() {
		return manager;
	}
}
