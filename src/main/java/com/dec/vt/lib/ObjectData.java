package com.dec.vt.lib;

/** An object of the analysed program: its sequence number within its type, and the type
 *  (18 mutex, 19 condition, 20 thread, 21 key, 22 read-write lock, -8 the system). */
public class ObjectData {
    public long m_seqNum;
    public int m_type;
}
