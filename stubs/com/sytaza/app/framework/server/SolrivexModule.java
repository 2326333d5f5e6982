/* Stand-in: base of the host framework's modules (the host is not in the tree). */
package com.sytaza.app.framework.server;

public abstract class SolrivexModule
{
	/** the module's own ini section, set by the host or by the module's constructor */
	public ModuleTools mt;

	public String getName()
	{
		return mt != null ? mt.getGivenName() : getClass().getName();
	}

	/** called by the host when it stops */
	public void destroy()
	{
	}
}
