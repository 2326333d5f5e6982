package com.sytaza.app.auric.servlet;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Reads what the server's pages need from a request: the session id (parameter or cookie "session").
 */
public class RequestParser
{
	private final HttpServletRequest req;

	public RequestParser(HttpServletRequest req, HttpServletResponse res)
	{
		this.req = req;
	}

	public String getSession()
	{
		String id = req.getParameter("session");
		Cookie[] cookies = req.getCookies();
		for (int i = 0; id == null && cookies != null && i < cookies.length; i++)
			if (cookies[i].getName().equals("session"))
				id = cookies[i].getValue();
		return id;
	}
}
