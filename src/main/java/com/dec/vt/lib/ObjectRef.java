package com.dec.vt.lib;

/** A rule argument that names objects: m_expressionType 1 set name, 2 id, 3 start function,
 *  4 variable, 5 creator function, 7 display name. */
public class ObjectRef {
    public int m_objectType;
    public int m_expressionType;
    public String m_expression;
}
