package com.pelladex.intview.exceptions;

public class NetworkException extends IntViewException {

	private static final long serialVersionUID = 1L;

	public NetworkException(Exception originalException) {
		super(originalException);
	}

	public NetworkException(String message, Throwable cause, Exception orinalException) {
		super(message, cause,orinalException);
	}

	public NetworkException(String message, Exception originalException) {
		super(message,originalException);
	}

	public NetworkException(Throwable cause, Exception origEx) {
		super(cause,origEx);
	}
	
}
