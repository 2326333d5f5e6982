/*
 * getLogMessages prints a banner to standard output and returns a fixed text. None of its
 * parameters, and not the sh field, affect the result.
 */
package com.sytaza.app.dms.layers.interlayer;

import com.sytaza.app.sessions.SessionHandle;

import java.io.Serializable;

public class LogSearch implements Serializable {
		 
	protected  SessionHandle sh;

	public  String getLogMessages(SessionHandle sh, int logKeyFrom, boolean allLogKeyFrom, 
			int logKeyTo, boolean allLogKeyTo, String user) {
			
		System.out.println("******Searching log messages in LogSearch class!!!!!*******");
				
		 return "log search criteria";
	}		
	
}
