package com.pelladex.intview.manager;

import com.pelladex.intview.commons.UnitConverter;
import com.pelladex.intview.video.IntviewEnviroment;
import com.pelladex.intview.video.VideoCoordinate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Finestra figlia generica
 * 
 */
public class IntviewVideoWindow extends Dialog {

    /**
     * Dialog shell
     */
    private Shell dShell = null;

    /**
     * Canvas principale
     */
    private Canvas cMain = null;

    /**
     * Stile della finestra
     */
    private int style = 0;

    /**
     * Costruttore
     * 
     * @param parent
     *            finestra chiamante
     * @param style
     *            stile della finestra
     */
    public IntviewVideoWindow(final Shell parent, final int style) {
        // Dialog itself receives SWT.NONE, and the caller's style is kept for this class's own
        // shell.
        super(parent, SWT.NONE);

        // Memorizzo i parametri
        this.style = style;

        // Costruisco la finestra
        buildShell();
    }

    /**
     * Costruisce la finestra
     */
    private void buildShell() {
        // Shell
        dShell = new Shell(getParent(), style);
        dShell.setText(getText());

        // Layout della finestra
        GridLayout layout = new GridLayout(1, false);
        // Zero horizontal margins let the canvas reach the side edges. Vertical margins keep their
        // defaults.
        layout.marginWidth = 0;
        dShell.setLayout(layout);

        // Canvas principale
        cMain = new Canvas(dShell, SWT.NONE);
        GridData gd = new GridData(GridData.FILL_BOTH);
        gd.grabExcessHorizontalSpace = true;
        gd.grabExcessVerticalSpace = true;
        cMain.setLayoutData(gd);

        // Layout del canvas
        layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        cMain.setLayout(layout);
    }

    /**
     * Ritorna la shell
     * 
     * @return shell
     */
    protected Shell getDShell() {
        return dShell;
    }

    /**
     * Ritorna il canvas principale
     * 
     * @return canvas principale
     */
    protected Canvas getCMain() {
        return cMain;
    }

    /**
     * Setta la dimensione della shell
     * 
     * @param wc
     *            area di videoscrittura
     * @param fnt
     *            font
     * @param relX
     *            posizione x rispetto al dialog
     * @param relY
     *            posizione y rispetto al dialog
     */
    public void setSize(VideoCoordinate wc, Font fnt, int relX, int relY) {
        // wh[0] is the unit for one column and wh[1] the unit for one row in the given font.
        int wh[] = UnitConverter.getDefaultWidthAndHeight(cMain, fnt);
        // Margine aggiuntivo
        int margin = 2;

        // Larghezza e altezza della shell
        int w = wh[0] * (wc.getNumOfCols() + 1);
        int h = wh[1] * wc.getNumOfRows();
        int gap = IntviewEnviroment.VIDEO_ROW_SPACING * (wc.getNumOfRows() - 1);
        // Posizione
        int x = relX + wh[0] * wc.getColIni();
        // Rows count from 1: each row above rowIni adds 2 px, so rowIni 1 adds none.
        int y = relY + wh[1] * wc.getRowIni() + IntviewEnviroment.VIDEO_ROW_SPACING
                * (wc.getRowIni() - 1);
        // Rettangolo di trim
        Rectangle rt = dShell.computeTrim(x, y, w + margin, h + margin
                + gap);

        // Setto la dimensione e la posizione
        dShell.setBounds(x, y, rt.width, rt.height + 20);
    }

}
