package com.dec.vt.lib;

/** The event or object is no longer held. */
public class OutOfScopeException extends VTException {
    public OutOfScopeException() { super(); }
    public OutOfScopeException(String msg) { super(msg); }
}
