/*
 * Carries one control's placement for IntViewLayout: a video coordinate giving start row, column,
 * row offset and span, plus a flag that chooses a packed natural width over a column-based width.
 */
package com.pelladex.intview.layout;

import com.pelladex.intview.video.VideoCoordinate;

public class IntViewLayoutData {

  private VideoCoordinate coor = null;
  /**
   * False by default, so IntViewLayout sizes the control from its column count; true makes the
   * layout pack the control and keep its own width.
   */
  private boolean defaultWidth = false;
  
  public IntViewLayoutData( VideoCoordinate coor) {
    super();
    this.coor = coor;
    this.defaultWidth = false;
  }

  public VideoCoordinate getCoor() {
    return coor;
  }

  public void setCoor(VideoCoordinate coor) {
    this.coor = coor;
  }

  public void setDefaultWidth(boolean defaultWidth) {
    this.defaultWidth = defaultWidth;
  }

  public boolean getDefaultWidth() {
    return defaultWidth;
  }
  
}
