/*
 * Shows a video field as an SWT check box and maps its checked state to two configured strings.
 * loadParameters must run before loadWidgetCorrelated, because the initial check compares the
 * field value with valueOn. Toggling writes valueOn or valueOff back to the field through
 * widgetSelected. Focus events report the field's coordinates up the chain and tint the box blue
 * while it has focus. When the field carries an active auto-enter attribute, handleEvent also
 * calls forceEnter after each toggle.
 */
package com.pelladex.intview.video.customwidgets;

import com.pelladex.intview.enums.VideoAttributeType;
import com.pelladex.intview.enums.VideoFieldScope;
import com.pelladex.intview.exceptions.DataException;
import com.pelladex.intview.exceptions.IntViewException;
import com.pelladex.intview.exceptions.VideoException;
import com.pelladex.intview.video.VideoAttribute;
import com.pelladex.intview.video.VideoField;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Classe per il trattamento dei campi con Custom CCheck
 */

public class CCheck extends GenericCustomWidget implements ManageableWidget, SelectionListener, Listener  {
    // Dati
    private String valueOn = null;
    private String valueOff = null;
    /**
     * Filled by checkProperties during construction from the field's FIELD_AUTO_ENTER attribute.
     */
    protected boolean autoEnter = false;
    
    /**
     * Costruttore
     */
    public CCheck(VideoField videoField) {
        super(videoField);
        locInit();
    }
    /**
     * Init locale
     */
    protected void locInit() {
        // Reset first; checkProperties then overwrites it from the field's attributes.
        autoEnter = false;
        checkProperties();
    }
    /**
     * Generazione del widget correlato
     */
    public Control loadWidgetCorrelated(Composite parent) throws IntViewException {
        try {
            Button c = null;
            c = new Button(parent, SWT.CHECK);
            c.addSelectionListener(this);
            c.addListener(SWT.FocusIn, this);
            c.addListener(SWT.FocusOut, this);
            // The Selection listener is added only with auto-enter, so handleEvent sees Selection
            // events only then. widgetSelected runs on every toggle either way and stores the
            // value.
            if (autoEnter) {
                c.addListener(SWT.Selection, this);
            }
            c.setEnabled(videoField.getScope() != VideoFieldScope.OUTPUT);
            // A field value equal to valueOn starts checked, and any other value starts unchecked.
            // If loadParameters has not run, valueOn is null, equals returns false and the box
            // starts unchecked.
            c.setSelection(videoField.getFieldValue().equals(valueOn));
            return c;
        } catch (Exception e) {
            throw new VideoException("Errore in fase di generazione di bottone custom", e);
        }
    }
    /**
     * Controllo attributi correlati(Auto-enter)
     */
    protected void checkProperties() {
        VideoAttribute va = videoField.getAttributes().get(VideoAttributeType.FIELD_AUTO_ENTER);
        // A missing attribute or an inactive one leaves auto-enter off.
        autoEnter = (va != null && va.isActive());
    }
    /**
     * Gestione dei parametri
     */
    public void loadParameters(String[] cmbVals) throws DataException {
        // An empty parameter array makes the first access fail, which surfaces as a DataException.
        try {
            // Primo parametro
            valueOn = cmbVals[0];
            
            // Secondo parametro
            if (cmbVals.length > 1 ) {
                valueOff = cmbVals[1];
            } else {
                // With a single parameter such as {"S"}, checking stores "S" and unchecking stores
                // one space.
                valueOff = " "; 
            }
        } catch (Exception e) {
            throw new DataException("Errore durante la gestione parametri CheckBox custom", e);
        }
    }
    /**
     * Gestione selezione di default
     */
    public void widgetDefaultSelected(SelectionEvent e) {
    }
    /**
     * Gestione degli eventi di fuoco e di selezione
     */
    public void handleEvent(Event e) {
        if (e.type == SWT.FocusIn) {
            // Notifica selezione riga
            videoField.getFather().getFather().setDSRowCol(videoField.getFieldCoordinates());
            
            // The tint is applied only when the source is a plain SWT Button, which is what
            // loadWidgetCorrelated creates.
            if (e.widget instanceof Button) {
                ((Button) e.widget).setBackground(e.widget.getDisplay().getSystemColor(SWT.COLOR_BLUE));
            }
        }
        
        if (e.type == SWT.FocusOut) {
            if (e.widget instanceof Button) {
                ((Button) e.widget).setBackground(null);
            }
        }
        
        if (e.type == SWT.Selection && autoEnter) {
            // Runs after the box has toggled; the Selection listener was added only when autoEnter
            // was true, and the condition checks it again here.
            forceEnter(e.widget);
        }
    }
    /**
     * Gestione della selezione
     */
    public void widgetSelected(SelectionEvent e) {
        // Notifica selezione riga
        videoField.getFather().getFather().setDSRowCol(videoField.getFieldCoordinates());
        
        // Recupero stato selezionato
        Button c = (Button) e.widget;
        if (c.getSelection()) {
            videoField.setFieldValue(valueOn);
        } else {
            videoField.setFieldValue(valueOff);
        }
    }
}
