package com.pelladex.intview.sql;

import com.pelladex.intview.commons.IntViewErrorMessage;
import com.pelladex.intview.events.SqlSelectionEvent;
import com.pelladex.intview.events.SqlUpdateEvent;
import com.pelladex.intview.exceptions.IntViewException;
import com.pelladex.intview.exceptions.SqlException;
import com.pelladex.intview.listeners.SqlSelectionListener;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * <H1>UI Component</H1>
 * <P>Component used to show data queried by intview through SqlAgent:</P>
 * <PRE>
 * SqlAgent agent = new SqlAgent(adapter);
 * SqlViewer sqlv = new SqlViewer(agent);
 * sqlv.setSqlString(sql);
 * sqlv.startSql(video);
 * ...
 * sqlv.rowDown();
 * ...
 * </PRE>
 */
public class SqlViewer implements Listener 
{
	// reference to sql agent
	private SqlAgent agent = null;

	// query string, and internal query (to handle filtering and selection)
	private String sqlString = null;
	/**
	 * Working copy of sqlString with filters and ORDER BY applied; reset to sqlString by startSql
	 * and clearSqlFilters.
	 */
	private String intSqlString = null;

	// alternate colors (white and yellow)
	private Color even = null;
	private Color odd = null;  

	private boolean activeSelect = false; // true if select query waits for fetching other rows

	/**
	 * Rows appended since the result set was last opened; also sets row color parity.
	 */
	private int rowsRead = 0;

	/**
	 * Number of rows to read on first loading or on clicking by vertical scrollbar elements
	 */
	public static final int MAX_ROWS_PER_SELECT = 64;

	//	 used to understand constraints on sql query (group by)
	private boolean sqlConstraints = false;
	// used to understand if sql query is a select-type query
	private boolean sqlSelection = false; 

	// used to show data as a table
	private Table intTable = null; 

	// used to remember resultset associated with agent
	private ResultSet intResSet = null;

	// listener for right click on table (filter popup menu)
	private Listener filterList = null; 

	private Vector<SqlSelectionListener> selectionList = null;	

	/**
	 * Constructor for class
	 */
	public SqlViewer(SqlAgent agent)
	{
		this.agent = agent; // associate database agent
		sqlString = null;
		intSqlString = null;
		activeSelect = false;
		even = null;
		odd = null;
		rowsRead = 0;
		selectionList = new Vector<SqlSelectionListener>();
	}

	/**
	 * Check for constraints and selection sql string
	 */
	private String chkSqlString(String sql)
	{
		// Any "group by" in the text disables column sorting; only statements starting with
		// "select" are shown in a table, all others run as updates.
		sqlConstraints = sql.toLowerCase().contains("group by");
		sqlSelection = sql.trim().toLowerCase().startsWith("select");
		return sql;
	}

	/**
	 * Load UI component and return it, executing sql query in database
	 */
	public Composite startSql(Composite video) throws IntViewException
	{
		try
		{
			// Each start discards filters and sorting by going back to the plain query;
			// setSqlString must have been called first so sqlSelection is current.
			intSqlString = sqlString;
			if (sqlSelection) return videoSql(video);
			else return updateSql();
		}
		catch(IntViewException e) { throw e; }
		catch(Exception e) { throw new SqlException("Errore in fase di caricamento SQL", e); }
	}

	private Composite updateSql() throws Exception
	{
		// Returns null because an update shows no component; listeners receive the affected row
		// count instead.
		int num = agent.executeUpdate(intSqlString);
		fireSqlUpdateEvent(new SqlUpdateEvent(this, "Sql eseguito, gestite " + Integer.toString(num) + " righe"));
		return null;
	}

	/**
	 * Handle graphic loading and selection query
	 */
	private Composite videoSql(Composite video) throws Exception
	{
		// create colors
		if (even == null) even = video.getDisplay().getSystemColor(SWT.COLOR_WHITE);
		if (odd == null) odd = video.getDisplay().getSystemColor(SWT.COLOR_YELLOW);

		// The result set must exist before the header is built, since columns come from its
		// metadata.
		loadResultSet(); // reload resultset associated to query

		// build internal table
		if (intTable == null || intTable.isDisposed()) buildTable(video);		

		// load name and label for columns
		final String[][] namLab = getColumnNameAndLabel(intResSet.getMetaData());
		loadTable(namLab); // now table is loaded with columns information

		// start executing query, and loading rows
		executeSql(false);

		// pack columns with correct width
		for (TableColumn t : intTable.getColumns()) t.pack();

		// build and associate popup menu (right button)
		if (filterList != null) intTable.removeListener(SWT.MouseDown, filterList);
		// The table is reused across starts, so the old popup listener is removed above to keep
		// one menu per click.
		filterList = new Listener()
		{
			public void handleEvent(Event event)
			{
				try 
				{
					if (event.button != 3) return;
					Rectangle r = intTable.getClientArea(); // relative to table
					if (!r.contains(event.x, event.y)) return;

					// find the clicked column and its value in the selected row
					int idx = intTable.getSelectionIndex();
					int col = -1;
					String selVal = "";
	            	if (idx >= 0)
	            	{
		            	for (int i = 0; i < intTable.getColumnCount(); i++)
		            	{
		            		r = intTable.getItem(idx).getBounds(i); // get item bounds
		            		if (event.x >= r.x && event.x <= (r.x + r.width)) 
		            		{
		            			col = i; // found column
		            			selVal = intTable.getItem(idx).getText(i);
		            			break;
		            		}
		            	}
	            	}
	            	final int column = col;
	            	final String selectedVal = selVal;

					// compute position for popup menu 
					Composite c = intTable.getParent();
					int tX = event.x;
					int tY = event.y;
					// Adds each ancestor's origin to move the click point toward display
					// coordinates for the menu and the filter dialog.
					while (c != null)
					{
						tX += c.getBounds().x;
						tY += c.getBounds().y;
						c = c.getParent();
					}
					final int cX = tX, cY = tY; // copy for reusing into inner-classes

					// show popup menu with commands
					MenuItem mi = null;
					Menu popup = new Menu(intTable.getShell(), SWT.POP_UP);

					mi = new MenuItem(popup, SWT.PUSH);
					mi.setText("Elimina filtri");
					mi.addListener(SWT.Selection, new Listener()
					{
						public void handleEvent(Event event)
						{
							try { clearSqlFilters(); }
							catch(Exception e)
							{ 
								showErrMsgBox("Errore", e.toString()); 
							}
						}
					});

					if (column != -1)
					{
						mi = new MenuItem(popup, SWT.PUSH);
						mi.setText("Nuovo filtro");
						mi.addListener(SWT.Selection, new Listener()
						{
							public void handleEvent(Event event)
							{
								SqlViewerFilter svf = new SqlViewerFilter(intTable.getShell());
								// open blocks until the dialog closes; null means it was left
								// without Enter, so no filter is added.
								String fV = svf.open(cX, cY);
								try 
								{
									if (fV != null)
									{
										addSqlFilter(namLab[column][0], fV, false);
									}
								}
								catch(Exception e)
								{ 
									showErrMsgBox("Errore", e.toString()); 
								}
							}
						});
						mi = new MenuItem(popup, SWT.PUSH);
						mi.setText("Nuovo filtro esclusione");
						mi.addListener(SWT.Selection, new Listener()
						{
							public void handleEvent(Event event)
							{
								SqlViewerFilter svf = new SqlViewerFilter(intTable.getShell());
								String fV = svf.open(cX, cY);
								try 
								{
									if (fV != null)
									{
										addSqlFilter(namLab[column][0], fV, true);
									}
								}
								catch(Exception e)
								{ 
									showErrMsgBox("Errore", e.toString()); 
								}
							}
						});
						mi = new MenuItem(popup, SWT.PUSH);
						mi.setText("Nuovo filtro per valore " + selectedVal);
						mi.addListener(SWT.Selection, new Listener()
						{
							public void handleEvent(Event event)
							{
								try { addSqlFilter(namLab[column][0], selectedVal, false); }
								catch(Exception e)
								{ 
									showErrMsgBox("Errore", e.toString()); 
								}
							}
						});
						mi = new MenuItem(popup, SWT.PUSH);
						mi.setText("Nuovo filtro per esclusione " + selectedVal);
						mi.addListener(SWT.Selection, new Listener()
						{
							public void handleEvent(Event event)
							{
								try { addSqlFilter(namLab[column][0], selectedVal, true); }
								catch(Exception e)
								{ 
									showErrMsgBox("Errore", e.toString()); 
								}
							}
						});
					}

					popup.setLocation(cX, cY);
					popup.setVisible(true);
				}
				catch(Exception e)
				{
					showErrMsgBox("Errore", e.toString());
				}
			}
		};
		intTable.addListener(SWT.MouseDown, filterList);

		return intTable;
	}

	/**
	 * (Re)execute select query for current internal SQL string
	 * and store the resulting result set
	 */
	private void loadResultSet() throws Exception
	{
		// The previous result set is closed before a new one is opened; activeSelect is set only
		// after executeSelect succeeds, so a failed query leaves nothing marked open.
		if (activeSelect) // close a possible open-ended query 
		{
			activeSelect = false;
			agent.closeSelect(intResSet);
		}
		intResSet = agent.executeSelect(intSqlString, false);
		// reposition counters
		rowsRead = 0;
		// now activate
		activeSelect = true;
	}

	/**
	 * Return a fill containing 2 elements per each column of metadata,
	 * the first containing column name, and the second containing its label
	 */
	private String[][] getColumnNameAndLabel(ResultSetMetaData metaData) throws Exception
	{
		String fill[][] = new String[metaData.getColumnCount()][2];
		for (int i = 0; i < metaData.getColumnCount(); i++)
		{
			// A label like "Header@column" is split: the part before @ is shown as the header and
			// the part after is the column name used in filters and ORDER BY. Without @ both are
			// the label.
			fill[i][0] = metaData.getColumnLabel(i+1);
			int x = fill[i][0].indexOf('@');
			if (x != -1)
			{
				fill[i][1] = fill[i][0].substring(0, x);
				fill[i][0] = fill[i][0].substring(x+1);
			}
			else fill[i][1] = metaData.getColumnLabel(i+1);
		}
		return fill;
	}

	/**
	 * This rebuild the internal sql table, loading again the metadata
	 * and labels, assigning column names and labels, resetting events etc
	 */
	private void loadTable(final String namLab[][]) throws Exception
	{
		intTable.removeAll(); // remove possible rows
		// remove old columns 
		for (TableColumn t : intTable.getColumns()) t.dispose();
		// setting columns
		for (int i = 0; i < namLab.length; i++)
		{
			final String colName = namLab[i][0], lab = namLab[i][1];
			TableColumn t = new TableColumn (intTable, SWT.NONE);
			t.setWidth(50);
			t.setText(lab);
			// add listener only if it is possible order by column
			if (!sqlConstraints) t.addListener (SWT.Selection, new Listener()
			{
				public void handleEvent (Event event) 
				{
					// removes an old order by and replace by this
					// verify if last order by ends with desc
					int i = intSqlString.toLowerCase().indexOf("order by");
					// Clicking the column already sorted ascending appends " desc"; any other
					// suffix, including "name desc", compares unequal, so the next click sorts
					// ascending again.
					String descend = (i != -1 && intSqlString.substring(i+8).trim().equals(colName))?" desc":"";
					// removes orderby (it is the last)
					i = intSqlString.toLowerCase().indexOf("order by");
					// Everything from the first "order by" onward is dropped, so this relies on
					// ORDER BY being the last clause of the query.
					if (i != -1) intSqlString = intSqlString.substring(0, i);
					intSqlString += " order by " + colName + descend;
					executeSql(true);
				}
			});
		}
	}

	/**
	 * Remove filtering on sql query
	 */
	private void clearSqlFilters() throws Exception
	{
		intSqlString = sqlString;
		executeSql(true);
	}
	
	/**
	 * Add filter on sql query and re-execute it
	 */
	private void addSqlFilter(String column, String value, boolean negationFilter) throws Exception
	{
		int i = intSqlString.toLowerCase().indexOf(" where "); // to compose and conditions in position
		int j = intSqlString.toLowerCase().indexOf(" order by "); // limit of where condition
		int z = intSqlString.toLowerCase().indexOf(" group by "); // limit of where condition
		int endWhere = z; 
		// endWhere is the earlier of " order by " and " group by ", or the end of the string when
		// neither appears; the new condition is spliced in just before it.
		if ((j != -1 && j < z) || endWhere == -1) endWhere = j;
		if (endWhere == -1) endWhere = intSqlString.length();
		int strWhere = i;
		String resultSql = "";
		if (strWhere != -1)
		{
			// Existing conditions are wrapped in parentheses so an OR inside them cannot absorb
			// the added AND; e.g. "select a from t where x=1 order by a" becomes "select a from t
			// where (x=1) and c = 'v'  order by a".
			resultSql += intSqlString.substring(0, strWhere+7) + "(" + intSqlString.substring(strWhere+7, endWhere) + ") and ";
		}
		else
		{
			resultSql += intSqlString.substring(0, endWhere) + " where ";
		}
		// escape quotes so the value stays a single string literal
		String quoted = value.replace("'", "''");
		// A value containing % becomes a LIKE pattern, any other value an equality; negationFilter
		// switches to NOT LIKE or <>. The column name is inserted as it stands.
		if (value.indexOf('%') != -1 && !negationFilter) resultSql += column + " like '" + quoted + "' ";
		else if (value.indexOf('%') != -1 && negationFilter) resultSql += column + " not like '" + quoted + "' ";
		else if (!negationFilter) resultSql += column + " = '" + quoted + "' ";
		else resultSql += column + " <> '" + quoted + "' ";
		if (endWhere != intSqlString.length()) 
			resultSql += intSqlString.substring(endWhere);
		intSqlString = resultSql;
		executeSql(true);
	}

	/**
	 * Handle execution and loading of sql statement in agent to form's data
	 * @param reSql true to reload the table with the new sql query and results
	 */
	private void executeSql(boolean reSql)
	{
		try 
		{
			if (reSql) 
			{
				// Rows are cleared before the query runs again, so the new batch starts on an
				// empty table with rowsRead at 0.
				intTable.removeAll();
				// re-execute query (performes close by side effects
				loadResultSet();
			}
			String txt[];
			// execute
			int limit = rowsRead + MAX_ROWS_PER_SELECT; // end index to read
			// Reads at most one batch past what is already loaded; with rowsRead at 64, rows 65 to
			// 128 are fetched. Stops early when the result set is exhausted.
			while(rowsRead < limit && intResSet.next())
			{
				txt = new String[intTable.getColumnCount()];
				for (int j = 0; j < txt.length; j++)
				{
					try 
					{
						// A SQL NULL makes getString return null, so indexOf throws and the catch
						// below stores an empty cell.
						String v = intResSet.getString(j+1);
						// Only the first line is kept: the cut is at the first \r if any, else the
						// first \n, else the first \t.
						int x = v.indexOf("\r");
						if (x == -1) x = v.indexOf("\n");
						if (x == -1) x = v.indexOf("\t");
						if (x != -1) v = v.substring(0, x);
						txt[j] = v;
						if (txt[j] == null) txt[j] = "";
					}
					catch(Exception e)
					{
						txt[j] = "";
					}
				}
				TableItem tr = new TableItem(intTable, SWT.NONE);
				tr.setText(txt);
				// setup colors
				if ((rowsRead % 2) == 0) tr.setBackground(even);
				else tr.setBackground(odd);
				// rowsRead keeps counting across batches, so colors keep alternating when more
				// rows are appended.
				rowsRead++;
			}
		}
		catch(IntViewException e)
		{
			showErrMsgBox(e);
		}
		catch(Exception e)
		{
			// Exceptions without a message are shown through toString instead.
			String msg = e.getMessage();
			if (msg == null) msg = e.toString();
			showErrMsgBox("Errore", msg);
		}
	}

	/**
	 * This processes an empty table registering events to it
	 */
	private void buildTable(Composite video) throws Exception
	{
		int style = SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION | SWT.HIDE_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL;
		intTable = new Table(video, style);
		intTable.setLinesVisible(true); 
		intTable.setHeaderVisible(true); 
		// process event on scroll vbar
		ScrollBar sb = intTable.getVerticalBar();
		sb.addSelectionListener(new SelectionListener()
				{
			public void widgetDefaultSelected(SelectionEvent ev) { /* do nothing */ }
			public void widgetSelected(SelectionEvent ev)
			{
				// fetch more rows when scrolling down (end, page down, arrow down)
				if (activeSelect && (ev.detail == SWT.END || ev.detail == SWT.PAGE_DOWN || ev.detail == SWT.ARROW_DOWN))
				{
					executeSql(false);
				}
			}
				});
		// redirect selection and default selection events to this viewer
		intTable.addListener(SWT.DefaultSelection, this);
		intTable.addListener(SWT.Selection, this);
	}

	/**
	 * Drops trailing spaces only, not tabs or other whitespace; throws on empty or all-blank
	 * input.
	 */
	private String rightTrim(String inp) throws Exception
	{
		int t = inp.length()-1;
		while(inp.charAt(t) == ' ') t--;
		if (t<0) return "";
		else return inp.substring(0, t+1);
	}

	/**
	 * 	Close agent select if it is not null
	 */
	public boolean close()
	{
		try 
		{
			selectionList.removeAllElements();
			// While a select is open, only its result set is closed and that result returned; the
			// table is disposed only when no select is active. Listeners are dropped either way.
			if (agent != null && activeSelect) return agent.closeSelect(intResSet);
			else if (intTable != null && !(intTable.isDisposed())) 
				intTable.dispose(); // now disposes table component
		}
		catch(Exception e) { /* do nothing */ }
		return true;
	}

	/**
	 * Show an error message box
	 */
	private void showErrMsgBox(String title, String text)
	{
		MessageBox mb = new MessageBox(intTable.getShell(), SWT.ICON_ERROR | SWT.OK);
		mb.setMessage(text);
		mb.setText(title);
		mb.open();		
	}

	/**
	 * Show an error message completing header from source of exception
	 */
	private void showErrMsgBox(IntViewException exc)
	{
		IntViewErrorMessage iwem = new IntViewErrorMessage(intTable.getShell());
		iwem.open(exc);
	}

	/**
	 * This procedure selects the next row and gives a selection event,
	 * loading more rows if required
	 * 
	 */
	public void rowDown()
	{
		if (intTable == null) return; // not created yet
		int k = intTable.getItemCount();
		if (k == 0) return; // no rows yer
		int i = intTable.getSelectionIndex();
		// Moving past the last loaded row fetches another batch; if none arrives the selection
		// stays on the last row. With no selection, -1 becomes 0.
		if (++i >= k) { executeSql(false); k = intTable.getItemCount(); }
		if (i >= k) i = k-1; // at end
		intTable.select(i);
		// simulate a selection
		Event evt = new Event();
		evt.type = SWT.Selection;
		this.handleEvent(evt);
	}
	
	/**
	 * This procedure selects the previous row and gives a selection event
	 */
	public void rowUp()
	{
		if (intTable == null) return; // not created yet
		int k = intTable.getItemCount();
		if (k == 0) return; // no rows yer
		int i = intTable.getSelectionIndex();
		// With no selection, -1 becomes -2 and is clamped to the first row.
		if (--i < 0) i = 0; // at start
		intTable.select(i);
		// simulate a selection
		Event evt = new Event();
		evt.type = SWT.Selection;
		this.handleEvent(evt);
	}

	public synchronized void addSqlSelectionListener(SqlSelectionListener listener) 
	{
		selectionList.add(listener);
	}

	public synchronized void removeSqlSelectionListener(SqlSelectionListener listener) 
	{
		selectionList.remove(listener);
	}

	protected void fireSqlDefaultSelectionEvent(SqlSelectionEvent sqlEvent) 
	{
		for(SqlSelectionListener i : selectionList) i.rowDefaultSelected(sqlEvent);
	}

	protected void fireSqlSelectionEvent(SqlSelectionEvent sqlEvent) 
	{
		for(SqlSelectionListener i : selectionList) i.rowSelected(sqlEvent);
	}

	protected void fireSqlUpdateEvent(SqlUpdateEvent sqlEvent) 
	{
		for(SqlSelectionListener i : selectionList) i.updateExecuted(sqlEvent);
	}

	/**
	 * Handle selection and default selection on table, generating
	 * event on listeners
	 */
	public void handleEvent(Event event) 
	{
		try
		{
			// Reads from the current selection, so rowDown and rowUp can pass an event that
			// carries only its type.
			int i = intTable.getSelectionIndex();
			if (i == -1) return; // nothing there
			String txt[] = new String[intTable.getColumnCount()];
			// try removing space from all fields
			for (int j = 0; j < txt.length; j++)
			{
				try 
				{
					// An empty or all-blank cell makes rightTrim throw and is stored as an empty
					// string.
					txt[j] = rightTrim(intTable.getItem(i).getText(j));
				}
				catch(Exception e) // error while trimming row on that position
				{
					txt[j] = "";
				}
			}
			if (event.type == SWT.Selection)
				fireSqlSelectionEvent(new SqlSelectionEvent(intTable.getItem(i), txt));
			else fireSqlDefaultSelectionEvent(new SqlSelectionEvent(intTable.getItem(i), txt));
		}
		catch(Exception e)
		{
			String msg = e.getMessage();
			if (msg == null) msg = e.toString();
			showErrMsgBox("Errore", msg);
		}
	}

	/**
	 * @return the sqlString
	 */
	public String getSqlString() {
		return sqlString;
	}

	/**
	 * @param sqlString the sqlString to set
	 */
	public void setSqlString(String sqlString) {
		this.sqlString = chkSqlString(sqlString);
	}

	@Override
	protected void finalize() throws Throwable 
	{
		// even and odd are the display's system colours, shared by the whole program: not disposed here
		super.finalize();
	}
	
}
