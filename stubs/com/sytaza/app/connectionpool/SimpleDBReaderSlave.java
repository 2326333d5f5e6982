/* Stand-in: host connection pool reader settings. */
package com.sytaza.app.connectionpool;

public class SimpleDBReaderSlave
{
	/** most rows one query result may hold (ini MAX_ALLOWED_ROWS_SIZE) */
	public static int limitSize = 1000000;
}
