package com.pelladex.intview.video;

import com.pelladex.intview.enums.VideoCoordinateType;

/**
 * Coordinate di un oggetto sul video: riga e colonna iniziali (da 1), numero
 * di righe e di colonne, spostamento di riga del record e tipo di conteggio
 * della riga e della colonna iniziali (assoluto di default)
 */
public class VideoCoordinate {

	private int rowIni = 0;
	private int colIni = 0;
	private int numOfRows = 0;
	private int numOfCols = 0;
	private int rowOffset = 0;
	private VideoCoordinateType rowIniType = VideoCoordinateType.ABSOLUTE;
	private VideoCoordinateType colIniType = VideoCoordinateType.ABSOLUTE;

	public int getRowIni() {
		return rowIni;
	}

	public void setRowIni(int rowIni) {
		this.rowIni = rowIni;
	}

	public int getColIni() {
		return colIni;
	}

	public void setColIni(int colIni) {
		this.colIni = colIni;
	}

	public int getNumOfRows() {
		return numOfRows;
	}

	public void setNumOfRows(int numOfRows) {
		this.numOfRows = numOfRows;
	}

	public int getNumOfCols() {
		return numOfCols;
	}

	public void setNumOfCols(int numOfCols) {
		this.numOfCols = numOfCols;
	}

	public int getRowOffset() {
		return rowOffset;
	}

	public void setRowOffset(int rowOffset) {
		this.rowOffset = rowOffset;
	}

	public VideoCoordinateType getRowIniType() {
		return rowIniType;
	}

	public void setRowIniType(VideoCoordinateType rowIniType) {
		this.rowIniType = rowIniType;
	}

	public VideoCoordinateType getColIniType() {
		return colIniType;
	}

	public void setColIniType(VideoCoordinateType colIniType) {
		this.colIniType = colIniType;
	}
}
