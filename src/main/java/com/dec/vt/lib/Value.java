package com.dec.vt.lib;

/** A rule argument's value: m_type 15 text, 4 or 5 a number in m_long, -5 a number times 100,
 *  -6 a number times 100000, -1 an object reference, -2 a program reference, -3 an event
 *  reference, 32 a comparison. */
public class Value {
    public int m_type;
    public String m_string;
    public long m_long;
    public ObjectRef m_objectRef;
    public ProgRef m_progRef;
    public EventRef m_eventRef;

    public Value() {
    }

    public Value(String s) {
        m_type = 15;
        m_string = s;
    }
}
