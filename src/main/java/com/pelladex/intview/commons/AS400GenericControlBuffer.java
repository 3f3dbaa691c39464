package com.pelladex.intview.commons;

import com.ibm.as400.access.AS400Text;
import com.ibm.as400.access.CharacterFieldDescription;
import com.ibm.as400.access.Record;
import com.ibm.as400.access.RecordFormat;
import com.pelladex.intview.enums.ControlBufferType;
import com.pelladex.intview.exceptions.DataException;

/**
 * Classe utiliy per la gestione di comunicazioni AS400 <br>
 * Buffer di controllo composto da un tipo e un messaggio.
 * Un unico record (NO PERSISTENZA INTERNA)
 * 
 * @see AS400GenericBuffer
 * @see AS400RecordBuffer
 */

public class AS400GenericControlBuffer {

    private RecordFormat aSRecord = null; // rappresenta la struttura dei record di AS400
    private Record data = null; // dati di ogni record usato (non persistente)
    private String messag = null; // messaggio informativo
    private ControlBufferType bType = null; // tipo del buffer di IO

    public AS400GenericControlBuffer() {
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
	// Layout is 1 type byte plus 512 message bytes, 513 in all. The whole array passed to loadData
	// is parsed against it.
	aSRecord = new RecordFormat();
	aSRecord.addFieldDescription(new CharacterFieldDescription(new AS400Text(1), "IV$$GBTYPE")); // tipo buffer
	aSRecord.addFieldDescription(new CharacterFieldDescription(new AS400Text(512), "IV$$GBVALUE")); // messaggio
    }
 
    /**
     * Carica il buffer dai dati trasmessi dall'AS400
     * 
     * @param d array di byte con i dati del buffer
     * 
     * @throws DataException in caso di errore nel parsing dei dati ricevuti
     */
    public void loadData(byte[] d) throws DataException  {
    // Reset first, so that after a failed parse both getters return null rather than stale values.
    messag = null;
    bType = null;
	try { 
	    
	    data = aSRecord.getNewRecord(d);

	    bType = ControlBufferType.getControlBufferTypeByString(data.getField("IV$$GBTYPE").toString());
	    messag = data.getField("IV$$GBVALUE").toString();
	} catch (Exception e) {
	    throw new DataException("Errore in fase di parsing dei dati AS400", e);
	}
    }
    
    /**
     * Returned as parsed, without the trim the name getters of AS400GenericBuffer apply.
     */
    public String getMessag() {
		return messag;
	}

	public ControlBufferType getBType() {
		return bType;
	}

}
