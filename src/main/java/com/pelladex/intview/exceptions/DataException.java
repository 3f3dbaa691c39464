package com.pelladex.intview.exceptions;

public class DataException extends IntViewException {

	private static final long serialVersionUID = 1L;

	public DataException(Exception originalException) {
		super(originalException);
	}

	public DataException(String message, Throwable cause, Exception originalException) {
		super(message, cause, originalException);
	}

	public DataException(String message, Exception originalException) {
		super(message, originalException);
	}

	public DataException(Throwable cause, Exception originalException) {
		super(cause, originalException);
	}


}
