/*
 * Drives the prints extension through its menu bar over the copied spool directory: it lists
 * spooled files under their output queue, holds and releases one, changes its queue, start page
 * and keep flag, answers an inquiry message and opens a text preview. The changes are checked both
 * in the tree and in the spool properties files.
 */
package com.pelladex.intview.extensions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelladex.intview.UiDriver;
import com.pelladex.intview.extensions.prints.PrintsMgrExtension;

import java.awt.Frame;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;

import javax.swing.JTextArea;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.junit.jupiter.api.Test;

/**
 * Stampe: the user's spooled files of the stand-in system.
 */
class PrintsExtensionTest extends IbmiExtensionsTest {

	@Test
	void spooledFilesAreListedByQueueChangedAnsweredAndShown() throws Exception {
		PrintsMgrExtension ext = new PrintsMgrExtension("localhost", "MARIO", null, client);
		Menu bar = new Menu(shell, SWT.BAR);
		Tree tree = activate(ext, bar);
		// Each row joins the queue name from the top level with columns 1, 3, 5 and 6.
		assertEquals(List.of("PRT01 QSYSPRT *READY 17-12-26 LISTINO", "PRT02 QPRINT *MESSAGE 16-12-26 FATTURE"),
				rows(tree, 1, 3, 5, 6));
		// Column 7 holds the message of a spooled file in *MESSAGE status.
		assertEquals("Caricare i moduli FATTURE (C G)", row(tree, 6, "FATTURE").getText(7));

		tree.setSelection(row(tree, 6, "LISTINO"));
		menu(bar, "&Congela");
		assertEquals("*HELD", row(tree, 6, "LISTINO").getText(3));
		tree.setSelection(row(tree, 6, "LISTINO"));
		menu(bar, "&Rilascia");
		assertEquals("*READY", row(tree, 6, "LISTINO").getText(3));

		// Modifica: another queue, from page 2, kept
		tree.setSelection(row(tree, 6, "LISTINO"));
		// Queued before Modifica opens its dialog: the second queue, the first spinner set to 2
		// and the keep box checked, then saved.
		display.asyncExec(() -> {
			Shell dlg = display.getShells()[display.getShells().length - 1];
			Combo q = UiDriver.find(dlg, Combo.class, x -> true);
			q.select(1);
			UiDriver.all(dlg, Spinner.class, x -> true).get(0).setSelection(2);
			UiDriver.find(dlg, Button.class, b -> b.getText().equals("Conservare la stampa")).setSelection(true);
			UiDriver.find(dlg, Button.class, b -> b.getText().equals("Salva modifiche")).notifyListeners(SWT.Selection, new Event());
		});
		menu(bar, "&Modifica");
		// The row now hangs under PRT02 in the tree instead of PRT01.
		assertEquals("PRT02", row(tree, 6, "LISTINO").getText(0));
		Properties p = new Properties();
		// The LISTINO file is stored as spool/1.properties, where the first spinner's value lands
		// in startpage.
		p.load(Files.newInputStream(system.resolve("spool/1.properties")));
		assertEquals(List.of("2", "*YES"), List.of(p.getProperty("startpage"), p.getProperty("save")));

		// the inquiry message gets its reply
		tree.setSelection(row(tree, 6, "FATTURE"));
		display.asyncExec(() -> {
			Shell dlg = display.getShells()[display.getShells().length - 1];
			List<Text> texts = UiDriver.all(dlg, Text.class, x -> true);
			// The reply goes into the dialog's last text field.
			texts.get(texts.size() - 1).setText("G");
			UiDriver.find(dlg, Button.class, b -> b.getText().equals("Rispondi")).notifyListeners(SWT.Selection, new Event());
		});
		menu(bar, "&Risposta a messaggio");
		// Answering the message returns the file to *READY.
		assertEquals("*READY", row(tree, 6, "FATTURE").getText(3));
		// Loading into the same Properties keeps the earlier keys, but only reply is checked.
		p.load(Files.newInputStream(system.resolve("spool/2.properties")));
		assertEquals("G", p.getProperty("reply"));

		// preview: the pages as text
		tree.setSelection(row(tree, 6, "LISTINO"));
		// The preview is an AWT frame rather than an SWT shell, so it is found through
		// Frame.getFrames and disposed once read.
		menu(bar, "&Visualizza");
		JTextArea text = null;
		for (Frame f : Frame.getFrames())
			if (f.getTitle().equals("Anteprima")) {
				text = UiDriver.swing(f, JTextArea.class);
				f.dispose();
			}
		// text stays null if no frame titled Anteprima exists, and this line then throws.
		assertTrue(text.getText().contains("C05 Righello"), text.getText());
		ext.close();
	}

}
