/*
 * A modal SWT dialog that edits the document filters held by a FiltersManager, one grid row per
 * filter. Each row holds four widgets (type combo, operator combo, value text, remove button),
 * recorded in videoMap under its remove button. open builds the window, turns every stored filter
 * into a row through addFilter, and then runs the event loop; closing the shell rebuilds the
 * manager's list from the rows in save. Type combo indexes 0 to 3 are the fixed name, description
 * and date filters, and 4 onward are the attributes in attributeMgr order. loadDescrs,
 * loadFilters, save and the type listener all rely on this layout. Value texts of SQL attributes
 * get an AttributeChecker, kept in attribsChk until the row changes type, is removed or the shell
 * closes.
 */
package com.pelladex.intview.extensions.documents.filters;

import com.pelladex.intview.commons.IntViewErrorMessage;
import com.pelladex.intview.exceptions.IntViewException;
import com.pelladex.intview.extensions.documents.attributes.AttributeChecker;
import com.pelladex.intview.extensions.documents.attributes.AttributeType;
import com.pelladex.intview.extensions.documents.attributes.DocsAttribute;
import com.pelladex.intview.extensions.documents.attributes.DocsAttributeManager;
import com.pelladex.intview.extensions.documents.filters.DocFilter.FilterType;
import com.pelladex.intview.extensions.documents.filters.DocFilter.OperatorType;
import com.pelladex.intview.video.customwidgets.CustDateChoser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

/**
 * The dialog is its own Listener for the add button, every remove button and the shell's Close
 * event, all dispatched by handleEvent.
 */
public class FiltersEditor extends Dialog implements Listener 
{
	private Shell shell=null;
	private FiltersManager filtersMgr=null;
	private DocsAttributeManager attributeMgr=null;
	/**
	 * Four fixed entries followed by one description per attribute; save maps an index above 3
	 * back to attribute index minus 4.
	 */
	private String [] filtersDesc=null;
	/**
	 * Same order as OperatorType.values(), so select(0) picks EQ's description.
	 */
	private String [] operatorsDesc=null;
	private Composite parent=null;	
	private ScrolledComposite scrollComposite=null;
	private Button bAdd=null;
	// pulsante di rimozione -> widget della riga del filtro
	private HashMap<Widget, Widget []> videoMap=null;
	/**
	 * Keyed by the row's value Text; only rows whose attribute is of type SQL have an entry.
	 */
	private HashMap<Widget, AttributeChecker> attribsChk=null;

	public FiltersEditor(Shell shlParent, FiltersManager filtersMgr, DocsAttributeManager attributeMgr ) 
	{		
		super(shlParent);
		this.filtersMgr = filtersMgr;
		this.attributeMgr = attributeMgr;
	}

	/**
	 * loadUI must run before loadFilters, because addFilter needs parent and both maps. The call
	 * blocks until the shell is disposed and always returns true.
	 */
	public boolean open() throws Exception
	{
		setText("Gestione filtri");
		Shell parent = getParent();
		shell = new Shell (parent,SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setSize(600,400);
		shell.setText(getText());
		shell.setImage(parent.getImage());
		loadUI();
		loadFilters();
		shell.open();
		Display display = parent.getDisplay();
	while (!shell.isDisposed()) 
		{
		if (!display.readAndDispatch()) display.sleep();
		}
		return true;
	}

	private void loadFilters() throws Exception
	{
		Widget w [];
		Combo c;
		Text t;
		Date d;
		DocFilter dc;
		// Same pattern that save parses, so a stored date survives a reopen and save.
		SimpleDateFormat sdf = new SimpleDateFormat ("dd-MM-yyyy");
		Enumeration<DocFilter> filters = filtersMgr.getFilters();
		while (filters.hasMoreElements())
		{
			dc = filters.nextElement();
			w = addFilter();
			c = (Combo) w[0];
			t = (Text) w[2];
			// The combo index chosen here must match filtersDesc; date rows become read-only
			// because their value comes from the calendar.
			switch (dc.getFilterType())
			{
			case DOC_NAME:c.select(0);;t.setText(dc.getFilterText());break;
			case DOC_DESCRIPTION:c.select(1);t.setText(dc.getFilterText());break;
			case DOC_CREATION_DATE:c.select(2);d = dc.getFilterDate(); 
										t.setEditable(false);
										if (d!=null) t.setText(sdf.format(d));break;
			case DOC_MODIF_DATE:c.select(3);d = dc.getFilterDate(); 
										t.setEditable(false);
										if (d!=null) t.setText(sdf.format(d));break;
			// Attribute filters are matched in the combo by description text, and
			// getDocAttribute() is expected to be non-null here.
			default:
				c.setText(dc.getDocAttribute().getAttributeDescr());
				t.setText(dc.getFilterText());
				if (dc.getDocAttribute().getAttributeType() == AttributeType.SQL)
				{
					t.setBackground(t.getDisplay().getSystemColor(SWT.COLOR_CYAN));
					AttributeChecker ac = new AttributeChecker (dc.getDocAttribute());
					ac.joinVideo(t, attributeMgr.getAgent());						
					attribsChk.put(t, ac);
				}
			}
			// The operator is restored by description, which save turns back into an OperatorType
			// through getConditionByDescr.
			c = (Combo) w[1];
			c.setText(dc.getConditionType().getDescription());
		}
	}

	/**
	 * Both maps are created here, before any row exists. The add button spans all four columns, so
	 * each later group of four widgets fills one row.
	 */
	private void loadUI()
	{
		videoMap = new HashMap<Widget, Widget [] >();
		attribsChk = new HashMap<Widget, AttributeChecker> ();
		loadDescrs();
		shell.setLayout (new FillLayout ());	
		this.scrollComposite = new ScrolledComposite (shell,SWT.BORDER|SWT.V_SCROLL);
		parent = new Composite (scrollComposite,SWT.NONE);
		GridLayout layout = new GridLayout (4,false);
		parent.setLayout(layout);
		bAdd = new Button (parent, SWT.PUSH);
		GridData gd = new GridData ();
		gd.widthHint = 50;
		gd.horizontalSpan = 4;
		bAdd.setLayoutData (gd);	
		bAdd.setText("+");
		bAdd.setToolTipText ("Aggiunta di un nuovo filtro");
		bAdd.addListener ( SWT.Selection, this);
		this.scrollComposite.setContent(parent);
		this.scrollComposite.setExpandVertical(true);
		this.scrollComposite.setExpandHorizontal(true);
		// Recomputing the minimum height at the current width makes the vertical scrollbar appear
		// once the rows outgrow the window.
		scrollComposite.addControlListener(new ControlAdapter ()
		{
		public void controlResized (ControlEvent e) 
				{
				Rectangle r = scrollComposite.getClientArea();
				scrollComposite.setMinSize(parent.computeSize(r.width, SWT.DEFAULT));
				}
		});
		// Closing the shell releases the checkers and runs save through handleEvent.
		shell.addListener (SWT.Close, this);
	}

	private void loadDescrs()
	{
		// For example, with 3 attributes size is 7; i starts at 3 and is pre-incremented, so the
		// attributes land at indexes 4, 5 and 6.
		int size = attributeMgr.getAttributes().size()+4;
		this.filtersDesc = new String [size];
		this.filtersDesc[0] = "Nome del documento";
		this.filtersDesc[1] = "Descrizione del documento";
		this.filtersDesc[2] = "Data creazione";
		this.filtersDesc[3] = "Data modifica";
		int i=3;
		for (DocsAttribute da : attributeMgr.getAttributes())
		{
			this.filtersDesc[++i] = da.getAttributeDescr();
		}
		size = DocFilter.OperatorType.values().length;
		this.operatorsDesc = new String [size];
		i=-1;
		for (OperatorType o : OperatorType.values())
		{
			this.operatorsDesc[++i] = o.getDescription();
		}
	}
	/* (non-Javadoc)
	 * @see java.lang.Object#finalize()
	 */
	protected void finalize() throws Throwable 
	{
		// Releases any checkers still joined and disposes the shell if it is still open.
		if (attribsChk != null)
		for (AttributeChecker ac : attribsChk.values())
		{
			ac.unjoinVideo();		
		}
		if (!shell.isDisposed()) shell.dispose();
		super.finalize();
	}

	private void showErrMsgBox (String title,String text)
	{
		MessageBox mb = new MessageBox (shell,SWT.ICON_ERROR | SWT.OK);
		mb.setMessage(text);
		mb.setText(title);
		mb.open();
	}

	/**
	 * IntViewException goes to the application's own error dialog; any other exception goes to a
	 * plain message box.
	 */
	private void showErrMsgBox (IntViewException exerr)
	{
		IntViewErrorMessage ivm = new IntViewErrorMessage (shell);
		ivm.open(exerr);
	}
	/* (non-Javadoc)
	 * @see org.eclipse.swt.widgets.Listener#handleEvent(org.eclipse.swt.widgets.Event)
	 */
	public void handleEvent (Event event) 
	{		
		try 
		{
		// A remove button is recognised by being a key of videoMap. Any exception, including a
		// date parse failure in save, is shown in a dialog rather than leaving the listener.
		if (event.widget == bAdd) addFilter();
		if (videoMap.containsKey(event.widget))
		{
		Widget [] tra = videoMap.get(event.widget);
		videoMap.remove(event.widget);
		// The row's checker, if any, is released with its value text.
		AttributeChecker ac = attribsChk.remove(tra[2]);
		if (ac != null) ac.unjoinVideo();
		for (Widget w : tra)
			{
			if (!w.isDisposed()) w.dispose();
			}
		// Relays out the grid so the remaining rows close the gap.
		rebuildVideo();	
		}
		if (event.widget == shell) 
			{
			// The checkers are released with the window, before its widgets go.
			for (AttributeChecker ac : attribsChk.values()) ac.unjoinVideo();
			attribsChk.clear();
			// Runs after the checkers are cleared, so save reads only the widget texts.
			save();
			}
		}
	catch (IntViewException e)
		{
		showErrMsgBox(e);
		}
	catch (Exception e)
		{
		showErrMsgBox("Errore", e.toString());
		}		
	}
	/**
	 * @throws Exception
	 */
	private void save() throws Exception
	{
		// The manager's list is replaced as a whole. HashMap iteration order is unspecified, so
		// the saved order need not match the on-screen order.
		SimpleDateFormat sdf = new SimpleDateFormat ("dd-MM-yyyy");
		filtersMgr.clearFilters();
		for (Widget [] w : videoMap.values())
		{
		DocFilter df = new DocFilter ();
		// The operator is null when the combo text matches no description.
		df.setConditionType(OperatorType.getConditionByDescr(((Combo)w[1]).getText())); 
		int i = ((Combo)w[0]).getSelectionIndex();
		String txt = ((Text)w[2]).getText();
		switch (i)
			{
			case 0: df.setFilterType(FilterType.DOC_NAME);df.setFilterText(txt);break;
			case 1: df.setFilterType(FilterType.DOC_DESCRIPTION);df.setFilterText(txt);break;
			// An empty date text leaves filterDate null; text that does not fit the pattern throws
			// here.
			case 2: df.setFilterType(FilterType.DOC_CREATION_DATE);if (!txt.isEmpty()) df.setFilterDate(sdf.parse(txt));break;
			case 3: df.setFilterType(FilterType.DOC_MODIF_DATE);if (!txt.isEmpty()) df.setFilterDate(sdf.parse(txt));break;
			default:df.setFilterType(FilterType.ATTRIBUTE_FILTER);
					// For example, index 5 stores the attribute at position 1.
					df.setDocAttribute(attributeMgr.getAttributes().elementAt(i-4));
					df.setFilterText(txt);break;				
			}
		filtersMgr.addFilter(df);
		}
	}
	/**
	 * @return Widget[]
	 */
	private Widget [] addFilter() throws Exception
	{
		// The four widgets are created in column order so they fill exactly one row of the
		// 4-column grid.
		final Combo cType = new Combo (parent,SWT.PUSH);
		cType.setItems(filtersDesc);
		cType.select(0);
		Combo cOperator = new Combo (parent,SWT.PUSH);
		cOperator.setItems(operatorsDesc);
		cOperator.select(0);
		final Text tValue = new Text (parent,SWT.BORDER);
		GridData gd = new GridData (GridData.FILL_HORIZONTAL);
		tValue.setLayoutData(gd);
		gd.grabExcessHorizontalSpace=true;
		Button bRemove = new Button (parent, SWT.PUSH);
		gd = new GridData ();
		gd.widthHint = 50;
		bRemove.setLayoutData (gd);
		bRemove.setText("-");
		bRemove.setToolTipText ("Rimuovi questo filtro");
		bRemove.addListener ( SWT.Selection, this);
		// A type change clears the value and releases any old checker before setting up the new
		// type. A date type opens a calendar, and an SQL attribute joins a fresh checker.
		cType.addListener(SWT.Selection, new Listener ()
		{
			public void handleEvent(Event event) 
				{
				AttributeChecker ac;
				tValue.setEditable(true);
				tValue.setText("");
				tValue.setBackground(tValue.getDisplay().getSystemColor(SWT.COLOR_WHITE));
				if ((ac = attribsChk.get(tValue)) != null)
				{
					ac.unjoinVideo();
					attribsChk.remove(tValue);
				}
				int sel = cType.getSelectionIndex();
				if (sel == 2 ||sel == 3)
				{
					tValue.setEditable(false);
					CustDateChoser cdc = new CustDateChoser (event.display.getActiveShell());
					// posizione assoluta del campo per aprire il calendario sopra di esso
					int x = tValue.getLocation().x;
					int y = tValue.getLocation().y;
					Composite father = tValue.getParent();
					// Adds the location of each ancestor returned by getParent to place the
					// calendar relative to the field.
					while (father!=null)
					{
						x+= father.getLocation().x;
						y+= father.getLocation().y;
						father = father.getParent();
					}				
					// A null result leaves the text empty; the fields are written without zero
					// padding, which the dd-MM-yyyy parse in save still accepts.
					int [] dat = cdc.open (x,y);
					if (dat !=null)
					{
						String gg = Integer.toString(dat[0]);
						String mm = Integer.toString(dat[1]);
						String aaaa = Integer.toString(dat[2]);
						tValue.setText(gg+"-"+mm+"-"+aaaa);
					}					
				}
				// Indexes above 3 are attributes; the same minus-4 mapping as save.
				if (sel > 3)
					{
						DocsAttribute da = attributeMgr.getAttributes().get(sel-4);
						if (da==null) return;
						if (da.getAttributeType() == AttributeType.SQL)
						{
							tValue.setBackground(tValue.getDisplay().getSystemColor(SWT.COLOR_CYAN));
							ac = new AttributeChecker (da);
							ac.joinVideo(tValue, attributeMgr.getAgent());	
							attribsChk.put(tValue, ac);
						}
					}	
				}
		}
		);			
		rebuildVideo();
		Widget [] tra = new Widget [4];
		tra[0] = cType;
		tra[1] = cOperator;
		tra[2] = tValue;
		tra[3] = bRemove;
		// Keyed by the remove button so handleEvent can find the whole row from the clicked
		// widget.
		this.videoMap.put(bRemove,tra);
		return tra;
	}

	/**
	 * layout(true) drops cached sizes, then the minimum size is recomputed as the resize listener
	 * does.
	 */
	private void rebuildVideo() throws Exception
	{
		parent.layout(true); 
		Rectangle r = scrollComposite.getClientArea();
		scrollComposite.setMinSize(parent.computeSize(r.width, SWT.DEFAULT));
	}
}
