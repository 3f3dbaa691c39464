/*
 * Shows a small tool window with a calendar and a confirm button, and returns the date the user
 * picks. open builds the shell, runs a nested event loop until the shell is disposed, then returns
 * dateCh. Only saveAndExit fills dateCh, when the button is pressed. If the window is closed
 * without pressing it, the value left from the constructor, null, is returned.
 */
package com.pelladex.intview.video.customwidgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

/**
 *	<p><b>Custom date chooser</b></p>
 *
 *	Visualizza  una finestra per la scelta della data.
 */

public class CustDateChoser extends Dialog implements SelectionListener{

	private Shell shell=null;
	/**
	 * Day, month (1 to 12) and year, in that order; filled only by saveAndExit.
	 */
	private int[] dateCh = null;
	private DateTime dat = null;
	
	/**
	 * Costruttore della classe.
	 * @param shlParent shell parent
	 */	
	public CustDateChoser(Shell shlParent){
		super(shlParent);
		dateCh = null;
	}
	
	/**
	 * Attiva la finestra di dialogo.
	 * @return int[] data selezionata (giorno, mese, anno)
	 */	
	public int[] open(int x, int y) {
		// The shell is packed to its contents before x and y are applied as its location.
		shell = new Shell(getParent(),SWT.TOOL);
		loadUI();
	    
		shell.pack();
		shell.setLocation(x, y);
	    
		shell.open();
		
		Display display = getParent().getDisplay();
	    // Blocks the caller but keeps dispatching UI events; the loop ends when saveAndExit
	    // disposes the shell or the user closes it.
	    while (!shell.isDisposed()) {
	      if (!display.readAndDispatch()) display.sleep();
	    }
		
		
		// Gives activation back to the parent shell, unless the parent was closed while the
		// chooser was open.
		if (!getParent().isDisposed())
	      getParent().setActive();
	    
		return dateCh;
	}
	
	private void loadUI() {
		shell.setLayout(new GridLayout(1,false));
		dat = new DateTime(shell,SWT.CALENDAR|SWT.SHORT);
		Button bOk = new Button(shell,SWT.PUSH);
		bOk.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		bOk.setText("Scelta");
		bOk.addSelectionListener(this);
	}
	
	@Override
	protected void finalize() throws Throwable {
		if (!shell.isDisposed())
			shell.dispose();
		super.finalize();
	}
	
	@Override
	public void widgetDefaultSelected(SelectionEvent e) {}

	@Override
	public void widgetSelected(SelectionEvent e) {
		saveAndExit();
	}

	private void saveAndExit() {		
		try{
			
			dateCh = new int[3];
			
			dateCh[0] = dat.getDay();
			// DateTime months are zero-based, so March comes back as 2 and is stored as 3.
			dateCh[1] = dat.getMonth()+1;
			dateCh[2] = dat.getYear();
			
			// Disposing the shell ends the loop in open, which then returns the array filled just
			// above.
			if (!shell.isDisposed())
				shell.dispose();
				
		}catch (Exception ex) {                  
			String msg = null;
			if (ex.getMessage()!=null)
				msg = ex.getMessage();
			else
				msg = ex.toString();
			showErrMsgBox("Errore",msg);  
        }
	}
	
	/**
	 * Mostra un messaggio di errore.
	 */	
	private void showErrMsgBox(String title,String text){
		MessageBox mb = new MessageBox (shell, SWT.ICON_ERROR | SWT.OK);
		mb.setMessage (text);
		mb.setText (title);
		mb.open ();
	}
}
