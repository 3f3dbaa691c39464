/*
 * Modal dialog that edits the stock quotes settings: a comma-separated list of symbols and an
 * update interval in minutes, kept under stocks.code and update.time. open builds the UI, fills it
 * from the given Properties, then runs its own event loop until the shell is disposed. Confirm
 * writes both fields into that same Properties object, and Cancel replaces it with null, so the
 * result of open tells the caller which one happened.
 */
package com.pelladex.intview.extensions.stockquotes;

import java.util.Properties;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

public class StockQuotesMgrEditor extends Dialog implements Listener {
	
	private Shell shell = null;
	private Text tStocks = null;
	private Spinner sUpdTime = null;
	private Button bOk = null, bCancel = null;
	
	/**
	 * The caller's Properties, edited in place on confirm and set to null on cancel.
	 */
	private Properties pluginProps = null;

	public StockQuotesMgrEditor(Shell shlParent) {
		super(shlParent);
	}
	
	/**
	 * Blocks until the dialog closes. It returns the passed object updated on confirm, null on
	 * cancel, and the passed object unchanged if the window is closed from its title bar.
	 */
	public Properties open(Properties pluginProps) throws Exception {
		this.pluginProps = pluginProps;
		setText("Propriet\u00e0 Stock Quote"); 
        
	    Shell parent = getParent();
	    shell = new Shell(parent, SWT.TITLE | SWT.BORDER |
	    		  				 SWT.CLOSE | SWT.APPLICATION_MODAL);
	    shell.setText(getText());
	    shell.setImage(parent.getImage());

	    //Crea la UI
	    loadUI();
	    shell.pack();
	    shell.open();
	    Display display = parent.getDisplay();
	    // The local event loop keeps open from returning until a button or the close box disposes
	    // the shell.
	    while (!shell.isDisposed()) {
	      if (!display.readAndDispatch()) display.sleep();
	    }
	    
	    return this.pluginProps;
	  }
	  
	  private void loadUI() throws Exception {
		  GridLayout layout = new GridLayout(2, false);
		  shell.setLayout(layout);
		  
		  Label l = new Label(shell, SWT.NONE);
		  l.setText("Simbolo quota (separare valori multipli con una ,)");
		  tStocks = new Text(shell, SWT.SINGLE);
		  GridData gd = new GridData();
		  gd.widthHint = 200;
		  tStocks.setLayoutData(gd);
		  
		  l = new Label(shell, SWT.NONE);
		  l.setText("Frequenza di aggiornamento (minuti)");
		  sUpdTime = new Spinner(shell, 514);
		  // The interval ranges from 1 to 10240 minutes in steps of one.
		  sUpdTime.setMinimum(1);
		  sUpdTime.setMaximum(10240);
		  sUpdTime.setIncrement(1);
		  
		  bOk = new Button(shell, SWT.PUSH);
		  bOk.setText("Conferma");
		  bOk.addListener(SWT.Selection, this);
		  gd = new GridData();
		  gd.widthHint = 100;
		  bOk.setLayoutData(gd);
		  bCancel = new Button(shell, SWT.PUSH);
		  bCancel.setText("Annulla");
		  bCancel.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// A null return is how the caller learns that the edit was cancelled.
				pluginProps = null;
				if (!shell.isDisposed()) shell.dispose();
			}
		  });
		  gd = new GridData();
		  gd.widthHint = 100;
		  bCancel.setLayoutData(gd);
		  
		  loadValues();
	  }
	  
	  private void loadValues() throws Exception {
		  String v = pluginProps.getProperty("stocks.code");
		  if (v != null) tStocks.setText(v);
		  v = pluginProps.getProperty("update.time");
		  // A non-numeric stored interval throws NumberFormatException, which propagates out of
		  // open.
		  if (v != null) sUpdTime.setSelection(Integer.parseInt(v));
	  }
	  
	  protected void finalize() throws Throwable {
		  if (!shell.isDisposed()) shell.dispose();
		  super.finalize();
		}
	  
	  private void showErrMsgBox(String title, String text) {
			MessageBox mb = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			mb.setMessage(text);
			mb.setText(title);
			mb.open();
		}
	  
	  
	/**
	 * Registered only on the confirm button. It copies both fields into the properties, storing
	 * the interval as its decimal string (e.g. 15 becomes "15"), then closes the dialog. On an
	 * error the dialog stays open and shows the message, or the exception's toString when the
	 * message is null.
	 */
	public void handleEvent(Event event) {
		try {
			pluginProps.setProperty("stocks.code", tStocks.getText());
			pluginProps.setProperty("update.time"
					, Integer.toString(sUpdTime.getSelection()));
			
			if (!shell.isDisposed()) shell.dispose();
			
		} catch (Exception e) {
			String msg = e.getMessage();
			if (msg == null) msg = e.toString();
			showErrMsgBox("Errore", msg);
		}
	}

}
