package com.pelladex.intview.extensions.documents.attributes;

import com.pelladex.intview.commons.IntViewErrorMessage;
import com.pelladex.intview.exceptions.IntViewException;
import com.pelladex.intview.sql.SqlAgent;
import com.pelladex.intview.sql.SqlViewer;
import com.pelladex.intview.video.customwidgets.CustSql;

import java.sql.ResultSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Text;

/*
 * Checker e visualizzatore dei dati per un attributo
 */
public class AttributeChecker implements Listener, Runnable {

	/* Attributo */
	private DocsAttribute attribute = null;
	/* Gli attributi SQL generano una finestra sulla riga di input */
	private Control video = null;
	/* Agent SQL */
	private SqlAgent agent = null;
	/* Per evitare che dopo aver aperto la finestra si apra in cascata cliccando altrove */
	private boolean showWin = true;
	/* Per evitare di gestire un evento dentro l'altro */
	private boolean onEvent = false;

	/* Ritardo per l'apertura della finestra SQL */
	public static final int KEYBOARD_TIMEOUT = 2000;
	
	/**
	 * Costruttore
	 */
	public AttributeChecker(DocsAttribute attribute) {
		super();
		this.attribute = attribute;
		this.video = null;
		this.agent = null;
	}

	/**
	 * Aggangia l'attributo ad un controllo video
	 * @param video Il controllo video
	 * @param agent L'agent da utilizzare per l'eventuale SQL Viewer
	 */
	public void joinVideo(Control video, SqlAgent agent) {
		this.video = video;
		this.agent = agent;
		this.showWin = true;
		if (this.attribute.getAttributeType() == AttributeType.SQL) {
			this.video.addListener(SWT.FocusIn, this);
			this.video.addListener(SWT.FocusOut, this);
			this.video.addListener(SWT.KeyDown, this);
		}		
	}
	
	/**
	 * Sgangia il controllo
	 */
	public void unjoinVideo() {
		// A checker never joined to a control has nothing to release.
		if (this.attribute.getAttributeType() == AttributeType.SQL && this.video != null) {
			this.video.removeListener(SWT.FocusIn, this);
			this.video.removeListener(SWT.FocusOut, this);
			this.video.removeListener(SWT.KeyDown, this);
			this.video.getDisplay().timerExec(-1, this);
		}
	}
	
	/*
	 * Inviato dall'evento sul controllo
	 * @param event L'evento 
	 */
	@Override
	public void handleEvent(Event event) {
		if (this.onEvent)
			return;
		this.onEvent = true;		
			
		if (event.type == SWT.FocusIn && this.video != null)
			this.video.getDisplay().timerExec(KEYBOARD_TIMEOUT, this);
		if (event.type == SWT.FocusOut && this.video != null)
			this.video.getDisplay().timerExec(-1, this);
		if (event.type == SWT.KeyDown) {
			this.showWin = true;
			event.widget.getDisplay().timerExec(-1, this);
			if (this.video != null)
				this.video.getDisplay().timerExec(KEYBOARD_TIMEOUT, this);
		}
		
		/* Una volta deve mostrare la finestra, ma nel momento 
		 * che viene chiusa non deve più aprirla */
				
		this.onEvent = false;		
	}
	
	/**
	 * Richiede il check del valore del controllo
	 */
	public boolean checkValue() {
		if (!(this.video instanceof Text))
			return true;
		boolean b = this.chkVal((Text)this.video);
		if (!b)
			this.video.setFocus();
		return b;
	}
	
	/**
	 * Check del controllo
	 * @return true se corretto
	 */
	private boolean chkVal(Text widget) {
		String sql = null;
		ResultSet rs = null;
		String val = null;
		try {
			val = widget.getText();
			if (val == null || val.isEmpty())
				return true;
			
			sql = "select * from " + this.attribute.getAttributeSqlTable() + 
					" where " + this.attribute.getAttributeSqlField() + "='" + this.agent.fixApex(val) + "'";
			rs = this.agent.executeSelect(sql, false);
			return rs.next();
			
		} catch (IntViewException e) {
			this.showErrMsgBox(e);
		} catch (Exception e) {
			this.showErrMsgBox("Errore", e.toString());
		} finally {
			try {
				if (rs != null)
					this.agent.closeSelect(rs);
			} catch (Exception e) {
			}
		}
		return false;
	}
	
	/*
	 * Azione di default 
	 */
	@Override
	public void run() {		
		try {
			if (this.video == null || this.video.isDisposed())
				return;			
			this.openSqlVideo();
			this.video.getDisplay().timerExec(KEYBOARD_TIMEOUT, this);
		} catch (Exception e) {
			try {
				this.showErrMsgBox("Errore", e.toString());
			} catch (Exception e2) {
			}
		}		
	}

	
	/**
	 * Apre la finestra SqlViewer
	 */
	private void openSqlVideo() throws Exception {			
		if (!this.showWin)
			return;
		this.showWin = false;
		
		int x = this.video.getLocation().x;
		int y = this.video.getLocation().y;
		Composite father = this.video.getParent();
		while (father != null) {			
			x += father.getLocation().x;
			y += father.getLocation().y;
			father = father.getParent();
		}
		
		String actVal = null;
		if (this.video instanceof Text)
			actVal = ((Text)this.video).getText();		
		
		SqlViewer sqlView = new SqlViewer(this.agent);
		sqlView.setSqlString(this.buildSqlString(actVal));
		CustSql csql = new CustSql(this.video.getShell());
		String value = csql.open(sqlView, x, y);
		if (value == null)
			return;
		
		if (this.video instanceof Text) {
			((Text)this.video).setText(value);
			((Text)this.video).setSelection(value.length());
		}

	}

	/**
	 * Costruisce la stringa sql in base all'attributo ed ad uno specifico valore in input 
	 * @param valAct Il valore in input
	 * @return La stringa sql
	 */
	private String buildSqlString(String valAct) {
		String sql = "select " + this.attribute.getAttributeSqlField();
		String[] add = this.attribute.getAttributeSqlAddFields();
		if (add != null) {
			for (String s : add)
				sql += ", " + s;
		}
		sql += " from " + this.attribute.getAttributeSqlTable();

		if (valAct != null && !valAct.isEmpty()) {
			sql += " where " + this.attribute.getAttributeSqlField() + " like '" + this.agent.fixApex(valAct) + "%'";
		}
		
		sql += " order by " + this.attribute.getAttributeSqlField();		
		return sql;
	}

	/**
	 * Mostra un messaggio di errore con messagebox
	 * @param title Titolo
	 * @param text Testo
	 */
	private void showErrMsgBox(String title, String text) {
		MessageBox mb = new MessageBox(this.video.getShell(), SWT.ICON_ERROR | SWT.OK);
		mb.setMessage(text);
		mb.setText(title);
		mb.open();			
	}
	
	/**
	 * Mostra un messaggio di errore con messagebox
	 * @param exerr L'eccezione
	 */
	private void showErrMsgBox(IntViewException exerr) {
		IntViewErrorMessage ivm = new IntViewErrorMessage(this.video.getShell());
		ivm.open(exerr);
	}
	
}
