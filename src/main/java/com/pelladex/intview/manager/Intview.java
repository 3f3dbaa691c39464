package com.pelladex.intview.manager;

import com.ibm.as400.access.AS400;
import com.pelladex.intview.commons.AS400ByteReader;
import com.pelladex.intview.commons.AS400ByteWriter;
import com.pelladex.intview.commons.AS400GenericBuffer;
import com.pelladex.intview.commons.AS400GenericRecordBuffer;
import com.pelladex.intview.commons.FileSystemFinder;
import com.pelladex.intview.control.ControlManager;
import com.pelladex.intview.enums.ExportType;
import com.pelladex.intview.enums.OperationBufferType;
import com.pelladex.intview.enums.SqlServerType;
import com.pelladex.intview.enums.VideoBufferType;
import com.pelladex.intview.events.ManagerEvent;
import com.pelladex.intview.events.ManagerEvent.EventType;
import com.pelladex.intview.exceptions.DataException;
import com.pelladex.intview.exceptions.IntViewException;
import com.pelladex.intview.listeners.ManagerListener;
import com.pelladex.intview.network.VideoNetworkClient;
import com.pelladex.intview.sql.DB2400SqlAgent;
import com.pelladex.intview.sql.SqlAgent;
import com.pelladex.intview.video.VideoManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

/**
 * Entry point Applicazione Intview
 * 
 */
public class Intview {

	// sistema AS400
	private AS400 as400 = null;
	// path principale .Intview di default risiede normalmente in user.home
	private String basePath = null;
	// path directory repository
	private String repositoryPath = null;
	// path directory estensioni
	private String extensionsPath = null;
	// file di proprietà connessione as400
	private String connPropsFile = null;
	// file di proprietà valori controllo
	private String attribPropsFile = null;
	private String asName = null; // as400 name
	private String asUser = null; // as400 user
	private String asPassword = null; // as400 password
	private String queName = null; // data queue name
	/** stato di sospensione gestione video */
	private boolean videoSuspended = false;
	// proprietà di connessione
	private Properties connectionProps = null;
	// proprietà di controllo
	private Properties attributesProps = null;
	// as400 buffer
	private AS400GenericBuffer genBuffer = null;
	// socket di comunicazioni
	private Socket commSock = null;
	// as400 record buffer
	private AS400GenericRecordBuffer genRecordBuffer = null;
	// manager video
	private VideoManager videoMgr = null;
	// manager controllo robot
	private ControlManager controlMgr = null;
	// manager esportazioni
	private ExportManager exportMgr = null;
	// manager estensioni
	private ExtensionManager extensionMgr = null;
	// listeners intview
	private Vector<ManagerListener> managerList = null;
	// sql agent sistema
	private SqlAgent sqlSystemAgent = null;

	/** directory base di intview */
	public static final String INTVIEW_DIR = ".intview";
	/** sottodirectory repository filesystem */
	public static final String INTVIEW_REPOSITORY_DIR = "repository";
	/** file di connessione default */
	public static final String INTVIEW_CONN_FILE = "intview.xml";
	/** file di proprietà default */
	public static final String INTVIEW_PROPS_FILE = "intviewprops.xml";
	/** file di estensioni */
	public static final String INTVIEW_EXTENSION_FILE = "intviewexts.xml";
	/** directory per le estensioni */
	public static final String INTVIEW_EXTENSIONS_DIR = "extensions";

	/**
	 * Metodo di avvio applicazione
	 * 
	 * @param args
	 *            Parametri da riga di comado
	 * 
	 */
	public static void main(String[] args) {
		new Intview();
	}

	/**
	 * Costruttore principale
	 * 
	 */
	public Intview() {
		// controlla e riordina l'ambiente di lavoro
		localInit();
		// inizializza oggetti connessione ecc
		businessInit();
		// inizializza oggetti video
		videoInit();
	}

	/**
	 * inizializza oggetti per la gestione schermi video
	 * 
	 */
	private void videoInit() {
		// crea oggetto factory per la gestione dei video
		IntviewVideo intviewVideo = new IntviewVideo(this);
		// richiede il videoManager
		videoMgr = intviewVideo.getVideoManager();
		// ottiene l'export manager
		exportMgr = intviewVideo.getExportManager();
		// costruisce le estensioni video
		intviewVideo.buildExtensionVideo();
		// comanda l'inzio del programma
		intviewVideo.startApp();
	}

	/**
	 * Inizializza variabili di controllo specifiche processo
	 * 
	 */
	private void businessInit() {
		// The connection state is cleared here and set later by openConnection.
		as400 = null;
		queName = null;
		commSock = null;
		// inizializza buffer generici comunicazioni
		genBuffer = new AS400GenericBuffer();
		// This one GENERIC buffer is reloaded and reused for every READ message.
		genRecordBuffer = new AS400GenericRecordBuffer(
				VideoBufferType.GENERIC);
		managerList = new Vector<ManagerListener>();
	}

	/**
	 * Inizializza caratteristiche locali per la prossima connessione
	 * 
	 */
	private void localInit() {
		// controlla o crea, se non esistono, le directory minime di intview
		try {
			// All paths hang off user.home. For example, /home/u gives /home/u/.intview and
			// /home/u/.intview/repository.
			basePath = System.getProperty("user.home") + File.separator
					+ Intview.INTVIEW_DIR;
			repositoryPath = System.getProperty("user.home")
					+ File.separator + Intview.INTVIEW_DIR + File.separator
					+ Intview.INTVIEW_REPOSITORY_DIR;
			extensionsPath = System.getProperty("user.home")
					+ File.separator + Intview.INTVIEW_DIR + File.separator
					+ Intview.INTVIEW_EXTENSIONS_DIR;
			// costruisce il nome completo del file di connessione
			connPropsFile = System.getProperty("user.home") + File.separator
					+ Intview.INTVIEW_DIR + File.separator
					+ Intview.INTVIEW_CONN_FILE;
			// costruisce il nome completo del file di proprietà
			attribPropsFile = System.getProperty("user.home")
					+ File.separator + Intview.INTVIEW_DIR + File.separator
					+ Intview.INTVIEW_PROPS_FILE;

			// The mkdirs result is not checked. Errors in this block are only printed, and loading
			// continues.
			File f = new File(basePath);
			if (!f.exists()) {
				f.mkdirs();
			}
			f = new File(repositoryPath);
			if (!f.exists()) {
				f.mkdirs();
			}
			f = new File(extensionsPath);
			if (!f.exists()) {
				f.mkdirs();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// carica Proprietà
		connectionProps = new Properties();
		try {
			// Any failure here, such as a missing file or bad XML, resets to defaults. The logon
			// port 2200 and repository port 2201 are later parsed as integers by openConnection,
			// getExtensionProps and the INIT case.
			connectionProps.loadFromXML(new FileInputStream(connPropsFile));
		} catch (Exception e) {
			// proprietà non esistenti,inizializza con default
			connectionProps.setProperty("system.name", "");
			connectionProps.setProperty("system.user", "");
			connectionProps.setProperty("system.password", "");
			connectionProps.setProperty("system.save.password", "0");
			connectionProps.setProperty("system.logon.port", "2200");
			connectionProps.setProperty("repository.name", "");
			connectionProps.setProperty("repository.port", "2201");
		}
		attributesProps = new Properties();
		try {
			// A missing or malformed user file, where malformed XML is also an IOException, falls
			// back to the bundled resources/dft.xml. If that also fails, attributesProps stays
			// empty.
			attributesProps.loadFromXML(new FileInputStream(attribPropsFile));
		} catch (IOException e) {
			// imposta le proprietà generali predefinite
			try {
				FileSystemFinder fsf = new FileSystemFinder();
				attributesProps.loadFromXML(fsf.getURL("resources/dft.xml")
						.openStream());
			} catch (Exception e1) {
				;
			}
		} catch (Exception e) {
			;
		}
	}

	/**
	 * Apre la connessione ad as400 ed al server di logon
	 * 
	 * @return boolean true se ok
	 * @throws Exception
	 *             per errori interi
	 */
	public boolean openConnection() throws Exception {
		asName = connectionProps.getProperty("system.name");
		as400 = new AS400(asName);
		asUser = connectionProps.getProperty("system.user");
		asPassword = connectionProps.getProperty("system.password");
		// A failed authentication returns before any socket, queue or thread is created, so the
		// caller can correct the properties and retry.
		if (as400.authenticate(asUser, asPassword) == false) {
			return false;
		}
		as400.setUserId(asUser);
		as400.setPassword(asPassword);
		// crea il socket di comunicazioni
		commSock = LogonManager.getSocket(connectionProps
				.getProperty("system.name"), Integer
				.parseInt(connectionProps.getProperty("system.logon.port")));
		// crea la data queue di comando
		queName = LogonManager.getQueue(commSock, asUser, asPassword);
		// crea thread di controllo robot
		controlMgr = new ControlManager(connectionProps
				.getProperty("system.name"), asUser, asPassword, queName);
		// crea oggetto manager delle estensioni
		extensionMgr = new ExtensionManager(getExtensionProps());
		// comanda lo start delle estensioni
		extensionMgr.initExtensions(asName, asUser, as400, this);
		// avvia il controllo comandi robot
		controlMgr.start();
		return true;
	}

	/**
	 * carica le proprietà estensioni
	 * 
	 * @return proprietà
	 */
	private Properties getExtensionProps() {
		VideoNetworkClient vnc = new VideoNetworkClient();
		try {
			// The extension file is downloaded into basePath and then read back from there. Any
			// failure in either step returns null.
			vnc.getVideo(INTVIEW_EXTENSION_FILE, connectionProps
					.getProperty("repository.name"), Integer
					.parseInt(connectionProps
							.getProperty("repository.port")), basePath);
			Properties p = new Properties();
			p.loadFromXML(new FileInputStream(basePath + File.separator
					+ INTVIEW_EXTENSION_FILE));
			return p;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Salva le proprieta di connessione
	 * 
	 * @throws Exception
	 */
	public void saveConnectionProperties() throws Exception {
		// Read as the connect dialog reads it: unless it is "true" (the default "0" included), the
		// password is also blanked in memory, not only in the saved file.
		if (!Boolean.parseBoolean(connectionProps.getProperty("system.save.password"))) {
			connectionProps.setProperty("system.password", "");
		}
		connectionProps.storeToXML(new FileOutputStream(connPropsFile),
				"Proprietà connessione as400");
	}

	/**
	 * Salva le proprieta generali di controllo
	 * 
	 * @throws Exception
	 */
	public void saveAttributesProperties() throws Exception {
		attributesProps.storeToXML(new FileOutputStream(attribPropsFile),
				"Proprietà generali as400");
	}

	/**
	 * Main elaboration loop (bloccante)
	 * 
	 * @throws IntViewException
	 */
	public void waitLoop() throws IntViewException {
		AS400ByteReader in = null;
		AS400ByteWriter out = null;
		try {
			in = new AS400ByteReader(commSock.getInputStream());
			out = new AS400ByteWriter(commSock.getOutputStream());
			for (;;) {
				// attende input dati
				byte[] data = in.readLine();
				// A null line from the reader is treated as a lost link to the system and ends the
				// loop with an exception.
				if (data == null) {
					throw new DataException(
							"Errore leggendo dati dal sistema", null);
				}
				genBuffer.loadData(data);
				switch (genBuffer.getBType()) {
				case INIT:
					String srv = connectionProps
							.getProperty("repository.name");
					int srvPort = Integer.parseInt(connectionProps
							.getProperty("repository.port"));
					// attach al video
					extensionMgr.attachVideo(videoMgr.addVideo(srv, srvPort,
							repositoryPath, genBuffer.getFileVideoName(),
							genBuffer.getRecordVideoName(), genBuffer
									.getFileLibName()));
					break;
				case CLOSE:
					// forza la chiusura video
					extensionMgr.detachVideo(videoMgr.removeVideo(genBuffer
							.getFileVideoName()));
					// forza la garbage collection
					System.gc();
					break;
				case OUTPUT:
					boolean frcdta = videoMgr.loadRecord(genBuffer);
					// verifica se è stata richiesta la visualizzazione del
					// video (forced output)
					if (frcdta) {
						// FORCEDOUTPUT is passed instead of OUTPUT because fireManagerEvent has no
						// OUTPUT case, so a plain OUTPUT event would reach no listener.
						fireManagerEvent(new ManagerEvent(
								"Richiesta visualizzazione del video",
								videoMgr.getActiveRecord(),
								EventType.OUTPUT), OperationBufferType.FORCEDOUTPUT);
					}
					break;
				case CHAIN:
					out.writeLine(videoMgr.chainRecord(genBuffer));
					break;
				case READC:
					out.writeLine(videoMgr.readcRecord(genBuffer));
					break;
				case INPUTWAIT:
					// The record is loaded first, so getActiveRecord below refers to the record
					// sent with this INPUTWAIT.
					videoMgr.loadRecord(genBuffer);
					extensionMgr.openVideoFormat(videoMgr.getActiveRecord()
							.getFather().getVideoFields());
					fireManagerEvent(new ManagerEvent(
							"Richiesta gestione del video", videoMgr
									.getActiveRecord(), EventType.IO),
							genBuffer.getBType());
					// The reply to the host is written only after every listener has returned,
					// because listeners run on this thread. The host waits until video handling
					// ends.
					out.writeLine(videoMgr.getActiveRecord().getAsRecBuf(true)
							.getData(0));
					break;
				case READ:
					// READ carries record data. The indicators from getInds0199 at offset 0 are
					// applied to the active record before listeners see it.
					genRecordBuffer.loadData(genBuffer.getRecordData(), 0);
					videoMgr.setActiveRecordInd(genRecordBuffer.getInds0199(0)
							.getInds());
					extensionMgr.openVideoFormat(videoMgr.getActiveRecord()
							.getFather().getVideoFields());
					fireManagerEvent(new ManagerEvent(
							"Richiesta gestione del video", videoMgr
									.getActiveRecord(), EventType.IO),
							genBuffer.getBType());
					out.writeLine(videoMgr.getActiveRecord().getAsRecBuf(true)
							.getData(0));
					break;
				case STARTUP:
					fireManagerEvent(new ManagerEvent(
							"Avvio dell'ambiente", null, EventType.STARTUP),
							genBuffer.getBType());
					break;
				case SHUTDOWN:
					fireManagerEvent(new ManagerEvent(
							"Chiusura dell'ambiente", null, EventType.SHUTDOWN),
							genBuffer.getBType());
					if (in != null) {
						in.close();
					}
					if (out != null) {
						out.close();
					}
					if ((commSock != null) && (!commSock.isClosed())) {
						commSock.close();
					}
					// The finally block still runs after this return and closes the streams and
					// socket again. The socket is only closed there if it is still open.
					return;
				}

			}
		} catch (IntViewException e) {
			// IntViewException, including the DataException for a null read, is rethrown
			// unchanged. Every other exception is wrapped once in a DataException.
			throw e;
		} catch (Exception e) {
			throw new DataException("Errore in fase di lettura dati da AS400", e);
		} finally {
			// chiude comunicazioni
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					;
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					;
				}
			}
			if ((commSock != null) && (!commSock.isClosed())) {
				try {
					commSock.close();
				} catch (IOException e) {
					;
				}
			}
		}
	}

	/**
	 * Chiude tutti i componenti di IntView
	 * 
	 * @return boolean true se zuccess
	 */
	public boolean close() {
		try {
			if (sqlSystemAgent != null) {
				sqlSystemAgent.closeConnection();
			}
		} catch (Exception e) {
		}
		// videoMgr and exportMgr are not checked for null, which requires that the constructor
		// completed videoInit.
		videoMgr.close();
		exportMgr.close();
		if (extensionMgr != null) {
			extensionMgr.close();
		}
		try {
			// closeDaemon is followed by interrupt to wake the thread if it is blocked.
			if (controlMgr.isAlive()) {
				controlMgr.closeDaemon();
				controlMgr.interrupt();
			}
		} catch (Exception e) {
		}
		try {
			if ((as400 != null) && (as400.isConnected())) {
				as400.disconnectAllServices();
			}
		} catch (Exception e) {
		}
		// This always returns true, because errors from the closing steps are swallowed.
		return true;
	}

	/**
	 * Metodo di richiesta proprieta di progetto
	 * 
	 * @return Proprietà
	 * 
	 */
	public Properties getProjectProps() {
		return connectionProps;
	}

	/**
	 * Metodo di richiesta proprieta dei controlli
	 * 
	 * @return Proprietà
	 * 
	 */
	public Properties getAttributesProps() {
		return attributesProps;
	}

	/**
	 * Metodo di ricarica dati corrente
	 * 
	 * @throws IntViewException
	 * 
	 */
	public void reloadCurrentVideo() throws IntViewException {
		videoMgr.reloadRecord();
	}

	/**
	 * Richiede la memorizzazione del video corrente secondo il formato
	 * richiesto
	 * 
	 * @param expTyp
	 *            tipo di esportazione richiesta
	 * @return boolean true se operazione conclusa
	 * @throws IntViewException
	 *             per errori vari
	 */
	public boolean exportVideo(ExportType expTyp) throws IntViewException {
		// extensionMgr is set only by openConnection, so an export before that fails.
		return exportMgr.exportRequest(videoMgr.getActiveRecord(), expTyp,
				extensionMgr.getAgent());
	}

	/**
	 * aggiunge un listener
	 * 
	 * @param listener
	 *            nuovo listener
	 */
	public synchronized void addManagerListener(ManagerListener listener) {
		managerList.add(listener);
	}

	/**
	 * rimuove un listener
	 * 
	 * @param listener
	 *            listener da rimuovere
	 */
	public synchronized void removeManagerListener(ManagerListener listener) {
		managerList.remove(listener);
	}

	/**
	 * comunica un evento manager a tutti i listeners
	 * 
	 * @param managerEvent
	 *            evento manager
	 * @param bt
	 *            tipo di comando (startup,shutdown)
	 */
	protected void fireManagerEvent(ManagerEvent managerEvent,
			OperationBufferType bt) {
		// Only INPUTWAIT, READ and FORCEDOUTPUT go to manageVideo, and STARTUP and SHUTDOWN go to
		// their own methods. Any other type passes every listener without a call.
		Iterator<ManagerListener> iterator = managerList.iterator();
		while (iterator.hasNext()) {
			ManagerListener listener = iterator.next();
			switch (bt) {
			case INPUTWAIT:
				listener.manageVideo(managerEvent);
				break;
			case READ:
				listener.manageVideo(managerEvent);
				break;
			case STARTUP:
				listener.systemStartup(managerEvent);
				break;
			case SHUTDOWN:
				listener.systemShutdown(managerEvent);
				break;
			case FORCEDOUTPUT:
				listener.manageVideo(managerEvent);
				break;
			}
		}
	}

	/***
	 * @return the asUser
	 */
	public String getAsUser() {
		return asUser;
	}

	/***
	 * @return the controlMgr
	 */
	public ControlManager getControlMgr() {
		return controlMgr;
	}

	/***
	 * @return the extensionMgr
	 */
	public ExtensionManager getExtensionMgr() {
		return extensionMgr;
	}

	public SqlAgent getSqlSystemAgent() throws IntViewException {
		// The agent is created once and reused. It takes its server and credentials from
		// openConnection, so it must be called after a successful openConnection.
		if (sqlSystemAgent == null) {
			sqlSystemAgent = new DB2400SqlAgent();
			Properties p = new Properties();
			p.setProperty("sql.type", SqlServerType.DB2400.getServerName());
			p.setProperty("sql.server", asName);
			p.setProperty("sql.user", asUser);
			p.setProperty("sql.password", asPassword);
			sqlSystemAgent.loadProperties(p);
			sqlSystemAgent.openConnection(true);
		}
		return sqlSystemAgent;
	}

	/***
	 * @return the as400
	 */
	public AS400 getAs400() {
		return as400;
	}

	/***
	 * @return the videoSuspended
	 */
	public boolean isVideoSuspended() {
		return videoSuspended;
	}

	/***
	 * @param videoSuspended
	 *            the videoSuspended to set
	 */
	public void setVideoSuspended(boolean videoSuspended) {
		this.videoSuspended = videoSuspended;
	}

	/**
	 * path della directory delle estensioni
	 * 
	 * @return path estensioni
	 */
	public String getExtensionsPath() {
		return extensionsPath;
	}
}
