package com.pelladex.intview.exceptions;

public class VideoVersionException extends IntViewException {

	private static final long serialVersionUID = 1L;

	public VideoVersionException(Exception originalException) {
		super(originalException);
	}

	public VideoVersionException(String message, Throwable cause, Exception originalException) {
		super(message, cause, originalException);
	}

	public VideoVersionException(String message, Exception originalException) {
		super(message, originalException);
	}

	public VideoVersionException(Throwable cause, Exception originalException) {
		super(cause, originalException);
	}


}
