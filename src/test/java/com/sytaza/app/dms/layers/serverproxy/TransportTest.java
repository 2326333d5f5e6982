package com.sytaza.app.dms.layers.serverproxy;

import com.sytaza.app.framework.server.ExampleServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.clientproxy.ClientProxyHttpTransport;
import com.sytaza.app.dms.layers.clientproxy.ClientProxyLayer4;
import com.sytaza.app.dms.layers.clientproxy.ClientProxySocketTransport;
import com.sytaza.app.dms.layers.interfaces.Layer4;
import com.sytaza.app.dms.layers.interfaces.rmi.AdminModule;
import com.sytaza.app.dms.layers.interlayer.SessionException;
import com.sytaza.app.framework.server.WebHost;
import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.app.sessions.SessionParameters;
import com.sytaza.util.threads.RMIEnumerationBuffer;
import com.sytaza.util.threads.RMIEnumerationInterface;

import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.Vector;

import org.junit.Test;

/** Client proxies against the server side of both transports, over localhost. */
public class TransportTest
{
	/** server side: a Layer4 whose admin module answers sequences and an enumeration of 250 rows */
	private static Layer4 layer4()
	{
		final AdminModule admin = (AdminModule)Proxy.newProxyInstance(AdminModule.class.getClassLoader(), new Class[] { AdminModule.class }, (p, m, a) -> {
			if (m.getName().equals("getNextSequenceValue"))
				return a[0] instanceof String ? ((String)a[0]).length() : 10 * (Integer)a[0];
			Vector<Object> rows = new Vector<Object>();
			for (int i = 0; i < 250; i++)
				rows.add("row" + i);
			return new RMIEnumerationBuffer(rows.elements());
		});
		return (Layer4)Proxy.newProxyInstance(Layer4.class.getClassLoader(), new Class[] { Layer4.class }, (p, m, a) -> {
			if (m.getName().equals("getAdminModule"))
				return admin;
			SessionParameters sp = (SessionParameters)a[0];
			if (!"secret".equals(new String(sp.pw)))
				throw new SessionException("wrong password for " + sp.loginName);
			return new SessionHandle();
		});
	}

	@Test(timeout = 30000)
	public void socket() throws Exception
	{
		int port = ExampleServer.freePort();
		ServerProxyAuricSocketServer server = new ServerProxyAuricSocketServer(port, layer4());
		try
		{
			AdminModule admin = new ClientProxyLayer4(new ClientProxySocketTransport("localhost", "" + port, null)).getAdminModule(null);
			SessionHandle sh = new SessionHandle();
			// id 105 carries both overloads, sent as { sh, sequ }
			assertEquals(70, admin.getNextSequenceValue(7, sh));
			assertEquals(4, admin.getNextSequenceValue("docs", sh));
			// the rows come in batches (-204) until the last one
			RMIEnumerationInterface en = admin.getDataDefs(sh);
			int n = 0;
			while (en.hasMoreElements())
				assertEquals("row" + n++, en.nextElement());
			assertEquals(250, n);
		}
		finally
		{
			server.close();
		}
	}

	@Test(timeout = 30000)
	public void http() throws Exception
	{
		int port = ExampleServer.freePort();
		WebHost host = new WebHost(port);
		host.addServlet("/auric/*", new ServerProxyAuricServer(layer4()));
		host.start();
		boolean compressed = DMSConstants.CONNECTION_COMPRESSED;
		DMSConstants.CONNECTION_COMPRESSED = true;
		try
		{
			Layer4 l4 = new ClientProxyLayer4(new ClientProxyHttpTransport(new URL("http://localhost:" + port + "/auric/servlet")));
			SessionParameters sp = new SessionParameters();
			sp.loginName = "anna";
			sp.pw = "secret".toCharArray();
			assertNotNull(l4.openNewSession(sp));
			sp.pw = "wrong".toCharArray();
			try
			{
				l4.openNewSession(sp);
				fail("a wrong password must be refused");
			}
			catch (SessionException e)
			{
				assertTrue(e.getMessage(), e.getMessage().contains("wrong password for anna"));
			}
		}
		finally
		{
			DMSConstants.CONNECTION_COMPRESSED = compressed;
			host.stop();
		}
	}
}
