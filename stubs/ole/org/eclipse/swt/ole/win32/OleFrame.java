/*
 * Stand-in for Windows OLE (SWT's org.eclipse.swt.ole.win32), which exists only in SWT for
 * Windows. Compiled into the build only where SWT lacks these classes; not part of the product.
 */
package org.eclipse.swt.ole.win32;

import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * The frame that holds the client sites.
 */
public class OleFrame extends Composite {

	public OleFrame(Composite parent, int style) {
		super(parent, style);
		setLayout(new FillLayout());
	}
}
