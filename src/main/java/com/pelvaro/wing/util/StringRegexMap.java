package com.pelvaro.wing.util;

import java.util.HashMap;

/**
 * Maps names to regular expressions.
 */
public class StringRegexMap {
    private final HashMap map = new HashMap();

    /**
     * Sets the expression of a name.
     */
    public void put(String name, Regex regex) {
        map.put(name, regex);
    }

    /**
     * Returns the expression of a name, or null.
     */
    public Regex get(String name) {
        return (Regex)map.get(name);
    }
}
