/* Stand-in: server core daemon that keeps the Log table within Env "MaxLogSize" rows (the oldest
 * go first); no limit when it is not set. */
package com.sytaza.app.dms.layers.modules.daemon;

import com.sytaza.app.dms.layers.layer2.LocalLayer2;

public class LogSizeDaemon
{
	private final String name;
	private final LocalLayer2 ll2;

	public LogSizeDaemon(String name, LocalLayer2 ll2)
	{
		this.name = name;
		this.ll2 = ll2;
	}

	public void execute() throws Exception
	{
		int max = ll2.connectionModule.queryInt(null, 0, "SELECT Val FROM Env WHERE Var='MaxLogSize'");
		if (max <= 0) return;
		int count = ll2.connectionModule.queryInt(null, 0, "SELECT COUNT(*) FROM Log");
		if (count <= max) return;
		int limit = ll2.connectionModule.queryInt(null, 0, "SELECT LogKey FROM Log ORDER BY LogKey DESC LIMIT 1 OFFSET ?", max - 1);
		int n = ll2.connectionModule.exec(null, "DELETE FROM Log WHERE LogKey < ?", limit);
		System.out.println("[" + name + "] removed " + n + " old log rows");
	}
}
