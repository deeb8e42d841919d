package com.dec.vt.lib;

/** One event as the event database delivers it. Arguments are read through EventDB.EventGet...Arg. */
public class EventData {
    /** sequence number of the event, from 1 */
    public long m_eventNum;
    /** time in microseconds from the start of the run */
    public long m_time;
    /** sequence number of the thread that made the event */
    public long m_thread;
    public String m_eventName;
    /** the event's object (its first object argument) and that object's type, 0 when none */
    public long m_object;
    public int m_objectType;
    /** index of the violated rule in the rule list, 0 when none */
    public int m_violatedRule;
    /** action bits: 1 alarm, 2 start recording, 4 stop recording, 8 image missing,
     *  0x10 run created, 0x20 time map alert, 0x40 out of memory, 0x80 object named */
    public int m_action;
    /** number of arguments, numbered from 1 */
    public int m_numArgs;
}
