package com.pelladex.intview.extensions.documents;

import com.pelladex.intview.commons.IntViewErrorMessage;
import com.pelladex.intview.enums.DocumentAutoType;
import com.pelladex.intview.exceptions.IntViewException;
import com.pelladex.intview.extensions.documents.attributes.AttributeChecker;
import com.pelladex.intview.extensions.documents.attributes.AttributeType;
import com.pelladex.intview.extensions.documents.attributes.DocsAttribute;
import com.pelladex.intview.extensions.documents.attributes.DocsAttributeManager;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Classe di editing dei documenti.
 * <p>
 * Questa classe permette di accedere all'editing dei documenti permettendo
 * la selezione tramite drag & drop dei file.<BR>
 * Altro modo per selezionare il file, e di usare un dialogo nativo standard
 * di libreria.
 * <p>Il dialogo contiene:<br>
 * - btn Associa documento: è un pulsante che attiva il dialogo di selezione
 * dei documenti nativo<br>
 * - descrizione: è la descrizione attribuita al documento.<br>
 * - Rimuovere: indica se cancellare, dopo l'importazione, il file locale
 * da cui è stato caricato il documento.<br>
 * - l'autorizzazione del documento e un campo per ciascun attributo.
 * <P>
 * Per funzionare necessita di una classe {@link DocsManager} presa in input e
 * di un utente al quale sarà assegnato il documento internamente (a meno di
 * modifiche) per associare così il record dei documenti a quello dell'utente.
 *
 * @see com.pelladex.intview.extensions.documents.DocsManager DocsManager
 * @see com.pelladex.intview.extensions.documents.Document Document
 * @see com.pelladex.intview.extensions.documents.attributes.DocsAttributeManager DocsAttributeManager
 * 
 */
public class DocumentEditor extends Dialog implements Listener
{
	private Shell shell					= null;
	private Document actDoc				= null;
	private Document newDoc				= null;
	private DocsManager docMgr			= null;
	private DocsAttributeManager attrMgr	= null;
	
	private Text tArchCorr				= null;
	private Button bFind				= null;
	private Button bDelDoc				= null;
	private Text tDesDoc				= null;
	private Button bAdd					= null;
	private Button bCancel				= null;
	
	private File localFile				= null;
	private String asUser				= null;
	
	private Button bPublic				= null;
	private Button bProtected			= null;
	private Button bPrivate				= null;
	
	/**
	 * True while inserting a new document, false while editing an existing one. It drives button
	 * labels, field defaults and whether insertDocument or updateDocument runs.
	 */
	private boolean load				= false;
	/**
	 * Maps each attribute name to its input field; mandatoryAttrib and attributeCheck hold subsets
	 * of these same fields.
	 */
	private HashMap<String, Text> attributeMap = null;
	private Vector<AttributeChecker> attributeCheck = null;
	private Vector<Text> mandatoryAttrib = null;
	
	/**
	 * DocumentEditor richiede un doc manager e un attribute 
	 * manager.
	 * @param shlParent Il parent shell
	 * @param docMgr Gestore documenti
	 * @param attrMgr Gestore attributi documenti
	 * @param asUser L'utente a nome del quale si passa il comando al docMgr
	 */
	public DocumentEditor(Shell shlParent, DocsManager docMgr, DocsAttributeManager attrMgr, String asUser)
	{
		super(shlParent);
		this.docMgr = docMgr;
		this.attrMgr = attrMgr;
		this.asUser = asUser;
	}

	/**
	 * Apre il dialogo di editing.<BR>
	 * Questo metodo si distingue tra l'inserimento di un nuovo documento o l'editing
	 * di uno vecchio in base alla presenza del parametro <i>actDoc</i>: se null
	 * viene inserito un nuovo documento, altrimenti viene modificato quello fornito.
	 * <br><br>
	 * Oltre a actDoc viene preso il file da caricare subito dentro il comando; se
	 * non vi è alcuna immissione iniziale basta lasciarlo null.
	 * @param actDoc Il vecchio oggetto documento
	 * @param fileInp File di input da caricare con {@link #loadFile(String)}
	 * @return Il documento con i dati immessi, oppure null se si è premuto il pulsante Annulla
	 */
	public Document open(Document actDoc, String fileInp)
	{
		this.actDoc = actDoc;
		// localInit must run before loadUI, which reads load and newDoc.
		localInit();
		
		setText("Gestione documento");
		Shell parent = getParent();
		shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setText(getText());
		shell.setImage(parent.getImage());

		loadUI();
		shell.pack();
		shell.open();
		
		Display display = parent.getDisplay();
		
		// The initial file is loaded only after loadUI, because loadFile writes into tArchCorr and
		// uses shell as the parent of its message boxes.
		if(fileInp != null) {
			loadFile(fileInp);
		}
		
		// Modal loop; it ends once close() disposes the shell. newDoc is null when Annulla was
		// pressed or the window closed from its title bar.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		
		return newDoc;
	}
	
	private void localInit() {
		//flag di modalità nuovo/vecchio divide i percorsi di inserimento
		if(actDoc == null) {
			load = true;
			newDoc = new Document();
		}
		else {
			load = false;
			// In edit mode newDoc is the caller's own object, so loading a file or saving changes
			// it directly.
			newDoc = actDoc;
		}
		
		// Each open resets these collections, so the same editor can be opened again without
		// fields left over from a previous run.
		localFile = null;
		attributeMap = new HashMap<String, Text>();
		mandatoryAttrib = new Vector<Text>();
		attributeCheck = new Vector<AttributeChecker>();
	}
	
	private void loadUI()
	{
		GridLayout layout = new GridLayout(3, false);
		shell.setLayout(layout);
		
		Label l = new Label(shell, SWT.NONE);
		l.setText("Archivio correlato");
		
		tArchCorr = new Text(shell, SWT.BORDER);
		tArchCorr.setEditable(false);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		tArchCorr.setLayoutData(gd);
		// tArchCorr is read-only. Its text is what handleEvent checks to decide whether a document
		// is linked, so in edit mode it starts with the stored name.
		if(!load)
			tArchCorr.setText(newDoc.getDocName());
		
		bFind = new Button(shell, SWT.PUSH);
		bFind.setText("Associa documento");
		gd = new GridData();
		gd.widthHint = 100;
		bFind.setLayoutData(gd);
		
		bDelDoc = new Button(shell, SWT.CHECK);
		bDelDoc.setText("Rimuovere il documento dopo averlo importato");
		bDelDoc.setSelection(false);
		gd = new GridData();
		gd.horizontalSpan = 3;
		bDelDoc.setLayoutData(gd);
		
		l = new Label(shell, SWT.NONE);
		l.setText("Descrizione");
		tDesDoc = new Text(shell, SWT.BORDER | SWT.V_SCROLL | SWT.MULTI);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.widthHint = 300;
		gd.heightHint = 100;
		gd.horizontalSpan = 2;
		tDesDoc.setLayoutData(gd);
		if(!load)
			tDesDoc.setText(newDoc.getDescription());
		
		final int GROUP_SPC = 3;
		Group g = new Group(shell, SWT.NONE);
		g.setText("Autorizzazione documento");
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.verticalSpan = GROUP_SPC;
		gd.horizontalSpan = 3;
		g.setLayoutData(gd);
		g.setLayout(new RowLayout(SWT.VERTICAL));
		
		bPublic = new Button(g, SWT.RADIO);
		bPublic.setText("Documento visibile e modificabile da tutti");
		
		bProtected = new Button(g, SWT.RADIO);
		bProtected.setText("Documento visibile da tutti");
		
		bPrivate = new Button(g, SWT.RADIO);
		bPrivate.setText("Documento privato");
		
		if(!load) {
			switch(newDoc.getAutoType()) {
				case PUBLIC:
					bPublic.setSelection(true);
					break;
					
				case PROTECTED:
					bProtected.setSelection(true);
					break;
					
				case PRIVATE:
					bPrivate.setSelection(true);
					break;
			}
		}
		else
			bPublic.setSelection(true);

		Vector<DocsAttribute> attr = attrMgr.getAttributes();
		Iterator<DocsAttribute> iterator = attr.iterator();
		while(iterator.hasNext()) {
			DocsAttribute docAttr = iterator.next();
			l = new Label(shell, SWT.NONE);
			l.setText(docAttr.getAttributeDescr());
			Text t = new Text(shell, SWT.BORDER);
			// SQL-type attributes are shown in cyan and get an AttributeChecker bound to the
			// field; every checker is unbound again in close().
			if(docAttr.getAttributeType() == AttributeType.SQL)
				t.setBackground(t.getDisplay().getSystemColor(SWT.COLOR_CYAN));
			gd = new GridData(GridData.FILL_HORIZONTAL);
			gd.horizontalSpan = 2;
			t.setLayoutData(gd);
			attributeMap.put(docAttr.getAttributeName(), t);
			if(docAttr.isAttributeMandatory())
				mandatoryAttrib.add(t);

			if(docAttr.getAttributeType() == AttributeType.SQL) {
				AttributeChecker ac = new AttributeChecker(docAttr);
				ac.joinVideo(t, docMgr.getAgent());
				attributeCheck.add(ac);
			}
			
			if(!load) {
				String val = newDoc.getAttribute(docAttr.getAttributeName());
				if(val != null)
					t.setText(val);
			}
		}
		
		bAdd = new Button(shell, SWT.PUSH);
		if(load)
			bAdd.setText("Aggiungi");
		else
			bAdd.setText("Modifica");
		gd = new GridData();
		gd.widthHint = 100;
		bAdd.setLayoutData(gd);
		
		bCancel = new Button(shell, SWT.PUSH);
		bCancel.setText("Annulla");
		gd = new GridData();
		gd.widthHint = 100;
		bCancel.setLayoutData(gd);
		
		//drag & drop dei file sul dialogo
		DropTarget dropt = new DropTarget(shell, DND.DROP_DEFAULT | DND.DROP_COPY);
		final FileTransfer fileTransfer = FileTransfer.getInstance();
		Transfer[] types = new Transfer[] {fileTransfer};
		dropt.setTransfer(types);
		
		dropt.addDropListener( new DropTargetListener() {
			public void dragEnter(DropTargetEvent event)
			{
				// DROP_DEFAULT becomes a copy when the source allows it; any other operation is
				// refused, so a drop never moves the source file.
				if (event.detail == DND.DROP_DEFAULT)
				{
					if ((event.operations & DND.DROP_COPY) != 0) 
						event.detail = DND.DROP_COPY;
					else
						event.detail = DND.DROP_NONE;
				}
				for (int i=0; i<event.dataTypes.length; i++)
				{
					if (fileTransfer.isSupportedType(event.dataTypes[i]))
					{
						event.currentDataType = event.dataTypes[i];
						if (event.detail != DND.DROP_COPY)
							event.detail = DND.DROP_NONE;
						break;
					}
				}
			}
	
			public void dragOver(DropTargetEvent event)
			{
				event.feedback = DND.FEEDBACK_SELECT | DND.FEEDBACK_SCROLL;
			}
	
			public void dragOperationChanged(DropTargetEvent event) {
				if(event.detail == DND.DROP_DEFAULT)
				{
					if((event.operations & DND.DROP_COPY) != 0)
						event.detail = DND.DROP_COPY;
					else
						event.detail = DND.DROP_NONE;
				}
				if(fileTransfer.isSupportedType(event.currentDataType))
				{
					if(event.detail != DND.DROP_COPY)
						event.detail = DND.DROP_NONE;
				}
			}
	
			public void dragLeave(DropTargetEvent event) {}
	
			public void dropAccept(DropTargetEvent event) {}
	
			// Each dropped path goes through loadFile in turn. Every successful load overwrites
			// the name and data, so the last readable file is the one kept.
			public void drop(DropTargetEvent event) {
				if(fileTransfer.isSupportedType(event.currentDataType))
				{
					String[] files = (String[])event.data;
					for (int i = 0; i < files.length; i++)
					{
						loadFile(files[i]);
					}
				}
			}
		});
		
		bFind.addListener(SWT.Selection, this);
		bAdd.addListener(SWT.Selection, this);
		bCancel.addListener(SWT.Selection, this);
		shell.addListener(SWT.Close, this);
	}
	
	protected void finalize() throws Throwable {
		if(!shell.isDisposed()) shell.dispose();
		super.finalize();
	}
	
	private void showErrMsgBox(String title, String text) {
		MessageBox mb = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
        mb.setMessage(text);
        mb.setText(title);
        mb.open();
	}
	
	private void showErrMsgBox(IntViewException exerr) {
		IntViewErrorMessage ivm = new IntViewErrorMessage(shell);
		ivm.open(exerr);
	}
	
	public void handleEvent(Event event)
	{
		try{
			// Closing the window from its title bar is Annulla too.
			if(event.widget == bCancel || event.widget == shell) {
				newDoc = null;
				close();
			}
			
			if(event.widget == bFind) {
				FileDialog dialog = new FileDialog(shell, SWT.OPEN);
				dialog.setFilterNames(new String[] { "Tutti i files supportati (*.*)"});
				dialog.setFilterExtensions(new String[] { "*.*"});
				String file = dialog.open();
				// Cancelling the file dialog changes nothing.
				if (file == null) {
					return;
				}
		
				loadFile(file);
			}
			
			if(event.widget == bAdd) {
				// Checks run in this order, and each stops at the first failure with the dialog
				// left open. newDoc is changed only after all of them pass.
				if(tArchCorr.getText().isEmpty()) {
					MessageBox mb = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
					mb.setMessage("Collegare un documento prima di salvare");
					mb.setText("Richiesta documento");
					mb.open();
					bFind.setFocus();
					return;
				}
				
				Iterator<Text> iterator = mandatoryAttrib.iterator();
				Text t;
				while(iterator.hasNext()) {
					t = iterator.next();
					if(t.getText().isEmpty()) {
						MessageBox mb = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
						mb.setMessage("Questo campo è obbligatorio!\nImpossibile continuare");
						mb.setText("Richiesta valore");
						mb.open();
						t.setFocus();
						return;
					}
				}
				
				Iterator<AttributeChecker> checkIterator = attributeCheck.iterator();
				AttributeChecker ac;
				while(checkIterator.hasNext()) {
					ac = checkIterator.next();
					if(!ac.checkValue()) {
						MessageBox mb = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
						mb.setMessage("Valore non presente in tabella");
						mb.setText("Valore errato");
						mb.open();
						return;
					}
				}
				
				Iterator<String> attrIterator;
				String key;
				String value;
				newDoc.setDescription(tDesDoc.getText());
				if(bPublic.getSelection())
					newDoc.setAutoType(DocumentAutoType.PUBLIC);
				else if(bProtected.getSelection())
					newDoc.setAutoType(DocumentAutoType.PROTECTED);
				else if(bPrivate.getSelection())
					newDoc.setAutoType(DocumentAutoType.PRIVATE);
				
				attrIterator = attributeMap.keySet().iterator();
				while(attrIterator.hasNext()) {
					key = attrIterator.next();
					value = attributeMap.get(key).getText();
					// An empty field sets the attribute to null: an update deletes it, an insert skips it.
					newDoc.setAttribute(key, value != null && !value.isEmpty() ? value : null);
				}
					
				newDoc.setModUser(asUser);
				// The creation user is set only for new documents; the modifying user is set in
				// both cases.
				if(load) {
					newDoc.setCrtUser(asUser);
					docMgr.insertDocument(newDoc);
				}
				else
					docMgr.updateDocument(newDoc);
				
				// The local file is deleted only after the database call returned without
				// throwing, and only when the box is ticked.
				if(bDelDoc.getSelection() && localFile!=null)
					localFile.delete();
				
				close();
			}
		}
		catch(IntViewException exerr) {
			// Application exceptions go to the dedicated error dialog; any other exception is
			// shown by its toString.
			showErrMsgBox(exerr);
		}
		catch(Exception err)
		{
			showErrMsgBox("Errore", err.toString());
		}
	}

	private void close() throws Exception {
		// Checkers are unbound from their fields before the shell is disposed.
		Iterator<AttributeChecker> iterator = attributeCheck.iterator();
		AttributeChecker ac;
		while(iterator.hasNext()) {
			ac = iterator.next();
			ac.unjoinVideo();
		}
		
		if(shell != null && !shell.isDisposed())
			shell.dispose();
	}
	
	private void loadFile(String file)
	{
		byte[] fData		= null;
		
		try
		{
			// localFile changes only once this file is loaded, so a failed choice leaves the last
			// loaded file as the one to delete on save.
			File f = new File(file);
			//accesso concesso?
			if(!f.exists() || !f.canRead() || !f.isFile()) {
				MessageBox mb = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
				mb.setMessage(new StringBuilder()
										.append("Non è possibile accedere al "+" file\n")
										.append(file)
										.toString());
				mb.setText("Errore accesso");
				mb.open();
				return;
			}
			
			//file vuoto?
			if(f.length() == 0) {
				MessageBox mb = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
				mb.setMessage(new StringBuilder()
										.append("File vuoto!\n")
										.append(file)
										.toString());
				mb.setText("Attenzione");
				mb.open();
				return;
			}
		
			//load
			newDoc.setDocName(f.getName());
			// The whole file is read into memory, and its length is cast to int.
			fData = new byte[(int)f.length()];
			FileInputStream fis = new FileInputStream(f);
			fis.read(fData);
			fis.close();
			newDoc.setFileData(fData);
			localFile = f;
			
			// Filling tArchCorr is what marks a document as linked for the save check.
			tArchCorr.setText(newDoc.getDocName());
			fData = null;
		}
		catch(Exception err)
		{
			showErrMsgBox("Errore", err.toString());
		}
	}
}
