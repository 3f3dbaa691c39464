/*
 * Shows a video field's value in a read-only SWT Label and, when the label is clicked or gains
 * focus, reports the field's row and column to the record's parent through handleEvent.
 */
package com.pelladex.intview.video.customwidgets;

import com.pelladex.intview.enums.VideoFieldScope;
import com.pelladex.intview.enums.VideoFieldType;
import com.pelladex.intview.exceptions.IntViewException;
import com.pelladex.intview.exceptions.VideoException;
import com.pelladex.intview.video.VideoField;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

/**
 * Represents the label custom widget
 */
public class LabelCustomWidget extends GenericCustomWidget 
implements Listener {

	
	/**
	 * Constructor
	 * 
	 * @param videoField Attached video field 
	 */
	public LabelCustomWidget(VideoField videoField) {
		super(videoField);
		
	}

	/**
	 * Constructor with custom style
	 * @param videoField Attached video field
	 * @param widgetStyle Widget style
	 */
	public LabelCustomWidget(VideoField videoField,int widgetStyle) {
		super(videoField,widgetStyle);
	}

	@Override
	public Control loadWidgetCorrelated(Composite parent) throws IntViewException {
		try {
			// A style passed to the constructor always wins; only with style 0 are non-constant
			// numeric fields right-aligned.
			int style=widgetStyle;
			if (style==0 && videoField.getScope()!=VideoFieldScope.CONSTANT 
					&& videoField.getType()==VideoFieldType.NUMERIC) style=SWT.RIGHT;
			Label l=new Label(parent,style);
			l.setText(videoField.getFieldValue());
			// MouseDown and FocusIn both reach handleEvent, which does the same thing for either
			// event.
			l.addListener(SWT.MouseDown,this);
			l.addListener(SWT.FocusIn,this);
			return l;
		} catch (Exception e) {
			throw new VideoException("Errore in fase di generazione di costante",e);
		}
	}

	@Override
	public void loadParameters(String[] parms) {
		
	}

	@Override
	public void handleEvent(Event event) {
		// Sets the current row/column
		videoField.getFather().
		getFather().setDSRowCol(videoField.getFieldCoordinates());
	}
}
