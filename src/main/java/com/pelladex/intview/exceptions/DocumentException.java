package com.pelladex.intview.exceptions;

public class DocumentException extends IntViewException {

	private static final long serialVersionUID = 1L;

	public DocumentException(Exception originalException) {
		super(originalException);
	}

	public DocumentException(String message, Throwable cause, Exception originalException) {
		super(message, cause, originalException);
	}

	public DocumentException(String message, Exception originalException) {
		super(message, originalException);
	}

	public DocumentException(Throwable cause, Exception originalException) {
		super(cause, originalException);
	}


}
