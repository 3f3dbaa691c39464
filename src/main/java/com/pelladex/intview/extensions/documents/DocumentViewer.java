/*
 * Shows a stored Document in a modal SWT window by writing its bytes to a file in the temp
 * directory and embedding that file through OLE. doc/docx/xls/xlsx files are tried in Word or
 * Excel, and any other type, or a failed attempt, falls back to a Shell.Explorer control navigated
 * to the file. The fields lastFile and lastFileMod record that temp copy and its timestamp when
 * written. chkDocMod compares them on close, previous and next, and offers to store edits through
 * DocumentExplorer.updDocument. open must run first, since it builds the shell and widgets that
 * fileOpen and changeDoc use.
 */
package com.pelladex.intview.extensions.documents;

import com.pelladex.intview.commons.FileSystemFinder;
import com.pelladex.intview.commons.IntViewErrorMessage;
import com.pelladex.intview.enums.DocumentAutoType;
import com.pelladex.intview.exceptions.IntViewException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.ole.win32.OLE;
import org.eclipse.swt.ole.win32.OleAutomation;
import org.eclipse.swt.ole.win32.OleClientSite;
import org.eclipse.swt.ole.win32.OleFrame;
import org.eclipse.swt.ole.win32.Variant;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Serves as the Listener for all four toolbar buttons, which handleEvent tells apart by
 * event.widget.
 */
public class DocumentViewer extends Dialog implements Listener {

    /**
     * The current embedded OLE site, or null when nothing is embedded; fileOpen picks its fallback
     * by testing for null.
     */
    private OleClientSite clientSite = null;
    private OleFrame oleFrame = null;
    private Document actDoc = null;
    private Shell shell = null;
    private ToolBar tBar = null;
    private ToolItem tiSave = null;
    private ToolItem tiSaveAs = null;
    private ToolItem tiUp = null;
    private ToolItem tiDown = null;
    private DocumentExplorer docExp = null;
    private String user = null;
    private Text tDes = null;
    /**
     * Timestamp of the temp copy right after fileOpen wrote it, or -1 with no copy; any later
     * timestamp counts as an edit in chkDocMod.
     */
    private long lastFileMod = -1;
    private File lastFile = null;

    public DocumentViewer(Shell parent, DocumentExplorer docExp) {
        super(parent);
        this.docExp = docExp;
        lastFileMod = -1;
        lastFile = null;
    }

    /**
     * Blocks in the SWT event loop until the shell is disposed, then releases the OLE site; it
     * returns true on every path. fileOpen comes after loadUI because it writes into tDes and
     * embeds into oleFrame, which loadUI creates.
     */
    public boolean open(Document actDoc, String user) {
        this.actDoc = actDoc;
        this.user = user;
        setText("Visualizzazione documento");
        final Shell parent = getParent();
        shell = new Shell(parent, SWT.SHELL_TRIM | SWT.APPLICATION_MODAL);
        shell.setText(getText());
        shell.setImage(parent.getImage());
        shell.setSize(800, 600);
        loadUI();
        shell.open();
        Display display = parent.getDisplay();
        fileOpen();
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        disposeClient();
        return true;
    }
    
    /**
     * Relies on open having built the widgets; it does not check for edits itself, since the
     * toolbar handlers call chkDocMod before asking the explorer to move.
     */
    public void changeDoc(Document newDoc) {
        actDoc = newDoc;
        fileOpen();
    }

    private void loadUI() {
        // Runs the edit check before the window closes, so a changed temp copy can still be
        // offered for storing.
        shell.addListener(SWT.Close,new Listener(){
            public void handleEvent(Event event) {
                chkDocMod();
            }
        });
        FileSystemFinder fsf = new FileSystemFinder();
        //GridLayout
        GridLayout layout = new GridLayout(2, false);
        shell.setLayout(layout);
        //tBar
        tBar = new ToolBar(shell, SWT.FLAT | SWT.BORDER | SWT.HORIZONTAL);
        tiSave = new ToolItem(tBar, SWT.PUSH);
        tiSave.setToolTipText("Salva documento");
        URL url = fsf.getURL("resources/savebig.gif");
        // A missing resource leaves the button with only a tooltip; only a failed read gives it a
        // text label.
        if (url != null ) {
         try {
             tiSave.setImage(new Image(shell.getDisplay(), new ImageData(url.openStream())));
         } catch (IOException e) {
         	tiSave.setText("Salva");
         }
        }
        tiSave.addListener(SWT.Selection, this);
        tiSaveAs = new ToolItem(tBar, SWT.PUSH);
        tiSaveAs.setToolTipText("Salva come");
        url = fsf.getURL("resources/saveasbig.gif");
        if (url != null) {
         try {
	        tiSaveAs.setImage(new Image(shell.getDisplay(), new ImageData(url.openStream())));
	    } catch (IOException e) {
	    	tiSaveAs.setText("Salva come");        }
        }
        tiSaveAs.addListener(SWT.Selection, this);
        tiUp = new ToolItem(tBar, SWT.PUSH);
        tiUp.setToolTipText("Documento precedente");
        url = fsf.getURL("resources/upbig.gif");
        if (url != null) {
         try {
	        tiUp.setImage(new Image(shell.getDisplay(), new ImageData(url.openStream())));
	    } catch (IOException e) {
	    	tiUp.setText("Precedente");        }
        }
        tiUp.addListener(SWT.Selection, this);
        tiDown = new ToolItem(tBar, SWT.PUSH);
        tiDown.setToolTipText("Documento successivo");
        url = fsf.getURL("resources/downbig.gif");
        if (url != null) {
         try {
	        tiDown.setImage(new Image(shell.getDisplay(), new ImageData(url.openStream())));
	    } catch (IOException e) {
	    	tiDown.setText("Successivo");        }
        }
        tiDown.addListener(SWT.Selection, this);
        //Text
        tDes = new Text(shell, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL);
        tDes.setEditable(false);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.heightHint = 30;
        tDes.setLayoutData(gd);
        
        //OleFrame
        oleFrame = new OleFrame(shell, SWT.NONE);
        gd = new GridData(GridData.FILL_BOTH);
        gd.horizontalSpan = 2;
        oleFrame.setLayoutData(gd);
        
        //Ridisegno automatico
        shell.addListener(SWT.Resize, new Listener(){
            public void handleEvent(Event event) {
                Rectangle r = shell.getClientArea();
                int w = tBar.getBounds().width;
                oleFrame.setSize(r.width - w, r.height);
                oleFrame.redraw();
            }
        });
        
    }

    @Override
    protected void finalize() throws Throwable {
        disposeClient();
        if (!shell.isDisposed()) {
            shell.dispose();
        }
        super.finalize();
    }

    /**
     * Deactivates in-place editing before disposing, and nulls the field so repeated calls do
     * nothing.
     */
    private void disposeClient() {
        if (clientSite != null) {
            clientSite.deactivateInPlaceClient();
            if (!clientSite.isDisposed()) {
                clientSite.dispose();
            }
            clientSite = null;
        }
    }

    private void fileOpen() {
        try {
            String docType = "";
            // Tracking is reset and the old site released first, so an early return or failure
            // leaves no stale copy for chkDocMod to compare. The early return does not clear tDes,
            // which keeps the previous description.
            lastFileMod = -1;
            lastFile = null;
            disposeClient();
            //provo ad aprire lastFile nel clientSite altrimenti nella shell tramite esplora risorse
            if ((actDoc == null) || actDoc.getDocName().isEmpty()) {
                return;
            }
            String nd = actDoc.getDocName();
            tDes.setText(actDoc.getDescription());
            //nome file da visualizzare in tmp
            String dir = System.getProperty("java.io.tmpdir");
            // The name is tmpdir plus separator plus current milliseconds plus the last path part
            // of the document name, e.g. "dir/sub/report.docx" at 12345 ms gives
            // "<tmpdir>/12345report.docx". The millisecond prefix separates successive copies of
            // the same document.
            String fileName = dir + File.separator
                    + Long.toString(new Date().getTime()) + new File(nd).getName();
            File file = new File(fileName);
            // Rejects any name whose resolved file would not sit directly in the temp directory;
            // the IOException reaches the catch at the end and is shown to the user.
            if (!file.getCanonicalFile().getParentFile()
                    .equals(new File(dir).getCanonicalFile())) {
                throw new IOException("Nome documento non valido: " + nd);
            }
            if (file.exists()) {
                file.delete();
            }
            FileOutputStream fos = new FileOutputStream(file);
            byte[] in = actDoc.getFileData();
            fos.write(in);
            fos.flush();
            fos.close();
            // Every opened document leaves its own temp copy until the JVM exits.
            file.deleteOnExit();
            // Read after the stream is closed, so this method's own write never counts as an edit.
            lastFileMod = file.lastModified();
            lastFile = file;
            // The type is the text after the last dot, e.g. "a.tar.gz" gives "gz"; a name with no
            // dot keeps the empty type and goes straight to the browser fallback.
            int i = nd.lastIndexOf(".");
            if (i != -1) {
                docType = nd.substring(i + 1);
            }
            // clientSite is always null here because disposeClient ran above, so only the
            // extension decides.
            if ((clientSite == null) && (docType.equalsIgnoreCase("doc")
                    || docType.equalsIgnoreCase("docx")
                    || docType.equalsIgnoreCase("xls")
                    || docType.equalsIgnoreCase("xlsx"))) {
                try {
                    String s = "Word.Document";
                    // Only xls and xlsx select Excel.Sheet; doc and docx keep Word.Document.
                    if (!docType.equalsIgnoreCase("xls") && !docType.equalsIgnoreCase("xlsx")) {
                        s = "Word.Document";
                    } else {
                        s = "Excel.Sheet";
                    }
                    clientSite = new OleClientSite(oleFrame, SWT.NONE, s,
                            file);
                } catch (SWTException e) {
                    disposeClient();
                }
            }
            // Looks up the Navigate dispatch id and calls it with the file's canonical path; a
            // missing id or a null result disposes the site, leaving the frame empty.
            if (clientSite == null) {
                try {
                    clientSite = new OleClientSite(oleFrame, SWT.NONE,
                            "Shell.Explorer");
                    OleAutomation explorer = new OleAutomation(clientSite);
                    int[] navigate = explorer
                            .getIDsOfNames(new String[]{"Navigate"});
                    if (navigate != null) {
                        Variant result = explorer.invoke(navigate[0],
                                new Variant[]{new Variant(file
                                    .getCanonicalPath())});
                        if (result == null) {
                            disposeClient();
                        } else {
                            result.dispose();
                        }
                    } else {
                        disposeClient();
                    }
                    explorer.dispose();
                } catch (SWTException error) {
                    disposeClient();
                }
            }
            if (clientSite != null) {
                // In-place activation shows the content inside the frame instead of in a separate
                // application window.
                clientSite.doVerb(OLE.OLEIVERB_INPLACEACTIVATE);
            }
        } catch (Exception e) {
            showErrMsgBox("Errore", e.toString());
        }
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

    public void handleEvent(Event event) {
        try {
            // Saves the embedded content over the temp copy, which raises its timestamp past
            // lastFileMod, so a later chkDocMod offers to store it.
            if ((event.widget == tiSave) && (lastFile != null) && (clientSite != null)) 
            {
                clientSite.save(lastFile, true);
            }
            // Save As writes the stored bytes from actDoc, not the temp copy, to the chosen path,
            // after an overwrite prompt where Cancel stops.
            if (event.widget == tiSaveAs) {
                if ((actDoc == null) || actDoc.getDocName().isEmpty()) {
                    return;
                }
                FileDialog dialog = new FileDialog(shell, SWT.SAVE);
                dialog.setFileName(actDoc.getDocName());
                String fileName = dialog.open();
                if (fileName == null) {
                    return;
                }
                File file = new File(fileName);
                if (file.exists()) {
                    MessageBox mb = new MessageBox(shell, SWT.OK | SWT.CANCEL | SWT.ICON_WARNING);
                    mb.setMessage("File già esistente!\nCancellarlo?");
                    mb.setText("File esistente");
                    if (mb.open() == SWT.CANCEL) {
                        return;
                    } else {
                        file.delete();
                    }
                }
                FileOutputStream fos = new FileOutputStream(file);
                byte[] in = actDoc.getFileData();
                fos.write(in);
                fos.flush();
                fos.close();
            }
        } catch (Exception e) {
            showErrMsgBox("Errore", e.toString());
        }
        // Navigation sits outside the try, so a save error still lets the user move; the edit
        // check runs before the explorer changes documents.
        if (event.widget==tiDown){
            chkDocMod();
            if (docExp != null){
                docExp.nextDocument();
            }
        }
        if (event.widget==tiUp){
            chkDocMod();
            if (docExp != null){
                docExp.prvDocument();
            }
        }
    }
    
    /**
     * Offers to store edits only for PUBLIC documents or ones whose creator matches the trimmed
     * user name, case-insensitively.
     */
    private void chkDocMod(){
        try {
            if ((actDoc != null) && ((actDoc.getAutoType() == DocumentAutoType.PUBLIC) || actDoc.getCrtUser().equalsIgnoreCase(user.trim()))) {
                if ((lastFile!= null) && (actDoc!=null)){
                    long l = lastFile.lastModified();
                    if (l > lastFileMod) {
                        MessageBox mb = new MessageBox(shell, SWT.OK | SWT.CANCEL | SWT.ICON_QUESTION);
                        mb.setMessage("Il file è stato modificato\nsi desidera aggiornare la copia\npresente della gestione documentale?");
                        mb.setText("File modificato");
                        // Cancel leaves lastFileMod unchanged, so the same edit is offered again
                        // on the next close or move.
                        if (mb.open() == SWT.CANCEL) {
                            return;
                        }
                        // Reads the temp copy into an array sized to its length, then replaces the
                        // document's bytes before handing it to the explorer.
                        byte[] b = new byte[(int) lastFile.length()];
                        FileInputStream fis = new FileInputStream(lastFile);
                        fis.read(b);
                        fis.close();
                        actDoc.setFileData(b);
                        if (docExp != null){
                            docExp.updDocument(actDoc);
                        }
                        // The copy now matches the stored document: asked again only after a
                        // new edit.
                        lastFileMod = l;
                    }
                }
            }
        } catch (IntViewException e) {
            // Application errors use the IntViewErrorMessage dialog; any other exception gets a
            // plain error box.
            showErrMsgBox(e);
        } catch (Exception e) {
            showErrMsgBox("Errore", e.toString());
        }
    }

}
