/*
 * Drives the SQL console on the IBM i tables: a select shown in a sorted table, a wrong
 * statement's error dialog, an update reported through a listener, and the statement history
 * carried to a new console. The console and result helpers come from the shared base class.
 */
package com.pelladex.intview.extensions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelladex.intview.UiDriver;
import com.pelladex.intview.events.SqlSelectionEvent;
import com.pelladex.intview.events.SqlUpdateEvent;
import com.pelladex.intview.extensions.sql.SqlMgrExtension;
import com.pelladex.intview.listeners.SqlSelectionListener;
import com.pelladex.intview.sql.DbSupport;
import com.pelladex.intview.sql.SqlViewer;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.Test;

/**
 * Console Sql: the stand-in system's DB2 tables through its driver.
 */
class SqlConsoleTest extends IbmiExtensionsTest {

	@Test
	void sqlConsoleShowsASelectSortedAndKeepsItsHistory() throws Exception {
		// Prepares the ivlib tables that the statements below read and change.
		DbSupport.ibmiSystemDatabase();
		SqlMgrExtension ext = new SqlMgrExtension("localhost", "MARIO", null, client);
		Menu bar = new Menu(shell, SWT.BAR);
		ToolItem run = console(ext, bar, "select codice, descr from ivlib.articoli");
		// The helper sorts by the second column, so descriptions come back in alphabetical order.
		assertEquals(List.of("Gomma", "Matita", "Penna a sfera", "Quaderno", "Righello"), result(run));

		// a wrong statement shows the database's error
		UiDriver.find(shell, Text.class, t -> true).setText("select * from ivlib.nope");
		List<String> error = new ArrayList<>();
		// Runs inside the error dialog's loop: the title first, then every text and label after
		// Dettagli expands them, then the dialog is closed.
		display.asyncExec(() -> {
			Shell err = display.getShells()[display.getShells().length - 1];
			error.add(err.getText());
			UiDriver.find(err, Button.class, b -> b.getText().equals("Dettagli")).notifyListeners(SWT.Selection, new Event());
			for (Text t : UiDriver.all(err, Text.class, x -> true))
				error.add(t.getText());
			for (org.eclipse.swt.widgets.Label l : UiDriver.all(err, org.eclipse.swt.widgets.Label.class, x -> true))
				error.add(l.getText());
			err.dispose();
		});
		run.notifyListeners(SWT.Selection, new Event());
		assertEquals("Errore", error.get(0));
		// The table name may appear in any of the collected texts, so all of them are joined
		// before the search.
		assertTrue(String.join(" ", error).contains("ivlib.nope"), error.toString());

		// any other statement reports the rows it changed
		List<String> changed = new ArrayList<>();
		// A viewer on the system agent is run directly; for a statement that is not a select only
		// updateExecuted is expected to fire.
		SqlViewer update = new SqlViewer(client.getSqlSystemAgent());
		update.addSqlSelectionListener(new SqlSelectionListener() {
			public void rowSelected(SqlSelectionEvent sse) {
			}

			public void rowDefaultSelected(SqlSelectionEvent sse) {
			}

			public void updateExecuted(SqlUpdateEvent sue) {
				changed.add(sue.getMessage());
			}
		});
		update.setSqlString("update ivlib.articoli set qta = qta + 1 where prezzo < 1");
		update.startSql(shell);
		// Two articles have a price below 1, so two rows are reported.
		assertEquals(List.of("Sql eseguito, gestite 2 righe"), changed);

		// the history is kept and offered again by the next console
		ext.deactivateExtension(run.getParent(), bar);
		SqlMgrExtension next = new SqlMgrExtension("localhost", "MARIO", null, client);
		next.getVideoControl(shell);
		ToolBar tb2 = new ToolBar(shell, SWT.NONE);
		next.activateExtension(tb2, bar);
		Combo history = UiDriver.find(tb2, Combo.class, x -> true);
		assertTrue(java.util.Arrays.asList(history.getItems()).contains("select codice, descr from ivlib.articoli"));
	}
}
