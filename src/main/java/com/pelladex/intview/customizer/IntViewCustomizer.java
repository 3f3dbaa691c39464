package com.pelladex.intview.customizer;

import com.pelladex.intview.commons.FileSystemFinder;
import com.pelladex.intview.commons.IntViewErrorMessage;
import com.pelladex.intview.enums.SqlServerType;
import com.pelladex.intview.exceptions.DataException;
import com.pelladex.intview.exceptions.IntViewException;
import com.pelladex.intview.manager.ExtensionManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.Properties;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Classe per l'impostazione delle customizzazioni del sistema
 *
 */
public class IntViewCustomizer {

	// Versione
	public static final String VERSION = "1.0";
	// Video principale
	private Shell shell = null;
	private Display dsp = null;
	// Combo per il tipi di DB da utilizzare
	private Combo cDBType = null;
	// Nome del server di database
	private Text tDBServer = null;
	// Nome utente DB
	private Text tDBUser = null;
	// Password utente DB
	private Text tDBPassword = null;
	// Bottoni per attivare/disattivare le funzioni in programma
	private Button bFieldCust = null;
	private Button bVideoCust = null;
	private Button bJobsCust = null;
	private Button bPrintsCust = null;
	private Button bSqlCust = null;
	private Button bQuoteCust = null;
	private Button bDocCust = null;
	// Gestore estensioni
	private ExtensionManager extMgr = null;
	// Proprietà di connessione al DB
	private Properties props = null;
	
	/**
	 * Avvio dell'applicazione
	 * @param args
	 */
	public static void main(String[] args) {
		// The constructor runs the whole event loop, and exit ends the process with System.exit,
		// so control does not come back here.
		new IntViewCustomizer();
	}
	
	/**
	 * Costruttore
	 */
	public IntViewCustomizer() {
		// inizializzazione
		this.localInit();
		// apertura video
		this.openVideo();
	}

	/**
	 * Apertura video ed inizio gestione eventi
	 */
	private void openVideo() {
		// apre il form di input
		this.shell.open();
		
		// This is the SWT dispatch loop: when no event is pending, sleep waits for the next one
		// instead of spinning.
		while (!shell.isDisposed()) {
			if (!dsp.readAndDispatch())
				dsp.sleep();
		}
		
	}

	/**
	 * Procedura per l'inizializzazione del pannello
	 */
	private void localInit() {
		// Any failure while building the business objects or the window shows a message and stops
		// the process with status 1.
		try {
			// inizializza gli oggetti di business
			this.businessInit();
			// inizializza il video
			this.videoInit();
		} catch (IntViewException e) {
			this.showErrMsgBox(e);
			System.exit(1);
		} catch (Exception e) {
			// Some exceptions carry no message, so toString is used to keep the box from being
			// empty.
			String msg = "";
			// recupera il testo dell'errore
			if (e.getMessage() != null)
				msg = e.getMessage();
			else
				msg = e.toString();
			// emette l'errore
			this.showErrMsgBox("Errore di inizializzazione", msg);
			System.exit(1);
		}
	}

	/**
	 * Procedura per l'inizializzazione degli oggetti di business
	 */
	private void businessInit() {
		// inizializza l'oggetto di controllo customizzazioni
		this.extMgr = new ExtensionManager();
		// Inizializza le properties di connessione al DB
		this.props = null;
	}

	/**
	 * Procedura di inizializzazione del video
	 * @throws Exception 
	 */
	private void videoInit() throws Exception {
		// carica il form
		this.loadShell();
		// carica il menù del form
		this.loadMenu();
		// carica il contenuto
		this.loadVideoContent();
	}

	/**
	 * Caricamento oggetti a video
	 * @throws IntViewException 
	 */
	private void loadVideoContent() throws IntViewException {
		// pannello principale
		Canvas cMain = new Canvas(shell, SWT.NONE);
		GridData gridData = new GridData(GridData.FILL_BOTH);
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		cMain.setLayoutData(gridData);
		// Two columns: each Label is followed by its input on the same row, while the title and
		// check boxes span both columns.
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		cMain.setLayout(layout);
		
		// Componenti dati database
		Label label = new Label(cMain, SWT.NONE);
		label.setText("Tipo di DB da utilizzare");
		this.cDBType = new Combo(cMain, SWT.DROP_DOWN | SWT.READ_ONLY);
		// The combo is read-only and lists only the SqlServerType names. SWT's setText on such a
		// combo selects a matching item, so a stored sql.type that matches none leaves the
		// selection unchanged.
		for (SqlServerType s : SqlServerType.values()) {
			this.cDBType.add(s.getServerName());
		}
		
		label = new Label(cMain, SWT.NONE);
		label.setText("Server di database");
		this.tDBServer = new Text(cMain, SWT.FLAT);
		
		label = new Label(cMain, SWT.NONE);
		label.setText("Utente DB");
		this.tDBUser = new Text(cMain, SWT.FLAT);
		
		label = new Label(cMain, SWT.NONE);
		label.setText("Password DB");
		this.tDBPassword = new Text(cMain, SWT.FLAT);
		
		// Funzioni da abilitare
		label = new Label(cMain, SWT.NONE);
		label.setText("Funzioni da abilitare");
		gridData = new GridData(GridData.FILL_BOTH);
		gridData.horizontalSpan = 2;
		label.setLayoutData(gridData);
		
		// Gestione avanzata attributi di campo
		this.bFieldCust = new Button(cMain, SWT.CHECK);
		this.bFieldCust.setText("Gestione avanzata attributi di campo");
		gridData = new GridData(GridData.FILL_BOTH);
		gridData.horizontalSpan = 2;
		this.bFieldCust.setLayoutData(gridData);
		
		// Gestione attributi a video
		this.bVideoCust = new Button(cMain, SWT.CHECK);
		this.bVideoCust.setText("Gestione personalizzazione attributi di campo");
		gridData = new GridData(GridData.FILL_BOTH);
		gridData.horizontalSpan = 2;
		this.bVideoCust.setLayoutData(gridData);

		// Gestione controllo lavori
		this.bJobsCust = new Button(cMain, SWT.CHECK);
		this.bJobsCust.setText("Gestione controllo lavori del sistema");
		gridData = new GridData(GridData.FILL_BOTH);
		gridData.horizontalSpan = 2;
		this.bJobsCust.setLayoutData(gridData);
		
		// Gestione controllo stampe
		this.bPrintsCust = new Button(cMain, SWT.CHECK);
		this.bPrintsCust.setText("Gestione controllo stampe dell'utente");
		gridData = new GridData(GridData.FILL_BOTH);
		gridData.horizontalSpan = 2;
		this.bPrintsCust.setLayoutData(gridData);

		// Gestione console SQL
		this.bSqlCust = new Button(cMain, SWT.CHECK);
		this.bSqlCust.setText("Gestione console sql");
		gridData = new GridData(GridData.FILL_BOTH);
		gridData.horizontalSpan = 2;
		this.bSqlCust.setLayoutData(gridData);

		// Gestione stock quote
		this.bQuoteCust = new Button(cMain, SWT.CHECK);
		this.bQuoteCust.setText("Gestione stock quote");
		gridData = new GridData(GridData.FILL_BOTH);
		gridData.horizontalSpan = 2;
		this.bQuoteCust.setLayoutData(gridData);

		// Gestione documentale
		this.bDocCust = new Button(cMain, SWT.CHECK);
		this.bDocCust.setText("Gestione documentale");
		gridData = new GridData(GridData.FILL_BOTH);
		gridData.horizontalSpan = 2;
		this.bDocCust.setLayoutData(gridData);

		// Ridimensiona i componenti
		this.shell.pack();
		
		// Carica il video con le properties in memoria
		this.loadVideoFromProps();
	}

	/**
	 * Preparazione del form di input
	 * @throws Exception 
	 */
	private void loadShell() throws Exception {
		URL url = null;
		FileSystemFinder finder = null;
		// istanzia il display
		Display.setAppName("IntView Customizer");
		// The Display is created after Display.setAppName, because SWT applies the application
		// name only to Displays created afterwards.
		this.dsp = new Display();
		// definisce lo shell
		this.shell = new Shell(this.dsp, SWT.TITLE | SWT.CLOSE | SWT.MIN | SWT.MAX | SWT.RESIZE);
		this.shell.setText("IntView Customizer" + VERSION);
		// Ricerca il file icona
		finder = new FileSystemFinder();
		// The icon is optional: when the resource is not found, the shell keeps the default image.
		url = finder.getURL("resources/icon.png");
		if (url != null)
			this.shell.setImage(new Image(this.dsp, new ImageData(url.openStream())));
		// definsce il layout
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 5;
		this.shell.setLayout(layout);
		// definisce il listener per l'evento chiusura
		this.shell.addShellListener(new ShellHandler());
	}
	
	/**
	 * Procedura per il caricamento del menù
	 * @throws Exception 
	 */
	private void loadMenu() throws Exception {
		// menù principale
		Menu menu = new Menu(shell,SWT.BAR);
		shell.setMenuBar(menu);
		// menù file
		MenuItem fileItem = new MenuItem(menu, SWT.CASCADE);
		fileItem.setText("File");
		Menu fileMenu = new Menu(shell, SWT.DROP_DOWN);
		fileItem.setMenu(fileMenu);

		// Menu item
		MenuItem menuItem = new MenuItem(fileMenu, SWT.PUSH);
		menuItem.setText("&Carica\tCtrl+o");
		// The "\tCtrl+o" in the text only displays the shortcut; setAccelerator is what makes the
		// key combination trigger the item.
		menuItem.setAccelerator(SWT.CTRL + 'o');
		menuItem.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				IntViewCustomizer.this.loadRes();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				
			}
		});

		// Menu item
		menuItem = new MenuItem(fileMenu, SWT.PUSH);
		menuItem.setText("&Salva\tCtrl+s");
		menuItem.setAccelerator(SWT.CTRL + 's');
		menuItem.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				IntViewCustomizer.this.saveRes();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				
			}
		});

		// Menu item
		menuItem = new MenuItem(fileMenu, SWT.PUSH);
		menuItem.setText("&Testa connessione\tCtrl+t");
		menuItem.setAccelerator(SWT.CTRL + 't');
		menuItem.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				IntViewCustomizer.this.testConn();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				
			}
		});

		// Menu item
		menuItem = new MenuItem(fileMenu, SWT.PUSH);
		menuItem.setText("&Inizializza il database\tCtrl+i");
		menuItem.setAccelerator(SWT.CTRL + 'i');
		menuItem.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				IntViewCustomizer.this.initDB();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				
			}
		});

		// Menu item
		menuItem = new MenuItem(fileMenu, SWT.PUSH);
		menuItem.setText("&Uscita\tAlt+F4");
		// Alt+F4 runs the same exit path as the window close button, through ShellHandler.
		menuItem.setAccelerator(SWT.ALT + SWT.F4);
		menuItem.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				IntViewCustomizer.this.exit();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				
			}
		});

	}
	
	/**
	 * Prova una connessione a DB verificando che le proprietà siano corrette
	 */
	private void testConn() {
		// The current screen values replace any properties loaded from file before the test.
		// Success means the agent opened and closed without an exception.
		try {
			// Memorizza lo stato del video nelle properties
			this.storeVideoToProps();
			// Imposta le properties per il gestore delle estensioni
			extMgr.setProps(this.props);
			// Apre l'agente con le properties correnti
			extMgr.openAgent(false);
			// Chiude l'agente
			extMgr.closeAgent();
			// Notifica il completamento OK
			MessageBox mb = new MessageBox(this.shell, SWT.OK | SWT.ICON_INFORMATION);
			mb.setMessage("Connessione avvenuta con successo");
			mb.setText("Test connessione");
			mb.open();
		} catch (IntViewException e) {
			this.showErrMsgBox(e);
		} catch (Exception e) {
			String msg = e.getMessage();
			if (msg == null)
				msg = e.toString();
			// Notifica l'errore
			this.showErrMsgBox("Errore test connessione", msg);
		}
		
	}

	/**
	 * Re-creazione del data base corrente
	 */
	private void initDB() {
		// The database is created from the values on screen as soon as the menu item is chosen,
		// and no confirmation is asked.
		try {
			// Memorizza lo stato del video nelle properties
			this.storeVideoToProps();
			// Imposta le properties per il gestore delle estensioni
			extMgr.setProps(this.props);
			// Apre l'agente con le properties correnti
			extMgr.openAgent(false).createDataBase();
			// Chiude l'agente
			extMgr.closeAgent();
			// Notifica il completamento OK
			MessageBox mb = new MessageBox(this.shell, SWT.OK | SWT.ICON_INFORMATION);
			mb.setMessage("Data base creato correttamente");
			mb.setText("Generazione data base");
			mb.open();
		} catch (IntViewException e) {
			this.showErrMsgBox(e);
		} catch (Exception e) {
			String msg = e.getMessage();
			if (msg == null)
				msg = e.toString();
			// Notifica l'errore
			this.showErrMsgBox("Errore creazione DB", msg);
			
		}
	}

	/**
	 * Apertura file di personalizzazione
	 */
	private void loadRes() {
		File file = null;
		FileDialog fileD = new FileDialog(this.shell, SWT.OPEN);
		String[] ext = {"*.xml"};
		// The default file name matches the one proposed by saveRes, so a saved file is offered
		// again on load.
		fileD.setFileName("intviewexts.xml");
		fileD.setFilterExtensions(ext);
		String path = fileD.open();
		if (path == null)
			return;
		try {
			file = new File(path);
			// props is replaced before reading. If reading fails, the screen keeps its previous
			// values because loadVideoFromProps is not reached.
			this.props = new Properties();
			this.props.loadFromXML(new FileInputStream(file));
			this.loadVideoFromProps();
		} catch (IntViewException e) {
			this.showErrMsgBox(e);
		} catch (Exception e) {
			String msg = e.getMessage();
			if (msg == null)
				msg = e.toString();
			this.showErrMsgBox("Errore apertura proprietà", msg);
		}
	}
	
	/**
	 * Carica il video partendo dalle proprietà in local
	 * @throws IntViewException 
	 */
	private void loadVideoFromProps() throws IntViewException {
		// Se le proprietà non sono state caricate su file non fa nulla e lascia il video come è
		if (this.props == null)
			return;
		try {
			// Missing keys leave their widget as it is. Boolean flags go through
			// Boolean.parseBoolean, so only "true" in any case checks a box: "TRUE" checks it,
			// while "yes" or "1" unchecks it.
			String s = this.props.getProperty("sql.type");
			if (s != null)
				this.cDBType.setText(s);
			s = this.props.getProperty("sql.server");
			if (s != null)
				this.tDBServer.setText(s);
			s = this.props.getProperty("sql.user");
			if (s != null)
				this.tDBUser.setText(s);
			s = this.props.getProperty("sql.password");
			if (s != null)
				this.tDBPassword.setText(s);
			// Gestione funzioni
			s = this.props.getProperty("enhanced.attributes");
			if (s != null)
				this.bFieldCust.setSelection(Boolean.parseBoolean(s));
			s = this.props.getProperty("attributes.manager");
			if (s != null)
				this.bVideoCust.setSelection(Boolean.parseBoolean(s));
			s = this.props.getProperty("job.manager");
			if (s != null)
				this.bJobsCust.setSelection(Boolean.parseBoolean(s));
			s = this.props.getProperty("print.manager");
			if (s != null)
				this.bPrintsCust.setSelection(Boolean.parseBoolean(s));
			s = this.props.getProperty("sql.manager");
			if (s != null)
				this.bSqlCust.setSelection(Boolean.parseBoolean(s));
			s = this.props.getProperty("quote.manager");
			if (s != null)
				this.bQuoteCust.setSelection(Boolean.parseBoolean(s));
			s = this.props.getProperty("documents.manager");
			if (s != null)
				this.bDocCust.setSelection(Boolean.parseBoolean(s));
		} catch (Exception e) {
			throw new DataException("Errore nel caricamento proprietà", e);
		}
	}

	/**
	 * Traferisce il contenuto del video nelle properties
	 * @throws IntViewException 
	 */
	private void storeVideoToProps() throws IntViewException {
		// A fresh Properties is built every time, so keys loaded from file but not shown on screen
		// are dropped. Empty fields are stored as empty strings, and every flag is always written
		// as "true" or "false".
		this.props = new Properties();
		try {
			String s = this.cDBType.getText();
			if (s != null)
				this.props.setProperty("sql.type", s);
			s = this.tDBServer.getText();
			if (s != null)
				this.props.setProperty("sql.server", s);
			s = this.tDBUser.getText();
			if (s != null)
				this.props.setProperty("sql.user", s);
			s = this.tDBPassword.getText();
			if (s != null)
				this.props.setProperty("sql.password", s);
			boolean b = this.bFieldCust.getSelection();
			this.props.setProperty("enhanced.attributes", Boolean.toString(b));
			b = this.bVideoCust.getSelection();
			this.props.setProperty("attributes.manager", Boolean.toString(b));
			b = this.bPrintsCust.getSelection();
			this.props.setProperty("print.manager", Boolean.toString(b));
			b = this.bJobsCust.getSelection();
			this.props.setProperty("job.manager", Boolean.toString(b));
			b = this.bSqlCust.getSelection();
			this.props.setProperty("sql.manager", Boolean.toString(b));
			b = this.bQuoteCust.getSelection();
			this.props.setProperty("quote.manager", Boolean.toString(b));
			b = this.bDocCust.getSelection();
			this.props.setProperty("documents.manager", Boolean.toString(b));
		} catch (Exception e) {
			throw new DataException("Errore nel salvataggio proprietà", e);
		}
	}

	/**
	 * Salvataggio file di personalizzazione
	 */
	private void saveRes() {
		File file = null;
		FileDialog fileD = new FileDialog(this.shell, SWT.SAVE);
		String[] ext = {"*.xml"};
		fileD.setFileName("intviewexts.xml");
		fileD.setFilterExtensions(ext);
		String path = fileD.open();
		 if (path == null)
			 return;
		 try {
			file = new File(path);
			// Controlla se esiste il file
			if (file.exists()) {
				MessageBox mb = new MessageBox(shell, SWT.OK | SWT.CANCEL | SWT.ICON_QUESTION);
				mb.setText("File già esistente");
				mb.setMessage("Il file indicato esiste già\nsi desidera cancellarlo?");
				// Se non si vuole cancellare il file esce
				if (mb.open() != SWT.OK)
					return;
				// Cancella il file per ricrearlo
				file.delete();
			}
			// Creazione del file delle properties
			this.storeVideoToProps();
			// salvataggio in xml
			try (FileOutputStream out = new FileOutputStream(file)) {
				this.props.storeToXML(out, "Proprietà vela intview (estensione)");
			}
		} catch (IntViewException e) {
			this.showErrMsgBox(e);
		} catch (Exception e) {
			String msg = e.getMessage();
			if (msg == null)
				msg = e.toString();
			this.showErrMsgBox("Errore salvataggio proprietà", msg);
		}
	}
	
	/**
	 * Operazioni di chiusura form
	 */
	private void exit() {
		// extMgr is closed before the widgets are disposed. Errors from dispose are ignored
		// because System.exit follows in any case.
		if (extMgr != null) {
			// chiude il gestore estensioni
			extMgr.close();
		}
		// chiude il video
		try {
			// The isDisposed checks allow exit to run after the shell or display is already gone.
			if (!shell.isDisposed())
				shell.dispose();
			if (!dsp.isDisposed())
				dsp.dispose();
		} catch (Exception e) {
		}
		System.exit(0);
	}
	
	/**
	 * Apre un box di messaggio 
	 * @param title - titolo del messaggio
	 * @param text - testo del messaggio
	 */
	private void showErrMsgBox(String title, String text) {
		MessageBox mb = new MessageBox(this.shell, SWT.OK | SWT.ICON_ERROR);
		mb.setMessage(text);
		mb.setText(title);
		mb.open();
	}

	/**
	 * Notifica l'errore a video
	 * @param exc IntViewException
	 */
	private void showErrMsgBox(IntViewException exc) {
		// IntViewException errors use their own dialog, while every other error goes through the
		// plain message box above.
		IntViewErrorMessage errorMessage = new IntViewErrorMessage(this.shell);
		errorMessage.open(exc);
	}

	/**
	 * =================================
	 * Handler per gestione eventi shell
	 * =================================
	 */
	class ShellHandler implements ShellListener {

		@Override
		public void shellClosed(ShellEvent event) {
			// Closing the window from the title bar runs the full exit, which ends the process
			// from inside the event loop.
			exit();
		}

		@Override
		public void shellActivated(ShellEvent event) {
		}

		@Override
		public void shellDeactivated(ShellEvent e) {
		}

		@Override
		public void shellDeiconified(ShellEvent e) {
		}

		@Override
		public void shellIconified(ShellEvent e) {
		}
		
	}

	
}
