package com.dec.vt.lib;

/** A place in the program: a function (m_value) in a library (m_libraryRef). */
public class ProgRef {
    public String m_libraryRef;
    public String m_value;
}
