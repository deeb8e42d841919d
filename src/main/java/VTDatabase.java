/*
 * Keeps one registry per object kind (thread, mutex, condition, key, rwlock), keyed by sequence
 * number. Numbers 1 to 199 index fixed arrays directly; any other number goes into a per-kind
 * Vector searched linearly and trimmed by flushCache after each append. lookupObject and getObject
 * map type codes 18 to 22 onto the typed getters; the first never creates records, the second
 * creates missing ones. The constructor stores itself as the static instance, so getInstance
 * returns null until one is built.
 */
import com.dec.vt.lib.NoSuchObjectException;

import java.util.Enumeration;
import java.util.Vector;

public class VTDatabase
{
    private static VTDatabase m_instance;

    static final int MAX_OBJ = 200;  // do not index object 0
    BaseData[] m_threadVec = new BaseData[MAX_OBJ];
    BaseData[] m_mutexVec = new BaseData[MAX_OBJ];
    BaseData[] m_condVec = new BaseData[MAX_OBJ];
    BaseData[] m_keyVec = new BaseData[MAX_OBJ];
    BaseData[] m_rwlockVec = new BaseData[MAX_OBJ];

    static final int OVERFLOW_CACHE_MAX = 10;
    Vector m_threads = new Vector(OVERFLOW_CACHE_MAX + 1);
    Vector m_mutexes = new Vector(OVERFLOW_CACHE_MAX + 1);
    Vector m_conds = new Vector(OVERFLOW_CACHE_MAX + 1);
    Vector m_keys = new Vector(OVERFLOW_CACHE_MAX + 1);
    Vector m_rwlocks = new Vector(OVERFLOW_CACHE_MAX + 1);


    public VTDatabase()
    {
	m_instance = this;
    }

    public static VTDatabase getInstance() { return m_instance; }

    private BaseData get(BaseData[] vec, Vector v, long seqNum) {
	// Slot 0 is never used: sequence number 0, negatives and 200 or more are looked up in the
	// overflow Vector.
	if ( seqNum > 0 && seqNum < MAX_OBJ ) {
	    return(vec[(int)seqNum] );	    
	} else {
	    Enumeration e = v.elements();
	    BaseData bd;
	    while (e.hasMoreElements()) {
		bd = (BaseData)e.nextElement();
		if (bd.m_seqNum == seqNum) {
		    return( bd );
		}
	    }
	}
	return( null );
    }

    private void add(BaseData[] vec, Vector v, BaseData newDataObj) {
	if ( newDataObj.m_seqNum > 0 &&
	     newDataObj.m_seqNum < MAX_OBJ ) {
	    vec[(int)newDataObj.m_seqNum] = newDataObj;
	    
	} else {
	    v.addElement( newDataObj );
	    // Trimming runs right after each overflow append, which keeps the Vector near
	    // OVERFLOW_CACHE_MAX entries.
	    flushCache(v, OVERFLOW_CACHE_MAX);
	}
    }
		
    /** lookupObject

    return object from database if it exists, but don't add
    new object if not in database 
    */
    BaseData
    lookupObject(long objId, int objType) {
	// An unknown type code yields null here, whereas getObject throws NoSuchObjectException.
	switch (objType) {
        
	case 18:
	    return getMutex(objId, true);
	case 19:
	    return getCond(objId, true);
	case 20:
	    return getThread(objId, true);
	case 21:
	    return getKey(objId, true);
	case 22:
	    return getRWLock(objId, true);
	}
	return null;
    }

    /** getObject
    return object from database, adding it if it does not exist yet;
    throw a NoSuchObjectException for an unknown object type.
    */
    BaseData
    getObject(long objId, int objType) throws NoSuchObjectException {

	switch (objType) {
        
	case 18:
	    return getMutex(objId, false);

	case 19:
	    return getCond(objId, false);

	case 20:
	    return getThread(objId, false);

	case 21:
	    return getKey(objId, false);

	case 22:
	    return getRWLock(objId, false);
	}
	throw new NoSuchObjectException();

    }

    ThreadData getThread(long threadNum, boolean suppress) {
	ThreadData td = 
	    (ThreadData)get(m_threadVec, m_threads, threadNum);
	if (td != null) {
	    return td;
	}
	// With suppress true the getter is a pure lookup; with false a missing record is created and
	// registered before return.
	if (suppress) {
	    return null;
	}
	td = new ThreadData(threadNum);
	add(m_threadVec, m_threads, td);
	return td;
    }

    MutexData getMutex(long mutexNum, boolean suppress) {
	MutexData md = 
	    (MutexData)get(m_mutexVec, m_mutexes, mutexNum);
	if (md != null) {
	    return md;
	}
	if (suppress) {
	    return null;
	}
	md = new MutexData(mutexNum);
	add(m_mutexVec, m_mutexes, md);
	return md;
    }

    CondData getCond(long condNum, boolean suppress) {
	CondData cd = 
	    (CondData)get(m_condVec, m_conds, condNum);
	if (cd != null) {
	    return cd;
	}
	if (suppress) {
	    return null;
	}
	cd = new CondData(condNum);
	add(m_condVec, m_conds, cd);
	return cd;
    }

    KeyData getKey(long keyNum, boolean suppress) {
	KeyData kd = 
	    (KeyData)get(m_keyVec, m_keys, keyNum);
	if (kd != null) {
	    return kd;
	}
	if (suppress) {
	    return null;
	}
	kd = new KeyData(keyNum);
	add(m_keyVec, m_keys, kd);
	return kd;
    }

    RWLockData getRWLock(long rwlockNum, boolean suppress) {
	RWLockData rwd = 
	    (RWLockData)get(m_rwlockVec, m_rwlocks, rwlockNum);
	if (rwd != null) {
	    return rwd;
	}
	if (suppress) {
	    return null;
	}
	rwd = new RWLockData(rwlockNum);
	add(m_rwlockVec, m_rwlocks, rwd);
	return rwd;
    }

    /* Flush a portion of the database so that it stays a reasonable size.
       No objects from the current event can be flushed.
       Only objects from the previous event are colored, so any
       undesired object is guaranteed to be non-colored.
       */
    void flushCache(Vector v, int cacheMax) {

	// Nothing is removed below cacheMax entries, e.g. with max 10 a size of 9 returns at once.
	if ( v.size() < cacheMax ) {
	    return;
	}
	
	Debug.out.println("Flushing object type " + v.elementAt(0).getClass()
			   + "  inuse="
			   + v.size()
			   + "  max=" + cacheMax );

	// The scan starts a quarter of the way in, so the earliest entries are kept; e.g. size 10
	// starts at index 2. At most 5 uncolored entries go, and if all scanned ones are colored
	// nothing is removed.
	int startFlushPos = v.size()/4;
	int numFlush = 5;

	for (int i = startFlushPos; i < v.size() && numFlush > 0; i++) {
	    BaseData bd = (BaseData)v.elementAt(i);
	    if (!bd.isColored()) {
		Debug.out.println("Flushing object from cache: " + bd.id());
		v.removeElementAt(i);
		// Removal shifts later elements left, so i is stepped back to examine the element that
		// moved into this position.
		numFlush--; i--;
	    }
	}
    }

    public void
    reset() {
	int i;

	// Every array slot and every overflow Vector is emptied; the static instance itself stays in
	// place.
	for (i = 0; i < MAX_OBJ; i++) {
	    m_threadVec[i] = null;
	    m_mutexVec[i] = null;
	    m_condVec[i] = null;
	    m_keyVec[i] = null;
	    m_rwlockVec[i] = null;
	}
	
	m_threads.removeAllElements();
	m_mutexes.removeAllElements();
	m_conds.removeAllElements();
	m_keys.removeAllElements();
	m_rwlocks.removeAllElements(); 

    }

}
