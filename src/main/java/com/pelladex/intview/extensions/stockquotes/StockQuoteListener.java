/*
 * Callback for receivers of StockQuoteEvent, each carrying an array of quotes.
 */
package com.pelladex.intview.extensions.stockquotes;

import java.util.EventListener;

public interface StockQuoteListener extends EventListener {
	void quoteChanged(StockQuoteEvent sqe);
}
