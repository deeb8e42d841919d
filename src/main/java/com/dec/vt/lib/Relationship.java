package com.dec.vt.lib;

/** How an object stands to another: m_relationType 1 waits on a condition, 2 and 4 held by,
 *  8 thread blocked on. */
public class Relationship {
    public int m_relationType;
    public long m_seqNum;
    public int m_type;
    public long m_time;
}
