package com.dec.vt.lib;

/** The connection to the analysed process broke. */
public class BrokenConnectException extends VTException {
    public BrokenConnectException() { super(); }
    public BrokenConnectException(String msg) { super(msg); }
}
