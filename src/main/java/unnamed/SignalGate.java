/*
 * Combines three independent synchronisation aids on one object. A monitor-based wait and notify
 * pair records whether a waiter has woken. A compare-and-set lock is held in lockState. Per-caller
 * tokens are AtomicIntegers toggled between 0 and 1 and kept in a Vector until revoked. The lock
 * and the tokens never touch the monitor, so they can be used without entering synchronized code.
 */
package unnamed;

import com.dradalia.camerafi.LibraryLog;

import java.util.Iterator;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

public class SignalGate {
	private boolean running = false;
	public AtomicInteger acquireCount = new AtomicInteger();

	private boolean signaled = false;

	public boolean getRunning() {
		return this.running;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	/**
	 * Blocks until another thread calls signal on this same instance. The flag is set only after
	 * waking, and stays unchanged if the wait is interrupted.
	 */
	public synchronized void awaitSignal() {
		try {
			wait();
			this.signaled = true;
		} catch (InterruptedException e) {
			e.printStackTrace();
			LibraryLog.err(LibraryLog.getMethodName(), LibraryLog.getStackTraceToString(e));
		}
	}

	/**
	 * Trace: notify wakes at most one waiter, then this line clears the flag; once this method
	 * exits the monitor, the woken waiter runs and sets the flag back to true.
	 */
	public synchronized void signal() {
		notify();
		this.signaled = false;
	}

	public boolean isSignaled() {
		return this.signaled;
	}

	 public AtomicInteger lockState = new AtomicInteger();
	 private Vector<AtomicInteger> issuedTokens = new Vector();

	    /**
	     * Succeeds only while lockState is 0 and moves it to 1, so a second call before release
	     * returns false.
	     */
	    public boolean tryAcquire()
	    {
	        return this.lockState.compareAndSet(0, 1);
	    }

	    public void release()
	    {
	        this.lockState.set(0);
	    }

	    public AtomicInteger issueToken()
	    {
	        AtomicInteger token = new AtomicInteger();
	        token.set(0);
	        this.issuedTokens.add(token);
	        return token;
	    }

	    /**
	     * Tokens are matched by identity, not by value, and every entry holding that same object
	     * is removed.
	     */
	    public void revokeToken(AtomicInteger token)
	    {
	        Iterator iterator = this.issuedTokens.iterator();
	        while (iterator.hasNext()) {
	            AtomicInteger issued = (AtomicInteger)iterator.next();
	            if (issued == token) {
	                iterator.remove();
	            }
	        }
	    }

	    public boolean tryAcquireToken(AtomicInteger token)
	    {
	        return token.compareAndSet(0, 1);
	    }

	    public void releaseToken(AtomicInteger token)
	    {
	        token.set(0);
	    }

	    @Override
	    protected void finalize()
	            throws Throwable
	        {
	            this.issuedTokens.removeAllElements();
	            super.finalize();
	        }
}
