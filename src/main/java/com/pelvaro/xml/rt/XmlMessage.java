package com.pelvaro.xml.rt;

/**
 * Base of every message: fixed, ordered tags, each with a value, a String or a nested XmlMessage.
 */
public abstract class XmlMessage {
    private final String[] tags;
    private final Object[] values;

    /**
     * Constructor.
     */
    protected XmlMessage(String[] tags) {
        this.tags = tags;
        this.values = new Object[tags.length];
    }

    /**
     * Returns the tags in order.
     */
    public String[] getXmlTag() {
        return tags;
    }

    /**
     * Returns the value of a tag, or null.
     */
    public Object getObjectField(String tag) {
        return values[indexOf(tag)];
    }

    /**
     * Sets the value of a tag.
     */
    public void setField(String tag, Object value) {
        values[indexOf(tag)] = value;
    }

    private int indexOf(String tag) {
        for (int i = 0; i < tags.length; i++) {
            if (tags[i].equals(tag)) {
                return i;
            }
        }
        throw new IllegalArgumentException(getClass().getName() + " has no field " + tag);
    }
}
