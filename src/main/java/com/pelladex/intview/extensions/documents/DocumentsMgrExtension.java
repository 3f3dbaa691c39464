/*
 * Shows the document archive as a SqlViewer list inside a canvas, which loadList rebuilds from the
 * current filters and the always-visible attributes, and adds toolbar buttons mirrored by a
 * Documenti menu. Every click lands in handleEvent, which opens editors, asks before deleting and
 * reloads the list. Row selections set selId, the only link between the list and the document
 * actions. While a DocumentViewer is open, it browses back through nextDocument and prvDocument,
 * which move the list row and push the document now selected to it. getVideoControl must run
 * before any click, because every dialog uses the canvas shell.
 */
package com.pelladex.intview.extensions.documents;

import com.pelladex.intview.commons.FileSystemFinder;
import com.pelladex.intview.commons.IntViewErrorMessage;
import com.pelladex.intview.enums.DocumentAutoType;
import com.pelladex.intview.events.SqlSelectionEvent;
import com.pelladex.intview.events.SqlUpdateEvent;
import com.pelladex.intview.exceptions.DocumentException;
import com.pelladex.intview.exceptions.IntViewException;
import com.pelladex.intview.extensions.GenericExtension;
import com.pelladex.intview.extensions.documents.attributes.DocsAttributeManager;
import com.pelladex.intview.extensions.documents.attributes.DocsAttributesEditor;
import com.pelladex.intview.extensions.documents.filters.FiltersEditor;
import com.pelladex.intview.extensions.documents.filters.FiltersManager;
import com.pelladex.intview.listeners.SqlSelectionListener;
import com.pelladex.intview.manager.Intview;
import com.pelladex.intview.sql.SqlAgent;
import com.pelladex.intview.sql.SqlViewer;
import com.pelladex.intview.video.VideoField;
import com.pelladex.intview.video.VideoFile;

import java.net.URL;
import java.util.Vector;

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

/**
 * Gestione documentale: elenco dei documenti visibili all'utente, filtrato dai
 * filtri correnti, con inserimento, modifica, cancellazione, visualizzazione,
 * filtri e definizione degli attributi.
 */
public class DocumentsMgrExtension extends GenericExtension implements Listener, SqlSelectionListener, DocumentExplorer {

	/**
	 * Built once in the constructor and shared with the editors that handleEvent opens; close
	 * releases all three managers.
	 */
	private DocsManager docMgr = null;
	private DocsAttributeManager attrMgr = null;
	private FiltersManager filtersMgr = null;
	/**
	 * The current list; loadList closes it and replaces it, and nextDocument and prvDocument move
	 * its row.
	 */
	private SqlViewer sqlView = null;
	private Canvas cList = null;
	/**
	 * Non-null only around viewer.open in viewSelected; changeDoc pushes documents only while it
	 * is set.
	 */
	private DocumentViewer viewer = null;
	// id del documento della riga selezionata, -1 se nessuna
	private long selId = -1;
	/**
	 * Kept so that unloadToolBar can dispose the separator along with the buttons.
	 */
	private ToolItem tiSeparator = null;
	private ToolItem tiNew = null;
	private ToolItem tiEdit = null;
	private ToolItem tiDelete = null;
	private ToolItem tiView = null;
	private ToolItem tiFilters = null;
	private ToolItem tiAttributes = null;
	private ToolItem tiRefresh = null;
	private MenuItem mMenu = null;

	public DocumentsMgrExtension(String asName, String asUser, SqlAgent agent, Intview manager) throws IntViewException {
		super(asName, asUser, agent, manager);
		docMgr = new DocsManager(agent);
		attrMgr = new DocsAttributeManager(agent);
		filtersMgr = new FiltersManager();
		setVideoExtension(true);
	}

	@Override
	public String getName() {
		return "Gestione documentale";
	}

	@Override
	public Control getVideoControl(Composite father) {
		// Any failure while loading the list is swallowed: the canvas is still returned, maybe
		// empty, or null if the Canvas itself could not be built.
		try {
			cList = new Canvas(father, SWT.NONE);
			cList.setLayoutData(new GridData(GridData.FILL_BOTH));
			cList.setLayout(new FillLayout());
			loadList();
			return cList;
		} catch (Exception e) {
			return cList;
		}
	}

	/**
	 * Ricarica l'elenco dei documenti con i filtri correnti
	 */
	private void loadList() throws Exception {
		// Closing the old viewer and disposing the canvas children first keeps a single list in
		// the canvas.
		if (sqlView != null)
			sqlView.close();
		for (Control c : cList.getChildren())
			c.dispose();
		// The row the previous list had selected does not carry over, so no document is selected
		// until a new row is picked.
		selId = -1;
		sqlView = new SqlViewer(agent);
		sqlView.addSqlSelectionListener(this);
		// The SQL comes from the filters manager, given the always-visible attributes and the
		// user, so the list holds only rows that the current filters admit.
		sqlView.setSqlString(filtersMgr.getFilteredSql(attrMgr.getEverVisibleAttributes(), asUser));
		sqlView.startSql(cList);
		cList.layout(true);
	}

	@Override
	public void activateExtension(ToolBar toolBar, Menu menu) throws IntViewException {
		super.activateExtension(toolBar, menu);
		tiSeparator = new ToolItem(toolBar, SWT.SEPARATOR);
		tiNew = addItem(toolBar, "resources/ok.png", "Nuovo documento", "Nuovo");
		tiEdit = addItem(toolBar, "resources/savebig.gif", "Modifica documento", "Modifica");
		tiDelete = addItem(toolBar, "resources/remove.gif", "Cancellazione documento", "Cancella");
		tiView = addItem(toolBar, "resources/printpreview.gif", "Visualizzazione documento", "Visualizza");
		tiFilters = addItem(toolBar, "resources/preference.gif", "Filtri", "Filtri");
		tiAttributes = addItem(toolBar, "resources/info.gif", "Attributi documento", "Attributi");
		tiRefresh = addItem(toolBar, "resources/refresh.gif", "Aggiornamento elenco documenti", "Aggiorna");
		mMenu = new MenuItem(menu, SWT.CASCADE);
		mMenu.setText("Documenti");
		Menu docMenu = new Menu(menu.getShell(), SWT.DROP_DOWN);
		mMenu.setMenu(docMenu);
		// Each menu item replays a Selection on its toolbar button, so handleEvent sees the button
		// as event.widget and one path serves both; the tooltip doubles as the menu label.
		for (ToolItem ti : new ToolItem[] { tiNew, tiEdit, tiDelete, tiView, tiFilters, tiAttributes, tiRefresh }) {
			final ToolItem item = ti;
			MenuItem mi = new MenuItem(docMenu, SWT.PUSH);
			mi.setText(ti.getToolTipText());
			mi.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					item.notifyListeners(SWT.Selection, new Event());
				}
			});
		}
	}

	private ToolItem addItem(ToolBar tb, String image, String tip, String text) {
		ToolItem ti = new ToolItem(tb, SWT.PUSH);
		ti.setToolTipText(tip);
		// getURL returns null when the image is found neither in the classpath nor on disk;
		// url.openStream then throws, the catch below takes it, and the button shows its text
		// label instead.
		URL url = new FileSystemFinder().getURL(image);
		try {
			ti.setImage(new Image(tb.getDisplay(), new ImageData(url.openStream())));
		} catch (Exception e) {
			ti.setText(text);
		}
		ti.addListener(SWT.Selection, this);
		return ti;
	}

	@Override
	public void deactivateExtension(ToolBar toolBar, Menu menu) {
		super.deactivateExtension(toolBar, menu);
		unloadToolBar();
	}

	private void unloadToolBar() {
		// The null and disposed checks let this run from deactivateExtension and again from close
		// without failing.
		for (ToolItem ti : new ToolItem[] { tiSeparator, tiNew, tiEdit, tiDelete, tiView, tiFilters, tiAttributes, tiRefresh })
			if (ti != null && !ti.isDisposed())
				ti.dispose();
		if (mMenu != null && !mMenu.isDisposed())
			mMenu.dispose();
		mMenu = null;
	}

	@Override
	public void close() {
		unloadToolBar();
		if (sqlView != null)
			sqlView.close();
		docMgr.close();
		attrMgr.close();
		filtersMgr.close();
	}

	@Override
	public void attachVideo(VideoFile video) throws IntViewException {
	}

	@Override
	public void detachVideo(VideoFile video) {
	}

	@Override
	public void openVideoFormat(Vector<VideoField> fields) throws IntViewException {
	}

	/**
	 * Il documento della riga selezionata; null, con un avviso, se non c'è
	 */
	private Document getSelected() throws Exception {
		// -1 is the value after every loadList, so a reload always needs a fresh selection.
		if (selId == -1) {
			showMsgBox(SWT.ICON_WARNING | SWT.OK, "Attenzione", "Selezionare un documento");
			return null;
		}
		return docMgr.getDocument(selId);
	}

	/**
	 * Come in {@link DocumentViewer}: modifica solo chi lo ha creato, o chiunque se pubblico
	 */
	private boolean canModify(Document doc) {
		// The creator match ignores case and the user's surrounding spaces, e.g. asUser "rossi  "
		// matches creator "ROSSI"; a non-public document with a null creator throws
		// NullPointerException here.
		if (doc.getAutoType() == DocumentAutoType.PUBLIC || doc.getCrtUser().equalsIgnoreCase(asUser.trim()))
			return true;
		showMsgBox(SWT.ICON_WARNING | SWT.OK, "Attenzione", "Documento modificabile solo da " + doc.getCrtUser());
		return false;
	}

	public void handleEvent(Event event) {
		try {
			Document doc = null;
			if (event.widget == tiNew) {
				// The list is reloaded only when the editor's open returns non-null.
				if (new DocumentEditor(cList.getShell(), docMgr, attrMgr, asUser).open(null, null) != null)
					loadList();
			} else if (event.widget == tiEdit) {
				// The && chain sets the order: the editor opens only after a row is selected and
				// editing is allowed, and each failing step shows its own warning.
				if ((doc = getSelected()) != null && canModify(doc)
						&& new DocumentEditor(cList.getShell(), docMgr, attrMgr, asUser).open(doc, null) != null)
					loadList();
			} else if (event.widget == tiDelete) {
				// Deletion needs the same selection and ownership checks, plus an explicit Yes in
				// the confirmation box.
				if ((doc = getSelected()) != null && canModify(doc)
						&& showMsgBox(SWT.ICON_QUESTION | SWT.YES | SWT.NO, "Conferma", "Cancellare il documento " + doc.getDocName() + "?") == SWT.YES) {
					docMgr.deleteDocument(doc);
					loadList();
				}
			} else if (event.widget == tiView) {
				viewSelected();
			} else if (event.widget == tiFilters) {
				if (new FiltersEditor(cList.getShell(), filtersMgr, attrMgr).open())
					loadList();
			} else if (event.widget == tiAttributes) {
				new DocsAttributesEditor(cList.getShell(), attrMgr).open();
				// The list reloads however the dialog closes, since attribute definitions feed the
				// list SQL.
				loadList();
			} else if (event.widget == tiRefresh) {
				loadList();
			}
		} catch (IntViewException e) {
			new IntViewErrorMessage(cList.getShell()).open(e);
		} catch (Exception e) {
			showMsgBox(SWT.ICON_ERROR | SWT.OK, "Errore", e.toString());
		}
	}

	private void viewSelected() throws Exception {
		Document doc = getSelected();
		if (doc == null)
			return;
		// The viewer gets this object as its DocumentExplorer, so it can browse and store changes
		// through the methods below.
		viewer = new DocumentViewer(cList.getShell(), this);
		viewer.open(doc, asUser);
		viewer = null;
	}

	private int showMsgBox(int style, String title, String text) {
		MessageBox mb = new MessageBox(cList.getShell(), style);
		mb.setText(title);
		mb.setMessage(text);
		return mb.open();
	}

	/**
	 * A first column that is not a number throws NumberFormatException out of this listener.
	 */
	public void rowSelected(SqlSelectionEvent sse) {
		// La prima colonna dell'elenco è l'id del documento
		selId = Long.parseLong(sse.getValues()[0].trim());
	}

	/**
	 * Records the row first so that viewSelected opens the document just chosen.
	 */
	public void rowDefaultSelected(SqlSelectionEvent sse) {
		rowSelected(sse);
		try {
			viewSelected();
		} catch (Exception e) {
			showMsgBox(SWT.ICON_ERROR | SWT.OK, "Errore", e.toString());
		}
	}

	public void updateExecuted(SqlUpdateEvent sue) {
	}

	public void nextDocument() {
		// changeDoc then loads whatever document selId names once the row has moved.
		sqlView.rowDown();
		changeDoc();
	}

	public void prvDocument() {
		sqlView.rowUp();
		changeDoc();
	}

	private void changeDoc() {
		try {
			// Without an open viewer the row still moves, but no document is loaded.
			if (viewer != null)
				viewer.changeDoc(docMgr.getDocument(selId));
		} catch (Exception e) {
			showMsgBox(SWT.ICON_ERROR | SWT.OK, "Errore", e.toString());
		}
	}

	public void updDocument(Document doc) throws IntViewException {
		try {
			// The current user is stamped as the modifier before storing; failures other than
			// IntViewException are wrapped in DocumentException, so callers deal with one
			// exception type.
			doc.setModUser(asUser);
			docMgr.updateDocument(doc);
		} catch (IntViewException e) {
			throw e;
		} catch (Exception e) {
			throw new DocumentException("Errore in fase di aggiornamento documento", e);
		}
	}
}
