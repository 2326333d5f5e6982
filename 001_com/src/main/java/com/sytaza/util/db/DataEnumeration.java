/*
 * An EnumerationBuffer that also keeps the DataObject header given to its constructor.
 */
package com.sytaza.util.db;

import com.sytaza.util.threads.EnumerationBuffer;

public class DataEnumeration extends EnumerationBuffer
{
	protected DataObject		header			= null;
	public DataEnumeration(final DataObject header)
	{
		super();
		this.header = header;
	}
}
