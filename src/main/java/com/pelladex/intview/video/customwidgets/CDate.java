/*
 * Adds a date picker to the text-style field widget. activateWidget hooks a KeyDown listener on
 * the internal Text, and Ctrl+Space opens a CustDateChoser placed near the field. The chosen day,
 * month and year are formatted by the pattern from the first parameter, GGMMAA by default, and
 * written into the text. Failures along the way are shown in an error box and not thrown.
 */
package com.pelladex.intview.video.customwidgets;

import com.pelladex.intview.exceptions.IntViewException;
import com.pelladex.intview.video.VideoField;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Text;

/**
 * Classe per il trattamento dei campi con Custom date
 */

public class CDate extends IOCustomWidget implements ManageableWidget, Listener {
    /**
     * Recognised patterns are GGMMAA, GGMMAAAA, MMAAAA, MMAA, AAAA and AA. Any other pattern
     * leaves the text unchanged after a pick.
     */
    private String dateType = null;

    /**
     * Costruttore
     */
    public CDate(VideoField videoField) {
        super(videoField);
        dateType = "GGMMAA";
    }
    /**
     * Gestione dei parametri
     */
    public void loadParameters(String[] cmbVals) throws IntViewException {
        super.loadParameters(cmbVals);
        // An empty parameter array keeps the default pattern.
        if (cmbVals.length > 0) {
            dateType = cmbVals[0];
        }
    }
    /**
     * Aggiunge i listener relativi
     */
    public void activateWidget(Control internalWid) {
        if (internalWid instanceof Text) {
            ((Text) internalWid).addListener(SWT.KeyDown, this);
        }
        super.activateWidget(internalWid);
    }
    /**
     * Gestione base degli eventi: Ctrl+Spazio apre la scelta della data
     */
    public void handleEvent(Event event) {
        try {
            // stateMask must equal CONTROL exactly, so Ctrl+Shift+Space does not open the chooser.
            // Other keys pass through untouched.
            if (event.stateMask == SWT.CONTROL && event.character == ' ') {
                CustDateChoser cdc = new CustDateChoser(event.display.getActiveShell());
                // Definisce la locazione
                int x = getInternalWidget().getLocation().x;
                int y = getInternalWidget().getLocation().y;
                Composite father = getInternalWidget().getParent();
                while (father != null) {
                    x += father.getLocation().x;
                    y += father.getLocation().y;
                    father = father.getParent();
                }
                int[] dat = cdc.open(x, y);
                // A null result leaves the text as it was.
                if (dat != null) {
                    // Costruisce la stringa
                    String gg = Integer.toString(dat[0]);
                    String mm = Integer.toString(dat[1]);
                    String aaaa = Integer.toString(dat[2]);
                    if (gg.length() < 2) {
                        gg = "0" + gg;
                    }
                    if (mm.length() < 2) {
                        mm = "0" + mm;
                    }
                    String value = null;
                    if (dateType.equals("GGMMAA")) {
                        value = gg + mm + aaaa.substring(2);
                    } else if (dateType.equals("GGMMAAAA")) {
                        value = gg + mm + aaaa;
                    } else if (dateType.equals("MMAAAA")) {
                        value = mm + aaaa;
                    } else if (dateType.equals("MMAA")) {
                        value = mm + aaaa.substring(2);
                    } else if (dateType.equals("AAAA")) {
                        value = aaaa;
                    } else if (dateType.equals("AA")) {
                        value = aaaa.substring(2);
                    }
                    
                    // Imposta il testo...
                    if (value != null && getInternalWidget() instanceof Text) {
                        ((Text) getInternalWidget()).setText(value);
                    }
                }
                // The space keystroke is consumed whether or not a date was chosen, so it never
                // reaches the text.
                event.doit = false;
                return;
            }
        } catch (Exception ex) {
            String msg = null;
            if (ex.getMessage() != null) {
                msg = ex.getMessage();
            } else {
                msg = ex.toString();
            }
            MessageBox mb = new MessageBox(event.display.getActiveShell(), SWT.ICON_ERROR | SWT.OK);
            mb.setText("Errore");
            mb.setMessage(msg);
            mb.open();
        }
    }
}
