/*
 * Zips or unzips the folders behind folder-class documents, choosing the direction by event key,
 * and renames each file entry to match. The plugin registers itself as the ZipTools progress
 * indicator, so archive progress shows as a sub-process and a large entry count can be cancelled
 * by the user. Zipping adds the new archive name to the document's files to delete; unzipping
 * replaces an existing folder only after the user confirms and then deletes the archive. The first
 * failure stops all remaining documents and is reported once.
 */
package com.sytaza.app.dms.plugins.misc;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.dms.plugins.AuricPlugin;
import com.sytaza.app.plugins.PluginData;
import com.sytaza.app.plugins.PluginException;
import com.sytaza.app.plugins.PluginManager;
import com.sytaza.util.ProgressIndicator;
import com.sytaza.util.filesystem.FileTools;
import com.sytaza.util.filesystem.RavaFileGroup;
import com.sytaza.util.filesystem.ZipTools;
import com.sytaza.util.threads.OperationListener;

import java.io.File;
import java.util.Vector;

public class ZipPlugin extends AuricPlugin implements ProgressIndicator {

	private boolean debug = DMSConstants.debug;
	
	/**
	 * Holds the last maximum given to setMaximum, so setValue can show progress against it.
	 */
	private int maxValue = 0;
	/**
	 * Passed negated to zipFolderToFile; it is read from recurse_folders, and when the parameter
	 * is absent the current value stays.
	 */
	boolean recurse_folders = true;

	/**
	 * setMaximum asks for confirmation at or above this count; a missing or non-numeric
	 * warning_limit is ignored silently and the current value stays.
	 */
	int warningLimit = 1000;
	
	static {
		try {
			PluginManager.register(new ZipPlugin());
		} catch (PluginException e) {

			e.printStackTrace();
		}
	}

	public void doOperation(PluginData pd, OperationListener ol)
			throws PluginException {
		if(debug)logi("Starting...");
		setVariables(pd);

		DocumentData[] dds = apd.getDocumentDatas();

		int event = apd.getEventData().eventKey;
		boolean ignoreHidden = true;
		try {
			// A missing parameter keeps the default (recursion on).
			recurse_folders = DMSConstants.getBoolean(getParam("recurse_folders"), recurse_folders);
			if(debug)logi("Folder recursion enabled");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			String limitS = getParam("warning_limit");
			warningLimit = Integer.parseInt(limitS);
		} catch (Exception e) {

		}

		try {
			for (int i = 0; i < dds.length; i++) {
				logi("class: " + dds[i].classData);
				// Only documents whose class is a file-system folder are handled; all others pass
				// through unchanged.
				if (dds[i].classData != null
						&& dds[i].classData.getFileSystemFolder()) {
					logi("files before: " + dds[i].files);
					if (dds[i].files != null) {
						Vector v = new Vector();
						dds[i].files.getFiles(v);
						for (int j = 0; j < v.size(); j++) {
							RavaFileGroup.SingleFile sf = (RavaFileGroup.SingleFile) v
									.elementAt(j);
							// events 2, 4 and 5 zip the folder, all others unzip it
							if (event == 2 ||
									event == 4 ||
									event == 5) {
								File f = new File(sf.getName());
								File fZip = new File(sf.getName() + ".azip");
								ZipTools.setProgressIndicator(this);
								if (f == null)
									throw new Exception(
											"Directory must be selected for "
													+ getName());
								// A path that is not a directory throws, which stops processing of
								// every remaining document.
								if (!f.isDirectory())
									throw new Exception(
											"Selected file path must be a directory for "
													+ getName());
								// The progress indicator is registered just before this call, so
								// setMaximum can cancel by throwing during zipping.
								ZipTools.zipFolderToFile(f, fZip,!recurse_folders,(ignoreHidden));
								// finish
								ZipTools.removeProgressIndicator();
								
								// The entry now names the archive, and that archive name is added
								// to filesToDelete; for example, "/data/proj" becomes
								// "/data/proj.azip".
								sf.setName(sf.getName() + ".azip");

								if (dds[i].filesToDelete == null) {
									dds[i].filesToDelete = new Vector();
								}
								dds[i].filesToDelete.add(sf.getName());

							} else {
								// Drops the last five characters, the length of ".azip", so
								// "/data/proj.azip" gives "/data/proj"; a name shorter than five
								// characters throws, and that failure is reported as an
								// interruption.
								String folderName = sf.getName().substring(0,
										sf.getName().length() - 5);
								File f = new File(folderName);
								
								if( f.exists()){
									// If the user declines, the run is cancelled; otherwise the
									// existing folder is removed recursively before extraction.
									boolean conf = askQuestion("GuiMsg_FolderAlreadyExistsOverwrite",null,false);
									if(!conf)throw new Exception("Canceled by user");
									FileTools.rmdir(f, true);
								}
								 
								f.mkdirs();
								File fZip = new File(sf.getName());
								ZipTools.unzipFileToFolder(fZip, f);
								
								sf.setName(folderName);

								// The archive is deleted only after extraction, and the entry
								// already names the folder.
								fZip.delete();
							}

						}
					}
					logi("files after: " + dds[i].files);
				}
			}

			// One success is reported after every document has been processed.
			ol.operationSucceeded(at.name, null);
		} catch (Exception e) {
			logi("error");
			if(debug)e.printStackTrace();
			ol.operationInterrupted(at.name + " ERROR: " + e.getMessage(), e);
		}

	}

	public String getAuthor() {

		return "Plugin Vendor, support@vendor.example";
	}

	public String getDescription() {

		return "Zip";
	}

	public String getName() {

		return "Auric Zip Plugin";
	}

	/**
	 * With the default limit of 1000, a maximum of 1500 asks the user, and declining throws to
	 * cancel; otherwise the range 0 to maxValue is shown.
	 */
	public void setMaximum(int maxValue) throws Exception {
		if(maxValue>=warningLimit && !continueOverLimit("GuiMsg_ReallyZipFiles",maxValue,false))throw new Exception("Canceled by user");
		
		this.maxValue  = maxValue;
		if(debug)logi("Progress max value "+maxValue);
		showSubProcess("Zip plugin",0,maxValue,apd.getEventData().getProgressKey());
		
	}

	/**
	 * Progress is shown against the maximum stored by the last setMaximum call.
	 */
	public void setValue(int value) {
		showSubProcess("Zip plugin",value,maxValue,apd.getEventData().getProgressKey());
	}

}
