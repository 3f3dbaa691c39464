package com.pelladex.intview.exceptions;

public class ConnectionException extends IntViewException {

	private static final long serialVersionUID = 1L;

	public ConnectionException(Exception originalException) {
		super(originalException);
	}

	public ConnectionException(String message, Throwable cause, Exception originalException) {
		super(message, cause, originalException);
	}

	public ConnectionException(String message, Exception originalException) {
		super(message, originalException);
	}

	public ConnectionException(Throwable cause, Exception originalException) {
		super(cause, originalException);
	}


}
