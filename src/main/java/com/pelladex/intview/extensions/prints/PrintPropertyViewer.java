/*
 * Edits a spooled file's output queue, first and last page to print, and save flag in a modal
 * dialog. open stores the file and the queue names and builds the widgets in loadUI, which ends by
 * calling loadPrinterData to fill them from the file's current attributes. An event loop then runs
 * until the shell is disposed. The save button writes the controls back through savePrinterData in
 * one setAttributes call and then closes the dialog, while the exit button closes it without
 * writing.
 */
package com.pelladex.intview.extensions.prints;

import com.ibm.as400.access.PrintObject;
import com.ibm.as400.access.PrintParameterList;
import com.ibm.as400.access.SpooledFile;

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
import org.eclipse.swt.widgets.Spinner;

public class PrintPropertyViewer extends Dialog {

	private Shell			shell	= null;
	private SpooledFile spoolF	= null;
	/**
	 * These names are the only choices in the read-only combo, so the user can pick a queue only
	 * from this list.
	 */
	private String[]	outputQueue	= null;
	
	/**
	 * Created in loadUI and then read by both loadPrinterData and savePrinterData, so neither
	 * method may run before loadUI.
	 */
	Combo cQueue = null;
	Spinner sFirst = null;
	Spinner sLast = null;
	Button cSave = null;
	
	public PrintPropertyViewer(Shell shlParent) {
		super(shlParent);
	}

	public boolean open(SpooledFile spoolF, String[] outputQueue) throws Exception {
		this.spoolF = spoolF;
		this.outputQueue = outputQueue;
		setText("Proprietà della stampa");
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
		GridLayout layout = new GridLayout(2, false);
		this.shell.setLayout(layout);
		GridData gd;
		Label l;

		l = new Label(shell, SWT.NONE);
		l.setText("Coda di stampa");
		cQueue = new Combo(shell, SWT.READ_ONLY | SWT.DROP_DOWN);
		cQueue.setItems(outputQueue);
		cQueue.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		l = new Label(shell, SWT.NONE);
		l.setText("1° pagina da stampare");
		sFirst = new Spinner(shell, SWT.READ_ONLY);
		l = new Label(shell, SWT.NONE);
		l.setText("Ultima pagina da stampare");
		sLast = new Spinner(shell, SWT.READ_ONLY);
		cSave = new Button(shell, SWT.CHECK);
		cSave.setText("Conservare la stampa");
		gd = new GridData();
		gd.horizontalSpan = 2;
		cSave.setLayoutData(gd);
		Button bSave = new Button(shell, SWT.NONE);
		bSave.setText("Salva modifiche");
		gd = new GridData();
		gd.widthHint = 100;
		bSave.setLayoutData(gd);
		bSave.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				try {
					savePrinterData();
				} catch (Exception ex) {
					MessageBox mb = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
					mb.setMessage(ex.toString());
					mb.setText("Errore");
					mb.open();
				}
				// The dialog closes even when saving failed, once the error box has been
				// dismissed.
				if (!shell.isDisposed()) shell.dispose();
			}
		});
		Button bExit = new Button(shell, SWT.NONE);
		bExit.setText("Esci");
		gd = new GridData();
		gd.widthHint = 100;
		bExit.setLayoutData(gd);
		bExit.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				if (!shell.isDisposed()) shell.dispose();
			}
		});
		// This must run after every control exists, because it writes into each of them.
		loadPrinterData();
		this.shell.pack();
	}

	private void loadPrinterData() throws Exception {
		// On a read-only combo this takes effect only if the queue matches one of the listed
		// names. Otherwise the text stays empty, and savePrinterData then leaves the queue
		// unchanged.
		cQueue.setText(spoolF.getStringAttribute(PrintObject.ATTR_OUTPUT_QUEUE));
		sFirst.setIncrement(1);
		sFirst.setMinimum(1);
		// Set the maximum first so the selection is not clamped to the default limit
		sFirst.setMaximum(spoolF.getIntegerAttribute(PrintObject.ATTR_PAGES));
		sFirst.setSelection(spoolF.getIntegerAttribute(PrintObject.ATTR_STARTPAGE));
		sLast.setIncrement(1);
		sLast.setMinimum(1);
		// Both spinners share the upper bound read from ATTR_PAGES. sLast gets it before its
		// selection for the same reason as sFirst.
		sLast.setMaximum(sFirst.getMaximum());
		// The selection is clamped to the range 1 to the page count. For example, with 12 pages an
		// end page of 20 shows as 12, and saving writes 12 back.
		sLast.setSelection(spoolF.getIntegerAttribute(PrintObject.ATTR_ENDPAGE));
		// Any value other than exactly "*NO" shows as checked, while saving writes only "*YES" or
		// "*NO".
		cSave.setSelection(!spoolF.getStringAttribute(PrintObject.ATTR_SAVE).equals("*NO"));
	}	

	private void savePrinterData() throws Exception {
		
		String v = cQueue.getText();
		
		PrintParameterList ppl = new PrintParameterList();
		// The queue is sent only when one is selected, but the page range and the save flag are
		// always sent.
		if (v != null && !v.isEmpty())
			ppl.setParameter(PrintObject.ATTR_OUTPUT_QUEUE, v);
		ppl.setParameter(PrintObject.ATTR_STARTPAGE, sFirst.getSelection());
		ppl.setParameter(PrintObject.ATTR_ENDPAGE, sLast.getSelection());
		ppl.setParameter(PrintObject.ATTR_SAVE, cSave.getSelection() ? "*YES" : "*NO");
		// Every change goes in this single request. Any exception reaches the save listener, which
		// shows it in an error box.
		spoolF.setAttributes(ppl);

	}	
	
	@Override
	protected void finalize() throws Throwable {
		if (!this.shell.isDisposed()) this.shell.dispose();
		super.finalize();
	}
}
