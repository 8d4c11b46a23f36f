/*
 * Has only getters, so its values come from code that writes the fields directly, as the
 * deserialization of ApkInfo's row does.
 */
package com.norbelio.virtual.beans.database;

import java.io.Serializable;

/**
 * The item a download belongs to: its id and its download url. Kept inside ApkInfo's row.
 */
public class Game implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    private String downfile;

    public int getId() {
        return id;
    }

    public String getDownfile() {
        return downfile;
    }
}
