package com.pelvaro.wi.util;

import java.util.Arrays;

/**
 * Diagnostic tracing by category; a category is on when the system property "trace", a
 * comma-separated list, names it.
 */
public class Trace {

    /**
     * Returns whether tracing of the category is on.
     */
    public static boolean enabled(String category) {
        String categories = System.getProperty("trace");
        return categories != null && Arrays.asList(categories.split(",")).contains(category);
    }

    /**
     * Writes a trace line, prefixed by the source's class, to System.err.
     */
    public static void trace(Object source, String msg) {
        System.err.println(source.getClass().getName() + ": " + msg);
    }

    /**
     * Writes a trace line followed by the throwable's stack trace.
     */
    public static void trace(Object source, String msg, Throwable t) {
        trace(source, msg);
        t.printStackTrace();
    }
}
