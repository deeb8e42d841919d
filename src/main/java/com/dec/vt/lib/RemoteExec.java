package com.dec.vt.lib;

/** How the event database is reached on a remote host; handed on by the toolkit. */
public class RemoteExec {
}
