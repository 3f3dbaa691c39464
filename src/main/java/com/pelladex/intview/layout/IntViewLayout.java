package com.pelladex.intview.layout;

import com.pelladex.intview.commons.UnitConverter;
import com.pelladex.intview.video.IntviewEnviroment;
import com.pelladex.intview.video.customwidgets.CustCCombo;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Scrollable;

import java.util.Vector;

/**
 * Lays out children on a grid of rows x cols character cells. The font is the fixed manualFont
 * when one is given; otherwise it is auto-scaled to the largest size whose grid fits the parent's
 * client area.
 */
public class IntViewLayout extends Layout {
  
  private int rows         = 0;
  private int cols         = 0;
  private int totalWidth   = 0;
  private int totalHeight  = 0;
  private boolean forceRebuild = true;
  private int maxWidth = 0;
  private int avgWidth =0;
  private int height   = 0;
  private Font manualFont = null;
  private Font dftFont = null;
  private Font actFont = null;
  /** Style variants of the grid font made by layout, each still set on a child */
  private Vector<Font> styledFonts = new Vector<Font>();
  
  public IntViewLayout(int aRows, int aCols, Font auxFont) {
    super();
    rows = aRows;
    cols = aCols;
    manualFont = auxFont;
    forceRebuild = true;
  }

  @Override
  protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
    // Metrics are recomputed on the first call and whenever the cache is flushed. Hints other than
    // SWT.DEFAULT are returned as given, plus the 2 pixels added below.
    if (flushCache || forceRebuild) {
      initialize(composite);
    }
    int width  = wHint;
    int height = hHint;
    if (wHint == SWT.DEFAULT  ) width  = totalWidth;
    if (hHint == SWT.DEFAULT  ) height = totalHeight;
    Point totalSize = new Point(width+2, height+2);
    return totalSize;
  }

  @Override
  protected void layout(Composite composite, boolean flushCache) {
    if (flushCache || forceRebuild) {
      initialize(composite);
    }
    /** Tutti i controls */
    Control[] kids = composite.getChildren();
    for(Control c : kids ) {
      // Children without IntViewLayoutData keep their own bounds and font.
      if (!(c.getLayoutData() instanceof IntViewLayoutData)) {
        continue;
      }
      // imposto i font dell'oggetto in base al font del composite
      Font curFont = c.getFont();
      boolean allSame = true;
      // Only a child whose font has the same name and height as the composite font captured in
      // initialize gets the grid font. A differing style, such as bold, is kept on the grid face
      // and size.
      if (!curFont.getFontData()[0].getName().equals(dftFont.getFontData()[0].getName()) ||
          curFont.getFontData()[0].getHeight() != dftFont.getFontData()[0].getHeight()) {
        allSame = false;
      }
      if (allSame) {
        if (curFont.getFontData()[0].getStyle() == dftFont.getFontData()[0].getStyle()) {
          if (manualFont != null) {
            c.setFont(manualFont);
          } else {
            c.setFont(actFont);
          }
        } else {
          FontData fd = null;
          if (manualFont != null) {
            fd = manualFont.getFontData()[0];
          } else {
            fd = actFont.getFontData()[0];
          }
          FontData newFd = new FontData(fd.getName(), fd.getHeight(), curFont.getFontData()[0].getStyle());
          Font styled = new Font((manualFont != null ? manualFont : actFont).getDevice(), newFd);
          c.setFont(styled);
          // The variant made by an earlier pass is released; a font set by the attributes is not.
          if (styledFonts.remove(curFont)) {
            curFont.dispose();
          }
          styledFonts.add(styled);
        }
      }
      
      IntViewLayoutData iwld = (IntViewLayoutData) c.getLayoutData();
      // Columns are 1-based: colIni 3 with avgWidth 8 gives x = 17.
      int x = ((iwld.getCoor().getColIni()-1) * avgWidth) + 1;
      int totH = ((iwld.getCoor().getRowIni()+iwld.getCoor().getRowOffset())-1);
      // Rows are separated by a 2 pixel gap: rowIni 3, offset 0 and height 15 give totH 2 and y =
      // 30 + 2 + 1 = 33.
      int y  =  totH * height + (totH-1)*IntviewEnviroment.VIDEO_ROW_SPACING + 1;
      int w = 0;
      if (iwld.getDefaultWidth()) {
        c.pack();
        w = c.getBounds().width;
      } else {
        // Adds room for one widest character: 10 cols, avg 7 and max 12 give 75.
        w =  (iwld.getCoor().getNumOfCols()*avgWidth) + (maxWidth - avgWidth);
      }
      // The 2 pixel gaps count only between spanned rows: 2 rows of height 15 give 32.
      int h = iwld.getCoor().getNumOfRows() * height +  (iwld.getCoor().getNumOfRows()-1)*IntviewEnviroment.VIDEO_ROW_SPACING ;
      // calcolo le trimmature di un oggeto Scrollable
      if (c instanceof Scrollable) {
        Scrollable scrollable = (Scrollable) c;
        // The trim is split evenly, so the client area stays on the cell. If the trim adds 4 to
        // the width, x moves left by 2 and w grows by 4.
        Rectangle rt = scrollable.computeTrim(x, y, w, h);
        int boundW = (rt.width - w) / 2;
        int boundH = (rt.height - h) / 2; 
        x = x-boundW;
        y = y-boundH;
        // Correzione sul bound, solo per il Custom Combo
        if (c instanceof CustCCombo) {
          // Fixed pixel correction for CustCCombo: 14 wider in total and shifted 4 to the left.
          boundW += 7;
          x -= 4;
        }
        w += (boundW * 2);
        h += (boundH * 2);
      } 
      c.setBounds(x, y, w , h);
    }
  }
  
  /**
   * Clears forceRebuild so later calls reuse the metrics until the cache is flushed.
   */
  void initialize(Composite comp) {
    totalWidth  = 0;
    totalHeight = 0;
    forceRebuild = false;
    //simple case. I'll accept that all the rows are equal in height
    dftFont = comp.getFont();
    if (manualFont == null) {
      initializeWithAutoScale(comp);
      return;
    }
    comp.setFont(manualFont);
    // Only these indices are read: 0 is the average width, 1 the height and 2 the maximum width.
    int[] wh = UnitConverter.getDefaultWidthAndHeight(comp, manualFont);
    avgWidth = wh[0];
    height   = wh[1];
    maxWidth = wh[2];
    // One spare column plus 2 pixels: 80 cols at avg 8 give 650.
    totalWidth =  (avgWidth * (cols+1) + 2 );
    totalHeight = height * rows;
    // 24 rows of height 16 give 384 + 46 + 2 = 432.
    totalHeight += (rows-1)*IntviewEnviroment.VIDEO_ROW_SPACING + 2;
  }
  
  /**
   * Tries font sizes one point at a time from the composite's size. It grows while the grid
   * strictly fits the parent's client area and stops at the last size that fit. If the starting
   * size does not fit, it shrinks and takes the first size that fits, or size 1 when none does.
   * Needs a parent composite.
   */
  void initializeWithAutoScale(Composite comp) {
    int actualWidth = comp.getParent().getClientArea().width;
    int actualHeight= comp.getParent().getClientArea().height;
    //actual font data to recalculate height and average width per char
    String fontName = dftFont.getFontData()[0].getName();
    // Minus one so the first pass tries the default height itself.
    int fontHeight   = dftFont.getFontData()[0].getHeight()-1;
    int fontStyle = dftFont.getFontData()[0].getStyle();
    actFont = null;
    short increase = 1;
    Font tmpFont = null;
    while(true) {
      fontHeight += increase;
      tmpFont = new Font(dftFont.getDevice(), new FontData(fontName, fontHeight, fontStyle));
      int[] wh = UnitConverter.getDefaultWidthAndHeight(comp, tmpFont);
      int newAvgWidth = wh[0];
      int newHeight   = wh[1];
      int newMaxWidth = wh[2];
      int newTotalWidth =  (newAvgWidth * (cols+1) + 2 );
      int newTotalHeight = newHeight * rows;
      newTotalHeight += (rows-1)*IntviewEnviroment.VIDEO_ROW_SPACING + 2;
      // The smallest size is taken when none fits, as a font cannot be made any smaller.
      if ((actualWidth > newTotalWidth && actualHeight > newTotalHeight) || fontHeight <= 1) {
        // The font being replaced is disposed.
        if (actFont != null && !actFont.isDisposed()) {
          actFont.dispose();
        }
        actFont = tmpFont;
        avgWidth = newAvgWidth;
        maxWidth = newMaxWidth;
        height = newHeight;
        totalHeight = newTotalHeight;
        totalWidth = newTotalWidth;
        // in riduzione il primo font che entra e' quello definitivo
        if (increase == -1) {
          comp.setFont(actFont);
          return;
        }
      }
      if ((actualWidth > newTotalWidth && actualHeight > newTotalHeight) == false) { 
        // A size that does not fit is only measured.
        if (actFont != tmpFont) {
          tmpFont.dispose();
        }
        if (actFont != null) {
          comp.setFont(actFont);
          return; // indietreggio e mi fermo
        }
        increase = -1;
      }
    }  
  }

}
