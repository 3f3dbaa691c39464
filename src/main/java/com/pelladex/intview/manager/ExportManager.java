/*
 * Runs an export of a video record chosen by ExportType, with every dialog owned by the given
 * shell. Printer requests go to printMe and defaults requests to saveMe, each ending in its own
 * handler. Excel requests are checked for record type, then the user picks a file, the extension
 * is added if missing, and an existing file is deleted once the overwrite is confirmed. Only after
 * that does ExcelHandler receive the chosen File. Cancelling any dialog returns false instead of
 * throwing.
 */
package com.pelladex.intview.manager;

import com.pelladex.intview.enums.ExportType;
import com.pelladex.intview.enums.VideoRecordType;
import com.pelladex.intview.exceptions.ExportException;
import com.pelladex.intview.exceptions.IntViewException;
import com.pelladex.intview.exports.DefaultsHandler;
import com.pelladex.intview.exports.ExcelHandler;
import com.pelladex.intview.exports.ExportHandler;
import com.pelladex.intview.exports.PrinterHandler;
import com.pelladex.intview.video.VideoRecord;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.printing.PrintDialog;
import org.eclipse.swt.printing.PrinterData;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

public class ExportManager {

  /**
   * Owner of every dialog and message box opened here; it is set only by the constructor.
   */
  private Shell shell = null;

  
  /**
   * Appended when the chosen name lacks it, compared case-insensitively: "Report.XLS" is kept as
   * is, while "report" becomes "report.xls".
   */
  public static final String XLS = ".xls";

  public ExportManager(Shell shell) {
    super();
    this.shell = shell;
  }
  
/** 
 *  esegue l'esportazione del record nel formato richiesto
 * 
 * @param record
 * @param expTyp
 * @param passedObject
 * 
 * @return true su esportazione avvenuta
 * @throws IntViewException 
 */
  public boolean exportRequest( VideoRecord record, ExportType expTyp, Object passedObject ) throws IntViewException {
    //sceglie in base al tipo di esportazione l'azione
    if (expTyp == ExportType.PRINER) {
      return printMe(record);
    }
    if (expTyp == ExportType.DEFAULTS) {
      return saveMe(record, passedObject);
    }
    if(expTyp == ExportType.EXCEL) {
      // Excel export is only allowed for subfile-control records, and any other record type fails
      // before a dialog is shown.
      if (record.getRecordType()!=VideoRecordType.SUBFILE_CONTROL) {
        throw new ExportException("Formato non valido per questa esportazione", null);
      }
    }
    String filNam = null;
    String extens = null;
    FileDialog fd = new FileDialog(shell,SWT.SAVE);
    if (expTyp == ExportType.EXCEL) {
      String[] ext = null;
      extens = XLS;
      ext = new String[] {"*"+extens, "*.*"};
      fd.setFilterExtensions(ext);
    }
    filNam = fd.open();
    // A null name means the user closed the dialog without choosing, which ends the export with
    // false.
    if (filNam == null) return false;
    if (!filNam.toLowerCase().endsWith(extens)) filNam += extens;
    File file = null;
    try {
      file = new File(filNam);
      if (file.exists()) {
        MessageBox mb = new MessageBox(shell, SWT.OK | SWT.CANCEL | SWT.ICON_QUESTION);
        mb.setText("File esistente");
        mb.setMessage("File già esistente\nsi desidera sovrascriverlo?");
        // On confirmation the old file is deleted now, before any handler runs. Cancelling returns
        // false without exporting.
        if (mb.open() == SWT.OK) {
          file.delete();
        } else {
          return false;
        }
      }
    } catch (Exception e) {
      // Any failure while checking or deleting the file is wrapped in an ExportException that
      // keeps the cause.
      throw new ExportException("Errore in fase di export", e);
    }
    ExportHandler expHand = null;
    Object dftObj = passedObject;
    if (expTyp == ExportType.EXCEL) {
      expHand = new ExcelHandler();
      // The Excel handler receives the chosen File in place of the caller's object.
      dftObj = file;
    }
    if (expTyp == ExportType.DEFAULTS) {
      expHand = new DefaultsHandler();
    }
    return expHand.export(record, dftObj);
    
  }

  /**
   * Asks for confirmation, then passes the caller's object unchanged to a DefaultsHandler.
   * Answering cancel returns false and exports nothing.
   */
  private boolean saveMe(VideoRecord record, Object passedObject) throws IntViewException {
    MessageBox mb = new MessageBox(shell, SWT.OK | SWT.CANCEL | SWT.ICON_QUESTION);
    mb.setText("Conferma salvataggio");
    mb.setMessage("Si desidera salvare i calori correnti\ncome valori di default per questa videata?");
    int rspYN = mb.open();
    if (rspYN == SWT.OK) {
      ExportHandler expHand = null;
      expHand = new DefaultsHandler();
      return expHand.export(record,passedObject);
    } else {
      return false;
    }  
  }

  /**
   * Opens the print dialog. When print-to-file is chosen it also asks for a target file, confirms
   * and deletes an existing one, and stores the name in the PrinterData before that data goes to
   * PrinterHandler.
   */
  private boolean printMe(VideoRecord record) throws IntViewException {
    try {
      PrintDialog pd = new PrintDialog(shell, SWT.NONE);
      PrinterData data = pd.open();
      if (data == null) return false;
      if (data.printToFile) {
        FileDialog fd = new FileDialog(shell,SWT.SAVE);
        String[] ext = new String[]  {"*.*"};
        fd.setFilterExtensions(ext);
        String filNam = fd.open();
        if (filNam == null) return false;
        File file   = new File(filNam);
        if (file.exists()) {
          MessageBox mb = new MessageBox(shell, SWT.OK | SWT.CANCEL | SWT.ICON_QUESTION);
          mb.setText("File esistente");
          mb.setMessage("File già esistente\nsi desidera sovrascriverlo?");
          if (mb.open() == SWT.OK) {
            file.delete();
          } else {
            return false;
          }
        }
        data.fileName = filNam;
      }
      ExportHandler expHand = new PrinterHandler();
      return expHand.export(record, data);
    } catch (IntViewException e) {
      // Errors already of type IntViewException are rethrown as they are, so they are not wrapped
      // twice; only other exceptions become an ExportException.
      throw e;
    } catch (Exception ex) {
      throw new ExportException("Errore in fase di stampa", ex);
    }
  }


  public void close() {
  }

}
