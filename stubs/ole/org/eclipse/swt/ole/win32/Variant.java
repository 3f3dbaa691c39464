/*
 * Stand-in for Windows OLE (SWT's org.eclipse.swt.ole.win32), which exists only in SWT for
 * Windows. Compiled into the build only where SWT lacks these classes; not part of the product.
 */
package org.eclipse.swt.ole.win32;

/**
 * A string argument or result of an automation call.
 */
public class Variant {

	private String value = null;

	public Variant(String value) {
		this.value = value;
	}

	public String getString() {
		return value;
	}

	public void dispose() {
	}
}
