package com.dec.vt.lib;

/** A rule template: m_templateFlags bit 1 error, bit 2 warning, else information. */
public class TemplateData {
    public String m_templateName;
    public String m_description;
    public int m_templateFlags;
    public long m_helpViolation;
    public TemplateArg[] m_args;
}
