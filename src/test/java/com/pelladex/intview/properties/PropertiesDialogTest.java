/*
 * Changes display properties through the IntviewVideoProperties dialog and follows them into a
 * screen. A queued task works the dialog while it is open: it hides the I/O field attribute, then
 * unticks and reticks a colour and a font. The test then saves the PropertiesManager state through
 * Intview to intviewprops.xml, reloads that file into IntviewEnviroment and builds the sample MAIN
 * record on a canvas. Hidden input fields must leave no Text while the constants still show.
 */
package com.pelladex.intview.properties;

import static com.pelladex.intview.video.VideoTestSupport.addSample;
import static com.pelladex.intview.video.VideoTestSupport.manager;
import static com.pelladex.intview.video.VideoTestSupport.output;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelladex.intview.ClientSupport;
import com.pelladex.intview.UiDriver;
import com.pelladex.intview.commons.FileSystemFinder;
import com.pelladex.intview.manager.Intview;
import com.pelladex.intview.video.IntviewEnviroment;
import com.pelladex.intview.video.VideoManager;

import java.io.FileInputStream;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Modifica > Proprietà: the dialog changes a property, the client saves intviewprops.xml, and
 * the next screen is drawn with it. Needs a display (Xvfb).
 */
class PropertiesDialogTest {

	@TempDir
	Path tmp;

	/**
	 * Notifies every tool item with that text, not just the first one.
	 */
	private static void press(Shell dlg, String text) {
		for (ToolItem ti : UiDriver.find(dlg, org.eclipse.swt.widgets.ToolBar.class, t -> true).getItems())
			if (ti.getText().equals(text))
				ti.notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * The control n places after the label in the panel's grid.
	 */
	private static Control after(Shell dlg, String label, int n) {
		// Counts among the label's siblings: with n 1 the next control, e.g. a checkbox, with n 2
		// the one after it.
		Label l = UiDriver.find(dlg, Label.class, x -> x.getText().equals(label));
		List<Control> row = Arrays.asList(l.getParent().getChildren());
		return row.get(row.indexOf(l) + n);
	}

	@Test
	void savedPropertyIsUsedByTheNextScreen() throws Exception {
		Display display = new Display();
		try {
			Shell shell = new Shell(display);
			Properties dft = new Properties();
			// The default properties file shipped with the client.
			dft.loadFromXML(new FileSystemFinder().getURL("resources/dft.xml").openStream());
			// A one-slot array so the dialog task can report back to the test.
			boolean[] sampleFontDisposed = new boolean[1];
			PropertiesManager pm = new PropertiesManager();
			pm.loadFromProperties(dft, display);
			// Queued before open, so it runs inside the dialog's own event loop.
			display.asyncExec(() -> {
				// The newest shell is the dialog.
				Shell dlg = display.getShells()[display.getShells().length - 1];
				Combo combo = UiDriver.find(dlg, Combo.class, c -> true);
				// The item is chosen by its text, so the order of the list does not matter.
				combo.select(Arrays.asList(combo.getItems()).indexOf("Default campo I/O"));
				// The selection event makes the panel show that attribute's settings.
				combo.notifyListeners(SWT.Selection, new Event());
				((Button) after(dlg, "Campo visibile", 1)).setSelection(false);
				press(dlg, "Salva");

				// a colour and a font unticked and saved, then ticked again and saved
				combo.select(Arrays.asList(combo.getItems()).indexOf("Attributo alta intensit\u00e0"));
				// Switches the panel to the high-intensity attribute.
				combo.notifyListeners(SWT.Selection, new Event());
				Button colour = (Button) after(dlg, "Colore del testo", 1), font = (Button) after(dlg, "Font testo", 1);
				colour.setSelection(false);
				font.setSelection(false);
				press(dlg, "Salva");
				// After a save, the sample beside the font checkbox must still hold a font that is
				// not disposed.
				sampleFontDisposed[0] = after(dlg, "Font testo", 2).getFont().isDisposed();
				colour.setSelection(true);
				font.setSelection(true);
				press(dlg, "Salva");
				press(dlg, "Esci");
			});
			// The task ends the dialog with Esci after three saves, and open must return true.
			assertTrue(new IntviewVideoProperties(shell).open(pm));
			assertFalse(sampleFontDisposed[0]);

			// what the client does when the dialog returns
			Intview iw = ClientSupport.intview("MARIO", null);
			// The client's fields point at the defaults and at a file in the temporary directory.
			ClientSupport.set(iw, "attributesProps", dft);
			ClientSupport.set(iw, "attribPropsFile", tmp.resolve("intviewprops.xml").toString());
			// Writes the dialog's settings into the client's properties, which the save then
			// writes out.
			pm.storeToProperties(iw.getAttributesProps());
			iw.saveAttributesProperties();

			Properties saved = new Properties();
			saved.loadFromXML(new FileInputStream(tmp.resolve("intviewprops.xml").toFile()));
			// The attribute unticked in the dialog is saved as not visible.
			assertEquals("false", saved.getProperty("Default campo I/O.visible"));
			// The colour and font of high intensity must have no keys in the saved file.
			assertNull(saved.getProperty("Attributo alta intensit\u00e0.foreground.color.r"));
			assertNull(saved.getProperty("Attributo alta intensit\u00e0.font.name"));
			PropertiesManager next = new PropertiesManager();
			next.loadFromProperties(saved, display);
			// The next screen is drawn with the reloaded properties.
			IntviewEnviroment.setProperties(next.getVideoProperties(), next.getEnviromentProperties());
			VideoManager vm = manager(new org.eclipse.swt.widgets.ToolBar(shell, SWT.NONE));
			addSample(vm, tmp);
			// MAIN record with DESCR filled, as the host would send it.
			vm.loadRecord(output("MAIN", "", 0, Map.of("DESCR", "Penna")));
			Canvas screen = new Canvas(shell, SWT.NONE);
			shell.open();
			IntviewEnviroment.buildVideo(screen, vm.getActiveRecord(), null, false);
			// the input fields are there, but no longer shown; the constants are
			assertTrue(UiDriver.all(screen, Text.class, t -> true).isEmpty());
			// The constant "Descrizione" still shows.
			assertFalse(UiDriver.all(screen, Label.class, x -> x.getText().equals("Descrizione")).isEmpty());
		} finally {
			display.dispose();
		}
	}
}
