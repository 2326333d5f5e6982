/* Stand-in: server core messages to clients. Every session has a queue; getNext hands the client
 * its next message, waiting up to 30 s for one (null when none came). A callback sent with
 * callCallback waits for the client's result, which the client passes to its next getNext.
 * callMe sends a callback to the session of the same user whose getNext named that client; only a
 * getNext with that client name takes it. */
package com.sytaza.app.dms.layers.interlayer.remote;

import com.sytaza.app.dms.layers.interfaces.rmi.LogModule;
import com.sytaza.app.dms.layers.interlayer.ClientCallback;
import com.sytaza.app.dms.layers.interlayer.ClientResult;
import com.sytaza.app.dms.layers.interlayer.ConnectionTest;
import com.sytaza.app.dms.layers.interlayer.Message;
import com.sytaza.app.dms.layers.interlayer.SessionException;
import com.sytaza.app.dms.layers.layer2.LocalLayer2;
import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.app.sessions.SessionModule.Entry;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.WeakHashMap;

public class RemoteLogModule implements LogModule
{
	public static long WAIT_MS = 30000;

	private final LocalLayer2 ll2;
	private volatile boolean refused = false;
	/** the client names each session's getNext calls gave */
	private final Map clientIDs = Collections.synchronizedMap(new WeakHashMap());
	/** the client name a callMe callback is for */
	private final Map targets = Collections.synchronizedMap(new WeakHashMap());

	public RemoteLogModule(LocalLayer2 ll2)
	{
		this.ll2 = ll2;
	}

	public String getInfo()
	{
		return "log module";
	}

	/** from now on no client gets messages; waiting readers return */
	public void refuseUsers()
	{
		refused = true;
		Entry[] all = ll2.sessionModule.getAll();
		for (int i = 0; i < all.length; i++)
		{
			synchronized (all[i].messages)
			{
				all[i].messages.notifyAll();
			}
		}
	}

	private Entry entry(SessionHandle sh) throws SessionException
	{
		if (refused) throw new SessionException(3006);
		Entry e = ll2.sessionModule.get(sh);
		if (e == null) throw new SessionException(3006);
		return e;
	}

	/** queues a message for the session's client */
	public void post(Entry e, ClientCallback cc)
	{
		synchronized (e.messages)
		{
			e.messages.addLast(cc);
			e.messages.notifyAll();
		}
	}

	private void result(Entry e, ClientResult cr)
	{
		if (cr == null || cr.getCallbackHandle() == null) return;
		synchronized (e.results)
		{
			e.results.put(cr.getCallbackHandle(), cr);
			e.results.notifyAll();
		}
	}

	public ClientCallback getNext(SessionHandle sessionHandle, ClientResult clientResult, String clientID) throws Exception
	{
		Entry e = entry(sessionHandle);
		names(e).add(clientID);
		result(e, clientResult);
		long until = System.currentTimeMillis() + WAIT_MS;
		synchronized (e.messages)
		{
			while (true)
			{
				for (Iterator i = e.messages.iterator(); i.hasNext();)
				{
					ClientCallback cc = (ClientCallback)i.next();
					Object to = targets.get(cc);
					if (to == null || to.equals(clientID))
					{
						i.remove();
						return cc;
					}
				}
				if (refused) throw new SessionException(3006);
				long left = until - System.currentTimeMillis();
				if (left <= 0 || ll2.sessionModule.get(sessionHandle) == null) return null;
				e.messages.wait(left);
			}
		}
	}

	private Set names(Entry e)
	{
		synchronized (clientIDs)
		{
			Set s = (Set)clientIDs.get(e);
			if (s == null) clientIDs.put(e, s = Collections.synchronizedSet(new HashSet()));
			return s;
		}
	}

	public ClientCallback callbackError(SessionHandle sessionHandle, ClientResult clientResult) throws Exception
	{
		result(entry(sessionHandle), clientResult);
		return null;
	}

	/**
	 * Sends cc to the session's client. With wait the client's result is returned (null when it
	 * gives none within CALLBACK_TIMEOUT seconds of the ini).
	 */
	public ClientResult callCallback(SessionHandle sh, ClientCallback cc, boolean wait) throws Exception
	{
		Entry e = entry(sh);
		post(e, cc);
		if (!wait) return null;
		long until = System.currentTimeMillis() + Math.max(1, ll2.air.CALLBACK_TIMEOUT) * 1000L;
		synchronized (e.results)
		{
			while (!e.results.containsKey(cc.getCallbackHandle()))
			{
				long left = until - System.currentTimeMillis();
				if (left <= 0 || ll2.sessionModule.get(sh) == null) return null;
				e.results.wait(left);
			}
			return (ClientResult)e.results.remove(cc.getCallbackHandle());
		}
	}

	private boolean text(SessionHandle sh, String kind, String s) throws Exception
	{
		post(entry(sh), new ClientCallback(kind + ":" + s));
		return true;
	}

	public boolean setError(SessionHandle sessionHandle, String error, boolean isModal) throws Exception
	{
		return text(sessionHandle, "E", error);
	}

	public boolean setInfo(SessionHandle sessionHandle, String info, boolean isModal) throws Exception
	{
		return text(sessionHandle, "I", info);
	}

	public boolean setWarning(SessionHandle sessionHandle, String warning, boolean isModal) throws Exception
	{
		return text(sessionHandle, "W", warning);
	}

	public boolean setDebug(SessionHandle sessionHandle, String debug, boolean isModal) throws Exception
	{
		return text(sessionHandle, "D", debug);
	}

	/** asks the client (callback 13); the index of the answer in the returned options, -1 if none */
	public int setQuestion(SessionHandle sessionHandle, String question, int returnType) throws Exception
	{
		ClientCallback cc = new ClientCallback(ClientCallback.CALL_ASK);
		cc.setMessage(question);
		ClientResult cr = callCallback(sessionHandle, cc, true);
		if (cr == null) return -1;
		cr.throwException();
		Object o = cr.getReturnValue();
		if (o instanceof Number) return ((Number)o).intValue();
		return o != null ? 0 : -1;
	}

	/** the login names of the open sessions */
	public String[] getCurrentUsers(SessionHandle sessionHandle)
	{
		TreeSet s = new TreeSet();
		Entry[] all = ll2.sessionModule.getAll();
		for (int i = 0; i < all.length; i++)
		{
			if (all[i].login != null) s.add(all[i].login);
		}
		return (String[])s.toArray(new String[s.size()]);
	}

	/** the connection test comes back as sent */
	public ConnectionTest getTest(SessionHandle sessionHandle, ConnectionTest test) throws Exception
	{
		entry(sessionHandle);
		return test;
	}

	/** sends status to the client named tabInfo of the caller's user; with y its result is returned */
	public ClientResult callMe(SessionHandle sessionHandle, String tabInfo, ClientCallback status, boolean y) throws Exception
	{
		Entry me = entry(sessionHandle);
		Entry[] all = ll2.sessionModule.getAll();
		for (int i = 0; i < all.length; i++)
		{
			if (all[i].userKey == me.userKey && names(all[i]).contains(tabInfo))
			{
				targets.put(status, tabInfo);
				return callCallback(all[i].sh, status, y);
			}
		}
		throw new Exception("no client '" + tabInfo + "' of user " + me.login);
	}

	public void send(SessionHandle sessionHandle, Message m) throws Exception
	{
		String kind = "I";
		if (m.getType() == Message.Type.ERROR) kind = "E";
		else if (m.getType() == Message.Type.WARNING) kind = "W";
		else if (m.getType() == Message.Type.COMMAND) kind = "C";
		else if (m.getType() == Message.Type.DEBUG) kind = "D";
		text(sessionHandle, kind, m.getMessage());
	}
}
