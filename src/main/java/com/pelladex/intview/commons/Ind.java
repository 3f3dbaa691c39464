package com.pelladex.intview.commons;

import com.pelladex.intview.enums.IndType;
import com.pelladex.intview.exceptions.IndicatorsException;

/**
 *	Classe di utility per la gestione degli indicatori 
 *
 */

public class Ind {
  
	private IndType type = null;
	private boolean[] ind = null;

	/**
	 * Setta i valori iniziali del buffer per la rappresentazione degli indicatori
	 * @param type tipologia di indicatore (semplice o di comando)
	 */
	public Ind(IndType type) {
		this.type = type;
		localInit();
	}

	/**
	 * Inizializzazione locale dell'oggetto
	 */
	private void localInit() {
		
		// NORMAL holds indicators 01..99 at slots 0..98, and COMMAND holds 01..24 at slots 0..23.
		// Any other type leaves the array null.
		switch (type) {
		case NORMAL:
			ind = new boolean[99]; // 0 -> 98
			break;
		case COMMAND:
			ind = new boolean[24]; // 0 -> 23
			break;
		default:
			break;
		}
	}
	
	/**
	 * Setta tutti gli indicatori in un colpo
	 * @param inds array di caratteri "0" e "1"
	 */
	public void setInds(char[] inds) {
		// Any character other than '1' turns the indicator off. A longer array throws
		// ArrayIndexOutOfBoundsException; a shorter one leaves the remaining indicators unchanged.
		for (int i = 0; i < inds.length; i++) {
			ind[i] = (inds[i] == '1'? true : false);
		}
	}
	
	/**
	 * Setta unindicatore per index numerico
	 * @param in '0' per spegnere '1' per accendere
	 * @param index indice indicatore
	 */
	public void setInd(char in, byte index) {
		ind[index] = (in == '1'? true : false);
	}

	/**
	 * Setta unindicatore per index alfanumerico
	 * @param in '0' per spegnere '1' per accendere
	 * @param index indice indicatore
	 * @throws IndicatorsException se il formato dell'indice non è valido
	 */
	public void setInd(char in, String index) throws IndicatorsException {
		ind[cvtStringIndex(index)] = (in == '1'? true : false);
	}
	
	/**
	 * Ritorna lo stato di tutti gli indicatori, codifiac '0' e '1'
	 * @return array di caratteri rappresentante lo stato attuale degli indicatori
	 */
	public char[] getInds() {
		char[] inds = new char[ind.length];
		for (int i = 0; i < ind.length; i++) {
			if (ind[i])
				inds[i] = '1';
			else
				inds[i] = '0';
		}
		return inds;
	}
	
	/**
	 * Accede al singolo indicatore per index numerico
	 * @param index index dell'indicatore
	 * @return '0' se spento '1' se acceso
	 */
	public char getInd(byte index) {
		if (ind[index])
		  return '1';
		return '0';
	}
	
	/**
	 * Accede al singolo indicatore for index alfanumerico
	 * @param index indice dell'indicatore
	 * @return '0' se spento '1' se acceso
	 * @throws IndicatorsException se il formato dell'indice non è valido
	 */
	public char getInd(String index) throws IndicatorsException {
		if (ind[cvtStringIndex(index)])
			return '1';
		return '0';
	}
	
	/**
	 * Numerizza l'indice puntato dalla stringa
	 * @param index stringa rappresentante l'indice puntenato dell'indicatore
	 * @return indice numerico
	 * @throws IndicatorsException se il formato dell'indice non è valido
	 */
	private int cvtStringIndex(String index) throws IndicatorsException {
		try {
			// For COMMAND the first two characters are skipped. The number is 1-based: "xx03"
			// gives slot 2, and for NORMAL "01" gives slot 0.
			if (type == IndType.COMMAND)
			  return Integer.parseInt(index.substring(2)) -1;
			return Integer.parseInt(index) - 1;
		} catch (Exception e) {
			throw new IndicatorsException("Campo indicatore malformato", e);
		}
	}
	
	/**
	 * Metodo di valutazione del valore di verità di una stringa di indicatori composta da
	 * elementi di 3 caratteri (es. "N01", " 02", " OR")
	 * @param evInd stringa di indicatori
	 * @return true o false in base al valore degli indicatori
	 * @throws IndicatorsException se la stringa è malformata
	 */
	public boolean evaluate(String evInd) throws IndicatorsException {
		String v;
		boolean isTrue = true;

		try {
			// Items are 3 characters each. Consecutive items are ANDed and " OR" starts a new
			// group. A true group returns at once; once a group is false, its remaining items are
			// not checked. "N01 02 OR 03" means (not 01 and 02) or 03. An empty string is true,
			// and a length that is not a multiple of 3 throws.
			for(int i = 0; i < evInd.length(); i += 3) {
				v = evInd.substring(i, i + 3);
				
				if (v.equals(" OR") && isTrue)
					return isTrue;
				else if (v.equals(" OR")) {
					isTrue = true;
				} else {
					if (isTrue) {
						if (v.substring(0,1).equals("N"))
							isTrue &= !ind[cvtStringIndex(v.substring(1))];
						else
							isTrue &= ind[cvtStringIndex(v.substring(1))];
					}
				}
			}
			
			return isTrue;
		} catch (Exception e) {
			throw new IndicatorsException("Stringa indicatori malformata!", e);
		}
	}
}
