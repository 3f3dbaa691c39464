package com.pelladex.intview.exceptions;

public class IntViewException extends Exception {

	private static final long serialVersionUID = 1L;
	
	private Exception originalException = null;
	
	public IntViewException(Exception originalException) {
		super();
		this.originalException = originalException;
	}

	public IntViewException(String message, Throwable cause, Exception originalException) {
		super(message, cause);
		this.originalException = originalException;
	}

	public IntViewException(String message, Exception originalException) {
		super(message);
		this.originalException = originalException;
	}

	public IntViewException(Throwable cause, Exception originalException) {
		super(cause);
		this.originalException = originalException;
	}
	
	public Exception getOriginalException() {
		return this.originalException;
	}

}
