package com.dec.vt.lib;

/** One object's value of a statistic, with its state and relations. */
public class ObjectStatistics {
    public long m_seqNum;
    public Attribute m_attr;
    public String m_state;
    public Relationship[] m_relations;
}
