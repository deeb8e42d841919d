package com.dec.vt.lib;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * STAND-IN for the analysis server of the original platform, which instrumented and ran
 * multithreaded programs and served their thread events to this tool. This class runs in-process
 * and computes everything (objects, relations, statistics, call stacks, rule violations) from the
 * event records it reads: from a trace file (FileOpen), from the standard output of a program it
 * starts (ProcessSetImage, ProcessInit, ProcessStart), or from the file an attached process writes
 * its standard output to (ProcessAttach follows /proc/PID/fd/1). Helpers: TraceRecord, TraceObject,
 * TraceInput.
 *
 * <h3>Trace record format</h3>
 * One record a line; lines that do not start with '@' (or do not parse) are skipped.
 * <pre>
 *   &#64; TIME THREAD EVENT ARG ARG ...
 * </pre>
 * TIME is in microseconds from the start of the run, THREAD the number of the thread that made the
 * event (threads are numbered from 1, main is 1), EVENT a name such as mutex.lock. Arguments are
 * separated by blanks and numbered from 1:
 * <ul>
 * <li>{@code mutex:N cond:N thread:N key:N rwlock:N}: object N (numbered from 1 per type) of type
 *     18 mutex, 19 condition variable, 20 thread, 21 key, 22 read-write lock. The first object
 *     argument is the event's object.</li>
 * <li>{@code "text"}: a string, type 10 ({@code \"} and {@code \\} escape).</li>
 * <li>{@code 42}, {@code -1}, {@code 0x5581a2c0}: an integer, type 4.</li>
 * <li>{@code loc:FILE:LINE:FUNCTION}: a source location, type 10; its long value is a number that
 *     AddressGetLocation maps back to a Location. An event's locations are its call stack,
 *     innermost first; a started or attached program's events keep the first N of them, N set by
 *     ProcessSetCollectedCalls (1 until set). FILE is kept as given: the tool finds a relative
 *     one in its source directories (Setup &gt; Source Directories) or the working directory.</li>
 * <li>anything else: a string, type 10.</li>
 * </ul>
 * Events the stand-in understands (others are delivered and counted only):
 * <pre>
 *   trace.create PID "IMAGE" [CPUS]    opens a run (action 0x10; image name is string argument 2)
 *   trace.destroy [STATUS]             the run ended normally
 *   name OBJ "NAME"                    names an object (action 0x80; name in string argument 2)
 *   thread.create thread:N ["START"]   also mutex.init, cond.init, rwlock.init OBJ ["VARIABLE"],
 *                                      mutex.init mutex:N "VARIABLE" "normal|recursive|errorcheck",
 *                                      key.create key:N ["VARIABLE"] ["DESTRUCTOR"]
 *   thread.exit [thread:N]             the thread ends; thread.join thread:N blocks until it does
 *   mutex.lock / mutex.trylock OBJ     acquires a free mutex, or (lock) blocks: a contention;
 *   rwlock.rdlock / rwlock.wrlock      the same for read-write locks (tryrdlock, trywrlock)
 *   mutex.locked / rwlock.locked OBJ   a blocked thread got the lock
 *   mutex.unlock / rwlock.unlock OBJ   releases it
 *   cond.wait / cond.timedwait cond:N mutex:M   releases M and waits on N
 *   cond.signal / cond.broadcast cond:N
 *   cond.wakeup cond:N mutex:M         the waiter woke and holds M again (or blocks on it)
 *   key.setspecific key:N VALUE
 *   mutex.destroy, cond.destroy, rwlock.destroy, key.delete OBJ
 * </pre>
 * Event classes for ProcessEnableEvents (live runs only): thread. 0x1, mutex. 0x2, key. 0x4,
 * cond. 0x8, rwlock. 0x10, once. 0x20, sched. 0x40, libc. 0x1000; other events always pass.
 * <p>
 * Rule templates (RuleGetTemplates): UnlockNotHeld (no argument, error), LongHold (seconds, a
 * number, warning: checked when the lock is released; the releasing event gets one more argument,
 * type 4, the number of the event that took the lock, which its message shows as a table with %t),
 * FunctionEvent (a function, program reference, information: the event's innermost location is in
 * that function; the library is not compared, the stand-in knows one program library).
 */
public class EventDB {
    static final int[] TYPES = { 18, 19, 20, 21, 22 };

    /** statistics: name, the types that have it, attribute type, interval in microseconds, flags */
    static final String[] STAT_NAMES = { "Events", "Event rate", "Threads", "Locks held", "Locks",
        "Contentions", "Hold time", "Lock rate", "Waits", "Signals", "Waiters", "Values set" };
    static final int[][] STAT_TYPES = { { 20, -8 }, { -8 }, { -8 }, { 20 }, { 18, 22 }, { 18, 22 },
        { 18, 22 }, { 18, 22 }, { 19 }, { 19 }, { 19 }, { 21 } };
    static final int[] STAT_ATTR_TYPES = { 4, -5, 4, 4, 4, 4, -6, -5, 4, 4, 4, 4 };

    private String m_host, m_user;
    private volatile boolean m_exited;
    private String m_workDir = System.getProperty("user.dir");
    private String m_image, m_imageName = "", m_traceFile = "", m_runState = "None";
    private volatile TraceInput m_input;
    private int m_eventMask = 0xFFFF, m_cacheSize = 100000, m_callDepth = 1;
    private long m_pid, m_cpus, m_now, m_violations;

    private final ArrayList<TraceRecord> m_events = new ArrayList<TraceRecord>();
    private long m_firstEvent = 1, m_numEvents;
    private TraceRecord m_current;
    private final HashMap<Integer, TreeMap<Long, TraceObject>> m_objects = new HashMap<Integer, TreeMap<Long, TraceObject>>();
    private TraceObject m_system = new TraceObject(-8, 1);

    private final ArrayList<Location> m_locs = new ArrayList<Location>();
    private final HashMap<String, Long> m_locIds = new HashMap<String, Long>();
    private final TreeMap<String, TreeSet<String>> m_functions = new TreeMap<String, TreeSet<String>>();

    private Vector m_rules = new Vector();
    private final HashSet<Integer> m_suppressed = new HashSet<Integer>();
    private TemplateData[] m_templates;

    private final long[] m_statIntervals = new long[STAT_NAMES.length];
    private final long[] m_statFlags = new long[STAT_NAMES.length];

    private Writer m_log;
    private String m_logName;
    private boolean m_logging;

    /** set while an event is applied, for the rule checks */
    private boolean m_unlockNotHeld;
    private long m_heldFor, m_heldFrom;

    public EventDB(String host, String user, String password, RemoteExec re) {
        m_host = host;
        m_user = user;
        for (int i = 0; i < STAT_NAMES.length; i++) {
            m_statFlags[i] = i == 0 ? 5 : 1;
            m_statIntervals[i] = STAT_ATTR_TYPES[i] == -5 ? 1000000 : 0;
        }
        m_templates = makeTemplates();
        reset();
    }

    // ------------------------------------------------------------------ sources

    /** Opens a trace file for playing. */
    public void FileOpen(String name) throws FileNotFoundException, SecurityException, IOException, LogFileException {
        if (m_exited)
            throw new IOException("the event server has exited");
        File f = new File(name);
        if (!f.exists())
            throw new FileNotFoundException(name);
        if (!f.canRead())
            throw new SecurityException(name + " cannot be read");
        if (f.isDirectory())
            throw new LogFileException(name + " is a directory");
        List<String> lines;
        try {
            lines = Files.readAllLines(f.toPath(), StandardCharsets.UTF_8);
        } catch (java.nio.charset.CharacterCodingException e) {
            throw new LogFileException(name + " is not a text file");
        } catch (java.io.IOException e) {
            throw new IOException(name + ": " + e.getMessage());
        }
        synchronized (this) {
            stopInput();
            reset();
            m_traceFile = f.getAbsolutePath();
            m_functions.clear();
            boolean any = false;
            for (String line : lines) {
                TraceRecord r = TraceRecord.parse(line, this);
                if (r == null)
                    continue;
                any = true;
                addSymbols(r);
                if (r.m_eventName.equals("trace.create") && r.string(1) != null)
                    m_imageName = baseName(r.string(1));
            }
            m_input = new TraceInput(any ? lines : new ArrayList<String>());
            m_runState = "Loaded";
            if (!any)
                throw new LogFileException(name + " holds no trace records");
        }
    }

    public void ProcessSetWorkingDir(String dir) throws FileNotFoundException, SecurityException {
        File d = new File(dir).getAbsoluteFile();
        if (!d.isDirectory())
            throw new FileNotFoundException(dir);
        if (!d.canRead() || !d.canExecute())
            throw new SecurityException(dir + " cannot be entered");
        m_workDir = d.getAbsolutePath();
    }

    public String getWorkingDirectory() {
        return m_workDir;
    }

    /** Sets the program to run and learns its functions from the records it contains, if any. */
    public void ProcessSetImage(String image) throws NoSymbolException, VTException {
        checkAlive();
        File f = resolve(image);
        synchronized (this) {
            m_image = f.getAbsolutePath();
            m_imageName = f.getName();
            m_functions.clear();
            if (!f.isFile())
                throw new NoSymbolException(image + " does not exist");
            if (f.length() > (8 << 20))
                return;
            try {
                String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1);
                Matcher m = Pattern.compile("loc:(\\S+):\\d+:(\\w+)").matcher(text);
                while (m.find())
                    addSymbol(m.group(2), m.group(1));
                m = Pattern.compile("trace\\.create\\s+\\S+\\s+\"([^\"]+)\"").matcher(text);
                if (m.find())
                    m_imageName = baseName(m.group(1));
            } catch (java.io.IOException e) {
                throw new NoSymbolException(image + ": " + e.getMessage());
            }
        }
    }

    /** Prepares a run of the image: checks it and forgets the last run. */
    public void ProcessInit(String[] argv, String[] envp) throws VTException {
        checkAlive();
        if (m_image == null)
            throw new BadValueException("Image not set");
        if (!new File(m_image).isFile())
            throw new FileNotFoundException(m_image);
        synchronized (this) {
            stopInput();
            reset();
            m_traceFile = "";
        }
    }

    /** Starts the image in the working directory; its standard output is the event stream. */
    public void ProcessStart(String[] argv, String[] envp) throws VTException {
        checkAlive();
        if (m_image == null)
            throw new BadValueException("Image not set");
        ArrayList<String> cmd = new ArrayList<String>();
        cmd.add(m_image);
        for (int i = 0; argv != null && i < argv.length; i++)
            if (argv[i] != null)
                cmd.add(argv[i]);
        ProcessBuilder pb = new ProcessBuilder(cmd).directory(new File(m_workDir));
        pb.redirectError(ProcessBuilder.Redirect.INHERIT);
        for (int i = 0; envp != null && i < envp.length; i++) {
            int eq = envp[i] == null ? -1 : envp[i].indexOf('=');
            if (eq > 0)
                pb.environment().put(envp[i].substring(0, eq), envp[i].substring(eq + 1));
        }
        Process p;
        try {
            p = pb.start();
            p.getOutputStream().close();
        } catch (java.io.IOException e) {
            if (!new File(m_image).exists())
                throw new FileNotFoundException(m_image);
            throw new ProcessException("cannot start " + m_image + ": " + e.getMessage());
        }
        long pid = 0;
        try {
            pid = ((Number) Process.class.getMethod("pid").invoke(p)).longValue();
        } catch (Exception e) {
        }
        synchronized (this) {
            m_input = new TraceInput(p, pid);
            m_pid = pid;
            m_runState = "Running";
        }
    }

    /** Follows the standard output of process pid, which must go to a file. */
    public void ProcessAttach(int pid) throws NYIException, BrokenConnectException, InvalidDataException, VTException {
        checkAlive();
        if (!TraceInput.processExists(pid))
            throw new ProcessException("there is no process " + pid);
        Path target;
        try {
            target = Files.readSymbolicLink(new File("/proc/" + pid + "/fd/1").toPath());
        } catch (Exception e) {
            throw new SecurityException("the output of process " + pid + " cannot be read");
        }
        File f = target.toFile();
        if (!f.isFile())
            throw new InvalidDataException("the output of process " + pid + " is not a file: " + target);
        if (!f.canRead())
            throw new SecurityException(target + " cannot be read");
        synchronized (this) {
            stopInput();
            reset();
            m_traceFile = f.getAbsolutePath();
            m_pid = pid;
            m_input = new TraceInput(f, pid);
            m_runState = "Running";
        }
    }

    public void ProcessTerminate() throws ProcessException {
        runningInput().terminate();
        synchronized (this) {
            m_runState = "Terminated";
        }
    }

    /** Hands the process to gdb, which prints the stacks of its threads; 0 when gdb started. */
    public int ProcessDisplayDebug(int flags) throws ProcessException {
        TraceInput in = runningInput();
        long pid = in.m_pid != 0 ? in.m_pid : m_pid;
        if (pid == 0)
            throw new ProcessException("no process is running");
        if (findInPath("gdb") == null)
            return 1;
        try {
            final Process p = new ProcessBuilder("gdb", "-batch", "-p", Long.toString(pid), "-ex", "thread apply all bt")
                .redirectErrorStream(true).start();
            new Thread("EventDB debugger output") {
                public void run() {
                    try {
                        BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
                        for (String l; (l = r.readLine()) != null; )
                            System.out.println(l);
                    } catch (java.io.IOException e) {
                    }
                }
            }.start();
        } catch (java.io.IOException e) {
            throw new ProcessException("cannot start gdb: " + e.getMessage());
        }
        return 0;
    }

    public void VTServerExit() throws VTException {
        checkAlive();
        m_exited = true;
        synchronized (this) {
            stopInput();
            FileClose();
        }
    }

    public boolean ProcessNeedsInstrumentation() {
        return false;
    }

    public boolean ProcessAlreadyInstrumented() {
        return false;
    }

    public String ProcessGetDefaultInstrumentation() {
        return "";
    }

    public String ProcessGetPreviousInstrumentation() {
        return "";
    }

    public void ProcessSetWindow(int x, int y) {
    }

    public void ProcessEnableEvents(int mask) throws VTException {
        m_eventMask = mask;
    }

    public void ProcessEnableSynchEvents(int mask) throws VTException {
    }

    /** Events of a started or attached program keep at most depth locations (0: none). */
    public void ProcessSetCollectedCalls(int depth) throws VTException {
        if (depth < 0)
            throw new BadValueException("call depth " + depth);
        m_callDepth = depth;
    }

    public void ProcessSetDiskBufferSize(int mb) throws VTException {
        if (mb < 0)
            throw new BadValueException("disk buffer " + mb);
    }

    public synchronized void SetCacheSize(int events) {
        if (events > 0)
            m_cacheSize = events;
    }

    // ------------------------------------------------------------------ events

    /** The next event, null if none came within timeout ms; EOFException at the end of the run. */
    public EventData EventGetNext(long timeout) throws EOFException, IOException, VTException {
        checkAlive();
        long end = System.currentTimeMillis() + timeout;
        for (;;) {
            TraceInput in = m_input;
            if (in == null || in.ended())
                throw new EOFException();
            String line = in.poll(Math.max(0, end - System.currentTimeMillis()));
            if (line == null) {
                if (in != m_input)
                    continue;           // a new run was opened meanwhile
                if (in.ended()) {
                    synchronized (this) {
                        if (in.isLive() && m_runState.equals("Running"))
                            m_runState = "Terminated";
                    }
                    throw new EOFException();
                }
                return null;
            }
            synchronized (this) {
                if (in != m_input)
                    continue;
                TraceRecord r = TraceRecord.parse(line, this);
                if (r == null) {
                    if (in.isLive() && line.trim().length() > 0)
                        System.out.println(line);       // the program's own output
                    continue;
                }
                if (in.isLive() && (eventClass(r.m_eventName) & m_eventMask) == 0)
                    continue;
                deliver(r, in.isLive());
                return r;
            }
        }
    }

    public synchronized EventData EventGetCurrent() throws BadValueException {
        if (m_current == null)
            throw new BadValueException("no event yet");
        return m_current;
    }

    public synchronized EventData EventGetData(long eventNum) throws OutOfScopeException, IOException {
        if (eventNum < m_firstEvent || eventNum > m_numEvents)
            throw new OutOfScopeException("event " + eventNum + " is not held");
        return m_events.get((int) (eventNum - m_firstEvent));
    }

    public void EventAck(int flags) throws OutOfScopeException, AckFailException {
        if (m_current == null)
            throw new OutOfScopeException("no event to acknowledge");
    }

    public synchronized int EventGetArgType(EventData ed, int arg) throws VTException {
        return record(ed, arg).m_types[arg - 1];
    }

    /** Text of an argument: a string, a location "file:line function", an object's name, a number. */
    public synchronized String EventGetStringArg(EventData ed, int arg) throws VTException {
        TraceRecord r = record(ed, arg);
        return r.m_kinds[arg - 1] == TraceRecord.OBJ ? objName(r.m_types[arg - 1], r.m_longs[arg - 1]) : r.m_strs[arg - 1];
    }

    /** Value of an argument: an object's number, an integer, a location's address; 0 for text. */
    public synchronized long EventGetLongArg(EventData ed, int arg) throws VTException {
        return record(ed, arg).m_longs[arg - 1];
    }

    /** An argument as display text, "" when there is no such argument. */
    public synchronized String EventGetArgText(EventData ed, int arg) {
        try {
            return EventGetStringArg(ed, arg);
        } catch (VTException e) {
            return "";
        }
    }

    /** The call stack of an event from its location arguments, innermost first. */
    public synchronized Location[] EventGetCallStack(long eventNum) throws VTException {
        TraceRecord r = (TraceRecord) EventGetData(eventNum);
        ArrayList<Location> l = new ArrayList<Location>();
        for (int i = 0; i < r.m_numArgs; i++)
            if (r.m_kinds[i] == TraceRecord.LOC)
                l.add(location(r.m_longs[i]));
        return l.toArray(new Location[l.size()]);
    }

    /** The location of an address from a location argument; an empty Location for any other. */
    public synchronized Location AddressGetLocation(long addr) throws VTException {
        if (addr < 1 || addr > m_locs.size())
            return new Location(null, 0, null);
        return location(addr);
    }

    public synchronized String EventGetViolationFormat(EventData ed) throws BadValueException {
        TraceRecord r = recordOf(ed);
        if (r == null || r.m_format == null)
            throw new BadValueException("the event broke no rule");
        return r.m_format;
    }

    // ------------------------------------------------------------------ recording

    /** Opens a trace file for recording the events of a live run delivered while logging is on. */
    public synchronized void FileCreate(String name) throws VTException {
        FileClose();
        try {
            m_log = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(name), StandardCharsets.UTF_8));
            m_log.write("# trace recorded by the EventDB stand-in; record format: see EventDB\n");
            m_log.flush();
            m_logName = new File(name).getAbsolutePath();
        } catch (java.io.IOException e) {
            m_log = null;
            throw new IOException(name + ": " + e.getMessage());
        }
    }

    public synchronized void FileSetLogging(boolean on) {
        m_logging = on;
    }

    public synchronized void FileClose() {
        if (m_log != null) {
            try {
                m_log.close();
            } catch (java.io.IOException e) {
            }
        }
        m_log = null;
        m_logName = null;
        m_logging = false;
    }

    // ------------------------------------------------------------------ objects

    /** Numbers of the objects of a type; flags bit 2 adds deleted objects. */
    public synchronized long[] ObjectGetAll(int type, int flags) throws BadValueException {
        if (type == -8)
            return new long[] { 1 };
        if (!isType(type))
            throw new BadValueException("object type " + type);
        ArrayList<TraceObject> l = objects(type, (flags & 2) != 0);
        long[] a = new long[l.size()];
        for (int i = 0; i < a.length; i++)
            a[i] = l.get(i).m_seq;
        return a;
    }

    public synchronized long ObjectGetCreationEvent(ObjectData od) throws NoSuchObjectException {
        return find(od).m_createEvent;
    }

    public synchronized long ObjectGetLastEvent(ObjectData od) throws NoSuchObjectException {
        return find(od).m_lastEvent;
    }

    /** The event of the object's current relation (lock, wait), or its last event. */
    public synchronized long ObjectGetRelationEvent(ObjectData od) throws NoSuchObjectException {
        TraceObject o = find(od);
        return o.m_relationEvent != 0 ? o.m_relationEvent : o.m_lastEvent;
    }

    public synchronized Attribute[] ObjectGetAttributes(ObjectData od) throws BadValueException, NoSuchObjectException, OutOfScopeException {
        ArrayList<Attribute> a = new ArrayList<Attribute>();
        if (od.m_type == -8) {
            text(a, "Program", m_imageName);
            text(a, "Trace file", m_traceFile);
            text(a, "Recording", m_logName == null ? "" : m_logName);
            text(a, "State", m_runState);
            num(a, "Process id", m_pid);
            num(a, "Events", m_numEvents);
            num(a, "Threads", objects(20, false).size());
            num(a, "Mutexes", objects(18, false).size());
            num(a, "Condition variables", objects(19, false).size());
            num(a, "Read-write locks", objects(22, false).size());
            num(a, "Keys", objects(21, false).size());
            num(a, "Violations", m_violations);
            num(a, "CPUs", m_cpus);
            text(a, "Elapsed time", seconds(m_now) + " s");
            text(a, "Host", m_host == null ? "localhost" : m_host);
            return a.toArray(new Attribute[a.size()]);
        }
        if (!isType(od.m_type))
            throw new BadValueException("object type " + od.m_type);
        TraceObject o = find(od);
        if (o.m_name != null)
            text(a, "Name", o.m_name);
        num(a, "Id", o.m_seq);
        text(a, "State", state(o));
        if (o.m_variable != null)
            text(a, "Variable", o.m_variable);
        if (o.m_type == 20 && o.m_start != null)
            text(a, "Start routine", o.m_start);
        if (o.m_type == 18)
            text(a, "Kind", o.m_kind == null ? "normal" : o.m_kind);
        if (o.m_type == 18 || o.m_type == 22)
            text(a, "Holder", names(o.m_holders, o.m_type == 22));
        if (o.m_type == 20)
            text(a, "Waiting", o.m_onType == 0 ? "no" : "on " + objName(o.m_onType, o.m_onSeq));
        else if (o.m_type != 21)
            text(a, "Waiting", names(o.m_waiters, false));
        if (o.m_createdAt != null)
            text(a, "Created at", o.m_createdAt);
        TraceRecord last = held(o.m_lastEvent);
        text(a, "Last event", last == null ? Long.toString(o.m_lastEvent) : o.m_lastEvent + " " + last.m_eventName);
        return a.toArray(new Attribute[a.size()]);
    }

    /** The object's enabled statistics. */
    public synchronized Attribute[] ObjectGetStatistics(ObjectData od) throws NoSuchObjectException, OutOfScopeException {
        TraceObject o = find(od);
        ArrayList<Attribute> a = new ArrayList<Attribute>();
        for (int i = 0; i < STAT_NAMES.length; i++)
            if (hasStat(i, od.m_type) && (m_statFlags[i] & 1) != 0)
                a.add(stat(o, i));
        return a.toArray(new Attribute[a.size()]);
    }

    /** Statistic names: (0, 0) all; (type, 2) those of a type; (type, 1) the enabled ones of a type. */
    public synchronized String[] ObjectGetStatisticNames(int type, int which) throws BadValueException {
        if (type != 0 && type != -8 && !isType(type))
            throw new BadValueException("object type " + type);
        ArrayList<String> l = new ArrayList<String>();
        for (int i = 0; i < STAT_NAMES.length; i++)
            if ((type == 0 || hasStat(i, type)) && (which != 1 || (m_statFlags[i] & 1) != 0))
                l.add(STAT_NAMES[i]);
        return l.toArray(new String[l.size()]);
    }

    /** intervals in microseconds, in the order of ObjectGetStatisticNames(0, 0); 0: none */
    public synchronized long[] ObjectGetStatisticIntervals() {
        return m_statIntervals.clone();
    }

    /** flags in the order of ObjectGetStatisticNames(0, 0): 1 enabled, 4 always on */
    public synchronized long[] ObjectGetStatisticFlags() {
        return m_statFlags.clone();
    }

    public synchronized void ObjectSetStatisticOptions(int type, String name, int on) throws VTException {
        int i = statIndex(name);
        if ((m_statFlags[i] & 4) == 0)
            m_statFlags[i] = on != 0 ? m_statFlags[i] | 1 : m_statFlags[i] & ~1L;
    }

    public synchronized void ObjectSetStatisticInterval(String name, int micros) throws VTException {
        int i = statIndex(name);
        if (micros <= 0)
            throw new BadValueException("interval " + micros);
        if (m_statIntervals[i] != 0)
            m_statIntervals[i] = micros;
    }

    /**
     * The objects of a type whose statistic compares with value: operator 1 ==, 2 &lt;, 3 &gt;,
     * 4 &gt;=, 5 &lt;=, compared in the statistic's units; an empty value selects all. Flags bit 2
     * adds deleted objects.
     */
    public synchronized ObjectStatistics[] ObjectGetAllByStatistic(int type, String name, int operator, String value, int flags)
        throws BadValueException {
        int s = statIndex(name);
        if (!hasStat(s, type))
            throw new BadValueException(name + " is not a statistic of type " + type);
        double v = 0;
        boolean all = value == null || value.trim().length() == 0;
        if (!all) {
            try {
                v = Double.parseDouble(value.trim());
            } catch (NumberFormatException e) {
                throw new BadValueException("not a number: " + value);
            }
        }
        if (operator < 1 || operator > 5)
            throw new BadValueException("operator " + operator);
        if (!isType(type))
            throw new BadValueException("object type " + type);
        ArrayList<ObjectStatistics> res = new ArrayList<ObjectStatistics>();
        for (TraceObject o : objects(type, (flags & 2) != 0)) {
            Attribute a = stat(o, s);
            double x = scaled(a.m_type, a.m_long);
            boolean ok = all || (operator == 1 ? x == v : operator == 2 ? x < v : operator == 3 ? x > v
                : operator == 4 ? x >= v : x <= v);
            if (!ok)
                continue;
            ObjectStatistics os = new ObjectStatistics();
            os.m_seqNum = o.m_seq;
            os.m_attr = a;
            os.m_state = state(o);
            os.m_relations = relations(o);
            res.add(os);
        }
        return res.toArray(new ObjectStatistics[res.size()]);
    }

    /**
     * Counts: [0] events, [1] threads, [2] threads not blocked, [3] mutexes, [4] read-write locks,
     * [5] condition variables, [6] violations, [7] keys, [12] active CPUs, [13] system flags.
     * Selector 2 gives totals (deleted objects too), any other the current counts.
     */
    public synchronized long[] SummaryGet(int selector, int showSystem) throws BadValueException {
        boolean total = selector == 2;
        long[] s = new long[16];
        s[0] = m_numEvents;
        s[1] = objects(20, total).size();
        for (TraceObject t : objects(20, false))
            if (t.m_onType == 0)
                s[2]++;
        s[3] = objects(18, total).size();
        s[4] = objects(22, total).size();
        s[5] = objects(19, total).size();
        s[6] = m_violations;
        s[7] = objects(21, total).size();
        s[12] = m_cpus;
        s[13] = 0;
        return s;
    }

    // ------------------------------------------------------------------ symbols and sources

    /** Selector 25: the program the loaded records name, if any; selector 6: the functions matching name, library and file patterns. */
    public synchronized String[] SymbolFind(int selector, String name, String library, String file) throws BadValueException {
        if (selector == 25)
            return m_imageName.length() == 0 ? new String[0] : new String[] { m_imageName };
        if (selector != 6)
            throw new BadValueException("symbol selector " + selector);
        ArrayList<String> l = new ArrayList<String>();
        Pattern np = glob(name), fp = glob(file);
        for (Map.Entry<String, TreeSet<String>> e : m_functions.entrySet()) {
            if (!np.matcher(e.getKey()).matches())
                continue;
            for (String f : e.getValue()) {
                if (fp.matcher(f).matches() || fp.matcher(new File(f).getName()).matches()) {
                    l.add(e.getKey());
                    break;
                }
            }
        }
        return l.toArray(new String[l.size()]);
    }

    /** Whether the records loaded name the function (the library is not compared). */
    public synchronized boolean SymbolExists(String library, String function) {
        return function != null && m_functions.containsKey(function);
    }

    public char[] getContents(String name) throws FileNotFoundException, IOException {
        File f = resolve(name);
        if (!f.isFile())
            throw new FileNotFoundException(name);
        try {
            return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).toCharArray();
        } catch (java.io.IOException e) {
            throw new IOException(name + ": " + e.getMessage());
        }
    }

    // ------------------------------------------------------------------ rules

    public TemplateData[] RuleGetTemplates() {
        return m_templates.clone();
    }

    /** Element i is the Rule that violations report as index i; element 0 is unused. */
    public synchronized void RuleSetRules(Vector rules) {
        m_rules = rules == null ? new Vector() : (Vector) rules.clone();
    }

    public synchronized void RuleSuppress(int index) {
        m_suppressed.add(index);
    }

    public synchronized void RuleResetSuppressed() {
        m_suppressed.clear();
    }

    private static TemplateData[] makeTemplates() {
        TemplateData t1 = template("UnlockNotHeld", "A thread unlocks a mutex or read-write lock that it does not hold",
            1, 1601);
        TemplateData t2 = template("LongHold", "A mutex or read-write lock is held longer than a number of seconds",
            2, 1602);
        t2.m_args = new TemplateArg[] { arg("seconds", "The longest time a lock may be held, in seconds", -5) };
        TemplateData t3 = template("FunctionEvent", "A function makes a thread event", 0, 1603);
        t3.m_args = new TemplateArg[] { arg("function", "The function whose thread events are reported", -2) };
        return new TemplateData[] { t1, t2, t3 };
    }

    private static TemplateData template(String name, String descr, int flags, long help) {
        TemplateData t = new TemplateData();
        t.m_templateName = name;
        t.m_description = descr;
        t.m_templateFlags = flags;
        t.m_helpViolation = help;
        t.m_args = new TemplateArg[0];
        return t;
    }

    private static TemplateArg arg(String name, String descr, int type) {
        TemplateArg a = new TemplateArg();
        a.m_name = name;
        a.m_description = descr;
        a.m_type = type;
        return a;
    }

    /** Checks the enabled rules against a delivered event; the first one broken marks it. */
    private void checkRules(TraceRecord r) {
        String thr = clean(objName(20, r.m_thread));
        for (int i = 1; i < m_rules.size(); i++) {
            Object e = m_rules.elementAt(i);
            if (!(e instanceof Rule) || !((Rule) e).m_enabled || m_suppressed.contains(i))
                continue;
            Rule rule = (Rule) e;
            String t = rule.m_templateName, f = null;
            if ("UnlockNotHeld".equals(t) && m_unlockNotHeld) {
                f = format(r, "", " was unlocked by " + thr + ", which does not hold it,", 0, ".%r");
            } else if ("LongHold".equals(t) && m_heldFor >= 0) {
                double limit = number(rule);
                if (limit >= 0 && m_heldFor > limit * 1e6) {
                    f = format(r, "", " was held by " + thr + " for " + seconds(m_heldFor)
                        + " seconds, longer than the limit of " + number(limit) + " seconds,", r.m_numArgs,
                        ".%lThe lock was taken by the first event below and released by the second:%t%r");
                    r.addArg(m_heldFrom);
                }
            } else if ("FunctionEvent".equals(t)) {
                String fn = function(rule);
                int li = r.first(TraceRecord.LOC);
                if (fn != null && li > 0 && fn.equals(location(r.m_longs[li - 1]).m_function))
                    f = format(r, "Function " + clean(fn) + " made the event " + clean(r.m_eventName)
                        + (r.m_objectType != 0 ? " on " : ""), "", 0, ".%r");
            }
            if (f != null) {
                r.m_violatedRule = i;
                r.m_action |= rule.m_action;
                r.m_format = f;
                m_violations++;
                return;
            }
        }
    }

    /**
     * A message: pre, the event's object (%s), post, " at" its location (%s), then end; other
     * arguments up to at least argument skipTo are skipped (%x).
     */
    private static String format(TraceRecord r, String pre, String post, int skipTo, String end) {
        int oi = r.first(TraceRecord.OBJ), li = r.first(TraceRecord.LOC);
        StringBuilder f = new StringBuilder(oi == 0 ? pre + post : "");
        for (int i = 1; i <= Math.max(Math.max(oi, li), skipTo); i++) {
            if (i == oi)
                f.append(pre).append("%s").append(post);
            else if (i == li)
                f.append(" at %s");
            else
                f.append("%x");
        }
        return f.append(end).toString();
    }

    private static double number(Rule rule) {
        Value v = firstArg(rule);
        if (v == null)
            return -1;
        switch (v.m_type) {
        case -5:
        case -6:
        case 4:
        case 5:
            return scaled(v.m_type, v.m_long);
        default:
            try {
                return Double.parseDouble(v.m_string.trim());
            } catch (RuntimeException e) {
                return -1;
            }
        }
    }

    private static String function(Rule rule) {
        Value v = firstArg(rule);
        if (v == null)
            return null;
        return v.m_progRef != null ? v.m_progRef.m_value : v.m_string;
    }

    private static Value firstArg(Rule rule) {
        return rule.m_args == null || rule.m_args.length == 0 ? null : rule.m_args[0];
    }

    // ------------------------------------------------------------------ applying events

    /** Numbers, applies, checks and keeps a new event; records it if it comes from a live run. */
    private void deliver(TraceRecord r, boolean live) {
        if (live)
            r.keepFrames(m_callDepth);
        r.m_eventNum = ++m_numEvents;
        apply(r);
        checkRules(r);
        m_current = r;
        m_events.add(r);
        if (m_events.size() > m_cacheSize + m_cacheSize / 2) {
            int drop = m_events.size() - m_cacheSize;
            m_events.subList(0, drop).clear();
            m_firstEvent += drop;
        }
        if (live && m_logging && m_log != null) {
            try {
                m_log.write(r.toLine(this));
                m_log.write('\n');
                m_log.flush();
            } catch (java.io.IOException e) {
                m_logging = false;
            }
        }
    }

    private void apply(TraceRecord r) {
        long t = r.m_time, num = r.m_eventNum;
        m_now = t;
        m_unlockNotHeld = false;
        m_heldFor = -1;
        addSymbols(r);
        m_system.addTime(t, m_statIntervals[1]);
        TraceObject th = r.m_thread > 0 ? obj(20, r.m_thread, num) : null;
        if (th != null) {
            th.m_events++;
            th.m_lastEvent = num;
        }
        for (int i = 0; i < r.m_numArgs; i++)
            if (r.m_kinds[i] == TraceRecord.OBJ)
                obj(r.m_types[i], r.m_longs[i], num).m_lastEvent = num;
        String n = r.m_eventName, op = n.substring(n.indexOf('.') + 1);
        TraceObject o = r.m_objectType != 0 ? obj(r.m_objectType, r.m_object, num) : n.startsWith("thread.") ? th : null;
        long[] second = r.object(2);
        TraceObject o2 = second == null ? null : obj((int) second[0], second[1], num);
        if (n.equals("trace.create")) {
            r.m_action |= 0x10;
            if (r.string(1) != null)
                m_imageName = baseName(r.string(1));
            int pi = 0;
            for (int i = 0; i < r.m_numArgs; i++) {
                if (r.m_kinds[i] == TraceRecord.INT) {
                    if (pi++ == 0)
                        m_pid = r.m_longs[i];
                    else
                        m_cpus = r.m_longs[i];
                }
            }
        } else if (n.equals("trace.destroy")) {
            m_runState = "Completed";
        } else if (n.equals("name")) {
            r.m_action |= 0x80;
            if (o != null && r.string(1) != null)
                o.m_name = r.string(1);
        } else if (o == null || th == null) {
            return;
        } else if (op.equals("create") || op.equals("init")) {
            o.m_deleted = false;
            o.m_createEvent = num;
            int li = r.first(TraceRecord.LOC);
            if (li > 0)
                o.m_createdAt = r.m_strs[li - 1];
            if (o.m_type == 20)
                o.m_start = r.string(1);
            else
                o.m_variable = r.string(1);
            if (o.m_type == 18 && r.string(2) != null)
                o.m_kind = r.string(2);
        } else if (op.equals("destroy") || op.equals("delete")) {
            o.m_deleted = true;
        } else if (op.equals("exit")) {
            o.m_deleted = true;
            o.m_onType = 0;
            for (TraceObject w : m_objects.get(20).values())
                if (w.m_onType == 20 && w.m_onSeq == o.m_seq)
                    w.m_onType = 0;
        } else if (op.equals("join")) {
            if (!o.m_deleted && o != th)
                block(th, o, t, num);
        } else if (op.equals("lock") || op.equals("rdlock") || op.equals("wrlock") || op.startsWith("try")) {
            int mode = op.indexOf("rd") >= 0 ? 4 : 2;
            if (free(o, th, mode))
                acquire(o, th, mode, t, num);
            else if (!op.startsWith("try")) {
                o.m_contentions++;
                o.m_waiters.put(th.m_seq, new long[] { t, num, mode });
                block(th, o, t, num);
            }
        } else if (op.equals("locked")) {
            long[] w = o.m_waiters.remove(th.m_seq);
            th.m_onType = 0;
            acquire(o, th, w == null ? 2 : (int) w[2], t, num);
        } else if (op.equals("unlock")) {
            release(o, th, t, true);
        } else if (op.equals("wait") || op.equals("timedwait")) {
            if (o2 != null)
                release(o2, th, t, false);
            o.m_waits++;
            o.m_waiters.put(th.m_seq, new long[] { t, num, 0 });
            o.m_relationEvent = num;
            block(th, o, t, num);
        } else if (op.equals("signal") || op.equals("broadcast")) {
            o.m_signals++;
        } else if (op.equals("wakeup")) {
            o.m_waiters.remove(th.m_seq);
            th.m_onType = 0;
            if (o2 != null) {
                if (free(o2, th, 2))
                    acquire(o2, th, 2, t, num);
                else {
                    o2.m_contentions++;
                    o2.m_waiters.put(th.m_seq, new long[] { t, num, 2 });
                    block(th, o2, t, num);
                }
            }
        } else if (op.equals("setspecific")) {
            o.m_sets++;
        }
    }

    private static boolean free(TraceObject o, TraceObject th, int mode) {
        for (Map.Entry<Long, long[]> h : o.m_holders.entrySet())
            if (h.getKey() != th.m_seq && (mode == 2 || h.getValue()[2] == 2))
                return false;
        return true;
    }

    private void acquire(TraceObject o, TraceObject th, int mode, long t, long num) {
        long[] h = o.m_holders.get(th.m_seq);
        if (h == null)
            o.m_holders.put(th.m_seq, new long[] { 1, t, mode, num });
        else
            h[0]++;
        o.m_locks++;
        o.addTime(t, m_statIntervals[7]);
        o.m_relationEvent = num;
        th.m_relationEvent = num;
    }

    private void release(TraceObject o, TraceObject th, long t, boolean check) {
        long[] h = o.m_holders.get(th.m_seq);
        if (h == null) {
            m_unlockNotHeld |= check;
            return;
        }
        if (--h[0] > 0)
            return;
        o.m_holders.remove(th.m_seq);
        o.m_holdTime += t - h[1];
        if (check) {
            m_heldFor = t - h[1];
            m_heldFrom = h[3];
        }
    }

    private static void block(TraceObject th, TraceObject on, long t, long num) {
        th.m_onType = on.m_type;
        th.m_onSeq = on.m_seq;
        th.m_onSince = t;
        th.m_relationEvent = num;
    }

    // ------------------------------------------------------------------ helpers

    private void reset() {
        m_events.clear();
        m_firstEvent = 1;
        m_numEvents = 0;
        m_current = null;
        m_objects.clear();
        for (int t : TYPES)
            m_objects.put(t, new TreeMap<Long, TraceObject>());
        m_system = new TraceObject(-8, 1);
        m_violations = 0;
        m_pid = 0;
        m_now = 0;
        m_cpus = Runtime.getRuntime().availableProcessors();
        m_runState = "None";
    }

    private void stopInput() {
        if (m_input != null)
            m_input.close();
        m_input = null;
    }

    /** the input of a live run whose program is still running */
    private TraceInput runningInput() throws ProcessException {
        TraceInput in = m_input;
        if (in == null || !in.isLive() || !in.isRunning())
            throw new ProcessException("no process is running");
        return in;
    }

    private void checkAlive() throws BrokenConnectException {
        if (m_exited)
            throw new BrokenConnectException("the event server has exited");
    }

    private static boolean isType(int type) {
        return type >= 18 && type <= 22;
    }

    /** the event's record: the event itself, or the held event of its number; null if neither */
    private TraceRecord recordOf(EventData ed) {
        return ed instanceof TraceRecord ? (TraceRecord) ed : ed == null ? null : held(ed.m_eventNum);
    }

    private TraceRecord record(EventData ed, int arg) throws VTException {
        TraceRecord r = recordOf(ed);
        if (r == null)
            throw new BadValueException("unknown event");
        if (arg < 1 || arg > r.m_numArgs)
            throw new BadValueException("event " + r.m_eventNum + " has no argument " + arg);
        return r;
    }

    private TraceRecord held(long num) {
        return num >= m_firstEvent && num <= m_numEvents ? m_events.get((int) (num - m_firstEvent)) : null;
    }

    private TraceObject obj(int type, long seq, long event) {
        TreeMap<Long, TraceObject> m = m_objects.get(type);
        TraceObject o = m.get(seq);
        if (o == null) {
            o = new TraceObject(type, seq);
            o.m_createEvent = event;
            m.put(seq, o);
        }
        return o;
    }

    private TraceObject find(ObjectData od) throws NoSuchObjectException {
        if (od.m_type == -8)
            return m_system;
        TreeMap<Long, TraceObject> m = m_objects.get(od.m_type);
        TraceObject o = m == null ? null : m.get(od.m_seqNum);
        if (o == null)
            throw new NoSuchObjectException();
        return o;
    }

    /** the objects of a type (18 to 22) */
    private ArrayList<TraceObject> objects(int type, boolean deleted) {
        ArrayList<TraceObject> l = new ArrayList<TraceObject>();
        for (TraceObject o : m_objects.get(type).values())
            if (deleted || !o.m_deleted)
                l.add(o);
        return l;
    }

    private String objName(int type, long seq) {
        TreeMap<Long, TraceObject> m = m_objects.get(type);
        TraceObject o = m == null ? null : m.get(seq);
        if (o != null && o.m_name != null)
            return o.m_name;
        String[] n = { "mutex", "condition", "thread", "key", "rwlock" };
        return (isType(type) ? n[type - 18] : "object") + " " + seq;
    }

    private String names(Map<Long, long[]> threads, boolean modes) {
        StringBuilder b = new StringBuilder();
        for (Map.Entry<Long, long[]> e : threads.entrySet()) {
            if (b.length() > 0)
                b.append(", ");
            b.append(objName(20, e.getKey()));
            if (modes)
                b.append(e.getValue()[2] == 4 ? " (read)" : " (write)");
        }
        return b.length() == 0 ? "none" : b.toString();
    }

    private static String state(TraceObject o) {
        switch (o.m_type) {
        case 20:
            return o.m_deleted ? "Exited" : o.m_onType == 19 ? "Waiting" : o.m_onType != 0 ? "Blocked" : "Running";
        case 19:
            return o.m_deleted ? "Destroyed" : o.m_waiters.isEmpty() ? "No waiters" : "Waiters";
        case 21:
            return o.m_deleted ? "Deleted" : "Valid";
        case -8:
            return "";
        default:
            if (o.m_deleted)
                return "Destroyed";
            if (o.m_holders.isEmpty())
                return "Unlocked";
            return o.m_type == 22 && o.m_holders.values().iterator().next()[2] == 4 ? "Read locked" : "Locked";
        }
    }

    private static Relationship[] relations(TraceObject o) {
        ArrayList<Relationship> l = new ArrayList<Relationship>();
        if (o.m_type == 20 && o.m_onType != 0)
            l.add(relation(8, o.m_onSeq, o.m_onType, o.m_onSince));
        if (o.m_type == 18 || o.m_type == 22)
            for (Map.Entry<Long, long[]> e : o.m_holders.entrySet())
                l.add(relation((int) e.getValue()[2], e.getKey(), 20, e.getValue()[1]));
        if (o.m_type == 19)
            for (Map.Entry<Long, long[]> e : o.m_waiters.entrySet())
                l.add(relation(1, e.getKey(), 20, e.getValue()[0]));
        return l.toArray(new Relationship[l.size()]);
    }

    private static Relationship relation(int kind, long seq, int type, long time) {
        Relationship r = new Relationship();
        r.m_relationType = kind;
        r.m_seqNum = seq;
        r.m_type = type;
        r.m_time = time;
        return r;
    }

    private static boolean hasStat(int i, int type) {
        for (int t : STAT_TYPES[i])
            if (t == type)
                return true;
        return false;
    }

    private static int statIndex(String name) throws BadValueException {
        for (int i = 0; i < STAT_NAMES.length; i++)
            if (STAT_NAMES[i].equals(name))
                return i;
        throw new BadValueException("no statistic " + name);
    }

    private Attribute stat(TraceObject o, int i) {
        long v = 0;
        switch (i) {
        case 0: v = o.m_type == -8 ? m_numEvents : o.m_events; break;
        case 1: v = m_system.rate(m_now, m_statIntervals[1]); break;
        case 2: v = objects(20, false).size(); break;
        case 3:
            for (int t : new int[] { 18, 22 })
                for (TraceObject l : m_objects.get(t).values())
                    if (l.m_holders.containsKey(o.m_seq))
                        v++;
            break;
        case 4: v = o.m_locks; break;
        case 5: v = o.m_contentions; break;
        case 6:
            v = o.m_holdTime;
            for (long[] h : o.m_holders.values())
                v += m_now - h[1];
            v /= 10;                // microseconds to seconds times 100000
            break;
        case 7: v = o.rate(m_now, m_statIntervals[7]); break;
        case 8: v = o.m_waits; break;
        case 9: v = o.m_signals; break;
        case 10: v = o.m_waiters.size(); break;
        default: v = o.m_sets; break;
        }
        int type = STAT_ATTR_TYPES[i];
        String s = type == -5 || type == -6 ? number(scaled(type, v)) : String.valueOf(v);
        return new Attribute(STAT_NAMES[i], type, v, s);
    }

    private static void text(List<Attribute> a, String name, String value) {
        a.add(new Attribute(name, 10, 0, value));
    }

    private static void num(List<Attribute> a, String name, long value) {
        a.add(new Attribute(name, 4, value, Long.toString(value)));
    }

    private static String seconds(long micros) {
        return String.format(Locale.ROOT, "%.2f", micros / 1e6);
    }

    /** a value of an attribute or rule argument type in its units: -5 is kept times 100, -6 times 100000 */
    private static double scaled(int type, long v) {
        return type == -5 ? v / 100.0 : type == -6 ? v / 100000.0 : v;
    }

    /** a number without trailing zeros, up to 5 decimals */
    private static String number(double d) {
        return new java.math.BigDecimal(String.format(Locale.ROOT, "%.5f", d)).stripTrailingZeros().toPlainString();
    }

    /** text safe inside a violation format: no directives, no markup */
    private static String clean(String s) {
        return s == null ? "" : s.replace("%", "").replace("[", "(").replace("]", ")");
    }

    private static String baseName(String path) {
        return new File(path).getName();
    }

    private static int eventClass(String n) {
        String[] prefixes = { "thread.", "mutex.", "key.", "cond.", "rwlock.", "once.", "sched.", "libc." };
        int[] bits = { 0x1, 0x2, 0x4, 0x8, 0x10, 0x20, 0x40, 0x1000 };
        for (int i = 0; i < prefixes.length; i++)
            if (n.startsWith(prefixes[i]))
                return bits[i];
        return 0xFFFF;
    }

    private static Pattern glob(String g) {
        if (g == null || g.trim().length() == 0)
            g = "*";
        StringBuilder b = new StringBuilder();
        for (char c : g.trim().toCharArray())
            b.append(c == '*' ? ".*" : c == '?' ? "." : Pattern.quote(String.valueOf(c)));
        return Pattern.compile(b.toString());
    }

    /** a relative name: in the working directory if it is there, else in the tool's directory */
    private File resolve(String name) {
        File f = new File(name);
        if (f.isAbsolute() || !new File(m_workDir, name).exists())
            return f.getAbsoluteFile();
        return new File(m_workDir, name);
    }

    private static String findInPath(String prog) {
        String path = System.getenv("PATH");
        for (String d : (path == null ? "/usr/bin:/bin" : path).split(":"))
            if (new File(d, prog).canExecute())
                return new File(d, prog).getPath();
        return null;
    }

    private void addSymbols(TraceRecord r) {
        for (int i = 0; i < r.m_numArgs; i++) {
            if (r.m_kinds[i] == TraceRecord.LOC) {
                Location l = location(r.m_longs[i]);
                addSymbol(l.m_function, l.m_filename);
            }
        }
    }

    private void addSymbol(String function, String file) {
        if (function == null || function.length() == 0)
            return;
        TreeSet<String> files = m_functions.get(function);
        if (files == null)
            m_functions.put(function, files = new TreeSet<String>());
        files.add(file);
    }

    /** Enters a location; its file name is kept as the record gives it. */
    synchronized long internLocation(String file, int line, String function) {
        String key = file + ":" + line + ":" + function;
        Long id = m_locIds.get(key);
        if (id == null) {
            m_locs.add(new Location(file, line, function));
            m_locIds.put(key, id = (long) m_locs.size());
        }
        return id;
    }

    synchronized Location location(long id) {
        Location l = m_locs.get((int) id - 1);
        return new Location(l.m_filename, l.m_lineno, l.m_function);
    }

    /** "file:line function" with the file's base name */
    synchronized String locationText(long id) {
        Location l = m_locs.get((int) id - 1);
        return new File(l.m_filename).getName() + ":" + l.m_lineno + (l.m_function.length() > 0 ? " " + l.m_function : "");
    }
}
