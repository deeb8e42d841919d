package com.dec.vt.lib;

/** The object does not exist. */
public class NoSuchObjectException extends VTException {
    public NoSuchObjectException() { super(); }
    public NoSuchObjectException(String msg) { super(msg); }
}
