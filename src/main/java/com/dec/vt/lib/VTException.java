package com.dec.vt.lib;

/** Root of the exceptions the event database throws. */
public class VTException extends Exception {
    public VTException() { super(); }
    public VTException(String msg) { super(msg); }
}
