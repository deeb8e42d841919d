package com.dec.vt.lib;

/** One argument of a rule template: its name, description and value type (see Value). */
public class TemplateArg {
    public String m_name;
    public String m_description;
    public int m_type;
}
