package com.pelladex.intview.video;

/**
 * Coordinate della decorazione di un subfile, con i valori della pagina:
 * righe per pagina, primo rrn della pagina e numero di record caricati
 */
public class SflDecorationVideoCoordinate extends VideoCoordinate {

	private int sflRowsPerPage = 0;
	private int sflIniRow = 0;
	private int sflTotRows = 0;

	public int getSflRowsPerPage() {
		return sflRowsPerPage;
	}

	public void setSflRowsPerPage(int sflRowsPerPage) {
		this.sflRowsPerPage = sflRowsPerPage;
	}

	public int getSflIniRow() {
		return sflIniRow;
	}

	public void setSflIniRow(int sflIniRow) {
		this.sflIniRow = sflIniRow;
	}

	public int getSflTotRows() {
		return sflTotRows;
	}

	public void setSflTotRows(int sflTotRows) {
		this.sflTotRows = sflTotRows;
	}
}
