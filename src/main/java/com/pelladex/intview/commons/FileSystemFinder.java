package com.pelladex.intview.commons;

import java.io.File;
import java.net.URL;

/**
 * Classe di utility per la ricerca delle risorse: prima nel classpath,
 * poi nel file system
 */
public class FileSystemFinder {

	/**
	 * Restituisce l'URL della risorsa
	 * 
	 * @param path percorso della risorsa nel classpath o nel file system
	 * 
	 * @return {@link URL} della risorsa, null se non trovata
	 */
	public URL getURL(String path) {
		try {
			URL url = FileSystemFinder.class.getClassLoader().getResource(path);
			if (url != null)
				return url;
			File f = new File(path);
			if (f.exists())
				return f.toURI().toURL();
		} catch (Exception e) {
		}
		return null;
	}
}
