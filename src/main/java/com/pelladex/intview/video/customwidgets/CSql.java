package com.pelladex.intview.video.customwidgets;

import com.pelladex.intview.exceptions.IntViewException;
import com.pelladex.intview.manager.Intview;
import com.pelladex.intview.sql.SqlAgent;
import com.pelladex.intview.sql.SqlViewer;
import com.pelladex.intview.video.VideoField;
import com.pelladex.intview.video.VideoFile;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Text;

/**
 * <p>
 * <h1>Widget personalizzati per dati sql</h1>
 * </p>
 * <p>
 * <h2>Descrizione</h2>
 * La classe si occupa di generare un widget simile al normali campi di input che consente
 * di esser popolato tramite una stringa sql anche con l'ausilio di una mini applicazione.
 * </p>
 * <p>
 * La classe supporta un paramentro al suo interno:
 * </p>
 * <p>
 * <ul>
 * 		<li>Stringa sql: Comando sql che popola la griglia o parte di essa</li>
 * 	</ul>
 * 
 * Se si imposta $LIBFILE$ nella stringa, si sostituisce con il nome della libreria del file.
 * Se si imposta $FIELD$ nella stringa, si sostituisce con l'eventuale dato assegnato.
 * </p>
 * 
 */
public class CSql extends IOCustomWidget implements ManageableWidget, Listener {
	private String sql = null;
	public CSql(VideoField videoField) {
		super(videoField);
		sql = null;
	}
	
	@Override
	public void loadParameters(String[] parms) throws IntViewException {
		super.loadParameters(parms);
		if (parms.length>0)
			sql = parms[0];
	}
	
	/**
	 * Associa al campo l'evento di pressione tasto che consente l'accesso all'SQL. 
	 */
	@Override
	public void activateWidget(Control internalWid) {
		if (internalWid instanceof Text)
			((Text)internalWid).addListener(SWT.KeyDown,this);
		super.activateWidget(internalWid);
	}

	@Override
	public void handleEvent(Event event) {
		
		try {
			//Verifica che lo shortcut invocato sia la barra spaziatrice + CTRL
			if (event.stateMask == SWT.CTRL && event.character==' ') {
				
				CustSql csql = new CustSql(event.display.getActiveShell());
				
				int x = this.getInternalWidget().getLocation().x;
				int y = this.getInternalWidget().getLocation().y;
				Composite father = this.getInternalWidget().getParent();
				while(father!=null) {
					x+=father.getLocation().x;
					y+=father.getLocation().y;
					father = father.getParent();
				}
				Intview iw = this.getVideoField().getFather().getFather().getManager().getManager().getManager();
				SqlAgent sqla = iw.getSqlSystemAgent();
				String _sql = this.sql;
				VideoFile vf = this.getVideoField().getFather().getFather();
				_sql = _sql.replace("$LIBFILE$", vf.getFileLibName());
				
				if (_sql.contains("$FIELD$")) {
					String txt = "";				
					if (this.getInternalWidget() instanceof Text)
						txt = ((Text)this.getInternalWidget()).getText();
					// raddoppia gli apici per non alterare la query
					_sql = _sql.replace("$FIELD$",txt.replace("'", "''"));
				}
				
				SqlViewer sqlView = new SqlViewer(sqla);
				sqlView.setSqlString(_sql);
				String value = csql.open(sqlView,x,y);
				if (value != null && this.getInternalWidget() instanceof Text)
					((Text)this.getInternalWidget()).setText(value);					
				
				event.doit = false;
				return;
			}
			
		} catch (Exception ex) {
			String msg = null;
			if (ex.getMessage() != null) {
				msg = ex.getMessage();
			} else {
				msg = ex.toString();
			}
			MessageBox mb = new MessageBox(event.display.getActiveShell(), SWT.ICON_ERROR
					| SWT.OK);
			mb.setMessage(msg);
			mb.setText("Errore");
			mb.open();
		}
	}

}
