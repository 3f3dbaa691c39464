package com.pelladex.intview.extensions.documents;

import com.pelladex.intview.exceptions.IntViewException;

/**
 * Chi apre un {@link DocumentViewer}: gli fa scorrere i documenti e ne
 * memorizza le modifiche
 */
public interface DocumentExplorer {

	/**
	 * Passa al documento successivo
	 */
	void nextDocument();

	/**
	 * Passa al documento precedente
	 */
	void prvDocument();

	/**
	 * Memorizza il documento modificato
	 */
	void updDocument(Document doc) throws IntViewException;
}
