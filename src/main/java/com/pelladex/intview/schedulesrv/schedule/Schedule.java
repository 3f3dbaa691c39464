package com.pelladex.intview.schedulesrv.schedule;

import com.pelladex.intview.exceptions.IntViewException;
import com.pelladex.intview.exceptions.ScheduleException;
import com.pelladex.intview.listeners.TaskListener;

import java.util.Calendar;
import java.util.Date;

/**
 * Classe che incapsula la definizione sia temporale che del task associato. In
 * modo da gestire correttamente i tempi di esecuzione e la partenza effettiva
 * del task.
 * 
 * 
 */
public class Schedule {
	/** Task da mandare in esecuzione */
	private Task task = null;
	/** Definizione degli intervalli di esecuzione */
	private SchDate date = null;
	/** Istante della prossima elaborazione */
	private Date nextElabTime = null;
	/** Verita sull'esecuzione del task */
	private boolean activeTask = false;
	/** Stringa descrittiva dello scheduling */
	private String scheduleName = null;

	/**
	 * Costruttore vuoto che crea una schedulazione senza task associato e senza
	 * data definita.
	 */
	public Schedule() {
		// date starts null, so setDate must be called before checkElabNeeds or startTask.
		localInit();
	}

	/**
	 * Inizializza la classe di schedulatura.
	 */
	private void localInit() {
		scheduleName = null;
		task = null;
		date = null;
		nextElabTime = null;
	}

	/**
	 * Ritorna il task associato alla schedulazione.
	 * 
	 * @return Task, il task associata
	 */
	public Task getTask() {
		return task;
	}

	/**
	 * Imposta la definizione del task per la schedulazione.
	 * 
	 * @param task
	 *            Task, task associato alla schedulatura
	 */
	public void setTask(Task task) {
		this.task = task;
	}

	/**
	 * Ritorna la definizione della temporizzazione della tschedulatura
	 * 
	 * @return SchDate, la definizione dei tempi
	 * @see SchDate
	 */
	public SchDate getDate() {
		return date;
	}

	/**
	 * Imposta la definizione dei tempi di esecuzione.
	 * 
	 * @param date
	 *            SchDate, la definizione dei tempi
	 */
	public void setDate(SchDate date) throws IntViewException {
		// The next run time is computed at once, so invalid timing raises its exception here,
		// after the new date is already stored.
		this.date = date;

		// si definisce il prossimo tempo di elaborazione
		calculateNextElab();
	}

	/**
	 * Verifica se e' il momento di avviare il task, dato il tempo di inizio e
	 * la definizione della temporizzazione. Se tale verifica (di fatto il tempo
	 * di inizio e' stato superato) e' superata ritorna true, altrimenti false.
	 * 
	 * @return boolean, true se e' il momento della partenza della schedulazione
	 */
	public boolean checkElabNeeds() {
		// The weekday check runs first. A due time on a disabled day is not lost: nextElabTime is
		// left unchanged, so this returns true on the next enabled day.
		Calendar now = Calendar.getInstance();

		// se il giorno della settimana attuale non e' presente la
		// schedulazione, ritorno false
		if (!date.getDays()[(now.get(Calendar.DAY_OF_WEEK)) - 1])
			return false;

		// se il tempo di inzizio elaborazione e' raggiunto, allora va in
		// esecuzione
		if (nextElabTime.getTime() < now.getTimeInMillis())
			return true;

		// Also reached when now equals nextElabTime; the start time must be strictly past.
		return false;
	}

	/**
	 * Crea l'istante di partenza della schedulazione basandosi sull'istante
	 * attuale e sulla definizione della temporizzazione.
	 * 
	 */
	private void calculateNextElab() throws IntViewException {
		// si definisce il calendario da elaborare
		Calendar cal = Calendar.getInstance();

		// calcolo il prossimo tempo di elaborazione
		long next = date.nextElabOffset(cal);

		// ora calcolo l'istante dell'elaborazione successiva
		nextElabTime = new Date(next + cal.getTimeInMillis());
	}

	/**
	 * Fa partire l'esecuzione della schedulazione nel thread chiamante.
	 */
	public boolean startTask(TaskListener tl, TaskServicesProvider pr)
			throws IntViewException {

		// Checked before the try so activeTask is never set when there is no task.
		if (task == null)
			throw new ScheduleException(
					"Tentativo di avvio di un task prima della sua definizione",
					null);

		boolean result = false;
		// activeTask is set inside the try so the finally clears it on every exit; the finally also
		// removes the listener and sets the next run, also after a task that throws. The next run
		// is measured from when the task ends, so a periodic schedule shifts by each run's duration.
		try {
			// si imposta il flag per la presenza di un'attivita'
			this.activeTask = true;

			// si aggiunge il listener
			task.addTaskListener(tl);

			// si parte con il task
			result = task.startTask(pr, this.scheduleName);

		} catch (IntViewException iex) {
			// Already an IntViewException, rethrown without wrapping.
			throw iex;
		} catch (Exception ex) {
			throw new ScheduleException("Errore in fase di esecuzione task", ex);
		} finally {
			this.activeTask = false;

			// si termina l'ascolto del listener
			task.removeTaskListener(tl);

			// si definisce il prossimo tempo di elaborazione
			calculateNextElab();
		}

		return result;
	}

	/**
	 * Chiede al task di terminare. Questo metodo ha senso se chiamato da un
	 * altro thread.
	 */
	public boolean stopTask() throws IntViewException {
		if (task == null)
			throw new ScheduleException(
					"Tentativo di termine di un task prima della sua definizione",
					null);

		// Meant to be called from another thread while startTask runs; the task decides how soon
		// it stops.
		return task.stopTask();
	}

	/**
	 * Ritorna lo stato di attivita' del task definito.
	 * 
	 * @return boolean, true se il task e' attivo, false se non e' attivo
	 */
	public boolean isActiveTask() {
		return activeTask;
	}

	/**
	 * Ritorna la stringa descrittiva dello scheduling definito.
	 * 
	 * @return the scheduleName, il nome della schedulazione
	 */
	public String getScheduleName() {
		return scheduleName;
	}

	/**
	 * Imposta la stringa descrittiva dello scheduling definito.
	 * 
	 * @param scheduleName
	 *            String, the scheduleName to set
	 */
	public void setScheduleName(String scheduleName) {
		this.scheduleName = scheduleName;
	}
}
