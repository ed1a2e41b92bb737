package com.pelvaro.wing.util;

import java.util.regex.Pattern;

/**
 * A compiled regular expression; a bad pattern throws IllegalArgumentException.
 */
public class Regex {
    private final Pattern pattern;

    /**
     * Constructor.
     */
    public Regex(String regex) {
        pattern = Pattern.compile(regex);
    }

    /**
     * Returns whether the whole value matches.
     */
    public boolean matches(String value) {
        return pattern.matcher(value).matches();
    }
}
