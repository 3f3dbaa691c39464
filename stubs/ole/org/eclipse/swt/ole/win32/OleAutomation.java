/*
 * Stand-in for Windows OLE (SWT's org.eclipse.swt.ole.win32), which exists only in SWT for
 * Windows. Compiled into the build only where SWT lacks these classes; not part of the product.
 */
package org.eclipse.swt.ole.win32;

import java.io.File;

/**
 * Automation of a client site; knows the one method called on the Explorer control, Navigate,
 * which shows the named file in the site.
 */
public class OleAutomation {

	private static final int NAVIGATE = 1;

	private OleClientSite site = null;

	public OleAutomation(OleClientSite site) {
		this.site = site;
	}

	public int[] getIDsOfNames(String[] names) {
		return names.length > 0 && names[0].equals("Navigate") ? new int[] { NAVIGATE } : null;
	}

	public Variant invoke(int dispIdMember, Variant[] args) {
		if (dispIdMember != NAVIGATE || args.length == 0)
			return null;
		File f = new File(args[0].getString());
		if (!f.isFile())
			return null;
		site.show(f);
		return new Variant(f.getPath());
	}

	public void dispose() {
		site = null;
	}
}
