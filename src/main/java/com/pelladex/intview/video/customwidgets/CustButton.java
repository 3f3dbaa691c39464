/*
 * Draws a button as plain text on a canvas. While the mouse is over it, the canvas fills a rounded
 * background, and each mouse press notifies the button's own list of selection listeners. Mouse
 * enter and exit set isSelected and ask for a redraw. The paint listener then reads that flag,
 * together with the default button video property, to choose colors and font. The preferred size
 * is the text extent plus one pixel of trim on each side.
 */
package com.pelladex.intview.video.customwidgets;

import com.pelladex.intview.enums.VideoAttributeType;
import com.pelladex.intview.properties.VideoProperty;
import com.pelladex.intview.video.IntviewEnviroment;

import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Personalizzazione di un bottone che viene visualizzato semlicemente come
 * un testo che quando passato col mouse cambia il colore sfondo.
 */

public class CustButton extends Canvas {
	
	/**
	 * Called on each mouse press, in the order they were added; callers change the list through
	 * addSelectionListener and removeSelectionListener.
	 */
	private Vector<SelectionListener> selectionListener = null;
	private String text = null;
	private static final int TRIM_WIDTH = 1;
	private static final int TRIM_HEIGHT = 1;
	/**
	 * True while the pointer is inside the control; the mouse track listener sets it and
	 * paintControl reads it.
	 */
	private boolean isSelected = false;
	/**
	 * Looked up once when the button is created; if it or one of its values is null, painting
	 * falls back to a gray system background and leaves the GC's current font and foreground as
	 * they are.
	 */
	private VideoProperty videoProp = null;
	
	public CustButton(Composite parent, int style) {
		super(parent, style);
		localInit();
	}

	private void localInit() {
		videoProp = IntviewEnviroment.getVideoProperty(VideoAttributeType.BUTTON_DEFAULT);
		isSelected = false;
		selectionListener = new Vector<SelectionListener>();
		this.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
			}
		});
		
		this.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				CustButton.this.paintControl(e);
			}
			
		});
		
		// Selection fires on any mouse button press, without waiting for the release.
		this.addListener(SWT.MouseDown, new Listener(){

			@Override
			public void handleEvent(Event event) {
				CustButton.this.fireSelectionEvent(new SelectionEvent(event));
			}
			
		});
		
		this.addMouseTrackListener(new MouseTrackListener () {

			@Override
			public void mouseEnter(MouseEvent e) {
				isSelected = true;
				CustButton.this.redraw();
			}

			@Override
			public void mouseExit(MouseEvent e) {
				isSelected = false;
				CustButton.this.redraw();
			}

			@Override
			public void mouseHover(MouseEvent e) {
				
			}
		});
	}
	
	/**
	 * Text starts at twice the trim, 2,2; the background is filled only while the pointer is over
	 * the control.
	 */
	protected void paintControl(PaintEvent e) {
		GC gc = e.gc;
		int x = TRIM_WIDTH * 2;
		int y = TRIM_HEIGHT * 2;
		Rectangle r = this.getClientArea();
		
		if (isSelected) {
			if (videoProp != null && videoProp.getBackgroundColor() != null)
				gc.setBackground(videoProp.getBackgroundColor());
			else
				gc.setBackground(this.getDisplay().getSystemColor(SWT.COLOR_GRAY));

			// The size comes from the overridden getClientArea, so the fill is one pixel narrower
			// and shorter than the real client area.
			gc.fillRoundRectangle(0, 0, r.width, r.height,5, 5);
		}
		if (text != null) {
			if (videoProp != null && videoProp.getTextFont() != null)
				gc.setFont(videoProp.getTextFont());
			
			if (videoProp != null && videoProp.getForegroundColor() != null)
				gc.setForeground(videoProp.getForegroundColor());
			
			// The last argument draws the text transparently, so the hover fill stays visible
			// behind the letters.
			gc.drawString(text, x, y, true);
		}
	}
	
	/**
	 * With no hints, a text extent of 40x15 gives 42x17. A hint replaces the measured dimension
	 * before the trim is added. Null text with no hints gives 2x2.
	 */
	public Point computeSize(int wHint, int hHint, boolean changed) {
		int width = 0;
		int height = 0;
		if (text != null) {
			// A temporary GC is needed only to measure the string, and it is disposed right away
			// because a GC holds native resources.
			GC gc = new GC(this);
			Point extent = gc.stringExtent(text);
			gc.dispose();
			width = extent.x;
			height = Math.max(height, extent.y);
		}
		if (wHint != SWT.DEFAULT)
			width = wHint;
		if (hHint != SWT.DEFAULT)
			height = hHint;
		return new Point(width + TRIM_WIDTH * 2, height + TRIM_HEIGHT * 2);
	}
	
	public Rectangle computeTrim(int x, int y, int width, int height) {
		return new Rectangle(x, y, width+TRIM_WIDTH*2, height+TRIM_HEIGHT*2);
	}
	
	public String getText() {
		return text;
	}
	
	public void setText(String text) {
		this.text = text;
		this.redraw();
	}
	
	public synchronized void addSelectionListener(SelectionListener listener) {
		selectionListener.addElement(listener);
	}
	
	public void removeSelectionListener(SelectionListener listener) {
		selectionListener.removeElement(listener);
	}
	
	/**
	 * Passes the same event object to every registered listener in turn.
	 */
	protected synchronized void fireSelectionEvent(SelectionEvent evt) {
		for (SelectionListener s: selectionListener)
			s.widgetSelected(evt);
	}
	
	/**
	 * Reports the client area one pixel smaller in width and height; paintControl sizes its
	 * rounded fill from this value.
	 */
	@Override
	public Rectangle getClientArea() {
		Rectangle r = super.getClientArea();
		return new Rectangle(r.x,r.y,r.width-1,r.height-1);
	}
}
