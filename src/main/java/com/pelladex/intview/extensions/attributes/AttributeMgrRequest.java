/*
 * A modal dialog that picks the user profile whose field rules will be managed. The first press of
 * Conferma signs on to the system named asName with the typed user and password and checks that
 * this user has security administrator special authority. If the check passes, the combo is filled
 * with *ALL and every user profile and is then enabled. The next press of Conferma returns the
 * chosen profile. open blocks in its own event loop until the shell is disposed; Annulla closes it
 * with a null result.
 */
package com.pelladex.intview.extensions.attributes;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.User;
import com.ibm.as400.access.UserList;
import com.pelladex.intview.commons.IntViewErrorMessage;
import com.pelladex.intview.exceptions.IVSecurityException;
import com.pelladex.intview.exceptions.IntViewException;

import java.util.Enumeration;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class AttributeMgrRequest extends Dialog implements Listener{

	private Shell shell = null;
	Text tSystemUser = null;
	Text tSystemPassword = null;
	Text tRepositoryPort = null;
	Combo cProfiles = null;
	Button bOk = null;
	Button bCancel = null;
	/**
	 * Set only by the second Conferma step, so it stays null on Annulla or when the window is
	 * closed.
	 */
	private String managedUser = null;
	private String asName = null;
	/**
	 * Costruttore
	 * @param shlParent
	 */
	public AttributeMgrRequest(Shell shlParent) {
		super(shlParent);
		managedUser = null;
	}

	public String open(String asName) {
		this.asName = asName;
		setText("Richiesta utente autorizzato");
		Shell parent = getParent();
		shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setText(getText());
		shell.setImage(parent.getImage());
		loadUI();

		// Set the loc and size of the dialog
		shell.pack();
		shell.open();

		// Event loop until the dialog is closed
		Display display = parent.getDisplay();
		// Nested event loop: the caller is blocked here until one of the buttons disposes the
		// shell.
		while (!shell.isDisposed())
			if (!display.readAndDispatch())
				display.sleep();

		return managedUser;
	}

	private void loadUI() {
		GridLayout layout = new GridLayout(2,false);
		shell.setLayout(layout);
		Label l = null; 
		l  = new Label(shell,SWT.NONE);
		l.setText("Utente autorizzato");
		tSystemUser = new Text(shell,SWT.NONE);
		// User and password are both limited to 10 characters.
		tSystemUser.setTextLimit(10);
		l  = new Label(shell,SWT.NONE);
		l.setText("Password");
		tSystemPassword = new Text(shell,SWT.NONE);
		tSystemPassword.setTextLimit(10);
		tSystemPassword.setEchoChar('*');
		l  = new Label(shell,SWT.NONE);
		l.setText("Profilo da gestire");
		cProfiles = new Combo(shell,SWT.DROP_DOWN | SWT.READ_ONLY);
		cProfiles.add("*ALL");
		// The combo starts disabled, and its enabled state is the flag that moves handleEvent from
		// authentication to profile selection.
		cProfiles.setEnabled(false);
		GridData gd = new GridData(GridData.FILL_VERTICAL);
		gd.widthHint = 60;
		cProfiles.setLayoutData(gd);
		// bottoni
		bOk = new Button(shell,SWT.PUSH);
		bOk.setText("Conferma");
		bOk.addListener(SWT.Selection, this);
		bCancel = new Button(shell,SWT.PUSH);
		bCancel.setText("Annulla");
		bCancel.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// Disposes the shell without setting managedUser, so open returns null.
				if(!shell.isDisposed()) shell.dispose();
			}
		});
	}
	
	@Override
	protected void finalize() throws Throwable {
		if(!shell.isDisposed()) shell.dispose();
		super.finalize();
	}	

	private void showErrMsgBox(String title, String text ) {
		MessageBox mb = new MessageBox(shell,SWT.ICON_ERROR | SWT.OK);
		mb.setMessage(text);
		mb.setText(title);
		mb.open();
		
	}
	
	/**
	 * IntViewException errors go to IntViewErrorMessage; other errors use the plain box above.
	 */
	private void showErrMsgBox(IntViewException exerr) {
		IntViewErrorMessage ivm = new IntViewErrorMessage(shell);
		ivm.open(exerr);
		
	}
	
	public void handleEvent(Event event) {
		// Second step: a non-empty choice is stored and the dialog closes.
		if(cProfiles.isEnabled() && !cProfiles.getText().isEmpty() ){
			managedUser = cProfiles.getText(); 
			if(!shell.isDisposed()) shell.dispose();
			return;
		}
		else if(cProfiles.isEnabled()){
			showErrMsgBox("Errore","Scegliere un profilo");
			cProfiles.setFocus();
			return;
		}
		try {
			AS400 as=new AS400(asName);
			// The user is upper-cased, both to authenticate and to compare with profile names; the
			// password is used as typed.
			String u = tSystemUser.getText().toUpperCase();
			String p = tSystemPassword.getText();		 
			// A failed sign-on returns with the combo still disabled, so the next press tries
			// authentication again.
			if(!as.authenticate (u,p)) {
				showErrMsgBox("Errore","Utente non valido");
				return;
			}
			as.setUserId(u);
			as.setPassword(p);
			UserList ul = new UserList(as);
			ul.load();
			// The list is rebuilt from scratch, with *ALL always first.
			cProfiles.removeAll();
			cProfiles.add("*ALL");
			User usr;
			for(Enumeration eusr = ul.getUsers();eusr.hasMoreElements();){
				usr = (User) eusr.nextElement();
				cProfiles.add(usr.getName());
				// l'utente autorizzato deve avere *SECADM
				if(u.equals(usr.getName())){
					if(!usr.hasSpecialAuthority(User.SPECIAL_AUTHORITY_SECURITY_ADMINISTRATOR))
							throw new IVSecurityException("Utente senza autorizzazioni sufficienti", null);
				}
			}
			// *ALL is preselected, so the second step has a non-empty choice unless the user
			// changes it.
			cProfiles.select(0);
			ul.close();
			as.disconnectAllServices();
			cProfiles.setEnabled(true);
		}
		catch (IntViewException e) { showErrMsgBox(e); }
		catch (Exception e) { 
			String msg = e.getMessage();
			// Falls back to toString when the exception has no message.
			if(msg ==null) msg = e.toString();
			showErrMsgBox("Errore",msg);
		}
	}	

}
