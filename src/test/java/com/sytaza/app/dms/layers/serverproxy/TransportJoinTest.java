/*
 * Starts a copy of the example server on two free ports and logs in as admin through the socket
 * and HTTP client proxies. It then sends a serialized SessionVessel carrying a File straight to
 * both listeners and expects each to refuse it. Two more tests use RavaSocketIO directly: one
 * feeds a four-byte size in two writes and then closes the peer, and the other closes block
 * streams mid-connection. Servers and listeners are stopped or closed in finally blocks.
 */
package com.sytaza.app.dms.layers.serverproxy;

import com.sytaza.app.framework.server.ExampleServer;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.sytaza.app.dms.layers.clientproxy.ClientProxyHttpTransport;
import com.sytaza.app.dms.layers.clientproxy.ClientProxyLayer4;
import com.sytaza.app.dms.layers.clientproxy.ClientProxySocketTransport;
import com.sytaza.app.dms.layers.interfaces.Layer4;
import com.sytaza.app.framework.server.Server;
import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.app.sessions.SessionParameters;
import com.sytaza.app.sessions.SessionVessel;

import com.sytaza.util.socket.RavaSocketIO;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The example server, started with LAN_PORT and HTTP_PORT, takes a login through both transports. */
public class TransportJoinTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static void login(Layer4 l4) throws Exception
	{
		SessionParameters sp = new SessionParameters();
		sp.loginName = "admin";
		sp.pw = "admin".toCharArray();
		sp.clientType = SessionParameters.CLIENT_JAVA;
		SessionHandle sh = l4.openNewSession(sp);
		// Reading back the user's full name shows the handle works over that transport, not merely
		// that openNewSession returned.
		assertEquals("Administrator", l4.getSessionInformation(sh).user.userFullname);
	}

	@Test(timeout = 60000)
	public void lanAndHttp() throws Exception
	{
		int lan = ExampleServer.freePort(), http = ExampleServer.freePort();
		// The copy is written with both port numbers and started from its path; stop in the
		// finally block releases the ports even when a login fails.
		Server server = Server.getInstance(ExampleServer.copy(tmp.getRoot(), http, lan).getPath());
		try
		{
			login(new ClientProxyLayer4(new ClientProxySocketTransport("localhost", "" + lan, null)));
			login(new ClientProxyLayer4(new ClientProxyHttpTransport(new URL("http://localhost:" + http + "/auric/servlet"))));
		}
		finally
		{
			server.stop();
		}
	}

	/** A request holding a class that no call carries (a java.io.File) is refused by both servers: the LAN one closes, the servlet fails. */
	@Test(timeout = 60000)
	public void unlistedClassRefused() throws Exception
	{
		int lan = ExampleServer.freePort(), http = ExampleServer.freePort();
		Server server = Server.getInstance(ExampleServer.copy(tmp.getRoot(), http, lan).getPath());
		// The File in the vessel's argument array is what both servers must refuse.
		SessionVessel vessel = new SessionVessel(null, new Object[] { new File("x.txt") }, -100);
		try (Socket s = new Socket("localhost", lan))
		{
			ObjectOutputStream oos = new ObjectOutputStream(s.getOutputStream());
			oos.writeObject(vessel);
			oos.flush();
			// The LAN server should drop the connection, so reading a reply must end in an
			// IOException; any answer object fails.
			try
			{
				new ObjectInputStream(s.getInputStream()).readObject();
				fail("the LAN server answered");
			}
			catch (IOException e)
			{
			}
			HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + http + "/auric/servlet").openConnection();
			c.setDoOutput(true);
			try (ObjectOutputStream out = new ObjectOutputStream(c.getOutputStream()))
			{
				out.writeObject(vessel);
			}
			// The servlet signals the refused object with HTTP status 500 instead of a serialized
			// reply.
			assertEquals(500, c.getResponseCode());
		}
		finally
		{
			server.stop();
		}
	}

	/** A block size that arrives in two pieces is read whole; a peer that closes ends the read instead of giving size 0. */
	@Test(timeout = 10000)
	public void socketSizeInPiecesAndClosedPeer() throws Exception
	{
		int port = ExampleServer.freePort();
		RavaSocketIO listener = new RavaSocketIO(port);
		try (Socket peer = new Socket("localhost", port))
		{
			RavaSocketIO io = listener.waitForConnection();
			new Thread(() -> {
				try
				{
					peer.getOutputStream().write(new byte[] { 0, 1 });
					Thread.sleep(300);
					peer.getOutputStream().write(new byte[] { 2, 3 });
					peer.shutdownOutput();
				}
				catch (Exception e)
				{
				}
			}).start();
			// Bytes 0,1 and 2,3, sent 300 ms apart, must be joined into one big-endian int:
			// 0x00010203, which is 66051.
			assertEquals(0x00010203, io.receiveSize());
			try
			{
				// Only EOFException is accepted; any other exception propagates and fails the
				// method.
				io.receiveSize();
				fail("a size read from a closed connection");
			}
			catch (EOFException e)
			{
			}
		}
		finally
		{
			listener.close();
		}
	}

	/** A block stream, sent or received, that is closed leaves the connection open for the next block. */
	@Test(timeout = 10000)
	public void socketBlockStreamCloseKeepsTheConnection() throws Exception
	{
		int port = ExampleServer.freePort();
		RavaSocketIO listener = new RavaSocketIO(port);
		RavaSocketIO client = new RavaSocketIO("localhost", port);
		RavaSocketIO io = listener.waitForConnection();
		try
		{
			OutputStream out = client.sendStream(2);
			out.write(new byte[] { 1, 2 });
			// Closing the sent stream after exactly its declared 2 bytes must not close the
			// socket, since a plain block follows on the same connection.
			out.close();
			client.sendBlock(new byte[] { 3 });
			InputStream in = io.receiveStream();
			assertEquals(1, in.read());
			assertEquals(2, in.read());
			// Closing the received stream must likewise keep the socket usable, both for reading
			// block 3 and for the reply sent the other way.
			in.close();
			assertArrayEquals(new byte[] { 3 }, io.receiveBlock());
			io.sendBlock(new byte[] { 4 });
			assertArrayEquals(new byte[] { 4 }, client.receiveBlock());
		}
		finally
		{
			io.close();
			client.close();
			listener.close();
		}
	}
}
