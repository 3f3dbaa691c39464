package com.pelladex.intview.video.customwidgets;

import com.pelladex.intview.exceptions.DataException;
import com.pelladex.intview.exceptions.IntViewException;
import com.pelladex.intview.exceptions.VideoException;
import com.pelladex.intview.video.VideoField;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Classe per il trattamento dei campi con Custom CButton
 */

public class CButton extends GenericCustomWidget implements ManageableWidget, SelectionListener, Listener {
    // Dati
    VideoField fieldCor = null;    
    String fieldValue = null;
    
    /**
     * Costruttore
     */
    public CButton(VideoField videoField) {
        super(videoField);
    }
    /**
     * Generazione del widget correlato
     */
    public Control loadWidgetCorrelated(Composite parent) throws IntViewException {
        try {
            CustButton b = null;
            b = new CustButton(parent, SWT.FLAT);
            b.addSelectionListener(this);
            b.addListener(SWT.MouseHover, this);
            // An empty field value gives an invisible button rather than no control, so the caller
            // always gets a widget back.
            if (videoField.getFieldValue().isEmpty()) {
                b.setVisible(false);
            } else {
                b.setText(videoField.getFieldValue());
            }
            return b;
        } catch (Exception e) {
            throw new VideoException("Errore in fase di generazione di bottone custom", e);
        }
    }
    /**
     * Gestione dei parametri
     */
    public void loadParameters(String[] cmbVals) throws IntViewException {
        // Expects two parameters: the name of a field in the same father, and the value to put in
        // it. A value of "?" means copy this button's own field value. Fewer than two parameters
        // end in a DataException.
        try {
            // Primo parametro
            fieldCor = videoField.getFather().getFieldByName(cmbVals[0]);
            // Secondo parametro
            fieldValue = cmbVals[1];
        } catch (IntViewException e) {
            // An IntViewException from the field lookup passes through unchanged.
            throw e;
        } catch (Exception e) {
            throw new DataException("Errore durante la gestione parametri Bottone custom", e);
        } 
    }
    /**
     * Gestione selezione di default
     */
    public void widgetDefaultSelected(SelectionEvent e) {
    }
    /**
     * Gestione della selezione
     */
    public void widgetSelected(SelectionEvent e) {
        // Notifica selezione riga
        videoField.getFather().getFather().setDSRowCol(videoField.getFieldCoordinates());
        
        // Verifica se effettuare il trasferimento del valore
        if (fieldCor != null) {
            // Without parameters fieldCor stays null, and a click only moves the row position.
            if (!fieldValue.equals("?")) {
                // *** Imposta il valore definito nei parametri ***
                fieldCor.setFieldValue(fieldValue);
            } else {
                // *** Trasferisce il valore del campo sul campo correlato ***
                fieldCor.setFieldValue(videoField.getFieldValue());
            }
            
            // *** Imposta l'evento di Enter sul campo correlato ***
            Display d = e.widget.getDisplay();
            // A synthetic Enter KeyDown goes to the active record of the correlated field's
            // manager, so the screen processes the new value as if Enter had been pressed.
            Event evt = new Event();
            evt.keyCode = SWT.CR;
            evt.display = d;
            evt.type = SWT.KeyDown;
            fieldCor.getFather().getFather().getManager().getActiveRecord().handleEvent(evt);
        }
    }
    /**
     * This is registered only for MouseHover, so hovering the button already moves the current row
     * and column to this field.
     */
    public void handleEvent(Event event) {
        // Notifica posizionamento riga
        videoField.getFather().getFather().setDSRowCol(videoField.getFieldCoordinates());
    }
}
