/* Stand-in: server core module (not in the tree), answering over the stand-in H2 database. */
package com.sytaza.app.dms.layers.interlayer.remote;

import com.sytaza.app.dms.layers.interfaces.rmi.CategoryModule;
import com.sytaza.app.dms.layers.interlayer.AuricException;
import com.sytaza.app.dms.layers.layer2.LocalLayer2;
import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.util.RavaRavaDataData;

public class RemoteCategoryModule implements CategoryModule
{
	private final LocalLayer2 ll2;

	public RemoteCategoryModule(LocalLayer2 ll2)
	{
		this.ll2 = ll2;
	}

	public String getInfo()
	{
		return "CategoryModule";
	}

	public RavaRavaDataData getCategories(SessionHandle sh) throws AuricException
	{
		throw new UnsupportedOperationException("getCategories");
	}

	public RavaRavaDataData getRules(SessionHandle sh) throws AuricException
	{
		// the object card's rules are the file rules.xml of the server's XML_CONFIG_PATH; none without it
		try
		{
			for (int i = 0; ll2.air.XML_CONFIG_PATH_LIST != null && i < ll2.air.XML_CONFIG_PATH_LIST.size(); i++)
			{
				java.io.File f = new java.io.File("" + ll2.air.XML_CONFIG_PATH_LIST.elementAt(i), "rules.xml");
				if (f.isFile()) return com.sytaza.util.xml.RRDDXMLParser.parse(f);
			}
		}
		catch (Exception e)
		{
			throw new AuricException(43000, e);
		}
		return new RavaRavaDataData("rules");
	}
}
