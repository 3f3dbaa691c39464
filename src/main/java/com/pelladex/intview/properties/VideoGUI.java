package com.pelladex.intview.properties;

import org.eclipse.swt.widgets.Composite;

/**
 * Pagina di modifica delle proprietà video
 */
public interface VideoGUI {

	/**
	 * Costruisce la pagina nel contenitore indicato
	 */
	Composite getUI(Composite parent);

	/**
	 * Salva nelle proprietà i valori della pagina
	 */
	void saveData() throws Exception;

	/**
	 * Elimina la pagina
	 */
	void disposeUI();
}
