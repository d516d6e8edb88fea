package com.alibaba.damo.mindopt;

/**
 * The MDOException inherited from java standard Exception. It can get detailed
 * error code and msg by get method.
 */
@SuppressWarnings("serial")
public class MDOException extends Exception {
	/**
	 * These are shared instances created once. Their stack traces point to class initialization,
	 * not to the place where they are thrown.
	 */
	public final static MDOException INVALID_ARG = new MDOException("Invalid argument.", MDO.INVALID_ARGUMENT);
	public final static MDOException INVALID_ROW_INDEX = new MDOException("Row index out of range.", MDO.MODEL_INVALID_ROW_IDX);
	public final static MDOException INVALID_COL_INDEX = new MDOException("Col index out of range.", MDO.MODEL_INVALID_COL_IDX);
	// Java API INTERNAL ERROR
	public final static MDOException DETACHED_ENV = new MDOException("Environment associated model has been released.", -100000);
	/**
	 * Codes at -100000 and below come from the Java layer, not from the native optimizer.
	 */
	public final static MDOException MODEL_NOT_LOADED = new MDOException("Model not loaded.", -100001);
	public final static MDOException INVALID_INDEX = new MDOException("Index out of range.", -100003);

	/**
	 * A code of 0 means no code was supplied.
	 */
	private int error;

	/**
	 * Create a MDOException with default error code 0
	 */
	public MDOException() {
		error = 0;
	}

	/**
	 * Create a MDOException with given error code
	 *
	 * @param error the error code
	 */
	public MDOException(int error) {
		this.error = error;
	}

	/**
	 * Create a MDOException with specified message and error code 0
	 *
	 * @param message the message
	 */
	public MDOException(String message) {
		super(message);
		error = 0;
	}
	/**
	 * Create a MDOException with specified message and error code
	 *
	 * @param message the message
	 * @param error the error code
	 */
	public MDOException(String message, int error) {
		super(message);
		this.error = error;
	}

	/**
	 * Get the value of error code
	 *
	 * @return error code
	 */
	public int getErrorCode() {
		return error;
	}
}
