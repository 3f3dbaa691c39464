package com.pelladex.intview.exceptions;

public class ExportException extends IntViewException {

	private static final long serialVersionUID = 1L;

	public ExportException(String message, Exception originalException) {
		super(message, originalException);
	}

	public ExportException(String message, Throwable cause, Exception originalException) {
		super(message, cause, originalException);
	}

	public ExportException(Throwable cause, Exception originalException) {
		super(cause, originalException);
	}

	public ExportException(Exception originalException) {
		super(originalException);
	}

}
