package com.dec.vt.lib;

import java.util.ArrayDeque;
import java.util.LinkedHashMap;

/**
 * Part of the stand-in for the analysis server (see EventDB): what the events have told about one
 * object of the program (a thread, mutex, condition variable, key, read-write lock, or the system).
 */
class TraceObject {
    int m_type;
    long m_seq;
    String m_name, m_variable, m_kind, m_start, m_createdAt;
    boolean m_deleted;
    long m_createEvent, m_lastEvent, m_relationEvent;
    /** locks: holding thread -> {count, since, mode 2 exclusive or 4 shared, event} */
    LinkedHashMap<Long, long[]> m_holders = new LinkedHashMap<Long, long[]>();
    /** locks and conditions: waiting thread -> {since, event, mode} */
    LinkedHashMap<Long, long[]> m_waiters = new LinkedHashMap<Long, long[]>();
    /** threads: the object it is blocked on (type 0 when not blocked) and since when */
    int m_onType;
    long m_onSeq, m_onSince;
    /** counts for the statistics; hold time in microseconds */
    long m_events, m_locks, m_contentions, m_holdTime, m_waits, m_signals, m_sets;
    /** times of recent events or locks, for the rate statistics */
    ArrayDeque<Long> m_times = new ArrayDeque<Long>();

    TraceObject(int type, long seq) {
        m_type = type;
        m_seq = seq;
    }

    /** Notes a time for a rate, forgetting those older than the window. */
    void addTime(long t, long window) {
        m_times.addLast(t);
        while (!m_times.isEmpty() && m_times.peekFirst() < t - window)
            m_times.removeFirst();
    }

    /** events per second over the window before now, times 100 */
    long rate(long now, long window) {
        if (window <= 0)
            return 0;
        int n = 0;
        for (Long t : m_times)
            if (t >= now - window)
                n++;
        return n * 100000000L / window;
    }
}
