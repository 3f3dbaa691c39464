/*
 * Shows an IntViewException in a modal SWT dialog with an Ok button and a Dettagli button. open
 * builds the shell, calls loadUI to lay out the message over a two-column grid, then runs its own
 * event loop until the shell is disposed. Pressing Dettagli calls showDetails, which adds a
 * read-only text area with the stack trace of the wrapped original exception, or of the error
 * itself when none is wrapped.
 */
package com.pelladex.intview.commons;

import com.pelladex.intview.exceptions.IntViewException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

public class IntViewErrorMessage extends Dialog {
    private Shell shell = null;
    IntViewException error = null;

    public IntViewErrorMessage(Shell shlParent) {
	super(shlParent);
    }

    /**
     * Mostra messaggio errore.
     * 
     * @param error errore da mostrare
     * @return sempre true alla chiusura della finestra
     */
    public boolean open(IntViewException error) {
	this.error = error;
	setText("Errore");
	Shell parent = getParent();
	shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.BORDER);
	shell.setText(getText());
	shell.setImage(parent.getImage());

	loadUI();

	shell.pack();
	shell.open();
	Display display = parent.getDisplay();
	// Blocks the caller until Ok or the window close disposes the shell, so open returns only
	// after the dialog is gone.
	while (!shell.isDisposed()) {
	    if (!display.readAndDispatch())
		display.sleep();
	}
	return true;
    }

    private void loadUI() {
	GridData gd;
	GridLayout layout = new GridLayout(2, false);
	shell.setLayout(layout);

	// Falls back to toString when the exception has no message, so the label never gets a null
	// text.
	String err = null;
	if (error.getMessage() != null)
	    err = error.getMessage();
	else
	    err = error.toString();
	Label l = new Label(shell, SWT.NONE);
	l.setText(err);

	gd = new GridData(GridData.FILL_BOTH);
	// Spanning both columns puts the message on its own row, leaving the Ok and Dettagli buttons
	// side by side beneath it.
	gd.horizontalSpan = 2;
	l.setLayoutData(gd);

	Button bOk = new Button(shell, SWT.NONE);
	bOk.setText("Ok");
	gd = new GridData();
	gd.widthHint = 50;
	bOk.setLayoutData(gd);
	bOk.addSelectionListener(new SelectionListener() {

	    @Override
	    public void widgetSelected(SelectionEvent e) {
		if (!shell.isDisposed())
		    shell.dispose();
	    }

	    @Override
	    public void widgetDefaultSelected(SelectionEvent e) {
	    }
	});

	Button bDetail = new Button(shell, SWT.NONE);
	bDetail.setText("Dettagli");
	gd = new GridData();
	gd.widthHint = 50;
	bDetail.setLayoutData(gd);
	bDetail.addSelectionListener(new SelectionListener() {

	    @Override
	    public void widgetSelected(SelectionEvent e) {
		showDetails(e.widget);
	    }

	    @Override
	    public void widgetDefaultSelected(SelectionEvent e) {
	    }
	});

	shell.pack();
    }

    private void showDetails(Widget w) {
	// Disabling the button stops repeated clicks from adding a second details area.
	if (w instanceof Button)
	    ((Button) w).setEnabled(false);

	Exception err = error.getOriginalException();
	if (err == null)
	    err = error;
	Text t = new Text(shell, SWT.BORDER | SWT.V_SCROLL | SWT.MULTI);
	t.setEditable(false);

	GridData gd = new GridData(GridData.FILL_BOTH);
	gd.horizontalSpan = 2;
	gd.heightHint = 60;
	t.setLayoutData(gd);

	if (err.getMessage() != null)
	    t.setText(err.getMessage() + "\n");

	t.setText(err.toString() + "\n");
	StackTraceElement[] ste = err.getStackTrace();
	for (StackTraceElement s : ste)
	    t.append("\n" + s.toString());
	t.setSelection(0);
	// Packing again with the changed flag resizes the shell to fit the newly added text area.
	shell.pack(true);
    }

    @Override
    protected void finalize() throws Throwable {
	if (!shell.isDisposed())
	    shell.dispose();
	super.finalize();
    }

}
