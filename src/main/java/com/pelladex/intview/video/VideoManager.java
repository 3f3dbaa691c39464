package com.pelladex.intview.video;

import com.pelladex.intview.commons.AS400GenericBuffer;
import com.pelladex.intview.enums.VideoAttributeType;
import com.pelladex.intview.enums.VideoRecordType;
import com.pelladex.intview.exceptions.IntViewException;
import com.pelladex.intview.exceptions.VideoException;
import com.pelladex.intview.manager.IntviewVideo;
import com.pelladex.intview.network.VideoNetworkClient;

import java.io.File;
import java.util.LinkedHashMap;

import org.eclipse.swt.widgets.Canvas;

/**
 * Manager dei file video aperti: li scarica dal repository server, vi carica
 * i record inviati dall'AS400 e risponde alle letture del subfile.
 * <p>
 * Il file chiesto al repository è "libreria/FILE.xml".
 */
public class VideoManager {

	private IntviewVideo manager = null;
	private Canvas canvas = null;
	private LinkedHashMap<String, VideoFile> videos = null;
	private VideoRecord activeRecord = null;

	public VideoManager(IntviewVideo manager, Canvas canvas) {
		this.manager = manager;
		this.canvas = canvas;
		videos = new LinkedHashMap<String, VideoFile>();
	}

	/**
	 * Scarica il file video dal repository server nel repository locale e lo
	 * carica
	 * 
	 * @return {@link VideoFile} caricato
	 */
	public VideoFile addVideo(String server, int port, String repository, String videoName,
			String recordName, String fileLibName) throws IntViewException {
		String file = fileLibName + "/" + videoName + ".xml";
		new File(repository, fileLibName).mkdirs();
		new VideoNetworkClient().getVideo(file, server, port, repository);
		VideoFile vf = new VideoFile(this, videoName, fileLibName);
		vf.loadFromXML(new File(repository, file));
		VideoFile old = videos.put(videoName, vf);
		if (old != null)
			old.close();
		return vf;
	}

	/**
	 * Chiude il file video
	 * 
	 * @return {@link VideoFile} chiuso, null se non era aperto
	 */
	public VideoFile removeVideo(String videoName) {
		VideoFile vf = videos.remove(videoName);
		if (vf != null) {
			vf.close();
			if (activeRecord != null && activeRecord.getFather() == vf)
				activeRecord = null;
		}
		return vf;
	}

	private VideoRecord getRecord(AS400GenericBuffer buffer) throws IntViewException {
		VideoFile vf = videos.get(buffer.getFileVideoName());
		VideoRecord vr = vf == null ? null : vf.getRecordByString(buffer.getRecordVideoName());
		if (vr == null)
			throw new VideoException("Record " + buffer.getRecordVideoName() + " del video "
					+ buffer.getFileVideoName() + " non trovato", null);
		return vr;
	}

	/**
	 * Carica nel record i dati inviati dall'AS400; un record di subfile va al suo
	 * rrn, ogni altro record diventa il record attivo sul video
	 * 
	 * @return true se il record chiede la visualizzazione immediata (FRCDTA)
	 */
	public boolean loadRecord(AS400GenericBuffer buffer) throws IntViewException {
		VideoRecord vr = getRecord(buffer);
		vr.loadRecord(buffer);
		if (vr.getRecordType() == VideoRecordType.SUBFILE)
			return false;
		vr.getFather().showRecord(vr);
		activeRecord = vr;
		VideoAttribute va = vr.getAttributes().get(VideoAttributeType.RECORD_FRCDTA);
		return va != null && va.isActive();
	}

	/**
	 * CHAIN: il record del subfile al rrn richiesto, o fine file
	 */
	public byte[] chainRecord(AS400GenericBuffer buffer) throws IntViewException {
		return getRecord(buffer).getSubfileRecord(buffer.getRrn());
	}

	/**
	 * READC: il prossimo record modificato del subfile, poi fine file
	 */
	public byte[] readcRecord(AS400GenericBuffer buffer) throws IntViewException {
		return getRecord(buffer).getSubfileRecord(-1);
	}

	/**
	 * Imposta gli indicatori 01-99 del record attivo
	 */
	public void setActiveRecordInd(char[] inds) throws IntViewException {
		activeRecord.setInds(inds);
	}

	/**
	 * Ricalcola i campi del record attivo (pagina corrente del subfile)
	 */
	public void reloadRecord() throws IntViewException {
		if (activeRecord != null)
			activeRecord.getFields();
	}

	public VideoRecord getActiveRecord() {
		return activeRecord;
	}

	public IntviewVideo getManager() {
		return manager;
	}

	/**
	 * Chiude tutti i file video
	 */
	public void close() {
		for (VideoFile vf : videos.values())
			vf.close();
		videos.clear();
		activeRecord = null;
	}
}
