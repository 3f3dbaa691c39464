/*
 * Draws a vertical slider beside a subfile record and turns its movement into synthetic PAGE_UP or
 * PAGE_DOWN KeyDown events for the record. The position and isDrag fields remember where a drag
 * started, so that on release the direction and the number of pages can be worked out.
 */
package com.pelladex.intview.video.customwidgets;

import com.pelladex.intview.exceptions.IntViewException;
import com.pelladex.intview.exceptions.VideoException;
import com.pelladex.intview.video.SflDecorationVideoCoordinate;
import com.pelladex.intview.video.VideoRecord;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Slider;

public class SubfileDecoration extends GenericCustomWidget 
implements SelectionListener {

	/**
	 * Supplies the slider's coordinates and receives the synthetic key events.
	 */
	VideoRecord videoRecord=null;

	/**
	 * Scroller position
	 */
	private int position=0;
	
	/**
	 * For managing drag and drop
	 */
	private boolean isDrag=false;
	
	public SubfileDecoration(VideoRecord videoRecord) {
		// No video field is attached; the decoration draws everything from the record.
		super(null);
		this.videoRecord=videoRecord;
		isDrag=false;
	}

	@Override
	public Control loadWidgetCorrelated(Composite parent) throws IntViewException {
		try {
			SflDecorationVideoCoordinate sc=videoRecord.getSflDecorationCoordinates();
			Slider s=null;
			s=new Slider(parent,SWT.VERTICAL);
			// Increment and thumb both equal the rows per page, so one arrow click moves one page;
			// the selection is zero-based while the initial row is one-based.
			s.setIncrement(sc.getSflRowsPerPage());
			s.setMaximum(sc.getSflTotRows());
			s.setThumb(sc.getSflRowsPerPage());
			s.setSelection(sc.getSflIniRow()-1);
			s.addSelectionListener(this);
			return s;
		} catch (Exception e) {
			throw new VideoException("Errore in fase di generazione di costante",e);
		}
	}
	
	/**
	 * Returns the coordinates of the decoration
	 * @return
	 */
	public SflDecorationVideoCoordinate getCoordinate() {
		return videoRecord.getSflDecorationCoordinates();
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
		
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
	    int x=0;
	    Slider s=(Slider)e.widget;
		// Forced start of drag and drop
	    if (e.detail==SWT.DRAG && !isDrag) {
	    	position=s.getSelection();
	    	isDrag=true;
	    	return;
	    }
	    // Force alignment in the case of drag/drop
	    if (e.detail!=SWT.DRAG) isDrag=false;
	    // Detail NONE (drag released) gets its direction from comparing against the stored start
	    // position.
	    if (e.detail==SWT.NONE && s.getSelection()>position) x=SWT.PAGE_DOWN;
	    if (e.detail==SWT.NONE && s.getSelection()<position) x=SWT.PAGE_UP;
	    // Arrows, page keys, HOME and END each map to a single-page move, because page stays 1
	    // unless the detail is NONE.
	    if (e.detail==SWT.ARROW_DOWN || e.detail==SWT.PAGE_DOWN ||e.detail==SWT.END) x=SWT.PAGE_DOWN;
	    if (e.detail==SWT.ARROW_UP || e.detail==SWT.PAGE_UP || e.detail==SWT.HOME) x=SWT.PAGE_UP;
	    // A release at the start position, or an unhandled detail, sends no event.
	    if (x==0) return;
	    int page=1;
	    if (e.detail==SWT.NONE) {
	    	int num=0;
	    	// Simulate PageUp and PageDown
	    	if (s.getSelection()<position) num=position-s.getSelection();
	    	else num=s.getSelection()-position;
	    	// The page count is rounded up: with increment 10 and a drag of 25 rows, 25/10 = 2
	    	// with remainder 5, giving 3 pages.
	    	page=num/s.getIncrement();
	    	page=num%s.getIncrement()>0?page+1:page;
	    }
	    Display d=e.widget.getDisplay();
	    Event evt=new Event();
	    evt.keyCode=x;
	    evt.display=d;
	    evt.type=SWT.KeyDown;
	    // The page count travels in count, so one event stands for several page moves.
	    evt.count=page;
	    videoRecord.handleEvent(evt);
	}

	@Override
	public void loadParameters(String[] parms) {
		
	}

}
