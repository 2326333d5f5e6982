package com.sytaza.app.dms.plugins.misc;

import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.dms.plugins.AuricPlugin;
import com.sytaza.app.plugins.PluginData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.threads.OperationListener;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * RubyPlugin
 * executes ruby code in an instance of org.jruby.embed.ScriptingContainer
 */

public class RubyPlugin extends AuricPlugin
{
	/**
	 * Runs the trigger parameters as Ruby once per document in one shared container. dd and args
	 * are replaced before each run, and other script state carries over.
	 */
	public void doOp(PluginData pd, OperationListener ol) throws Exception
	{
		try
		{
			// the container is loaded by reflection
			Class bsfManager = Class.forName( "org.jruby.embed.ScriptingContainer" );
			Constructor con = bsfManager.getDeclaredConstructor( (Class[])null );
			Object instance = con.newInstance( (Object[])null );
			Method put = bsfManager.getDeclaredMethod( "put", String.class, Object.class );
			Method run = bsfManager.getDeclaredMethod( "runScriptlet", String.class );

			// add current DocumentData as found in context
			DocumentData[] dds = apd.getDocumentDatas();
			for( DocumentData dd : dds )
			{
				// Copy custom attributes from incoming search arguments data
				HashMap args = new HashMap();
				RavaRavaDataData rrdd = dd.getRavaData();
				String[][] saa = rrdd.getSearchCriteria();

				// saa[0] holds names and saa[1] holds values at the same index;
				// {{"a","b"},{"1","2"}} gives a=1 and b=2.
				for( int i=0;i<saa[ 0 ].length; i++ )
					args.put( saa[ 0 ][ i ], saa[ 1 ][ i ] );


				put.invoke( instance, "dd", dd );
				put.invoke( instance, "args", args );
				// execute the ruby code
				run.invoke( instance, apd.getActionTrigger().trigParams );
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw e;
		}
	}

	public String getName()
	{
		return "RubyPlugin";
	}

	public String getDescription()
	{
		return "RubyPlugin";
	}
}
