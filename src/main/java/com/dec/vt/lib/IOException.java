package com.dec.vt.lib;

/** Reading or writing failed. */
public class IOException extends VTException {
    public IOException() { super(); }
    public IOException(String msg) { super(msg); }
}
