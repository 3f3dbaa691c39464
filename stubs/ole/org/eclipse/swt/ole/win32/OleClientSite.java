/*
 * Stand-in for Windows OLE (SWT's org.eclipse.swt.ole.win32), which exists only in SWT for
 * Windows. Compiled into the build only where SWT lacks these classes; not part of the product.
 */
package org.eclipse.swt.ole.win32;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Instead of embedding Word, Excel or the Explorer control, shows the file's name and, where
 * the file is text, its text (read-only); save writes the shown file back unchanged.
 */
public class OleClientSite extends org.eclipse.swt.widgets.Composite {

	private Label name = null;
	private Text content = null;
	private File shown = null;

	public OleClientSite(OleFrame frame, int style, String progId) {
		super(frame, style);
		setLayout(new GridLayout(1, false));
		name = new Label(this, SWT.NONE);
		name.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		content = new Text(this, SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
		content.setLayoutData(new GridData(GridData.FILL_BOTH));
		frame.layout(true);
	}

	public OleClientSite(OleFrame frame, int style, String progId, File file) {
		this(frame, style, progId);
		show(file);
	}

	/**
	 * Shows the file: its name, and its text when it decodes as UTF-8 without NUL characters.
	 */
	void show(File file) {
		shown = file;
		name.setText(file.getName());
		try {
			String text = StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
					.decode(ByteBuffer.wrap(Files.readAllBytes(file.toPath()))).toString();
			content.setText(text.indexOf('\0') < 0 ? text : "");
		} catch (Exception e) {
			content.setText("");
		}
		layout(true);
	}

	/**
	 * Writes the shown file's bytes, unchanged, to the given file.
	 */
	public boolean save(File file, boolean includeOleInfo) {
		try {
			Files.write(file.toPath(), Files.readAllBytes(shown.toPath()));
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public int doVerb(int verb) {
		return 0;
	}

	public void deactivateInPlaceClient() {
	}
}
