/*
 * Stand-in for Windows OLE (SWT's org.eclipse.swt.ole.win32), which exists only in SWT for
 * Windows. Compiled into the build only where SWT lacks these classes; not part of the product.
 */
package org.eclipse.swt.ole.win32;

public class OLE {
	public static final int OLEIVERB_INPLACEACTIVATE = -5;
}
