/*
 * logSearchCri prints a banner to standard output and returns the same fixed text on every call.
 */
package com.sytaza.app.dms.layers.interlayer;

import java.io.Serializable;

public class LogSearchCriteria implements Serializable {
		 
	
	public  String logSearchCri() {
		
		System.out.println("******Setting search criteria for log messages in LogSearchCriteria class!!!!!*******");
		
		 return "log search criteria";
	}
}
