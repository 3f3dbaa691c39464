/*
 * Lists the active jobs of the connected IBM i system in an SWT tree and lets the user refresh,
 * hold, release or end the selected jobs, or view their logs. getVideoControl builds the tree, and
 * activateExtension adds the toolbar buttons and the Lavori menu and then fills the tree, so
 * loadTree must run after the tree exists. Toolbar clicks reach handleEvent and menu items reach
 * their own listeners; both end in manageJob. manageJob maps each selected row back to a Job
 * through the hidden Nr column and the jobs vector, then reloads the tree. The JobList is built
 * once, reloaded on each refresh and closed in close.
 */
package com.pelladex.intview.extensions.jobs;

import com.ibm.as400.access.AS400Exception;
import com.ibm.as400.access.Job;
import com.ibm.as400.access.JobList;
import com.pelladex.intview.commons.FileSystemFinder;
import com.pelladex.intview.commons.IntViewErrorMessage;
import com.pelladex.intview.exceptions.IntViewException;
import com.pelladex.intview.exceptions.VideoException;
import com.pelladex.intview.extensions.GenericExtension;
import com.pelladex.intview.manager.Intview;
import com.pelladex.intview.sql.SqlAgent;
import com.pelladex.intview.video.VideoField;
import com.pelladex.intview.video.VideoFile;

import java.io.IOException;
import java.net.URL;
import java.util.TreeMap;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Extension that shows the job list as a tree with one top row per distinct current user
 * (CURRENT_USER). The toolbar and menu act on the selected job rows.
 */
public class JobsMgrExtension extends GenericExtension  implements Listener {

  private Tree tree1 = null;
  /**
   * Column order fixes the positions used elsewhere: index 6, Nr, holds the row's position in jobs
   * and is read back by manageJob.
   */
  private static final String[] colName = new String[] {
    "Utente",
    "Nome lavoro",
    "Numero lavoro",
    "% CPU",
    "Stato",
    "Sottosistema",
    "Nr"
  };
  private ToolItem tiSeparator = null;
  private ToolItem tiRefresh = null;
  private ToolItem tiHeld  = null;
  private ToolItem tiRelease  = null;
  private ToolItem tiClose  = null;
  private ToolItem tiInfo  = null;
  private MenuItem mMenu = null;
  
  /**
   * Codes passed to manageJob; they are compared by equality only.
   */
  private static final int JOB_REFRESH = 1;
  private static final int JOB_HOLD = 3;
  private static final int JOB_RELEASE = 6;
  private static final int JOB_CLOSE = 4;
  private static final int JOB_INFO = 5;
  
  /**
   * Rebuilt on every loadTree in the same order as the Nr values, so jobs.get(n) is the job of the
   * row whose Nr is n.
   */
  private Vector<Job> jobs = null;
  /**
   * Kept across refreshes so the sort and selection settings are set up only once.
   */
  private JobList jobList = null;

  public JobsMgrExtension(String asName, String asUser, SqlAgent agent, Intview manager) {
    super(asName, asUser, agent, manager);
    setVideoExtension(true);
  }

  @Override
  public void activateExtension(ToolBar toolBar, Menu menu) throws IntViewException {
    super.activateExtension(toolBar,menu);
    loadToolBar(toolBar);
    loadMenu(menu);
    loadTree();
  }

  @Override
  public void attachVideo(VideoFile video) throws IntViewException {
  }

  @Override
  public void close() {
    // Unlike deactivateExtension this also disposes the tree and closes the job list, ignoring any
    // error from the close.
    if ( tree1 != null && !tree1.isDisposed() ) tree1.dispose();
    unloadMenu();
    unloadToolBar();
    try {
      if ( jobList != null ) jobList.close();
    } catch (Exception e) {
      
    }
  }

  @Override
  public void deactivateExtension(ToolBar toolBar, Menu menu) {
    super.deactivateExtension(toolBar,menu);
    unloadToolBar();
    unloadMenu();
  }

  @Override
  public void detachVideo(VideoFile video) {
  }

  @Override
  public String getName() {
    return "Lavori";
  }

  @Override
  public Control getVideoControl(Composite father) {
    // Any failure while building the control makes this return null instead of throwing.
    try {
      Canvas c = new Canvas(father, SWT.NONE);
      c.setLayoutData(new GridData(GridData.FILL_BOTH));
      c.setLayout( new FillLayout() );
      createTree(c);
      return c;
    } catch (Exception e ) {}
    return null;
  }

  private void createTree(Canvas c) {
    if ( tree1 != null && !tree1.isDisposed() ) tree1.dispose();
    int style = SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION;
    tree1 = new Tree(c, style);
    tree1.setLinesVisible(true);
    tree1.setHeaderVisible(true);
    int i=0;
    for (String st : colName) {
      TreeColumn column = new TreeColumn(tree1, SWT.LEFT);
      column.setText(st);
      // Subsystem gets 200 pixels and the Nr column 0, so Nr stays hidden; all other columns get
      // 100.
      if ( i == 5 )
        column.setWidth(200);
      else if ( i == 6 )
        column.setWidth(0);
      else
        column.setWidth(100);
      i++;
    }    
  }

  private void loadTree() throws IntViewException {
    jobs = new Vector<>();
    try {
      // tree1 must already exist from getVideoControl; if it is null, the resulting exception is
      // wrapped in VideoException below.
      tree1.removeAll();
      // Counter appended to every key so that two jobs with the same user and name still get
      // distinct keys and neither overwrites the other. Starting at 10000 keeps the suffixes five
      // digits long, so their text order matches list order up to 99999.
      int ki = 10000;
      if ( jobList == null ) {
        jobList = new JobList(manager.getAs400());
        jobList.clearJobAttributesToSortOn();
        jobList.clearJobSelectionCriteria();
        // The server sorts by user name, but the tree groups by current user, which is why the
        // jobs are sorted again through the TreeMap below.
        jobList.addJobAttributeToSortOn(Job.USER_NAME, true);
        jobList.addJobSelectionCriteria(JobList.SELECTION_PRIMARY_JOB_STATUS_ACTIVE, Boolean.TRUE);
        jobList.addJobSelectionCriteria(JobList.SELECTION_PRIMARY_JOB_STATUS_JOBQ, Boolean.FALSE);
        jobList.addJobSelectionCriteria(JobList.SELECTION_PRIMARY_JOB_STATUS_OUTQ, Boolean.FALSE);
      }
      jobList.load();
      TreeMap<String, Job> lhm = new TreeMap<String, Job>();
      for ( int i = 0; i < jobList.getLength(); i++ ) {
        // A job whose values cannot be read is left out of the tree silently.
        try {
          Job j = jobList.getJobs(i, 1)[0];
          String key = j.getValue(Job.CURRENT_USER).toString() + j.getName() + Integer.toString(ki++);
          // TreeMap orders by key, so jobs sharing a CURRENT_USER value end up next to each other, sorted
          // by name. The grouping loop below relies on this.
          lhm.put(key, j);
        } catch ( Exception e ) {
           
        }
      }
      // Starting value for the current group, so the first job opens a new top row unless its user
      // is literally %%%%.
      String actKey = "%%%%";
      TreeItem topItem = null;
      int i = 0;
      for (Job j : lhm.values()) {
        String k = j.getValue(Job.CURRENT_USER).toString();
        if ( !k.equals(actKey) ) {
          actKey = k;
          // Each change of user creates a top row whose Nr cell is empty, which manageJob uses to
          // skip group rows in a selection.
          topItem = new TreeItem(tree1, SWT.NONE);
          topItem.setText( new String[] { k,"","","","","","" });
        }
        // The child row, the jobs entry and the increment of i happen only after all values are
        // read. A failing job therefore leaves no row and no gap between Nr values and jobs
        // positions.
        try {
          String name = j.getName();
          String number = j.getNumber();
          String sys = j.getSubsystem();
          String sts = j.getValue(Job.ACTIVE_JOB_STATUS).toString();
          String cpu = j.getValue(Job.ELAPSED_CPU_PERCENT_USED).toString();
          TreeItem ti = new TreeItem(topItem, SWT.NONE);
          ti.setText( new String[] { k, name, number, cpu, sts, sys, Integer.toString(i) });
          jobs.add(j);
          i++;
          // Status values are four characters, so the hold status is matched with its trailing
          // space; held rows are yellow, MSGW rows red and LCKW rows cyan.
          if ( sts.equals("HLD ") ) {
            ti.setBackground(tree1.getDisplay().getSystemColor(SWT.COLOR_YELLOW));
          } else if (  sts.equals("MSGW") ) {
            ti.setBackground(tree1.getDisplay().getSystemColor(SWT.COLOR_RED));
          } else if ( sts.equals("LCKW") ) {
            ti.setBackground(tree1.getDisplay().getSystemColor(SWT.COLOR_CYAN));
          }
        } catch (AS400Exception e) {
          
        }
      }
    } catch (Exception e) {
      throw new VideoException("Errore in fase di creazione lista lavori", e);
    }
    
  }

  @Override
  public void openVideoFormat(Vector<VideoField> fields) throws IntViewException {
  }
  
  private void loadToolBar(ToolBar tb) {
    // For every button an image is loaded from resources when the resource is found; if reading it
    // fails, the button shows a text label instead.
    FileSystemFinder fsf = new FileSystemFinder();
    tiSeparator = new ToolItem(tb, SWT.SEPARATOR);
    tiRefresh = new ToolItem(tb, SWT.PUSH);
    tiRefresh.setToolTipText("Aggiornamento elenco lavori");
    URL url = fsf.getURL("resources/refresh.gif");
    if ( url != null ) {
      try {
        tiRefresh.setImage(new Image(tb.getDisplay(), new ImageData(url.openStream())));
      } catch (IOException e) {
        tiRefresh.setText("Aggiorna");
      }
    }
    tiHeld = new ToolItem(tb, SWT.PUSH);
    tiHeld.setToolTipText("Congelamento lavoro");
    url = fsf.getURL("resources/pause.gif");
    if ( url != null ) {
      try {
        tiHeld.setImage(new Image(tb.getDisplay(), new ImageData(url.openStream())));
      } catch (IOException e) {
        tiHeld.setText("Congela");
      }
    }
    
    tiRelease = new ToolItem(tb, SWT.PUSH);
    tiRelease.setToolTipText("Rilascio lavoro");
    url = fsf.getURL("resources/play.gif");
    if ( url != null ) {
      try {
        tiRelease.setImage(new Image(tb.getDisplay(), new ImageData(url.openStream())));
      } catch (IOException e) {
        tiRelease.setText("Rilascio");
      }
    }
    tiClose = new ToolItem(tb, SWT.PUSH);
    tiClose.setToolTipText("Chiusura lavoro");
    url = fsf.getURL("resources/stop.gif");
    if ( url != null ) {
      try {
        tiClose.setImage(new Image(tb.getDisplay(), new ImageData(url.openStream())));
      } catch (IOException e) {
        tiClose.setText("Chiudi");
      }
    }
    
    tiInfo = new ToolItem(tb, SWT.PUSH);
    tiInfo.setToolTipText("Visualizzazione messaggi lavoro");
    url = fsf.getURL("resources/info.gif");
    if ( url != null ) {
      try {
        tiInfo.setImage(new Image(tb.getDisplay(), new ImageData(url.openStream())));
      } catch (IOException e) {
        tiInfo.setText("Log");
      }
    }
    // All five buttons share this object as listener, and handleEvent tells them apart by widget
    // identity.
    tiRefresh.addListener(SWT.Selection, this);
    tiHeld.addListener(SWT.Selection, this);
    tiRelease.addListener(SWT.Selection, this);
    tiClose.addListener(SWT.Selection, this);
    tiInfo.addListener(SWT.Selection, this);
  }

  private void unloadToolBar() {
    // Each button has its listener removed before disposal, and buttons already disposed are
    // skipped, so a second call, such as close after deactivateExtension, finds nothing left to
    // do.
    try {
      if ( tiSeparator != null && !tiSeparator.isDisposed() ) tiSeparator.dispose();
      if (tiRefresh != null && !tiRefresh.isDisposed() ) {
        tiRefresh.removeListener(SWT.Selection, this);
        tiRefresh.dispose();
      }
      if (tiHeld != null && !tiHeld.isDisposed() ) {
        tiHeld.removeListener(SWT.Selection, this);
        tiHeld.dispose();
      }
      if (tiRelease != null && !tiRelease.isDisposed() ) {
        tiRelease.removeListener(SWT.Selection, this);
        tiRelease.dispose();
      }
      if ( tiClose != null && !tiClose.isDisposed() ) {
        tiClose.removeListener(SWT.Selection, this);
        tiClose.dispose();
      }
      if ( tiInfo != null && !tiInfo.isDisposed() ) {
        tiInfo.removeListener(SWT.Selection, this);
        tiInfo.dispose();
      }
   } catch (Exception e) {
      
    }
  }

  private void loadMenu(Menu menu) {
    // Accelerators Ctrl+3 to Ctrl+7 call manageJob with the same codes as the matching toolbar
    // buttons.
    mMenu = new MenuItem(menu,SWT.CASCADE);
    mMenu.setText("Lavori");
    Menu jobsMenu = new Menu(menu.getShell(), SWT.DROP_DOWN);
    mMenu.setMenu(jobsMenu);
    MenuItem mifill = new MenuItem (jobsMenu, SWT.PUSH);
    mifill.setText("&Congela\tCtrl+3");
    mifill.setAccelerator(SWT.CTRL+'3');
    mifill.addListener (SWT.Selection, new Listener() {
      public void handleEvent(Event event) {
        manageJob(JOB_HOLD);
      }
    });
    mifill = new MenuItem (jobsMenu, SWT.PUSH);
    mifill.setText("&Rilascia\tCtrl+6");
    mifill.setAccelerator(SWT.CTRL+'6');
    mifill.addListener (SWT.Selection, new Listener() {
      public void handleEvent(Event event) {
        manageJob(JOB_RELEASE);
      }
    });
    mifill = new MenuItem (jobsMenu, SWT.PUSH);
    mifill.setText("&Chiudi\tCtrl+4");
    mifill.setAccelerator(SWT.CTRL+'4');
    mifill.addListener (SWT.Selection, new Listener() {
      public void handleEvent(Event event) {
        manageJob(JOB_CLOSE);
      }
    });
    mifill = new MenuItem (jobsMenu, SWT.PUSH);
    mifill.setText("&Aggiorna\tCtrl+5");
    mifill.setAccelerator(SWT.CTRL+'5');
    mifill.addListener (SWT.Selection, new Listener() {
      public void handleEvent(Event event) {
        manageJob(JOB_REFRESH);
      }
    });
    mifill = new MenuItem (jobsMenu, SWT.PUSH);
    mifill.setText("&Dettagli lavoro\tCtrl+7");
    mifill.setAccelerator(SWT.CTRL+'7');
    mifill.addListener (SWT.Selection, new Listener() {
      public void handleEvent(Event event) {
        manageJob(JOB_INFO);
      }
    });
  }

  private void unloadMenu() {
    try {
      if ( mMenu != null && !mMenu.isDisposed() ) { 
        mMenu.dispose();
      }
      mMenu = null;
    } catch (Exception e) {
      
    }
  }

  private void showErrMsgBox(String title, String text) {
    MessageBox mb = new MessageBox(tree1.getShell(), SWT.ICON_ERROR | SWT.OK );
    mb.setMessage(text);
    mb.setText(title);
    mb.open();
  }
  
  private void showErrMsgBox(IntViewException exerr) {
    // Errors raised as IntViewException go to the application's own error dialog; other exceptions
    // in manageJob use the plain box above.
    IntViewErrorMessage ivm = new IntViewErrorMessage(tree1.getShell()); 
    ivm.open(exerr);    
  }

  private void manageJob(int type) {
    try {
      // Refresh needs no selection and returns straight after reloading.
      if ( type == JOB_REFRESH ) {
        loadTree();
        return;
      }
      if ( tree1.getSelectionCount() == 0 ) {
        MessageBox mb = new MessageBox(tree1.getShell(), SWT.ICON_WARNING | SWT.OK );
        mb.setMessage("Selezionare almeno un lavoro");
        mb.setText("Attenzione");
        mb.open();
        return;
      }
      // Only ending jobs asks for confirmation; cancelling stops before any selected job is
      // touched.
      if ( type == JOB_CLOSE ) {
        MessageBox mb = new MessageBox(tree1.getShell(), SWT.ICON_QUESTION | SWT.OK | SWT.CANCEL );
        mb.setMessage("Sei sicuro di voler annullare i lavori selezionati?");
        mb.setText("Attenzione");
        int answer = mb.open();
        if ( answer == SWT.CANCEL ) return;
      }
      for (TreeItem ti : tree1.getSelection()) {
        // Top-level user rows carry an empty Nr cell and are skipped, so selecting a group row
        // acts on none of its children unless they are selected too.
        String st = ti.getText(6);
        if ( !st.equals("") ) {
          int j = Integer.valueOf(ti.getText(6));
          Job job = jobs.get(j);
          switch (type) {
          case JOB_CLOSE:
            job.end(0);
            break;
          case JOB_HOLD:
            job.hold(false);
            break;
          case JOB_RELEASE:
            job.release();
            break;
          case JOB_INFO:
            JobLogViewer jlw = new JobLogViewer(tree1.getShell());
            // Each viewer is modal and its open blocks, so with several jobs selected their logs
            // appear one after another.
            jlw.open(job.getJobLog());
            break;
          default:
            break;
          }
        }
      }
      // Reloads after every action so the status column and colours show the new state; an
      // exception on any job skips the remaining jobs and this reload.
      loadTree();
    } catch (IntViewException e) {
      showErrMsgBox(e);
    } catch (Exception e) {
      showErrMsgBox("Errore", e.toString());
    }
  }

  /**
   * Toolbar selections are dispatched by comparing the event widget with each stored button; any
   * other widget does nothing.
   */
  public void handleEvent(Event evt) {
    if ( evt.widget ==  tiRefresh ) {
      manageJob(JOB_REFRESH);
    } else if ( evt.widget ==   tiClose ) {
      manageJob(JOB_CLOSE);
    } else if ( evt.widget ==  tiHeld ) {
      manageJob(JOB_HOLD);
    } else if ( evt.widget ==  tiRelease ) {
      manageJob(JOB_RELEASE);
    } else if ( evt.widget ==  tiInfo ) {
      manageJob(JOB_INFO);
    }
  }
}
