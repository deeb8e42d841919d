package com.dec.vt.lib;

/** A rule: a template with argument values and the action bits (1 alarm, 2 start recording,
 *  4 stop recording) to take on a violation. */
public class Rule {
    public String m_templateName;
    public Value[] m_args;
    public int m_action;
    public boolean m_enabled = true;
}
