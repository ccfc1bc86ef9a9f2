/*
 * Named text template with an optional attribute table. A null table is created on the first
 * setProperty. Until then, or when a key is absent, both getters return null.
 */
package com.nordevia.model;

import java.util.Hashtable;

public class MBPatternInfo {
    private String name = null;
    private String pattern = null;
    private Hashtable patternAttrs;

    public MBPatternInfo(String name, String pattern, Hashtable patternAttrs) {
        this.name = name;
        this.pattern = pattern;
        this.patternAttrs = patternAttrs;
    }

    public String getName() {
        return name;
    }

    public String getPattern() {
        return pattern;
    }

    /**
     * Casts the stored value to String, so a non-String attribute such as a placeholders table
     * throws ClassCastException; use getProperty for those.
     */
    public String getPropertyAsString(String propName) {
        String retStr = null;
        if (this.patternAttrs != null) {
            retStr = (String) this.patternAttrs.get(propName);
        }
        return retStr;
    }

    /**
     * Hashtable rejects null names and values with NullPointerException, and putting an existing
     * name replaces its value.
     */
    public void setProperty(String propName, Object property) {
        if (this.patternAttrs == null) {
            this.patternAttrs = new Hashtable();
        }
        this.patternAttrs.put(propName, property);
    }

    public Object getProperty(String propName) {
        Object retObj = null;
        if (this.patternAttrs != null) {
            retObj = this.patternAttrs.get(propName);
        }
        return retObj;
    }


}
