package com.sytaza.util.threads;

import java.util.Enumeration;

/**
 * Blocking buffer that is filled with addData and read as an Enumeration.
 */
public class EnumerationBuffer implements Enumeration, Stoppable {

	private Semaphore sem;
	private Semaphore wait;
	protected Node last;
	protected Node first;
	protected boolean waiting;
	protected boolean continuing;
	protected int size;

	private boolean debug = false;

	protected int currentSize;

	/**
	 *Constructor for the EnumerationBuffer object
	 */
	public EnumerationBuffer() {
		sem = new Semaphore("EnumerationBuffer");
		wait = new Semaphore("EnumerationBuffer wait",1,0);
		waiting = false;
		continuing = true;
		// -1 means no size was set. size is independent of currentSize.
		size = -1;
		currentSize = 0;
	}

	private class Node {
		protected EnumerationBuffer.Node next;
		protected Object data;

		public Node(Object data) {
			next = null;
			this.data = data;
		}
	}

	/**
	 * Appends data to the buffer and wakes up a waiting reader.
	 *
	 * @return false if the buffer has been stopped
	 */
	public boolean addData(Object data) {
		sem.P();
		if (last == null) {
			first = new Node(data);
			last = first;
			// A reader waits only while the list is empty, so only the first node needs to signal
			// it.
			if (waiting) wait.V();
			waiting = false;
		}
		else {
			last.next = new Node(data);
			last = last.next;
		}
		currentSize++;
		sem.V();
		return continuing;
	}

	/**
	 * Gets the more boolean if there are more objects in buffer
	 *
	 * @return The more boolean value
	 */
	public boolean hasMoreElements() {
		if(!continuing)return false;
		sem.P();
		if (first == null) {
			waiting = true;
			// sem is released before blocking, so addData can take it and signal wait.
			sem.V();
			wait.P();
			sem.P();
		}
		boolean ret;
		// A null element marks the end: the reader gets false and the buffer stops.
		if (first.data != null) ret = true;
		else ret = false;
		sem.V();
		if(!ret)stop();
		return ret;
	}

	/**
	 * Gets the next element in buffer
	 *
	 * @return The next element
	 */
	public Object nextElement() {
		sem.P();
		Object ret = null;
		Node old = first;
		if(first != null) {
			ret = first.data;
			first = first.next;
			currentSize--;
		}
		if(first==null) {
			last = null;
		}
		sem.V();
		// The taken node is cleared outside the lock to drop its references.
		if(old != null) {
			old.next = null;
			old.data = null;
		}
		if(ret==null&&continuing)stop();
		return ret;
	}

	/**
	 * Sets the size attribute of the EnumerationBuffer object
	 *
	 * @param size The new size value
	 */
	public void setSize(int size) {
		this.size = size;
	}

	/**
	 * Gets the size attribute of the EnumerationBuffer object
	 *
	 * @return The size value
	 */
	public int getSize() {
		return size;
	}

	public int getCurrentSize() {
		return currentSize;
	}

  public void stop() {
		sem.off();
		wait.off();
		if(debug)System.out.println("[EnumerationBuffer] stop()");
		// continuing is cleared before draining, so nextElement's null check does not call stop
		// again. addData returns false from now on.
		continuing = false;
		while(nextElement()!=null) ;
  }
}
