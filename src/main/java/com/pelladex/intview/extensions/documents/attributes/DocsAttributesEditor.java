/*
 * Shows a modal dialog that lists document attributes and lets the user add, edit or remove them
 * through a DocsAttributeManager. open builds the window with loadUI and then runs its own event
 * loop until the shell is disposed. The main buttons go through handleEvent to manageAttribute,
 * which either deletes at once or calls loadModVideo to attach an edit panel below the list. That
 * panel saves through memoAttribute, refreshes the list with loadAttributes, then disposes itself
 * and enables the main buttons again.
 */
package com.pelladex.intview.extensions.documents.attributes;

import com.pelladex.intview.commons.IntViewErrorMessage;
import com.pelladex.intview.exceptions.IntViewException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

/**
 * Classe principale per la gestione degli attributi documento dell' interrogazione
 * 
 * <p> 
 * In realtà si occupa solo di visualizzare l' elenco degli attributi documento.
 * Delega al metodo manager per le operazioni relative agli attributi. </p>
 */
public class DocsAttributesEditor extends Dialog implements Listener {
	
	/**
	 * These four are disabled together while an edit panel is open, so at most one panel exists at
	 * a time.
	 */
	private Button bAdd = null, bEdit = null, bRemove = null, bOk = null;
	/**
	 * Each edit panel creates this button anew. The type combo's listener is added before the
	 * button exists, so it reaches the button through this field.
	 */
	private Button bFind = null;
	/**
	 * Rows are added in the order of manager.getAttributes(), so a row index is also an index into
	 * that list.
	 */
	private List lAttrib = null;
	private Shell shell = null;
	private DocsAttributeManager manager = null;
	
	private static final int ADD = 0;
	private static final int EDIT = 1;
	private static final int REMOVE = 2;
	
	public DocsAttributesEditor(Shell shlParent, DocsAttributeManager manager) {
		super(shlParent);
		this.manager = manager;
	}
	
	/**
	 * Blocks in a nested event loop until the shell is disposed by Fine or by closing the window.
	 * The result is always true.
	 */
	public boolean open() throws Exception {
		setText("Gestione attributi documento");
		Shell parent = getParent();
		shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setText(getText());
		shell.setImage(parent.getImage());
		loadUI();
		shell.pack();
		shell.open();
		
		Display display = parent.getDisplay();
		
		while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
		
		return true;
	}
	
	private void loadUI() throws Exception {
		GridLayout layout = new GridLayout(2, false);
		shell.setLayout(layout);
		
		Label l = new Label(shell, SWT.NONE);
		l.setText("Lista attributi dei documenti");
		GridData gd = new GridData();
		gd.horizontalSpan = 2;
		l.setLayoutData(gd);
		
		// SWT.SINGLE allows at most one selected row, so getSelectionIndex names the attribute to
		// edit or remove.
		lAttrib = new List(shell, SWT.SINGLE);
		gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.widthHint = 300;
		gd.heightHint = 200;
		lAttrib.setLayoutData(gd);
		
		loadAttributes();
		
		// The canvas serves as a one-column container, so the four buttons stack beside the list
		// at equal width.
		Canvas c = new Canvas(shell, SWT.NONE);
		c.setLayout(new GridLayout(1, true));
		bAdd = new Button(c, SWT.PUSH);
		bAdd.setText("Aggiungi");
		bAdd.setToolTipText("Aggiunta di una nuova proprietà");
		bAdd.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		bEdit = new Button(c, SWT.PUSH);
		bEdit.setText("Modifica");
		bEdit.setToolTipText("Modifica di una proprietà esistente");
		bEdit.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		bRemove = new Button(c, SWT.PUSH);
		bRemove.setText("Elimina");
		bRemove.setToolTipText("Elimina una proprietà esistente");
		bRemove.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		bOk = new Button(c, SWT.PUSH);
		bOk.setText("Fine");
		bOk.setToolTipText("Fine lavoro");
		bOk.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		// This dialog is the single listener for all four buttons, and handleEvent tells them
		// apart by widget.
		bAdd.addListener(SWT.Selection, this);
		bEdit.addListener(SWT.Selection, this);
		bRemove.addListener(SWT.Selection, this);
		bOk.addListener(SWT.Selection, this);
	}
	
	/**
	 * Clears the list and refills it from the manager after every change, so rows and list indexes
	 * stay aligned.
	 */
	private void loadAttributes() throws Exception {
		lAttrib.removeAll();
		for (DocsAttribute d : manager.getAttributes())
			lAttrib.add(d.getAttributeDescr());
	}
	
	protected void finalize() throws Throwable {
		if (!shell.isDisposed())
			shell.dispose();
		super.finalize();
	}
	
	private void showErrMsgBox(String title, String text) {
		MessageBox mb = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
		mb.setMessage(text);
		mb.setText(title);
		mb.open();
	}

	/**
	 * IntViewException errors go through IntViewErrorMessage; every other error goes through the
	 * plain SWT box above.
	 */
	private void showErrMsgBox(IntViewException exerr) {
		IntViewErrorMessage ivm = new IntViewErrorMessage(shell);
		ivm.open(exerr);
	}

	/**
	 * Fine disposes the shell, which ends the loop in open.
	 */
	public void handleEvent(Event event) {
		Widget w = event.widget;
		
		if (w == bOk && !shell.isDisposed())
			shell.dispose();
		
		if (w == bAdd)
			manageAttribute(ADD);
		
		if (w == bEdit)
			manageAttribute(EDIT);
		
		if (w == bRemove)
			manageAttribute(REMOVE);	
	}
	
	/**
	 * EDIT and REMOVE need a selected row; with none, an error box is shown and nothing else
	 * happens. ADD leaves attr null, and loadModVideo treats null as a new attribute. Any
	 * exception is reported in a message box instead of reaching the event loop.
	 */
	private void manageAttribute(int type) {
		try {
			DocsAttribute attr = null;
			
			if (type == EDIT || type == REMOVE) {
				if (lAttrib.getSelectionCount() == 0) {
					showErrMsgBox("Errore", "Selezionare un elemento prima di continuare");
					return;
				}
				// This works only because the list and manager.getAttributes() share their order.
				// For example, the third row maps to element 2.
				attr = manager.getAttributes().get(lAttrib.getSelectionIndex());
			}
			
			if (type == EDIT || type == ADD)
				loadModVideo(attr);
			else if (type == REMOVE) {
				// Removal has no confirmation step, and the list is reloaded right after.
				manager.deleteAttribute(attr);
				loadAttributes();
			}

		} catch (IntViewException e) {
			showErrMsgBox(e);
		} catch (Exception e) {
			showErrMsgBox("Errore", e.toString());
		}
	}

	/**
	 * Builds the form for attr, or for a new attribute when attr is null, in a bordered panel that
	 * spans both columns under the list. The main buttons stay disabled until Conferma, Annulla or
	 * a completed Collega disposes the panel.
	 */
	private void loadModVideo(DocsAttribute attr) throws Exception {
		// This final copy lets the anonymous listeners read the original attribute. It stays null
		// when adding.
		final DocsAttribute memoAttr = attr;
		
		bAdd.setEnabled(false);
		bEdit.setEnabled(false);
		bRemove.setEnabled(false);
		bOk.setEnabled(false);
		
		final Canvas cModify = new Canvas(shell, SWT.BORDER);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		cModify.setLayoutData(gd);
		cModify.setLayout(new GridLayout(2, false));
		
		Label l = new Label(cModify, SWT.NONE);
		l.setText("Nome dell'attributo");
		final Text tName = new Text(cModify, SWT.NONE);
		// The text box cuts names at 10 characters.
		tName.setTextLimit(10);
		
		l = new Label(cModify, SWT.NONE);
		l.setText("Descrizione dell'attributo");
		final Text tDescr = new Text(cModify, SWT.NONE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		tDescr.setLayoutData(gd);
		
		l = new Label(cModify, SWT.NONE);
		l.setText("Tipo di attributo");
		final Combo cType = new Combo(cModify, SWT.DROP_DOWN|SWT.READ_ONLY);
		// Items follow AttributeType.values() order, so combo position 1 is the second constant.
		// getAttributeByDescr maps the shown text back to the type.
		for (AttributeType type : AttributeType.values())
			cType.add(type.getAttrDes());
		cType.select(0);
		
		cType.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				// Collega can be used only while the second type in the combo is chosen, and the
				// combo starts at index 0.
				bFind.setEnabled(cType.getSelectionIndex() == 1);
			}
		});
		
		final Button bMandatory = new Button(cModify, SWT.CHECK);
		gd = new GridData();
		gd.horizontalSpan = 2;
		bMandatory.setLayoutData(gd);
		bMandatory.setText("Attributo obbligatorio");
		
		final Button bEverVisible = new Button(cModify, SWT.CHECK);
		gd = new GridData();
		gd.horizontalSpan = 2;
		bEverVisible.setLayoutData(gd);
		bEverVisible.setText("Sempre visibile in interrogazione");
		
		bFind = new Button(cModify, SWT.PUSH);
		bFind.setEnabled(false);
		bFind.setText("Collega");
		gd = new GridData();
		gd.horizontalSpan = 2;
		gd.widthHint = 100;
		bFind.setLayoutData(gd);
		
		// Collega opens the table browser with the original attribute, which is null when adding.
		// If the browser is cancelled it returns null and the editor stays open. Otherwise the
		// form values are copied onto the returned attribute and saved, and the editor is closed
		// without a separate Conferma. Like Conferma, it refuses "always visible" without
		// "mandatory".
		bFind.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				try {
					// The rule of Conferma holds here too, before the table is chosen.
					if (!everVisibleAllowed(bMandatory, bEverVisible)) return;
					SqlTableBrowser stb = new SqlTableBrowser(shell, manager.getAgent());
					DocsAttribute attrn = stb.open(memoAttr);
					if (attrn == null) return;
					
					attrn.setAttributeName(tName.getText());
					attrn.setAttributeDescr(tDescr.getText());
					attrn.setAttributeType(AttributeType.getAttributeByDescr(cType.getText()));
					attrn.setAttributeMandatory(bMandatory.getSelection());
					attrn.setAttributeEverVisible(bEverVisible.getSelection());
					
					memoAttribute(memoAttr, attrn);
					loadAttributes();
					
					if (!cModify.isDisposed())
						cModify.dispose();
					
					bAdd.setEnabled(true);
					bEdit.setEnabled(true);
					bRemove.setEnabled(true);
					bOk.setEnabled(true);
					
					shell.pack(true);
				} catch (IntViewException e) {
					showErrMsgBox(e);
				} catch (Exception e) {
					showErrMsgBox("Errore", e.toString());
				}
			}
		});
		
		Button bMemo = new Button(cModify, SWT.PUSH);
		bMemo.setText("Conferma");
		gd = new GridData();
		gd.widthHint = 100;
		bMemo.setLayoutData(gd);
		
		bMemo.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				try {
					// The attribute is built fresh from the form. When editing, the original's
					// table, field and extra fields are carried over, since the form does not show
					// them.
					DocsAttribute attrn = new DocsAttribute();
					attrn.setAttributeName(tName.getText());
					attrn.setAttributeDescr(tDescr.getText());
					attrn.setAttributeType(AttributeType.getAttributeByDescr(cType.getText()));
					attrn.setAttributeMandatory(bMandatory.getSelection());
					attrn.setAttributeEverVisible(bEverVisible.getSelection());
					
					if (memoAttr != null) {
						attrn.setAttributeSqlAddFields(memoAttr.getAttributeSqlAddFields());
						attrn.setAttributeSqlField(memoAttr.getAttributeSqlField());
						attrn.setAttributeSqlTable(memoAttr.getAttributeSqlTable());
					}
					
					// The return skips the code that closes the editor, so the user can correct the
					// checkboxes.
					if (!everVisibleAllowed(bMandatory, bEverVisible)) return;
					
					memoAttribute(memoAttr, attrn);
					loadAttributes();
				} catch (IntViewException e) {
					showErrMsgBox(e);
				} catch (Exception e) {
					showErrMsgBox("Errore", e.toString());
				}
				
				// This is also reached after an error box, so the panel closes and the buttons
				// return even when saving threw. Only the rule check above keeps the panel open.
				if (!cModify.isDisposed())
					cModify.dispose();
				
				bAdd.setEnabled(true);
				bEdit.setEnabled(true);
				bRemove.setEnabled(true);
				bOk.setEnabled(true);
				
				shell.pack(true);
			}
		});
		
		Button bCancel = new Button(cModify, SWT.PUSH);
		bCancel.setText("Annulla");
		gd = new GridData();
		gd.widthHint = 100;
		bCancel.setLayoutData(gd);
		
		bCancel.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				// Discards the form without saving and clears the list selection.
				if (!cModify.isDisposed())
					cModify.dispose();
				
				lAttrib.deselectAll();
				
				if (!cModify.isDisposed())
					cModify.dispose();
				
				bAdd.setEnabled(true);
				bEdit.setEnabled(true);
				bRemove.setEnabled(true);
				bOk.setEnabled(true);
				shell.pack(true);
				shell.pack(true);
			}
		});
		
		// Fills the form when editing. On a read-only combo, setText selects the item with that
		// text but raises no Selection event, so Collega's state is set here by hand.
		if (attr != null) {
			tName.setText(attr.getAttributeName());
			tDescr.setText(attr.getAttributeDescr());
			cType.setText(attr.getAttributeType().getAttrDes());
			bMandatory.setSelection(attr.isAttributeMandatory());
			bEverVisible.setSelection(attr.isAttributeEverVisible());
			bFind.setEnabled(cType.getSelectionIndex() == 1);
		}
		
		// pack(true) resizes the shell so the new panel is visible.
		shell.pack(true);
	}
	
	/**
	 * "Always visible" is allowed only together with "mandatory": otherwise a warning is shown,
	 * the focus goes back to the box and false is returned.
	 */
	private boolean everVisibleAllowed(Button bMandatory, Button bEverVisible) {
		if (bEverVisible.getSelection() && !bMandatory.getSelection()) {
			MessageBox mb = new MessageBox(shell, SWT.OK|SWT.ICON_WARNING);
			mb.setMessage("Opzione attributo sempre visualizzato" +
					"\nvalida solo per attributi obbligatori.");
			mb.setText("Attenzione!");
			mb.open();
			bEverVisible.setFocus();
			return false;
		}
		return true;
	}
	
	/**
	 * Passes the original attribute, which is null when adding, together with the new one to the
	 * manager, which does the storing.
	 */
	private void memoAttribute(DocsAttribute oldAttr, DocsAttribute newAttr) throws Exception {
		manager.updateAttribute(oldAttr, newAttr);
	}

}
