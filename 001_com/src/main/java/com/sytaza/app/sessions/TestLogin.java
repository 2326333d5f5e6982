package com.sytaza.app.sessions;

/**
 * Login listener of ClientBase.main: on a session error it logs in again with the name and
 * password it was given.
 */
public class TestLogin implements LoginListener
{
	private ClientBase cb;
	private String login;
	private char[] pw;

	public TestLogin(ClientBase cb, String login, char[] pw)
	{
		this.cb = cb;
		this.login = login;
		this.pw = pw;
	}

	public void sessionError(SessionException se) throws Exception
	{
		System.out.println("Session error, logging in as " + login);
		cb.login(login, pw, null, null, null);
	}

	public void loginOk()
	{
		System.out.println("Login ok: " + cb.getSessionHandle(false));
	}
}
