/*
 * Creates a custom widget by reflection from a descriptor such as "ClassName:p1:p2", passing the
 * field to the class's constructor.
 */
package com.pelladex.intview.video.customwidgets;

import com.pelladex.intview.exceptions.ClassException;
import com.pelladex.intview.exceptions.IntViewException;
import com.pelladex.intview.video.VideoField;

import java.lang.reflect.Constructor;
import java.util.Arrays;

public class CustomLoader {
	public static synchronized GenericCustomWidget load(VideoField fld,String custMgr) throws IntViewException {
		try {
			
			// "CLnk:HTTP:?" splits into class CLnk and parameters ["HTTP","?"]. The class must be
			// in this package, extend GenericCustomWidget and have a public constructor taking a
			// VideoField.
			String[] parts = custMgr.split(":");
			
			String className = "com.pelladex.intview.video.customwidgets."+parts[0];
			Class<?> cls = Class.forName(className);
			Class<? extends GenericCustomWidget> cls2 = cls.asSubclass(GenericCustomWidget.class);
			Constructor<? extends GenericCustomWidget> ctor = cls2.getConstructor(new Class<?>[]{VideoField.class});
			GenericCustomWidget gcw = ctor.newInstance(new Object[]{fld});
			
			// Without a colon in the descriptor, loadParameters is never called.
			if (parts.length>1)
				gcw.loadParameters(Arrays.copyOfRange(parts,1,parts.length));
			
			return gcw;
		} catch (IntViewException e) {
			throw e;
		} catch (Exception e) {
			throw new ClassException("Classe non trovata o non valida",e);
		}
	}
}
