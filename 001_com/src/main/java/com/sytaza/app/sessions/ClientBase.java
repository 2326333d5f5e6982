package com.sytaza.app.sessions;

import com.sytaza.app.dms.layers.clientproxy.ClientProxyHttpTransport;
import com.sytaza.app.dms.layers.clientproxy.ClientProxyTransport;
import com.sytaza.app.dms.layers.interlayer.ClientCallback;
import com.sytaza.app.dms.layers.interlayer.ClientResult;
import com.sytaza.app.dms.layers.interlayer.Message;
import com.sytaza.util.RFException;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.testing.TestCase;
import com.sytaza.util.testing.TestCase.Mode;
import com.sytaza.util.threads.RavaThread;
import com.sytaza.util.threads.Semaphore;
import com.sytaza.util.threads.Sleeper;

import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.URL;
import java.util.Vector;

/**
 * ClientBase implements generic client functionality
 * 
 * ClientBase helps implementing client applications by providing 
 * mechanisms and services required by client-server implementation
 * of the system:
 * Login to the system and maintain a standing sessionHandle
 * Execute business logic executions in server
 * Maintains listeners to get a call back when session terminates,
 * a listener for login event when session is restored, and
 * listeners for callback events
 * 
 */
public class ClientBase
{
	/**
	 * Set by inactiveSession. It makes every request throw and ends both worker loops at their
	 * next check.
	 */
	private boolean stopped;
	/**
	 * Client proxy layer
	 */
	public ClientProxyTransport transport;

	/**
	 * debug flag gives debug output if true
	 */
	public boolean debug;

	/**
	 * sessionhandle
	 */
	private SessionHandle sh;

	/**
	 * getSessionHandle waits on this while sh is null. It is created lazily, switched off on each
	 * successful login, and replaced after each session error.
	 */
	private Semaphore sem;

	private Vector loginListeners;

	private Poker poker;
	
	private MyCallbackThread callbackThread;
	
	/**
	 * Callbacks from polls, guarded by its own monitor. Poker adds to it and MyCallbackThread
	 * takes from index 0.
	 */
	private Vector callbacks;
	
	private ClientCallbackListener clientCallbackListener;
	
	/**
	 * One V follows each add to callbacks, and one P precedes each remove(0).
	 */
	private Semaphore callbackListenerSemaphore;
	
	public static void main(String args[])
	{
		try
		{
			ClientBase cb = new ClientBase();
			cb.transport = new ClientProxyHttpTransport(new URL(args.length > 0 ? args[0] : "http://server.example:8067/app/servlet/server"));
			System.out.println("login");
			LineNumberReader lnr = new LineNumberReader(new InputStreamReader(System.in));
			String login = lnr.readLine();
			System.out.println("passwd (visible)");
			String passwd = lnr.readLine();
			// Registered before ensureSession, so the first poll, which fails while sh is null,
			// reaches this listener through sessionError.
			cb.addLoginListener(new TestLogin(cb, login, passwd.toCharArray()));
			cb.ensureSession();
			// the watchdog is a daemon thread: keep the JVM running while it logs in and polls
			cb.poker.join();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Module -102 runs with a null handle and bypasses the retry loop. The returned handle is
	 * stored before the listeners run.
	 */
	public synchronized void login(String login, char[] passwd, String role, String clientConfig, String clientSaysIp) throws SessionException, Exception
	{
		SessionParameters sp = new SessionParameters();
		sp.loginName = login;
		sp.pw = passwd;
		sp.role = role;
		sp.clientConfig = clientConfig;
		sh = (SessionHandle)execute("-102", new Object[] {sp}, null, -1);
		if (debug)
		{
			System.out.println("Session handle after login=" + sh);
		}
		notifyLoginListeners(null);
	}
	
	
	public void addLoginListener(LoginListener listener)
	{
		// Remove-then-add keeps each listener once and moves a re-added one to the end.
		loginListeners.remove(listener);
		loginListeners.add(listener);
	}
	
	
	private void notifyLoginListeners(SessionException se) throws Exception
	{
		// The work is repeated per listener, so with two listeners an error replaces sem twice. A
		// listener that throws stops the loop and the exception reaches the caller.
		if ((se == null) && (sem != null))
		{
			sem.off();
		}
		for (int i = 0; i < loginListeners.size(); i++)
		{
			if (se == null)
			{
				if (sem == null)
				{
					sem = new Semaphore("ClientBase off lock", -1, 0);
				}
				sem.off();
				((LoginListener)loginListeners.elementAt(i)).loginOk();
			}
			else
			{
				if (sem != null)
				{
					sem.off();
				}
				// A fresh semaphore replaces the old one, so later getSessionHandle calls wait
				// again until the next successful login.
				sem = new Semaphore("ClientBase refreshed lock", -1, 0);
				se.printStackTrace();
				((LoginListener)loginListeners.elementAt(i)).sessionError(se);
			}
		}
	}
	
	
	/**
	 * ClientBase is initialized without any debugging
	 */
	public ClientBase()
	{
		stopped = false;
		activepoke = false;
		loginListeners = new Vector();
		callbackListenerSemaphore = new Semaphore("ClientBase callback listeners", 256, 0);
		callbacks = new Vector();
	}

	
	/**
	 * getSessionHandle waits for a sessionHandle, if it doesn't already exist.
	 */
	public SessionHandle getSessionHandle(boolean useSession)
	{
		// Callers with useSession false get sh as it is, possibly null. Others wait on sem.
		if ((sh == null) && useSession)
		{
			Semaphore s = null;
			synchronized (this)
			{
				if (sh == null)
				{
					if (sem == null)
					{
						sem = new Semaphore("ClientBase listeners", -1, 0); 
					}
					s = sem;
				}
			}
			if (s != null)
			{
				s.P();
			}
		}
		return sh;
	}
	
	
	/**
	 * fixSession drops the sessionHandle and locks future access to it until login.
	 */
	private synchronized void fixSession(SessionException se)
	{
		// Clearing sh makes the next getSessionHandle(true) wait. An existing sem is kept unless
		// a handle was still set, since the login that set it switched sem off.
		boolean hadHandle = (sh != null);
		sh = null;
		if ((sem == null) || hadHandle)
		{
			sem = new Semaphore("ClientBase fixed session", -1, 0);
		}
	}
	
	
	/**
	 * execute executes a business logic request in server.
	 * 
	 * @param module	Numeric reference to business logic executor.
	 * 
	 * @param args		Data to transfer to business logic executor class.
	 * 
	 * @param sh		Session handle. Give null if executing before login.
	 * 
	 * @returns the result.
	 *
	 */
	private Object execute(String module, Object[] args, SessionHandle sh, int timeout) throws SessionException, Exception
	{
		Object ret = null;
		// Once stopped, every request fails with RFException 21000 before reaching the transport.
		if (stopped)
		{
			throw new RFException(21000);
		}
		// module must be a decimal string, or parseInt throws NumberFormatException.
		SessionVessel vessel = new SessionVessel(sh, args, Integer.parseInt(module));
		ret = transport.executeWithException(vessel, (String)null, timeout);
		// The transport can return an exception as a value. It is rethrown here as if thrown.
		if ((ret != null) && Exception.class.isAssignableFrom(ret.getClass()))
		{
			throw (Exception)ret;
		}
		return ret;
	}

	
	/**
	 * execute executes a business logic request in server.
	 * 
	 * @param module	Numeric reference to business logic executor.
	 * 
	 * @param args		Data to transfer to business logic executor class.
	 * 
	 * @param useSession	If the server executor does not require session, set this flag to 'false'
	 * 
	 * @returns the result.
	 *
	 */
	public Object execute(String module, Object[] args, boolean useSession, int timeout) throws RFException, Exception
	{
		Object ret = null;
		// Retries without limit on SessionException: each one clears the handle and waits for a
		// new login. Any other exception ends the call.
		while (true)
		{
			try
			{
				SessionHandle sh = getSessionHandle(useSession);
				ret = execute(module, args, sh, timeout);
				//we got here, hence the operation succeeded.
			}
			catch (SessionException se)
			{
				if (se.isCancel())
				{
					// A cancelled session ends the whole JVM, not just this request.
					System.exit(0);
				}
				//failed.
				fixSession(se);
				continue;
			}
			catch (Exception e)
			{
				throw e;
			}
			if (debug)
			{
				System.out.println("Done -> '" + ret + "'");
			}
			if ((ret != null) && Exception.class.isAssignableFrom(ret.getClass()))
			{
				throw (Exception)ret;
			}
			break;
		}
		return ret;
	}
	
	
	/**
	 * ensureSession creates the poker thread that fixes session and the callback thread.
	 */
	public boolean ensureSession()
	{
		// Clearing stopped lets newly started threads loop. A thread still alive is reused rather
		// than replaced.
		stopped = false;
		// A thread is replaced only when missing or finished, so repeated calls start at most one
		// of each.
		if ((poker == null) || (!poker.isAlive()))
		{
			if (debug)
			{
				System.out.println("Creating connection daemon");
			}
			poker = new Poker();
			if (debug)
			{
				System.out.println("Starting connection daemon");
			}
			poker.start();
		}
		if ((callbackThread == null) || (!callbackThread.isAlive()))
		{
			if (debug)
			{
				System.out.println("Creating callback daemon");
			}
			callbackThread = new MyCallbackThread();
			if (debug)
			{
				System.out.println("Starting callback daemon");
			}
			callbackThread.start();
		}
		return true;
	}
	
	
	/**
	 * inactiveSession stops the poker thread and the callback thread.
	 */
	public void inactiveSession()
	{
		stopped = true;
		if (poker != null)
		{
			// Threads are only flagged. Each leaves its loop at its next check of the flags.
			poker.stopped();
			poker = null;
			if (debug)
			{
				System.out.println("Stopped connection daemon");
			}
		}
		if (callbackThread != null)
		{
			callbackThread.stopped();
			// Wakes the callback thread if it waits for a callback, so it can leave its loop.
			callbackListenerSemaphore.V();
			callbackThread = null;
			if (debug)
			{
				System.out.println("Stopped callback daemon");
			}
		}
	}
	
	/**
	 * Watchdog that polls module 800 with the handle and queues any returned callback. On any
	 * failure it clears sh and reports a session error to the login listeners.
	 */
	private class Poker extends RavaThread 
	{

		boolean me_stopped = false;
		public Poker()
		{
			super("Client Base watchdog");
		}

		public void stopped()
		{
			me_stopped = true;
		}
		
		public void run()
		{
			while (!me_stopped && !stopped)
			{
				loopStart();
				try
				{
					if (sh == null)
					{
						// Without a handle no poll is sent. The catch below reports code 20003
						// wrapping this 20002.
						throw new SessionException(20002);
					}
					ClientCallback cc = (ClientCallback)execute("800", new Object[] { sh, null, "Proxy" }, sh, pollTimeout);
					// Counts successful polls, including those that return no callback.
					++keepaliveCount;
					if (cc != null)
					{
						if (debug)
						{
							System.out.println("Poll: callback: '" + cc + "'");
						}
						executeCallback(cc);
					}
				}
				catch (Exception e)
				{
						try
						{
							SessionException se = new SessionException(20003, e);
							se.printStackTrace();
							// sh is cleared before the listeners run, so getSessionHandle callers
							// wait until a login sets it again.
							sh = null;
							notifyLoginListeners(se);
						}
						catch (Exception e2)
						{
							if (debug)
							{
								System.out.println("Can't login. Trying again after 5sec");
							}
							e2.printStackTrace();
							try
							{
								// A listener failed to restore the session, so wait 5 seconds
								// before the next round.
								Sleeper.sleep(5000);
							}
							catch (Exception e3)
							{
							}
						}
				}
				try
				{
					// activepoke is only ever set false, so the next poll starts at once.
					if (activepoke)
					{
						Sleeper.sleep(5000);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	//poll timeout set to 2 minutes
	private int pollTimeout = 120000;
	
	private boolean activepoke;

	//statistics
	private int keepaliveCount = 0;
	/**
	 * Counters reported by check.
	 */
	private int callbackCount = 0;
	private int callbackErrors = 0;
	
	private void executeCallback(ClientCallback cc)
	{
		synchronized (callbacks)
		{
			callbacks.add(cc);
		}
		// Wakes the callback thread once per queued callback.
		callbackListenerSemaphore.V();
	}
	
	
	/**
	 * Set client event listener
	 */
	public void setClientCallbackListener(ClientCallbackListener listener)
	{
		this.clientCallbackListener = listener;
	}
	
	
	/**
	 * Execute a client callback
	 * 
	 * @param cc	Custom event to execute
	 */
	private ClientResult notifyListener(ClientCallback cc)
	{
		// A null result means no reply is sent back to the server.
		if (cc == null)
		{
			return null;
		}
		if (clientCallbackListener != null)
		{
			return clientCallbackListener.executeCallback(cc);
		}
		return null;
	}
	
	
	//send message through the server
	public void send(Message message) throws Exception
	{
		// Uses the current sh directly, with a 5 second timeout. It neither waits for a session
		// nor retries on SessionException.
		this.execute("811", new Object[] {sh, message}, sh, 5000);
	}
	
	private class MyCallbackThread extends RavaThread 
	{

		boolean me_stopped = false;
		public MyCallbackThread()
		{
			super("Client Base callback handler");
		}

		public void stopped()
		{
			me_stopped = true;
		}
		
		public void run()
		{
			while (!me_stopped && !stopped)
			{
				loopStart();
				try
				{
					// Each permit takes one callback, oldest first.
					callbackListenerSemaphore.P();
					++callbackCount;
					ClientCallback cc = null;
					synchronized (callbacks)
					{
						if (!callbacks.isEmpty())
						{
							cc = (ClientCallback)callbacks.remove(0);
						}
					}
					ClientResult cr = notifyListener(cc);
					// A non-null result goes back through module 800 together with the handle.
					if (cr != null)
					{
						execute("800", new Object[] { sh, cr, "Proxy" }, sh, pollTimeout);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					// Errors are counted and the thread keeps running.
					++callbackErrors;
				}
			}
		}
	}
	
	
	/**
	 * Adds a ClientBase group to ret. Thread liveness shows as OK or ERROR, counters as OK, and
	 * any callback error as WARNING.
	 */
	public void check(RavaRavaDataData ret)
	{
		RavaRavaDataData rrdd = new RavaRavaDataData("ClientBase");
		rrdd.add(TestCase.get("KeepaliveThread", ((poker != null) && poker.isAlive()) ? Mode.OK: Mode.ERROR, "" + (poker != null ? poker.toRTString() : "null")));
		rrdd.add(TestCase.get("KeepaliveCount", Mode.OK, "#" + keepaliveCount));
		rrdd.add(TestCase.get("CallbackThread", ((callbackThread != null) && callbackThread.isAlive()) ? Mode.OK: Mode.ERROR, "" + (callbackThread != null ? callbackThread.toRTString() : "null")));
		rrdd.add(TestCase.get("CallbackCount", Mode.OK, "#" + callbackCount));
		rrdd.add(TestCase.get("CallbackErrors", (callbackErrors == 0) ? Mode.OK: Mode.WARNING, "#" + callbackErrors));
		ret.add(rrdd);
	}
	
}
