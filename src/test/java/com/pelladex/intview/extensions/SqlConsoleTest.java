package com.pelladex.intview.extensions;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pelladex.intview.UiDriver;
import com.pelladex.intview.extensions.sql.SqlMgrExtension;
import com.pelladex.intview.sql.DbSupport;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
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
		DbSupport.ibmiSystemDatabase();
		SqlMgrExtension ext = new SqlMgrExtension("localhost", "MARIO", null, client);
		Composite tab = (Composite) ext.getVideoControl(shell);
		ToolBar tb = new ToolBar(shell, SWT.NONE);
		Menu bar = new Menu(shell, SWT.BAR);
		ext.activateExtension(tb, bar);
		UiDriver.find(tab, Text.class, t -> true).setText("select codice, descr from ivlib.articoli");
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
		ToolItem run = null;
		for (ToolItem ti : tb.getItems())
			if ("Esecuzione Sql".equals(ti.getToolTipText()))
				run = ti;
		run.notifyListeners(SWT.Selection, new Event());
		assertEquals(List.of("Gomma", "Matita", "Penna a sfera", "Quaderno", "Righello"), shown);

		// the history is kept and offered again by the next console
		ext.deactivateExtension(tb, bar);
		SqlMgrExtension next = new SqlMgrExtension("localhost", "MARIO", null, client);
		next.getVideoControl(shell);
		ToolBar tb2 = new ToolBar(shell, SWT.NONE);
		next.activateExtension(tb2, bar);
		Combo history = UiDriver.find(tb2, Combo.class, x -> true);
		assertEquals("select codice, descr from ivlib.articoli", history.getItem(0));
	}
}
