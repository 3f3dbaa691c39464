package com.pelladex.intview.exports;

import com.pelladex.intview.commons.AS400RecordBuffer;
import com.pelladex.intview.exceptions.ExportException;
import com.pelladex.intview.exceptions.IntViewException;
import com.pelladex.intview.video.VideoRecord;

import java.io.File;
import java.math.BigDecimal;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableCell;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

public class ExcelHandler extends ExportHandler {
    
    @Override
    public boolean export(VideoRecord rec, Object obj) throws IntViewException{
	try {
	   if (!(obj instanceof File)) {throw new ExportException("Errore in fase di esportazione in excel", null);}
	    File excelFile = (File) obj;
	    AS400RecordBuffer sflBuf = rec.getSubfileCorrelated().getAsRecBuf(false);
	    WritableWorkbook workBook = Workbook.createWorkbook(excelFile);
	    WritableSheet sheet = workBook.createSheet("Dati", 0);
	    int lastRec = sflBuf.getUsedRecords();
	    int numFi = sflBuf.getNumberOfFields();
	    for (int j=0; j < lastRec ;j++) {
		for (int i=0; i < numFi; i++) {
		    Object recValue = sflBuf.getFieldValue(i, j+1);
		    WritableCell cellVal = null;
		    if (recValue instanceof String) {cellVal = new Label(i, j, (String)recValue);}
		    if (recValue instanceof BigDecimal) {cellVal = new jxl.write.Number(i,j, ((BigDecimal)recValue).doubleValue());}
		    if (cellVal != null) {sheet.addCell(cellVal);}
		}
	    }
	    workBook.write();
	    workBook.close();
	} catch (IntViewException iE) {
	    throw iE;
	} catch (Exception e) {
	    throw new ExportException("Errore durante la creazione del file excel", e);
	}
	return true;
    }

}
