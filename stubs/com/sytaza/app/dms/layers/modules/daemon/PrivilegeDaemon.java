/* Stand-in: server core daemon that removes expired automatic permissions (AutoPermDef.ExpDate).
 * It runs when the Env row "PrivilegeDaemon" exists. */
package com.sytaza.app.dms.layers.modules.daemon;

import com.sytaza.app.dms.layers.layer2.LocalLayer2;

public class PrivilegeDaemon
{
	private final String name;
	private final LocalLayer2 ll2;

	public PrivilegeDaemon(String name, LocalLayer2 ll2)
	{
		this.name = name;
		this.ll2 = ll2;
	}

	/** the daemon's settings (Env "PrivilegeDaemon", comma separated), null when it is not set up */
	public String[] getParams(String a, String b) throws Exception
	{
		String v = ll2.connectionModule.queryString(null, null, "SELECT Val FROM Env WHERE Var='PrivilegeDaemon'");
		return v != null ? v.split(",") : null;
	}

	public void execute() throws Exception
	{
		ll2.connectionModule.exec(null, "DELETE FROM AutoPermData WHERE AutoPermKey IN (SELECT AutoPermKey FROM AutoPermDef WHERE ExpDate < CURRENT_DATE)");
		int n = ll2.connectionModule.exec(null, "DELETE FROM AutoPermDef WHERE ExpDate < CURRENT_DATE");
		if (n > 0) System.out.println("[" + name + "] removed " + n + " expired permissions");
	}
}
