package com.alibaba.damo.mindopt;

/**
 * Represents errors reported from MindOpt. To get more info, call getMessage()
 * and getErrorCode().
 */
public class MDOException extends Exception {

    /**
     * Shared instances; their stack traces come from class initialisation, not from where they are
     * thrown.
     */
    public static final MDOException INVALID_ARG = new MDOException("Invalid argument.", MDO.INVALID_ARGUMENT);
    public static final MDOException INVALID_ROW_INDEX = new MDOException("Row index out of range.", MDO.MODEL_INVALID_ROW_IDX);
    public static final MDOException INVALID_COL_INDEX = new MDOException("Col index out of range.", MDO.MODEL_INVALID_COL_IDX);
    /**
     * Codes from -100000 down are assigned by these Java-side constants.
     */
    public static final MDOException DETACHED_ENV = new MDOException("Environment associated model has been released.", -100000);
    public static final MDOException MODEL_NOT_LOADED = new MDOException("Model not loaded.", -100001);
    public static final MDOException INVALID_INDEX = new MDOException("Index out of range.", -100003);

    /**
     * 0 when no code was given to the constructor.
     */
    private int error;

    /**
     * Constructor with error code 0.
     */
    public MDOException() {
        error = 0;
    }

    /**
     * Constructor with an error code.
     */
    public MDOException(int errcode) {
        error = errcode;
    }

    /**
     * Constructor with a message and error code 0.
     */
    public MDOException(String errmsg) {
        super(errmsg);
        error = 0;
    }

    /**
     * Constructor with a message and an error code.
     */
    public MDOException(String errmsg, int errcode) {
        super(errmsg);
        this.error = errcode;
    }

    /**
     * Get the MindOpt error code associated with the error.
     */
    public int getErrorCode() {
        return error;
    }
}
