/*
 * For each document, calls a database function named by the "function" parameter with the
 * document's key and its operation parameters as JSON, then reads the "msg" column of the result.
 * A non-null message is thrown as an exception, which stops the check for the remaining documents.
 */
package com.sytaza.app.dms.plugins.misc;

import com.sytaza.app.connectionpool.RavaQuery;
import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.dms.plugins.AuricServerPlugin;
import com.sytaza.app.plugins.PluginData;
import com.sytaza.util.threads.OperationListener;

/**
* SQLCheck run function with DocumentData Json to see perform some checks
*/
public class SQLCheck extends AuricServerPlugin
{
	public void doOp( PluginData pd, OperationListener   ol   ) throws Exception
	{
		DocumentData[] dda = apd.getDocumentDatas();

		for( DocumentData dd : dda )
		{
			String json = this.getParamsJSON( dd.operationParameters );

			if( this.debug )
				System.out.println( "SQL CHECK function: " + this.getParam( "function" ) + " JSON: " + json );

			// The function name goes into the SQL text, while the key and the JSON are bound to
			// the two placeholders.
			RavaQuery ravaQuery = new RavaQuery( "SELECT " + this.getParam( "function" ) + "(?,?)", new Object[] { dd.docKey, json } );
			Object oMsg = layer2.connectionModule.getQueryResultAsString( sh, "msg", null, ravaQuery );

			String msg = null;
			// A null result means the check passed for this document; any text, even empty, fails
			// it.
			if( oMsg != null )
			{
				msg = oMsg.toString();
				throw new Exception( msg );
			}

		}
	}



 	public String getAuthor()
	{
		return "Example Partner";
	}

	public String getDescription()
	{
		return "SQLCheck";
	}

	public String getName()
	{
		return "SQL Check Plugin";
	}
}
