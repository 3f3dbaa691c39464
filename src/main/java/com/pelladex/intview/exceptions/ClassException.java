package com.pelladex.intview.exceptions;

public class ClassException extends IntViewException {

	private static final long serialVersionUID = 1L;

	public ClassException(Exception originalException) {
		super(originalException);
	}

	public ClassException(String message, Throwable cause, Exception originalException) {
		super(message, cause, originalException);
	}

	public ClassException(String message, Exception originalException) {
		super(message, originalException);
	}

	public ClassException(Throwable cause, Exception originalException) {
		super(cause, originalException);
	}


}
