package com.pelladex.intview.commons;

import com.ibm.as400.access.AS400Bin2;
import com.ibm.as400.access.AS400Text;
import com.ibm.as400.access.BinaryFieldDescription;
import com.ibm.as400.access.CharacterFieldDescription;
import com.ibm.as400.access.Record;
import com.ibm.as400.access.RecordFormat;
import com.pelladex.intview.enums.IndType;
import com.pelladex.intview.enums.VideoBufferType;
import com.pelladex.intview.exceptions.DataException;
import com.pelladex.intview.video.VideoRecord;

/**
 * Classe utiliy per la gestione di comunicazioni AS400 <br>
 * Buffer contente la struttura dei record dati usati nella comunicazione
 * con AS400 <br>
 * 
 * @see AS400RecordBuffer
 * @see AS400GenericControlBuffer
 */
public class AS400GenericRecordBuffer {

	protected RecordFormat aSRecord = null; // rappresenta la struttura dei record di AS400
	protected Record[] data = null; // dati di ogni record usato a run persistenti
	protected Ind[] ind0199 = null; // indicatori normali di ogni record
	protected Ind[] indCF = null; // indicatori di comando di ogni record
	/**
	 * Highest slot loaded plus one, not a count of loaded records: loading only rrn 5 of a subfile
	 * makes it 5.
	 */
	protected int usedRecords = 0;
	/**
	 * Number of header fields that come before the caller-defined ones. getFieldValue(int, int)
	 * skips past them.
	 */
	protected int numberOfFixedFields = 0;

	/**
	 * Nome del campo IV$$RECMOD, indicatore di record modificato (sflnxtchg)
	 */
	public static final String SFLNXTCHG = "IV$$RECMOD"; // indicatore di video modificato

	/**
	 * Nome campo dello stato di e_of del buffer, acceso a 1 se è stato spedito e_of
	 */
	public static final String SFLEOF = "IV$$EOF";

	/**
	 * campo rrn in ingresso o in uscita caso subfile
	 */
	public static final String DSNUMRRN = "IV$$DSRRN";

	/**
	 * rigacolonna in ingresso o uscita
	 */
	public static final String DSROWCOL = "IV$$DSROWCOL";

	private VideoBufferType buffType = null; // tipo del buffer di IO

	/**
	 * buffType must be set before localInit, because initRecords sizes the arrays by it.
	 */
	public AS400GenericRecordBuffer(VideoBufferType buffType) {
		this.buffType = buffType;
		localInit();
	}

	/**
	 * Inizializzazione locale dell'oggetto
	 */
	protected void localInit() {
		initBuffer();
		initRecords();
	}

	/**
	 * converte l'indice in ingresso in base al tipo di record
	 * 
	 * @param index {@link Integer} indice del record
	 * 
	 * @return {@link Integer} indice convertito in base al tipo di record
	 */
	protected int calcIndex(int index) {
		// Subfile rrn starts at 1 and maps to slot rrn-1. Any other buffer type has a single slot,
		// so index is ignored and slot 0 is used.
		if (buffType == VideoBufferType.SUBFILE)
			return index - 1;
		return 0;
	}

	/**
	 * Inizializzazone struttura buffer AS400
	 */
	private void initBuffer() {
		// Header layout is 99 + 24 + 1 + 1 + 10 + 2 + 2 = 139 bytes in seven fields. Fields added
		// by AS400RecordBuffer follow in call order.
		aSRecord = new RecordFormat();
		aSRecord.addFieldDescription(new CharacterFieldDescription(new AS400Text(99), "IV$$IN")); // indicatori normali
		aSRecord.addFieldDescription(new CharacterFieldDescription(new AS400Text(24), "IV$$CF")); // indicatori di
		// comando
		aSRecord.addFieldDescription(new CharacterFieldDescription(new AS400Text(1), SFLEOF)); // fine file
		aSRecord.addFieldDescription(new CharacterFieldDescription(new AS400Text(1), SFLNXTCHG)); // indicatore di
		// video modificato
		aSRecord.addFieldDescription(new CharacterFieldDescription(new AS400Text(10), "IV$$RECNAME")); // nome del
		// record
		aSRecord.addFieldDescription(new BinaryFieldDescription(new AS400Bin2(), DSROWCOL)); // rigacolonna
		aSRecord.addFieldDescription(new BinaryFieldDescription(new AS400Bin2(), DSNUMRRN)); // rrn numero del record
		// contenuto nel buffer
		numberOfFixedFields = 7;
	}
	
	/**
	 * Carica il buffer dai dati trasmessi dall'AS400
	 * 
	 * @param d array di byte dei dati del buffer
	 * @param index indice del subfile
	 * 
	 * @throws DataException in caso di distruttura dei dati nel buffer ricevuto
	 */
	public void loadData(byte[] d, int index) throws DataException {
		try {
			index = calcIndex(index);
			usedRecords = Math.max(index + 1, usedRecords);
			data[index] = aSRecord.getNewRecord(d);
			// Indicators are rebuilt from the received bytes on every load, which replaces changes
			// made through getInd0199 or getIndCF.
			ind0199[index] = new Ind(IndType.NORMAL); 
			indCF[index] = new Ind(IndType.COMMAND);
			ind0199[index].setInds(data[index].getField("IV$$IN").toString().toCharArray());
			indCF[index].setInds(data[index].getField("IV$$CF").toString().toCharArray());
		} catch (Exception e) {
			throw new DataException("Errore in fase di parsing dei dati AS400", e);
		}
	}

	/**
	 * Restituisce l'array con i dati del record
	 * 
	 * @param index indice del subfile
	 * 
	 * @return {@link byte[]} contenente i dati del record
	 * 
	 * @throws DataException in caso di errore
	 */
	public byte[] getData(int index) throws DataException {
		try {
			index = calcIndex(index);
			// Indicator objects are copied back into the record first, so changes made through
			// them reach the returned bytes. A prior loadData for this index is required.
			data[index].setField("IV$$IN", new String(ind0199[index].getInds()));
			data[index].setField("IV$$CF", new String(indCF[index].getInds()));
			return data[index].getContents();
		} catch (Exception e) {
			throw new DataException("Errore in fase di post del record", e);
		}
	}

	/**
	 * Restituisce l'array con gli indicatori 01/99 del record specificato
	 * 
	 * @param index indice del subfile
	 * 
	 * @return {@link Ind} con gli indicatori 01/99
	 */
	public Ind getInd0199(int index) {
		// Unlike getInds0199, a bad index here throws ArrayIndexOutOfBoundsException rather than
		// DataException. A slot never loaded returns null.
		index = calcIndex(index);
		return ind0199[index];
	}

	/**
	 * Restituisce l'array con gli indicatori CF del record specificato
	 * 
	 * @param index indice del subfile
	 * 
	 * @return {@link Ind} con gli indicatori CF
	 */
	public Ind getIndCF(int index) {
		index = calcIndex(index);
		return indCF[index];
	}

	/**
	 * Setta il valore della voce inviata nel record
	 * 
	 * @param name  nome del campo
	 * @param value valore del campo
	 * @param index indice del subfile
	 * @throws DataException in caso di errore
	 */
	public void setFieldValue(String name, Object value, int index) throws DataException {
		try {
			index = calcIndex(index);
			data[index].setField(name, value);
		} catch (Exception e) {
			throw new DataException("Errore in fase di aggiornamento valori record", e);
		}
	}

	/**
	 * Ottiene il valore di un campo con il nome specificato dal record (data)
	 * 
	 * @param name  nome del campo
	 * @param index indice del subfile
	 * 
	 * @return {@link Object} donteneno il valore del campo
	 * 
	 * @throws DataException in caso di errore
	 */
	public Object getFieldValue(String name, int index) throws DataException {
		try {
			index = calcIndex(index);
			// A slot that was never loaded gives null instead of failing.
			if (data[index] == null)
				return null;
			Object o = data[index].getField(name);
			if (!(o instanceof String))
				return o; // non è una striga, lo restituisce così com'è
			return fixString((String) o);
		} catch (Exception e) {
			throw new DataException("Errore in fase di reperimento valori record", e);
		}
	}

	/**
	 * Ottiene il valore di un campo con l'indice specificato dal record (data)
	 * 
	 * @param fldIndex indice del campo
	 * @param index    indice del subfile
	 * 
	 * @return {@link Object} donteneno il valore del campo
	 * 
	 * @throws DataException in caso di errore
	 */
	public Object getFieldValue(int fldIndex, int index) throws DataException {
		try {
			index = calcIndex(index);
			if (data[index] == null)
				return null;
			// fldIndex 0 is the first field added after the seven header fields.
			Object o = data[index].getField(fldIndex + numberOfFixedFields);
			if (!(o instanceof String))
				return o;
			return fixString((String) o);
		} catch (Exception e) {
			throw new DataException("Errore in fase di reperimento valori record", e);
		}
	}

	/**
	 * toglie gli spazi finali dalle stringe
	 * 
	 * @param inp stringa da ripulire
	 * @return stringa senza spazi finali
	 */
	private String fixString(String inp) {
		// Removes trailing spaces only: "  AB  " becomes "  AB", and an all-blank string becomes
		// "".
		char[] tmp = inp.toCharArray();
		int last = tmp.length;
		for (int j = tmp.length - 1; j >= 0; j--) {
			if (tmp[j] != ' ')
				break;
			last = j;
		}
		return inp.substring(0,  last);
	}

	/**
	 * Per il caricamento dei dati di un record, chiede se l'oggetto è stato
	 * inizializzato da dati.
	 * 
	 * @param rrn {@link Integer} numero relativo del record
	 * 
	 * @return true se il record esiste, false altrimenti
	 */
	public boolean chkRecordExist(int rrn) {
		rrn = calcIndex(rrn);
		// The range check comes before the array access, so an rrn outside 1..9999 gives false
		// instead of an exception.
		return (rrn >= 0 && rrn < VideoRecord.SFL_MAX_RECORDS && data[rrn] != null);
	}

	/**
	 * Restituisce un array di byte contenete il buffer con end_of_file settato
	 * 
	 * @return {@link byte[]} contenente l'array da inviare
	 * 
	 * @throws DataException in caso di errore
	 */
	public byte[] getEOF() throws DataException {
		try {
			// A fresh record with only the end-of-file flag set to "1". All other fields keep
			// their defaults.
			Record r = aSRecord.getNewRecord();
			r.setField(SFLEOF, "1");
			return r.getContents();
		} catch (Exception e) {
			throw new DataException("Errore su fine file", e);
		}
	}

	/**
	 * Inizializza a null i record elaborati
	 */
	public void initRecords() {
		// Drops every loaded record and indicator. A subfile gets 9999 slots (rrn 1..9999); any
		// other type gets one.
		usedRecords = 0;
		
		if (buffType == VideoBufferType.SUBFILE) {
			data = new Record[VideoRecord.SFL_MAX_RECORDS];
			ind0199 = new Ind[VideoRecord.SFL_MAX_RECORDS];
			indCF = new Ind[VideoRecord.SFL_MAX_RECORDS];
		} else {
			 data = new Record[1];
			 ind0199 = new Ind[1];
			 indCF = new Ind[1];
		}
	}

	/**
	 * Carica i valori degli indicatori 01-99 nel buffer
	 * 
	 * @param inds  array di tipo {@link char} contenente gli indicatori
	 * @param index indice del record
	 * 
	 * @throws DataException in caso di errore
	 */
	public void loadInds(char[] inds, int index) throws DataException {
		try {
			index = calcIndex(index);
			// The Ind for this slot exists only after loadData. Otherwise the failure surfaces as
			// DataException.
			ind0199[index].setInds(inds);
		} catch (Exception e) {
			throw new DataException("Errore in fase aggiornamento indicatori", e);
		}
	}

	/**
	 * Restituisce l'array con gli indicatori 01/99 del record
	 * 
	 * @param index indice del record
	 * 
	 * @return {@link Ind} contenente gli indicatori normali
	 * 
	 * @throws DataException in caso di errore
	 */
	public Ind getInds0199(int index) throws DataException {
		try {
			index = calcIndex(index);
			return ind0199[index];
		} catch (Exception e) {
			throw new DataException("Errore in fase di reperimento indicatori", e);
		}
	}

	/**
	 * Restituisce il tipo di buffer usato
	 * 
	 * @return {@link VideoBufferType} contenente il tipo di buffer usato
	 */
	public VideoBufferType getBuffType() {
		return buffType;
	}

	/**
	 * Restituisce il numero di record contenuti nel buffer
	 * 
	 * @return int numero di record caricati nel buffer
	 */
	public int getUsedRecords() {
		return usedRecords;
	}
}
