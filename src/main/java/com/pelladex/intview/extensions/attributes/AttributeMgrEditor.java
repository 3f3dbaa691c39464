/*
 * Modal dialog that edits one field's rule for one user and writes it straight to the ivfieldrules
 * table. The caller passes a row of display values to open, which builds the controls from it,
 * runs an event loop until the shell is disposed and returns the new row, or null when the dialog
 * is closed without a successful confirm. The confirm handler deletes the rule when every option
 * is at its default, and otherwise updates it, inserting it when no row was updated.
 */
package com.pelladex.intview.extensions.attributes;

import com.pelladex.intview.commons.IntViewErrorMessage;
import com.pelladex.intview.exceptions.IntViewException;
import com.pelladex.intview.sql.SqlAgent;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 
 * Dialog for editing an extended management attribute
 *
 */
public class AttributeMgrEditor extends Dialog implements Listener {
	
	/**
	 * The widget references are filled by loadUI and read by the confirm handler while the dialog
	 * is open.
	 */
	private   Shell    shell      = null;
	Text tCustParms = null;
	Text tDftVal    = null;
	Button bDft     = null;
	Combo cClass    = null;
	Button bHidden  = null;
	Button bProtected = null;
	Button bOk      = null;
	Button bCancel  = null;
	
	// Valori della riga attuale
	private String [] rowVals = null;
	// Valori della tabella chiamata
	private String [] actVals = null;
	
	// Utente da gestire
	private String managedUsr = null;
	
	// Classe gestrice connessione a database
	private SqlAgent agent = null;
	
	/**
	 * Gestori caricabili sui campi
	 */
	private static final String [] loadableClasses = {
		"",
		"CAppName",
		"CButton",
		"CCheck",
		"CCmd",
		"CCombo",
		"CDate",
		"CLnk",
		"CHide",
		"CPgmTitle",
		"CSql"
	};
	
	public AttributeMgrEditor(Shell shlParent, SqlAgent agent) {
		super(shlParent);
		this.agent  = agent;
		this.rowVals = null;
	}
	
	/**
	 * actVals holds, by index, file, record, field, hidden, protected, manager class, manager
	 * parameters, default flag and default value; the three flag positions count as set only when
	 * they equal "si".
	 */
	public String[] open(String[] actVals, String atrUSr) {
		this.actVals = actVals;
		this.managedUsr = atrUSr;
		// Reset on each call so that a result confirmed in an earlier call is not returned when
		// this one is cancelled.
		this.rowVals = null;
		setText("Modifica attributi campo");
		
		Shell parent = getParent();
		// Create the shell
		shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setText(getText());
		shell.setImage(parent.getImage());
		
		// Create UI objects
		loadUI();
		
		shell.pack();
		// Open the shell
		shell.open();
		Display display = parent.getDisplay();
		
		// Blocks the caller until a confirm succeeds, Annulla is pressed or the window is closed,
		// each of which ends with the shell disposed.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) display.sleep();
		}
		return rowVals;
	}

	/**
	 * Loads user interface
	 */
	private void loadUI() {
		GridLayout layout = new GridLayout(2, false);
		shell.setLayout(layout);
		
		bHidden = new Button(shell, SWT.CHECK);
		bHidden.setText("Campo nascosto");
		bHidden.setSelection(actVals[3].equals("si"));
		GridData gd = new GridData();
		gd.horizontalSpan = 2;
		bHidden.setLayoutData(gd);
		
		bProtected = new Button(shell, SWT.CHECK);
		bProtected.setText("Campo protetto");
		bProtected.setSelection(actVals[4].equals("si"));
		gd = new GridData();
		gd.horizontalSpan = 2;
		bProtected.setLayoutData(gd);
		
		Label l = new Label(shell, SWT.NONE);
		l.setText("Gestore personal.");
		cClass = new Combo(shell, SWT.DROP_DOWN | SWT.READ_ONLY);
		loadComboValues();
		// The combo is read-only, so the chosen value always comes from loadableClasses.
		cClass.setText(actVals[5]);
		
		l = new Label(shell, SWT.NONE);
		l.setText("Parametri gest.pers.");
		tCustParms = new Text(shell, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
		tCustParms.setTextLimit(1024);
		tCustParms.setText(actVals[6]);
		gd = new GridData();
		gd.heightHint = 60;
		gd.widthHint = 200;
		tCustParms.setLayoutData(gd);
		
		bDft = new Button(shell, SWT.CHECK);
		bDft.setText("Valore di default");
		bDft.setSelection(actVals[7].equals("si"));
		tDftVal = new Text(shell, SWT.BORDER);
		tDftVal.setTextLimit(2048);
		tDftVal.setText(actVals[8]);
		// The default value box is editable only while the default check is set, and the listener
		// added at the end keeps the two in step.
		tDftVal.setEnabled(bDft.getSelection());
		gd = new GridData();
		gd.widthHint = 200;
		tDftVal.setLayoutData(gd);
		
		bOk = new Button(shell, SWT.PUSH);
		bOk.setText("Conferma");
		bOk.addListener(SWT.Selection, this);
		
		bCancel = new Button(shell, SWT.PUSH);
		bCancel.setText("Annulla");
		bCancel.addListener(SWT.Selection, new Listener() {
			
			@Override
			public void handleEvent(Event event) {
				if (!shell.isDisposed()) shell.dispose();
			}
		} );
		
		bDft.addListener(SWT.Selection, new Listener() {
			
			@Override
			public void handleEvent(Event event) {
				tDftVal.setEnabled(bDft.getSelection());
			}
		});
		
	}

	/**
	 * Loads data into combo
	 */
	private void loadComboValues() {
		// The empty first entry lets the user choose no manager, which the confirm handler counts
		// as the default state.
		for (String s : loadableClasses) {
			cClass.add(s);
		}
	}
	
	@Override
	protected void finalize() throws Throwable {
		if (!shell.isDisposed()) shell.dispose();
		super.finalize();
	}
	
	/**
	 * Shows a MessageBox
	 * 
	 * @param title Title of the MessageBox
	 * @param text Text of the message
	 */
	private void showErrMsgBox(String title, String text) {
		MessageBox mb = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
		mb.setMessage(text);
		mb.setText(title);
		mb.open();
	}
	
	private void showErrMsgBox(IntViewException exerr) {
		IntViewErrorMessage ivm = new IntViewErrorMessage(shell);
		ivm.open(exerr);
	}

	/**
	 * Handler for Conferma. The dialog closes only after the write or the delete succeeds, so on
	 * error it stays open for another try.
	 */
	@Override
	public void handleEvent(Event event) {
		try {
			String c = cClass.getText();
			String cp = tCustParms.getText();
			String dv = tDftVal.getText();
			// Parameters are dropped when no manager class is chosen, so they are never stored
			// without a class.
			if (c.isEmpty()) cp = "";
			// The flags become SQL boolean literals that are written unquoted into the statements
			// below.
			String h = bHidden.getSelection() ? "true" : "false";
			String p = bProtected.getSelection() ? "true" : "false";
			String d = bDft.getSelection() ? "true" : "false";
			String sqlWhere = "where ivuser='"+agent.fixApex(managedUsr.trim())+"' and ivfield='"+agent.fixApex(actVals[2])+"' and ivrecord='"+agent.fixApex(actVals[1])+"' and ivfile='"+agent.fixApex(actVals[0])+"'";
			// Example: with no class and hidden, protected and default all unchecked, the rule is
			// deleted even if a default text was typed, and the returned row shows "no", "no", "",
			// "", "no", "".
			if (c.isEmpty() && h.equals("false") && p.equals("false") && d.equals("false")) {
				// È tutto a default. Cancellare il record
				agent.executeUpdate("delete from ivfieldrules "+sqlWhere);
				rowVals = new String [actVals.length];
				rowVals[0] = actVals[0];
				rowVals[1] = actVals[1];
				rowVals[2] = actVals[2];
				rowVals[3] = "no";
				rowVals[4] = "no";
				rowVals[5] = "";
				rowVals[6] = "";
				rowVals[7] = "no";
				rowVals[8] = "";
				if (!shell.isDisposed()) shell.dispose();
			} else {
				// Update e insert se update non conclude
				int rows = agent.executeUpdate("update ivfieldrules set ivhidden="+h+", ivprotected="+p+", ivcclass='"+agent.fixApex(c)+"', ivvclassparms='"+agent.fixApex(cp)+"', ivdftval='"+agent.fixApex(dv)+"', ivonlydft=false, ivsetdft="+d+" "+sqlWhere);
				// An update that matched no row means no rule exists yet for this user, field,
				// record and file, so one is inserted; both statements always write ivonlydft as
				// false.
				if (rows == 0) {
					agent.executeUpdate("insert into ivfieldrules (ivuser, ivfield, ivrecord, ivfile, ivhidden, ivprotected, ivcclass, ivvclassparms, ivdftval, ivonlydft, ivsetdft) values('"+agent.fixApex(managedUsr)+"', '"+agent.fixApex(actVals[2])+"', '"+agent.fixApex(actVals[1])+"', '"+agent.fixApex(actVals[0])+"', "+h+", "+p+", '"+agent.fixApex(c)+"', '"+agent.fixApex(cp)+"', '"+agent.fixApex(dv)+"', false, "+d+")");
				}
				rowVals = new String [actVals.length];
				rowVals[0] = actVals[0];
				rowVals[1] = actVals[1];
				rowVals[2] = actVals[2];
				// The returned row mirrors the saved values in the same display form as actVals,
				// with the flags turned back into "si" or "no".
				rowVals[3] = h.equals("true") ? "si" :"no";
				rowVals[4] = p.equals("true") ? "si" :"no";
				rowVals[5] = c;
				rowVals[6] = cp;
				rowVals[7] = d.equals("true") ? "si" :"no";
				rowVals[8] = dv;
				if (!shell.isDisposed()) shell.dispose();
			}
		} catch (IntViewException e) {
			// Any failure leaves rowVals as it was and the shell open; an IntViewException goes to
			// the shared error dialog, while other exceptions show their message, or their
			// toString when the message is null.
			showErrMsgBox(e);
		} catch (Exception e) {
			String msg = e.getMessage();
			if (msg == null) msg = e.toString();
			showErrMsgBox("Errore", msg);
		}
	}

}
