/*
 * Shows the AS/400 spooled files of one user in an SWT tree grouped by output queue, and lets the
 * user refresh, preview, change, hold, release or delete them, or answer their messages.
 * activateExtension adds the toolbar buttons and the cascade menu and then fills the tree, so
 * getVideoControl must already have created tree1. Toolbar clicks go through handleEvent and menu
 * clicks through anonymous listeners, but both end in manageSpool with an action code. manageSpool
 * maps each selected row to its SpooledFile through the hidden column 8, whose number indexes the
 * prints vector that loadTree fills in row order. After every action the whole tree is rebuilt.
 */
package com.pelladex.intview.extensions.prints;

import com.ibm.as400.access.AS400Exception;
import com.ibm.as400.access.OutputQueue;
import com.ibm.as400.access.OutputQueueList;
import com.ibm.as400.access.PrintObject;
import com.ibm.as400.access.SpooledFile;
import com.ibm.as400.access.SpooledFileList;
import com.ibm.as400.vaccess.SpooledFileViewer;
import com.pelladex.intview.commons.FileSystemFinder;
import com.pelladex.intview.commons.IntViewErrorMessage;
import com.pelladex.intview.exceptions.IntViewException;
import com.pelladex.intview.exceptions.VideoException;
import com.pelladex.intview.extensions.GenericExtension;
import com.pelladex.intview.manager.Intview;
import com.pelladex.intview.sql.SqlAgent;
import com.pelladex.intview.video.VideoField;
import com.pelladex.intview.video.VideoFile;

import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.JFrame;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Implementa l'interfaccia di navigazione e manipolazione delle stampe
 * dell'utente, raggruppate per coda di uscita. Consente di visualizzare,
 * manipolare e accedere al contenuto dei messaggi di stampa
 */
public class PrintsMgrExtension extends GenericExtension implements Listener {
	/**
	 * Created by createTree and filled by loadTree; it stays null until getVideoControl has run,
	 * and the message boxes take their shell from it.
	 */
	private Tree tree1 = null;
	/**
	 * Column 7 shows the waiting message; column 8 gets width 0 and holds each file row's index
	 * into prints, while queue rows leave it empty.
	 */
	private static final String[] colName = { /* 0 */"Coda",
		/* 1 */"File", /* 2 */"Utente", /* 3 */"Stato",
		/* 4 */"Pag.", /* 5 */"Data Creazione", /* 6 */"Dati Utente",
		/* 7 */"Messaggio",
		/* 8 */"Nr" };

	/* Elementi grafici del componente */
	private ToolItem tiSeparator = null;
	/**
	 * Created in loadToolBar, matched by identity in handleEvent and disposed in unloadToolBar.
	 */
	private ToolItem tiRefresh = null;
	private ToolItem tiHeld = null;
	private ToolItem tiRelease = null;
	private ToolItem tiClose = null;
	private ToolItem tiChange = null;
	private ToolItem tiAnswer = null;
	private ToolItem tiPreview = null;
	private MenuItem mMenu = null;

	/**
	 * Action codes passed to manageSpool; they are only compared with one another, so only their
	 * distinctness matters.
	 */
	private static final int SPOOL_REFRESH = 1;
	private static final int SPOOL_HOLD = 3;
	private static final int SPOOL_RELEASE = 6;
	private static final int SPOOL_DELETE = 4;
	private static final int SPOOL_CHANGE = 2;
	private static final int SPOOL_PREVIEW = 5;
	private static final int SPOOL_MSGANSWER = 7;

	/**
	 * Holds one entry per file row, in the order the rows are added, so the number in column 8 is
	 * a valid index; loadTree replaces it on every reload.
	 */
	private Vector<SpooledFile> prints = null;

	/**
	 * Full paths of every output queue on the system, loaded the first time a change action runs
	 * and then reused without a refresh.
	 */
	private String[] queueName = null;

	/**
	 * Costruttore della classe
	 * 
	 * @param asName
	 *            Nome passato alla superclasse
	 * @param asUser
	 *            Utente AS400 di cui mostrare le stampe
	 * @param agent
	 *            Riferimento all'agent SQL
	 * @param manager
	 *            Parametri di IntView
	 */
	public PrintsMgrExtension(String asName, String asUser, SqlAgent agent,
			Intview manager) {
		super(asName, asUser, agent, manager);
		setVideoExtension(true);
	}

	/**
	 * Aggiunge i controlli a toolbar e menu e carica la lista delle stampe
	 */
	@Override
	public void activateExtension(ToolBar toolBar, Menu menu)
			throws IntViewException {
		// The tree is filled last; if loading fails, the VideoException propagates while the
		// toolbar and menu items are already in place.
		super.activateExtension(toolBar, menu);
		loadToolBar(toolBar);
		loadMenu(menu);
		loadTree();
	}

	@Override
	public void attachVideo(VideoFile video) throws IntViewException {
	}

	/**
	 * Rilascia la tabella, il menu e la toolbar
	 */
	@Override
	public void close() {
		// Both unload methods skip items that are null or already disposed, so calling close after
		// deactivateExtension does not dispose anything twice.
		if (tree1 != null && !tree1.isDisposed())
			tree1.dispose();
		unloadMenu();
		unloadToolBar();
	}

	/**
	 * Rilascia i controlli caricati in activateExtension
	 */
	@Override
	public void deactivateExtension(ToolBar toolBar, Menu menu) {
		// tree1 and prints are left as they are; a later activateExtension creates new toolbar and
		// menu items and reloads the same tree.
		super.deactivateExtension(toolBar, menu);
		unloadToolBar();
		unloadMenu();
	}

	@Override
	public void detachVideo(VideoFile video) {
	}

	/**
	 * Nome La stringa che appare nel TabItem
	 */
	@Override
	public String getName() {
		return "Stampe";
	}

	/**
	 * Crea il canvas contenente la tabella delle stampe
	 */
	@Override
	public Control getVideoControl(Composite father) {
		/* Creo un canvas su cui venire a disegnare la tabella di stampe */
		try {
			// FillLayout makes the tree fill the canvas; any failure while building returns null
			// instead of a control.
			Canvas canvas = new Canvas(father, SWT.NONE);
			canvas.setLayoutData(new GridData(GridData.FILL_BOTH));
			canvas.setLayout(new FillLayout());
			createTree(canvas);
			return canvas;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Crea la tabella delle stampe
	 * 
	 * @param canvas
	 *            Canvas contenitore
	 */
	private void createTree(Canvas canvas) {
		// A repeated call to getVideoControl drops the previous tree, so tree1 always refers to
		// the latest one.
		if (tree1 != null && !tree1.isDisposed()) {
			tree1.dispose();
		}
		int style = SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL
				| SWT.FULL_SELECTION;
		tree1 = new Tree(canvas, style);
		tree1.setLinesVisible(true);
		tree1.setHeaderVisible(true);
		// Counts the columns so that the message column gets 200 pixels, the index column gets 0
		// (hidden) and every other column gets 100.
		int i = 0;
		for (String st : colName) {
			TreeColumn column = new TreeColumn(tree1, SWT.LEFT);
			column.setText(st);
			if (i == 7)
				column.setWidth(200);
			else if (i == 8)
				column.setWidth(0);
			else
				column.setWidth(100);
			i++;
		}
	}

	/**
	 * Carica nella tabella le stampe dell'utente lette dall'AS400,
	 * raggruppate per coda di uscita
	 */
	private void loadTree() throws IntViewException {
		// A fresh vector is created so that row numbering starts again at 0 for the rebuilt tree.
		prints = new Vector<SpooledFile>();
		try {
			tree1.removeAll();
			SpooledFileList printsList = new SpooledFileList(manager.getAs400());
			printsList.setUserFilter(asUser);
			printsList.openSynchronously();
			Enumeration en = printsList.getObjects();
			// Each key is the queue name plus a running number, e.g. "PRT01" + "10000", "PRT01" +
			// "10001". The sorted map therefore brings files of the same queue together, and the
			// suffix keeps keys unique so that no file replaces another.
			int i = 10000;
			TreeMap<String, SpooledFile> map = new TreeMap<String, SpooledFile>();
			while (en.hasMoreElements()) {
				SpooledFile sf = (SpooledFile) en.nextElement();
				String pr = cvtQueueName(sf.getStringAttribute(PrintObject.ATTR_OUTPUT_QUEUE));
				map.put(pr != null ? pr + Integer.toString(i++) : Integer
						.toString(i++), sf);
			}
			printsList.close();
			String k;
			String name;
			String user;
			String sts;
			String pages;
			String date;
			String usrdta;
			String msg;
			// Placeholder that differs from the first queue name met, so the first file always
			// opens a queue row.
			String actKey = "%%%%";
			TreeItem topItem = null;
			// Reused as the row counter; it is stored in column 8 and incremented together with
			// prints.add, so a row's number equals its file's position in prints.
			i = 0;
			for (SpooledFile sf : map.values()) {
				k = cvtQueueName(sf.getStringAttribute(PrintObject.ATTR_OUTPUT_QUEUE));
				// A new top-level queue row is added whenever the queue name changes while the
				// sorted map is walked; its empty column 8 makes manageSpool skip it.
				if (!k.equals(actKey)) {
					actKey = k;
					topItem = new TreeItem(tree1, SWT.NONE);
					topItem.setText(new String[] { k, "", "", "", "", "", "",
							"", "" });
				}
				// An AS400Exception while reading a file's attributes skips that file before its
				// row or its prints entry exists, which keeps the indexes aligned.
				try {
					name = sf.getName();
					user = sf.getJobUser();
					sts = sf.getStringAttribute(PrintObject.ATTR_SPLFSTATUS);
					pages = Integer.toString(sf.getIntegerAttribute(PrintObject.ATTR_PAGES)
							.intValue());
					// Only characters 1 to 6 are used: for a value "CYYMMDD" the result is
					// "DD-MM-YY". A date string shorter than seven characters throws outside the
					// inner catch and ends the whole load with a VideoException.
					date = sf.getCreateDate();
					// Converte la data CYYMMDD in GG-MM-AA
					date = date.substring(5, 7) + "-"
							+ date.substring(3, 5) + "-"
							+ date.substring(1, 3);
					usrdta = sf.getStringAttribute(PrintObject.ATTR_USERDATA);
					msg = "";
					// The message text is fetched only for files waiting on a message; if reading
					// it fails, the column stays empty.
					if (sts.equals("*MESSAGE")) {
						try {
							msg = sf.getMessage().getText();
						} catch (Exception e) {
							msg = "";
						}
					}
					TreeItem ti = new TreeItem(topItem, SWT.NONE);
					ti.setText(new String[] { k, name, user, sts, pages, date,
							usrdta, msg, Integer.toString(i) });
					prints.add(sf);
					i++;
					// Held files are yellow; saved files are green, files with a message red and
					// open files cyan; other statuses keep the default background.
					if (sts.equals("*HELD"))
						ti.setBackground(tree1.getDisplay().getSystemColor(SWT.COLOR_YELLOW));
					if (sts.equals("*SAVED"))
						ti.setBackground(tree1.getDisplay().getSystemColor(SWT.COLOR_GREEN));
					else if (sts.equals("*MESSAGE"))
						ti.setBackground(tree1.getDisplay().getSystemColor(SWT.COLOR_RED));
					else if (sts.equals("*OPEN"))
						ti.setBackground(tree1.getDisplay().getSystemColor(SWT.COLOR_CYAN));
					// Runs after every file, so all queue rows end up expanded.
					for (TreeItem tr : tree1.getItems()) {
						tr.setExpanded(true);
					}
				} catch (AS400Exception e) {
				}
			}
		} catch (Exception e) {
			// Any other failure, including a missing tree or a failed list open, is wrapped so
			// that callers get a single exception type.
			throw new VideoException("Errore in fase di creazione lista stampe",
					e);
		}
	}

	/**
	 * Esegue il taglio ed il trim del nome della coda output
	 * 
	 * @param queueName
	 *            Stringa decorata passata come parametro
	 * @return La stessa stringa tagliata e normalizzata
	 */
	private String cvtQueueName(String queueName) {
		// Null or empty input gives "", which groups such files under a queue row with no name.
		if (queueName == null || queueName.isEmpty())
			return "";
		int i;
		int j;
		// For "/QSYS.LIB/MYLIB.LIB/PRT01.OUTQ", i points at ".OUTQ" and j starts on the last name
		// character. The loop then moves left to the previous '/' and steps one past it, giving
		// "PRT01". If there is no '/', j reaches 0 and the text is taken from the start.
		i = queueName.indexOf(".OUTQ");
		j = queueName.length() - 6;
		while (j > 0) {
			j--;
			if (queueName.charAt(j) == '/') {
				j++;
				break;
			}
		}
		return queueName.substring(j, i);
	}

	@Override
	public void openVideoFormat(Vector<VideoField> fields)
			throws IntViewException {
	}

	/**
	 * Crea gli oggetti grafici che formano la ToolBar di gestione delle stampe
	 * 
	 * @param tb
	 *            Riferimento alla toolbar parente
	 */
	private void loadToolBar(ToolBar tb) {
		// Every button gets a tooltip and an image read through FileSystemFinder. When the image
		// stream fails it shows a text label instead; when the URL is null it has only the
		// tooltip.
		URL url;
		FileSystemFinder fsf = new FileSystemFinder();

		// The separator is added first so that these buttons are set apart from the items already
		// on the toolbar.
		tiSeparator = new ToolItem(tb, SWT.SEPARATOR);

		tiPreview = new ToolItem(tb, SWT.PUSH);
		tiPreview.setToolTipText("Visualizza stampa");
		url = fsf.getURL("resources/printpreview.gif");
		if (url != null) {
			try {
				tiPreview.setImage(new Image(tb.getDisplay(), new ImageData(
						url.openStream())));
			} catch (IOException e) {
				tiPreview.setText("Anteprima");
			}
		}

		tiRefresh = new ToolItem(tb, SWT.PUSH);
		tiRefresh.setToolTipText("Aggiornamento stampe");
		url = fsf.getURL("resources/refresh.gif");
		if (url != null) {
			try {
				tiRefresh.setImage(new Image(tb.getDisplay(), new ImageData(
						url.openStream())));
			} catch (IOException e) {
				tiRefresh.setText("Aggiorna");
			}
		}

		tiChange = new ToolItem(tb, SWT.PUSH);
		tiChange.setToolTipText("Modifica stampa");
		url = fsf.getURL("resources/preference.gif");
		if (url != null) {
			try {
				tiChange.setImage(new Image(tb.getDisplay(), new ImageData(
						url.openStream())));
			} catch (IOException e) {
				tiChange.setText("Modifica");
			}
		}

		tiHeld = new ToolItem(tb, SWT.PUSH);
		tiHeld.setToolTipText("Congelamento stampa");
		url = fsf.getURL("resources/pause.gif");
		if (url != null) {
			try {
				tiHeld.setImage(new Image(tb.getDisplay(), new ImageData(url
						.openStream())));
			} catch (IOException e) {
				tiHeld.setText("Congela");
			}
		}

		tiRelease = new ToolItem(tb, SWT.PUSH);
		tiRelease.setToolTipText("Rilascio stampa");
		url = fsf.getURL("resources/play.gif");
		if (url != null) {
			try {
				tiRelease.setImage(new Image(tb.getDisplay(), new ImageData(
						url.openStream())));
			} catch (IOException e) {
				tiRelease.setText("Rilascio");
			}
		}

		tiClose = new ToolItem(tb, SWT.PUSH);
		tiClose.setToolTipText("Cancellazione stampa");
		url = fsf.getURL("resources/remove.gif");
		if (url != null) {
			try {
				tiClose.setImage(new Image(tb.getDisplay(), new ImageData(url
						.openStream())));
			} catch (IOException e) {
				tiClose.setText("Cancellazione");
			}
		}

		tiAnswer = new ToolItem(tb, SWT.PUSH);
		tiAnswer.setToolTipText("Risposta messaggio");
		url = fsf.getURL("resources/help.gif");
		if (url != null) {
			try {
				tiAnswer.setImage(new Image(tb.getDisplay(), new ImageData(url
						.openStream())));
			} catch (IOException e) {
				tiAnswer.setText("Msg");
			}
		}

		// All buttons share this object as listener; handleEvent tells them apart by widget.
		tiPreview.addListener(SWT.Selection, this);
		tiRefresh.addListener(SWT.Selection, this);
		tiHeld.addListener(SWT.Selection, this);
		tiRelease.addListener(SWT.Selection, this);
		tiClose.addListener(SWT.Selection, this);
		tiAnswer.addListener(SWT.Selection, this);
		tiChange.addListener(SWT.Selection, this);
	}

	/**
	 * Rilascia e rimuove dalla toolbar i controlli inseriti precedentemente
	 */
	private void unloadToolBar() {
		// Each item is checked for null and disposal, so a second call does nothing; any exception
		// is swallowed so that teardown can continue.
		try {
			if (tiSeparator != null && !tiSeparator.isDisposed())
				tiSeparator.dispose();
			if (tiPreview != null && !tiPreview.isDisposed()) {
				tiPreview.removeListener(SWT.Selection, this);
				tiPreview.dispose();
			}
			if (tiRefresh != null && !tiRefresh.isDisposed()) {
				tiRefresh.removeListener(SWT.Selection, this);
				tiRefresh.dispose();
			}
			if (tiChange != null && !tiChange.isDisposed()) {
				tiChange.removeListener(SWT.Selection, this);
				tiChange.dispose();
			}
			if (tiHeld != null && !tiHeld.isDisposed()) {
				tiHeld.removeListener(SWT.Selection, this);
				tiHeld.dispose();
			}
			if (tiRelease != null && !tiRelease.isDisposed()) {
				tiRelease.removeListener(SWT.Selection, this);
				tiRelease.dispose();
			}
			if (tiClose != null && !tiClose.isDisposed()) {
				tiClose.removeListener(SWT.Selection, this);
				tiClose.dispose();
			}
			if (tiAnswer != null && !tiAnswer.isDisposed()) {
				tiAnswer.removeListener(SWT.Selection, this);
				tiAnswer.dispose();
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Crea gli oggetti grafici che formano la VoceMenu "Stampe"
	 * 
	 * @param menu
	 *            Riferimento al menu parente
	 */
	private void loadMenu(Menu menu) {
		// Unlike the toolbar, each menu entry calls manageSpool directly from its own listener
		// with a fixed action code.
		mMenu = new MenuItem(menu, SWT.CASCADE);
		mMenu.setText("Stampe");
		Menu jobsMenu = new Menu(menu.getShell(), SWT.DROP_DOWN);
		mMenu.setMenu(jobsMenu);
		MenuItem mifill;

		mifill = new MenuItem(jobsMenu, SWT.PUSH);
		mifill.setText("&Visualizza\tCtrl+5");
		mifill.setAccelerator(SWT.CTRL + '5');
		mifill.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				manageSpool(SPOOL_PREVIEW);
			}
		});

		mifill = new MenuItem(jobsMenu, SWT.PUSH);
		mifill.setText("&Modifica\tCtrl+2");
		mifill.setAccelerator(SWT.CTRL + '2');
		mifill.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				manageSpool(SPOOL_CHANGE);
			}
		});

		mifill = new MenuItem(jobsMenu, SWT.PUSH);
		mifill.setText("&Congela\tCtrl+3");
		mifill.setAccelerator(SWT.CTRL + '3');
		mifill.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				manageSpool(SPOOL_HOLD);
			}
		});

		mifill = new MenuItem(jobsMenu, SWT.PUSH);
		mifill.setText("&Rilascia\tCtrl+6");
		mifill.setAccelerator(SWT.CTRL + '6');
		mifill.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				manageSpool(SPOOL_RELEASE);
			}
		});

		mifill = new MenuItem(jobsMenu, SWT.PUSH);
		mifill.setText("&Cancella\tCtrl+4");
		mifill.setAccelerator(SWT.CTRL + '4');
		mifill.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				manageSpool(SPOOL_DELETE);
			}
		});

		mifill = new MenuItem(jobsMenu, SWT.PUSH);
		mifill.setText("&Aggiornamento\tCtrl+5");
		mifill.setAccelerator(SWT.CTRL + '5');
		mifill.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				manageSpool(SPOOL_REFRESH);
			}
		});

		mifill = new MenuItem(jobsMenu, SWT.PUSH);
		mifill.setText("&Risposta a messaggio\tCtrl+7");
		mifill.setAccelerator(SWT.CTRL + '7');
		mifill.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				manageSpool(SPOOL_MSGANSWER);
			}
		});
	}

	/**
	 * Resets mMenu so that a later call finds nothing to dispose.
	 */
	private void unloadMenu() {
		try {
			if (mMenu != null && !mMenu.isDisposed())
				mMenu.dispose();
			mMenu = null;
		} catch (Exception ex) {
		}
	}

	/**
	 * Visualizza un messaggio di errore
	 * 
	 * @param title
	 *            Titolo del messaggio
	 * @param text
	 *            Stringa di errore da rappresentare
	 */
	private void showErrMsgBox(String title, String text) {
		// Needs tree1 to exist, because the dialog takes its parent shell from the tree.
		MessageBox mb = new MessageBox(tree1.getShell(), SWT.ICON_ERROR
				| SWT.OK);
		mb.setMessage(text);
		mb.setText(title);
		mb.open();
	}

	/**
	 * Visualizza un messaggio di errore passando come parametro un'eccezione di
	 * IntView
	 * 
	 * @param exerr
	 *            IntViewException generata
	 */
	private void showErrMsgBox(IntViewException exerr) {
		IntViewErrorMessage ivm = new IntViewErrorMessage(tree1.getShell());
		ivm.open(exerr);
	}

	/**
	 * Gestisce la manipolazione delle stampe AS400 rappresentate in Treeviewer
	 * 
	 * @param type
	 *            Indica il tipo di azione richiesto. Va da 1 a 7 e comprende
	 *            rinfresco lista, modifica, visualizzazione, congelamento,
	 *            rilascio, cancellazione, risposta al messaggio della stampa
	 */
	private void manageSpool(int type) {
		// Refresh ignores the selection and only rebuilds the tree.
		try {
			if (type == SPOOL_REFRESH) {
				loadTree();
				return;
			}
			// se non ci sono file selezionati
			if (tree1.getSelectionCount() == 0) {
				MessageBox mb = new MessageBox(tree1.getShell(),
						SWT.ICON_WARNING | SWT.OK);
				mb.setMessage("Selezionare almeno una stampa");
				mb.setText("Attenzione");
				mb.open();
				return;
			}

			// One confirmation covers the whole selection; only the Yes and No buttons exist, so
			// anything but No goes on with the deletion.
			if (type == SPOOL_DELETE) {
				MessageBox mb = new MessageBox(tree1.getShell(), SWT.ICON_QUESTION
						| SWT.YES | SWT.NO);
				mb.setMessage("Sei sicuro di voler eliminare le stampe selezionate?");
				mb.setText("Attenzione");
				if (mb.open() == SWT.NO) {
					return;
				}
			}

			int j;
			SpooledFile sf;
			TreeItem[] ti = tree1.getSelection();
			for (int i = 0; i < ti.length; i++) {
				// Queue rows have an empty column 8 and are skipped; file rows give the index used
				// below.
				String st = ti[i].getText(8);
				if (st.equals(""))
					continue;
				j = Integer.valueOf(ti[i].getText(8));
				sf = prints.get(j);
				// The action runs once per selected file. An exception stops the loop, so later
				// files and the final reload are skipped and the error is shown.
				switch (type) {
				case SPOOL_DELETE:
					sf.delete();
					break;
				case SPOOL_HOLD:
					sf.hold("*IMMED");
					break;
				case SPOOL_RELEASE:
					sf.release();
					break;
				case SPOOL_PREVIEW:
					// Opens a separate Swing window for each selected file, starting its view at
					// page 1.
					SpooledFileViewer splfv = new SpooledFileViewer(sf, 1);
					splfv.load();
					JFrame frame = new JFrame("Anteprima");
					frame.getContentPane().add(splfv);

					frame.pack();
					frame.setVisible(true);
					break;
				case SPOOL_MSGANSWER:
					PrintMessageViewer pmv = new PrintMessageViewer(tree1
							.getShell());
					pmv.open(sf);
					break;
				case SPOOL_CHANGE:
					PrintPropertyViewer ppv = new PrintPropertyViewer(tree1
							.getShell());
					// The queue list is needed only by the property dialog, so it is read on the
					// first change and then cached.
					if (queueName == null)
						loadQueueName();
					ppv.open(sf, queueName);
					break;

				}// switch
			}// for
			// Aggiorna la tabella con i nuovi dati
			loadTree();
		} catch (IntViewException e) {
			// An IntViewException, such as the VideoException from a reload, goes to the IntView
			// error dialog; any other failure is shown as plain text.
			showErrMsgBox(e);
		} catch (Exception ex) {
			showErrMsgBox("Errore", ex.toString());
		}
	}

	/**
	 * Carica i nomi delle code di stampa output
	 */
	private void loadQueueName() throws Exception {
		// No filter is set on the list, so it collects the path of every output queue the system
		// returns. If this throws, queueName stays null and the next change tries again.
		OutputQueueList oql = new OutputQueueList(manager.getAs400());
		oql.openSynchronously();
		Enumeration en = oql.getObjects();
		OutputQueue oq;
		Vector<String> vec = new Vector<String>();
		while (en.hasMoreElements()) {
			oq = (OutputQueue) en.nextElement();
			vec.add(oq.getPath());
		}
		queueName = new String[vec.size()];
		for (int i = 0; i < queueName.length; i++) {
			queueName[i] = vec.elementAt(i);
		}
		oql.close();
	}

	/**
	 * Implementa la gestione degli eventi originati dalla toolbar
	 * 
	 * @param evt
	 *            Riferimento all'evento generato
	 */
	public void handleEvent(Event evt) {
		// Maps each toolbar button, by identity, to its action code; events from any other widget
		// are ignored.
		if (evt.widget == tiRefresh) {
			manageSpool(SPOOL_REFRESH);
		} else if (evt.widget == tiPreview) {
			manageSpool(SPOOL_PREVIEW);
		} else if (evt.widget == tiClose) {
			manageSpool(SPOOL_DELETE);
		} else if (evt.widget == tiHeld) {
			manageSpool(SPOOL_HOLD);
		} else if (evt.widget == tiRelease) {
			manageSpool(SPOOL_RELEASE);
		} else if (evt.widget == tiAnswer) {
			manageSpool(SPOOL_MSGANSWER);
		} else if (evt.widget == tiChange) {
			manageSpool(SPOOL_CHANGE);
		}

	}
}
