/*
 * Chooses one of two inner widgets for a field when it is constructed, based on the field's scope,
 * and builds its control through that widget. Constant and output fields become a centered,
 * bordered label and count as title fields. Fields of any other scope get an input widget. The
 * class also reports one custom attribute, the default record title.
 */
package com.pelladex.intview.video.customwidgets;

import com.pelladex.intview.enums.VideoAttributeType;
import com.pelladex.intview.enums.VideoFieldScope;
import com.pelladex.intview.exceptions.IntViewException;
import com.pelladex.intview.video.VideoField;

import java.util.Collection;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class CPgmTitle extends GenericCustomWidget implements ManageableWidget {
	private GenericCustomWidget innerWidget = null;
	private boolean isTitleField = false;
	
	public CPgmTitle(VideoField videoField) {
		super(videoField);
		locInit();
	}
	
	/**
	 * Runs from the constructor after super has stored videoField, so the scope check can read it;
	 * the choice then stays fixed for the widget's lifetime.
	 */
	private void locInit() {
		if (videoField.getScope()==VideoFieldScope.CONSTANT 
				|| videoField.getScope()==VideoFieldScope.OUTPUT) {
			innerWidget = new LabelCustomWidget(videoField,SWT.CENTER | SWT.BORDER);
			isTitleField = true;
		} else {
			innerWidget = new IOCustomWidget(videoField);
			isTitleField = false;
		}
	}
	
	/**
	 * Takes no parameters, so any parameters in the descriptor are ignored.
	 */
	@Override
	public void loadParameters(String[] parms) throws IntViewException {}

	@Override
	public Collection<VideoAttributeType> getCustomVideoAttributes() {
		// Builds a new collection on each call, so callers can change it without affecting later
		// calls.
		Vector<VideoAttributeType> attributes = new Vector<VideoAttributeType>();
		attributes.add(VideoAttributeType.RECORD_TITLE_DEFAULT);
		return attributes;
	}

	@Override
	public Control loadWidgetCorrelated(Composite parent)
			throws IntViewException {
		// Only a title label is trimmed: a constant "  Title  " is shown as "Title", while input
		// fields keep their padding.
		Control c = innerWidget.loadWidgetCorrelated(parent);
		if (isTitleField && c instanceof Label)
			((Label)c).setText(((Label)c).getText().trim());
		return c; 
	}

}
