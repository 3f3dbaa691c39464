/*
 * Extends the shared region editor with text fields for a CommandProperty's two prefixes and
 * separator. The fields are filled from the property when the UI is built and are copied back on
 * save, after the parent saves its own fields.
 */
package com.pelladex.intview.properties;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class CommandPropertyGUI extends EnviromentPropertyGUI{

	private Text
		tCfPrefix = null,
		tEnterPrefix = null,
		tCharSeparator = null;
	
	public CommandPropertyGUI(EnviromentProperty props) {
		super(props);
	}

	@Override
	public Composite getUI(Composite parent) {
		// The parent returns its two-column grid, so each label and text field below takes one
		// cell, and each pair forms a row.
		Composite cmp = super.getUI(parent);
		
		Label l = new Label(cmp, SWT.NONE);
		l.setText("Prefisso tasti di command");
		
		tCfPrefix = new Text(cmp, SWT.NONE);
        tCfPrefix.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        
		l = new Label(cmp, SWT.NONE);
		l.setText("Prefisso tasto invio");
		
		tEnterPrefix = new Text(cmp, SWT.NONE);
        tEnterPrefix.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        
		l = new Label(cmp, SWT.NONE);
		l.setText("Carattere di separazione tasto/valore");
		
		tCharSeparator = new Text(cmp, SWT.NONE);
		// Limits the separator to one character. Unlike the prefix fields, this field gets no
		// horizontal fill.
		tCharSeparator.setTextLimit(1);
        
		l = new Label(cmp, SWT.NONE);
		l.setText("Separare prefissi multipli\ncon il carattere ;");
		
		loadData();
		
		return cmp;
	}

	private void loadData() {
		// For any other property type, the three fields stay empty.
		if (!(getProps() instanceof CommandProperty)) return;
		CommandProperty cp = (CommandProperty) getProps();
		
		String s = cp.getCfPrefix();
		if (s != null) tCfPrefix.setText(s);
		
		s = cp.getEnterPrefix();
		if (s != null) tEnterPrefix.setText(s);
		
		s = cp.getCharSeparator();
		if (s != null) tCharSeparator.setText(s);
	}
	
	@Override
	public void saveData() throws Exception {
		// The parent stores the coordinates and scope first. The instanceof check then skips the
		// command fields for every other property type.
		super.saveData();
		
		if (!(getProps() instanceof CommandProperty)) return;
		CommandProperty cp = (CommandProperty) getProps();
		
		cp.setCfPrefix(tCfPrefix.getText());
		cp.setEnterPrefix(tEnterPrefix.getText());
		cp.setCharSeparator(tCharSeparator.getText());
	}

}
