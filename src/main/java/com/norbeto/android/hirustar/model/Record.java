package com.norbeto.android.hirustar.model;

/**
 * Plain holder. The string fields start as "" so the getters return non-null until a setter is
 * given null; statusCode starts at 0.
 */
public class Record implements java.io.Serializable {
    private String label = "";
    private String value = "";
    private String description = "";
    private String extra = "";
    private int statusCode;

    public String getLabel() {
        return label;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
