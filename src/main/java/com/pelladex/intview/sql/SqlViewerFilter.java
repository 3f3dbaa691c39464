/*
 * Collects one filter string in a small tool window. open builds the shell at the given screen
 * position, then runs its own event loop until the shell is disposed and returns the stored text.
 * Enter saves the text through saveAndExit, while Escape only disposes the shell, so open returns
 * null. SqlViewer treats that null as "no filter".
 */
package com.pelladex.intview.sql;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Extend dialog capabilities to create a filter for SqlViewer column
 * 
 */
public class SqlViewerFilter extends Dialog implements SelectionListener
{
	private Shell shell = null;
	/**
	 * Stays null unless saveAndExit runs, which is how a cancelled dialog is told apart from an
	 * entered value.
	 */
	private String filter = null;
	private Text tFilter = null;

	public SqlViewerFilter(Shell shlParent)
	{
		super(shlParent);
		filter = null;
	}
	
	public String open(int x, int y)
	{
		// create a tool window
		shell = new Shell(getParent(), SWT.TOOL);
		
		// startup UI
		loadUI();
		
		shell.pack();
		// display at x and y coordinate of click
		shell.setLocation(x, y);

		shell.open();
		Display display = getParent().getDisplay();
		// This nested loop blocks the caller until Enter or Escape disposes the shell, while still
		// dispatching events to the rest of the display.
		while (!shell.isDisposed()) 
		{
			if (!display.readAndDispatch()) display.sleep();
		}
		// Focus goes back to the parent only if it still exists, since it may have been closed
		// meanwhile.
		if (!getParent().isDisposed()) getParent().setActive();
		return filter;
	}
	
	private void loadUI()
	{
		shell.setLayout(new GridLayout(2, false));
		Label l = new Label(shell, SWT.NONE);
		l.setText("Filtro:");
		tFilter = new Text(shell, SWT.BORDER);
		tFilter.setFocus();
		GridData gd = new GridData();
		gd.widthHint = 200;
		tFilter.setLayoutData(gd);
		tFilter.addListener(SWT.KeyDown, new Listener()
			{
				public void handleEvent(Event event) 
				{
					if (event.keyCode == SWT.CR) saveAndExit();
					if (event.keyCode == SWT.ESC && !(shell.isDisposed())) shell.dispose();
				}
			});
	}
	
	@Override
	protected void finalize() throws Throwable
	{
		if (!(shell.isDisposed())) shell.dispose();
		super.finalize();
	}

	public void widgetDefaultSelected(SelectionEvent e) { /* does nothing */ }
	public void widgetSelected(SelectionEvent e)
	{
		saveAndExit();
	}

	private void saveAndExit()
	{
		try 
		{
			// The text is read before the shell is disposed, because a disposed Text widget can no
			// longer be queried.
			filter = tFilter.getText();
			if (!(shell.isDisposed())) shell.dispose();
		}
		catch(Exception ex)
		{
			String msg = null;
			if (ex.getMessage() != null) msg = ex.getMessage(); else msg = ex.toString();
			showErrMsgBox("Errore", msg);
		}
	}

	private void showErrMsgBox(String title, String text)
	{
		MessageBox mb = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
		mb.setMessage(text);
		mb.setText(title);
		mb.open();		
	}
}
