/*
 * Shows the rules saved in the ivfieldrules table for every non-constant field of the current
 * video format, one table row per field, and lets the user edit a row through AttributeMgrEditor.
 * openVideoFormat stores the filtered fields, and loadTable turns each one into a row of default
 * values, overwritten by repSqlValues when a saved rule exists. activateExtension first asks
 * AttributeMgrRequest for the profile to manage, so table1 must already exist from
 * getVideoControl. Selecting a row highlights that field's widget in magenta, and double-clicking
 * opens the editor and recolours the row.
 */
package com.pelladex.intview.extensions.attributes;

import com.pelladex.intview.enums.VideoFieldScope;
import com.pelladex.intview.exceptions.IntViewException;
import com.pelladex.intview.exceptions.SqlException;
import com.pelladex.intview.exceptions.VideoException;
import com.pelladex.intview.extensions.GenericExtension;
import com.pelladex.intview.manager.Intview;
import com.pelladex.intview.sql.SqlAgent;
import com.pelladex.intview.video.VideoField;
import com.pelladex.intview.video.VideoFile;

import java.sql.ResultSet;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolBar;

public class AttributeMgrExtension extends GenericExtension {

	/**
	 * Row i of table1 is built from element i here, in order; the selection handler relies on this
	 * to find the widget for a selected row.
	 */
	private Vector<VideoField> fields = null;
	private Table table1 = null;
	/**
	 * Null when the request dialog was cancelled; otherwise it is the ivuser key of the query and
	 * is passed to the editor.
	 */
	private String managedUsr = null;
	
	public AttributeMgrExtension(String asName, String asUser, SqlAgent agent,
			Intview manager) {
		super(asName, asUser, agent, manager);
		setVideoExtension(true);
		fields = null;
	}

	@Override
	public void activateExtension(ToolBar toolBar, Menu menu)
			throws IntViewException {
		super.activateExtension(toolBar, menu);
		// Uses table1's shell as the dialog parent, so getVideoControl must have run before
		// activation.
		AttributeMgrRequest amr = new AttributeMgrRequest(table1.getShell());
		managedUsr = amr.open(asName);
		// A null user only disables the table; its rows are still loaded below.
		table1.setEnabled(managedUsr!=null);
		loadTable();
		
	}

	@Override
	public void attachVideo(VideoFile affVideo) throws IntViewException {
		//niente
	}

	@Override
	public void close() {
		if(table1!=null && !table1.isDisposed()) table1.dispose();
	}

	@Override
	public void detachVideo(VideoFile affVideo) {
		//niente
	}

	@Override
	public String getName() {
		return "Pers.video";
	}

	@Override
	public Control getVideoControl(Composite father) {
		try{
			Canvas c = new Canvas(father,SWT.NONE);
			c.setLayoutData(new GridData(GridData.FILL_BOTH));
			GridLayout gl = new GridLayout(1,false);
			c.setLayout(gl);
			createTable(c);
			return c;
		}
		catch (Exception e) {
			// Any failure while building the control gives null instead of an exception.
			return null;
		}
	}

	/**
	 * The column order is the index contract for loadTable, repSqlValues and the editor: 0 to 2
	 * identify the field, and 3 to 8 hold the rule values.
	 */
	private static final String[] colName = { "File video", "Formato record",
		"Nome campo", "Nascosto", "Protetto", "Visualizz.custom", "Parametri" ,"Default","Valore di default" };

	private void createTable(Canvas c) {
		if (table1 != null && !table1.isDisposed())
			table1.dispose();
		int style = SWT.SINGLE | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.HIDE_SELECTION;
		table1 = new Table(c, style);
		table1.setLayoutData(new GridData(GridData.FILL_BOTH));
		table1.setLinesVisible(true);
		table1.setHeaderVisible(true);
		int i = 0;
		for (String st : colName) {
			TableColumn column = new TableColumn(table1, SWT.NONE);
			column.setText(st);
			// Indices 6 and 8 (Parametri, Valore di default) get 200 pixels; all other columns get
			// 100.
			if(i==6 || i ==8) column.setWidth(200);// parms e valore di default
			else column.setWidth(100);
			i++;
		}
		table1.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				if(fields == null) return;
				int i = table1.getSelectionIndex();
				// The size check skips rows that have no matching entry in fields.
				if(i==-1 || fields.size()<i+1 ) return;
				// The previous widget gets its saved colour back before the new one is stored, so
				// only one widget is magenta at a time.
				if(_field!=null) _field.setBackground(_fieldColor);
				_field = fields.get(i).getCustomWidgetAttached().getInternalWidget();
				_fieldColor = _field.getBackground();
				_field.setBackground(_field.getDisplay().getSystemColor(SWT.COLOR_MAGENTA));
			}
		});
		table1.addListener(SWT.DefaultSelection, new Listener() {
			public void handleEvent(Event event) {
				int i = table1.getSelectionIndex();
				if(i==-1) return;
				TableItem ti = table1.getItem(i);
				// All nine cell texts are copied, so the editor receives the identity columns as
				// well as the rule values.
				String[] v = new String[colName.length];
				for(i=0;i<v.length;i++) v[i] = ti.getText(i);
				AttributeMgrEditor editor = new AttributeMgrEditor(table1.getShell(),agent);
				String[] vals = editor.open(v,managedUsr);
				// A null result means the editor was cancelled, and the row is left unchanged.
				if(vals != null ){
					// valori tutti di default: riga senza evidenziazione
					if(vals[3].equals("no") && vals[4].equals("no") && vals[5].equals("") && vals[6].equals("") && vals[7].equals("no"))
							 ti.setBackground(table1.getDisplay().getSystemColor(SWT.COLOR_WHITE));
					else ti.setBackground(table1.getDisplay().getSystemColor(SWT.COLOR_GREEN));
					ti.setText(vals);
				}
			 
			}
		});		
		
	}

	@Override
	public void openVideoFormat(Vector<VideoField> flds) throws IntViewException {
		// The vector is rebuilt on every call, dropping fields with CONSTANT scope.
		fields = new Vector<VideoField>();
		for(VideoField f : flds)	{
			if(f.getScope() == VideoFieldScope.CONSTANT) continue;
			fields.add(f);
		}
		// While inactive, the fields are only kept; activateExtension loads them later.
		if(!isActive()) return;
		loadTable();
	}

	private void loadTable() throws IntViewException{
		// The old highlight is forgotten without restoring its colour, because its widget belongs
		// to the previous format.
		_field = null;
		_fieldColor = null;
		try{
			table1.removeAll();
			if(fields == null ) return;
			// One array is reused for every row, but each iteration overwrites all nine entries,
			// so no values carry over between rows.
			String[] vals = new String[colName.length];
			for(VideoField f : fields){
				// The file name comes from the field's grandparent, and the record name from its
				// parent.
				vals[0] = f.getFather().getFather().getVideoName().trim();
				vals[1] = f.getFather().getRecordName().trim();
				vals[2] = f.getFieldName().trim();
				vals[3] = "no"; //hidden
				vals[4] = "no"; //protected
				vals[5] = "";	//visualizzazione custom
				vals[6] = "";	//parametri
				vals[7] = "no";	//set default
				vals[8] = "";	//valore di default
				TableItem ti = new TableItem(table1,SWT.NONE);
				// A non-null result means a saved rule exists, so the row turns green; rows that
				// keep the defaults keep the default background.
				String[] vls = repSqlValues(vals);
				if(vls != null){
					vals = vls;
					ti.setBackground(table1.getDisplay().getSystemColor(SWT.COLOR_GREEN));
				}
				ti.setText(vals);
			}
		}
		catch (Exception e) {
			throw new VideoException("Errore in fase di creazione tabella",e);
		}
	}
	
	private String[] repSqlValues(String[] vals) throws IntViewException{
		try {
			// The four key values are quoted with sqlQuote before they are concatenated into the
			// literal.
			String sql = "select * from ivfieldrules where ivuser='"+sqlQuote(managedUsr)+
			"'  and ivfield='"+sqlQuote(vals[2])+"' and ivrecord='"+sqlQuote(vals[1])+"' and ivfile='"+sqlQuote(vals[0])+"'";
			ResultSet rs = agent.executeSelect(sql, false);
			// Only the first matching row is used; with none the select is closed all the same.
			if(!rs.next()) {
				agent.closeSelect(rs);
				return null;
			}
			// Booleans become "si" or "no", the same words used by the defaults and by the
			// editor's check.
			vals[3] = rs.getBoolean("ivhidden")? "si" : "no";
			vals[4] = rs.getBoolean("ivprotected")? "si" : "no";
			vals[5] = rs.getString("ivcclass");
			vals[6] = rs.getString("ivvclassparms");
			vals[7] = rs.getBoolean("ivsetdft")? "si" : "no";
			vals[8] = rs.getString("ivdftval");
			agent.closeSelect(rs);
			rs.close();
			// Returns the argument array, modified in place.
			return vals; 
		}
		catch (IntViewException e) {
			throw e;
		} catch (Exception e) {
			throw new SqlException("Errore reperimento dati video",e);
		}
	}

	// raddoppia gli apici per l'uso in un literal SQL
	private static String sqlQuote(String s) {
		// Example: O'Brien becomes O''Brien.
		return s == null ? null : s.replace("'", "''");
	}
	
	/**
	 * The widget currently shown in magenta, and the background it had before.
	 */
	private Control _field = null;
	private Color _fieldColor = null;
	
}
