package com.pelladex.intview.video.customwidgets;

import com.pelladex.intview.enums.VideoFieldScope;
import com.pelladex.intview.enums.VideoFieldType;
import com.pelladex.intview.exceptions.IntViewException;
import com.pelladex.intview.exceptions.VideoException;
import com.pelladex.intview.video.VideoField;

import org.eclipse.swt.SWT;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;

/**
 * <p>
 * <h1>Widget personalizzati per link</h1>
 * </p>
 * <p>
 * <h2>Descrizione</h2>
 * La classe si occupa di generare un widget che abbia le caratteristiche di visualizzare il dato
 * evidenziatto come un link.
 * </p>
 * <p>
 * La classe supporta i seguenti parametri al suo interno:
 * </p>
 * <p>
 * <ul>
 * 		<li>Tipo di link:
 * 			<ul>
 * 				<li>HTTP -> protocollo www</li>
 * 				<li>MAIL -> link mail</li>
 * 			<ul>
 * 		<li>
 * 		<li>Percorso di destinazione: può essere un file o un percorso di rete</li>
 * 	</ul>
 * 
 * Se si imposta "?" come percorso di destinazione, si assume che tale dato sia contenuto all'interno del dato evidenziato.
 * </p>
 * 
 */
public class CLnk extends GenericCustomWidget implements Listener, ManageableWidget {
	private String linkType = null;
	private String linkValue = null;
	
	public CLnk(VideoField videoField) {
		super(videoField);
	}

	@Override
	public Control loadWidgetCorrelated(Composite parent) throws IntViewException {
		try {
			
			Link link = null;
			if (videoField.getScope() != VideoFieldScope.CONSTANT && videoField.getType()==VideoFieldType.NUMERIC)
				link = new Link(parent,SWT.RIGHT);
			else
				link = new Link(parent,SWT.NONE);
			
			link.setText("<a>"+videoField.getFieldValue()+"</a>");
			link.addListener(SWT.MouseDown,this);
			link.addListener(SWT.FocusIn,this);
			link.addListener(SWT.Selection,new Listener(){

				@Override
				public void handleEvent(Event event) {
					try {
						String lv = (CLnk.this.linkValue.equals("?"))
								? event.text
								: CLnk.this.linkValue;
						if (CLnk.this.linkType.equals("HTTP"))
							lv = "http://"+lv;
						else if (CLnk.this.linkType.equals("MAIL"))
							lv = "mailto:"+lv;
						Program.launch(lv);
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
				
			});
			return link;
		} catch (Exception e) {
			throw new VideoException("Errore in fase di generazione di costante",e);
		}
	}

	@Override
	public void handleEvent(Event event) {
		videoField.getFather().getFather().setDSRowCol(videoField.getFieldCoordinates());
	}

	@Override
	public void loadParameters(String[] parms) throws IntViewException {
		try {
			this.linkType = parms[0];
			this.linkValue = parms[1];
		} catch (Exception e) {
			throw new VideoException("Errore in fase di gestione dei parametri del link",e);
		}
	}

}
