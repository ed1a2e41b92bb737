package com.pelvaro.wing;

/**
 * Type of a diagnostic log entry.
 */
public enum MessageType {
    ERROR
}
