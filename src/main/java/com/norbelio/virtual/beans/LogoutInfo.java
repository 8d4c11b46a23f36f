/*
 * Holds the session check's answer as one string; nothing here parses it.
 */
package com.norbelio.virtual.beans;

/**
 * The session check (User.Validate, Bao.Display): data "true" for a valid session, else a message.
 */
public class LogoutInfo extends StatusInfo {
    private String data;

    public String getData() {
        return data;
    }
}
