package com.dec.vt.lib;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Part of the stand-in for the analysis server (see EventDB): where the lines of a run come from.
 * A trace file (all lines at once), the standard output of a started program (read on a thread),
 * or a file that an attached process writes to (followed until the process ends).
 */
class TraceInput implements Runnable {
    private static final String EOF = new String("end of input");
    private final LinkedBlockingQueue<String> m_lines = new LinkedBlockingQueue<String>();
    private Process m_process;
    private File m_follow;
    long m_pid;
    private volatile boolean m_stop;
    private boolean m_ended;

    /** the lines of a trace file */
    TraceInput(List<String> lines) {
        m_lines.addAll(lines);
        m_lines.add(EOF);
    }

    /** the output of a started program */
    TraceInput(Process p, long pid) {
        m_process = p;
        m_pid = pid;
        new Thread(this, "EventDB program reader").start();
    }

    /** a file written by process pid */
    TraceInput(File f, long pid) {
        m_follow = f;
        m_pid = pid;
        new Thread(this, "EventDB attach reader").start();
    }

    boolean isLive() {
        return m_process != null || m_follow != null;
    }

    /** whether the program is still running */
    boolean isRunning() {
        if (m_process != null)
            return m_process.isAlive();
        return m_follow != null && processExists(m_pid);
    }

    /** The next line, null if none came within ms, or null with ended() true at the end. */
    String poll(long ms) {
        if (m_ended)
            return null;
        String s = null;
        try {
            s = ms <= 0 ? m_lines.poll() : m_lines.poll(ms, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
        }
        if (s == EOF) {
            m_ended = true;
            return null;
        }
        return s;
    }

    boolean ended() {
        return m_ended;
    }

    /** Ends the program: a started one is destroyed, an attached one gets SIGTERM. */
    void terminate() {
        if (m_process != null) {
            m_process.destroy();
            m_stop = true;              // children may keep the output open: end the run now
            m_lines.add(EOF);
        } else if (m_follow != null) {
            try {
                new ProcessBuilder("kill", "-TERM", Long.toString(m_pid)).start().waitFor();
            } catch (Exception e) {
            }
        }
    }

    /** Stops reading; a program this stand-in started is ended too. */
    void close() {
        m_stop = true;
        if (m_process != null)
            m_process.destroy();
    }

    static boolean processExists(long pid) {
        try {
            String stat = new String(Files.readAllBytes(new File("/proc/" + pid + "/stat").toPath()));
            return !stat.substring(stat.lastIndexOf(')') + 1).trim().startsWith("Z");
        } catch (Exception e) {
            return false;
        }
    }

    public void run() {
        try {
            if (m_process != null) {
                BufferedReader in = new BufferedReader(new InputStreamReader(m_process.getInputStream(), StandardCharsets.UTF_8));
                String line;
                while (!m_stop && (line = in.readLine()) != null)
                    m_lines.add(line);
                in.close();
                m_process.waitFor();
            } else {
                follow();
            }
        } catch (Exception e) {
        }
        m_lines.add(EOF);
    }

    /** Reads the file as it grows, until the process is gone and nothing more comes. */
    private void follow() throws Exception {
        InputStream in = new FileInputStream(m_follow);
        ByteArrayOutputStream cur = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        boolean gone = false;
        while (!m_stop) {
            int n = in.read(buf);
            for (int i = 0; i < n; i++) {
                if (buf[i] == '\n') {
                    m_lines.add(new String(cur.toByteArray(), StandardCharsets.UTF_8));
                    cur.reset();
                } else
                    cur.write(buf[i]);
            }
            if (n <= 0) {
                if (gone)
                    break;
                gone = !processExists(m_pid);
                if (!gone)
                    Thread.sleep(100);
            }
        }
        if (cur.size() > 0)
            m_lines.add(new String(cur.toByteArray(), StandardCharsets.UTF_8));
        in.close();
    }
}
