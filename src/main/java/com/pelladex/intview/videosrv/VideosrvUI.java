/*
 * Desktop SWT window for configuring, starting and stopping a video network server and showing its
 * log. The constructor builds the widgets and tray icon, then reads the stored parameters from an
 * XML properties file under the user's home directory. When all three keys are present it starts
 * the server at once and hides the window. The Start button saves the current parameters and
 * starts the server, while Stop unregisters from the server, closes it and unlocks the inputs.
 * Server messages come through handleMessage and are appended to the log on the UI thread;
 * serverOpen blocks closing the window while the server runs.
 */
package com.pelladex.intview.videosrv;

import com.pelladex.intview.commons.FileSystemFinder;
import com.pelladex.intview.events.NetworkEvent;
import com.pelladex.intview.listeners.NetworkEventListener;
import com.pelladex.intview.network.VideoNetworkServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.Properties;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tray;
import org.eclipse.swt.widgets.TrayItem;

/**
 * Graphical interface for the video server
 */
public class VideosrvUI implements Listener,NetworkEventListener {
	/**
	 * Repository for server parameters
	 * See SERVER_CONFIG_FILE 
	 */
	public static final String SERVER_DIRECTORY="server";
	
	/**
	 * Repository file for server parameters
	 * See SERVER_DIRECTORY
	 */
	public static final String SERVER_CONFIG_FILE="videoserver.xml";
	
	
	
	private static final long serialVersionUID = 1L;
	/**
	 * Main shell
	 */
	private Shell shell=null;
	
	/**
	 * Main display
	 */
	private Display display=null;
	
	/**
	 * Start server
	 */
	private Button bStart=null;
	
	/**
	 * Stop server
	 */
	private Button bStop=null;
	
	/**
	 * Path container of video files
	 */
	private Text tPath=null;
	
	/**
	 * Server port
	 */
	private Spinner sPort=null;
	
	/**
	 * Compressed traffic
	 */
	private Button bCpr=null;
	
	/**
	 * Video server log messages
	 */
	private StyledText tLog=null;
	
	/**
	 * Video server
	 */
	private VideoNetworkServer videoSrv=null;
	
	/**
	 * File containing the server parameters
	 */
	private String parmsFile=null;
	
	/**
	 * Indicates that the server is open
	 */
	private boolean serverOpen=false;

	/**
	 * The constructor runs the whole event loop, so this call returns only if construction throws.
	 */
	public static void main(String[] args) {
		try {
			new VideosrvUI();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Constructor
	 * @throws Exception
	 */
	public VideosrvUI() throws Exception {
		// videoInit must come first, because loadServer writes into the widgets it creates and
		// openServer disables them.
		videoInit();
		businessInit();
		shell.pack(true);
		shell.open();
		// After an automatic start the window is opened and then hidden, leaving the tray menu as
		// the way to show it.
		if (serverOpen) shell.setVisible(false);
        // Event loop
        while (!shell.isDisposed()) {
                if (!display.readAndDispatch()) display.sleep();
        }
        // The loop ends once the shell is disposed; the display is then freed and the JVM exits
        // with status 0.
        display.dispose();
        System.exit(0);
	}

	/**
	 * video initializations
	 * @throws Exception
	 */
	private void videoInit() throws Exception {
		Display.setAppName("Intview video server 1.0");
		display = new Display ();
		shell=new Shell(display,SWT.TITLE|SWT.CLOSE|SWT.MIN);
		shell.setText("Intview Video Server 1.0");
		shell.setImage(new Image(display,getImagePath("resources/videosrv.gif")));
		GridLayout gl=new GridLayout(1,false);
		shell.setLayout(gl);
		
		// Internal canvas for parameters
		Canvas cv=new Canvas(shell,SWT.NONE);
		cv.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Two columns hold each label next to its input.
		cv.setLayout(new GridLayout(2,false));
		
		Label l=new Label(cv,SWT.NONE);
		l.setText("Percorso files video");
		tPath=new Text(cv,SWT.BORDER);
		GridData gd=new GridData();
		gd.widthHint=300;
		tPath.setLayoutData(gd);
		
		l=new Label(cv,SWT.NONE);
		l.setText("Porta");
		sPort=new Spinner(cv,SWT.BORDER);
		sPort.setIncrement(1);
		sPort.setMinimum(1);
		// The spinner limits the port to the valid TCP range 1 to 65535.
		sPort.setMaximum(65535);
		
		bCpr=new Button(cv,SWT.CHECK);
		bCpr.setText("Traffico compresso");
		gd=new GridData();
		// The checkbox spans both columns so it sits on its own row.
		gd.horizontalSpan=2;
		bCpr.setLayoutData(gd);


		
		bStart=new Button(cv,SWT.PUSH);
		bStart.setText("Avvio");
		bStart.setToolTipText("Avvio del server");
		gd=new GridData();
		gd.widthHint=100;
		bStart.setLayoutData(gd);
		
		bStop=new Button(cv,SWT.PUSH);
		bStop.setText("Arresto");
		bStop.setToolTipText("Arresto del server");
		// Stop stays disabled until openServer succeeds.
		bStop.setEnabled(false);
		gd=new GridData();
		gd.widthHint=100;
		bStop.setLayoutData(gd);
		
		tLog=new StyledText(shell,SWT.MULTI|SWT.V_SCROLL|SWT.H_SCROLL|SWT.BORDER);
		tLog.setEditable(false);
		gd=new GridData();
		gd.widthHint=400;gd.heightHint=300;
		tLog.setLayoutData(gd);
		
		// Window close goes to ShellHandler; both buttons go to handleEvent, which tells them
		// apart by event.widget.
		shell.addShellListener(new ShellHandler());
		bStart.addListener(SWT.Selection,this);
		bStop.addListener(SWT.Selection,this);
		loadTray();
	}
	
	/**
	 * Business initializations
	 * @throws Exception
	 */
	private void businessInit() throws Exception {
		try {
			// Builds <home>/.intview/server, creating the directory when missing; the config file
			// videoserver.xml lives inside it.
			parmsFile=System.getProperty("user.home")+File.separator+".intview"+
			File.separator+SERVER_DIRECTORY;
			File f=new File(parmsFile);
			// If non-existent repository, create it
			if (!f.exists()) f.mkdirs();
			parmsFile+=File.separator+SERVER_CONFIG_FILE;
			f=new File(parmsFile);
			// With no saved file the widgets keep their defaults and the server is not started.
			if (!f.exists()) return;
			loadServer(f);

		} catch (Exception e) {
			// Any failure while loading, such as malformed XML or a non-numeric port, shows the
			// error and ends the process.
			MessageBox mb=new MessageBox(shell,SWT.ICON_ERROR|SWT.OK);
			mb.setMessage(e.toString());
			mb.setText("Errore");
			mb.open();
			System.exit(0);
		}
	}
	
	/**
	 * Load server parameters
	 * @param f File containing server parameters
	 * @throws Exception
	 */
	private void loadServer(File f) throws Exception {
		// ok turns false when any of the three keys is missing; the keys that are present are
		// still applied, but the automatic start is skipped.
		boolean ok=true;
		Properties pr=new Properties();
		pr.loadFromXML(new FileInputStream(f));
		String s=pr.getProperty("repository.path");
		if (s!=null) tPath.setText(s);
		else ok=false;
		s=pr.getProperty("server.port");
		if (s!=null) sPort.setSelection(Integer.parseInt(s));
		else ok=false;
		s=pr.getProperty("traffic.compressed");
		if (s!=null) bCpr.setSelection(Boolean.parseBoolean(s));
		else ok=false;
		if (ok) openServer();
	}
	
	/**
	 * Save server properties
	 * @throws Exception
	 */
	private void saveProperties() throws Exception {
		Properties pr=new Properties();
		pr.setProperty("repository.path",tPath.getText());
		pr.setProperty("server.port", Integer.toString(sPort.getSelection()));
		pr.setProperty("traffic.compressed", Boolean.toString(bCpr.getSelection()));
		// try-with-resources closes the stream; each save overwrites the whole file.
		try (FileOutputStream out = new FileOutputStream(new File(parmsFile))) {
			pr.storeToXML(out, "Parametri server video");
		}
	}
	
	/**
	 * Start server
	 */
	private void openServer() {
		try {
			// A new server object is made on each start. On failure the error is shown and the
			// inputs and serverOpen are left as they were.
			videoSrv=new VideoNetworkServer();
			videoSrv.startServer(sPort.getSelection(),tPath.getText(),bCpr.getSelection());
			videoSrv.addNetworkEventListener(this);
			tPath.setEnabled(false);
			sPort.setEnabled(false);
			bCpr.setEnabled(false);
			bStart.setEnabled(false);
			bStop.setEnabled(true);
			serverOpen=true;
		} catch (Exception e) {
			MessageBox mb=new MessageBox(shell,SWT.ICON_ERROR|SWT.OK);
			mb.setMessage(e.toString());
			mb.setText("Errore");
			mb.open();
		}
	}
	
	/**
	 * Returns icon image data from a resource path
	 * @param filename
	 * @return
	 */
	private ImageData getImagePath(String filename) {
		try {
			// Resolves the resource path through FileSystemFinder; any failure is printed and null
			// is returned.
			URL pathShell=new FileSystemFinder().getURL(filename);
			return new ImageData(pathShell.openStream());
		} catch (Exception e) {
			System.out.println(e.toString());
			return null;
		}
	}
	
	/**
	 * Initializes the icon in the system tray
	 */
	private void loadTray() {
		Tray tray=shell.getDisplay().getSystemTray();
		// Without a system tray the program runs with the window only.
		if (tray==null) System.out.println("The system tray is not available");
		else {
			TrayItem item=new TrayItem(tray,SWT.NONE);
			item.setToolTipText("Intview video server");
			// The pop-up offers Show and Hide, and each acts only when the window's visibility
			// would change; the tray item's MenuDetect event opens it.
			final Menu menu=new Menu(shell,SWT.POP_UP);
			MenuItem mi=new MenuItem(menu,SWT.PUSH);
			mi.setText("Mostra");
			mi.addListener(SWT.Selection,new Listener() {public void handleEvent(Event event) {
				if (!shell.isVisible()) shell.setVisible(true);		
			}});
			mi=new MenuItem(menu,SWT.PUSH);
			mi.setText("Nascondi");
			mi.addListener(SWT.Selection,new Listener() {
			public void handleEvent(Event event) {
				if (shell.isVisible()) shell.setVisible(false);		
			}});
			item.addListener(SWT.MenuDetect,new Listener() {public void handleEvent(Event event) {
				menu.setVisible(true);		
			}});
			item.setImage(new Image(display,getImagePath("resources/videosrv.gif")));
		}
	}
	
	
	
	/**
	 * Class for handling shell events
	 */
	class ShellHandler implements ShellListener {

		@Override
		public void shellActivated(ShellEvent e) {
			
		}

		@Override
		public void shellClosed(ShellEvent e) {
			// Closing is refused while the server runs. Otherwise the user must confirm, since the
			// in-memory log is lost; OK exits the process straight away and Cancel keeps the
			// window open.
			if (serverOpen) {
				MessageBox mb=new MessageBox(shell,SWT.ICON_ERROR|SWT.OK);
				mb.setText("Attenzione");
				mb.setMessage("Fermare il server prima di uscire");
				mb.open();
				e.doit=false;
				return;
			}
			MessageBox mb=new MessageBox(shell,SWT.ICON_QUESTION|SWT.OK|SWT.CANCEL);
			mb.setText("Conferma chiusura");
			mb.setMessage("Attenzione, chiudendo il programma verrà perso il log degli eventi, continuare?");
			int res=mb.open();
			if (res==SWT.CANCEL) e.doit=false;
			else System.exit(0);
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

	/* (non-Javadoc)
	 * @see org.eclipse.swt.widgets.Listener#handleEvent(org.eclipse.swt.widgets.Event)
	 */
	@Override
	public void handleEvent(Event event) {
		try {
			// Start server
			if (event.widget==bStart) {
				// An empty path blocks the start and moves focus to the path field.
				if (tPath.getText().isEmpty()) {
					MessageBox mb=new MessageBox(shell,SWT.ICON_WARNING|SWT.OK);
					mb.setMessage("Indicare il path");
					mb.setText("Attenzione");
					mb.open();
					tPath.setFocus();
					return;
				}
				// Parameters are saved before the start is attempted, so they are stored even if
				// openServer then fails.
				saveProperties();
				openServer();
			}
			// Halt server
			if (event.widget==bStop) {
				// The listener is removed before closing, so closing the server sends no more
				// messages to this window.
				videoSrv.removeNetworkEventListener(this);
				videoSrv.closeServer();
				serverOpen=false;
				bStop.setEnabled(false);
				bStart.setEnabled(true);
				bCpr.setEnabled(true);
				tPath.setEnabled(true);
				sPort.setEnabled(true);
			}
		} catch (Exception e) {
			// Failures while saving or stopping are shown in a dialog, and the window stays
			// usable.
			MessageBox mb=new MessageBox(shell,SWT.ICON_ERROR|SWT.OK);
			mb.setMessage(e.toString());
			mb.setText("Errore");
			mb.open();
		}
	}
	
	/**
	 * @see com.pelladex.intview.listeners.NetworkEventListener#handleMessage(com.pelladex.intview.events.NetworkEvent)
	 */
	@Override
	public void handleMessage(NetworkEvent ne) {
		final String txt=ne.getMessag();
		// syncExec runs the append on the UI thread whichever thread delivers the message, and the
		// caller waits until it finishes.
		display.syncExec(new Runnable() {public void run() {
			try {
				// The newline goes only between entries, so the log never starts with a blank
				// line.
				if (tLog.getCharCount()>0) tLog.append("\n");
				tLog.append(txt);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}});
	}
}
