package com.pelladex.intview.commons;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Composite;

/**
 * Classe di utility per conversioni di unità di misura
 *
 */
public class UnitConverter {
    private static char[] fontDim = { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'X', 'Y', 'Z' };

    /**
     * Calcola le dimensioni di default della fonte in uso, principalmente viene
     * usato per le etichette ed i textbox
     * 
     * @param father {@link Composite} composite padre
     * @param fnt    {@link Font} font da misurare
     * 
     * @return int[] dimensione di default calcolata (width, height, width massimo dei
     *         caratteri)
     */
    public static int[] getDefaultWidthAndHeight(Composite father, Font fnt) {
	int[] wh = new int[3];
	// A throwaway composite carries the font so that the GC measures that font. Both are disposed
	// afterwards, and errors during disposal are ignored.
	Composite composite = new Composite(father, SWT.NONE);
	composite.setFont(fnt);
	GC gc = new GC(composite);
	wh = getDefaultWidthAndHeight(gc);

	try {
	    composite.dispose();
	    gc.dispose();
	} catch (Exception e) {
	}

	return wh;
    }
    
    /**
     * Calcola le dimensioni di default della fonte in uso, principalmente viene
     * usato per le etichette ed i textbox
     * 
     * @param gc    {@link GC} contesto in cui disegnare
     * 
     * @return int[] dimensione di default calcolata (width, height, width massimo dei
     *         caratteri)
     */
    public static int[] getDefaultWidthAndHeight(GC gc) {
	int[] wh = new int[3];
	FontMetrics fm = gc.getFontMetrics();
	wh[1] = fm.getHeight();
	int tot = 0;
	int cont = 0;
	int w = 0;

	// calcola il width massimo dei caratteri tipo
	for (char c : fontDim) {
	    w = gc.getCharWidth(c);
	    wh[2] = Math.max(w, wh[2]); // prende il massimo
	    tot += w;
	    cont++;
	}

	// Width is the widest sample letter, a worst case for sizing: letter widths from 7 to 11 give
	// 11.
	wh[0] = wh[2]; // uso il max

	return wh;
    }
}
