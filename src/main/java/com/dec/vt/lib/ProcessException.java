package com.dec.vt.lib;

/** Starting, controlling or ending the process failed. */
public class ProcessException extends VTException {
    public ProcessException() { super(); }
    public ProcessException(String msg) { super(msg); }
}
