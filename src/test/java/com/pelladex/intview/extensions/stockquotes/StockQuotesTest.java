/*
 * Drives the Stocks tab of StockQuotesMgrExtension end to end, with a local HTTP server started by
 * QuoteServer from a CSV file and set as the JVM's HTTP proxy so that quote requests reach it. The
 * test first saves the preferences through the dialog that the menu opens and checks
 * stockconfig.xml. It then waits for the updater's first round to fill the table. Last, it
 * attaches the tab to a second shell and sends a quote event directly, checking the table rows and
 * the layout each time.
 */
package com.pelladex.intview.extensions.stockquotes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelladex.intview.ClientSupport;

import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import quotes.QuoteServer;

/**
 * The Stocks tab against the quote-service stand-in, reached as the JVM's HTTP proxy. Needs a
 * display (Xvfb).
 */
class StockQuotesTest {

	/**
	 * Home directory for the extension, so stockconfig.xml is written here.
	 */
	@TempDir
	Path tmp;

	/**
	 * First direct child that is a Table, or null while the tab has not yet built it.
	 */
	private static Table table(Composite c) {
		for (Control k : c.getChildren())
			if (k instanceof Table)
				return (Table) k;
		return null;
	}

	/**
	 * The table and the chart, each with a size, without any resize of the window.
	 */
	private static void assertLaidOut(Composite tab) {
		// Exactly two children, the table and the chart, and each must already have a non-zero
		// width and height.
		assertEquals(2, tab.getChildren().length);
		for (Control k : tab.getChildren())
			assertTrue(k.getSize().x > 0 && k.getSize().y > 0, k + " " + k.getSize());
	}

	private static Shell window(Display display) {
		Shell shell = new Shell(display);
		shell.setLayout(new GridLayout());
		// A fixed size gives the layout room, so a control of zero size points to a missing layout
		// pass.
		shell.setSize(800, 600);
		shell.open();
		return shell;
	}

	/**
	 * One string per row, made of the first three columns, e.g. "ENI.MI Eni 13.52".
	 */
	private static List<String> rows(Table t) {
		List<String> r = new ArrayList<>();
		for (TableItem ti : t.getItems())
			r.add(ti.getText(0) + " " + ti.getText(1) + " " + ti.getText(2));
		return r;
	}

	@Test
	void preferencesAreSavedAndQuotesReachChartAndTableAlsoAfterReattach() throws Exception {
		// Each line is code;name;price, with a decimal comma that the table later shows as a dot.
		Path data = Files.writeString(tmp.resolve("quotes.csv"), "ENI.MI;Eni;13,52\nENEL.MI;Enel;6,87\n");
		int port = ClientSupport.freePort();
		HttpServer srv = QuoteServer.start(port, data);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(port));
		Display display = new Display();
		try {
			Shell shell = window(display);
			Menu menu = new Menu(shell, SWT.BAR);
			StockQuotesMgrExtension ext = new StockQuotesMgrExtension("S1", "MARIO", null,
					ClientSupport.intview("MARIO", tmp.toString()));
			// Builds the tab inside the shell before activation, so the updater has a control to
			// fill.
			ext.getVideoControl(shell);
			shell.layout();
			ext.activateExtension(new ToolBar(shell, SWT.NONE), menu);

			// Stocks > Preferenze: codes and minutes typed in the dialog
			display.asyncExec(() -> {
				// Runs only once the modal dialog's event loop dispatches, so the newest shell is
				// the preferences dialog.
				Shell dlg = display.getShells()[display.getShells().length - 1];
				for (Control c : dlg.getChildren()) {
					if (c instanceof Text)
						((Text) c).setText("ENI.MI,NOPE,ENEL.MI");
					if (c instanceof Spinner)
						((Spinner) c).setSelection(30);
				}
				for (Control c : dlg.getChildren())
					if (c instanceof Button && ((Button) c).getText().equals("Conferma")) {
						c.notifyListeners(SWT.Selection, new Event());
						break;
					}
			});
			// Opens Stocks > Preferenze; the call returns once Conferma has closed the dialog,
			// after which the saved file can be read.
			menu.getItem(0).getMenu().getItem(0).notifyListeners(SWT.Selection, new Event());
			Properties saved = new Properties();
			saved.loadFromXML(new FileInputStream(tmp.resolve("stockconfig.xml").toFile()));
			assertEquals("ENI.MI,NOPE,ENEL.MI", saved.getProperty("stocks.code"));
			assertEquals("30", saved.getProperty("update.time"));

			// the updater's first round: the unknown code is left out
			Composite tab = (Composite) shell.getChildren()[0];
			// Spins the event loop for up to 200 rounds, sleeping 25 ms when idle, until the table
			// exists and has rows.
			for (int i = 0; i < 200 && (table(tab) == null || table(tab).getItemCount() == 0); i++)
				if (!display.readAndDispatch())
					Thread.sleep(25);
			// NOPE is not in the CSV, so only the two known codes appear, in the order they were
			// typed.
			assertEquals(List.of("ENI.MI Eni 13.52", "ENEL.MI Enel 6.87"), rows(table(tab)));
			assertLaidOut(tab);

			// detached and attached again: the next update builds chart and table anew
			Shell other = window(display);
			// The same extension hands out its control again under another shell.
			Composite again = (Composite) ext.getVideoControl(other);
			other.layout();
			Files.writeString(data, "ENI.MI;Eni;14,00\n");
			QuoteRetriever qr = new QuoteRetriever();
			// Fetched directly, so the event holds a null entry between two quotes.
			StockQuote[] q = { qr.retrieveQuote("ENI.MI"), qr.retrieveQuote("NOPE"), qr.retrieveQuote("ENEL.MI") };
			assertNull(q[1]);
			// The table shows only the one quote with a value, with 14,00 rendered as 14.0, and
			// the new tab is laid out again.
			ext.quoteChanged(new StockQuoteEvent("Modifica quote", q));
			assertEquals(List.of("ENI.MI Eni 14.0"), rows(table(again)));
			assertLaidOut(again);
			ext.close();
		} finally {
			// Disposing the display also removes the shells; the server is stopped after the UI is
			// gone.
			display.dispose();
			srv.stop(0);
		}
	}
}
