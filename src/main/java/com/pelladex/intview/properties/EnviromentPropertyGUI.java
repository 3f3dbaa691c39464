/*
 * Builds an SWT editor for an EnviromentProperty's region and scope, and moves values between the
 * widgets and that property. getUI creates a two-column Canvas of labelled spinners and radio
 * groups, then fills them through loadData. saveData copies the widget state back into the
 * property's existing VideoCoordinate and scope. Subclasses append their own widgets to the
 * returned composite and extend saveData. getUI must run before saveData or showErrMsgBox, because
 * both use widgets it creates.
 */
package com.pelladex.intview.properties;

import com.pelladex.intview.enums.EnviromentVideoScope;
import com.pelladex.intview.enums.VideoCoordinateType;
import com.pelladex.intview.video.VideoCoordinate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Spinner;

public class EnviromentPropertyGUI implements VideoGUI {

	/**
	 * saveData changes this object and its coordinate in place.
	 */
	private EnviromentProperty props = null;
	
	private Canvas cEnvProps = null;
	
	private Spinner
		sRowIni = null; 
		
	private Spinner
		sNumOfRows = null;
	
	private Spinner
		sColIni = null; 
	
	private Spinner
		sNumOfCols = null;
	
	private Button
		bRowAbs = null, bRowRel = null,
		bColAbs = null, bColRel = null;
	
	private Button
		bVideoNormal = null,
		bVideoWindow = null,
		bVideoBoth = null;
	
	public EnviromentPropertyGUI(EnviromentProperty props) {
		super();
		this.props = props;
	}

	@Override
	public Composite getUI(Composite parent) {
		cEnvProps = new Canvas(parent, SWT.NONE);
 		GridData gd = new GridData(GridData.FILL_VERTICAL|GridData.FILL_HORIZONTAL);
 		cEnvProps.setLayoutData(gd);
 		
 		GridLayout layout = new GridLayout(2, false);
 		cEnvProps.setLayout(layout);
 	
 		Label l = new Label(cEnvProps, SWT.NONE);
 		l.setText("Riga iniziale");
 		
 		sRowIni = new Spinner(cEnvProps, SWT.NONE);
 		// Row spinners allow 0 to 27 and column spinners 0 to 132. SWT moves a loaded value
 		// outside that range to the nearest limit.
 		sRowIni.setMinimum(0); sRowIni.setMaximum(27);
        
        Group g = new Group(cEnvProps, SWT.NONE);
        g.setText("Tipo di posizionamento");
        gd = new GridData(GridData.FILL_HORIZONTAL); 
        // Spanning both grid columns puts each radio group on its own line, below the spinner it
        // qualifies.
        gd.verticalSpan = 2;
        gd.horizontalSpan = 2;
        g.setLayoutData(gd); g.setLayout(new RowLayout(SWT.VERTICAL));
        bRowAbs = new Button(g, SWT.RADIO); bRowAbs.setText("Assoluto");
        bRowRel = new Button(g, SWT.RADIO); bRowRel.setText("Relativo a riga finale");
       
		l = new Label(cEnvProps, SWT.NONE);
		l.setText("Numero di righe");
        
        sNumOfRows = new Spinner(cEnvProps, SWT.NONE);
        sNumOfRows.setMinimum(0); sNumOfRows.setMaximum(27);
        
		l = new Label(cEnvProps, SWT.NONE);
		l.setText("Colonna iniziale");
		
		sColIni = new Spinner(cEnvProps, SWT.NONE);
		sColIni.setMinimum(0); sColIni.setMaximum(132);
		
        g = new Group(cEnvProps, SWT.NONE);
        g.setText("Tipo di posizionamento");
        gd = new GridData(GridData.FILL_HORIZONTAL); 
        gd.verticalSpan = 2;
        gd.horizontalSpan = 2;
        g.setLayoutData(gd); g.setLayout(new RowLayout(SWT.VERTICAL));
        bColAbs = new Button(g, SWT.RADIO); bColAbs.setText("Assoluto");
        bColRel = new Button(g, SWT.RADIO); bColRel.setText("Relativo a colonna finale");
        
		l = new Label(cEnvProps, SWT.NONE);
		l.setText("Numero di colonne");
        
        sNumOfCols = new Spinner(cEnvProps, SWT.NONE);
        sNumOfCols.setMinimum(0); sNumOfCols.setMaximum(132);

        g = new Group(cEnvProps, SWT.NONE);
        g.setText("Tipi di video da gestire");
        gd = new GridData(GridData.FILL_HORIZONTAL); 
        gd.verticalSpan = 2;
        gd.horizontalSpan = 2;
        g.setLayoutData(gd); g.setLayout(new RowLayout(SWT.VERTICAL));
        bVideoBoth = new Button(g, SWT.RADIO); bVideoBoth.setText("Tutti");
        bVideoNormal = new Button(g, SWT.RADIO); bVideoNormal.setText("Normali");
        bVideoWindow = new Button(g, SWT.RADIO); bVideoWindow.setText("Finestre");
        
       	loadData();

       	return cEnvProps;
	}

	private void loadData() {
		// Needs a coordinate on the property, which loadProperties creates. Its getters are called
		// without a null check.
		VideoCoordinate c = props.getCoordinate();
		EnviromentVideoScope s = props.getVideoScope();
		
		sRowIni.setSelection(c.getRowIni());
		sNumOfRows.setSelection(c.getNumOfRows());
		sColIni.setSelection(c.getColIni());
		sNumOfCols.setSelection(c.getNumOfCols());
		
		// Any type other than ABSOLUTE selects the relative button.
		if (c.getRowIniType() == VideoCoordinateType.ABSOLUTE) {
			bRowAbs.setSelection(true);
			bRowRel.setSelection(false);
		} else {
			bRowAbs.setSelection(false);
			bRowRel.setSelection(true);
		}
		
		if (c.getColIniType() == VideoCoordinateType.ABSOLUTE) {
			bColAbs.setSelection(true);
			bColRel.setSelection(false);
		} else {
			bColAbs.setSelection(false);
			bColRel.setSelection(true);
		}
		
		// Any scope other than BOTH or NORMAL selects the Finestre button.
		if (s == EnviromentVideoScope.BOTH) {
			bVideoBoth.setSelection(true);
			bVideoNormal.setSelection(false);
			bVideoWindow.setSelection(false);
		} else if (s == EnviromentVideoScope.NORMAL) {
			bVideoBoth.setSelection(false);
			bVideoNormal.setSelection(true);
			bVideoWindow.setSelection(false);
		} else {
			bVideoBoth.setSelection(false);
			bVideoNormal.setSelection(false);
			bVideoWindow.setSelection(true);
		}
	}

	public void saveData() throws Exception {
		VideoCoordinate c = props.getCoordinate();
		
		// Writes into the same VideoCoordinate object the property holds, so no setCoordinate call
		// is needed.
		c.setRowIni(sRowIni.getSelection());
		c.setNumOfRows(sNumOfRows.getSelection());
		c.setColIni(sColIni.getSelection());
		c.setNumOfCols(sNumOfCols.getSelection());
		
		// When the absolute button is not selected, the relative type is stored: BOTTOM_RELATIVE
		// for rows and RIGHT_RELATIVE for columns.
		if (bRowAbs.getSelection())
			c.setRowIniType(VideoCoordinateType.ABSOLUTE);
		else
			c.setRowIniType(VideoCoordinateType.BOTTOM_RELATIVE);
		
		if (bColAbs.getSelection())
			c.setColIniType(VideoCoordinateType.ABSOLUTE);
		else
			c.setColIniType(VideoCoordinateType.RIGHT_RELATIVE);
		
		// If neither Tutti nor Normali is selected, WINDOW is stored.
		if (bVideoBoth.getSelection())
			props.setVideoScope(EnviromentVideoScope.BOTH);
		else if (bVideoNormal.getSelection())
			props.setVideoScope(EnviromentVideoScope.NORMAL);
		else
			props.setVideoScope(EnviromentVideoScope.WINDOW);
	}
	
	protected void showErrMsgBox(String title, String text) {
		MessageBox mb = new MessageBox(cEnvProps.getShell(), SWT.ICON_ERROR | SWT.OK);
		mb.setMessage(text);
		mb.setText(title);
		mb.open();
	}

	public void disposeUI() {
		try {
			// The null and isDisposed checks let this run before getUI or more than once. Any
			// exception from dispose is caught and ignored.
			if (cEnvProps != null && !cEnvProps.isDisposed())
				cEnvProps.dispose();
		} catch (Exception e) {
		}
	}

	protected EnviromentProperty getProps() {
		return props;
	}

}
