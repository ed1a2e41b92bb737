package com.pelvaro.wing.core.xmlclient.util;

import com.pelvaro.wi.util.Trace;
import com.pelvaro.wing.util.Regex;
import com.pelvaro.wing.util.StringRegexMap;
import com.pelvaro.xml.rt.XmlMessage;

/**
 * Validator that checks each string field, nested messages included, against the rule of its
 * tag, if there is one.
 */
public class XmlMessageRegexValidator implements XmlMessageValidator {
    private final StringRegexMap rules;
    private final String name;

    /**
     * Constructor; name is the Trace category of rejections.
     */
    public XmlMessageRegexValidator(StringRegexMap rules, String name) {
        this.rules = rules;
        this.name = name;
    }

    /**
     * Returns whether every string field with a rule matches it.
     */
    public boolean isValid(XmlMessage msg) {
        String[] tags = msg.getXmlTag();
        for (int i = 0; i < tags.length; i++) {
            Object value = msg.getObjectField(tags[i]);
            Regex rule = rules.get(tags[i]);
            if (value instanceof XmlMessage && !isValid((XmlMessage)value)
                || value instanceof String && rule != null && !rule.matches((String)value)) {
                if (Trace.enabled(name)) {
                    Trace.trace(this, "Invalid " + tags[i] + ": " + value);
                }
                return false;
            }
        }
        return true;
    }
}
