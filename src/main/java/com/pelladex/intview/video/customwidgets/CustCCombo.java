package com.pelladex.intview.video.customwidgets;

import java.lang.reflect.Field;

import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * Combo box dei campi a valori: la CCombo di SWT con accesso al suo campo di testo
 */
public class CustCCombo extends CCombo {

	public CustCCombo(Composite parent, int style) {
		super(parent, style);
	}

	@Override
	protected void checkSubclass() {
		// CCombo refuses subclasses; this one only adds getTextWidget.
	}

	/**
	 * Restituisce il campo di testo interno della combo
	 * 
	 * @return {@link Text} interno, null se non raggiungibile
	 */
	public Text getTextWidget() {
		try {
			// CCombo keeps its text in a package-private field and hides it from getChildren.
			Field f = CCombo.class.getDeclaredField("text");
			f.setAccessible(true);
			return (Text) f.get(this);
		} catch (Exception e) {
			return null;
		}
	}
}
