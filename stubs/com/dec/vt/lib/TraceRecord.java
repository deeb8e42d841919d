package com.dec.vt.lib;

import java.util.ArrayList;

/**
 * Part of the stand-in for the analysis server (see EventDB, which documents the record format):
 * one event record, parsed from a line of a trace and written back as one.
 */
class TraceRecord extends EventData {
    static final char OBJ = 'o', STR = 's', INT = 'i', LOC = 'l';
    /** object type names in records, for types 18 to 22 */
    static final String[] OBJ_NAMES = { "mutex", "cond", "thread", "key", "rwlock" };

    /** per argument (index 0 is argument 1): kind, type code (18-22, 10, 4), long value, text */
    char[] m_kinds;
    int[] m_types;
    long[] m_longs;
    String[] m_strs;
    /** the violation message of the rule this event broke */
    String m_format;
    /** the number of arguments in the record; arguments after them were added by the engine */
    int m_recordArgs;

    /** Parses a record line; null when the line is not a record. Locations are entered in db. */
    static TraceRecord parse(String line, EventDB db) {
        line = line.trim();
        if (!line.startsWith("@"))
            return null;
        ArrayList<String> toks = tokenize(line.substring(1));
        if (toks == null || toks.size() < 3)
            return null;
        TraceRecord r = new TraceRecord();
        try {
            r.m_time = Long.parseLong(toks.get(0));
            r.m_thread = Long.parseLong(toks.get(1));
        } catch (NumberFormatException e) {
            return null;
        }
        r.m_eventName = toks.get(2);
        int n = toks.size() - 3;
        r.m_numArgs = r.m_recordArgs = n;
        r.m_kinds = new char[n];
        r.m_types = new int[n];
        r.m_longs = new long[n];
        r.m_strs = new String[n];
        for (int i = 0; i < n; i++) {
            r.parseArg(i, toks.get(i + 3), db);
            if (r.m_kinds[i] == OBJ && r.m_objectType == 0) {
                r.m_objectType = r.m_types[i];
                r.m_object = r.m_longs[i];
            }
        }
        return r;
    }

    private void parseArg(int i, String tok, EventDB db) {
        m_kinds[i] = STR;
        m_types[i] = 10;
        m_strs[i] = tok;
        if (tok.startsWith("\"")) {
            m_strs[i] = tok.substring(1);
            return;
        }
        int c = tok.indexOf(':');
        if (tok.startsWith("loc:")) {
            String rest = tok.substring(4), func = "";
            int c2 = rest.lastIndexOf(':');
            try {
                int line;
                try {
                    line = Integer.parseInt(rest.substring(c2 + 1));
                } catch (NumberFormatException e) {
                    func = rest.substring(c2 + 1);
                    rest = rest.substring(0, c2);
                    c2 = rest.lastIndexOf(':');
                    line = Integer.parseInt(rest.substring(c2 + 1));
                }
                m_longs[i] = db.internLocation(rest.substring(0, c2), line, func);
                m_kinds[i] = LOC;
                m_strs[i] = db.locationText(m_longs[i]);
            } catch (RuntimeException e) {
                // not a location after all: keep it as text
            }
            return;
        }
        if (c > 0) {
            for (int t = 0; t < OBJ_NAMES.length; t++) {
                if (OBJ_NAMES[t].equals(tok.substring(0, c))) {
                    try {
                        m_longs[i] = Long.parseLong(tok.substring(c + 1));
                        m_kinds[i] = OBJ;
                        m_types[i] = 18 + t;
                    } catch (NumberFormatException e) {
                    }
                    return;
                }
            }
        }
        try {
            m_longs[i] = tok.startsWith("0x") ? Long.parseLong(tok.substring(2), 16) : Long.parseLong(tok);
            m_kinds[i] = INT;
            m_types[i] = 4;
        } catch (NumberFormatException e) {
        }
    }

    /** Splits on blanks; a quoted string (with \" and \\ escapes) becomes one token starting with '"'. */
    static ArrayList<String> tokenize(String s) {
        ArrayList<String> toks = new ArrayList<String>();
        int i = 0, n = s.length();
        while (i < n) {
            char ch = s.charAt(i);
            if (Character.isWhitespace(ch)) {
                i++;
            } else if (ch == '"') {
                StringBuilder b = new StringBuilder("\"");
                for (i++; i < n && s.charAt(i) != '"'; i++) {
                    if (s.charAt(i) == '\\' && i + 1 < n)
                        i++;
                    b.append(s.charAt(i));
                }
                if (i >= n)
                    return null;        // unterminated string: not a record
                i++;
                toks.add(b.toString());
            } else {
                int j = i;
                while (j < n && !Character.isWhitespace(s.charAt(j)))
                    j++;
                toks.add(s.substring(i, j));
                i = j;
            }
        }
        return toks;
    }

    /** 1-based index of the first argument of a kind, 0 if none */
    int first(char kind) {
        for (int i = 0; i < m_numArgs; i++)
            if (m_kinds[i] == kind)
                return i + 1;
        return 0;
    }

    /** text of the n-th string argument (strings only, from 1), or null */
    String string(int n) {
        for (int i = 0; i < m_numArgs; i++)
            if (m_kinds[i] == STR && --n == 0)
                return m_strs[i];
        return null;
    }

    /** the n-th object argument (from 1): {type, seq}, or null */
    long[] object(int n) {
        for (int i = 0; i < m_numArgs; i++)
            if (m_kinds[i] == OBJ && --n == 0)
                return new long[] { m_types[i], m_longs[i] };
        return null;
    }

    /** Drops the location arguments after the first depth of them (the frames not collected). */
    void keepFrames(int depth) {
        int n = 0;
        for (int i = 0; i < m_numArgs; i++) {
            if (m_kinds[i] == LOC && depth-- <= 0)
                continue;
            m_kinds[n] = m_kinds[i];
            m_types[n] = m_types[i];
            m_longs[n] = m_longs[i];
            m_strs[n++] = m_strs[i];
        }
        m_numArgs = m_recordArgs = n;
    }

    /** Adds an integer argument (type 4) after the others. */
    void addArg(long value) {
        int n = m_numArgs + 1;
        m_kinds = java.util.Arrays.copyOf(m_kinds, n);
        m_types = java.util.Arrays.copyOf(m_types, n);
        m_longs = java.util.Arrays.copyOf(m_longs, n);
        m_strs = java.util.Arrays.copyOf(m_strs, n);
        m_kinds[n - 1] = INT;
        m_types[n - 1] = 4;
        m_longs[n - 1] = value;
        m_strs[n - 1] = Long.toString(value);
        m_numArgs = n;
    }

    /** The record as a line of the trace format (the record's own arguments only). */
    String toLine(EventDB db) {
        StringBuilder b = new StringBuilder("@ ");
        b.append(m_time).append(' ').append(m_thread).append(' ').append(m_eventName);
        for (int i = 0; i < m_recordArgs; i++) {
            b.append(' ');
            switch (m_kinds[i]) {
            case OBJ:
                b.append(OBJ_NAMES[m_types[i] - 18]).append(':').append(m_longs[i]);
                break;
            case LOC:
                Location l = db.location(m_longs[i]);
                b.append("loc:").append(l.m_filename).append(':').append(l.m_lineno).append(':').append(l.m_function);
                break;
            case INT:
                b.append(m_strs[i]);
                break;
            default:
                b.append('"').append(m_strs[i].replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
            }
        }
        return b.toString();
    }
}
