/* Stand-in: the server web application's search page (not in the tree), only its browser edit of a
 * waiting trigger stack. ShowUrlPlugin opens it with "?session=<serialized>&forcesession=true
 * &search Trigger=<stack handle>&search TemplateDoc=<key>" while the client waits on the stack's
 * BROWSER_EDIT semaphore. GET lists the stack's documents; POST sets their include marks (checked
 * "include" values are the list's positions), holds BROWSER_EDIT_RESULT, releases BROWSER_EDIT and
 * waits until the client's release pass unlocks BROWSER_EDIT_RESULT, then lists the documents' results. */
package com.sytaza.app.dms.layers.interlayer.remote;

import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.dms.layers.interlayer.OperationArguments;
import com.sytaza.app.dms.layers.interlayer.TriggerException;
import com.sytaza.app.dms.layers.interlayer.TriggerStack;
import com.sytaza.app.dms.layers.interlayer.TriggerStackHandle;
import com.sytaza.app.sessions.SessionHandle;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SearchServlet extends HttpServlet
{
	protected void doGet(HttpServletRequest req, HttpServletResponse res) throws IOException
	{
		page(req, res, false);
	}

	protected void doPost(HttpServletRequest req, HttpServletResponse res) throws IOException
	{
		page(req, res, true);
	}

	private void page(HttpServletRequest req, HttpServletResponse res, boolean submit) throws IOException
	{
		String session = req.getParameter("session");
		String trigger = req.getParameter("search Trigger");
		if (session == null || !"true".equalsIgnoreCase(req.getParameter("forcesession")) || trigger == null)
		{
			res.sendError(HttpServletResponse.SC_BAD_REQUEST, "session, forcesession=true and search Trigger are needed");
			return;
		}
		SessionHandle sh = SessionHandle.createInstance(session);
		TriggerStackHandle tsh = new TriggerStackHandle(Integer.parseInt(trigger.trim()));
		DocumentData[] dds;
		try
		{
			// the stack hands its documents to an external trigger
			OperationArguments oa = new OperationArguments();
			oa.runAsExternalTrigger = true;
			TriggerStack.continueTrigger(sh, tsh, null, oa);
			throw new IllegalStateException("no documents waiting");
		}
		catch (TriggerException te)
		{
			dds = te.dds;
		}
		catch (Exception e)
		{
			res.sendError(HttpServletResponse.SC_NOT_FOUND, "trigger " + trigger + ": " + e.getMessage());
			return;
		}
		if (submit)
		{
			String[] marked = req.getParameterValues("include");
			List<String> marks = Arrays.asList(marked == null ? new String[0] : marked);
			for (int i = 0; i < dds.length; i++)
				dds[i].include = marks.contains("" + i);
			// BROWSER_EDIT_RESULT is held before BROWSER_EDIT is released: the stack of a released
			// client that ends while it holds nothing is dropped, and the release pass can't find it
			OperationArguments hold = new OperationArguments();
			hold.stackSemaphoreNamesToLock = new String[] {"BROWSER_EDIT_RESULT"};
			OperationArguments oa = new OperationArguments();
			oa.stackSemaphoreNamesToUnlock = new String[] {"BROWSER_EDIT"};
			oa.stackSemaphoreNamesToWait = new String[] {"BROWSER_EDIT_RESULT"};
			try
			{
				TriggerStack.checkStackAndContinue(sh, tsh, dds, hold, false);
				TriggerStack.checkStackAndContinue(sh, tsh, dds, oa, false);
			}
			catch (Exception e)
			{
				res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "trigger " + trigger + ": " + e.getMessage());
				return;
			}
		}
		res.setContentType("text/html; charset=UTF-8");
		PrintWriter w = res.getWriter();
		w.println("<html><body><form method='POST' action='" + esc(req.getRequestURI() + (req.getQueryString() == null ? "" : "?" + req.getQueryString())) + "'><table>");
		for (int i = 0; i < dds.length; i++)
		{
			DocumentData dd = dds[i];
			w.println("<tr><td><input type='checkbox' name='include' value='" + i + "'" + (dd.include ? " checked" : "") + (submit ? " disabled" : "") + "></td><td>"
				+ esc(dd.docID) + "</td><td>" + esc(dd.docRev) + "</td><td>" + esc(dd.description) + "</td><td>"
				+ esc(submit ? (dd.operationFailureMessage != null ? dd.operationFailureMessage : dd.latestOperationSuccessMessage) : null) + "</td></tr>");
		}
		w.println("</table>" + (submit ? "" : "<input type='submit' value='OK'>") + "</form></body></html>");
	}

	/** s as HTML text or a quoted attribute value */
	public static String esc(String s)
	{
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;");
	}
}
