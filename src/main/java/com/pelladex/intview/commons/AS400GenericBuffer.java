package com.pelladex.intview.commons;

import com.ibm.as400.access.AS400PackedDecimal;
import com.ibm.as400.access.AS400Text;
import com.ibm.as400.access.CharacterFieldDescription;
import com.ibm.as400.access.PackedDecimalFieldDescription;
import com.ibm.as400.access.Record;
import com.ibm.as400.access.RecordFormat;
import com.pelladex.intview.enums.OperationBufferType;
import com.pelladex.intview.exceptions.DataException;

import java.util.Arrays;

/**
 * Classe utiliy per la gestione di comunicazioni AS400 <br>
 * Buffer contente la struttura dei record dati usati nella comunicazione
 * con AS400 <br>
 * 
 * @see AS400RecordBuffer
 * @see AS400GenericControlBuffer
 */

public class AS400GenericBuffer {

    private RecordFormat aSRecord = null; // rappresenta la struttura dei record di AS400
    private Record data = null; // dati dell'intestazione del buffer
    private String fileVideoName = null; // nome usato per visualizzazione video
    private String recordVideoName = null; // nome usato per visualizzazione video
    private OperationBufferType bType = null; // tipo del buffer di IO
    private int rrn = 0; // numero relativo del record di un subfile
    private String fileLibName = null; // nome del file nella liberia di appoggio o lancio
    private byte[] recordData = null; // dati del record che seguono l'intestazione
    
   
    
    public AS400GenericBuffer() {
	localInit();
    }

    /**
     * Inizializzazione locale dell'oggetto
     */
    private void localInit() {
	initBuffer();
    }

    /**
     * Inizializzazone struttura buffer AS400
     */
    private void initBuffer() {
	// Field order fixes the byte layout: 1 + 10 + 10 + 3 (packed, 4 digits, 0 decimals) + 10 = 34
	// header bytes, the length loadData copies.
	aSRecord = new RecordFormat();
	aSRecord.addFieldDescription(new CharacterFieldDescription(new AS400Text(1), "IV$$OPTYPE")); // tipo buffer
	aSRecord.addFieldDescription(new CharacterFieldDescription(new AS400Text(10), "IV$$FILENAME")); // nome video
	aSRecord.addFieldDescription(new CharacterFieldDescription(new AS400Text(10), "IV$$RECORDNAME")); // nome record
	aSRecord.addFieldDescription(new PackedDecimalFieldDescription(new AS400PackedDecimal(4, 0), "IV$$RRN")); // numero
	// record
	aSRecord.addFieldDescription(new CharacterFieldDescription(new AS400Text(10), "IV$$FILELIBNAME"));
    }
    
    /**
     * Carica il buffer dai dati trasmessi dall'AS400
     * 
     * @param d array di byte con i dati del buffer
     * 
     * @throws DataException in caso di distruttura nel buffer ricevuto
     */
    public void loadData(byte[] d)  throws DataException {
    	// Everything is cleared first so that a failed parse leaves nulls, not the values of the
    	// previous buffer.
    	fileVideoName = null;
    	recordVideoName = null;
    	bType = null;
    	rrn = 0;
    	fileLibName = null;
    	recordData = null;
	try { 
	    // copyOf pads a shorter array with zero bytes up to 34 and cuts a longer one down to the
	    // header. A null array ends in DataException.
	    data = aSRecord.getNewRecord(Arrays.copyOf(d, 34)); // "iv$$optype" + "iv$$filename" + "IV$$RECORDNAME" + "IV$$RRN" + "IV$$FILELIBNAME"

	    bType = OperationBufferType.getBufferTypeByString(data.getField("IV$$OPTYPE").toString());
	    fileVideoName = data.getField("IV$$FILENAME").toString();
	    recordVideoName = data.getField("IV$$RECORDNAME").toString();
	    rrn = ((Number)data.getField("IV$$RRN")).intValue();
	    fileLibName = data.getField("IV$$FILELIBNAME").toString();
	    // Bytes after the header are the record data. With exactly 34 bytes, recordData stays
	    // null.
	    if(d.length > 34) {
		recordData = Arrays.copyOfRange(d, 34, d.length);
	    }
	} catch (Exception e) {
	    throw new DataException("Errore in fase di parsing dei dati AS400", e);
	}
    }
    

    /**
     * Restituisce il nome del video usato nella comunicazione
     * 
     * @return {@link String} contenente il nome del video
     */
    public String getFileVideoName() {
    	// Text fields are fixed width and padded, hence the trim here and in the other name
    	// getters. They throw NullPointerException if no load has succeeded.
    	return fileVideoName.trim();
    }

    /**
     * Restituisce il nome del record usato nella comunicazione
     * 
     * @return {@link String} contenente il nome del record
     */
    public String getRecordVideoName() {
    	return recordVideoName.trim();
    }

    /**
     * Restituisce il tipo di buffer usato per la comiunicazione
     * 
     * @return {@link OperationBufferType} con il tipo di buffer
     */
    public OperationBufferType getBType() {
    	return bType;
    }

	/**
	 * Restituisce l'array con il record dei dati trasmessi dall'AS400
	 * 
	 * @return {@link byte[]} contenente i byte dei dati ricevuti
	 */
	public byte[] getRecordData() {
		return recordData;
	}

    /**
     * Restituisce il numero relativo di record di un subfile
     * nella maschera video
     * 
     * @return {@link Integer} con il numero relativo del record
     */
    public int getRrn() {
	return rrn;
    }

    /**
     * Restituisce il nome del file nella libreria di workspace
     * 
     * @return {@link String} contenente il nome del file nella libreria di
     * appoggio
     */
    public String getFileLibName() {
    	return fileLibName.trim();
    }
}
