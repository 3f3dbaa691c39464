/*
 * Fetches one stock quote over HTTP by splicing the symbol into a fixed CSV query URL and reading
 * only the first line of the response. The first three semicolon-separated fields of that line
 * become a StockQuote. Any failure, including an empty response or an unparsable price, yields
 * null.
 */
package com.pelladex.intview.extensions.stockquotes;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

public class QuoteRetriever {
	
	private static String YAHOO_URL1 = "http://it.old.finance.yahoo.com/d/quotes.csv?s=";
    private static String YAHOO_URL2 = "&f=snl1d1t1c1ohgv&e=.csv";

    StockQuote retrieveQuote(String quote) {    	
    	InputStream is = null;
    	BufferedReader reader = null;
        try {
            String compositeURL = QuoteRetriever.YAHOO_URL1 + 
            					quote + 
                                QuoteRetriever.YAHOO_URL2;
            URL url = new URL(compositeURL);
            is = url.openStream();
            reader = new BufferedReader(new InputStreamReader(is));
            String line = reader.readLine();
            
            if (line == null) return null;
            
            String[] vals = line.split(";");
            String symb = vals[0];
            String des = vals[1];
            String val = vals[2];
            
            // A field that starts with a quote loses its first and last characters, e.g. "ABC"
            // becomes ABC.
            if (symb.startsWith("\"")) 
            	symb = symb.substring(1, symb.length() - 1);
            if (des.startsWith("\""))
            	des = des.substring(1, des.length() - 1);
            // The price uses a decimal comma, so 12,34 becomes 12.34 before Float.parseFloat.
            val = val.replace(',', '.');
            
            if (symb == null) return null;
            
            StockQuote sq = new StockQuote();
            // The stored symbol is the requested one, not the one parsed from the response.
            sq.setQuoteSymbol(quote);
            sq.setQuoteName(des);
            sq.setQuoteValue(Float.parseFloat(val));
            return sq;
            
        } catch (Exception e) {
        	return null;
        }
        finally {
        	try {
        		is.close();
        		reader.close();
        	} catch (Exception e) {}
        }
    }

}
