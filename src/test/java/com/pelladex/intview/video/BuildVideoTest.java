package com.pelladex.intview.video;

import static com.pelladex.intview.video.VideoTestSupport.addSample;
import static com.pelladex.intview.video.VideoTestSupport.manager;
import static com.pelladex.intview.video.VideoTestSupport.output;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.pelladex.intview.commons.FileSystemFinder;
import com.pelladex.intview.properties.PropertiesManager;

import java.nio.file.Path;
import java.util.Map;
import java.util.Properties;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Needs a display (Xvfb).
 */
class BuildVideoTest {

	@TempDir
	Path local;

	@Test
	void sampleScreenIsBuiltWithOneWidgetPerShownField() throws Exception {
		Display display = new Display();
		try {
			Shell shell = new Shell(display);
			ToolBar cmd = new ToolBar(shell, SWT.NONE);
			Canvas screen = new Canvas(shell, SWT.NONE);
			Properties dft = new Properties();
			dft.loadFromXML(new FileSystemFinder().getURL("resources/dft.xml").openStream());
			PropertiesManager pm = new PropertiesManager();
			pm.loadFromProperties(dft, display);
			IntviewEnviroment.setProperties(pm.getVideoProperties(), pm.getEnviromentProperties());

			VideoManager vm = manager(cmd);
			VideoFile vf = addSample(vm, local);
			vm.loadRecord(output("MAIN", "", 0, Map.of("DESCR", "Penna")));
			int shown = 0;
			for (VideoField[] row : vf.getVideoFields())
				for (VideoField f : row)
					if (f != null && f.isFieldEnabled())
						shown++;
			IntviewEnviroment.buildVideo(screen, vm.getActiveRecord(), null, false);
			Composite built = (Composite) screen.getChildren()[0];
			assertEquals(shown, built.getChildren().length);
			// the function-key line became the three command buttons
			assertEquals(3, cmd.getItemCount());
			// the application name went to the window title
			assertEquals("IVSAMPLE", shell.getText());
			assertFalse(vf.getRecordByString("MAIN").getFieldByName("MSG").isFieldEnabled());
			IntviewEnviroment.unloadVideo(screen, vm.getActiveRecord());
		} finally {
			display.dispose();
		}
	}
}
