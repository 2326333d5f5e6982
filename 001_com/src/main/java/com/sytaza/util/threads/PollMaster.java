/*
 * Polls registered PollSlaves round-robin on one thread, one readNext per getJob call. A slave
 * that is no longer running is removed after its turn. When a full round ends with every readNext
 * having returned false, the thread sleeps SLEEP_TIME ms. With no slaves, getJob calls P on the
 * semaphore on which add calls V. ensureThread replaces a dead thread, or one still marked working
 * whose last run was over a minute ago, dropping the slave it was on.
 */
package com.sytaza.util.threads;

import java.util.Vector;

import solrivex.util.Log;

public class PollMaster {

	private int counter;
	private Vector slaves;
	private Semaphore sem;
	private boolean some;
	private MyThread t;
	private String name;
	private PollSlave currentSlave;
	private boolean working;
	/**
	 * Milliseconds slept after an idle round; 10 unless setSleepTime changes it.
	 */
	private int SLEEP_TIME;

	/**
	 * Number of idle-round sleeps so far, shown by toRTString.
	 */
	public long sleeps;

	public PollMaster() {
		this("");
	}

	public PollMaster(String name) {
		working = false;
		counter = 0;
		slaves = new Vector();
		sem = new Semaphore("PollMaster "+name);
		some = true;
		SLEEP_TIME = 10;
		sleeps = 0;
		t = new MyThread("PollMaster "+name);

		this.name = name;
		t.start();
	}

	public void setSleepTime(int millis) {
		SLEEP_TIME = millis;
	}

	public String ensureThread() {
		String ret = "";
		ret += "PollMaster"+this;
		if(t.isAlive()) {
			ret += " is alive";
		}
		else
		{
			ret += " was dead";
			// The slave that was current when the thread died is dropped before a new thread takes
			// over.
			slaves.remove(currentSlave);
			t = new MyThread("PollMaster "+name);
			t.start();
		}
		if(working&&System.currentTimeMillis()-t.getLastRun() > 60*1000) {
			// The old thread is told to stop; getJob checks this flag after readNext returns, so a
			// replaced thread does not update the shared round state.
			t.stopped = true;
			slaves.remove(currentSlave);
			System.out.println("Removed poll slave: "+currentSlave);
			t = new MyThread("PollMaster "+name);
			t.start();
		}
		return ret;
	}

	public class MyThread extends RavaThread {

		public volatile boolean stopped;

		public MyThread(String name) {
			super(name);
			stopped = false;
		}

		public void run() {
			while(!stopped) {
				loopStart();
				working = true;
				try {
					getJob();
					// counter wraps to 0 only at the end of a round, so some then covers every
					// readNext in that round and is reset for the next one.
					if(counter <= 0) {
						if(!some) {
							sleeps++;
							Sleeper.sleep(SLEEP_TIME);
							Log.log("Threads", 10, "poll master '"+name+"' sleep "+SLEEP_TIME+"ms");
						}
						some = false;
					}
				}
				catch(Throwable e) {
					e.printStackTrace();
					// Moves to the next slave after an error, keeping elementAt in range.
					counter++;
					if(counter >= slaves.size()) counter = 0;
					Sleeper.sleepNoException(SLEEP_TIME);
				}
			}
		}
		public String toRTString() {
			return super.toRTString()+" sleeps="+sleeps+" slaves="+slaves.size();
		}
	}

	public void getJob() {
		if(slaves.size() > 0) {
			PollSlave ps = (PollSlave)slaves.elementAt(counter);
			currentSlave = ps;
			boolean b = ps.readNext();
			if(Thread.currentThread() instanceof MyThread && ((MyThread)Thread.currentThread()).stopped) return;
			some = some||b;
			if(!ps.isRunning()) {
				slaves.remove(ps);
			}
			counter++;
			// With three slaves, counter goes 0, 1, 2, then back to 0.
			if(counter >= slaves.size()) counter = 0;
		}
		else
		{
			working = false;
			Log.log("Threads", 10, "poll master '"+name+"' no slaves -> hibernate");
			sem.P();
			Log.log("Threads", 10, "poll master '"+name+"' got new slave");
			// Set so the first round after waking does not sleep.
			some = true;
		}
	}

	public void add(PollSlave job) {
		slaves.add(job);
		sem.V();
	}
}
