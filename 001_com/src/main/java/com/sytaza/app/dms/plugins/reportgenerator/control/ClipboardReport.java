package com.sytaza.app.dms.plugins.reportgenerator.control;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;

/**
 * Class for putting report to clipboard.
 */
public class ClipboardReport {

	/**
	 * Puts report to clipboard.
	 * @param report type String
	 */    
    static void clipboardReport( String report ){
		// The selection is both the contents and the owner. Failures are only printed, so callers
		// cannot tell that the copy failed.
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		
		try {
			StringSelection data = new StringSelection( report );
			
			System.out.println("String selection made");

            clipboard.setContents( data, data );

        } catch( Exception e ) {
			System.out.println(e);			
        }   
    }
}
