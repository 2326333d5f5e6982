/*
 * A registry of named tests: a Testable gives a description and runs a test on XML in a session.
 * addTestable stores each one by name and replaces any earlier test with that name.
 */
package com.sytaza.app.auric.servlet;

import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.util.RavaData;

import java.util.Hashtable;

/**
 * Named tests the server's parts register for its test pages.
 */
public class TestingExtraContent
{
	public interface Testable
	{
		public String getInfo();

		public RavaData runTest(String xml, SessionHandle sh) throws Exception;
	}

	/**
	 * A Hashtable rejects a null name or test with a NullPointerException.
	 */
	private static final Hashtable<String, Testable> testables = new Hashtable<String, Testable>();

	public static void addTestable(String name, Testable t)
	{
		testables.put(name, t);
	}
}
