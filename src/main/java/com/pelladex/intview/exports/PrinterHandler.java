package com.pelladex.intview.exports;

import com.pelladex.intview.commons.UnitConverter;
import com.pelladex.intview.exceptions.ExportException;
import com.pelladex.intview.exceptions.IntViewException;
import com.pelladex.intview.video.VideoField;
import com.pelladex.intview.video.VideoRecord;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.printing.PrinterData;

public class PrinterHandler extends ExportHandler {
    
    private int leftMargin = 0;
    private int rightMargin = 0;
    private int topMargin = 0;
    private int bottomMargin = 0;
    private int lineHeight = 0;
    private int usedHeight = 0;
    private int fontDim = 0;
    private Printer printer = null;
    private GC gc = null;
    private Font font = null;
    
    @Override
    public boolean export(VideoRecord rec, Object obj) throws IntViewException {
	try {
	    if (!(obj instanceof PrinterData)) {throw new ExportException("Errore in fase di stampa", null);}
	    PrinterData pd = (PrinterData) obj;
	    VideoField[][] vFields = rec.getFather().getVideoFields();
	    int cols = rec.getVideoCol();
	    int rows = rec.getVideoRow();
	    printer = new Printer(pd);
	    // The job is started before the GC, which needs it on GTK
	    printer.startJob("Intview_"+rec.getRecordName());
	    gc = new GC(printer);
	    Color black = printer.getSystemColor(SWT.COLOR_BLACK);
	    Color white = printer.getSystemColor(SWT.COLOR_WHITE);
	    font = new Font(printer, "Courier", 10, SWT.NONE);
	    gc.setFont(font);
	    gc.setBackground(white);
	    gc.setForeground(black);
	    calculateDim(cols);
	    printer.startPage();
	    for (int i=0; i<rows; i++) {
		newline();
		for (int j=0; j<cols; j++) {
		    if (vFields[i][j] == null) {continue;}
		    String toPrint = vFields[i][j].getFieldValue();
		    int x = (j * fontDim) + leftMargin;
		    int y = usedHeight;
		    gc.drawString(toPrint, x, y);
		    
		}
	    }
	    printer.endPage();
	    printer.endJob();
	    black.dispose();
	    white.dispose();
	    font.dispose();
	    gc.dispose();
	    printer.dispose();
	} catch (IntViewException iE) {
	    throw iE;
	} catch (Exception ex) {
	    throw new ExportException("Errore durante la stampa", ex);
	}
	return true;
    }
    
    private void calculateDim(int startCols) {
	Rectangle clientArea = printer.getClientArea();
	Rectangle trimArea = printer.computeTrim(0, 0, 0, 0);
	Point dpi = printer.getDPI();
	leftMargin = dpi.x + trimArea.x;	
	rightMargin = clientArea.width - dpi.x + trimArea.x + trimArea.width;	
	topMargin = dpi.y + trimArea.y;
	bottomMargin = clientArea.height - dpi.y + trimArea.y + trimArea.height;
	usedHeight = topMargin;
	int[] dims = UnitConverter.getDefaultWidthAndHeight(gc);
	fontDim = dims[0];
	lineHeight = dims[1];
	// shrink the font until all columns fit between the margins
	while ((fontDim * startCols) + leftMargin > rightMargin) {
	    FontData[] fd = font.getFontData();
	    font.dispose();
	    font = new Font(printer, fd[0].getName(), fd[0].getHeight() - 1, fd[0].getStyle());
	    gc.setFont(font);
	    dims = UnitConverter.getDefaultWidthAndHeight(gc);
	    fontDim = dims[0];
	    lineHeight = dims[1];
	}
    }
    
    private void newline() {
	usedHeight = usedHeight + lineHeight;
	if (usedHeight >= bottomMargin) {
	    printer.endPage();
	    printer.startPage();
	    usedHeight = topMargin + lineHeight;
	}
    }

}
