package com.norbelio.virtual.beans;

/**
 * The answer of Bao.Instructions; callers read only its status.
 */
public class AboutInfo extends StatusInfo {
}
