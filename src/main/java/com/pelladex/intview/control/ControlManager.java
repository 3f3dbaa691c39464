package com.pelladex.intview.control;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.ConnectionDroppedException;
import com.ibm.as400.access.KeyedDataQueue;
import com.ibm.as400.access.KeyedDataQueueEntry;
import com.pelladex.intview.commons.AS400GenericControlBuffer;
import com.pelladex.intview.events.CtrlMessagelEvent;
import com.pelladex.intview.listeners.CtrlMessageListener;

import java.util.Vector;

/**
 * Demone per la gestione dei controlli di messaggi pe la coda del server
 *
 */
public class ControlManager extends Thread {

	// Proprietà di sistema richieste
	private String sysName = null, user = null, password = null, queueName = null;
	
	// Flag stop
	private volatile boolean stopThread = false;
	// Connessione server AS/400
	private volatile AS400 as400 = null;
	
	// Lista listener attivi sul server
	private Vector<CtrlMessageListener> controlList = null;
	
	/**
	 * Costruttore
	 * @param sysName - nome del server
	 * @param user - utente di collegamento
	 * @param password - password utente
	 * @param queueName - nome della coda
	 */
	public ControlManager(String sysName, String user,
			String password, String queueName) {
		// Listeners are stored in a Vector that is created here and never replaced; add and remove
		// are synchronized on this manager.
		super();
		this.sysName = sysName;
		this.user = user;
		this.password = password;
		this.queueName = queueName;
		this.stopThread = false;
		this.controlList = new Vector<CtrlMessageListener>();
	}

	/**
	 * Metodo run del thread
	 */
	public void run() {
		as400 = null;
		KeyedDataQueueEntry kdqe = null;
		KeyedDataQueue kdq = null;
		AS400GenericControlBuffer buff = null;
		CtrlMessagelEvent evt = null;
		
		// Any exception ends the daemon and nothing reconnects. Interrupts and dropped connections
		// end it without output; anything else is printed to standard output.
		try {
			// Connessione al server
			as400 = new AS400(sysName);
			as400.setUserId(user);
			as400.setPassword(password);
			// Coda richiesta
			kdq = new KeyedDataQueue(as400, queueName);
			// Buffer di lettura
			buff = new AS400GenericControlBuffer();
			// Ciclo di lettura fino alla richiesta di stop
			while (!stopThread) {
				// The wait of -1 blocks with no timeout until an entry keyed "C" arrives, so
				// stopThread is checked only between messages. That is why closeDaemon also
				// disconnects, to end a pending read.
				kdqe = kdq.read("C", -1, "EQ");
				buff.loadData(kdqe.getData());
				evt = new CtrlMessagelEvent("Messaggio", buff.getMessag().trim(), buff.getBType());
				fireCtrlMessageEvent(evt);
			}
		} catch (InterruptedException e) {
		} catch (ConnectionDroppedException e) {
		} catch (Exception e) {
			System.out.println(e.toString());
		} finally {
			try {
				// This also runs after closeDaemon has already disconnected; the isConnected check
				// skips a second disconnect.
				if (as400 != null && as400.isConnected())
					as400.disconnectAllServices();
			} catch (Exception e) {
			}
		}
		
	}

	/**
	 * Procedura per l'arresto del demone.
	 * Con questa procedura si disconnette la connessione al server AS/400
	 */
	public synchronized void closeDaemon() {
		// segnalazione stop
		stopThread = true;
		// disconnessione al server
 		try {
 			// as400 is volatile so this call, made from another thread, sees the connection opened
 			// in run. It is still null if run has not created it yet.
 			if (as400 != null && as400.isConnected())
 				as400.disconnectAllServices();
 		} catch (Exception e) {
 			
 		}
	}

	/**
	 * Aggiunge un listener
	 * @param listener - listener da aggiungere
	 */
	public synchronized void addCtrlMessageListener(CtrlMessageListener listener) {
		controlList.add(listener);
	}
 
	/**
	 * Rimuove un listener
	 * @param listener - listener da rimuovere
	 */
	public synchronized void removeCtrlMessageListener(CtrlMessageListener listener) {
		controlList.remove(listener);
	}
 
 	/**
 	 * Manda l'evento a tutti i listener 
 	 * @param controlEvent - Evento di controllo
 	 */
	protected void fireCtrlMessageEvent(CtrlMessagelEvent controlEvent) {
 		// Listeners run on the reader thread in registration order, so a slow handler delays the
 		// next queue read. A copy is walked, so a listener added or removed meanwhile does not
 		// end the daemon.
 		for (CtrlMessageListener listener : new Vector<CtrlMessageListener>(controlList)) {
 			listener.handleMessage(controlEvent);
 		}
 	}

}
