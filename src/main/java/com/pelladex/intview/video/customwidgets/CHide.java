/*
 * Builds the same control as the label-style widget and makes it invisible, so the field has a
 * control that is not shown. CAppName and CCmd use it for constant and output fields.
 */
package com.pelladex.intview.video.customwidgets;

import com.pelladex.intview.exceptions.IntViewException;
import com.pelladex.intview.video.VideoField;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Classe per il trattamento dei campi nascosti
 */

public class CHide extends LabelCustomWidget implements ManageableWidget {
    /**
     * Costruttore 
     */
    public CHide(VideoField videoField) {
        super(videoField);
    }
    /**
     * Generazione widget correlato
     */
    public Control loadWidgetCorrelated(Composite parent) throws IntViewException {
        Control c = super.loadWidgetCorrelated(parent);
        c.setVisible(false);
        return c;
    }
}
