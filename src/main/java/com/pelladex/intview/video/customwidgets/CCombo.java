/*
 * Extends the text-style field widget with a drop-down list whose entries come from
 * loadParameters. Entries written as code;label make the combo fixed: the label is shown, the code
 * is what the field stores, and checkWidgetValue maps the selected index back to its code. Entries
 * without a semicolon leave the combo free-text, which gets the uppercase filter and a text limit
 * equal to the field's column count. loadParameters must run before loadWidgetCorrelated, which
 * reads the items and the fixed flag.
 */
package com.pelladex.intview.video.customwidgets;

import com.pelladex.intview.enums.VideoFieldScope;
import com.pelladex.intview.exceptions.IntViewException;
import com.pelladex.intview.exceptions.VideoException;
import com.pelladex.intview.video.VideoField;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

/**
 * Classe per il trattamento dei campi con Custom CCombo
 */
public class CCombo extends IOCustomWidget implements ManageableWidget, SelectionListener {
    /**
     * Holds the caller's array itself; loadParameters rewrites its code;label entries in place to
     * just the label.
     */
    private String[] comboValues = null;
    /**
     * Code for each index of comboValues; for entries without a semicolon the code equals the
     * shown text.
     */
    private String[] comboPrivatesValues = null;
    private boolean fixedCombo = false;
    
    /**
     * Costruttore
     */
    public CCombo(VideoField videoField) {
        super(videoField);
    }
    /**
     * Generazione del widget correlato
     */
    public Control loadWidgetCorrelated(Composite parent) throws IntViewException {
        try {
            CustCCombo c = null;
            c = new CustCCombo(parent, SWT.FLAT);
            c.setItems(comboValues);
            // In a fixed combo, the stored code is turned into its label before being shown.
            c.setText(setComboText(videoField.getFieldValue()));
            c.addTraverseListener(this);
            c.addFocusListener(this);
            c.addSelectionListener(this);
            
            // Combo a valori fissi: non editabile
            if (fixedCombo) {
                c.setEditable(false);
            }
            
            // Auto-Enter
            if (autoEnter) {
                c.addModifyListener(this);
            }
            
            // Uppercase
            if (uppercase && !fixedCombo) {
                // The uppercase filter goes on the inner text only for free-text combos; fixed
                // combos are not editable.
                c.getTextWidget().addVerifyListener(this);
            }
            
            // Disabilita se solo output
            if (videoField.isOnlyOutput()) {
                c.setEnabled(false);
            }
            
            // Limit
            if (!fixedCombo) {
                c.setTextLimit(videoField.getVideoPlacement().getNumOfCols());
            }
            c.setSelection(new Point(0, 0));
            
            return c;
        } catch (IntViewException e) {
            throw e;
        } catch (Exception e) {
            throw new VideoException("Errore in fase di generazione di campo", e);
        }
    }
    private String setComboText(String fieldValue) {
        if (!fixedCombo) {
            return fieldValue;
        } else {
            // For example, with entries "A;Active" and "S;Suspended", a field value of "S" shows
            // "Suspended". A code with no match falls through and shows an empty string.
            for (int i = 0; i < comboPrivatesValues.length; i++) {
                if (comboPrivatesValues[i].equals(fieldValue)) {
                    return comboValues[i];
                }
            }
        }
        return "";
    }
    public boolean checkWidgetValue(Widget w) {
        // Free-text combos, and widgets that are not a CustCCombo, go through the parent's
        // validation.
        if (!fixedCombo || !(w instanceof CustCCombo)) {
            return super.checkWidgetValue(w);
        } else {
            try {
                if (videoField.getScope() == VideoFieldScope.CONSTANT) {
                    return true;
                }
                if (videoField.getScope() == VideoFieldScope.OUTPUT) {
                    return true;
                }
                CustCCombo ccc = (CustCCombo) w;
                int i = ccc.getSelectionIndex();
                // With no list selection the field keeps its current value and the check passes.
                if (i < 0) return true;
                // The selection index addresses the parallel code array, so the field receives the
                // code and never the label.
                videoField.setFieldValue(comboPrivatesValues[i]);
                return true;
            } catch (Exception fve) {
                // On failure the widget is cleared and refocused, and the message is shown in an
                // error box; returning false reports the check as failed.
                if (w instanceof CustCCombo) {
                    ((CustCCombo) w).setText("");
                    ((CustCCombo) w).setFocus();
                }
                if (w instanceof Text) {
                    ((Text) w).setText("");
                    ((Text) w).setFocus();
                }
                MessageBox mb = new MessageBox(w.getDisplay().getActiveShell(), SWT.ICON_ERROR | SWT.OK);
                mb.setText("Errore!");
                String msg = fve.getMessage();
                if (msg == null) {
                    msg = fve.toString();
                }
                mb.setMessage(msg);
                mb.open();
                return false;
            }
        }
    }
    public void widgetDefaultSelected(SelectionEvent e) {
    }
    public void widgetSelected(SelectionEvent e) {
        if (autoEnter) {
            forceEnter(e.widget);
        }
    }
    /**
     * Gestione dei parametri
     */
    public void loadParameters(String[] cmbVals) throws IntViewException {
        comboValues = cmbVals;
        // The parent's parameters are handled first, while the entries are still in code;label
        // form.
        super.loadParameters(comboValues);
        fixedCombo = false;
        int cols = 0;
        comboPrivatesValues = new String[comboValues.length];
        
        // Gestione extravalori
        try {
            for (int i = 0; i < comboValues.length; i++) {
                // Analizza se contiene valori separati da ;
                int j = 0;
                // Splits at the first semicolon only, so "A;Active;x" gives code "A" and label
                // "Active;x". One semicolon anywhere makes the whole combo fixed, while entries
                // without one keep the same text as code and label.
                if ((j = comboValues[i].indexOf(";")) < 0) {
                    comboPrivatesValues[i] = comboValues[i];
                } else {
                    // Verifica occorrenza
                    if (!fixedCombo) {
                        fixedCombo = true;
                    }
                    comboPrivatesValues[i] = comboValues[i].substring(0, j);
                    comboValues[i] = comboValues[i].substring(j + 1);
                    cols = Math.max(cols, comboValues[i].length());
                }
            }
            
            if (fixedCombo) {
                defaultWidth = true;
            }
        } catch (Exception e) {
            throw new VideoException("Errore in caricamento Combo", e);
        }
    }
}
