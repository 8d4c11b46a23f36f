/*
 * data is text, so success is checked by comparing it with the string "true".
 */
package com.norbelio.virtual.beans;

/**
 * The answer of a count report (DataCount.AddCount, OpenCount.AddCount): data "true" when counted.
 */
public class CollectionDataInfo extends StatusInfo {
    private String data;

    public String getData() {
        return data;
    }
}
