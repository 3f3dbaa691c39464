/*
 * Shows a modal SWT dialog that lists, adds, edits and removes Schedule objects in the caller's
 * vector, changing that vector in place. open builds the shell through loadUI and then runs the
 * event loop until the shell is disposed. Button clicks go through handleEvent to manageSchedule.
 * manageSchedule either removes the selected schedule or calls loadModVideo, which adds an edit
 * panel below the list. On confirm, that panel checks the chosen TaskEditor and calls memoSchedule
 * to write the form into a new or existing Schedule. List positions mirror vector order, so a list
 * selection index is used directly as a vector index.
 */
package com.pelladex.intview.schedulesrv.schedule.editor;

import com.pelladex.intview.commons.IntViewErrorMessage;
import com.pelladex.intview.exceptions.IntViewException;
import com.pelladex.intview.schedulesrv.schedule.SchDate;
import com.pelladex.intview.schedulesrv.schedule.SchDate.TypeOfOccurrences;
import com.pelladex.intview.schedulesrv.schedule.Schedule;
import com.pelladex.intview.schedulesrv.schedule.Task;
import com.pelladex.intview.schedulesrv.schedule.TaskEditor;
import com.pelladex.intview.schedulesrv.schedule.customtasks.ASDbExportEditor;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

/**
 * Classe gestore dell'interfaccia di gestione delle pianificazioni
 *
 */
public class ScheduleEditor extends Dialog implements Listener
{
    /**
     * Main-window buttons; loadUI registers this dialog as the Selection listener of all four, and
     * loadModVideo disables them while an edit panel is open.
     */
    private Button bAdd = null;
    private Button bEdit = null;
    private Button bRemove = null;
    private Button bOk = null;
    /**
     * Holds one schedule name per vector element in the same order; manageSchedule relies on this
     * to map a selection index to a vector index.
     */
    private List lScheds = null;
    private Shell shell = null;
    /**
     * The caller's vector itself, as passed to the constructor, so every add or removal made here
     * is visible to the caller.
     */
    private Vector<Schedule> schedules = null;
    /**
     * Action codes passed from handleEvent to manageSchedule.
     */
    private static final int ADD = 0;
    private static final int EDIT = 1;
    private static final int REMOVE = 2;
    
    //Dati di aggiunta/modifica pianificazioni
    private Text tName = null;
    /**
     * Day check boxes, Sunday first; bS through bSa map to indices 0 to 6 of the SchDate days
     * array when loading and saving.
     */
    private Button bS = null;
    private Button bM = null;
    private Button bT = null;
    private Button bW = null;
    private Button bTh = null;
    private Button bF = null;
    private Button bSa = null;
    /**
     * cType holds the occurrence types; cTType picks the task editor by position, and that
     * position indexes editors and TASK_EDT_TYPE.
     */
    private Combo cType = null;
    private Combo cTType = null;
    /**
     * Offset spinner; it is enabled unless the selected occurrence type is NEXT_DATE, in which
     * case dNextDate is used instead.
     */
    private Spinner sNext = null;
    /**
     * The form built by the current task editor; loadBottom disposes and replaces it whenever the
     * task type changes.
     */
    private Composite cActBottom = null;
    private DateTime dNextDate = null; 
    /**
     * Group that holds the task type combo and, below it, cActBottom.
     */
    private Group gTask = null;
    
    /**
     * Editor classes; their order fixes the order of editors and of the cTType entries, and
     * loadModVideo matches a task's editor class against this array.
     */
    private static final Class<?>[] TASK_EDT_TYPE = {ASDbExportEditor.class};
    /**
     * One editor instance per TASK_EDT_TYPE entry, created once in localInit and reused for every
     * add or edit.
     */
    private TaskEditor[] editors = null;

    /**
     * Costruttore
     * @param shlParent Shell padre dell'oggetto
     * @param schedules Collection di pianificazioni sulla quale lavorare
     */
    public ScheduleEditor(Shell shlParent, Vector<Schedule> schedules)
    {
        super(shlParent);
        
        this.schedules = schedules;
        // The editors must exist before loadModVideo fills cTType from them.
        this.localInit();
        
        return;
    }
    
    /**
     * Metodo di inizializzazione locale dell'oggetto. Si occupa di valorizzare i campi
     *  di utilizzo locale prima di qualunque altra cosa
     */
    private void localInit()
    {
        editors = new TaskEditor[ScheduleEditor.TASK_EDT_TYPE.length];
        
        for(int i=0; i<ScheduleEditor.TASK_EDT_TYPE.length; i++)
        {
            try
            {
                // Reflective creation through the public no-argument constructor; if it throws,
                // the exception is swallowed and that slot stays null.
                editors[i] = (TaskEditor)ScheduleEditor.TASK_EDT_TYPE[i].newInstance();
            }catch(Exception e){}
        }
    }
    
    /**
     * Metodo utilizzato per l'apertura dell'oggetto grafico
     * @return sempre true, alla chiusura della finestra
     */
    public boolean open() throws Exception
    {
        // The title is stored on the Dialog and copied to the shell below.
        setText("Gestione operazioni schedulate");
        
        Shell parent = this.getParent();
        // APPLICATION_MODAL blocks input to the application's other windows while this shell is
        // open.
        this.shell = new Shell(parent, SWT.CLOSE | SWT.TITLE | SWT.APPLICATION_MODAL | SWT.BORDER);
        this.shell.setText(getText());
        this.shell.setImage(parent.getImage());
        
        // The widgets must exist before pack so that the shell is sized to fit them.
        this.loadUI();
        
        shell.pack();
        this.shell.open();
        
        Display display = parent.getDisplay();
        // Blocks the caller until the shell is disposed by the Fine button or by closing the
        // window, so open returns only after the dialog ends.
        while(!shell.isDisposed()){
            if(!display.readAndDispatch())
                display.sleep();
        }
        
        return true;
    }

    /**
     * Metodo che si occupa di caricare l'interfaccia grafica per gestire l'oggetto di sistema desiderato
     */
    private void loadUI() throws Exception
    {
        // Two columns: the list on the left, the button canvas on the right, and the title label
        // spanning both.
        GridLayout layout = new GridLayout(2, false);
        this.shell.setLayout(layout);
        
        //Ora le label
        Label l = new Label(shell, SWT.NONE);
        l.setText("Lista operazioni schedulate");
        GridData gd = new GridData();
        gd.horizontalSpan = 2;
        l.setLayoutData(gd);
        
        //Lista operazioni
        this.lScheds = new List(shell, SWT.SINGLE | SWT.BORDER);
        gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.widthHint = 300;
        gd.heightHint = 150;
        this.lScheds.setLayoutData(gd);
        
        // Fills the list before any button can act on it.
        this.loadSchedules();
        
        //Adesso i bottoni
        Canvas c = new Canvas(this.shell, SWT.NONE);
        // A single column stacks the four buttons vertically.
        c.setLayout(new GridLayout(1, true));
        
        this.bAdd = new Button(c, SWT.PUSH);
        this.bAdd.setText("Aggiungi");
        this.bAdd.setToolTipText("Aggiunta di una nuova operazione");
        this.bAdd.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        
        this.bEdit = new Button(c, SWT.PUSH);
        this.bEdit.setText("Modifica");
        this.bEdit.setToolTipText("Modifica di una operazione");
        this.bEdit.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        
        this.bRemove = new Button(c, SWT.PUSH);
        this.bRemove.setText("Elimina");
        this.bRemove.setToolTipText("Elimina una operazione esistente");
        this.bRemove.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        
        this.bOk = new Button(c, SWT.PUSH);
        this.bOk.setText("Fine");
        this.bOk.setToolTipText("Fine lavoro");
        this.bOk.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        
        // All four buttons go through handleEvent, which tells them apart by widget identity.
        this.bAdd.addListener(SWT.Selection, this);
        this.bEdit.addListener(SWT.Selection, this);
        this.bRemove.addListener(SWT.Selection, this);
        this.bOk.addListener(SWT.Selection, this);
        
        return;
    }
    
    /**
     * Carica la lista delle pianificazioni nella schermata attuale
     */
    private void loadSchedules() throws Exception
    {
        // Clearing first keeps list positions equal to vector indices on every reload; without it,
        // names would be duplicated.
        this.lScheds.removeAll();
        for(Schedule s:this.schedules)
            this.lScheds.add(s.getScheduleName());
        
        return;
    }

    @Override
    protected void finalize() throws Throwable
    {
        // Disposes the shell if the window was not closed through the UI.
        if(!this.shell.isDisposed())
            this.shell.dispose();
        
        super.finalize();
    }

    /**
     * Mostra un messaggio di errore con le sole parti di titolo e di messaggio personalizzate
     * @param title Stringa da mostrare come titolo per la messagebox
     * @param message Messaggio di errore da mostrare
     */
    private void showErrMsgBox(String title, String message)
    {
        // open blocks until the user dismisses the box.
        MessageBox mb = new MessageBox(this.shell, SWT.ICON_ERROR | SWT.OK);
        mb.setMessage(message);
        mb.setText(title);
        mb.open();
        
        return;
    }
    
    /**
     * Mostra una messagebox con le informazioni desiderate
     * @param iex Eccezione IntView da visualizzare
     */
    private void showErrMsgBox(IntViewException iex)
    {
        // IntView exceptions get their own error window, parented to this shell.
        IntViewErrorMessage ivm = new IntViewErrorMessage(this.shell);
        ivm.open(iex);
        
        return;
    }

    /* (non-Javadoc)
     * @see org.eclipse.swt.widgets.Listener#handleEvent(org.eclipse.swt.widgets.Event)
     */
    public void handleEvent(Event event)
    {
        Widget w = event.widget;
        
        // Disposing the shell ends the event loop in open.
        if(w == bOk && !shell.isDisposed())
            shell.dispose();
        
        if(w == bAdd)
            this.manageSchedule(ScheduleEditor.ADD);
        
        if(w == bEdit)
            this.manageSchedule(ScheduleEditor.EDIT);
        
        if(w == bRemove)
            this.manageSchedule(ScheduleEditor.REMOVE);
        
        return;
    }
    
    /**
     * Adds/Edits/Removes a schedule from the schedules vector
     * @param type How to manage
     */
    private void manageSchedule(int type)
    {
        try
        {
            Schedule sch = null;
            
            // Edit and remove act on the selected element, while add leaves sch null.
            if(type == ScheduleEditor.EDIT || type == ScheduleEditor.REMOVE)
            {
                if(this.lScheds.getSelectionCount() == 0)
                {
                    this.showErrMsgBox("Errore", "Selezionare un elemento prima di continuare");
                    return;
                }//if(this.lScheds.getSelectionCount() == 0)
                
                // The single-selection index is used directly as a vector index; this is valid
                // because loadSchedules adds names in vector order.
                sch = this.schedules.get(this.lScheds.getSelectionIndex());
                
            }//if((type == ScheduleEditor.EDIT || type == ScheduleEditor.REMOVE))
            
            if(type == ScheduleEditor.EDIT || type == ScheduleEditor.ADD)
            {
                // A null sch tells loadModVideo to build an empty form for a new schedule.
                this.loadModVideo(sch);
            }else
            if(type == ScheduleEditor.REMOVE)
            {
                // Vector.remove(Object) removes the first element equal to sch; the list is then
                // rebuilt so positions match the vector again.
                this.schedules.remove(sch);
                this.loadSchedules();
            }//if(type == ScheduleEditor.EDIT || type == ScheduleEditor.ADD)
            
        }catch(IntViewException e)
        {
            this.showErrMsgBox(e);
        }catch(Exception e)
        {
            // Any other failure is shown as the exception's toString text.
            this.showErrMsgBox("Errore", e.toString());
        }
        
        return;
    }

    /**
     * Carica la schermata di modifica/aggiunta di un oggetto di sistema
     *  nella finestra
     * @param sch Oggetto Schedule da caricare caso di modifica. Null se l'operazione e' di aggiunta
     */
    private void loadModVideo(Schedule sch) throws Exception
    {
        // A final copy so the anonymous confirm listener can capture the schedule being edited, or
        // null for an add.
        final Schedule memoSch = sch;
        
        // The main buttons stay disabled until confirm or cancel disposes the panel, so only one
        // edit panel exists at a time.
        this.bAdd.setEnabled(false);
        this.bEdit.setEnabled(false);
        this.bRemove.setEnabled(false);
        this.bOk.setEnabled(false);
        // The panel spans both shell columns below the list and button area.
        final Canvas cModify = new Canvas(shell, SWT.BORDER);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 2;
        gd.grabExcessHorizontalSpace = true;
        gd.grabExcessVerticalSpace = true;
        cModify.setLayoutData(gd);
        cModify.setLayout(new GridLayout(2, false));
        
        Label l = new Label(cModify, SWT.NONE);
        l.setText("Nome della schedulazione");
        
        this.tName = new Text(cModify, SWT.BORDER);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        this.tName.setLayoutData(gd);
        
        Group g = new Group(cModify, SWT.NONE);
        g.setText("Giorni in cui elaborare");
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.verticalSpan = 4;
        gd.horizontalSpan = 2;
        g.setLayoutData(gd);
        g.setLayout(new GridLayout(2, true));
        
        this.bS = new Button(g, SWT.CHECK);
        this.bS.setText("Domenica");
        
        this.bM = new Button(g, SWT.CHECK);
        this.bM.setText("Luned\u00ec");
        
        this.bT = new Button(g, SWT.CHECK);
        this.bT.setText("Marted\u00ec");
        
        this.bW = new Button(g, SWT.CHECK);
        this.bW.setText("Mercoled\u00ec");
        
        this.bTh = new Button(g, SWT.CHECK);
        this.bTh.setText("Gioved\u00ec");
        
        this.bF = new Button(g, SWT.CHECK);
        this.bF.setText("Venerd\u00ec");
        
        this.bSa = new Button(g, SWT.CHECK);
        this.bSa.setText("Sabato");
        
        l = new Label(cModify, SWT.NONE);
        l.setText("Tipo di schedulazione");
        
        this.cType = new Combo(cModify, SWT.SINGLE | SWT.READ_ONLY);
        // Entries follow the enum's declaration order, and the first one is selected by default.
        for(TypeOfOccurrences too:TypeOfOccurrences.values())
            this.cType.add(too.toString());
        this.cType.select(0);
        // Keeps exactly one timing input enabled: NEXT_DATE enables the time picker and disables
        // the spinner, and any other type does the reverse.
        this.cType.addListener(SWT.Selection, new Listener() {
            
            @Override
            public void handleEvent(Event event) {
                
                String act = ((Combo)event.widget).getText();
                
                if(act.equals(TypeOfOccurrences.NEXT_DATE.toString()))
                {
                    sNext.setEnabled(false);
                    dNextDate.setEnabled(true);
                }else
                {
                    sNext.setEnabled(true);
                    dNextDate.setEnabled(false);
                }
                
            }
        });
        
        
        l = new Label(cModify, SWT.NONE);
        l.setText("Attesa per la prossima elaborazione");
        
        this.sNext = new Spinner(cModify, SWT.BORDER);
        sNext.setMinimum(0);
        // The offset is limited to the range 0 to 604800.
        sNext.setMaximum(604800);
        
        l = new Label(cModify, SWT.NONE);
        l.setText("Ora prossima elaborazione");
        
        this.dNextDate = new DateTime(cModify, SWT.BORDER | SWT.TIME | SWT.MEDIUM);
        // Starts disabled; it is enabled by the type listener or by the NEXT_DATE check when an
        // existing schedule is loaded.
        this.dNextDate.setEnabled(false);
        
        //Dati del task
        this.gTask = new Group(cModify, SWT.NONE);
        this.gTask.setText("Dati Task");
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 2;
        this.gTask.setLayoutData(gd);
        this.gTask.setLayout(new GridLayout(2, false));
        
        l = new Label(this.gTask, SWT.NONE);
        l.setText("Tipo di elaborazione");
        
        this.cTType = new Combo(this.gTask, SWT.READ_ONLY | SWT.SINGLE);
        // Descriptions are added in editors order, so a combo index is also an editors index.
        for(TaskEditor te:this.editors)
            this.cTType.add(te.getDescription());
        // With the first editor selected, the following loadBottom call builds that editor's empty
        // form.
        this.cTType.select(0);
        
        //Bottom part
        this.loadBottom(null);
        
        //Conferma
        final Button bMemo = new Button(cModify, SWT.PUSH);
        bMemo.setText("Conferma");
        gd = new GridData();
        gd.widthHint = 100;
        bMemo.setLayoutData(gd);
        // Saves the form and closes the panel. If checkTask or memoSchedule returns false, it
        // returns early and the panel stays open for correction.
        bMemo.addListener(SWT.Selection, new Listener() {
            
            @Override
            public void handleEvent(Event event) {
                
                try
                {
                    if(!editors[cTType.getSelectionIndex()].checkTask())
                        return;
                    if(!memoSchedule(memoSch))
                        return;    
                
                    // Runs only after a successful save: the panel is removed, the main buttons
                    // are re-enabled and the list is rebuilt so it shows the new or renamed
                    // schedule.
                    if(!cModify.isDisposed())
                        cModify.dispose();
                    bAdd.setEnabled(true);
                    bEdit.setEnabled(true);
                    bRemove.setEnabled(true);
                    bOk.setEnabled(true);

                    // Repacking shrinks the shell back after the panel is gone.
                    shell.pack(true);
                    loadSchedules();
                }catch(IntViewException e)
                {
                    showErrMsgBox(e);
                }catch(Exception e)
                {
                    ScheduleEditor.this.showErrMsgBox("Errore", e.toString());
                }
            }
        });
        
        // Cancel discards the panel without calling memoSchedule, so neither the vector nor the
        // edited schedule changes.
        Button bCancel = new Button(cModify, SWT.PUSH);
        bCancel.setText("Annulla");
        gd = new GridData();
        gd.widthHint = 100;
        bCancel.setLayoutData(gd);
        bCancel.addListener(SWT.Selection, new Listener() {
            
            @Override
            public void handleEvent(Event event) {
            
                lScheds.deselectAll();

                if(!cModify.isDisposed())
                    cModify.dispose();
                bAdd.setEnabled(true);
                bEdit.setEnabled(true);
                bRemove.setEnabled(true);
                bOk.setEnabled(true);

                shell.pack(true);
                
            }
        });
        
        //Nel caso di modifica si caricano le informazioni nei dati
        if(sch != null)
        {
            // Prefills the form from the existing schedule; an add skips this block.
            this.tName.setText(sch.getScheduleName());
            
            // Index 0 of getDays is Sunday, matching the save order in memoSchedule.
            this.bS.setSelection(sch.getDate().getDays()[0]);
            this.bM.setSelection(sch.getDate().getDays()[1]);
            this.bT.setSelection(sch.getDate().getDays()[2]);
            this.bW.setSelection(sch.getDate().getDays()[3]);
            this.bTh.setSelection(sch.getDate().getDays()[4]);
            this.bF.setSelection(sch.getDate().getDays()[5]);
            this.bSa.setSelection(sch.getDate().getDays()[6]);
            
            this.sNext.setSelection(sch.getDate().getNextOffset());
            
            Calendar cl = sch.getDate().getNextTime();
            // Without a stored time, the picker keeps its initial value.
            if(cl != null)
            {
                this.dNextDate.setHours(cl.get(Calendar.HOUR_OF_DAY));
                this.dNextDate.setMinutes(cl.get(Calendar.MINUTE));
                this.dNextDate.setSeconds(cl.get(Calendar.SECOND));
            }
            
            // On a read-only combo, setText selects the entry with that text.
            this.cType.setText(sch.getDate().getType().toString());
            // Setting the combo text does not run the selection listener, so the NEXT_DATE enable
            // states are applied here by hand; other types keep the defaults.
            if(sch.getDate().getType() == TypeOfOccurrences.NEXT_DATE)
            {
                this.sNext.setEnabled(false);
                this.dNextDate.setEnabled(true);
            }
            
            // Finds the editor whose class matches the task's editor class and rebuilds the form
            // filled with that task. If none matches, the first editor's empty form remains.
            Class<? extends TaskEditor> cte = sch.getTask().getTaskEditor();
            for(int j=0;j<ScheduleEditor.TASK_EDT_TYPE.length;j++)
            {
                if(cte.equals(ScheduleEditor.TASK_EDT_TYPE[j]))
                {
                    this.cTType.select(j);
                    this.loadBottom(sch.getTask());
                    break;
                }
            }
        }//if(sch != null)
        
        // Changing the task type rebuilds an empty form for the new editor, so data entered in the
        // old editor is not carried over.
        this.cTType.addListener(SWT.Selection, new Listener() {
            
            @Override
            public void handleEvent(Event event) {
                
                try
                {
                    loadBottom(null);
                }catch(IntViewException ex)
                {
                    showErrMsgBox(ex);
                }
            }
        });
        
        this.shell.pack(true);
        
        return;
    }
    
    /**
     * Sostituisce la parte inferiore del gruppo task con l'editor del tipo selezionato
     * @param task Task da caricare nell'editor. Null per un task nuovo
     */
    private void loadBottom(Task task) throws IntViewException
    {
        // Disposes the previous editor form before creating the next one, so gTask never holds two
        // forms.
        if(this.cActBottom != null && !this.cActBottom.isDisposed())
            this.cActBottom.dispose();

        // The selected editor builds its form inside gTask, filled from task, or empty when task
        // is null.
        this.cActBottom = this.editors[this.cTType.getSelectionIndex()].getVideo(this.gTask, task);
        
        GridData gd = new GridData(GridData.FILL_BOTH);
        gd.horizontalSpan = 2;
        this.cActBottom.setLayoutData(gd);
        
        // The group is packed first and then the shell, so both grow or shrink to the new form's
        // size.
        this.gTask.pack(true);
        this.shell.pack(true);
        
        return;
    }
    
    /**
     * Salva la nuova pianificazione nell'elenco
     * @param memoSch Schedule da modificare. Null per l'aggiunta
     * @return true se tutto ok, altrimenti false
     */
    private boolean memoSchedule(Schedule memoSch)
    {
        // An empty name blocks the save and moves focus to the name field; confirm then returns
        // without closing the panel.
        if(this.tName.getText().isEmpty())
        {
            MessageBox mb = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
            mb.setMessage("Indicare il nome della schedulazione");
            mb.setText("Attenzione!");
            mb.open();
            this.tName.setFocus();
            
            return false;
        }
        
        try
        {
            Schedule sch = null;
            
            // An edit changes the existing object in place; it is already in the vector, so only a
            // new schedule has to be added.
            if(memoSch == null)
            {
                // A new schedule is appended to the vector only once all its fields are filled in.
                sch = new Schedule();
            }else
            {
                sch = memoSch;
            }//if(memoSch == null)
            
            sch.setScheduleName(this.tName.getText());
            
            // Each save builds a fresh SchDate, replacing the previous date settings completely.
            SchDate schD = new SchDate();
            schD.getDays()[0] = this.bS.getSelection();
            schD.getDays()[1] = this.bM.getSelection();
            schD.getDays()[2] = this.bT.getSelection();
            schD.getDays()[3] = this.bW.getSelection();
            schD.getDays()[4] = this.bTh.getSelection();
            schD.getDays()[5] = this.bF.getSelection();
            schD.getDays()[6] = this.bSa.getSelection();
            
            schD.setNextOffset(this.sNext.getSelection());
            
            // The calendar starts at the current moment and only hour, minute and second are
            // overwritten, so the date and milliseconds come from the save time. For example,
            // saving at 10:15:30.250 with a picker value of 08:00:00 stores today at 08:00:00.250.
            Calendar cl = new GregorianCalendar();
            cl.set(Calendar.HOUR_OF_DAY, this.dNextDate.getHours());
            cl.set(Calendar.MINUTE, this.dNextDate.getMinutes());
            cl.set(Calendar.SECOND, this.dNextDate.getSeconds());
            schD.setNextTime(cl);
            
            // Converts the combo text back to the enum constant, the reverse of the toString used
            // to fill cType.
            schD.setType(TypeOfOccurrences.getByString(this.cType.getText()));
            
            sch.setDate(schD);
            
            // The task is built from the selected editor's form, which the confirm listener has
            // already checked with checkTask.
            sch.setTask(this.editors[this.cTType.getSelectionIndex()].getNewTask());
            
            // A new schedule is appended only after every field is set, so a failure leaves the
            // vector unchanged. For an edit, fields set before the failure, such as the name, stay
            // changed.
            if(memoSch == null)
                this.schedules.add(sch);
            
        }catch(IntViewException e)
        {
            this.showErrMsgBox(e);
            return false;
        }catch(Exception e)
        {
            this.showErrMsgBox("Errore", e.toString());
            return false;
        }//Try-catch
        
        // true tells the confirm listener to close the panel and reload the list.
        return true;
    }
    
}
