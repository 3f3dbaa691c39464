/*
 * Shows the messages of an IBM i job log in a modal dialog, one message per line in a read-only
 * styled text area. open stores the job log, builds the shell and calls loadUI to fill the widgets
 * from jobLog. It then runs its own event loop, so it returns only after the Ok button or the
 * window close disposes the shell.
 */
package com.pelladex.intview.extensions.jobs;

import com.ibm.as400.access.JobLog;
import com.ibm.as400.access.QueuedMessage;

import java.util.Enumeration;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class JobLogViewer extends Dialog {

  private Shell shell = null;
  JobLog jobLog = null;
  
  public JobLogViewer(Shell shlParent) {
    super(shlParent);
  }

  public boolean open(JobLog jobLog) throws Exception {
    this.jobLog = jobLog;
    setText("Dettagli lavoro " + jobLog.getName() + " Nr " + jobLog.getNumber());
    final Shell parent = getParent();
    shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
    shell.setText(getText());
    shell.setImage(parent.getImage());
    loadUI();
    shell.pack();
    shell.open();
    Display display = parent.getDisplay();
    // Blocks the caller while the dialog is visible; once the shell is disposed the method returns
    // true in every case.
    while (!shell.isDisposed()) {
      if (!display.readAndDispatch()) display.sleep();
    }
    return true;
  }

  private void loadUI() throws Exception {

    GridLayout layout = new GridLayout(1, false);
    shell.setLayout(layout);
    final StyledText t = new StyledText(shell, SWT.MULTI | SWT.V_SCROLL | SWT.BORDER);
    t.setEditable(false);
    GridData gd = new GridData(GridData.FILL_BOTH);
    gd.heightHint = 100;
    t.setLayoutData(gd);

    Button bOk = new Button(shell, SWT.NONE);
    bOk.setText("Ok");
    gd = new GridData();
    gd.widthHint = 50;
    bOk.setLayoutData(gd);
    bOk.addSelectionListener(new SelectionListener() {
      public void widgetDefaultSelected(SelectionEvent e) {
      }

      public void widgetSelected(SelectionEvent e) {
        if (!shell.isDisposed()) shell.dispose();
      }
    });

    Enumeration en = jobLog.getMessages();
    while (en.hasMoreElements()) {
      QueuedMessage qm = (QueuedMessage) en.nextElement();
      String txt = qm.getText();
      int mt = qm.getType();
      StyleRange sr = null;
      // Message type 15 is drawn red and types 2, 8 and 10 blue; any other type gets no style and
      // keeps the default colour.
      if ( mt == 15 ) {
        sr = new StyleRange();
        // The range starts at the character count before the append below, so it covers only the
        // message text and not the trailing newline; e.g. after a first 12-character message plus
        // newline, the second range starts at 13.
        sr.start = t.getCharCount();
        sr.length = txt.length();
        sr.foreground = shell.getDisplay().getSystemColor(SWT.COLOR_RED);
      }
      if ( mt == 2 || mt == 8 || mt == 10 ) {
        sr = new StyleRange();
        sr.start = t.getCharCount();
        sr.length = txt.length();
        sr.foreground = shell.getDisplay().getSystemColor(SWT.COLOR_BLUE);
      } 
      t.append(qm.getText() + "\n");
      if ( sr != null ) t.setStyleRange(sr);
    }
    shell.pack();
  }

  protected void finalize() throws Throwable {
    if ( !shell.isDisposed() ) shell.dispose();
    super.finalize();
  }
}
