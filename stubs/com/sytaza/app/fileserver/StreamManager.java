/* Stand-in: host file server registry of the open streams, keyed by stream handle number. */
package com.sytaza.app.fileserver;

import com.sytaza.app.dms.layers.interlayer.StreamHandle;

import java.util.Hashtable;

public class StreamManager
{
	private final Hashtable streams = new Hashtable();

	public void put(StreamHandle strh, Object stream)
	{
		streams.put(Integer.valueOf(strh.myNumber), stream);
	}

	public Object get(StreamHandle strh)
	{
		return streams.get(Integer.valueOf(strh.myNumber));
	}

	public Object remove(StreamHandle strh)
	{
		return streams.remove(Integer.valueOf(strh.myNumber));
	}

	public int size()
	{
		return streams.size();
	}
}
