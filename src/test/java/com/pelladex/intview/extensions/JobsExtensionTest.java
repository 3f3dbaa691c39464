/*
 * Drives the jobs extension through its menu bar: it lists the jobs read from the copied jobs
 * directory grouped by user, holds and releases one job, and reads that job's log from the details
 * dialog.
 */
package com.pelladex.intview.extensions;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pelladex.intview.UiDriver;
import com.pelladex.intview.extensions.jobs.JobsMgrExtension;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.junit.jupiter.api.Test;

/**
 * Lavori: the active jobs of the stand-in system.
 */
class JobsExtensionTest extends IbmiExtensionsTest {

	@Test
	void jobsAreListedByUserAndHeldReleasedAndTheirLogShown() throws Exception {
		JobsMgrExtension ext = new JobsMgrExtension("localhost", "MARIO", null, client);
		Menu bar = new Menu(shell, SWT.BAR);
		Tree tree = activate(ext, bar);
		// the first job of the list is there too
		assertEquals(List.of("LUIGI 123403 RUN ", "MARIO 123402 MSGW", "MARIO 123401 RUN "), rows(tree, 2, 4));
		// Status values are padded to four characters, hence "RUN "; a job in MSGW status is
		// painted red.
		assertEquals(display.getSystemColor(SWT.COLOR_RED), row(tree, 2, "123402").getBackground());

		tree.setSelection(row(tree, 2, "123401"));
		menu(bar, "&Congela");
		// After Congela, column 4 reads HLD and the row turns yellow.
		assertEquals("HLD ", row(tree, 2, "123401").getText(4));
		assertEquals(display.getSystemColor(SWT.COLOR_YELLOW), row(tree, 2, "123401").getBackground());
		tree.setSelection(row(tree, 2, "123401"));
		menu(bar, "&Rilascia");
		assertEquals("RUN ", row(tree, 2, "123401").getText(4));

		tree.setSelection(row(tree, 2, "123401"));
		List<String> log = new ArrayList<>();
		// Queued before the menu opens the log dialog, so it runs in that dialog's loop; each
		// style range becomes its text plus red or blue, and Ok closes the dialog.
		display.asyncExec(() -> {
			Shell dlg = display.getShells()[display.getShells().length - 1];
			StyledText t = UiDriver.find(dlg, StyledText.class, x -> true);
			for (StyleRange sr : t.getStyleRanges())
				log.add(t.getText(sr.start, sr.start + sr.length - 1) + (sr.foreground.equals(display.getSystemColor(SWT.COLOR_RED)) ? " red" : " blue"));
			UiDriver.find(dlg, Button.class, b -> b.getText().equals("Ok")).notifyListeners(SWT.Selection, new Event());
		});
		menu(bar, "&Dettagli lavoro");
		assertEquals(List.of("Campo non valido nel file IVSAMPLE blue", "Errore nel programma IVPGM red"), log);
		// Closed at the end so the extension lets go of what it opened.
		ext.close();
	}

}
