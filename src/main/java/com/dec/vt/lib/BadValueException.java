package com.dec.vt.lib;

/** A value passed to or asked of the event database is invalid. */
public class BadValueException extends VTException {
    public BadValueException() { super(); }
    public BadValueException(String msg) { super(msg); }
}
