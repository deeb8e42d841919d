package com.dec.vt.lib;

/** An event acknowledgement failed. */
public class AckFailException extends VTException {
    public AckFailException() { super(); }
    public AckFailException(String msg) { super(msg); }
}
