/*
 * Lets the user pick a file in a Swing save dialog and returns it as a RavaFile built from the
 * canonical path. It returns null when the dialog is not approved or the canonical path cannot be
 * resolved.
 */
package com.sytaza.app.dms.layers.layer5.gui.document;

import com.sytaza.app.dms.layers.layer5.control.document.FileInput;
import com.sytaza.util.filesystem.RavaFile;
import com.sytaza.util.filesystem.RavaFileBase;

import java.io.IOException;

import javax.swing.JFileChooser;

public class GuiFileInput implements FileInput {
    public GuiFileInput() {}
    
    public RavaFile inputFile () {
        String name = "";
    	JFileChooser fc = new JFileChooser (RavaFileBase.getDirectFile(name).getFile());

	   int returnVal = fc.showSaveDialog(null);
	   RavaFile file = null;

	   if(returnVal == JFileChooser.APPROVE_OPTION) {
		    try {
		        // An IOException from getCanonicalPath leaves file null, so the method returns
		        // null.
		        file = RavaFileBase.getDirectFile(fc.getSelectedFile().getCanonicalPath());
		    } catch(IOException e) {
		    }
		    
		    if(file != null) {
		    	return file;
		    }
            return null;
		} else {
			return null;
		}
    }
}
