/* Stand-in: host framework logger; getMethods names the calling methods from the stack. */
package com.sytaza.app.framework.server;

public class Logger
{
	/**
	 * The callers of the method that calls this, nearest first, at most depth of them; with
	 * withClass the class name is given, with withLine the line number. The text is cut to width.
	 */
	public static String getMethods(int depth, boolean withClass, boolean withLine, int width)
	{
		StackTraceElement[] st = new Throwable().getStackTrace();
		StringBuffer sb = new StringBuffer();
		for (int i = 2; i < st.length && i - 2 < depth; i++)
		{
			if (sb.length() > 0) sb.append(" < ");
			if (withClass) sb.append(st[i].getClassName()).append('.');
			sb.append(st[i].getMethodName());
			if (withLine) sb.append(':').append(st[i].getLineNumber());
		}
		if (width > 0 && sb.length() > width) sb.setLength(width);
		return sb.toString();
	}
}
