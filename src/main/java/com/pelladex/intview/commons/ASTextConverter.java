package com.pelladex.intview.commons;

import java.util.Vector;

/**
 * Classe di utility e conversione di stringe
 *
 */
public class ASTextConverter {

	/**
	 * Carica i valori di una lista di valori
	 * 
	 * @param val {@link String} contenente la lista di valori
	 * 
	 * @return {@link String[]} contenente l'array dei valori della lista
	 */
	public String[] loadValuesFromList(String val) {
		// A list starting with a quote is parsed as quoted values. Otherwise values split on
		// spaces and runs of spaces count as one: "A  B C" gives A, B, C. An empty string gives an
		// empty array.
		if (val.startsWith("'"))
			return loadAlphanumericValuesFromList(val);

		Vector<String> trans = new Vector<String>();
		StringBuffer s = new StringBuffer();
		boolean first = true;

		char[] c = val.toCharArray();

		for (int i = 0; i < c.length; i++) { // scandisce l'elenco valori
			if (first && c[i] == ' ')
				continue; // se non c'è valore continua

			if (c[i] != ' ') { // se c'è valore
				s.append(c[i]);
				if (first)
					first = false;
			}

			// The last value has no trailing space, so reaching the end of the string also closes
			// it.
			if (c[i] == ' ' || i + 1 >= c.length) { // se finisce il valore accoda alla lista valori
 				first = true;
				trans.add(removeApex(s.toString())); // rimuove apici
				s = new StringBuffer();
			}
		}

		String[] fixedValues = new String[trans.size()];
		trans.toArray(fixedValues);
		return fixedValues;
	}

	/**
	 * Carica i valori alfanumerici di una lista di valori
	 * 
	 * @param val {@link String} contenente la lista di valori
	 * 
	 * @return {@link String[]} contenente l'array dei valori della lista
	 */
	private String[] loadAlphanumericValuesFromList(String val) {
		Vector<String> trans = new Vector<String>();
		StringBuffer s = new StringBuffer();
		boolean first = true;

		char[] c = val.toCharArray();

		for (int i = 0; i < c.length; i++) {
			if (first && c[i] == ' ')
				continue;
			s.append(c[i]); // accoda il carattere al buffer

			if (c[i] == '\'') { // se apice
				if (first)
					first = false;
				else if (i + 1 >= c.length || c[i + 1] != '\'') { // finito il valore
					first = true;
					trans.add(removeApex(s.toString())); // rimuove gli apici dal valore
					s = new StringBuffer();
				} else
					s.append(c[++i]); // apice doppio: resta nel valore
			}
		}

		String[] fixedValues = new String[trans.size()];
		trans.toArray(fixedValues);
		return fixedValues;
	}

	/**
	 * Rimuove gli squot dalla string
	 * 
	 * @param v {@link String} stringa da fixare
	 * 
	 * @return {@link String} stringa ripulita da squot
	 */
	public String removeApex(String v) {
		if (v == null || !v.startsWith("'"))
			return v;
		char[] c = v.toCharArray(); // rappresenta la stringa come array di caratteri

		StringBuffer sb = new StringBuffer(); // contiene il valore "toglie apici" usato nella struttura di ritorno

		// Only a quote followed by a second quote, and not at position 0, is kept: 'IT''S' becomes
		// IT'S.
		for (int i = 0; i < c.length; i++) {
			if (c[i] != '\'' || (i != 0 && (i + 1 < c.length) && c[i + 1] == '\''))
				sb.append(c[i]); // accoda se non è apice o se è il primo di un apice doppio
		}

		return sb.toString();
	}
}
