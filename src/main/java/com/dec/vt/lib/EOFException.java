package com.dec.vt.lib;

/** No more events: the trace or the process has ended. */
public class EOFException extends VTException {
    public EOFException() { super(); }
    public EOFException(String msg) { super(msg); }
}
