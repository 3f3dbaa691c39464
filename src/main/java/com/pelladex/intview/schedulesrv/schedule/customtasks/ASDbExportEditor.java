/*
 * Builds an SWT form for editing an AS/400-to-local-database export task and turns its contents
 * back into an ASDbExport. getVideo must run first: it creates every widget that checkTask and
 * getNewTask read, and prefills them when it is given an existing ASDbExport. checkTask is meant
 * to pass before getNewTask, because getNewTask copies the field texts and checkbox state into a
 * new task without validating them.
 */
package com.pelladex.intview.schedulesrv.schedule.customtasks;

import com.pelladex.intview.exceptions.IntViewException;
import com.pelladex.intview.exceptions.ScheduleException;
import com.pelladex.intview.schedulesrv.schedule.Task;
import com.pelladex.intview.schedulesrv.schedule.TaskEditor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Text;

public class ASDbExportEditor implements TaskEditor {
	/**
	 * All widget fields stay null until getVideo creates them, so getNewTask called earlier fails
	 * with a NullPointerException.
	 */
	private Text tSysName = null;
	private Text tAsUser = null;
	private Text tAsPassword = null;
	private Text tKeyPrefix = null;
	private Text tOutTableName = null;
	private Text tExtractionSql = null;
	private Button bAppendToDb = null;

	public ASDbExportEditor() {
	}

	@Override
	public Task getNewTask() throws IntViewException {
		// No validation happens here; an empty field becomes an empty string in the task, which
		// ASDbExport then uses as is.
		ASDbExport asdb = new ASDbExport();
		asdb.setAsName(tSysName.getText());
		asdb.setAsUser(tAsUser.getText());
		asdb.setAsPassword(tAsPassword.getText());
		asdb.setKeyPrefix(tKeyPrefix.getText());
		asdb.setOutTableName(tOutTableName.getText());
		asdb.setExtractionSql(tExtractionSql.getText());
		asdb.setAppendToDb(bAppendToDb.getSelection());

		return asdb;
	}

	@Override
	public Composite getVideo(Composite father, Task input)
			throws IntViewException {
		// si creao il gridData da attacare ai comandi creati
		GridData gridData = null;

		// si crea il grid layout della composite
		Canvas canvas = new Canvas(father, SWT.NULL);
		// Two columns, filled in creation order, so each label lands left of the control created
		// right after it; adding a control without its label shifts every later row.
		GridLayout gridLayout = new GridLayout(2, false);
		canvas.setLayout(gridLayout);

		Label label = new Label(canvas, SWT.NULL);
		label.setText("Nome del sistema");

		tSysName = new Text(canvas, SWT.BORDER);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		tSysName.setLayoutData(gridData);

		label = new Label(canvas, SWT.NULL);
		label.setText("Nome utente di collegamento");

		tAsUser = new Text(canvas, SWT.BORDER);
		// Caps typed input at 10 characters; the password field below gets the same cap.
		tAsUser.setTextLimit(10);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.widthHint = 80;
		tAsUser.setLayoutData(gridData);

		label = new Label(canvas, SWT.NULL);
		label.setText("Password");

		tAsPassword = new Text(canvas, SWT.BORDER);
		tAsPassword.setEchoChar('*');
		tAsPassword.setTextLimit(10);
		// Its own layout data, with the user field's width hint: a grid layout takes one GridData
		// per control.
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.widthHint = 80;
		tAsPassword.setLayoutData(gridData);

		label = new Label(canvas, SWT.NULL);
		label.setText("Prefisso campo chiave");

		tKeyPrefix = new Text(canvas, SWT.BORDER);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		tKeyPrefix.setLayoutData(gridData);

		label = new Label(canvas, SWT.NULL);
		label.setText("Tabella di output");

		tOutTableName = new Text(canvas, SWT.BORDER);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		tOutTableName.setLayoutData(gridData);

		// An empty label fills the left cell so the checkbox stays in the right column and the
		// rows below stay aligned.
		label = new Label(canvas, SWT.NULL);
		bAppendToDb = new Button(canvas, SWT.CHECK);
		bAppendToDb.setText("Aggiunta dati a tabella");

		label = new Label(canvas, SWT.NULL);
		label.setText("Sql di selezione");

		// Line breaks and tabs typed here are kept in the task, and ASDbExport strips them before
		// running the query.
		tExtractionSql = new Text(canvas, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.heightHint = 60;
		tExtractionSql.setLayoutData(gridData);

		// A null input or a task of another type leaves every field empty, which is how a new task
		// is edited.
		if (input != null && input instanceof ASDbExport) {
			ASDbExport asdb = (ASDbExport) input;
			tSysName.setText(asdb.getAsName());
			tAsUser.setText(asdb.getAsUser());
			tAsPassword.setText(asdb.getAsPassword());
			tKeyPrefix.setText(asdb.getKeyPrefix());
			tOutTableName.setText(asdb.getOutTableName());
			tExtractionSql.setText(asdb.getExtractionSql());
			bAppendToDb.setSelection(asdb.isAppendToDb());
		}

		return canvas;
	}

	@Override
	public String getDescription() {
		return "Esportazione da DB AS400 a DB locale";
	}

	@Override
	public boolean checkTask() throws IntViewException {
		try {
			// Checks run in this order and stop at the first empty field, which is reported and
			// focused; a whitespace-only value passes, and the key prefix is never checked, so it
			// may be empty.
			if (tSysName.getText().isEmpty()) {
				MessageBox mb = new MessageBox(tSysName.getShell(),
						SWT.OK | SWT.ICON_ERROR);
				mb.setMessage("Indicare il nome del sistema");
				mb.setText("Attenzione!");
				mb.open();

				tSysName.setFocus();
				return false;
			} else if (tAsUser.getText().isEmpty()) {
				MessageBox mb = new MessageBox(tAsUser.getShell(),
						SWT.OK | SWT.ICON_ERROR);
				mb.setMessage("Indicare il nome dell'utente");
				mb.setText("Attenzione!");
				mb.open();

				tAsUser.setFocus();
				return false;
			} else if (tAsPassword.getText().isEmpty()) {
				MessageBox mb = new MessageBox(tAsPassword.getShell(),
						SWT.OK | SWT.ICON_ERROR);
				mb.setMessage("Indicare la password dell'utente");
				mb.setText("Attenzione!");
				mb.open();

				tAsPassword.setFocus();
				return false;
			} else if (tOutTableName.getText().isEmpty()) {
				MessageBox mb = new MessageBox(tOutTableName.getShell(),
						SWT.OK | SWT.ICON_ERROR);
				mb.setMessage("Indicare il nome della tabella di output");
				mb.setText("Attenzione!");
				mb.open();

				tOutTableName.setFocus();
				return false;
			} else if (tExtractionSql.getText().isEmpty()) {
				MessageBox mb = new MessageBox(tExtractionSql.getShell(),
						SWT.OK | SWT.ICON_ERROR);
				mb.setMessage("Indicare l'sql di estrazione");
				mb.setText("Attenzione!");
				mb.open();

				tExtractionSql.setFocus();
				return false;
			}
		} catch (Exception ex) {
			throw new ScheduleException("Errore in fase di verifica dei valori del task", ex);
		}

		return true;
	}
}
