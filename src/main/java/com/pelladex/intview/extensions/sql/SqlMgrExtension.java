/*
 * Adds an SQL console to the host. While it is active, it puts a run button and a read-only
 * history combo on the toolbar and supplies a multi-line text area as the video control. Pressing
 * run sends the typed text to a SqlViewer built on the manager's system SQL agent and shows the
 * result in a CustSql dialog. It then prepends the statement to the history and clears the editor,
 * and picking a history entry copies it back into the editor. The history is read from an XML
 * properties file in the extensions path on activation and written back on deactivation or close,
 * and video is suspended while the editor has focus.
 */
package com.pelladex.intview.extensions.sql;

import com.pelladex.intview.commons.FileSystemFinder;
import com.pelladex.intview.commons.IntViewErrorMessage;
import com.pelladex.intview.exceptions.IntViewException;
import com.pelladex.intview.extensions.GenericExtension;
import com.pelladex.intview.manager.Intview;
import com.pelladex.intview.sql.SqlAgent;
import com.pelladex.intview.sql.SqlViewer;
import com.pelladex.intview.video.VideoField;
import com.pelladex.intview.video.VideoFile;
import com.pelladex.intview.video.customwidgets.CustSql;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Properties;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class SqlMgrExtension extends GenericExtension implements Listener {

	/**
	 * Editor created by createUI; its shell is the parent of every dialog this class opens, so
	 * getVideoControl must have run before any of them is shown.
	 */
	private Text tSql = null;
	/**
	 * History of executed statements with the newest at index 0; its item order is the key order
	 * that saveSqls writes.
	 */
	private Combo cSqlList = null;
	private ToolItem tiSeparator = null;
	private ToolItem tiSqlList = null;
	private ToolItem tiExecute = null;
	
	/**
	 * File name only; loadSqls and saveSqls resolve it inside the manager's extensions path.
	 */
	public static final String SQL_HISTORY_FILE = "sqlhistory.xml";
	
	public SqlMgrExtension(String asName, String asUser
			, SqlAgent agent, Intview manager) {
		super(asName, asUser, agent, manager);
		this.manager = manager;
		
		setVideoExtension(true);
	}

	public void activateExtension(ToolBar toolBar, Menu menu)
			throws IntViewException {
		super.activateExtension(toolBar, menu);
		
		// The toolbar must be built first because loadSqls fills the combo that loadToolBar
		// creates.
		loadToolBar(toolBar);
		
		loadSqls();
	}

	public void attachVideo(VideoFile video) throws IntViewException {

	}

	public void close() {
		// Saves only while active, since the combo it reads exists only after activation.
		if (isActive()) saveSqls();
		
		if ((tSql != null) && (!tSql.isDisposed())) tSql.dispose();
		unloadToolBar();
	}

	public void deactivateExtension(ToolBar toolBar, Menu menu) {
		super.deactivateExtension(toolBar, menu);
		
		saveSqls();
		unloadToolBar();
		// Resets any suspension set by the editor's focus listener, so video resumes once the
		// console is turned off.
		manager.setVideoSuspended(false);
	}

	public void detachVideo(VideoFile video) {
		
	}

	public String getName() {
		return "Console Sql";
	}

	/**
	 * Builds a filling canvas that holds the editor; any failure yields null rather than an
	 * exception.
	 */
	public Control getVideoControl(Composite father) {
		Canvas c = null;
		try {
			c = new Canvas(father, SWT.NONE);
			c.setLayoutData(new GridData(GridData.FILL_BOTH));
			c.setLayout(new FillLayout());
			createUI(c);
			
			return c;
		} catch (Exception e) {
			return null;
		}
	}
	
	private void createUI(Canvas c) {
		// Disposes an editor left from an earlier call, so that tSql always refers to the one now
		// shown.
		if ((tSql != null) && (!tSql.isDisposed())) tSql.dispose();
		
		int style = SWT.MULTI | SWT.BORDER |
				 		SWT.V_SCROLL | SWT.H_SCROLL;
		
		tSql = new Text(c, style);
		// Video is suspended while the editor has focus and resumed when it loses focus.
		tSql.addFocusListener(new FocusListener() {
			
			public void focusLost(FocusEvent e) {
				manager.setVideoSuspended(false);
			}
			
			public void focusGained(FocusEvent e) {
				manager.setVideoSuspended(true);
			}
		});
	}

	public void openVideoFormat(Vector<VideoField> fields)
			throws IntViewException {
		

	}
	
	private void loadToolBar(ToolBar tb) {
		FileSystemFinder fsf = new FileSystemFinder();
		
		tiSeparator = new ToolItem(tb, SWT.SEPARATOR);
		tiExecute = new ToolItem(tb, SWT.PUSH);
		tiExecute.setToolTipText("Esecuzione Sql");
		URL url = fsf.getURL("resources/play.gif");
		if (url != null)
			try {
				tiExecute.setImage(new Image(tb.getDisplay()
						, new ImageData(url.openStream())));
				
			} catch (IOException e) {
				tiExecute.setText("Esegui");
			}
		tiExecute.addListener(SWT.Selection, this);
		
		tiSqlList = new ToolItem(tb, SWT.SEPARATOR);
		cSqlList = new Combo(tb, SWT.READ_ONLY);
		cSqlList.setToolTipText("Elenco sql eseguiti");
		cSqlList.addListener(SWT.Selection, this);
		cSqlList.setSize(200, -1);
		// The separator item takes the combo's width and hosts it, which is how the combo sits
		// inside the toolbar.
		tiSqlList.setWidth(cSqlList.getSize().x);
		tiSqlList.setControl(cSqlList);
	}
	
	private void unloadToolBar() {
		// Each item is checked for null and disposal, so the method can run again after
		// deactivateExtension and before close; any exception is ignored.
		try {
			if ((tiSeparator != null) && (!tiSeparator.isDisposed())) 
				tiSeparator.dispose();
			if ((tiExecute != null) && (!tiExecute.isDisposed())) {
				tiExecute.removeListener(SWT.Selection, this);
				tiExecute.dispose();
			}
			if ((cSqlList != null) && (!cSqlList.isDisposed())) {
				cSqlList.removeListener(SWT.Selection, this);
				cSqlList.dispose();
			}
			if ((tiSqlList != null) && (!tiSqlList.isDisposed())) 
				tiSqlList.dispose();
			
		} catch (Exception e) {}
	}
	
	private void showErrMsgBox(String title, String text) {
		MessageBox mb = new MessageBox(tSql.getShell()
									, SWT.ICON_ERROR | SWT.OK);
		mb.setMessage(text);
		mb.setText(title);
		mb.open();
	}
	
	private void showErrMsgBox(IntViewException exerr) {
		IntViewErrorMessage ivm = new IntViewErrorMessage(tSql.getShell());
		ivm.open(exerr);
	}
	
	private void executeSql() {
		try {
			String sql = tSql.getText();
			// Empty editor text shows a warning and returns without running or recording anything.
			if ((sql == null) || (sql.isEmpty())) {
				MessageBox mb = new MessageBox(tSql.getShell()
										, SWT.ICON_WARNING | SWT.OK);
				mb.setMessage("Inserire l'SQL da eseguire");
				mb.setText("Attenzione");
				mb.open();
				
				return;
			}
			
			SqlViewer sqlView = new SqlViewer(manager.getSqlSystemAgent());
			sqlView.setSqlString(sql);
			CustSql csql = new CustSql(tSql.getShell());
			csql.open(sqlView, 0, 0);
			
			// Reached only when the dialog returns without throwing; inserting at index 0 keeps
			// the history newest first, and the editor is cleared for the next statement.
			cSqlList.add(tSql.getText(), 0);
			tSql.setText("");
			
		} catch (IntViewException e) {
			showErrMsgBox(e);
		} catch (Exception e) {
			showErrMsgBox("Errore", e.toString());
		}
	}

	public void handleEvent(Event evt) {
		// Both the run button and the history combo send their Selection events here.
		if (evt.widget == tiExecute) executeSql();
		if (evt.widget == cSqlList) tSql.setText(cSqlList.getText()); 
	}
	
	private void loadSqls() {
		try {
			String file = manager.getExtensionsPath() + File.separator 
						+ SqlMgrExtension.SQL_HISTORY_FILE;
			File f = new File(file);
			// A missing file or a path that is not a regular file means no history, and the combo
			// stays empty.
			if ((!f.exists()) || (!f.isFile())) return;
			
			Properties p = new Properties();
			try (FileInputStream fis = new FileInputStream(f)) {
				p.loadFromXML(fis);
			}
			
			// Entries come back in the order of the numeric keys written by saveSqls, newest first.
			for (int i = 0; p.getProperty(Integer.toString(i)) != null; i++)
				cSqlList.add(p.getProperty(Integer.toString(i)));
			
		} catch (Exception e) {
		}
	}
	
	private void saveSqls() {
		try {
			String file = manager.getExtensionsPath() + File.separator 
					+ SqlMgrExtension.SQL_HISTORY_FILE;
			File f = new File(file);
			// A missing file is created on write; a path that exists but is not a regular file is
			// left alone, and nothing is saved.
			if ((f.exists()) && (!f.isFile())) return;
			Properties p = new Properties();
			int i = 0;
			// Keys run from 0 to n-1 in combo order, e.g. three items become keys 0, 1 and 2,
			// which loadSqls reads back until the first missing key.
			for (String s : cSqlList.getItems()) p.put(Integer.toString(i++), s);
			try (FileOutputStream fos = new FileOutputStream(f)) {
				p.storeToXML(fos, "Elenco sql eseguiti");
			}
		} catch (Exception e) {
			// Failures are only printed, so close and deactivation still proceed.
			e.printStackTrace();
		}
	}

}
