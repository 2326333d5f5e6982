/* Stand-in: server core search runner. Searches run on the calling thread, so there is no
 * search thread to watch. */
package com.sytaza.app.dms.layers.layer2;

public class SearchDocuments
{
	public String ensureThread()
	{
		return "searches run on the calling threads";
	}
}
