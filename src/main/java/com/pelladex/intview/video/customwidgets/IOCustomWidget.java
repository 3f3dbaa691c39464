/*
 * Shows a video field as an editable SWT Text and writes the checked text back into the field; the
 * same handlers also accept a CustCCombo as the event widget. The constructor sets defaults, then
 * reads the field's auto-enter and lowercase attributes. loadWidgetCorrelated builds the Text and
 * registers this object as its traverse, focus and modify listener, and as its verify listener
 * when uppercase is on. checkWidgetValue runs on traversal, on focus loss and, in auto-enter mode,
 * when the text reaches its limit. The onCheckValue flag keeps one check from starting another,
 * since its setText, setFocus and error dialog can fire further events.
 */
package com.pelladex.intview.video.customwidgets;

import com.pelladex.intview.enums.VideoAttributeType;
import com.pelladex.intview.enums.VideoFieldScope;
import com.pelladex.intview.enums.VideoFieldType;
import com.pelladex.intview.exceptions.FieldValueException;
import com.pelladex.intview.exceptions.IntViewException;
import com.pelladex.intview.exceptions.VideoException;
import com.pelladex.intview.video.VideoAttribute;
import com.pelladex.intview.video.VideoField;

import java.math.BigInteger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

public class IOCustomWidget extends GenericCustomWidget 
implements TraverseListener,FocusListener,VerifyListener,ModifyListener {

	/**
	 * Auto enter (true enabled)
	 */
	protected boolean autoEnter=false;
	
	/**
	 * Automatically converts characters to uppercase
	 */
	protected boolean uppercase=false;
	
	/**
	 * Avoid repeating widget value checks
	 */
	private boolean onCheckValue=false;

	/**
	 * Constructor
	 * 
	 * @param videoField Attached video field 
	 */
	public IOCustomWidget(VideoField videoField) {
		super(videoField);
		locInit();
	}
	
	/**
	 * Local initializations
	 */
	protected void locInit() {
		autoEnter=false;
		uppercase=true;
		onCheckValue=false;
		// Runs after the defaults above, so the field attributes decide the result. Uppercase
		// stays on unless FIELD_LOWERCASE is active, whatever the default above.
		checkProperties();
	}
	
	@Override
	public Control loadWidgetCorrelated(Composite parent) throws IntViewException {
		try {
			
			// Flags are added with += ; each is a distinct SWT bit added at most once, so the sum
			// equals a bitwise OR.
			int style=0;
			if (videoField.getScope()==VideoFieldScope.CONSTANT || videoField.getScope()==VideoFieldScope.OUTPUT) style+=SWT.READ_ONLY;
			if (videoField.getType()==VideoFieldType.NUMERIC) style+=SWT.RIGHT;
			Text t=new Text(parent,style);
			t.setText(videoField.getFieldValue());
			t.addTraverseListener(this);
			t.addFocusListener(this);
			t.addModifyListener(this);
			// Without the verify listener, typed text is kept in the case the user typed it; this
			// is what happens when FIELD_LOWERCASE is active.
			if (uppercase) t.addVerifyListener(this);
			if (videoField.isOnlyOutput()) t.setEditable(false);
			// The limit equals the placement's column count, and modifyText compares the text
			// length against this limit to trigger auto-enter or a tab to the next control.
			t.setTextLimit(videoField.getVideoPlacement().getNumOfCols());
			return t;
		} catch (IntViewException e) {
			throw e;
		} catch (Exception e) {
			throw new VideoException("Errore in fase di generazione di campo",e);
		}
	}
	
	/**
	 * Checks certain field properties
	 */
	protected void checkProperties() {
		
		// Check auto enter
		VideoAttribute va=videoField.getAttributes().get(VideoAttributeType.FIELD_AUTO_ENTER);
		// Auto-enter is on only when the attribute is present and active; a missing attribute
		// leaves it off.
		autoEnter=va!=null && va.isActive();
		
		// Check lowercase
		va=videoField.getAttributes().get(VideoAttributeType.FIELD_LOWERCASE);
		uppercase=va==null || !va.isActive();
	}
	
	@Override
	public void keyTraversed(TraverseEvent e) {
		// A check already in progress, for example one started by modifyText, is not re-entered
		// from here.
		if (!onCheckValue) {
			onCheckValue=true;
			checkWidgetValue(e.widget);
			onCheckValue=false;
		}
	}

	@Override
	public void focusGained(FocusEvent e) {
		
		// Sets the current row/column
		videoField.getFather().
		getFather().setDSRowCol(videoField.getFieldCoordinates());
		// Selecting the whole text means the next keystroke replaces the old value instead of
		// adding to it.
		if (e.widget instanceof Text) {
			Text t=(Text)e.widget;
			t.setSelection(0, t.getText().length());
		}
		if (e.widget instanceof CustCCombo) {
			CustCCombo c=(CustCCombo)e.widget;
			c.setSelection(new Point(0,c.getClientArea().width));
		}
	}

	@Override
	public void focusLost(FocusEvent e) {
		if (!onCheckValue) {
			onCheckValue=true;
			checkWidgetValue(e.widget);
			onCheckValue=false;
		}
		// Clearing the selection after the check leaves the caret at the start of the possibly
		// reformatted text.
		if (e.widget instanceof Text) {
			Text t=(Text)e.widget;
			t.setSelection(0);
		}
		if (e.widget instanceof CustCCombo) {
			CustCCombo c=(CustCCombo)e.widget;
			c.setSelection(new Point(0,0));
		}
	}

	/**
	 * Checks the entered value
	 * @param w Widget to check
	 * @return true if the value is valid
	 */
	public boolean checkWidgetValue(Widget w) {
		String v;
		try {
			// Constant and output fields are always reported valid and their field value is never
			// written here.
			if (videoField.getScope()==VideoFieldScope.CONSTANT || videoField.getScope()==VideoFieldScope.OUTPUT) return true; 
			v=null;
			if (w instanceof CustCCombo) v=((CustCCombo)w).getText();
			else if (w instanceof Text) v=((Text)w).getText();
			// Empty text is stored as is and accepted before any type or mask check.
			if (v.isEmpty()) {
				videoField.setFieldValue(v);
				return true;
			}
			if (videoField.getEdtMask()==null && videoField.getType()==VideoFieldType.ALFANUMERIC) {
				videoField.setFieldValue(v);
				return true;
			}
			if (videoField.getEdtMask()==null && videoField.getType()!=VideoFieldType.ALFANUMERIC) {
				
				// Whitespace-only input becomes "0". BigInteger only checks the syntax, and the
				// text is stored exactly as typed: "-42" passes, while "4.2" or " 42" raise
				// FieldValueException.
				if (v.trim().isEmpty()) v="0";
				try {
					new BigInteger(v);
				} catch (NumberFormatException nfe) {
					throw new FieldValueException("Numero non valido",nfe);
				}
				videoField.setFieldValue(v);
				return true;
			}
			// With an edit mask the text is parsed to a Number and formatted back, and the
			// formatted string is written into the widget, so the user sees the masked form.
			Number n=videoField.getEdtMask().getNumberFromString(v);
			videoField.setFieldValue(videoField.getEdtMask().getStringFromNumber(n));
			if (w instanceof CustCCombo) ((CustCCombo)w).setText(videoField.getFieldValue());
			else if (w instanceof Text) ((Text)w).setText(videoField.getFieldValue());
			return true;
		} catch (FieldValueException fve) {
			// Only FieldValueException is handled here: the widget is emptied and refocused, an
			// error dialog opens, and false is returned.
			if (w instanceof CustCCombo) {
				((CustCCombo)w).setText("");
				((CustCCombo)w).setFocus();
			}
			if (w instanceof Text) {
				((Text)w).setText("");
				((Text)w).setFocus();
			}
			MessageBox mb=new MessageBox(w.getDisplay().getActiveShell(),SWT.ICON_ERROR|SWT.OK);
			mb.setText("Errore!");
			String msg=fve.getMessage(); 
			// Falls back to toString so the dialog never shows a null message.
			if (msg==null) msg=fve.toString();
			mb.setMessage(msg);
			mb.open();
			return false;
		}
	}

	@Override
	public void modifyText(ModifyEvent e) {
		if (e.widget instanceof Text) {
			Text t=(Text)e.widget;
			// In auto-enter mode a failed check returns before forceEnter. If a check is already
			// running, forceEnter is called without a new check. Without auto-enter a full Text
			// only tabs to the next control.
			if (t.getText().length()>=t.getTextLimit()) {
				if (autoEnter) {
					if (!onCheckValue) {
						onCheckValue=true;
						if (!checkWidgetValue(e.widget)) {
							onCheckValue=false;
							return;
						}
						onCheckValue=false;
					}
					forceEnter(e.widget);
				}
				else t.traverse(SWT.TRAVERSE_TAB_NEXT);
			}
		}
		// CustCCombo widgets react only in auto-enter mode; a full combo never tabs onward.
		if (autoEnter) {
			if (e.widget instanceof CustCCombo) {
				CustCCombo c=(CustCCombo)e.widget;
				if (c.getText().length()>=c.getTextLimit()) {
					if (!onCheckValue) {
						onCheckValue=true;
						if (!checkWidgetValue(e.widget)) {
							onCheckValue=false;
							return;
						}
						onCheckValue=false;
					}
					forceEnter(e.widget);
				}
			}
		}
	}

	@Override
	public void verifyText(VerifyEvent e) {
		// Inserted text is uppercased before the widget takes it, so typing or pasting "ab1"
		// stores "AB1".
		e.text=e.text.toUpperCase();
		
	}

	@Override
	public void loadParameters(String[] parms) throws IntViewException {
		
	}
}
