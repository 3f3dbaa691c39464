package com.pelladex.intview.schedulesrv.schedule;

import com.pelladex.intview.exceptions.IntViewException;

import org.eclipse.swt.widgets.Composite;

/**
 * Editor di un tipo di task nella gestione delle schedulazioni
 */
public interface TaskEditor {

	/**
	 * Descrizione del tipo di task
	 */
	String getDescription();

	/**
	 * Costruisce il pannello di modifica nel contenitore indicato
	 * 
	 * @param input task da modificare, null per un task nuovo
	 */
	Composite getVideo(Composite father, Task input) throws IntViewException;

	/**
	 * Verifica i dati immessi; false se non sono completi
	 */
	boolean checkTask() throws IntViewException;

	/**
	 * Restituisce un nuovo task con i dati immessi
	 */
	Task getNewTask() throws IntViewException;
}
