package com.dec.vt.lib;

/** Data read does not have the expected form. */
public class InvalidDataException extends VTException {
    public InvalidDataException() { super(); }
    public InvalidDataException(String msg) { super(msg); }
}
