package com.pelladex.intview.commons;

import com.ibm.as400.access.AS400PackedDecimal;
import com.ibm.as400.access.AS400Text;
import com.ibm.as400.access.CharacterFieldDescription;
import com.ibm.as400.access.FieldDescription;
import com.ibm.as400.access.PackedDecimalFieldDescription;
import com.pelladex.intview.enums.VideoBufferType;
import com.pelladex.intview.enums.VideoFieldScope;
import com.pelladex.intview.enums.VideoFieldType;
import com.pelladex.intview.video.VideoField;

/**
 * Classe utiliy per la gestione di comunicazioni AS400 <br>
 * Buffer contente la struttura dei record dati usati nella comunicazione
 * con AS400 <br>
 * 
 * @see AS400GenericBuffer
 * @see AS400GenericControlBuffer
 */
public class AS400RecordBuffer extends AS400GenericRecordBuffer {
	private int numberOfFields = 0;

	public AS400RecordBuffer(VideoBufferType buffType) {
		super(buffType);
		numberOfFields = 0;
	}

	/**
	 * Aggiuge un campo al layout del buffer
	 * 
	 * @param f {@link VideoField} contenente le informazioni del campo
	 */
	public void addField(VideoField f) {
		// Constants take no bytes in the record, so they are neither added nor counted.
		if (f.getScope() == VideoFieldScope.CONSTANT)
			return;
		FieldDescription fd = null;
		// Call order sets the byte layout and the fldIndex used by getFieldValue(int, int). Packed
		// numerics take len/2+1 bytes: len 7, dec 2 uses 4 bytes.
		if (f.getType() == VideoFieldType.NUMERIC)
			fd = new PackedDecimalFieldDescription(new AS400PackedDecimal(f.getLen(), f.getDec()), f.getFieldName()); // campo
		// numerico
		else
			fd = new CharacterFieldDescription(new AS400Text(f.getLen()), f.getFieldName()); // campo alfanumerico
		aSRecord.addFieldDescription(fd); // aggiunge il campo
		numberOfFields++; // incrementa il numero di campi caricati
	}

	/**
	 * Restituisce il numero di campi caricati nel buffer
	 * 
	 * @return {@link Integer} con il numero di campi caricati nel buffer
	 */
	public int getNumberOfFields() {
		return numberOfFields;
	}
}
