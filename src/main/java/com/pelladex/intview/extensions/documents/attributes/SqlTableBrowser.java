/*
 * Shows a modal tree of the tables in intviewdb, so the user can link an attribute to one table,
 * one key field and optional extra fields. open builds the tree with loadUI and waits in its own
 * event loop. Conferma fills newAttr from the checked items, while Annulla or closing the window
 * leaves it null. Tables load at once, but a table's fields load only when it is expanded, or
 * right away for the table the given attribute already uses.
 */
package com.pelladex.intview.extensions.documents.attributes;

import com.pelladex.intview.commons.IntViewErrorMessage;
import com.pelladex.intview.exceptions.IntViewException;
import com.pelladex.intview.sql.SqlAgent;

import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

public class SqlTableBrowser extends Dialog {
	
	private SqlAgent agent = null;
	private DocsAttribute docAttr = null;
	/**
	 * Stays null unless Conferma is pressed, so a null result means the user cancelled.
	 */
	private DocsAttribute newAttr = null;
	private Shell shell = null;
	private Tree tree1 = null;
		
	public SqlTableBrowser(Shell shlParent, SqlAgent agent) {
		super(shlParent);
		this.agent = agent;
	}
	
	/**
	 * docAttr may be null when adding. Otherwise it is used to preselect the saved table, field
	 * and extra fields.
	 */
	public DocsAttribute open(DocsAttribute docAttr) throws Exception {
		this.docAttr = docAttr;
		setText("Gestione correlazione tabella");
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
		
		return newAttr;
	}
	
	private void loadUI() {
		try {
			GridLayout layout = new GridLayout(2, false);
			shell.setLayout(layout);
			// Column 0 holds table or field names. Column 1 holds "si" or "no" on field rows to
			// mark an extra field, and is empty on table rows.
			tree1 = new Tree(shell, SWT.BORDER|SWT.V_SCROLL|SWT.H_SCROLL|SWT.CHECK);
			tree1.setHeaderVisible(true);
			TreeColumn col = new TreeColumn(tree1, SWT.LEFT);
			col.setText("Nome tabella / campo");
			col.setWidth(300);
			col = new TreeColumn(tree1, SWT.CENTER);
			col.setText("Campo Agg.");
			col.setWidth(100);
			GridData gd = new GridData();
			gd.heightHint = 450;
			gd.grabExcessHorizontalSpace = true;
			gd.horizontalSpan = 2;
			tree1.setLayoutData(gd);
			
			loadTables();
			
			tree1.addSelectionListener(new SelectionListener() {
				
				@Override
				public void widgetSelected(SelectionEvent event) {
					// Keeps checks exclusive among siblings: one table at top level and one field
					// within each table. Checking field B under a table unchecks its field A but
					// leaves table checks as they are.
					if (event.detail != SWT.CHECK) return;
					
					TreeItem item = (TreeItem) event.item;
					TreeItem father = item.getParentItem();
					
					if (father != null) {
						for (TreeItem i : father.getItems())
							if (i != item && i.getChecked())
								i.setChecked(false);
					} else {
						for (TreeItem i : tree1.getItems())
							if (i != item && i.getChecked())
								i.setChecked(false);
					}
				}
				
				@Override
				public void widgetDefaultSelected(SelectionEvent event) {
					TreeItem item = (TreeItem) event.item;
					if (item.getParentItem() != null) {
						if (item.getText(1).equals("no"))
							item.setText(1, "si");
						else
							item.setText(1, "no");
					}
				}
			});
			
			tree1.addListener(SWT.Expand, new Listener() {
				@Override
				public void handleEvent(Event event) {
					// An unloaded table has exactly one child with no data, the placeholder; any
					// other shape means its fields are already loaded. The placeholder is disposed
					// first so it does not stay among the real fields.
					TreeItem item = (TreeItem)event.item;
					int c = item.getItemCount();
					if (c == 0) return;
					if (c > 1) return;
					if (c == 1 && item.getItem(0).getData() != null) return;
					item.getItem(0).dispose();
					loadFields(item);
				}
			});
			
			Button bOk = new Button(shell, SWT.PUSH);
			bOk.setText("Conferma");
			gd = new GridData();
			gd.widthHint = 100;
			bOk.setLayoutData(gd);
			bOk.addListener(SWT.Selection, new Listener() {
				@Override
				public void handleEvent(Event event) {
					// Only the first checked table counts, and only the fields already loaded
					// under it; a placeholder's empty texts add nothing. With no table checked,
					// the result is a blank attribute, not null. Extra fields are set only when at
					// least one row is marked "si".
					newAttr = new DocsAttribute();
					for (TreeItem t : tree1.getItems()) {
						if (!t.getChecked()) continue;
						newAttr.setAttributeSqlTable(t.getText(0));
						Vector<String> v = new Vector<String>();
						for (TreeItem t1 : t.getItems()) {
							if (t1.getChecked())
								newAttr.setAttributeSqlField(t1.getText(0));
							if (t1.getText(1).equals("si"))
								v.add(t1.getText(0));
						}
						if (v.size() > 0) {
							String[] st = new String[v.size()];
							for (int i = 0; i < st.length; i++)
								st[i] = v.elementAt(i);
							newAttr.setAttributeSqlAddFields(st);
						}
						break;
					}
					if (!shell.isDisposed())
						shell.dispose();
				}
			});
			
			Button bCancel = new Button(shell, SWT.PUSH);
			bCancel.setText("Annulla");
			gd = new GridData();
			gd.widthHint = 100;
			bCancel.setLayoutData(gd);
			bCancel.addListener(SWT.Selection, new Listener() {
				@Override
				public void handleEvent(Event event) {
					if (!shell.isDisposed())
						shell.dispose();
				}
			});
		} catch (IntViewException e) {
			showErrMsgBox(e);
		} catch (Exception e) {
			showErrMsgBox("Errore", e.toString());
		}
	}
	
	private void loadTables() throws Exception {
		// Column 3 of each row is read as the table name. The attribute's current table is checked
		// and its fields are loaded now. Every other table gets an empty placeholder child so the
		// tree shows an expand arrow.
		ResultSet rs = agent.getTables("intviewdb");
		while (rs.next()) {
			TreeItem ti = new TreeItem(tree1, SWT.NONE);
			String n = rs.getString(3);
			ti.setText(new String[] {n, ""});
			if (docAttr != null && docAttr.getAttributeSqlTable() != null &&
					docAttr.getAttributeSqlTable().equals(n)) {
				ti.setChecked(true);
				loadFields(ti);
			} else
				new TreeItem(ti, SWT.NONE);
		}
		agent.closeSelect(rs);
	}
	
	private void loadFields(TreeItem item) {
		try {
			String tab = item.getText(0);
			ResultSet rs = agent.getTableFields("intviewdb", tab);
			String fld = null, oth[] = null;
			// Only the attribute's own table gets its field checked and its extras marked. oth is
			// sorted because binarySearch needs a sorted array: {"b","a"} becomes {"a","b"}, field
			// "a" is found, and it shows "si".
			if (docAttr != null && docAttr.getAttributeSqlTable() != null &&
					docAttr.getAttributeSqlTable().equals(tab)) {
				fld = docAttr.getAttributeSqlField();
				oth = docAttr.getAttributeSqlAddFields();
				if (oth != null)
					Arrays.sort(oth);
			}
			while (rs.next()) {
				TreeItem ti = new TreeItem(item, SWT.NONE);
				String v = rs.getString(4);
				String sn = "no";
				if (fld != null && v.equals(fld)) ti.setChecked(true);
				if (oth != null && Arrays.binarySearch(oth, v) >= 0)
					sn = "si";
				ti.setText(new String[] {rs.getString(4), sn});
				// A loaded field carries data, unlike the placeholder that the expand listener replaces.
				ti.setData(v);
			}
			agent.closeSelect(rs);
		} catch (IntViewException e) {
			showErrMsgBox(e);
		} catch (Exception e) {
			showErrMsgBox("Errore", e.toString());
		}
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

	private void showErrMsgBox(IntViewException exerr) {
		IntViewErrorMessage ivm = new IntViewErrorMessage(shell);
		ivm.open(exerr);
	}
}
