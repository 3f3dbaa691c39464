package com.pelladex.intview.manager;

import com.pelladex.intview.commons.FileSystemFinder;
import com.pelladex.intview.commons.IntViewErrorMessage;
import com.pelladex.intview.exceptions.IntViewException;

import java.net.URL;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Finestra per la richiesta dei dati di connessione al motore video
 * 
 */
public class IntviewVideoConnect extends Dialog implements Listener {

    /**
     * Finestra
     */
    private Shell shell = null;

    /**
     * Text dati di connessione al sistema
     */
    private Text tSystemName = null;
    private Text tSystemUser = null;
    private Text tSystemPassword = null;
    private Text tSystemLogonPort = null;
    private Text tRepositoryName = null;
    private Text tRepositoryPort = null;

    /**
     * Salvare la password di connessione
     */
    private Button bSavePassword = null;

    /**
     * Indicatore di immagine di sfondo
     */
    boolean haveBackground = false;

    /**
     * Classe principale del sistema
     */
    private Intview model = null;

    /**
     * true se si è collegati al motore video
     */
    private boolean isConnected = false;

    /**
     * Costruttore
     * 
     * @param shlParent
     *            finestra chiamante
     */
    public IntviewVideoConnect(final Shell shlParent) {
        super(shlParent);
        isConnected = false;
    }

    /**
     * Apre la finestra
     * 
     * @return true se è stata aperta la connessione al motre video
     */
    public boolean open(Intview model) {
        // Recupero riferimenti
        this.model = model;

        // Titolo
        this.setText("Collegamento");

        // Finestra
        Shell parent = getParent();
        // APPLICATION_MODAL blocks input to every other window of the application until this shell
        // is disposed.
        shell = new Shell(parent, SWT.TITLE | SWT.APPLICATION_MODAL
                | SWT.DIALOG_TRIM);
        shell.setText(getText());

        // Immagine applicazione
        shell.setImage(parent.getImage());

        // Carico la GUI
        loadUI();

        // Assesto se non c'è immagine di sfondo
        if (!haveBackground) shell.pack();

        // Apro la finestra
        shell.open();
        // This is a local event loop, so open() blocks until the shell is disposed by Cancel, the
        // title bar close button or a successful connection. It then reports the result through
        // isConnected.
        Display display = parent.getDisplay();
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) display.sleep();
        }

        return isConnected;
    }

    /**
     * Carica la GUI
     */
    private void loadUI() {
        // Utility per il recupero file da file system
        FileSystemFinder fsf = new FileSystemFinder();

        // Layout finestra
        GridLayout layout = new GridLayout(1, false);
        shell.setLayout(layout);

        // Immagine di sfondo pannello
        try {
            // If the logo is missing (null URL) or cannot be read, the exception is swallowed and
            // haveBackground stays false. The shell is then packed to its contents.
            URL url = fsf.getURL("resources/logo.jpg");
            if (url != null) {
                Image image = new Image(shell.getDisplay(), new ImageData(
                        url.openStream()));
                int h = image.getBounds().height;
                int w = image.getBounds().width;
                // The shell's border and title bar are added so that the client area, not the
                // whole shell, matches the image. For example, a 400x300 image with 8 px of border
                // width and 30 px of title bar height gives a 408x330 shell.
                h += shell.getBounds().height - shell.getClientArea().height;
                w += shell.getBounds().width - shell.getClientArea().width;
                shell.setSize(w, h);
                shell.setBackgroundImage(image);
                // INHERIT_DEFAULT lets child controls that keep the default background show the
                // image through.
                shell.setBackgroundMode(SWT.INHERIT_DEFAULT);
                haveBackground = true;
            }
        } catch (Exception ioe) {
        }

        // Canvas principale
        Canvas canvas = new Canvas(shell, SWT.NONE);
        GridData gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.horizontalAlignment = SWT.RIGHT;
        canvas.setLayoutData(gd);
        canvas.setLayout(new GridLayout(2, false));

        // ToolBar
        ToolBar toolBar = new ToolBar(canvas, SWT.FLAT);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        // The toolbar spans both grid columns, so the label/field pairs below it start on rows of
        // their own.
        gd.horizontalSpan = 2;
        gd.grabExcessHorizontalSpace = true;
        toolBar.setLayoutData(gd);

        // ToolItem di connessione
        ToolItem bOk = new ToolItem(toolBar, SWT.PUSH);
        try {
            URL url = fsf.getURL("resources/ok.png");
            if (url != null) bOk.setImage(new Image(shell.getDisplay(),
                    new ImageData(url.openStream())));
        } catch (Exception ioe) {
        }
        ;
        bOk.setToolTipText("Connetti");
        // OK goes to handleEvent, which is the same handler that the Enter key in the password
        // field reaches.
        bOk.addListener(SWT.Selection, this);

        // ToolItem per la cancellazione
        ToolItem bCancel = new ToolItem(toolBar, SWT.PUSH);
        try {
            URL url = fsf.getURL("resources/exit.png");
            if (url != null) bCancel.setImage(new Image(shell.getDisplay(),
                    new ImageData(url.openStream())));
        } catch (Exception ioe) {
        }
        ;
        bCancel.setToolTipText("Annulla");
        bCancel.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Closing disposes the shell, which ends the loop in open() with isConnected still
                // false.
                shell.close();
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });

        // Etichetta nome del sistema
        Label label = new Label(canvas, SWT.NONE);
        label.setText("Nome sistema");

        // Text nome del sistema
        tSystemName = new Text(canvas, SWT.NONE);
        gd = new GridData();
        gd.widthHint = 100;
        tSystemName.setLayoutData(gd);

        // Etichetta utente di connessione
        label = new Label(canvas, SWT.NONE);
        label.setText("Utente");

        // Text utente di connessione
        tSystemUser = new Text(canvas, SWT.NONE);
        // User and password both accept at most 10 characters.
        tSystemUser.setTextLimit(10);

        // Etichetta password di connessione
        label = new Label(canvas, SWT.NONE);
        label.setText("Password");

        // Text password di connessione
        tSystemPassword = new Text(canvas, SWT.NONE);
        // The password field uses the same GridData instance as the system name field, so it gets
        // the same 100 px width hint.
        tSystemPassword.setLayoutData(gd);
        tSystemPassword.setTextLimit(10);
        tSystemPassword.setEchoChar('*');
        // Every key release in the password field reaches handleEvent, which ignores all keys
        // except Enter, so Enter here submits the form.
        tSystemPassword.addListener(SWT.KeyUp, this);

        // Etichetta porta di connessione
        label = new Label(canvas, SWT.NONE);
        label.setText("Porta di connessione");

        // Text porta di connessione
        tSystemLogonPort = new Text(canvas, SWT.NONE);
        tSystemLogonPort.setTextLimit(5);

        // Etichetta nome del repository server
        label = new Label(canvas, SWT.NONE);
        label.setText("Nome repository");

        // Text nome del repository server
        tRepositoryName = new Text(canvas, SWT.NONE);
        gd = new GridData();
        gd.widthHint = 100;
        tRepositoryName.setLayoutData(gd);

        // Etichetta porta di connessione al repository server
        label = new Label(canvas, SWT.NONE);
        label.setText("Porta repository server");

        // Text porta di connessione al repository server
        tRepositoryPort = new Text(canvas, SWT.NONE);
        tRepositoryPort.setTextLimit(5);

        // Flag di salvataggio password
        bSavePassword = new Button(canvas, SWT.CHECK);
        bSavePassword.setText("Salvare la password");

        // Recupero dati da file di configurazione
        tSystemName.setText(model.getProjectProps()
                .getProperty("system.name"));
        tSystemUser.setText(model.getProjectProps()
                .getProperty("system.user"));
        tSystemPassword.setText(model.getProjectProps().getProperty(
                "system.password"));
        tSystemLogonPort.setText(model.getProjectProps().getProperty(
                "system.logon.port"));
        tRepositoryName.setText(model.getProjectProps().getProperty(
                "repository.name"));
        tRepositoryPort.setText(model.getProjectProps().getProperty(
                "repository.port"));
        // The box is checked only when the value is "true", ignoring case. A missing value or any
        // other text leaves it unchecked.
        bSavePassword.setSelection(Boolean.parseBoolean(model
                .getProjectProps().getProperty("system.save.password")));

        // Posizionamento
        if (tSystemUser.getText().isEmpty()) {
            tSystemUser.setFocus();
        } else if (tSystemPassword.getText().isEmpty()) {
            tSystemPassword.setFocus();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        if (!shell.isDisposed()) shell.dispose();
        super.finalize();
    }

    public void widgetDefaultSelected(SelectionEvent e) {
    }

    /**
     * Visualizza dialog di errore
     * 
     * @param title
     *            titolo
     * @param text
     *            messaggio
     */
    private void showErrMsgBox(final String title, final String text) {
        MessageBox mb = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
        mb.setMessage(text);
        mb.setText(title);
        mb.open();
    }

    /**
     * Visualizza dialog di errore
     * 
     * @param exerr
     *            exception con il messaggio
     */
    private void showErrMsgBox(final IntViewException exerr) {
        IntViewErrorMessage ivm = new IntViewErrorMessage(shell);
        ivm.open(exerr);
    }

    /** 
     * Gestione eventi     
     */
    public void handleEvent(Event event) {
    	
    	// Chk evento tastiera
    	if (event.type == SWT.KeyUp && event.keyCode != SWT.CR) return;
    	    	
        // Controllo dati di ingresso
        if (tSystemName.getText() == null
                || tSystemName.getText().isEmpty()) {
            showErrMsgBox("Errore", "Indicare il nome del sistema");
            tSystemName.setFocus();
            return;
        }

        // Salvo le propietà temporaneamente
        model.getProjectProps().setProperty("system.name",
                tSystemName.getText());
        model.getProjectProps().setProperty("system.user",
                tSystemUser.getText());
        model.getProjectProps().setProperty("system.password",
                tSystemPassword.getText());
        model.getProjectProps().setProperty("system.logon.port",
                tSystemLogonPort.getText());
        model.getProjectProps().setProperty("repository.name",
                tRepositoryName.getText());
        model.getProjectProps().setProperty("repository.port",
                tRepositoryPort.getText());
        model.getProjectProps().setProperty("system.save.password",
                Boolean.toString(bSavePassword.getSelection()));

        // Apro la connessione al motore video
        try {
            // When openConnection returns false, the dialog stays open and nothing is saved. The
            // properties are persisted only after a true result.
            if (!model.openConnection()) {
                return;
            } else {
                model.saveConnectionProperties();
            }
        } catch (IntViewException ex) {
            showErrMsgBox(ex);
            return;
        } catch (Exception ex) {
            // toString is the fallback for exceptions without a message, so the box shows at least
            // the exception class.
            String msg = null;
            if (ex.getMessage() != null) {
                msg = ex.getMessage();
            } else {
                msg = ex.toString();
            }
            showErrMsgBox("Errore", msg);
            return;
        }
        // Tutto ok
        isConnected = true;
        // Closing ends the event loop in open(), which then returns isConnected.
        shell.close();
    }
}
