/*
 * Builds the program's main SWT window and runs each screen the manager sends to it. The
 * constructor first creates the shell, menu, top toolbar, a split area (screen canvas above,
 * command toolbar and tab folder below) and loads properties, then opens the connection dialog,
 * and only then registers as listener. After startApp hands control to the manager, the manager
 * calls back systemStartup, manageVideo for each screen, videoPost and handleMessage. manageVideo
 * and videoPost share the isPost and isFakePost flags: the first runs a local event loop until the
 * second sets isPost. Any failure during startup or while building a screen ends the process with
 * status 1.
 */
package com.pelladex.intview.manager;

import com.pelladex.intview.commons.FileSystemFinder;
import com.pelladex.intview.commons.IntViewErrorMessage;
import com.pelladex.intview.enums.AS400PostType;
import com.pelladex.intview.enums.ControlBufferType;
import com.pelladex.intview.enums.ExportType;
import com.pelladex.intview.events.CtrlMessagelEvent;
import com.pelladex.intview.events.ManagerEvent;
import com.pelladex.intview.events.PostEvent;
import com.pelladex.intview.exceptions.IntViewException;
import com.pelladex.intview.extensions.GenericExtension;
import com.pelladex.intview.extensions.GenericExtensionVideo;
import com.pelladex.intview.listeners.CtrlMessageListener;
import com.pelladex.intview.listeners.ManagerListener;
import com.pelladex.intview.listeners.PostListener;
import com.pelladex.intview.properties.IntviewVideoProperties;
import com.pelladex.intview.properties.PropertiesManager;
import com.pelladex.intview.video.IntviewEnviroment;
import com.pelladex.intview.video.VideoManager;

import java.io.IOException;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Listens to the manager for startup, shutdown and screens, to each screen record for posts, and
 * to the control manager for messages.
 */
public class IntviewVideo implements ManagerListener,PostListener,CtrlMessageListener {
	
	public static final String VERSION="0.90";
	   
	private Shell shell=null;
	private Display dsp=null;
	private Canvas cMain=null;
	private Canvas cBottom=null;
	private Canvas cDefault=null;
	private ToolBar tCmdButtons=null;
	private ToolBar tTopButtons=null;
	private Intview manager=null;
	private PropertiesManager propsMgr=null;
	/**
	 * Set by videoPost and polled by the event loop in manageVideo; true ends the wait for the
	 * current screen.
	 */
	private volatile boolean isPost=false;
	/**
	 * True only after a subfile post has reloaded the current screen, which tells manageVideo to
	 * build it again instead of returning.
	 */
	private volatile boolean isFakePost=false;
	/**
	 * Whether the current screen record is drawn in the pop-up window rather than in cMain;
	 * refreshed on every pass of manageVideo.
	 */
	private boolean isInWindow=false;
	/**
	 * Secondary shell that window screens are drawn into, shown and hidden as screens alternate.
	 */
	private IntviewVideoWindow window=null;
	private Cursor waitCursor=null;
	private Cursor normalCursor=null;
	private CTabFolder tBottomFolder=null;
	private Menu menu=null;
	
	/**
	 * The order matters: localInit creates the shell that the connection dialog is parented to,
	 * and joinManager comes last so no callback arrives before the window exists.
	 */
	public IntviewVideo(Intview manager) {
		super();
		this.manager=manager;
		isInWindow=false;
		localInit();
		openConnection();
		joinManager();
	}
	
	private void joinManager(){
		manager.addManagerListener(this);
		manager.getControlMgr().addCtrlMessageListener(this);
	}
	
	/**
	 * A failed or cancelled connection ends the process with status 1 before any listener is
	 * registered.
	 */
	private void openConnection() {
		IntviewVideoConnect ivvc=new IntviewVideoConnect(shell);
		if(!ivvc.open(manager)){
			System.exit(1);
		}
	}

	/**
	 * IntViewException goes through its own error dialog; any other exception shows its message,
	 * or its toString when the message is null, and then the process exits.
	 */
	private void localInit() {
		try{
			videoInit();
			propsInit();
		}catch(IntViewException e){
			showErrMsgBox(e);
			System.exit(1);
		} catch (Exception e) {
			String msg="";
			if(e.getMessage()!=null){
				msg=e.getMessage();
			}else{
				msg=e.toString();
			}
			showErrMsgBox("Errore di inizializzazione", msg);
			System.exit(1);
		}
	}

	/**
	 * Needs the display of the shell built in videoInit, so it must run after it; the loaded video
	 * and environment properties are then installed in IntviewEnviroment.
	 */
	private void propsInit() throws Exception {
		propsMgr=new PropertiesManager();
		propsMgr.loadFromProperties(manager.getAttributesProps(),shell.getDisplay());
		IntviewEnviroment.setProperties(propsMgr.getVideoProperties(),propsMgr.getEnviromentProperties());
	}

	
	/**
	 * loadShell must run first because every later step parents widgets or resources on the shell.
	 * loadCanvas must precede loadBottom, which puts the tab folder into cBottom. With the shell's
	 * one-column GridLayout, loadBar before loadCanvas puts the toolbar above the split area.
	 */
	private void videoInit() throws Exception{
		loadShell();
		loadCursor();
		loadMenu();
		loadBar();
		loadCanvas();
		loadBottom();
		buildWindow();
		loadVideoDefault();
	}
	
	
	
	/**
	 * The folder goes into cBottom after tCmdButtons, so it sits below the command toolbar and
	 * fills the rest of the bottom pane.
	 */
	private void loadBottom() {
		tBottomFolder=new CTabFolder(cBottom,SWT.TOP);
		GridLayout gl=new GridLayout(1,false);
		gl.marginHeight=0;
		gl.marginWidth=0;
		tBottomFolder.setLayout(gl);
		tBottomFolder.setLayoutData(new GridData(GridData.FILL_BOTH));
	}

	private void loadVideoDefault() throws IntViewException{
		IntviewEnviroment.setUpVideoDefault(shell);
	}

	/**
	 * Both cursors are swapped by manageVideo and disposed in exit.
	 */
	private void loadCursor() {
		normalCursor=new Cursor(shell.getDisplay(), SWT.CURSOR_ARROW);
		waitCursor=new Cursor(shell.getDisplay(), SWT.CURSOR_WAIT);
	}

	private void buildWindow() {
		window=IntviewEnviroment.getDftWindow(shell);
	}

	/**
	 * Blocks inside the manager's wait loop; screens and shutdown come back through the listener
	 * methods, and an error escaping the loop ends the process.
	 */
	public void startApp() {
		try{
			manager.waitLoop();
		}catch(IntViewException e){
			showErrMsgBox(e);
			System.exit(1);
		} catch (Exception e) {
			String msg="";
			if(e.getMessage()!=null){
				msg=e.getMessage();
			}else{
				msg=e.toString();
			}
			showErrMsgBox("Errore di inizializzazione", msg);
			System.exit(1);
		}
		
	}
	
	private void showErrMsgBox(String title,String text){
		MessageBox mb=new MessageBox(shell,SWT.ICON_ERROR|SWT.OK);
		mb.setMessage(text);
		mb.setText(title);
		mb.open();
	}
	
	
	private void showErrMsgBox(IntViewException exc){
		IntViewErrorMessage iwem=new IntViewErrorMessage(shell);
		iwem.open(exc);
	}
	
	/**
	 * Adds print, Excel export and save-defaults buttons, each running the same export as the
	 * matching File menu entry.
	 */
	private void loadBar(){
		FileSystemFinder fsf=new FileSystemFinder();
		tTopButtons=new ToolBar(shell,SWT.BORDER);
		tTopButtons.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			
		//bottone di stampa cartacea
		ToolItem it=new ToolItem(tTopButtons, SWT.PUSH);
		it.setToolTipText("Stampa della videata");
		URL url=fsf.getURL("resources/print.png");
		// When the resource is not found the button gets no image and no text, only its tooltip;
		// when the image cannot be read it falls back to a text label.
		if(url!=null){
			try {
				// dsp is the display created in loadShell, which videoInit runs earlier.
				it.setImage(new Image(dsp,new ImageData(url.openStream())));
			} catch (IOException e) {
				it.setText("Stampa");
			}
		}
		
		it.addListener(SWT.Selection,new Listener() {
			@Override
			public void handleEvent(Event event) {
				export(ExportType.PRINER);
			}
		});
		
		//bottone di stampa su excel
		it=new ToolItem(tTopButtons, SWT.PUSH);
		it.setToolTipText("Esporta in formato Microsoft Excel");
		url=fsf.getURL("resources/excel.png");
		if(url!=null){
			try {
				it.setImage(new Image(dsp,new ImageData(url.openStream())));
			} catch (IOException e) {
				it.setText("Excel");
			}
		}
		
		it.addListener(SWT.Selection,new Listener() {
			@Override
			public void handleEvent(Event event) {
				export(ExportType.EXCEL);
			}
		});
		
		//bottone di salva dft
		it=new ToolItem(tTopButtons, SWT.PUSH);
		it.setToolTipText("Salva valore dei campi come default");
		url=fsf.getURL("resources/savebig.gif");
		if(url!=null){
			try {
				it.setImage(new Image(dsp,new ImageData(url.openStream())));
			} catch (IOException e) {
				it.setText("Salva dft");
			}
		}
		
		it.addListener(SWT.Selection,new Listener() {
			@Override
			public void handleEvent(Event event) {
				export(ExportType.DEFAULTS);
			}
		});
		
	}
	
	/**
	 * Splits the shell vertically into cMain, which holds the screens, and cBottom, which holds
	 * the command toolbar and the tab folder.
	 */
	private void loadCanvas(){
		
		// la sashform
		SashForm sash=new SashForm(shell,SWT.VERTICAL|SWT.BORDER);
		sash.setLayoutData(new GridData(GridData.FILL_BOTH));
		sash.setLayout(new FillLayout());
		
		//canvas contenitore della videata
		cMain=new Canvas(sash,SWT.NONE);
		GridLayout layout=new GridLayout(1,false);
		layout.marginWidth=0;
		layout.marginHeight=0;
		cMain.setLayout(layout);
		// Screens are built into child canvases of cMain, so each one is laid out again on every
		// resize to follow the new size.
		cMain.addControlListener(new ControlListener() {
			@Override
			public void controlMoved(ControlEvent e) {}
			@Override
			public void controlResized(ControlEvent e) {
				for(Control c:cMain.getChildren()){
					if(c instanceof Canvas){
						Canvas cv=(Canvas)c;
						cv.layout(true);
					}
				}
			}
		});
		
		//creo la zona per l'aggiunta di oggetti in basso
		cBottom=new Canvas(sash,SWT.NONE);
		layout=new GridLayout(1,false);
		layout.marginWidth=0;
		layout.marginHeight=0;
		cBottom.setLayout(layout);
		
		//tool bar dei bottoni di comando
		tCmdButtons=new ToolBar(cBottom,SWT.BORDER);
		tCmdButtons.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Relative weights: the screen pane gets 80 parts and the bottom pane 20, so 4:1 of the
		// height.
		sash.setWeights(new int[]{80,20});
	}
	
	/**
	 * The Display is created here, and every image, cursor and widget that follows belongs to it.
	 * The icon is optional, but an IOException while reading it propagates to localInit.
	 */
	private void loadShell() throws Exception{
		Display.setAppName("IntView");
		dsp=new Display();
		shell=new Shell(dsp,SWT.SHELL_TRIM);
		shell.setMaximized(true);
		shell.setBackgroundMode(SWT.INHERIT_DEFAULT);
		FileSystemFinder fsf=new FileSystemFinder();
		URL url=fsf.getURL("resources/icon.png");
		if(url!=null){
			shell.setImage(new Image(dsp, new ImageData(url.openStream())));
		}
		GridLayout gl=new GridLayout(1,false);
		shell.setLayout(gl);
		// Closing the window goes through exit, so the manager and properties are closed before
		// the process ends.
		shell.addShellListener(new ShellHandler());
	}
	
	class ShellHandler implements ShellListener{
		public void shellClosed(ShellEvent e) {
			exit();
		}

		public void shellActivated(ShellEvent e) {}

		public void shellDeactivated(ShellEvent e) {}

		public void shellDeiconified(ShellEvent e) {}

		public void shellIconified(ShellEvent e) {}

	}
	
	/**
	 * Each entry's '&' marks its mnemonic, and the text after the tab shows the key bound by
	 * setAccelerator.
	 */
	private void loadMenu() throws Exception{
		
		menu=new Menu(shell,SWT.BAR);
		shell.setMenuBar(menu);
		
		//file
		MenuItem mi1=new MenuItem(menu, SWT.CASCADE);
		mi1.setText("File");
		Menu fileMenu=new Menu(shell, SWT.DROP_DOWN);
		mi1.setMenu(fileMenu);
		MenuItem mifill=new MenuItem(fileMenu, SWT.PUSH);
		mifill.setText("&Stampa\tCtrl+p");
		mifill.setAccelerator(SWT.CTRL|'p');
		mifill.addSelectionListener(new SelectionListener(){

			public void widgetDefaultSelected(SelectionEvent e) {}

			public void widgetSelected(SelectionEvent e) {
				export(ExportType.PRINER);
			}
			
		});
		
		mifill=new MenuItem(fileMenu, SWT.PUSH);
		mifill.setText("&Esporta in excel\tCtrl+x");
		mifill.setAccelerator(SWT.CTRL|'x');
		mifill.addSelectionListener(new SelectionListener(){

			public void widgetDefaultSelected(SelectionEvent e) {}

			public void widgetSelected(SelectionEvent e) {
				export(ExportType.EXCEL);
			}
			
		});
		
		mifill=new MenuItem(fileMenu, SWT.PUSH);
		mifill.setText("&Salva valori di default dei campi\tCtrl+s");
		mifill.setAccelerator(SWT.CTRL|'s');
		mifill.addSelectionListener(new SelectionListener(){

			public void widgetDefaultSelected(SelectionEvent e) {}

			public void widgetSelected(SelectionEvent e) {
				export(ExportType.DEFAULTS);
			}
			
		});
		
		mifill=new MenuItem(fileMenu, SWT.PUSH);
		mifill.setText("&Uscita\tAlt+F4");
		mifill.setAccelerator(SWT.ALT|SWT.F4);
		mifill.addSelectionListener(new SelectionListener(){

			public void widgetDefaultSelected(SelectionEvent e) {}

			public void widgetSelected(SelectionEvent e) {
				exit();
			}
			
		});
		
		//modifica
		MenuItem mi2=new MenuItem(menu, SWT.CASCADE);
		mi2.setText("Modifica");
		Menu propsMenu=new Menu(shell, SWT.DROP_DOWN);
		mi2.setMenu(propsMenu);
		mifill=new MenuItem(propsMenu, SWT.PUSH);
		mifill.setText("&Proprietà");
		mifill.addSelectionListener(new SelectionListener(){

			public void widgetDefaultSelected(SelectionEvent e) {}

			public void widgetSelected(SelectionEvent e) {
				properties();
			}
			
		});
		
		//help
		MenuItem mi3=new MenuItem(menu, SWT.CASCADE);
		mi3.setText("?");
		Menu helpMenu=new Menu(shell, SWT.DROP_DOWN);
		mi3.setMenu(helpMenu);
		mifill=new MenuItem(helpMenu, SWT.PUSH);
		mifill.setText("&About");
		mifill.addSelectionListener(new SelectionListener(){

			public void widgetDefaultSelected(SelectionEvent e) {}

			public void widgetSelected(SelectionEvent e) {
				about();
			}
			
		});
	}
	
	/**
	 * Unlike startup errors, an export error is only shown and the application keeps running.
	 */
	private void export(ExportType expTyp) {
		try{
			manager.exportVideo(expTyp);
		}catch(IntViewException e){
			showErrMsgBox(e);
		} catch (Exception e) {
			String msg="";
			if(e.getMessage()!=null){
				msg=e.getMessage();
			}else{
				msg=e.toString();
			}
			showErrMsgBox("Errore di esportazione", msg);
		}
		
	}

	private void about() {
		MessageBox mb=new MessageBox(shell,SWT.ICON_INFORMATION|SWT.OK);
		mb.setMessage("Vela Intview interface\n"+
					  "Versione: "+VERSION+"\n"+
					  "\n"+
					  "Credits:\n"+
					  "jtopen\n"+
					  "MySql\n"+
					  "PostgreeSQL\n"+
					  "JFreeChart\n"+
					  "SWT\n"+
					  "jExcelApi");
		mb.setText("Info");
		mb.open();
	}

	/**
	 * Saves only when the dialog returns true: the edited values are written back into the
	 * manager's attribute properties and then persisted; a save failure ends the process.
	 */
	private void properties() {
		IntviewVideoProperties ivvp=new IntviewVideoProperties(shell);
		if(ivvp.open(propsMgr)){
			try {
				propsMgr.storeToProperties(manager.getAttributesProps());
				manager.saveAttributesProperties();
			} catch (IntViewException e) {
				showErrMsgBox(e);
				System.exit(1);
			} catch (Exception e) {
				String msg=null;
				if(e.getMessage()!=null){
					msg=e.getMessage();
				}else{
					msg=e.toString();
				}
				showErrMsgBox("Errore in fase di salvataggio proprietà",msg);
				System.exit(1);
			}
		}
	}

	/**
	 * Closes the manager and properties first, then disposes the window shell, cursors and main
	 * shell, with the Display last because the others belong to it. Exceptions while disposing are
	 * ignored, so System.exit(0) is still reached.
	 */
	private void exit() {
		if(manager!=null){
			manager.close();
		}
		if(propsMgr!=null){
			propsMgr.close();
		}
		try{
			if(!window.getDShell().isDisposed()){
				window.getDShell().dispose();
			}
			if(normalCursor!=null && !normalCursor.isDisposed()){
				normalCursor.dispose();
			}
			if(waitCursor!=null && !waitCursor.isDisposed()){
				waitCursor.dispose();
			}
			if(!shell.isDisposed()){
				shell.dispose();
			}
			if(!dsp.isDisposed()){
				dsp.dispose();
			}
		}catch(Exception e){}
		System.exit(0);
	}
	
	/**
	 * Returns a new VideoManager bound to cMain on every call.
	 */
	protected VideoManager getVideoManager(){
		return new VideoManager(this,cMain);
	}
	
	protected ExportManager getExportManager(){
		return new ExportManager(shell);
	}

	@Override
	public void systemShutdown(ManagerEvent me) {
		exit();
	}

	@Override
	public void systemStartup(ManagerEvent me) {
		shell.open();	
	}

	@Override
	public void manageVideo(final ManagerEvent me) {
		// The arrow cursor shows while the user works on the screen; the end of this method
		// switches back to the wait cursor once control returns to the manager.
		shell.setCursor(normalCursor);
		while(true){
			isInWindow=me.getVideoRec().isInWindow();
			try{
				// Disposes the previous screen's controls in the target canvas; in window mode
				// cMain keeps its screen visible behind the window.
				Control[] ac=null;
				if(isInWindow){
					ac=window.getCMain().getChildren();
				}else{
					ac=cMain.getChildren();
				}
				for(Control c:ac){
					if(!c.isDisposed()){
						c.dispose();
					}
				}
			}catch(Exception e){}
			
			// A screen for the main canvas hides any window left open by a previous screen.
			if(!isInWindow){
				if(window.getDShell().isVisible()){
					window.getDShell().setVisible(false);
				}
			}
			
			Canvas loadCanv=null;
			Font manFnt=null;
			if(isInWindow){
				loadCanv=window.getCMain();
				// The window borrows the font of the first control still in cMain, so cMain must
				// hold a screen when a window screen arrives.
				manFnt=cMain.getChildren()[0].getFont();
			}else{
				loadCanv=cMain;
			}
			
			try{
				//vengono eliminati dalla tool Bar i vecchi oggetti
				clearButton();
				//viene costruita la videata custom tramite l'enviroment
				IntviewEnviroment.buildVideo(loadCanv,me.getVideoRec(),manFnt,isInWindow);
				loadCanv.layout(true);
			}catch(IntViewException e){
				showErrMsgBox(e);
				System.exit(1);
			}
			
			//ascoltiamo il bottone di invio oppure la fine della videata in modo tale
			//da ripartire con la gestione
			
			me.getVideoRec().addPostListener(this);
			if(isInWindow){
				if(!window.getDShell().isVisible()){
					window.getDShell().setVisible(true);
				}
				
				// Adds up locations from cMain through each parent up to the top-level shell,
				// giving cMain's position on screen. Example: cMain at (0,0), sash at (5,40),
				// shell at (100,50) gives (105,90). The next two lines add the trim (size minus
				// client area). A 1000x800 shell with a 984x740 client area brings it to
				// (121,150).
				Composite cp=cMain;
				int relX=0;
				int relY=0;
				
				while(cp!=null){
					relX=relX+cp.getLocation().x;
					relY=relY+cp.getLocation().y;
					cp=cp.getParent();
				}
				
				relX=relX+(shell.getSize().x-shell.getClientArea().width);
				relY=relY+(shell.getSize().y-shell.getClientArea().height);
				
				Font fnt=cMain.getChildren()[0].getFont();
				
				window.setSize(me.getVideoRec().getWindowCoor(),fnt,relX,relY);
				window.getDShell().open();
			}
			// Cleared before the loop so a post from an earlier pass cannot end this one
			// immediately.
			isPost=false;
			isFakePost=false;
			// readAndDispatch returns false when the queue is empty. Output-only events leave at
			// that point instead of sleeping, so they never wait for a post.
			while (!loadCanv.getShell().isDisposed() && !isPost) {
				if (!dsp.readAndDispatch()) {
					//per gli eventi di solo output non si attende l'invio
					if(me.getEvtType()==ManagerEvent.EventType.OUTPUT){
						break;
					}
					dsp.sleep();
				}
			}
			me.getVideoRec().removePostListener(this);
			try {
				IntviewEnviroment.unloadVideo(loadCanv,me.getVideoRec());
			} catch (IntViewException e) {
				showErrMsgBox(e);
				System.exit(1);
			}
			
			// Only a successful subfile reload sets isFakePost, which sends control back to the
			// top of the loop to rebuild the same event's record.
			if(!isFakePost){
				break;
			}
		}
		// Shown while control is back with the manager, until the next screen arrives.
		shell.setCursor(waitCursor);
		
	}
	
	/**
	 * Removes every item from the command toolbar so the next screen can add its own; errors while
	 * disposing are ignored.
	 */
	private void clearButton() {
		try{
			if(getCmdButtons()!=null){
				for(ToolItem c:getCmdButtons().getItems()){
					c.dispose();
				}
			}
		}catch(Exception e){}
		
	}

	@Override
	public void videoPost(PostEvent pe) {
		//nel caso di post di sottofile viene eseguita una fake post in modo tale da
		//rigenerare l'immagine
		if(pe.getPostType()==AS400PostType.SUBFILE_POST){
			try {
				manager.reloadCurrentVideo();
				isFakePost=true;
			} catch (IntViewException e) {
				showErrMsgBox(e);
				System.exit(1);
			}
		}
		isPost=true;
	}


	public Intview getManager() {
		return manager;
	}

	@Override
	public void handleMessage(CtrlMessagelEvent ce) {
		// Runs the dialog through syncExec, so it opens on the UI thread and the caller waits
		// until it closes. Types other than the three listed get an OK button with no icon.
		final String msg=ce.getMessag();
		final ControlBufferType bTyp=ce.getBType();
		shell.getDisplay().syncExec(new Runnable(){
			@Override
			public void run() {
				int style=SWT.OK;
				switch(bTyp){
					case MSG_INFO:
						style=style|SWT.ICON_INFORMATION;
						break;
					case MSG_WARNING:
						style=style|SWT.ICON_WARNING;
						break;
					case MSG_ERROR:
						style=style|SWT.ICON_ERROR;
						break;
				}
				MessageBox mb=new MessageBox(shell,style);
				mb.setMessage(msg);
				mb.setText("Messaggio");
				mb.open();
			}
		});
		
	}

	/**
	 * Tab 0 is the "Dft" tab holding cDefault. Each video extension then gets its own tab, and
	 * correl maps each such tab to its extension so the selection handlers can find it.
	 */
	protected void buildExtensionVideo() {
		CTabItem itm=new CTabItem(tBottomFolder, SWT.NONE);
		itm.setText("Dft");
		cDefault=new Canvas(tBottomFolder,SWT.NONE);
		cDefault.setLayoutData(new GridData(GridData.FILL_BOTH));
		cDefault.setLayout(new GridLayout(1,false));
		itm.setControl(cDefault);
		final HashMap<CTabItem,GenericExtension> correl=new HashMap<CTabItem,GenericExtension>();
		
		//dalle estensioni video
		Vector<GenericExtension> ext=manager.getExtensionMgr().getExtensions();
		for(GenericExtension g:ext){
			if(!g.isVideoExtension()) continue;
			itm=new CTabItem(tBottomFolder, SWT.NONE);
			itm.setText(g.getName());
			Control cm=g.getVideoControl(tBottomFolder);
			itm.setControl(cm);
			correl.put(itm, g);
		}
		tBottomFolder.addSelectionListener(new SelectionListener(){
			@Override
			public void widgetDefaultSelected(SelectionEvent event) {
				// Index below 1 means no selection or the Dft tab, which has no extension. For an
				// attached extension, it deactivates it if active, opens it in a
				// GenericExtensionVideo with its tab, and then moves the selection back to tab 0.
				if(!(event.widget instanceof CTabFolder)) return;
				int i=((CTabFolder)event.widget).getSelectionIndex();
				if(i<1) return;
				CTabItem c=((CTabFolder)event.widget).getItem(i);
				GenericExtension ge=correl.get(c);
				if(ge==null) return;
				if(!ge.isAttached()) return;
				try{
					if(ge.isActive()){
						ge.deactivateExtension(tTopButtons,menu);
					}
					new GenericExtensionVideo(ge, ((CTabFolder)event.widget).getItem(i));
					//si ritorna sempre al primo tab
					((CTabFolder)event.widget).setSelection(0);
				}catch(IntViewException e){
					showErrMsgBox(e);
				}catch(Exception e){
					showErrMsgBox("Errore",e.toString());
				}
			}

			@Override
			public void widgetSelected(SelectionEvent event) {
				if(!(event.widget instanceof CTabFolder)) return;
				int i=((CTabFolder)event.widget).getSelectionIndex();
				if(i==-1) return;
				CTabItem c=((CTabFolder)event.widget).getItem(i);
				Collection<GenericExtension> col=correl.values();
				for(GenericExtension ge:col){
					if(!ge.isActive()) continue;
					if(!ge.isAttached()) continue;
					ge.deactivateExtension(tTopButtons,menu);
				}
				GenericExtension ge=correl.get(c);
				if(ge==null) return;
				if(!ge.isAttached()){
					((CTabFolder)event.widget).setSelection(0);
					return;
				}
				try{
					ge.activateExtension(tTopButtons,menu);
				}catch(IntViewException e){
					showErrMsgBox(e);
				}
			}});
	}

	public ToolBar getCmdButtons() {
		return tCmdButtons;
	}
}
