package com.pelladex.intview.exceptions;

public class IVSecurityException extends IntViewException {

	private static final long serialVersionUID = 1L;

	public IVSecurityException(Exception originalException) {
		super(originalException);
	}

	public IVSecurityException(String message, Throwable cause, Exception originalException) {
		super(message, cause, originalException);
	}

	public IVSecurityException(String message, Exception originalException) {
		super(message, originalException);
	}

	public IVSecurityException(Throwable cause, Exception originalException) {
		super(cause, originalException);
	}


}
