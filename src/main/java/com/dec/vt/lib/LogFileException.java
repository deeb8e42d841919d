package com.dec.vt.lib;

/** A file is not a trace file. */
public class LogFileException extends VTException {
    public LogFileException() { super(); }
    public LogFileException(String msg) { super(msg); }
}
