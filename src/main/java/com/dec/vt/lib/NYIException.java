package com.dec.vt.lib;

/** Not yet implemented by the event database. */
public class NYIException extends VTException {
    public NYIException() { super(); }
    public NYIException(String msg) { super(msg); }
}
