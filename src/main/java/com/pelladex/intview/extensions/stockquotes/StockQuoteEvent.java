package com.pelladex.intview.extensions.stockquotes;

import java.util.EventObject;

/**
 * Evento di aggiornamento delle quotazioni: una per codice, null dove il
 * codice non è stato trovato
 */
public class StockQuoteEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private StockQuote[] quote = null;

	public StockQuoteEvent(Object obj, StockQuote[] quote) {
		super(obj);
		this.quote = quote;
	}

	public StockQuote[] getQuote() {
		return quote;
	}
}
