package com.pelladex.intview.exceptions;

public class FilterException extends IntViewException {

	private static final long serialVersionUID = 1L;

	public FilterException(Exception originalException) {
		super(originalException);
	}

	public FilterException(String message, Exception originalException) {
		super(message, originalException);
	}

	public FilterException(String message, Throwable cause, Exception originalException) {
		super(message, cause, originalException);
	}

	public FilterException(Throwable cause, Exception originalException) {
		super(cause, originalException);
	}

}
