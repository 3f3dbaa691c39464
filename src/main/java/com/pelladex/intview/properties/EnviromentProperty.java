/*
 * Base for one kind of screen-region setting: it holds a VideoCoordinate and a video scope, both
 * read from and written to java.util.Properties. Each key is the subtype's property description
 * plus a fixed suffix. initVideo turns the stored coordinate, which may count from the bottom row
 * or the right column, into absolute inclusive bounds for a given screen size. contains then tests
 * whether another coordinate lies wholly within those bounds, so initVideo must run first.
 * Subclasses add their own keys and a custom manager string.
 */
package com.pelladex.intview.properties;

import com.pelladex.intview.enums.EnviromentPropertyType;
import com.pelladex.intview.enums.EnviromentVideoScope;
import com.pelladex.intview.enums.VideoCoordinateType;
import com.pelladex.intview.video.VideoCoordinate;

import java.util.Properties;

public abstract class EnviromentProperty {

	public final static String ROW_INI = ".rowini";
	public final static String COL_INI = ".colini";
	public final static String ROW_INI_TYPE = ".rowini type";
	public final static String COL_INI_TYPE = ".colini type";
	public final static String NUM_OF_ROWS = ".num of rows";
	public final static String NUM_OF_COLS = ".num of cols";
	public final static String SCOPE = ".scope";
	
	private VideoCoordinate coordinate = null;
	
	/**
	 * Absolute inclusive bounds set by initVideo. They stay 0 until it runs, and contains then
	 * returns false.
	 */
	private int 
		rowIni = 0, rowFin = 0,
		colIni = 0, colFin = 0;

	private EnviromentVideoScope videoScope = null;
	
	public EnviromentProperty() {
		localInit();
	}
	
	/**
	 * Runs from the constructor, so a subclass override executes before the subclass's own field
	 * initializers.
	 */
	protected void localInit() {
		coordinate = null;
		
		rowIni = 0; rowFin = 0;
		colIni = 0; colFin = 0;
		
		videoScope = EnviromentVideoScope.BOTH;
	}
	
	public abstract EnviromentPropertyType getEnviromentPropertyType(); 
	
	public boolean close() {
		return true;
	}
	
	public void loadProperties(Properties pr) throws Exception {
		String key = getEnviromentPropertyType().getPropertyDescription();
		if (key == null) return;
		
		// A fresh coordinate replaces any earlier one. Keys missing from pr leave that new
		// object's own defaults in place.
		coordinate = new VideoCoordinate();
		
		String 
			rini = pr.getProperty(key + ROW_INI),
			rtyp = pr.getProperty(key + ROW_INI_TYPE),
			nrow = pr.getProperty(key + NUM_OF_ROWS),
			cini = pr.getProperty(key + COL_INI),
			ctyp = pr.getProperty(key + COL_INI_TYPE),
			ncol = pr.getProperty(key + NUM_OF_COLS),
			vsco = pr.getProperty(key + SCOPE);
		
		// Integer.parseInt throws NumberFormatException on non-numeric text, which ends the load
		// after the fields set so far.
		if (rini != null) coordinate.setRowIni(Integer.parseInt(rini));
		if (rtyp != null) coordinate.setRowIniType(VideoCoordinateType.getCoordinateTypeByName(rtyp));
		if (nrow != null) coordinate.setNumOfRows(Integer.parseInt(nrow));
		if (cini != null) coordinate.setColIni(Integer.parseInt(cini));
		if (ctyp != null) coordinate.setColIniType(VideoCoordinateType.getCoordinateTypeByName(ctyp));
		if (ncol != null) coordinate.setNumOfCols(Integer.parseInt(ncol));
		if (vsco != null) videoScope = EnviromentVideoScope.getVideoScopeByName(vsco);
	}

	public void storeProperties(Properties pr) throws Exception {
		// Without a loaded coordinate nothing is written, not even the scope.
		if (coordinate == null) return;

		String key = getEnviromentPropertyType().getPropertyDescription();
		if (key == null) return;
		
		pr.setProperty(key + ROW_INI, Integer.toString(coordinate.getRowIni()));
		pr.setProperty(key + ROW_INI_TYPE, coordinate.getRowIniType().getCoordinateName());
		pr.setProperty(key + NUM_OF_ROWS, Integer.toString(coordinate.getNumOfRows()));
		pr.setProperty(key + COL_INI, Integer.toString(coordinate.getColIni()));
		pr.setProperty(key + COL_INI_TYPE, coordinate.getColIniType().getCoordinateName());
		pr.setProperty(key + NUM_OF_COLS, Integer.toString(coordinate.getNumOfCols()));
		pr.setProperty(key + SCOPE, videoScope.getVideoScopeName());
	}

	public VideoCoordinate getCoordinate() {
		return coordinate;
	}

	public void setCoordinate(VideoCoordinate coordinate) {
		this.coordinate = coordinate;
	}
	
	public void initVideo(int totRow, int totCol) {
		if (coordinate == null) return;
		
		// Example: with 24 screen rows, a bottom-relative start of 2 and 3 rows, rowIni is 22 and
		// rowFin is 24.
		if (coordinate.getRowIniType() == VideoCoordinateType.BOTTOM_RELATIVE)
			rowIni = totRow - coordinate.getRowIni();
		else
			rowIni = coordinate.getRowIni();
		rowFin = rowIni + coordinate.getNumOfRows() - 1;
		
		if (coordinate.getColIniType() == VideoCoordinateType.RIGHT_RELATIVE)
			colIni = totCol - coordinate.getColIni();
		else
			colIni = coordinate.getColIni();
		colFin = colIni + coordinate.getNumOfCols() - 1;
	}
	
	public boolean contains(VideoCoordinate vidCoor, int totRow, int totCol) {
		// A row start below 1 or a column start below 0, as left before initVideo, rejects every
		// coordinate.
		if (rowIni < 1 || colIni < 0) return false;
		
		int rini = 0, rfin = 0;
		
		// Only the row start is shifted by the row offset. For bottom-relative rows, start plus
		// offset is subtracted from totRow, and columns use no offset.
		if (vidCoor.getRowIniType() == VideoCoordinateType.BOTTOM_RELATIVE)
			rini = totRow - (vidCoor.getRowIni() + vidCoor.getRowOffset()) ;
		else
			rini = vidCoor.getRowIni() + vidCoor.getRowOffset();
		rfin = rini + vidCoor.getNumOfRows() - 1;
		
		int cini = 0, cfin = 0;
		
		if (vidCoor.getColIniType() == VideoCoordinateType.RIGHT_RELATIVE)
			cini = totCol - vidCoor.getColIni();
		else
			cini = vidCoor.getColIni();
		cfin = cini + vidCoor.getNumOfCols() - 1;
		
		// Example: the region covers rows 22..24 and columns 0..79. A one-row field at row 23,
		// columns 10..14, lies inside, so the result is true.
		if ((cini < colIni || cfin > colFin) || (rini < rowIni || rfin > rowFin))
			return false;
		else
			return true;
	}
	
	public abstract String getCustomManager();

	public EnviromentVideoScope getVideoScope() {
		return videoScope;
	}

	public void setVideoScope(EnviromentVideoScope videoScope) {
		this.videoScope = videoScope;
	}

}
