package com.pelladex.intview.schedulesrv.schedule;

import com.pelladex.intview.events.TaskEvent;
import com.pelladex.intview.exceptions.IntViewException;
import com.pelladex.intview.listeners.TaskListener;

import java.util.Vector;

/**
 * Classe base dei task schedulabili: il comando che li descrive, l'avvio e
 * l'arresto, l'editor che li modifica e i listener dei loro eventi.
 */
public abstract class Task {

	private Vector<TaskListener> listeners = new Vector<TaskListener>();

	/**
	 * Restituisce la stringa di comando che descrive il task
	 */
	public abstract String getTaskCommand();

	/**
	 * Imposta il task dalla sua stringa di comando
	 */
	public abstract void setTaskCommand(String command) throws IntViewException;

	/**
	 * Esegue il task nel thread chiamante
	 * 
	 * @param srvsProvider servizi messi a disposizione del task
	 * @param scheduleName nome della schedulazione, usato negli eventi
	 */
	public abstract boolean startTask(TaskServicesProvider srvsProvider, String scheduleName) throws IntViewException;

	/**
	 * Chiede al task in esecuzione di terminare
	 */
	public abstract boolean stopTask() throws IntViewException;

	/**
	 * Restituisce la classe dell'editor del task
	 */
	public abstract Class<? extends TaskEditor> getTaskEditor();

	public synchronized void addTaskListener(TaskListener listener) {
		listeners.add(listener);
	}

	public synchronized void removeTaskListener(TaskListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Comunica un evento a tutti i listener
	 */
	protected void fireTaskEvent(TaskEvent taskEvent) {
		for (TaskListener l : listeners)
			l.handleMessage(taskEvent);
	}
}
