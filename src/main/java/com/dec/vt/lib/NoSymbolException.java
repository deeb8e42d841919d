package com.dec.vt.lib;

/** A symbol or image could not be found. */
public class NoSymbolException extends VTException {
    public NoSymbolException() { super(); }
    public NoSymbolException(String msg) { super(msg); }
}
