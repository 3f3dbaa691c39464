package com.pelladex.intview.exceptions;

public class SqlException extends IntViewException {

	private static final long serialVersionUID = 1L;

	public SqlException(Exception originalException) {
		super(originalException);
	}

	public SqlException(String message, Exception originalException) {
		super(message, originalException);
	}

	public SqlException(String message, Throwable cause, Exception originalException) {
		super(message, cause,originalException);
	}

	public SqlException(Throwable cause, Exception origEx) {
		super(cause,origEx);
	}

}
