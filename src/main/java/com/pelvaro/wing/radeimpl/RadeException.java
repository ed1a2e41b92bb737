package com.pelvaro.wing.radeimpl;

/**
 * A RADE request that fails with the ErrorId of its response.
 */
public class RadeException extends Exception {
    private final String errorId;

    /**
     * Constructor.
     */
    public RadeException(String errorId, String message) {
        super(message);
        this.errorId = errorId;
    }

    /**
     * Returns the ErrorId of the response.
     */
    public String getErrorId() {
        return errorId;
    }
}
