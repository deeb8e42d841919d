/*
 * Drives one event-gathering engine that reads events from an EventDB, either replaying a log file
 * or following a live program, and passes each event to the registered views on the AWT thread. A
 * daemon thread built in the private constructor loops in run: it enters the running latch, then
 * calls handleEvents, which pulls events while the state is one of the two running states. The
 * AWT-thread methods openLogfile, runProgram and attachProgram set the state and open the latches.
 * stop, go and terminateProgram pause, resume or end the loop through the pause latch and a
 * termination flag guarded by TERM_LOCK. connectTo must run before any method that uses the
 * EventDB.
 */
import com.dec.vt.lib.BadValueException;
import com.dec.vt.lib.BrokenConnectException;
import com.dec.vt.lib.EOFException;
import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.EventData;
import com.dec.vt.lib.FileNotFoundException;
import com.dec.vt.lib.IOException;
import com.dec.vt.lib.InvalidDataException;
import com.dec.vt.lib.LogFileException;
import com.dec.vt.lib.NYIException;
import com.dec.vt.lib.OutOfScopeException;
import com.dec.vt.lib.ProcessException;
import com.dec.vt.lib.RemoteExec;
import com.dec.vt.lib.VTException;

import java.awt.Component;
import java.awt.Frame;
import java.util.Enumeration;
import java.util.Vector;

public final class ProgramModel implements Runnable {

	// states that the program can be in
	public static final int STATE_INVALID         = 0;
	/**
	 * handleEvents keeps reading only in STATE_RUNNING_LOG and STATE_RUNNING_PROGRAM; any other
	 * state ends its loop.
	 */
	public static final int STATE_AT_BOF          = 1;
	public static final int STATE_RUNNING_LOG     = 2;
	public static final int STATE_RUNNING_PROGRAM = 3;
	public static final int STATE_AT_EOF          = 4;


	// flags that can be passed to ViewInterface.updateNow()
	public static final int EVENT_M_NONE                = 0;
	/**
	 * Values are distinct bits: handleEvents ORs in EVENT_M_PAUSING but assigns the EOF or
	 * terminated flag, replacing it.
	 */
	public static final int EVENT_M_PAUSING             = 1;
	public static final int EVENT_M_EOF                 = 2;
	public static final int EVENT_M_PROCESS_TERMINATED  = 4;


	private Thread  m_thread;
	private EventDB m_eventDB;
	/**
	 * handleEvents treats a closed pause latch as paused and enters it; stop closes it, while go,
	 * ready and terminateProgram open it.
	 */
	private Latch   m_pauseLatch;
	/**
	 * The engine thread enters this latch before each handleEvents pass and closes it afterwards,
	 * so a new pass begins only after a start method opens it.
	 */
	private Latch   m_runningLatch;
	/**
	 * Walked by ViewUpdater.run and changed by unregister, both on the AWT thread.
	 */
	private Vector  m_views;

	private String  m_logFile;
    private String  m_programFile;
	private String  m_runningProgramFile;
	private boolean m_isReplay;
	private boolean m_isAttached;
	/**
	 * Timeout in ms passed to EventGetNext; set by setSpeed.
	 */
	private long    m_eventTimeout = 500;
	/**
	 * Pause in ms between events; nonzero only at slow speeds, and only then does stop interrupt
	 * the engine to cut the sleep short.
	 */
	private int     m_eventSleep;
	/**
	 * Minimum gap in ms between full view updates, checked in ViewUpdater.run.
	 */
	private int     m_timedSleep = 5000;	// default update time is 5000 ms
	private int     m_state;
	/**
	 * Written by terminateProgram on the AWT thread and read by the engine thread, hence volatile.
	 */
	private volatile boolean m_terminationRequested = false;

	private InternalErrorDialog m_internalError;
    private ViewHandler m_viewHandler = ViewHandler.getInstance ();
	private static ProgramModel m_pmInstance = new ProgramModel ();
	private String m_remoteHost;
	private String m_remoteUser;
	/**
	 * Time in ms of the last update sent to every view.
	 */
	private long   m_lastFullUpdate;

	ViewUpdater m_viewUpdateProxy = new ViewUpdater();

	/**
	 * Held around the termination check and EventGetNext in handleEvents and around setting the
	 * flag in terminateProgram, so a request never lands between the check and the read.
	 */
	Object TERM_LOCK = new Object ();


	/**
	 * Set by the worker callback in runProgram once the process has started; the AWT thread polls
	 * it.
	 */
	private volatile boolean m_programRunning;

	/**
	 * Carries one update from the engine thread to the AWT thread; its fields are reused for every
	 * update, written by updateViews and read by run.
	 */
	private class ViewUpdater implements AWTRunnable {
		boolean    all;
		int        action;
		EventData  event;
		int        eventState;

		void updateViews (boolean all_, EventData event_, int eventState_) {
			all = all_;
			action = 0;
			if (event_ != null)
				action = event_.m_action;
			event = event_;
			eventState = eventState_;

			try {
				AWTThreadProxy.runOnAWTThread (this);
			} catch (Exception e) {};
		}

		public void run () {
			long now = System.currentTimeMillis();
			// Example with m_timedSleep 5000: last full update at 1000 ms, now 6500 ms, gap 5500 >
			// 5000, so every view is updated even for an ordinary event.
			if (now - m_lastFullUpdate > m_timedSleep)
				all = true;
			if (all)
				m_lastFullUpdate = now;
			if (event != null)
				EventCache.getInstance().add(event);

			for (Enumeration e = m_views.elements(); e.hasMoreElements(); ) {
				ViewInterface vi = (ViewInterface) e.nextElement();
				// Between full updates only event windows and the control panel are refreshed;
				// other views wait for the next full update.
				if (all || (vi instanceof EventWindow) || (vi instanceof ControlPanel)) {
					try {
						vi.updateNow (action, event, eventState);
					} catch (Exception ex) {
						// An answer of 2 from the internal error dialog ends the process; any
						// other answer moves on to the next view.
						if (m_internalError.displayError (ex) == 2)
							System.exit (1);
					}
				}
			}
		}
	}


	/**
	 * Private, so m_pmInstance is the only instance; the engine thread starts here and waits on
	 * the running latch until a start method opens it.
	 */
	private ProgramModel () {
        m_internalError = new InternalErrorDialog ();
		m_runningLatch = new Latch ();
		m_pauseLatch = new Latch ();
		m_views = new Vector ();
		m_programFile = "";
		m_logFile = "";
		m_thread = new Thread (this, "VT Engine");
		int priority = m_thread.getPriority ();
		// The engine runs one priority step below the thread that builds the model.
		m_thread.setPriority (priority - 1);
		m_thread.setDaemon (true);	// the windows keep the program alive, not the engine
        m_thread.start ();
		m_state = STATE_INVALID;
	}


    /**
     * Creates the EventDB that every later event call, start method and the engine itself use.
     */
    public void connectTo (String host, String user, String password, RemoteExec re)
		throws Exception
	{
        m_remoteHost = host;
		m_remoteUser = user;
		m_eventDB = new EventDB (host, user, password, re);
	}


	public static ProgramModel getInstance () {
		return m_pmInstance;
	}


	public EventData getEventData (long offset) throws OutOfScopeException, IOException {
        return m_eventDB.EventGetData (offset);
	}


	/**
	 * Static access to the singleton's database; null before connectTo.
	 */
	public static EventDB getEventDB () {
		return m_pmInstance.m_eventDB;
	}


	/**
	 * Opens both latches, letting the engine begin a pass and stop pausing, then marks every VCR
	 * view as started.
	 */
	public void go () {
		m_runningLatch.open ();
		m_pauseLatch.open ();
		for (Enumeration e = m_views.elements(); e.hasMoreElements(); ) {
			ViewInterface vi = (ViewInterface) e.nextElement();
			if (vi instanceof VCRInterface) {
				((VCRInterface) vi).setStarted ();
			}
		}
	}


	public void ready () {
		m_runningLatch.open ();
		m_pauseLatch.open ();
		for (Enumeration e = m_views.elements(); e.hasMoreElements(); ) {
			ViewInterface vi = (ViewInterface) e.nextElement();
			if (vi instanceof VCRInterface) {
				((VCRInterface) vi).setStarted ();
			}
		}
	}


	/**
	 * The engine notices the closed latch at its next loop turn, sends a paused update and waits
	 * on the latch.
	 */
	public void stop () {
		for (Enumeration e = m_views.elements(); e.hasMoreElements(); ) {
			ViewInterface vi = (ViewInterface) e.nextElement();
			if (vi instanceof VCRInterface) {
				((VCRInterface) vi).setStopped ();
			}
		}
		m_pauseLatch.close ();
		// The interrupt only ends the sleep between events; if the engine is inside EventGetNext,
		// the pause waits until that call returns.
		if (m_eventSleep != 0)
			m_thread.interrupt ();	// might not always hit, sometimes processing
									// an event.
	}


	public void setCurrent () {
	}



	/**
	 * Brings a newly registered VCR view in line with the current state: started in the BOF and
	 * two running states, invalid otherwise.
	 */
	private void setViewVCR (VCRInterface vi) {
		switch (m_state) {
		case STATE_INVALID: vi.setInvalid (); break;
		case STATE_AT_BOF: vi.setStarted (); break;
		case STATE_RUNNING_LOG: vi.setStarted (); break;
		case STATE_RUNNING_PROGRAM: vi.setStarted (); break;
		case STATE_AT_EOF: vi.setInvalid (); break;
		default: Debug.out.println ("unknown state " + m_state); break;
		}
	}


	public void register (ViewInterface vi) {
		m_views.addElement (vi);
		if (vi instanceof VCRInterface) {
			setViewVCR ((VCRInterface) vi);
		}
	}


	/**
	 * Removal runs on the AWT thread, where ViewUpdater walks m_views, so the list does not change
	 * in mid-walk.
	 */
	public void unregister (final ViewInterface vi) {
		try {
            AWTThreadProxy.runOnAWTThread (new AWTRunnable () {
                public void run () {
			        m_views.removeElement (vi);
                }
            });
		} catch (Exception e) {};
	}


	/**
	 * Runs on the engine thread until the state leaves the two running states, which happens at
	 * EOF, on an IO error or on a termination request.
	 */
	private void handleEvents () {
		EventData ed = null;
		boolean forceUpdate = true;
		// Clears any request left from an earlier run.
		m_terminationRequested = false;

		while (m_state == STATE_RUNNING_LOG || m_state == STATE_RUNNING_PROGRAM) {
			int eventFlags = EVENT_M_NONE;
			boolean paused = ! m_pauseLatch.getState ();
			ed = null;
            if (paused)
                eventFlags |= EVENT_M_PAUSING;
			if (m_eventSleep != 0 && ! paused) {
				try {
					Thread.sleep (m_eventSleep);
				} catch (InterruptedException e) {};
			}
            Thread.yield ();

			// A request becomes AT_EOF with a terminated flag and a forced full update, and the
			// loop then ends.
			if (m_terminationRequested) {
				Debug.out.println ("termination requested");
				m_state = STATE_AT_EOF;
				eventFlags = EVENT_M_PROCESS_TERMINATED;
				forceUpdate = true;
			} else if (! paused) {
				try {
					synchronized (TERM_LOCK) {
						// terminateProgram set the flag after the check above; continue goes back
						// to the loop test, the state is still running, and the next turn takes
						// the termination branch.
						if (m_terminationRequested)
							continue;
						ed = m_eventDB.EventGetNext (m_eventTimeout);
					}
					if (ed == null)
						Thread.yield ();
				} catch (EOFException e) {
					Debug.out.println ("at EOF");
					try {
						ed = m_eventDB.EventGetCurrent ();
						if (ed.m_eventName.equals("trace.destroy")) {
							eventFlags = EVENT_M_EOF;
							Debug.out.println ("process finished");
						} else {
							eventFlags = EVENT_M_PROCESS_TERMINATED;
							Debug.out.println ("process terminated");
						}
					} catch (BadValueException bve) {
						eventFlags = EVENT_M_PROCESS_TERMINATED;
					};
					m_state = STATE_AT_EOF;
					forceUpdate = true;
				} catch (IOException e) {
					Debug.out.println ("unexpected IO Exception -- process terminated");
					MessageHandler.getInstance(). handleMessage (ControlPanel.getInstance(), new Message (0), e, -1L);
					eventFlags = EVENT_M_PROCESS_TERMINATED;
					m_state = STATE_AT_EOF;
					forceUpdate = true;
				} catch (VTException e) {
					Debug.out.println ("unexpected VTException");
					forceUpdate = true;
					if (m_internalError.displayError (e) == 2)
						System.exit (1);
				}
			}
            // Paused turns always send a full update, as do turns after EOF, an error or
            // termination, and the first turn, since forceUpdate starts true.
            m_viewUpdateProxy.updateViews ((paused || forceUpdate), ed, eventFlags);
			forceUpdate = false;

			// Waits on the latch until go, ready or terminateProgram opens it; with termination
			// pending it skips the wait so the next turn can end the loop.
			if (paused && ! m_terminationRequested)
				m_pauseLatch.enter ();
		}
	}



	/**
	 * Waits for the running latch, runs one handleEvents pass, closes the latch and marks VCR
	 * views invalid, then waits again for the next start.
	 */
	public void run () {
		for (;;) {
			try {
				m_runningLatch.enter ();

				handleEvents ();
			} catch (Throwable e) {
				if (m_internalError.displayError (e) == 2)
					System.exit (1);

				Debug.out.println ("Event gathering thread took exception " + e);
				if (Debug.m_debugMode)
					e.printStackTrace();
				try {
					AWTThreadProxy.runOnAWTThread (new AWTRunnable () {
						public void run () {
							m_viewUpdateProxy.updateViews (true, null, EVENT_M_PROCESS_TERMINATED);
                        }
                    });
				} catch (Exception ex) {};
			}
			m_runningLatch.close ();

			for (Enumeration e = m_views.elements(); e.hasMoreElements(); ) {
				ViewInterface vi = (ViewInterface) e.nextElement();
				if (vi instanceof VCRInterface)
					((VCRInterface) vi).setInvalid ();
			}
		}
	}


	/**
	 * Starts the process on its own thread so runProgram's thread can time out and show the wait
	 * dialog; it keeps any VTException for throwException and runs the callback whether or not the
	 * start succeeded.
	 */
	static class ProgramRunThread extends Thread {
		private ProgramModel owner;
		private volatile VTException m_exception;
		private volatile String [] argv;
		private volatile String [] envp;
		private volatile Runnable runnable;

		public ProgramRunThread (ProgramModel o, String [] argv, String [] envp, Runnable runnable) {
			super ("Program Run Waiter");
			this.owner = o;
			this.argv = argv;
			this.envp = envp;
			this.runnable = runnable;
			start ();
		}

		public void run () {
			m_exception = null;
			try {
				owner.m_eventDB.ProcessInit (argv, envp);
				owner.m_eventDB.ProcessStart (argv, envp);
			} catch (VTException e) {
				m_exception = e;
			}
			// The callback runs after a failure too, so runProgram always stops waiting.
			runnable.run ();
		}

		/**
		 * These three types are rethrown as they are; any other stored VTException is rethrown as
		 * a ProcessException with its message.
		 */
		void throwException () throws BadValueException, ProcessException, FileNotFoundException {
			if (m_exception == null)
				return;
			if (m_exception instanceof BadValueException)
				throw (BadValueException) m_exception;
			if (m_exception instanceof ProcessException)
				throw (ProcessException) m_exception;
			if (m_exception instanceof FileNotFoundException)
				throw (FileNotFoundException) m_exception;
			throw new ProcessException (m_exception.getMessage ());
		}
	}






	/**
	 * Clears the view handler, VTDatabase and EventCache on the AWT thread before a new log or
	 * program is loaded.
	 */
	private void reset () {
		try {
			AWTThreadProxy.runOnAWTThread (new AWTRunnable () {
				public void run () {
					ViewHandler.getInstance().reset();
					VTDatabase.getInstance().reset();
					EventCache.getInstance().reset();
				}
			});
		} catch (Exception e) {};
	}


    public void openLogfile (String name)
		throws 
			FileNotFoundException, 
			com.dec.vt.lib.SecurityException, 
			LogFileException, 
			IOException
	{
        openLogfile (name, true);
	}


	/**
	 * With run true the engine starts reading at once; with run false the state is AT_BOF and the
	 * model stays paused. Must be called on the AWT thread while the engine is not running or is
	 * paused.
	 */
	public void openLogfile (String name, boolean run)
		throws 
			FileNotFoundException, 
			com.dec.vt.lib.SecurityException, 
			LogFileException, 
			IOException
	{
		if (! isProgramStartState ())
			return;

		try {
			m_eventDB.FileOpen (name);
		} catch (FileNotFoundException e) {
			throw e;
		} catch (com.dec.vt.lib.SecurityException e) {
			throw e;
		} catch (IOException e) {
			throw e;
		} catch (LogFileException e) {
			m_logFile = name;
			reset();
			m_state = STATE_RUNNING_LOG;
			stop ();
			throw e;
		}

        m_logFile = name;
        m_programFile = "";
		m_runningProgramFile = "";
		reset ();
		m_runningLatch.open ();
        if (run) {
			m_state = STATE_RUNNING_LOG;
			go ();
        } else {
			m_state = STATE_AT_BOF;
			stop ();
        }
	}


	/**
	 * Uses the nearest Frame among owner_ and its parents as the dialog owner, or null if there is
	 * none.
	 */
	private QuestionDialog createWaitDialog (Component owner_, final String program) {
		Component c = owner_;
		while (c != null) {
			if (c instanceof Frame)
				break;
			c = c.getParent();
		}

		final Frame owner = (c == null ? null : (Frame) c);

		final String [] labels = { 
			"Terminate program",
			"Wait 20 seconds"
		};

		final String [] msgs = {
			program + " is not generating pthreads events."
		};

		return new QuestionDialog (owner, "No pthreads events", null, msgs, labels, 
			1, -1L);
	}




	/**
	 * Blocks the AWT thread until the worker reports the process started; each 20 seconds without
	 * that report, the wait dialog lets the user terminate, which throws a ProcessException, or
	 * wait again.
	 */
	public void runProgram (Component owner, final String program, final String [] argv, final String [] envp) 
		throws BadValueException, ProcessException, FileNotFoundException
	{
        if (! isProgramStartState ())
            return;

		final Thread awtThread = Thread.currentThread ();

		final QuestionDialog waitDialog = createWaitDialog (owner, program);

		Runnable run = new Runnable () {
			public void run () {
				m_programRunning = true;
				// The interrupt wakes the 20-second sleep below, so the loop sees the flag at
				// once.
				awtThread.interrupt ();
				waitDialog.setVisible (false);
			}
		};

		// Cleared before the worker starts so a value from an earlier run cannot end the wait.
		m_programRunning = false;
		ProgramRunThread t = new ProgramRunThread (this, argv, envp, run);

		/*
		 * wait until the program is set and started or the dialog thread runs
		 */

		while (! m_programRunning) {
			try {
				Thread.sleep (20 * 1000);  // need to sleep for a long time
			} catch (InterruptedException e) {
				// The interrupt comes from the worker callback; continue rechecks
				// m_programRunning.
				continue;
			}
				
			waitDialog.setVisible (true);

			int answer = waitDialog.getAnswer ();
			// answer 0 is "Terminate program"
			if (answer == 0) {
				try {
					try {
						m_eventDB.ProcessTerminate ();
					} catch (VTException vte) {};
				} catch (Throwable e) {};
				throw new ProcessException ("no pthreads events");
			}
		}

		// The worker may interrupt this thread just after the loop saw the flag; wait for it to end
		// and drop that interrupt, or it would cut short the next modal dialog of this thread.
		while (t.isAlive ()) {
			try {
				t.join ();
			} catch (InterruptedException e) {}
		}
		Thread.interrupted ();

		// Rethrows a failure from ProcessInit or ProcessStart before any state changes.
		t.throwException ();

        m_programFile = program;
		m_runningProgramFile = program;
		reset ();
		m_state = STATE_RUNNING_PROGRAM;
		m_runningLatch.open ();
		go ();
	}


	/**
	 * Returns true only on the AWT thread while the engine is not running or is paused; otherwise
	 * it throws, so it never returns false.
	 */
	private boolean isProgramStartState () {
		if (AWTThreadProxy.isAWTThread () &&
			( ! (m_state == STATE_RUNNING_LOG || m_state == STATE_RUNNING_PROGRAM) || 
			  ! m_pauseLatch.getState ())
		   )
			return true;
		throw new RuntimeException ("isProgramStartState from " + Thread.currentThread ().getName () +
			" failed check");
	}




	/**
	 * NYIException and BrokenConnectException record the name and reset before rethrowing; other
	 * VTExceptions rethrow with nothing changed.
	 */
	public void attachProgram (String program, int processId) throws VTException {
        if (! isProgramStartState ())
            return;
		try {
			m_eventDB.ProcessAttach (processId);
		} catch (NYIException e) {
			m_programFile = program;
			m_runningProgramFile = program;
			reset ();
			throw e;
		} catch (BrokenConnectException e) {
			m_programFile = program;
			m_runningProgramFile = program;
			reset ();
			throw e;
        } catch (InvalidDataException e) {
			throw e;
        } catch (VTException e) {
			throw e;
		}
        m_programFile = program;
		m_runningProgramFile = program;
		reset ();
		m_state = STATE_RUNNING_PROGRAM;
		m_runningLatch.open ();
		go ();
	}


	public void terminateProgram () throws ProcessException {
		if (! AWTThreadProxy.isAWTThread ())
		    throw new RuntimeException ("terminateProgram called from " + Thread.currentThread ().getName ());

		// Only a live program is terminated; log replay is left alone.
		if (m_state != STATE_RUNNING_PROGRAM)
			return;

		synchronized (TERM_LOCK) {
			// Doing both under TERM_LOCK wakes a paused engine and keeps a reading engine from
			// starting another EventGetNext.
			m_terminationRequested = true;
			m_pauseLatch.open ();
		}

		try {
			m_eventDB.ProcessTerminate ();
		} catch (ProcessException pe) {
			Debug.out.println ("looks like the process wasn't running");
			throw pe;
		}
	}


    public void setUpdateTime (int time) {
		m_timedSleep = time;
		Debug.out.println ("update time is now " + m_timedSleep);
    }


    public int getUpdateTime () {
		return m_timedSleep;
    }


	/**
	 * Example: speed 7 and width 0 give width 100000 and a timeout of 100000*7/1000 = 700 ms with
	 * no sleep; speed 3 gives timeout 0 and a sleep of (5-3)*100 = 200 ms between events.
	 */
	public void setSpeed (int speed, int width) {
		if (width <= 0 || width >= 100000)
			width = 100000;
		if (speed >= 5) {
            m_eventTimeout = width * speed / 1000;
			m_eventSleep = 0;
		} else {
			/* slow speeds turn into a sleep between events
			 */
			m_eventTimeout = 0;
			m_eventSleep = (5 - speed) * 100;
		}
		Debug.out.println ("New EventGetNext timeout(ms)=" + m_eventTimeout + " sleep=" + m_eventSleep);
	}


	public String getLogFile () {
		return m_logFile;
	}


	/**
	 * Returns the running name, which setProgramFile may change; getStartingProgramFile returns
	 * the name given at start.
	 */
	public String getProgramFile () {
		return m_runningProgramFile;
	}


	public String getStartingProgramFile () {
		return m_programFile;
	}


	public void setProgramFile (String name) {
		m_runningProgramFile = name;
	}


	public int getState() {
		return m_state;
	}


	/**
	 * True whenever the pause latch is closed, whatever the state.
	 */
	public boolean isStopped() {
		if (m_pauseLatch.getState())
			return false;
		return true;
	}


	public boolean isAttached () {
		return m_isAttached;
	}


	public String getRemoteHost () {
		return m_remoteHost;
	}


    /**
     * True once connectTo has been given a non-null host.
     */
    public boolean runningRemotely () {
		return m_remoteHost == null ? false : true;
    }

}
