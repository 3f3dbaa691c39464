package com.pelladex.intview.exceptions;

public class ScheduleException extends IntViewException {

	private static final long serialVersionUID = 1L;

	public ScheduleException(Exception originalException) {
		super(originalException);
	}

	public ScheduleException(String message, Throwable cause, Exception origExcep) {
		super(message, cause,origExcep);
	}

	public ScheduleException(String message, Exception originalException) {
		super(message,originalException);
	}

	public ScheduleException(Throwable cause, Exception origExcep) {
		super(cause,origExcep);
	}
	

}
