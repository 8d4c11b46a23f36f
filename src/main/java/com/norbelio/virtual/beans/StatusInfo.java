/*
 * Base of all answers. ret and msg have no setters, and ret is 0 when absent. toString prints only
 * these two fields, never data.
 */
package com.norbelio.virtual.beans;

/**
 * The status every server answer carries: {"ret":200,"msg":"",...}. Every other bean extends it
 * with the "data" it holds.
 */
public class StatusInfo {
    private int ret;
    private String msg;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return "StatusInfo{ret=" + ret + ", msg=" + msg + "}";
    }
}
