package com.pelladex.intview.extensions;

import com.pelladex.intview.ClientSupport;
import com.pelladex.intview.UiDriver;
import com.pelladex.intview.extensions.sql.SqlMgrExtension;
import com.pelladex.intview.manager.Intview;

import com.ibm.as400.access.AS400;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.io.TempDir;

/**
 * The extensions that work on the IBM i, in their tab with their menu, on a copy of the stand-in
 * system's run-here data. Needs a display (Xvfb); the SQL console needs PostgreSQL.
 * Each extension's test is a class of its own (its own JVM).
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
abstract class IbmiExtensionsTest {

	Path tmp;

	Display display;
	Shell shell;
	Intview client;
	Path system;

	@BeforeAll
	void systemAndClient(@TempDir Path tmp) throws Exception {
		this.tmp = tmp;
		system = Files.createDirectories(tmp.resolve("system"));
		Path src = Path.of("stubs/ibmi/system");
		for (String f : new String[] { "profiles.properties", "outq.txt" })
			Files.copy(src.resolve(f), system.resolve(f));
		for (String dir : new String[] { "jobs", "spool" }) {
			Files.createDirectories(system.resolve(dir));
			try (var files = Files.list(src.resolve(dir))) {
				for (Path p : (Iterable<Path>) files::iterator)
					Files.copy(p, system.resolve(dir).resolve(p.getFileName()));
			}
		}
		System.setProperty("ibmi.system", system.toString());
		AS400 as400 = new AS400("localhost");
		as400.setUserId("MARIO");
		as400.setPassword("SECRET");
		client = ClientSupport.intview("MARIO", Files.createDirectories(tmp.resolve("ext")).toString());
		ClientSupport.set(client, "as400", as400);
		ClientSupport.set(client, "asName", "localhost");
		ClientSupport.set(client, "asPassword", "SECRET");
		display = new Display();
		shell = new Shell(display);
		shell.open();
	}

	@AfterAll
	void close() {
		display.dispose();
	}

	/**
	 * The extension's tab, then the extension activated with its menu on the bar: its tree.
	 */
	Tree activate(GenericExtension ext, Menu bar) throws Exception {
		Composite tab = (Composite) ext.getVideoControl(shell);
		ext.activateExtension(new ToolBar(shell, SWT.NONE), bar);
		return UiDriver.find(tab, Tree.class, t -> true);
	}

	static void menu(Menu bar, String item) {
		for (MenuItem m : bar.getItem(bar.getItemCount() - 1).getMenu().getItems())
			if (m.getText().startsWith(item))
				m.notifyListeners(SWT.Selection, new Event());
	}

	static List<String> rows(Tree t, int... cols) {
		List<String> r = new ArrayList<>();
		for (TreeItem top : t.getItems())
			for (TreeItem ti : top.getItems()) {
				StringBuilder sb = new StringBuilder(top.getText(0));
				for (int c : cols)
					sb.append(' ').append(ti.getText(c));
				r.add(sb.toString());
			}
		return r;
	}

	static TreeItem row(Tree t, int col, String value) {
		for (TreeItem top : t.getItems())
			for (TreeItem ti : top.getItems())
				if (ti.getText(col).equals(value))
					return ti;
		return null;
	}

	/**
	 * Console Sql in its tab, activated with its menu, the statement typed in: its run button.
	 */
	ToolItem console(SqlMgrExtension ext, Menu bar, String statement) throws Exception {
		Composite tab = (Composite) ext.getVideoControl(shell);
		ToolBar tb = new ToolBar(shell, SWT.NONE);
		ext.activateExtension(tb, bar);
		UiDriver.find(tab, Text.class, t -> true).setText(statement);
		for (ToolItem ti : tb.getItems())
			if ("Esecuzione Sql".equals(ti.getToolTipText()))
				return ti;
		return null;
	}

	/**
	 * Runs the console's statement: its result sorted by the second column and that column's
	 * texts, the window closed by choosing a row.
	 */
	List<String> result(ToolItem run) {
		List<String> shown = new ArrayList<>();
		display.asyncExec(() -> {
			Shell res = display.getShells()[display.getShells().length - 1];
			Table t = UiDriver.find(res, Table.class, x -> true);
			t.getColumn(1).notifyListeners(SWT.Selection, new Event());
			for (int i = 0; i < t.getItemCount(); i++)
				shown.add(t.getItem(i).getText(1));
			t.select(0);
			t.notifyListeners(SWT.DefaultSelection, new Event());
		});
		run.notifyListeners(SWT.Selection, new Event());
		return shown;
	}
}
