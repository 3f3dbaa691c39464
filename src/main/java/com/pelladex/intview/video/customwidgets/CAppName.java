/*
 * Picks a delegate widget once, in the constructor. Editable fields are drawn by an
 * IOCustomWidget. Constant and output fields are drawn by a hidden CHide, and when the widget is
 * built their value becomes the title of the parent's shell. loadParameters does nothing, so the
 * delegate alone decides the control that is returned.
 */
package com.pelladex.intview.video.customwidgets;

import com.pelladex.intview.enums.VideoFieldScope;
import com.pelladex.intview.exceptions.IntViewException;
import com.pelladex.intview.video.VideoField;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Classe per il trattamento dei campi con Custom Appname
 */

public class CAppName extends GenericCustomWidget implements ManageableWidget {
    private GenericCustomWidget innerWidget = null;
    private boolean isTitle = false;

    /**
     * Costruttore
     */
    public CAppName(VideoField videoField) {
        super(videoField);
        locInit();
    }
    /**
     * Init locale
     */
    private void locInit() {
        if (videoField.getScope() != VideoFieldScope.CONSTANT && videoField.getScope() != VideoFieldScope.OUTPUT) {
            innerWidget = new IOCustomWidget(videoField);
            isTitle = false;
        } else {
            innerWidget = new CHide(videoField);
            isTitle = true; 
        }
    }
    /**
     * Generazione widget correlato con gestione dei parametri
     */
    public Control loadWidgetCorrelated(Composite parent) throws IntViewException {
        if (isTitle) {
            // The title is set before the delegate builds its control, and on the shell that owns
            // the parent composite rather than on the field's own control.
            parent.getShell().setText(videoField.getFieldValue()); 
        }
        return innerWidget.loadWidgetCorrelated(parent);
    }
    /**
     * La parametrizzazione viene saltata.
     */
    public void loadParameters(String[] cmbVals) throws IntViewException {
        // Vuoto.
    }
}
