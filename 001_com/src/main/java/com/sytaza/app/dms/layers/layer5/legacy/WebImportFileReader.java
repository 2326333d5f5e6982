/*
 * Imports every document from the import file in phases instead of one at a time. All documents
 * are read through ddio first, and each gets the event the document module reports as possible.
 * Next comes one batch operation with event 16 that locks the "BROWSER_EDIT" stack semaphore and
 * yields a trigger stack handle. Then each included document runs its own event with lock
 * requirements ignored, and a final batch operation with event 16 unlocks "BROWSER_EDIT_RESULT"
 * using that handle. The returned count is the number of included documents whose trigger threw.
 */
package com.sytaza.app.dms.layers.layer5.legacy;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.dms.layers.interlayer.OperationArguments;
import com.sytaza.app.dms.layers.interlayer.TriggerStackHandle;
import com.sytaza.app.dms.layers.layer5.control.server.TriggerLauncher;
import com.sytaza.app.dms.layers.layer5.loader.Application;

import java.util.Vector;

public class WebImportFileReader extends ImportFileReader {
	/**
	 * Used to name every operation "Plugin_" plus this value.
	 */
	private String plugin = null;
	
	public WebImportFileReader(String filename,
			String errorFile,
			String successFile,
			Application app,
			OperationArguments opArgs,
			int event,
			String plugin,
			String format,
			String outformat) throws Exception {
		super(filename, errorFile, successFile, app, opArgs, null, event, format, outformat);
		this.plugin = plugin;
	}
	
	/**
	 * Wraps one read DocumentData; the wrapper is only unwrapped again to build the array.
	 */
	private static class DocContext {
		private DocumentData dd = null;
		
		public DocContext(DocumentData dd) {
			this.dd = dd;
		}
		
		public DocumentData getDocumentData() {
			return this.dd;
		}
	}
	
	public int importAll() {

		int err = 0;
		Vector docs = new Vector();

		// read all documents first, then process them
		try {
			DocumentData dd = null;
			// A read exception ends reading, but documents read before it are still processed.
			while ((dd = ddio.read()) != null) {
				docs.add(new DocContext(dd));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		DocumentData[] ddaOriginal = new DocumentData[docs.size()];
		for (int i = 0; i < docs.size(); i++) {
			DocContext dc = (DocContext)docs.elementAt(i);
			ddaOriginal[i] = dc.getDocumentData();
		}

		// If determining the event fails for a document, its event stays as read and its file
		// location is not set.
		for (int i = 0; i < ddaOriginal.length; i++) {
			try {
				int pEvent = this.layer4.getDocumentModule().getPossibleEvent(this.sh, ddaOriginal[i]);
				ddaOriginal[i].event = pEvent;
				ddaOriginal[i].setFileLocation(1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
				
		// dda starts as the original array, so if the locking operation throws, the later phases
		// still run on the documents as read.
		DocumentData[] dda = ddaOriginal;
		TriggerStackHandle tsh = null;
		
		try {
			// lock the trigger stack for the import
			OperationArguments opArgs = new OperationArguments();
			opArgs.ignoreFileTriggers = this.opArgs.ignoreFileTriggers;
			opArgs.ignoreNonFileTriggers = this.opArgs.ignoreNonFileTriggers;
			opArgs.useOldValues = true;
			opArgs.useDefaultValues = true;
			opArgs.waitExternalTrigger = false;
			opArgs.name = "Plugin_" + this.plugin;
			opArgs.stackSemaphoreNamesToLock = new String[] { "BROWSER_EDIT" };

			TriggerLauncher tl = new TriggerLauncher(this.app);
			opArgs.tsh = null;
			opArgs.event = 16;
			// doOperation stores the trigger stack handle in opArgs.tsh, which is captured next
			// for the release phase; if the call throws, tsh stays null.
			dda = tl.doOperation(dda, opArgs);
			
			tsh = opArgs.tsh;
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		for (int i = 0; i < dda.length; i++) {
			boolean ok = false;
			
			System.out.println("---------------------------------------------");
			System.out.println("document #" + i + " event #" + dda[i].event);
			System.out.println("---------------------------------------------");
			
			System.out.println(dda[i] + "");
			
			DocumentData[] ddaTmp = new DocumentData[1];
			ddaTmp[0] = dda[i];
			
			// Documents without include are printed but neither triggered nor counted in err.
			if (dda[i].include) {
				try {
					// Execute predefined trigger(s)
					OperationArguments opArgs = new OperationArguments();
					opArgs.ignoreFileTriggers = this.opArgs.ignoreFileTriggers;
					opArgs.ignoreNonFileTriggers = this.opArgs.ignoreNonFileTriggers;

					// no stack locks
					opArgs.ignoreLockRequirements = true;
					opArgs.ignoreOriginCheck = true;
					opArgs.useDefaultValues = true;
					opArgs.waitExternalTrigger = true;
					opArgs.name = "Plugin_" + this.plugin;

					TriggerLauncher tl = new TriggerLauncher(this.app);
					// set the original event for the trigger
					opArgs.event = dda[i].event;

					ddaTmp = tl.doOperation(ddaTmp, opArgs);
					// The result replaces the document only when exactly one document comes back.
					if (ddaTmp != null && ddaTmp.length == 1) dda[i] = ddaTmp[0];
					
					// The event number indexes EVENT_LABELS to build the message.
					dda[i].operationSuccessMessage = DMSConstants.EVENT_LABELS[dda[i].event] + " succeeded";
					ok = true;
				} catch (Exception e) {
					e.printStackTrace();
					// On failure, any result left in ddaTmp is kept before the failure message is
					// recorded.
					if (ddaTmp != null && ddaTmp.length == 1) dda[i] = ddaTmp[0];
					dda[i].operationFailureMessage = e + "";
				}
				if (!ok) err++;
			}
		}

		// This release step runs even when earlier phases failed, in which case tsh may be null;
		// its result is discarded.
		try {
			// release the trigger stack
			DocumentData[] ddaTmp = null;
			
			OperationArguments opArgs = new OperationArguments();
			opArgs.ignoreFileTriggers = this.opArgs.ignoreFileTriggers;
			opArgs.ignoreNonFileTriggers = this.opArgs.ignoreNonFileTriggers;
			opArgs.ignoreLockRequirements = true;
			opArgs.ignoreOriginCheck = true;
			opArgs.useDefaultValues = true;
			opArgs.waitExternalTrigger = false;
			opArgs.runAsExternalTrigger = false;
			opArgs.name = "Plugin_" + this.plugin;
			opArgs.stackSemaphoreNamesToUnlock = new String[] { "BROWSER_EDIT_RESULT" };
			opArgs.stackSemaphoreNamesToLock = null;
			opArgs.stackSemaphoreNamesToWait = null;
			opArgs.tsh = tsh;

			TriggerLauncher tl = new TriggerLauncher(this.app);
			opArgs.event = 16;
			
			ddaTmp = tl.doOperation(dda, opArgs);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
				
		return err;
	}
}
