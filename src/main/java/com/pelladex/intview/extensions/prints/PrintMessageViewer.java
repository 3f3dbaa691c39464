/*
 * Shows the message attached to a spooled file in a modal dialog and, when it is an inquiry
 * message, lets the user type and send a reply. open stores the spooled file, builds the shell,
 * and calls loadUI to create the widgets and fill them from spoolF.getMessage(). It then runs an
 * event loop until a button or the window close disposes the shell. loadUI relies on open having
 * set shell and spoolF first.
 */
package com.pelladex.intview.extensions.prints;

import com.ibm.as400.access.AS400Message;
import com.ibm.as400.access.SpooledFile;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class PrintMessageViewer extends Dialog {
	
	
	private Shell			shell	= null;
	SpooledFile spoolF	= null;

	
	public PrintMessageViewer(Shell shlParent) {
		super(shlParent);
	}

	
	/**
	 * The call blocks in its own event loop until the shell is disposed and then returns true
	 * whether or not an answer was sent, so the result says nothing about what the user did.
	 */
	public boolean open(SpooledFile spoolF) throws Exception {
		this.spoolF = spoolF;
		setText("Messaggio di stampa");
		Shell parent = getParent();
		this.shell = new Shell(parent, SWT.DIALOG_TRIM |
								       SWT.APPLICATION_MODAL);
		this.shell.setText(getText());
		this.shell.setImage(parent.getImage());
		loadUI();
		this.shell.pack();

		this.shell.open();
		Display display = parent.getDisplay();
		while (!this.shell.isDisposed())
			if (!display.readAndDispatch()) display.sleep();
		return true;
	}

	
	private void loadUI() throws Exception {
		// The message text spans all four columns. The exit button then takes the first cell of
		// the second row, leaving three cells for the inquiry row's label, answer field and answer
		// button.
		GridLayout layout = new GridLayout(4, false);
		this.shell.setLayout(layout);
		Text t = new Text(shell, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
		t.setEditable(false);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.heightHint = 100;
		gd.horizontalSpan = 4;
		t.setLayoutData(gd);
		Button bExit = new Button(shell, SWT.NONE);
		bExit.setText("Esci");
		gd = new GridData();
		gd.widthHint = 50;
		bExit.setLayoutData(gd);
		bExit.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {				
			}
			public void widgetSelected(SelectionEvent e) {
				if (!shell.isDisposed()) shell.dispose();
			}
		});
		// The message is read only here, once per dialog. An exception from it leaves open before
		// the shell is shown.
		AS400Message m = spoolF.getMessage();
		t.setText(m.getText());
		int mt = m.getType();
		// Inquiry messages can be answered from the dialog
		if (mt == AS400Message.INQUIRY) {
			Label lab = new Label(shell, SWT.NONE);
			lab.setText("Risposta:");
			final Text tAns = new Text(shell, SWT.NONE);
			gd = new GridData();
			gd.widthHint = 10;
			tAns.setLayoutData(gd);
			Button bAns = new Button(shell, SWT.NONE);
			bAns.setText("Rispondi");
			gd = new GridData();
			gd.widthHint = 50;
			bAns.setLayoutData(gd);
			bAns.addSelectionListener(new SelectionListener() {
				public void widgetDefaultSelected(SelectionEvent e) {				
				}
				public void widgetSelected(SelectionEvent e) {
					try {
						// The text is sent exactly as typed, including when it is empty.
						spoolF.answerMessage(tAns.getText());
					} catch (Exception ex) {
						MessageBox mb = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
						mb.setMessage(ex.toString());
						mb.setText("Errore");
						mb.open();
					}
					// The dialog closes whether or not the answer succeeded; after a failure this
					// happens once the error box is dismissed.
					if (!shell.isDisposed()) shell.dispose();
				}
			});
		}
		// open packs again after this, so the shell's size includes the inquiry row whenever that
		// row was added.
		this.shell.pack();
	}			

	
	@Override
	protected void finalize() throws Throwable {
		if (!this.shell.isDisposed()) this.shell.dispose();
		super.finalize();
	}
	
}
