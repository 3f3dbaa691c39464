/*
 * Shows an extension's video control in a separate top-level window while its tab is left without
 * it, and puts the control back into the tab when the window closes. The constructor builds the
 * window, marks the extension detached and opens it. loadUI builds a toolbar and a menu bar, has
 * the extension create its control in the new shell, and activates the extension with that toolbar
 * and menu. close reverses this: it rebuilds the control inside the tab's folder, deactivates the
 * extension, marks it attached again and disposes the window.
 */
package com.pelladex.intview.extensions;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;

/**
 * 
 * Window that hosts an extension detached from its tab
 *
 */
public class GenericExtensionVideo {

	private GenericExtension extension = null;
	private CTabItem mainItem = null;
	private Shell    shell    = null;
	private Display  display  = null;
	private ToolBar  tBar     = null;
	private Menu     mMain    = null;
	
	public static final int WIDTH  = 750;
	public static final int HEIGHT = 550;
	
	/**
	 * setAttached(false) runs only after loadUI returns, so an exception from building the window
	 * or from activateExtension leaves the extension marked attached and the shell unopened.
	 */
	public GenericExtensionVideo(GenericExtension aextension, CTabItem attbItem) throws Exception {
		super();
		extension = aextension;
		mainItem = attbItem;
		loadUI();
		extension.setAttached(false);
		shell.open();
	}

	private void loadUI() throws Exception {
		display = mainItem.getDisplay();
		shell = new Shell(display);
		shell.setSize(WIDTH, HEIGHT);
		shell.setText(extension.getName());
		shell.setLayout(new GridLayout(1, false));
		shell.setImage(mainItem.getControl().getShell().getImage());
		// Closing the window by its frame also goes through close, so the control returns to the
		// tab whether the user uses the frame or the Ctrl+F4 menu item.
		shell.addShellListener(new ShellListener() {
			
			@Override
			public void shellIconified(ShellEvent e) {
				// Nothing to do here
				
			}
			
			@Override
			public void shellDeiconified(ShellEvent e) {
				shell.layout(true);
			}
			
			@Override
			public void shellDeactivated(ShellEvent e) {
				// Nothing to do here
				
			}
			
			@Override
			public void shellClosed(ShellEvent e) {
				close();
			}
			
			@Override
			public void shellActivated(ShellEvent e) {
				shell.layout(true);
			}
		});
		// GridLayout places children in creation order, so the toolbar is built before the
		// extension's control and sits above it; activateExtension is called only after both the
		// toolbar and the menu exist.
		loadToolBar();
		loadMenu();
		extension.getVideoControl(shell);
		extension.activateExtension(tBar, mMain);
		shell.layout(true);
	}
	
	private void loadToolBar() {
		tBar = new ToolBar(shell, SWT.BORDER);
		tBar.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	}
	
	private void loadMenu() throws Exception {
		mMain = new Menu(shell, SWT.BAR);
		shell.setMenuBar(mMain);
		
		MenuItem mi1 = new MenuItem(mMain, SWT.CASCADE);
		mi1.setText("File");
		Menu fileMenu = new Menu(shell, SWT.DROP_DOWN);
		mi1.setMenu(fileMenu);
			
		MenuItem mifill = new MenuItem(fileMenu, SWT.PUSH);
		mifill.setText("&Uscita\tCtrl+F4");
		mifill.setAccelerator(SWT.CTRL|SWT.F4);
		mifill.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				close();
			}
		});
	}
	
	/**
	 * Each step is guarded on its own, so a failure while moving the control back to the tab still
	 * lets deactivation, the attached flag and shell disposal run.
	 */
	private void close() {
		try {
			if (mainItem != null && extension != null) {
				Control c = extension.getVideoControl(mainItem.getParent());
				Control c1 = mainItem.getControl();
				mainItem.setControl(c);
				if (c1 != null && !c1.isDisposed()) c1.dispose();
			}
		} catch (Exception e) {
			// Nothing to show here
		}
		try {
			extension.deactivateExtension(tBar, mMain);
		} catch (Exception e) {
			// Nothing to do here
		}
		if (extension != null) {
			extension.setAttached(true);
		}
		if (!shell.isDisposed()) shell.dispose();
	}
	
}
