package com.dec.vt.lib;

/** A file or directory does not exist. */
public class FileNotFoundException extends IOException {
    public FileNotFoundException() { super(); }
    public FileNotFoundException(String msg) { super(msg); }
}
