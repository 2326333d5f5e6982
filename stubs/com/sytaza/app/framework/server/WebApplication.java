/* Stand-in: pages of the server's web application (not in the tree) that the clients open, served
 * beside the Auric module's HTTP route (HTTP_PATH "/auric/*"):
 * - "/auric/servlet/selftest": the self test SelfTestPanel loads; its element "error_tests" holds in
 *   "error_count" the number of failed checks (database reachable, each location's folder of LocDef present).
 * - "/auric" (the client's html_url default): the GDPR page; a user who accepts there with login name and
 *   password gets GDPR_Accept=true for the clients of the user's open sessions. */
package com.sytaza.app.framework.server;

import static com.sytaza.app.dms.layers.interlayer.remote.SearchServlet.esc;

import com.sytaza.app.dms.layers.layer2.LocalLayer2;
import com.sytaza.app.sessions.SessionModule.Entry;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WebApplication
{
	/** the self test page */
	public static class SelfTest extends HttpServlet
	{
		private final LocalLayer2 ll2;

		public SelfTest(LocalLayer2 ll2)
		{
			this.ll2 = ll2;
		}

		protected void doGet(HttpServletRequest req, HttpServletResponse res) throws IOException
		{
			// check -> error (null when passed)
			Map<String, String> checks = new LinkedHashMap<String, String>();
			try
			{
				for (Object[] r : ll2.connectionModule.query(null, "SELECT VolDef.VolName, LocDef.LocName, LocDef.LocPath FROM LocDef JOIN VolDef ON VolDef.VolKey=LocDef.VolKey ORDER BY LocDef.VolKey, LocDef.LocKey"))
				{
					boolean there = r[2] != null && new File("" + r[2]).isDirectory();
					checks.put("Folder of volume " + r[0] + ", location " + r[1] + ": " + r[2], there ? null : "missing");
				}
				checks.put("Database " + ll2.getDatabaseID(), null);
			}
			catch (SQLException e)
			{
				checks.put("Database " + ll2.getDatabaseID(), "" + e.getMessage());
			}
			int errors = 0;
			for (String error : checks.values())
			{
				if (error != null) errors++;
			}
			res.setContentType("text/html; charset=UTF-8");
			PrintWriter w = res.getWriter();
			w.println("<html><body><h3>Self test</h3><div id='error_tests' error_count='" + errors + "'>" + errors + " of " + checks.size() + " checks failed</div><table>");
			for (Map.Entry<String, String> c : checks.entrySet())
			{
				w.println("<tr><td>" + esc(c.getKey()) + "</td><td>" + (c.getValue() == null ? "OK" : "ERROR " + esc(c.getValue())) + "</td></tr>");
			}
			w.println("</table></body></html>");
		}
	}

	/** the GDPR page */
	public static class GdprAccept extends HttpServlet
	{
		private final LocalLayer2 ll2;

		public GdprAccept(LocalLayer2 ll2)
		{
			this.ll2 = ll2;
		}

		protected void doGet(HttpServletRequest req, HttpServletResponse res) throws IOException
		{
			page(res, "");
		}

		protected void doPost(HttpServletRequest req, HttpServletResponse res) throws IOException
		{
			int userKey;
			try
			{
				userKey = ll2.remoteSessionModule.userKey(req.getParameter("login"), req.getParameter("password"));
			}
			catch (SQLException e)
			{
				res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
				return;
			}
			if (userKey < 0)
			{
				page(res, "Wrong login name or password.");
				return;
			}
			int n = 0;
			Entry[] all = ll2.sessionModule.getAll();
			for (int i = 0; i < all.length; i++)
			{
				if (all[i].userKey != userKey) continue;
				ll2.remotePropertyModule.putUserData(userKey, "ClientProperty_" + all[i].clientKey + "_GDPR_Accept", "true");
				n++;
			}
			page(res, n > 0 ? "Accepted. Press OK in the client's GDPR window." : "You have no open session: log in with the client first.");
		}

		private void page(HttpServletResponse res, String message) throws IOException
		{
			res.setContentType("text/html; charset=UTF-8");
			PrintWriter w = res.getWriter();
			w.println("<html><body><h3>Personal data (GDPR)</h3><p>" + esc(message) + "</p><form method='POST'>"
				+ "Login name <input name='login'> Password <input type='password' name='password'> <input type='submit' value='I accept'></form></body></html>");
		}
	}
}
