/*
 * Base for custom field widgets, holding the VideoField and the SWT control a subclass builds.
 * Subclasses parse their descriptor parameters in loadParameters and create the control in
 * loadWidgetCorrelated. activateWidget records that control, and getInternalWidget returns null
 * until it has been called, so subclasses that override activateWidget call super.
 */
package com.pelladex.intview.video.customwidgets;

import com.pelladex.intview.enums.VideoAttributeType;
import com.pelladex.intview.exceptions.IntViewException;
import com.pelladex.intview.video.VideoField;

import java.util.Collection;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Widget;

public abstract class GenericCustomWidget {
	protected VideoField videoField = null;
	private Control internalWidget = null;
	/**
	 * Always false here; subclasses may set it, and getDefaultWidth exposes it.
	 */
	protected boolean defaultWidth = false;
	protected int widgetStyle = 0;
	
	public GenericCustomWidget(VideoField videoField) {
		this(videoField,SWT.NONE);
	}
	
	public GenericCustomWidget(VideoField videoField,int widgetStyle) {
		this.videoField = videoField;
		this.widgetStyle = widgetStyle;
		localInit();
	}
	
	private void localInit() {
		defaultWidth = false;
	}
	
	public abstract void loadParameters(String[] parms) throws IntViewException;
	public abstract Control loadWidgetCorrelated(Composite parent) throws IntViewException;
	/**
	 * Returns null by default, meaning the widget adds no custom attributes.
	 */
	public Collection<VideoAttributeType> getCustomVideoAttributes() {return null; }
	public VideoField getVideoField() {return videoField;}
	public void activateWidget(Control internalWidget) {this.internalWidget = internalWidget;}
	public void setVideoField(VideoField videoField) {this.videoField = videoField;}
	public Control getInternalWidget() { return internalWidget; }
	public boolean getDefaultWidth() {return defaultWidth;}
	
	/**
	 * Posts a synthetic Enter key press and release to the display's event queue, so they reach
	 * whichever control has focus, not necessarily w. The calling thread sleeps 10 ms between the
	 * two posts.
	 */
	protected void forceEnter(Widget w) {

		Display d = w.getDisplay();
		Event evt = new Event();
		evt.keyCode = SWT.CR;
		evt.display = d;
		evt.type = SWT.KeyDown;
		d.post(evt);
		try { Thread.sleep(10); } catch (InterruptedException e) { }
		evt.type = SWT.KeyUp;
		d.post(evt);
	}
}
