package com.pelladex.intview.exceptions;

public class VideoException extends IntViewException {

	private static final long serialVersionUID = 1L;

	public VideoException(Exception originalException) {
		super(originalException);
	}

	public VideoException(String message, Throwable cause, Exception originalException) {
		super(message, cause, originalException);
	}

	public VideoException(String message, Exception originalException) {
		super(message, originalException);
	}

	public VideoException(Throwable cause, Exception originalException) {
		super(cause, originalException);
	}


}
