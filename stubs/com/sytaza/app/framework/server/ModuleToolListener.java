/* Stand-in: host framework listener told when a module's ini is read again. */
package com.sytaza.app.framework.server;

public interface ModuleToolListener
{
	public void iniModified() throws Exception;
}
