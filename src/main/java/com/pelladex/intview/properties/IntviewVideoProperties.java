/*
 * Shows a modal settings dialog with a tree of four property sections on the left and a toolbar
 * with save and exit buttons on top. open stores the PropertiesManager, builds the widgets, then
 * runs the SWT event loop until the shell is disposed, so the call blocks its caller. Choosing a
 * tree item disposes the current editor's widgets and switches actProps to the editor for that
 * section, building it from the manager's data the first time it is needed. The save button calls
 * saveData on whichever editor is current and shows any failure in an error box.
 */
package com.pelladex.intview.properties;

import com.pelladex.intview.enums.EnviromentPropertyType;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class IntviewVideoProperties extends Dialog implements SelectionListener {

	private Shell shell=null;
	private PropertiesManager manager=null;
	private ToolItem bOk=null;
	private Canvas cMain=null;
	/**
	 * Editor currently drawn in cMain; the tree listener replaces it and the save button acts on
	 * it, and loadUI sets it before the dialog is shown.
	 */
	private VideoGUI actProps=null;
	private Tree tChoice=null;
	/**
	 * Each section's editor is created on first selection and then kept, so returning to a section
	 * reuses the same instance instead of reading the manager again.
	 */
	private VideoPropertyGUI videoGUI=null;
	private CommandPropertyGUI commandGUI=null;
	private EnviromentPropertyGUI appNameGUI=null;
	private EnviromentPropertyGUI pgmTitleGUI=null;
	
	public IntviewVideoProperties(Shell shellParent) {
		super(shellParent);
	}

	/**
	 * Must run before anything else here, since loadUI and the loaders read manager and shell.
	 * Returns only after the dialog has closed, and the value is always true.
	 */
	public boolean open(PropertiesManager m) {
	
		manager=m;
		setText("Proprietà");
		Shell parent=getParent();
		shell=new Shell(parent,SWT.DIALOG_TRIM|SWT.APPLICATION_MODAL);
		shell.setText(getText());
		shell.setImage(parent.getImage());
		loadUI();
		shell.open();
		Display display = parent.getDisplay();
		// Keeps dispatching events until the shell is disposed, either by Esci or by the window's
		// close box.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		
		return true;
		
	}
	private void loadUI() {
		GridLayout layout=new GridLayout(1,false);
		shell.setLayout(layout);
		cMain=new Canvas(shell,SWT.NONE);
		cMain.setLayoutData(new GridData(GridData.FILL_BOTH));
		layout=new GridLayout(2,false);
		cMain.setLayout(layout);
		ToolBar toolBar=new ToolBar(cMain,SWT.FLAT);
		GridData gd=new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan=2;
		gd.grabExcessHorizontalSpace=true;
		toolBar.setLayoutData(gd);
		bOk=new ToolItem(toolBar,SWT.PUSH);
		bOk.setText("Salva");
		bOk.setToolTipText("Salva la proprietà corrente");
		bOk.addSelectionListener(this);
		ToolItem bCancel=new ToolItem(toolBar,SWT.PUSH);
		bCancel.setText("Esci");
		bCancel.setToolTipText("Uscita dalla modifica delle proprietà");
		bCancel.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				shell.close();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				
			}
		});
		tChoice=new Tree(cMain,SWT.SINGLE);
		gd=new GridData(GridData.FILL_VERTICAL);
		gd.widthHint=100;
		tChoice.setLayoutData(gd);
		TreeItem rootItem=new TreeItem(tChoice,SWT.NONE);
		rootItem.setText("Personalizzazione");
		TreeItem videoItem=new TreeItem(rootItem,SWT.NONE);
		videoItem.setText("Video");
		TreeItem commandItem=new TreeItem(rootItem,SWT.NONE);
		commandItem.setText("Commands");
		TreeItem appNameItem=new TreeItem(rootItem,SWT.NONE);
		appNameItem.setText("Nome dell'applicazione");
		TreeItem pgmTitleItem=new TreeItem(rootItem,SWT.NONE);
		pgmTitleItem.setText("Titolo del programma");
		// Items are compared by identity; selecting the root item matches no branch, so the
		// current editor stays but the layout is still redone.
		tChoice.addListener(SWT.Selection, new Listener() {
			
			@Override
			public void handleEvent(Event event) {
				if (event.item==videoItem) {
					// The old editor's widgets are removed before the new editor builds into the
					// same cMain, otherwise both would sit in the second grid column.
					if (actProps!=null) actProps.disposeUI();
					loadVideoProps();
					actProps.getUI(cMain);
				} else if (event.item==commandItem) {
					if (actProps!=null) actProps.disposeUI();
					loadCommandProps();
					actProps.getUI(cMain);	
				} else if (event.item==appNameItem) {
					if (actProps!=null) actProps.disposeUI();
					loadAppNameProps();
					actProps.getUI(cMain);	
				} else if (event.item==pgmTitleItem) {
					if (actProps!=null) actProps.disposeUI();
					loadPgmTitleProps();
					actProps.getUI(cMain);	
				}
				cMain.layout();
				// Resizes the shell to the new editor's preferred size, since sections need
				// different space.
				shell.pack(true);
			}
		});
		// The Video section is shown at start, so actProps is not null by the time either button
		// can be pressed.
		loadVideoProps();
		actProps.getUI(cMain);
		cMain.layout();
		shell.pack(true);
	}
	
	private void loadVideoProps() {

		if (videoGUI==null) 
			videoGUI=new VideoPropertyGUI(manager.getVideoPropertiesArray());
		actProps=videoGUI;
		
	}
	private void loadCommandProps() {

		if (commandGUI==null) 
			commandGUI=new CommandPropertyGUI(manager.getEnviromentProperties().get(EnviromentPropertyType.COMMAND));
		actProps=commandGUI;
		
	}
	private void loadAppNameProps() {

		if (appNameGUI==null) 
			appNameGUI=new EnviromentPropertyGUI(manager.getEnviromentProperties().get(EnviromentPropertyType.APPNAME));
		actProps=appNameGUI;
		
	}
	private void loadPgmTitleProps() {

		if (pgmTitleGUI==null) 
			pgmTitleGUI=new EnviromentPropertyGUI(manager.getEnviromentProperties().get(EnviromentPropertyType.PGMTITLE));
		actProps=pgmTitleGUI;
		
	}
	
	@Override
	protected void finalize() throws Throwable {
		if (!shell.isDisposed()) shell.dispose();
		super.finalize();
	}
	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
		
	}
	@Override
	public void widgetSelected(SelectionEvent e) {

		try {
			if (actProps!=null) actProps.saveData();
		} catch (Exception ex) {
			String msg=null;
			// Falls back to toString when the exception has no message, so the box names at least
			// the exception class.
			if (ex.getMessage()!=null) msg=ex.getMessage();
			else msg=ex.toString();
			showErrMsgBox("Errore", msg);
		}

	}
	private void showErrMsgBox(String title,String text) {
    	MessageBox mb = new MessageBox(shell,SWT.OK|SWT.ICON_ERROR);
		mb.setMessage(text);
		mb.setText(title);
		mb.open();
    }
}
