package com.pelladex.intview.exceptions;

public class IndicatorsException extends IntViewException {

	private static final long serialVersionUID = 1L;

	public IndicatorsException(Exception originalException) {
		super(originalException);
	}

	public IndicatorsException(String message, Throwable cause, Exception originalException) {
		super(message, cause, originalException);
	}

	public IndicatorsException(String message, Exception originalException) {
		super(message, originalException);
	}

	public IndicatorsException(Throwable cause, Exception originalException) {
		super(cause, originalException);
	}


}
