/*
 * Builds a sample screen with SWT and checks what the build leaves behind. Each test opens its own
 * Display and loads the default video properties from resources/dft.xml into the static
 * IntviewEnviroment. It then fetches the sample display file through VideoTestSupport, loads a
 * MAIN record and builds it onto a Canvas. The first test counts the widgets, tool bar items and
 * window title. The second test creates the Display with object tracking on, so it can count live
 * fonts and images across relayouts and check that resizing does not pile them up.
 */
package com.pelladex.intview.video;

import static com.pelladex.intview.video.VideoTestSupport.addSample;
import static com.pelladex.intview.video.VideoTestSupport.manager;
import static com.pelladex.intview.video.VideoTestSupport.output;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelladex.intview.commons.FileSystemFinder;
import com.pelladex.intview.enums.VideoAttributeType;
import com.pelladex.intview.properties.PropertiesManager;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;
import java.util.Properties;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.DeviceData;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Needs a display (Xvfb).
 */
class BuildVideoTest {

	/**
	 * Folder where addSample saves the display file it fetches from the repository server; JUnit
	 * gives each test a fresh one.
	 */
	@TempDir
	Path local;

	@Test
	void sampleScreenIsBuiltWithOneWidgetPerShownField() throws Exception {
		// Creating the Display needs a running display server, so this test cannot run headless.
		Display display = new Display();
		try {
			Shell shell = new Shell(display);
			ToolBar cmd = new ToolBar(shell, SWT.NONE);
			Canvas screen = new Canvas(shell, SWT.NONE);
			Properties dft = new Properties();
			dft.loadFromXML(new FileSystemFinder().getURL("resources/dft.xml").openStream());
			PropertiesManager pm = new PropertiesManager();
			pm.loadFromProperties(dft, display);
			// Later IntviewEnviroment calls read these static properties, so they must be set
			// before buildVideo.
			IntviewEnviroment.setProperties(pm.getVideoProperties(), pm.getEnviromentProperties());

			VideoManager vm = manager(cmd);
			VideoFile vf = addSample(vm, local);
			// With an empty indicator string indicator 50 stays off, so MSG stays hidden; the
			// final assertion checks this.
			vm.loadRecord(output("MAIN", "", 0, Map.of("DESCR", "Penna")));
			// Counts the enabled fields in the grid; each one should become exactly one child of
			// the built composite.
			int shown = 0;
			for (VideoField[] row : vf.getVideoFields())
				for (VideoField f : row)
					if (f != null && f.isFieldEnabled())
						shown++;
			IntviewEnviroment.buildVideo(screen, vm.getActiveRecord(), null, false);
			// The built screen is the first child buildVideo adds to the canvas, and the field
			// widgets sit inside it.
			Composite built = (Composite) screen.getChildren()[0];
			assertEquals(shown, built.getChildren().length);
			// the function-key line became the three command buttons
			assertEquals(3, cmd.getItemCount());
			// the application name went to the window title
			assertEquals("IVSAMPLE", shell.getText());
			assertFalse(vf.getRecordByString("MAIN").getFieldByName("MSG").isFieldEnabled());
			// Unloads before the finally block disposes the display, so the record lets go of its
			// widgets while they still exist.
			IntviewEnviroment.unloadVideo(screen, vm.getActiveRecord());
		} finally {
			display.dispose();
		}
	}

	/**
	 * Counts the objects of a type the display still holds; the list is only kept when the Display
	 * was created with tracking on, as in the second test.
	 */
	private static long live(Display display, Class<?> type) {
		return Arrays.stream(display.getDeviceData().objects).filter(type::isInstance).count();
	}

	@Test
	void resizesReleaseWhatThePreviousSizeUsedAndATinyScreenIsStillLaidOut() throws Exception {
		DeviceData data = new DeviceData();
		// Tracking must be set before the Display is created, or live has nothing to count.
		data.tracking = true;
		Display display = new Display(data);
		try {
			Shell shell = new Shell(display);
			ToolBar cmd = new ToolBar(shell, SWT.NONE);
			Canvas screen = new Canvas(shell, SWT.NONE);
			screen.setLayout(new GridLayout());
			Properties dft = new Properties();
			dft.loadFromXML(new FileSystemFinder().getURL("resources/dft.xml").openStream());
			PropertiesManager pm = new PropertiesManager();
			pm.loadFromProperties(dft, display);
			// the reverse image in bold, the screen's face and size otherwise; a gradient background
			FontData fd = screen.getFont().getFontData()[0];
			// Reuses the canvas font's face and height so that only the style differs; the test
			// later recognises CODICE's font by its bold style alone.
			pm.getVideoProperties().get(VideoAttributeType.FIELD_REVERSE_IMAGE).setTextFont(new Font(display, fd.getName(), fd.getHeight(), SWT.BOLD));
			// A background plus a gradient colour makes the record background an image, which the
			// image count after the resizes watches.
			pm.getVideoProperties().get(VideoAttributeType.RECORD_DEFAULT).setBackgroundColor(new Color(display, 0, 0, 128));
			pm.getVideoProperties().get(VideoAttributeType.RECORD_DEFAULT).setGradientColor(new Color(display, 0, 0, 0));
			IntviewEnviroment.setProperties(pm.getVideoProperties(), pm.getEnviromentProperties());
			IntviewEnviroment.setUpVideoDefault(shell);
			VideoManager vm = manager(cmd);
			VideoFile vf = addSample(vm, local);
			// Fifty zeros then a one turns on indicator 51, which turns reverse image on for
			// CODICE, so that field gets the bold font.
			vm.loadRecord(output("MAIN", "0".repeat(50) + "1", 0, Map.of("DESCR", "Penna")));
			// The shell is opened with a real size so the layout has an 800 by 600 area to fit
			// fonts to.
			shell.setSize(900, 700);
			screen.setBounds(0, 40, 800, 600);
			shell.open();
			IntviewEnviroment.buildVideo(screen, vm.getActiveRecord(), null, false);
			Composite built = (Composite) screen.getChildren()[0];
			// Baseline taken after the build but before the first layout, so the assertion below
			// counts only what layout creates.
			long fonts = live(display, Font.class);
			// Layout may try several font sizes to fit the screen; exactly two fonts must survive,
			// the grid font and its bold variant.
			screen.layout(true, true);
			// the grid font and the bold variant: no size tried on the way is kept
			assertEquals(fonts + 2, live(display, Font.class));
			Control codice = vf.getRecordByString("MAIN").getFieldByName("CODICE").getCustomWidgetAttached().getInternalWidget();
			Font bold = codice.getFont();
			assertEquals(SWT.BOLD, bold.getFontData()[0].getStyle());
			// Image baseline after the first layout, including the gradient background made for
			// 800 by 600.
			long images = live(display, Image.class);
			// Three growing sizes: the canvas becomes 840x630, 880x660 and 920x690, and each
			// relayout fits fonts and the background anew.
			for (int i = 1; i <= 3; i++) {
				shell.setSize(900 + 40 * i, 700 + 30 * i);
				screen.setBounds(0, 40, 800 + 40 * i, 600 + 30 * i);
				built.layout(true);
			}
			// The bold font from the first size is disposed once a new size replaces it, while
			// CODICE still shows a bold font.
			assertTrue(bold.isDisposed());
			assertEquals(SWT.BOLD, codice.getFont().getFontData()[0].getStyle());
			// Each new background image replaces the previous one, so the image count ends where
			// it started.
			assertEquals(images, live(display, Image.class));

			// a screen with no room at all still gets the smallest font
			screen.setBounds(0, 40, 0, 0);
			built.layout(true);
			assertEquals(1, built.getFont().getFontData()[0].getHeight());
		} finally {
			display.dispose();
		}
	}
}
