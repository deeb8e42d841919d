package com.dec.vt.lib;

/** A file or directory may not be read or written. */
public class SecurityException extends VTException {
    public SecurityException() { super(); }
    public SecurityException(String msg) { super(msg); }
}
