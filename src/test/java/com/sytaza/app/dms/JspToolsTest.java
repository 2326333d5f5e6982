/*
 * Starts an example server from a copy in a temporary folder, plus a web host whose servlet at
 * /page/ parses each request with JspTools, logs in when the request carries no session or else
 * takes the existing one, and prints the escaped login. The single test walks through the helpers
 * in turn: the login and cookie round trip, making a document with a file and reading and
 * rendering it, a folder listing, and a search agent. The server and web host are shared by the
 * whole class, started in start and stopped in stop.
 */
package com.sytaza.app.dms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sytaza.app.auric.servlet.RequestParser;
import com.sytaza.app.auric.servlet.Session;
import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.dms.layers.layer5.control.server.ClientTrigger;
import com.sytaza.app.framework.server.ExampleServer;
import com.sytaza.app.framework.server.Server;
import com.sytaza.app.framework.server.WebHost;
import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.util.RavaInstructionData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.RavaStringData;
import com.sytaza.util.filesystem.RavaFileGroup;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The helpers of the server's web pages, each run once on the running example server by a page's part. */
public class JspToolsTest
{
	/**
	 * As a class rule the folder exists before start and is deleted only after stop, so the copied
	 * server lives as long as the class.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	private static Server server;
	private static WebHost pages;
	private static String page;
	private static int port;

	@BeforeClass
	public static void start() throws Exception
	{
		port = ExampleServer.freePort();
		// The port handed to the copy is the one later used for the file server's URL.
		File ini = ExampleServer.copy(tmp.newFolder("server"), port, 0);
		server = Server.getInstance(ini.getPath());
		// a page of the server: logs in (or finds the session of its cookie) and names the user
		int pagePort = ExampleServer.freePort();
		pages = new WebHost(pagePort);
		pages.addServlet("/page/*", new HttpServlet()
		{
			protected void doGet(HttpServletRequest req, HttpServletResponse res) throws IOException
			{
				try
				{
					RequestParser rp = JspTools.getRP(req, res);
					// A request without a session goes to JspTools.login and the login is read
					// from the returned Session; otherwise the session and its login are looked up
					// from the request.
					Session s = rp.getSession() == null ? JspTools.login(req, res, rp) : JspTools.getSession(req, rp);
					String login = rp.getSession() == null ? s.getSessionInfo().user.userLogin : JspTools.getSessionInfo(req).user.userLogin;
					// Only a request that already had a session must yield a session handle.
					if (rp.getSession() != null) assertNotNull(JspTools.getSH(req));
					// The brackets make the escaping visible: an admin login comes out as
					// &lt;admin&gt;, which the test compares against.
					res.getWriter().print(JspTools.htmlEscape("<" + login + ">"));
				}
				catch (Exception e)
				{
					// Any failure becomes a 500, which makes getInputStream in get throw and so
					// fails the test.
					res.sendError(500, "" + e);
				}
			}
		});
		pages.start();
		page = "http://localhost:" + pagePort + "/page/";
	}

	@AfterClass
	public static void stop()
	{
		pages.stop();
		server.stop();
	}

	private static String get(String url, String cookie, String[] setCookie) throws IOException
	{
		HttpURLConnection c = (HttpURLConnection)new URL(url).openConnection();
		if (cookie != null) c.setRequestProperty("Cookie", cookie);
		String body = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// setCookie is a one-element out array; the header is read after the body has been taken.
		if (setCookie != null) setCookie[0] = c.getHeaderField("Set-Cookie");
		return body;
	}

	@Test
	public void pageHelpers() throws Exception
	{
		// login page, then a page of the same session by its cookie
		String[] cookie = new String[1];
		assertEquals("&lt;admin&gt;", get(page + "?login=admin&password=admin", null, cookie));
		assertTrue(cookie[0].startsWith("session="));
		// split(";")[0] keeps only the name=value pair, dropping any attributes after it.
		assertEquals("&lt;admin&gt;", get(page, cookie[0].split(";")[0], null));

		// a page that makes a document with a file and shows it
		SessionHandle sh = JspTools.getLayer4().openNewSession(login());
		File f = tmp.newFile("page.txt");
		Files.write(f.toPath(), "page file".getBytes(StandardCharsets.UTF_8));
		DocumentData dd = new DocumentData();
		dd.event = 2;
		dd.description = "Page document";
		dd.files = new RavaFileGroup();
		dd.files.addByName(f.getPath());
		// A static field, so it stays set for the rest of the run; it points at the example
		// server's port.
		ClientTrigger.staticFileServer = "http://localhost:" + port + "/fileserver/";
		DocumentData made = JspTools.doOperation(JspTools.getLayer4(), sh, dd);
		// The document is read back by the key the operation assigned, not from the returned
		// object.
		DocumentData shown = JspTools.getDD(made.docKey);
		assertEquals("Page document", shown.description);
		JspTools.reloadDatas(sh, shown);
		assertTrue(JspTools.convertToString(null, shown.getRavaData()).contains("Page document"));

		// a folder listing and a search agent
		assertTrue(JspTools.getFolderAsRRDD(tmp.getRoot().getPath()).dump().contains("page.txt"));
		RavaRavaDataData stack = new RavaRavaDataData("agent");
		stack.setAttribute("agent_type", "search");
		RavaInstructionData block = new RavaInstructionData("search");
		block.setType(RavaInstructionData.SEARCH_BLOCK);
		block.add(new RavaStringData("SeaCri_DocDescr", "Page*"));
		stack.add(block);
		// The block matches descriptions starting with Page, so exactly the document made above is
		// expected.
		assertEquals(1, JspTools.runAgent(sh, stack).size());
	}

	private static com.sytaza.app.sessions.SessionParameters login()
	{
		com.sytaza.app.sessions.SessionParameters sp = new com.sytaza.app.sessions.SessionParameters();
		sp.loginName = "admin";
		sp.pw = "admin".toCharArray();
		return sp;
	}
}
