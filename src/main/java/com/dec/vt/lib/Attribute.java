package com.dec.vt.lib;

/** A named value: m_type 4 or 5 is a number in m_long, -5 a number times 100, -6 a number times
 *  100000, 10 a text in m_string. */
public class Attribute {
    public String m_name;
    public int m_type;
    public long m_long;
    public String m_string;

    public Attribute(String name, int type, long l, String s) {
        m_name = name; m_type = type; m_long = l; m_string = s;
    }
}
