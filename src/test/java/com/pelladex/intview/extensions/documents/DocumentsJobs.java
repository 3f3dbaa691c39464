/*
 * Runs the documents jobs in a fixed order against one fresh database from the subclass's type().
 * All tests share the agent, the display and the three documents made by the first test, and each
 * later test relies on what earlier ones left: the public document is edited in test 4, the
 * protected one deleted in test 5 and an attribute cleared in test 6. The list helper builds a new
 * extension on each call and keeps it in a field that tests 4 and 6 use.
 */
package com.pelladex.intview.extensions.documents;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelladex.intview.enums.DocumentAutoType;
import com.pelladex.intview.extensions.documents.attributes.AttributeType;
import com.pelladex.intview.extensions.documents.attributes.DocsAttribute;
import com.pelladex.intview.extensions.documents.attributes.DocsAttributeManager;
import com.pelladex.intview.extensions.documents.filters.DocFilter;
import com.pelladex.intview.extensions.documents.filters.FiltersManager;
import com.pelladex.intview.sql.DbSupport;
import com.pelladex.intview.sql.SqlAgent;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * The documents jobs on one database server, with MARIO as the user: attribute definitions,
 * documents of each visibility, the list and its filters, view with stepping, edit, delete, an
 * attribute emptied in Modifica.
 * Needs a display (Xvfb) and the server of the subclass.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
abstract class DocumentsJobs {

	@TempDir
	Path tmp;

	SqlAgent agent;
	DocsManager docs;
	DocsAttributeManager attrs;
	Display display;
	Shell shell;
	/**
	 * Set by the first test and read by the later ones.
	 */
	Document pub, prot, priv;

	/**
	 * The database kind handed to DbSupport.freshDatabase.
	 */
	abstract String type();

	@BeforeAll
	void database() throws Exception {
		agent = DbSupport.freshDatabase(type());
		docs = new DocsManager(agent);
		attrs = new DocsAttributeManager(agent);
		display = new Display();
		shell = new Shell(display);
	}

	@AfterAll
	void close() {
		display.dispose();
	}

	/**
	 * Every attribute is ever visible; only SQL ones get a table and field, and the first test
	 * checks that a TEXT one reads them back as null.
	 */
	private static DocsAttribute attribute(String name, String descr, AttributeType t) {
		DocsAttribute a = new DocsAttribute();
		a.setAttributeName(name);
		a.setAttributeDescr(descr);
		a.setAttributeType(t);
		a.setAttributeEverVisible(true);
		if (t == AttributeType.SQL) {
			a.setAttributeSqlTable("ivdocprops");
			a.setAttributeSqlField("ivdname");
		}
		return a;
	}

	/**
	 * Builds the document from a written temporary file's name and bytes, with the same user as
	 * creator and modifier; RIF always holds the text CLIENTE.
	 */
	private Document document(String file, String text, String descr, String user, DocumentAutoType auto, String cliente) throws Exception {
		Path f = Files.writeString(tmp.resolve(file), text);
		Document d = new Document();
		d.setDocName(f.getFileName().toString());
		d.setFileData(Files.readAllBytes(f));
		d.setDescription(descr);
		d.setCrtUser(user);
		d.setModUser(user);
		d.setAutoType(auto);
		d.setAttribute("CLIENTE", cliente);
		d.setAttribute("RIF", "CLIENTE");
		docs.insertDocument(d);
		return d;
	}

	@Test
	@Order(1)
	void attributesAndDocumentsAreStored() throws Exception {
		attrs.updateAttribute(null, attribute("CLIENTE", "Cliente", AttributeType.TEXT));
		attrs.updateAttribute(null, attribute("RIF", "Attributo collegato", AttributeType.SQL));
		List<String> stored = new ArrayList<>();
		for (DocsAttribute a : new DocsAttributeManager(agent).getAttributes())
			stored.add(a.getAttributeName() + ":" + a.getAttributeType());
		// Read back in reverse of insertion, so get(1) below takes CLIENTE.
		assertEquals(List.of("RIF:SQL", "CLIENTE:TEXT"), stored);

		pub = document("offerta.txt", "Offerta Rossi", "Offerta", "MARIO", DocumentAutoType.PUBLIC, "Rossi");
		prot = document("ordine.txt", "Ordine Bianchi", "Ordine", "MARIO", DocumentAutoType.PROTECTED, "Bianchi");
		// Created by another user as PRIVATE, so the list for the test user leaves it out.
		priv = document("nota.txt", "Nota riservata", "Nota", "LUIGI", DocumentAutoType.PRIVATE, "Verdi");
		assertNotEquals(-1, pub.getDocId());
		assertNotEquals(pub.getDocId(), prot.getDocId());
		Document back = docs.getDocument(prot.getDocId());
		assertEquals("Ordine Bianchi", new String(back.getFileData()));
		assertEquals(DocumentAutoType.PROTECTED, back.getAutoType());
		assertEquals("Bianchi", back.getAttribute("CLIENTE"));

		// the text attribute has no table, field or additional fields
		DocsAttribute text = new DocsAttributeManager(agent).getAttributes().get(1);
		assertNull(text.getAttributeSqlTable());
		assertNull(text.getAttributeSqlField());
		assertNull(text.getAttributeSqlAddFields());
	}

	/**
	 * Set by list(); test 4 calls updDocument on the one left by test 3.
	 */
	private DocumentsMgrExtension extension;

	/**
	 * Each call makes a new extension for the user and takes the first child of its control as the
	 * list.
	 */
	private Table list() throws Exception {
		extension = new DocumentsMgrExtension("S1", "MARIO", agent, null);
		Composite c = (Composite) extension.getVideoControl(shell);
		return (Table) c.getChildren()[0];
	}

	/**
	 * Column 1 holds the description.
	 */
	private List<String> names(Table t) {
		List<String> n = new ArrayList<>();
		for (TableItem ti : t.getItems())
			n.add(ti.getText(1));
		return n;
	}

	@Test
	@Order(2)
	void listShowsWhatTheUserMaySeeAndFiltersNarrowIt() throws Exception {
		assertEquals(List.of("Offerta", "Ordine"), names(list()));

		FiltersManager fm = new FiltersManager();
		DocFilter f = new DocFilter();
		f.setFilterType(DocFilter.FilterType.ATTRIBUTE_FILTER);
		for (DocsAttribute a : attrs.getAttributes())
			if (a.getAttributeName().equals("CLIENTE"))
				f.setDocAttribute(a);
		f.setConditionType(DocFilter.OperatorType.EQ);
		f.setFilterText("Bianchi");
		fm.addFilter(f);
		// Column 2 of the filtered result is the description; only the protected document has
		// CLIENTE Bianchi.
		ResultSet rs = agent.executeSelect(fm.getFilteredSql(attrs.getEverVisibleAttributes(), "MARIO"), false);
		List<String> found = new ArrayList<>();
		while (rs.next())
			found.add(rs.getString(2));
		agent.closeSelect(rs);
		assertEquals(List.of("Ordine"), found);
	}

	@Test
	@Order(3)
	void viewerShowsTheDocumentAndStepsToTheNext() throws Exception {
		Table t = list();
		t.select(0);
		AtomicReference<List<String>> seen = new AtomicReference<>(new ArrayList<>());
		// Runs inside the viewer's loop: it reads the description, presses toolbar item 3 to step
		// to the next document, reads again and closes.
		display.asyncExec(() -> {
			Shell viewer = display.getShells()[display.getShells().length - 1];
			seen.get().add(description(viewer));
			ToolBar tb = (ToolBar) viewer.getChildren()[0];
			tb.getItem(3).notifyListeners(SWT.Selection, new Event());
			seen.get().add(description(viewer));
			viewer.close();
		});
		t.notifyListeners(SWT.DefaultSelection, new Event());
		assertEquals(List.of("Offerta", "Ordine"), seen.get());
	}

	/**
	 * The first Text child holds the description; null if there is none.
	 */
	private static String description(Shell viewer) {
		for (Control c : viewer.getChildren())
			if (c instanceof Text)
				return ((Text) c).getText();
		return null;
	}

	@Test
	@Order(4)
	void editedDocumentIsStored() throws Exception {
		Document d = docs.getDocument(pub.getDocId());
		d.setDescription("Offerta rivista");
		d.setAttribute("CLIENTE", "Rossi & C.");
		d.setFileData("Offerta Rossi v2".getBytes());
		extension.updDocument(d);
		Document back = docs.getDocument(pub.getDocId());
		assertEquals("Offerta rivista", back.getDescription());
		assertEquals("Rossi & C.", back.getAttribute("CLIENTE"));
		assertEquals("Offerta Rossi v2", new String(back.getFileData()));
	}

	@Test
	@Order(5)
	void deletedDocumentLeavesTheList() throws Exception {
		// Leaves only the edited public document in the list.
		docs.deleteDocument(docs.getDocument(prot.getDocId()));
		assertEquals(List.of("Offerta rivista"), names(list()));
		assertTrue(docs.getDocumentByName("ordine.txt") == null);
	}

	@Test
	@Order(6)
	void attributeEmptiedInModificaIsDeleted() throws Exception {
		Table t = list();
		ToolBar tb = new ToolBar(shell, SWT.NONE);
		// Activation adds the toolbar items searched for below; selecting the row makes it the
		// current document.
		extension.activateExtension(tb, new Menu(shell, SWT.BAR));
		t.select(0);
		t.notifyListeners(SWT.Selection, new Event());
		// The editor places each Text right after its Label, so the field after Cliente is
		// emptied; return stops at Modifica once it is pressed.
		display.asyncExec(() -> {
			Control[] c = display.getShells()[display.getShells().length - 1].getChildren();
			for (int i = 0; i < c.length; i++) {
				if (c[i] instanceof Label && ((Label) c[i]).getText().equals("Cliente"))
					((Text) c[i + 1]).setText("");
				if (c[i] instanceof Button && ((Button) c[i]).getText().equals("Modifica")) {
					c[i].notifyListeners(SWT.Selection, new Event());
					return;
				}
			}
		});
		// Modifica documento opens the editor and returns after the callback has pressed Modifica.
		for (ToolItem ti : tb.getItems())
			if ("Modifica documento".equals(ti.getToolTipText()))
				ti.notifyListeners(SWT.Selection, new Event());
		Document back = docs.getDocument(pub.getDocId());
		// The emptied attribute is deleted, reading back null rather than an empty string, while
		// RIF stays.
		assertNull(back.getAttribute("CLIENTE"));
		assertEquals("CLIENTE", back.getAttribute("RIF"));
		// the list still shows it, with an empty Cliente column
		assertEquals(List.of("Offerta rivista"), names(list()));
	}

	@Test
	@Order(7)
	void editorClosedFromItsTitleBarGivesNoDocument() throws Exception {
		// Closing the newest shell acts like the title bar's close; open then gives null instead
		// of a document.
		display.asyncExec(() -> display.getShells()[display.getShells().length - 1].close());
		assertNull(new DocumentEditor(shell, docs, attrs, "MARIO").open(null, null));
	}
}
