/*
 * Holds one quote as plain mutable fields; StockQuoteEvent carries an array of them to listeners.
 */
package com.pelladex.intview.extensions.stockquotes;

/**
 * Una quotazione: simbolo, nome del titolo e ultimo valore
 */
public class StockQuote {

	private String quoteSymbol = null;
	private String quoteName = null;
	/**
	 * Defaults to 0 until set, so an unset quote reads as zero.
	 */
	private float quoteValue = 0;

	public String getQuoteSymbol() {
		return quoteSymbol;
	}

	public void setQuoteSymbol(String quoteSymbol) {
		this.quoteSymbol = quoteSymbol;
	}

	public String getQuoteName() {
		return quoteName;
	}

	public void setQuoteName(String quoteName) {
		this.quoteName = quoteName;
	}

	public float getQuoteValue() {
		return quoteValue;
	}

	public void setQuoteValue(float quoteValue) {
		this.quoteValue = quoteValue;
	}
}
