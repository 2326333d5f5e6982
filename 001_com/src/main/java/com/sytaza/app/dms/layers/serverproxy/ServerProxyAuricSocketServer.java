package com.sytaza.app.dms.layers.serverproxy;

import com.sytaza.app.dms.layers.interfaces.Layer4;
import com.sytaza.app.sessions.SessionVessel;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The LAN server behind lan://host:port (ClientProxySocketTransport). Each connection carries a stream
 * of SessionVessels; every vessel runs on its own thread, so a long poll (800/810) holds up no other
 * call, and its reply is written back, with the key it came with, when it is done.
 */
public class ServerProxyAuricSocketServer extends Thread
{
	private final ServerSocket serverSocket;
	private final ServerProxyDispatcher dispatcher;
	private final ExecutorService workers = Executors.newCachedThreadPool();
	private final Set<Socket> sockets = Collections.synchronizedSet(new HashSet<Socket>());

	/** Opens the port and starts listening. */
	public ServerProxyAuricSocketServer(int port, Layer4 ll4) throws IOException
	{
		super("LAN server at port " + port);
		serverSocket = new ServerSocket(port);
		dispatcher = new ServerProxyDispatcher(ll4);
		setDaemon(true);
		start();
	}

	public void run()
	{
		try
		{
			while (true)
			{
				final Socket s = serverSocket.accept();
				sockets.add(s);
				Thread t = new Thread("LAN connection " + s.getRemoteSocketAddress())
				{
					public void run()
					{
						serve(s);
					}
				};
				t.setDaemon(true);
				t.start();
			}
		}
		catch (IOException e)
		{
			log("stopped: " + e);
		}
	}

	private void serve(Socket s)
	{
		try
		{
			s.setTcpNoDelay(true);
			final ObjectOutputStream oos = new ObjectOutputStream(s.getOutputStream());
			oos.flush();
			ObjectInputStream ois = new ObjectInputStream(s.getInputStream());
			ois.setObjectInputFilter(ServerProxyFilter.FILTER);
			while (true)
			{
				final SessionVessel vessel = (SessionVessel) ois.readObject();
				workers.execute(new Runnable()
				{
					public void run()
					{
						dispatcher.execute(vessel);
						try
						{
							synchronized (oos)
							{
								oos.writeObject(vessel);
								oos.reset();
								oos.flush();
							}
						}
						catch (IOException e)
						{
							log("reply " + vessel.funcId + " lost: " + e);
						}
					}
				});
			}
		}
		catch (Exception e)
		{
			log("connection " + s.getRemoteSocketAddress() + " closed: " + e);
		}
		finally
		{
			sockets.remove(s);
			try
			{
				s.close();
			}
			catch (IOException e)
			{
			}
		}
	}

	/** Stops listening and drops every open connection. */
	public void close() throws IOException
	{
		serverSocket.close();
		synchronized (sockets)
		{
			for (Socket s : sockets)
			{
				s.close();
			}
		}
		workers.shutdownNow();
	}

	private static void log(String s)
	{
		System.out.println("[ServerProxyAuricSocketServer] " + s);
	}
}
