/*
 * Kinds of operation on IO data buffers, with a decoder that maps single-letter codes to
 * constants, such as "K" to READ and "R" to READC.
 */
package com.pelladex.intview.enums;

/********************************************************
 * Tipologia di operazione sui buffer dei dati IO       *
 ********************************************************/
public enum OperationBufferType {
	INIT,
	CLOSE,
	OUTPUT,
	CHAIN,
	READC,
	INPUTWAIT,
	READ,
	STARTUP,
	SHUTDOWN,
	FORCEDOUTPUT;
	
	/**
	 * Matching is exact and case-sensitive. An unmatched code yields null, and FORCEDOUTPUT has no
	 * code, so this method never returns it. A null argument throws NullPointerException.
	 */
	public static synchronized OperationBufferType getBufferTypeByString(String t) {
		if (t.equals("I"))
			return INIT;
		else if (t.equals("C"))
			return CLOSE;
		else if (t.equals("O"))
			return OUTPUT;
		else if (t.equals("H"))
			return CHAIN;
		else if (t.equals("R"))
			return READC;
		else if (t.equals("K"))
			return READ;
		else if (t.equals("W"))
			return INPUTWAIT;
		else if (t.equals("S"))
			return STARTUP;
		else if (t.equals("D"))
			return SHUTDOWN;
		else
			return null;
	}
}
