package com.pelladex.intview.exceptions;

public class FieldValueException extends IntViewException {

	private static final long serialVersionUID = 1L;

	public FieldValueException(Exception originalException) {
		super(originalException);
	}

	public FieldValueException(String message, Throwable cause, Exception originalException) {
		super(message, cause, originalException);
	}

	public FieldValueException(String message, Exception originalException) {
		super(message, originalException);
	}

	public FieldValueException(Throwable cause, Exception originalException) {
		super(cause, originalException);
	}


}
