/*
 * Holds only a sleep time in milliseconds that is given at construction.
 */
package com.sytaza.util.threads;

public class CallbackServer {
	long sleepTime;
	public CallbackServer(long sleepTimeMS) {
		this.sleepTime = sleepTimeMS;
	}
}
