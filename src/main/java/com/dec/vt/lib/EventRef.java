package com.dec.vt.lib;

/** An event pattern: the event name, the calling function, the thread and the object. */
public class EventRef {
    public String m_eventName;
    public String m_caller;
    public ObjectRef m_thread;
    public ObjectRef m_object;
}
