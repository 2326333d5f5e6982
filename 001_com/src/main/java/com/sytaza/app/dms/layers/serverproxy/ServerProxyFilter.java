package com.sytaza.app.dms.layers.serverproxy;

import java.io.ObjectInputFilter;

/**
 * The classes a request to either server may hold: the project's own, the JDK's values and
 * collections (java.lang, java.util, java.math, java.sql), arrays of these or of primitives, and
 * the exceptions of the JDK's java.* packages, which a failed call's result or cause may hold. Any
 * other class is refused before it is built: the servlet's request fails, the LAN connection closes.
 */
final class ServerProxyFilter
{
	static final ObjectInputFilter FILTER = info -> {
		Class<?> c = info.serialClass();
		while (c != null && c.isArray())
		{
			c = c.getComponentType();
		}
		if (c == null || c.isPrimitive())
		{
			return ObjectInputFilter.Status.UNDECIDED;
		}
		String p = c.getPackageName();
		boolean own = p.startsWith("com.sytaza.") || p.startsWith("solrivex.") || p.equals("solrivex") || p.startsWith("com.solrivex.");
		boolean value = p.equals("java.lang") || p.equals("java.util") || p.equals("java.math") || p.equals("java.sql");
		boolean jdkException = p.startsWith("java.") && Throwable.class.isAssignableFrom(c);
		return own || value || jdkException ? ObjectInputFilter.Status.ALLOWED : ObjectInputFilter.Status.REJECTED;
	};
}
