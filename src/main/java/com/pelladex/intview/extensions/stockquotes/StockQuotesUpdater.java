package com.pelladex.intview.extensions.stockquotes;

import java.util.Iterator;
import java.util.Vector;

/**
 * Polling thread: every updTime minutes fetches each code and fires one event whose array follows
 * the order of the codes.
 */
public class StockQuotesUpdater extends Thread {

	private String[] quotes = null;
	private int updTime = 0;
	private volatile boolean stopThread = false;
	private Vector<StockQuoteListener> controlList = null;
	
	public StockQuotesUpdater(String[] quotes,int updTime){
		this.quotes = quotes;
		this.updTime = updTime;
		stopThread = false;
		controlList = new Vector<StockQuoteListener>();
	}
	
	public void run() {
		try {
			QuoteRetriever qRet = new QuoteRetriever();
			//Ciclo sulle quote
			while (!stopThread) {
				// One round works on the codes as they were at its start, whatever setQuotes does
				// meanwhile.
				String[] codes = quotes;
				if (codes!=null){
					StockQuote[] q = new StockQuote[codes.length];				
					for (int i=0;i<codes.length;i++){
						q[i] = qRet.retrieveQuote(codes[i]);
					}
					//Notifica eventi
					StockQuoteEvent evt = new StockQuoteEvent("Modifica quote",q);
					fireQuoteEvent(evt);				
				}
				// Interval is in minutes, e.g. 5 gives 300000 ms.
				sleep(updTime*60*1000);
			}
		} catch (InterruptedException intEx) {}
		catch (Exception e) {
			System.out.println(e.toString());
		}
	}
	

	public synchronized void closeDaemon() {
		stopThread = true;
		notify();
	}
  
	public synchronized void addStockQuoteListener(StockQuoteListener listener) {
		controlList.add(listener);
	}

	public synchronized void removeStockQuoteListener(StockQuoteListener listener) {
		controlList.remove(listener);
	}

	protected void fireQuoteEvent(StockQuoteEvent quoteEvent) {
		// Listeners run on this thread, not the UI thread. A copy is walked, so a listener added or
		// removed meanwhile does not end the thread.
		for (Iterator<StockQuoteListener> i = new Vector<StockQuoteListener>(controlList).iterator(); i.hasNext();) {
			i.next().quoteChanged(quoteEvent);
		}
	}	
	
	public synchronized void setQuotes(String[] quotes) {
		this.quotes = quotes;
	}
	
	public synchronized void setUpdTime(int updTime) {
		this.updTime = updTime;
	}

	
	public String[] getQuotes(){
		return quotes;
	}
	
}
