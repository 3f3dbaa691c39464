/*
 * Shows the output of a SqlViewer in a modal tool shell and returns the first value of the row the
 * user default-selects. open builds the shell, registers the dialog as the viewer's selection
 * listener and lets the viewer build its content through startSql. If the viewer supplies a
 * composite, the shell is placed at x,y, clipped to the screen, and a nested event loop runs until
 * the shell is disposed. If not, the shell is disposed at once and open returns without waiting
 * for input. An executed update shows its message and also closes the window.
 */
package com.pelladex.intview.video.customwidgets;

import com.pelladex.intview.commons.IntViewErrorMessage;
import com.pelladex.intview.events.SqlSelectionEvent;
import com.pelladex.intview.events.SqlUpdateEvent;
import com.pelladex.intview.exceptions.IntViewException;
import com.pelladex.intview.listeners.SqlSelectionListener;
import com.pelladex.intview.sql.SqlViewer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

/**
 * Personalizzazione di una finestra che visualizza il risultato di una query
 * e restituisce il valore della riga scelta.
 */

public class CustSql extends Dialog implements SqlSelectionListener{

	private Shell shell=null;
	private String retVal = null;
	private SqlViewer sqlView = null;
	/**
	 * Set by loadUI, and true only when startSql returned a composite to display.
	 */
	private boolean visibleSql = false;
	
	public CustSql(Shell shlParent){
		super(shlParent);
		retVal = null;
	}
	
	public String open(SqlViewer sqlView, int x, int y) {
		this.sqlView = sqlView;
		shell = new Shell(getParent(),SWT.APPLICATION_MODAL | SWT.TITLE | SWT.RESIZE | SWT.TOOL);
		loadUI();
		
		if (visibleSql) {
			shell.pack();
			Rectangle r = shell.getBounds();
			Rectangle screenArea = shell.getDisplay().getClientArea();
			// Shrinks the packed size so the window ends at the screen edge. With a screen width
			// of 1280, x of 1000 and a packed width of 400, the width becomes 280.
			if (r.width+x > screenArea.width)
				r.width = screenArea.width - x;
			if (r.height+y > screenArea.height)
				r.height = screenArea.height - y;
			r.x = x;
			r.y = y;
			shell.setBounds(r);
			
			shell.open();
			
			Display display = getParent().getDisplay();
			while (!shell.isDisposed()) {
				if (!display.readAndDispatch()) display.sleep();
			}
		} else
			saveAndExit();			
	    
		return retVal;
	}
	
	private void loadUI() {
		shell.setLayout(new GridLayout(1,false));
		try {
			sqlView.addSqlSelectionListener(this);
			// If startSql throws, the error is shown and visibleSql keeps its earlier value, false
			// on a new instance, so open then disposes the shell right away.
			Composite c = sqlView.startSql(shell);
			if (c!=null) {
				visibleSql = true;
				c.setLayoutData(new GridData(GridData.FILL_BOTH));
			} else
				visibleSql = false; 
		} catch (IntViewException e) {
			showErrMsgBox(e);
		}
	}
	
	@Override
	protected void finalize() throws Throwable {
		if (!shell.isDisposed())
			shell.dispose();
		super.finalize();
	}
	
	private void saveAndExit() {		
		try{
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
	
	private void showErrMsgBox(IntViewException exc){
		IntViewErrorMessage iwem = new IntViewErrorMessage(shell);
		iwem.open(exc);
	}

	@Override
	public void rowSelected(SqlSelectionEvent sse) {
		//non utilizzato
	}

	/**
	 * The first value of the chosen row becomes the result. Null or empty values leave retVal
	 * unchanged, but the window still closes.
	 */
	@Override
	public void rowDefaultSelected(SqlSelectionEvent sse) {
		String[] s = sse.getValues();
		if (s != null && s.length>0)
			retVal = s[0];
		saveAndExit();
	}

	/**
	 * Shows the update message in an information box, then closes the dialog without changing
	 * retVal.
	 */
	@Override
	public void updateExecuted(SqlUpdateEvent sue) {
		MessageBox mb = new MessageBox (shell, SWT.ICON_INFORMATION | SWT.OK);
		mb.setMessage (sue.getMessage());
		mb.setText ("Sql aggiornamento");
		mb.open ();
		saveAndExit();
	}
}
