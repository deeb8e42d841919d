package com.dec.vt.lib;

/** A place in the program's source. */
public class Location {
    public String m_filename;
    public int m_lineno;
    public String m_function;

    public Location(String filename, int lineno, String function) {
        m_filename = filename; m_lineno = lineno; m_function = function;
    }
}
