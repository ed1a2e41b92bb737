package com.pelvaro.wing;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Writes diagnostic log entries through java.util.logging.
 */
public class DiagnosticLogger {
    private static final Logger LOGGER = Logger.getLogger(DiagnosticLogger.class.getName());

    /**
     * Logs the type and the text of the entry, a LocalizableString in its localized form.
     */
    public void log(MessageType type, Object entry) {
        LOGGER.log(Level.SEVERE, type + ": " + entry);
    }
}
