/*
 * Stand-in for the IBM i host (storage of its jobs and spooled files); not part of the product.
 */
package com.ibm.as400.access;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * The objects of the stand-in system kept as one properties file each in a folder of the system
 * folder (jobs/, spool/), listed in name order.
 */
class SystemObjects {

	static File folder(String name) {
		return new File(AS400.systemDir(), name);
	}

	static List<File> list(String folder) {
		File[] f = folder(folder).listFiles((d, n) -> n.endsWith(".properties"));
		List<File> l = new ArrayList<>(Arrays.asList(f == null ? new File[0] : f));
		l.sort(null);
		return l;
	}

	static Properties load(File f) throws IOException {
		Properties p = new Properties();
		try (FileInputStream in = new FileInputStream(f)) {
			p.load(in);
		}
		return p;
	}

	static void store(File f, Properties p) throws IOException {
		try (FileOutputStream out = new FileOutputStream(f)) {
			p.store(out, null);
		}
	}

	/** The file beside an object's properties, with another ending (job log, pages). */
	static File beside(File f, String ending) {
		return new File(f.getParentFile(), f.getName().replace(".properties", ending));
	}
}
