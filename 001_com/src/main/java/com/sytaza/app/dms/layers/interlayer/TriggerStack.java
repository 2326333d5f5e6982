/*
 * Keeps a registry of per-operation trigger stacks and hands their triggers out one at a time.
 * getInstance builds a stack from the event definition and the database-configured triggers of
 * each type/status group of documents, stores it under a new TriggerStackHandle and returns the
 * handle. Each continueTrigger call first applies the named-semaphore instructions in
 * OperationArguments, then merges the document data returned by the previously launched trigger
 * and inserts file-move, message and command triggers. It then pops the next trigger and delivers
 * it by throwing TriggerException, or returns a TriggerStackObject when the stack is empty or its
 * mode changes. rollback releases all semaphores and tears the chain down.
 */
package com.sytaza.app.dms.layers.interlayer;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.interlayer.remote.RemoteTriggerModule;
import com.sytaza.app.dms.layers.layer2.LocalLayer2;
import com.sytaza.app.dms.layers.layer2.tables.TableTypeTrig;
import com.sytaza.app.dms.layers.modules.SQLStringFilter;
import com.sytaza.app.dms.layers.modules.document.BasicDocumentData;
import com.sytaza.app.dms.layers.modules.document.Operation;
import com.sytaza.app.dms.layers.modules.trigger.TriggerLauncherPlugin;
import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.util.RavaBooleanData;
import com.sytaza.util.RavaHashtable;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.RavaStringData;
import com.sytaza.util.filesystem.RavaFileGroup;
import com.sytaza.util.threads.Semaphore;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import solrivex.util.Log;
import solrivex.util.WeakLogList;

public class TriggerStack {
	
    /**
     * Registry from TriggerStackHandle to TriggerStack. It is created by the first constructed
     * stack with the configured memory timeout and runTicker(60), and every static entry point
     * looks stacks up here.
     */
    private static RavaHashtable stacks = null;
 
    
    
    
    /**
     * Aborts a stack. The lookup fails with DocumentDataException 43031 when the handle is unknown
     * or belongs to another session. docDatas is not read; the result is the rollback object
     * marked as ended, with no documents.
     */
    public static TriggerStackObject rollback(SessionHandle sh, TriggerStackHandle tsh, DocumentData[] docDatas) throws TransactionException, DocumentDataException {
    	TriggerStack ts = getStack(tsh, sh);
    	if (ts == null) {
    		throw new DocumentDataException(43031);
    	}
    	// Removal comes before the instance rollback, so any later call with this handle fails the
    	// lookup with 43031.
    	stacks.remove(tsh);
    	return ts.rollback();
    }
    
    
    
    
    /**
     * Advances the stack by one step. checkStackAndContinue applies the semaphore lists of opArgs
     * first, then throwNextTrigger runs. That method normally delivers the next trigger by
     * throwing TriggerException, so this return is reached only with a TriggerStackObject for an
     * empty stack or a mode change.
     */
    public static TriggerStackObject continueTrigger(SessionHandle sh, TriggerStackHandle tsh, DocumentData[] docDatas, OperationArguments opArgs) throws TriggerException, TransactionException, DocumentDataException, AuricException {
    	// kuitti is an optional trace list on the session; every entry point appends its step name
    	// when it is present.
    	if (sh.kuitti != null) {
    		sh.kuitti.add("continue trigger stack");
    	}
    	TriggerStack ts = checkStackAndContinue(sh, tsh, docDatas, opArgs, false);
    	TriggerStackObject tso = ts.throwNextTrigger(sh, tsh, docDatas, opArgs, false);
    	// Only an ended stack is dropped, and only when no semaphore is still held; a locked stack
    	// stays registered so a later rollback with the same handle still finds it and can release
    	// the locks.
    	if ((tso != null) && tso.end) {
    		if (!ts.isLocked()) {
    			stacks.remove(tsh); // this keeps stack for abort
    		}
    	}
    	return tso;
    }		
    
    
    
                               
    /**
     * Looks up the stack and processes the opArgs semaphore lists in a fixed order: unlock, then
     * lock, then wait. Before unlocking, the caller's document data is merged into the stack. With
     * failedAlready false this is a full merge through a partial throwNextTrigger; with it true
     * only the three operation messages are copied, index by index.
     */
    public static TriggerStack checkStackAndContinue(SessionHandle sh, TriggerStackHandle tsh, DocumentData[] docDatas, OperationArguments opArgs, boolean failedAlready) throws TriggerException, TransactionException, DocumentDataException, AuricException {
    	TriggerStack ts = getStack(tsh, sh);
    	if (ts == null) {
    		throw new DocumentDataException(43031);
    	}
    	if (opArgs != null) {
    		if (opArgs.stackSemaphoreNamesToUnlock != null) {
    			if (!failedAlready) {
    				// partially=true makes throwNextTrigger merge the returned data and possibly
    				// throw the pending failure, but return null before any trigger is chosen.
    				ts.throwNextTrigger(sh, tsh, docDatas, opArgs, true); // parsing exceptions...
    			} else {
    				try {
    					// Index-aligned copy that assumes both arrays hold the same documents in
    					// the same order; any exception here is printed and swallowed, so the
    					// unlock loop below still runs.
    					for (int i=0; i<docDatas.length; i++) {
    						ts.docDataArray[i].operationChoiceMessage = docDatas[i].operationChoiceMessage;
    	    				System.out.println("[TriggerStack] doc " + docDatas[i].docID + " success: " + docDatas[i].operationSuccessMessage);
    						ts.docDataArray[i].operationSuccessMessage = docDatas[i].operationSuccessMessage;
    	    				System.out.println("[TriggerStack] doc " + docDatas[i].docID + " failure: " + docDatas[i].operationFailureMessage);
    	    				ts.docDataArray[i].operationFailureMessage = docDatas[i].operationFailureMessage;
    					}
    				} catch (Exception e) {
    					e.printStackTrace();
    				}
    			}
    			for (int i=0; i<opArgs.stackSemaphoreNamesToUnlock.length; i++) {
    				ts.unlock(opArgs.stackSemaphoreNamesToUnlock[i]);
    			}
    		}
    		if (opArgs.stackSemaphoreNamesToLock != null) {
    			for (int i=0; i<opArgs.stackSemaphoreNamesToLock.length; i++) {
    				// Each name gets a fresh semaphore that replaces any earlier one under the
    				// same name.
    				ts.lock(opArgs.stackSemaphoreNamesToLock[i]);
    			}
    		}
    		if (opArgs.stackSemaphoreNamesToWait != null) {
    			for (int i=0; i<opArgs.stackSemaphoreNamesToWait.length; i++) {
    				// Runs once per waited name; after waitfor returns, the stack's document data,
    				// as merged by whichever call released it, overwrites the caller's entries up
    				// to the shorter array's length.
    				ts.waitfor(opArgs.stackSemaphoreNamesToWait[i]);
        			System.out.println("[TriggerStack] use document data from stack");
    				for (int j=0; j<docDatas.length && j<ts.docDataArray.length; j++) {
    					docDatas[j].copyDocumentData(ts.docDataArray[j], true);
    				}
    			}
    		}
    	}
    	return ts;
	}
    
    /**
     * Synchronized on the class. It returns null both for an unknown handle and for a stack owned
     * by another session, logging which case at level 0; the callers turn null into error 43031.
     */
    private final static synchronized TriggerStack getStack(TriggerStackHandle tsh, SessionHandle sh) {
   		TriggerStack ts = (TriggerStack)stacks.get(tsh);
    	if (ts == null  ||  !ts.getSessionHandle().equals(sh)) {
			if (ts == null) {
				log0("no such trigger");
			} else if (!ts.getSessionHandle().equals(sh)) {
				log0("no session match");
			}
    		return null;
    	} 
    	return ts;
    }
    
    
    
    /**
     * Gives the event the stack was built for. It is used when an admin session skips file
     * triggers and applyStream must get the stack's own event. It assumes the handle still
     * resolves for this session.
     */
    private final static int getEvent(SessionHandle sh, TriggerStackHandle tsh) {
    	return TriggerStack.getStack(tsh, sh).event;
    }
    
    
    
    /**
     * Creates and registers a stack. The constructor builds the whole trigger chain first; if it
     * throws, nothing is registered. Then every non-null document is marked, and the handle is
     * stored and returned for later continueTrigger or rollback calls.
     */
    public static TriggerStackHandle getInstance(SessionHandle sh, LocalLayer2 layer2, 
    												   DocumentData[] docDatas, boolean preTrigger, 
    												   boolean unfinishedTrigger, boolean as, 
    												   int event, String parameter, 
    												   OperationArguments opArgs
    												   ) throws Exception {
    	if (sh.kuitti != null) {
    		sh.kuitti.add("init trigger stack");
    	}
    	TriggerStack ts = new TriggerStack(sh, layer2, docDatas, preTrigger, unfinishedTrigger, as, event, parameter, opArgs);
    	for (int i=0; (docDatas != null && i<docDatas.length); i++) {
    		if (docDatas[i] != null) {
    			docDatas[i].mark();
    		}
    	}
    	// A new handle per call gives each operation its own registry key; lookups depend on
    	// TriggerStackHandle's own equality.
    	TriggerStackHandle tsh = new TriggerStackHandle();
    	stacks.put(tsh, ts);
    	return tsh;
    }
    
    
    
    /**
     * First node of the singly linked trigger chain, which is the next trigger to launch; null
     * means the stack is empty.
     */
    private StackTrigger head = null;
    private SessionHandle sh = null;
    private LocalLayer2 layer2 = null;
    /**
     * Event the stack was built for, set by the constructor; DB trigger lookups and the added
     * ActionTriggers use it.
     */
    private int event = -1;

    /**
     * Static, so the trig_debug flag of the most recently constructed stack applies to all stacks.
     */
    private static boolean debug = false; 
    /**
     * The stack's own document array. It is set from the docDatas of the first throwNextTrigger
     * call, and the data returned by each later trigger is merged into its entries.
     */
    private DocumentData[] docDataArray;
    /**
     * Trigger launched last. When it is set, throwNextTrigger treats the incoming docDatas as that
     * trigger's results and merges them; rollback clears it.
     */
    private StackTrigger previous;
    /**
     * Named semaphores used by lock, unlock and waitfor; any entry makes isLocked true.
     */
    private Hashtable sems = new Hashtable();
    /**
     * Mode of the most recently launched trigger, 0 or MODE_DELAYED. When the next trigger's mode
     * differs, throwNextTrigger returns without launching and switches to it.
     */
    private int mode = 0; // 1=delayed

    
    
    public String toString() {
    	return "<pre>" + "head: " + head + "</pre>";
    }
    
    
    
    /**
     * Appends triggers in this order: confirmation question, old-revision question, AFTER triggers
     * per group, download, the event-specific trigger for 14, 18 or 8, plugin trigger for 16,
     * upload, success message, then DELAYED triggers per group. Each is appended at the tail, so
     * the chain runs in exactly this order.
     */
    private TriggerStack(SessionHandle sh, LocalLayer2 layer2, DocumentData[] docDatas, boolean preTrigger, boolean unfinishedTrigger, boolean as, int event, String parameter, OperationArguments opArgs) throws Exception {
    	this.sh = sh;
    	this.layer2 = layer2;
    	this.event = event;
    	WeakLogList.add("Trigger Stack", this);
    	TriggerStack.debug = layer2.air.trig_debug;
    	int foundStatuses = 0;
    	int[] statusLevels = new int[docDatas.length];
    	
    	// Class-level lock, so two stacks constructed at the same time create only one registry.
    	synchronized (TriggerStack.class) {
    	if (stacks == null) {
        	stacks = new RavaHashtable("TriggerStack.stacks", layer2.air.MEMORY_TIMEOUT);
        	stacks.runTicker(60);
        }
    	}
    	
    	// A null document fails construction with 43018 before any trigger is added.
    	for (int i=0; i<docDatas.length; i++) {
        	if (docDatas[i] == null) {
        		throw new DocumentDataException(43018);
        	}
    	}

    	
        
    	/**
    	 * Group the documents by type key and status level.
    	 */
    	Vector groups = new Vector();
    	// Each document joins the first group whose first member has the same typeKey and
    	// statusLevel. Example: (type,status) pairs (A,1),(B,1),(A,1) give groups [d0,d2] and
    	// [d1]. Group order follows first appearance, and DB triggers are later fetched once per
    	// group.
    	for (int i=0; i<docDatas.length; i++) {
    		boolean found = false;
        	for (int j=0; j<groups.size(); j++) {
        		Vector tmpVector = (Vector)groups.elementAt(j);
        		DocumentData tmp = (DocumentData)tmpVector.elementAt(0);
        		if (tmp.typeKey == docDatas[i].typeKey  &&  tmp.statusLevel == docDatas[i].statusLevel) {
        			found = true;
    				tmpVector.addElement(docDatas[i]);
    				break;
        		}
        	}
        	if (!found) {
    			Vector tmpVector = new Vector();
    			tmpVector.addElement(docDatas[i]);
        		groups.add(tmpVector);
        	}
    	}

    	
    	
    	/**
    	 * calculate all the files involved so 'File' commands can be executed
    	 */
    	Vector vector = new Vector();
    	// ddaFiles holds the documents whose classData reports a file; only these get the download
    	// and upload triggers. For event 9, documents without a file have their files cleared.
    	for (int i=0; i<docDatas.length; i++) {
    		if (docDatas[i].classData != null && docDatas[i].classData.getFile()) {
    			vector.add(docDatas[i]);
    		} else if (docDatas[i].classData != null && !docDatas[i].classData.getFile() && event == 9) {
    			docDatas[i].files = null;
    		}
    	}
    	DocumentData[] ddaFiles = new DocumentData[vector.size()];
    	for (int i=0; i<ddaFiles.length; i++) {
    		ddaFiles[i] = (DocumentData)vector.elementAt(i);
    	}
    	
    	
        // The confirmation question is appended first, so it becomes the head of the chain. An
        // exception from the event lookup is printed and ignored, which only drops the question.
        try {
	        EventDef ed = layer2.remoteDocumentModule.getEvent(sh, event);
	        if (ed != null && !ed.isUserDefinedFunction()) {
		        if (ed.askConfirmation()) {
		        	addTrigger(new ActionTrigger("TriDia_QuestionAreYouSure", true, event), docDatas, true);
		        }
	        }
        } catch (Exception e) {
    		e.printStackTrace();
        }
        // For events 3 and 6, unless ignoreLockOldRevsError is set, one question trigger is added
        // if any document is not its last revision; a single old revision is enough, however many
        // documents there are.
        if ((event == 3 || event == 6)  &&  (opArgs == null || !opArgs.ignoreLockOldRevsError)) {
        	boolean oldrev = false;
        	for (int i=0; i<docDatas.length; i++) {
        		if (!layer2.tableDocument.isLastRev(sh, docDatas[i].docKey)) {
        			oldrev = true;
        		}
        	}	
        	if (oldrev) {
        		addTrigger(new ActionTrigger("TriDia_QuestionLockOldRevs", true, event), docDatas, true);
        	}
        }        	
        // Same check for event 9, switched off by ignoreCopyOldRevsError.
        if (event == 9  &&  (opArgs == null || !opArgs.ignoreCopyOldRevsError)) {
        	boolean oldrev = false;
        	for (int i=0; i<docDatas.length; i++) {
        		if (!layer2.tableDocument.isLastRev(sh, docDatas[i].docKey)) {
        			oldrev = true;
        		}
        	}	
        	if (oldrev) {
        		addTrigger(new ActionTrigger("TriDia_QuestionCopyOldRevs", true, event), docDatas, true);
        	}
        }        	
        
        
    	for (int j=0; j<groups.size(); j++) {
    		Vector tmpVector = (Vector)groups.elementAt(j);
    		DocumentData tmp = (DocumentData)tmpVector.elementAt(0);
            // The DB lookup uses the event named by the definition's inherit setting when
            // DMSConstants maps it to something other than -1; otherwise it uses the stack's own
            // event.
            int eventForTriggerStack = event;
            
            EventDef eventDef = layer2.remoteDocumentModule.getEvent(sh, event);
            if (eventDef.getInheritTriggersFromEvent() != null)
            {
                int inheritedTriggersEvent = DMSConstants.getEvent(eventDef.getInheritTriggersFromEvent());
                if (inheritedTriggersEvent != -1)
	                eventForTriggerStack = inheritedTriggersEvent;
            }

    		ActionTrigger[] at = layer2.tableTypeTrig.getActionTriggers(sh, tmp.typeKey, tmp.statusLevel, eventForTriggerStack, preTrigger, unfinishedTrigger, TableTypeTrig.AFTER);
    		if (at != null && at.length > 0) {
    			log10(""+at.length+" DB-triggers");
    			for (int i=0; i<at.length; i++) {
    				// With ignoreNonFileTriggers, triggers that run at or move files to the client
    				// are dropped; with ignoreNonFileServerTriggers, the same holds for the
    				// server. With both flags off, every trigger passes.
    				if ((opArgs.ignoreNonFileTriggers && (at[i].runAtLocation != RavaFileGroup.CLIENT && at[i].fileToLocation != RavaFileGroup.CLIENT)) || !opArgs.ignoreNonFileTriggers) {
    					if ((opArgs.ignoreNonFileServerTriggers && (at[i].runAtLocation != RavaFileGroup.SERVER && at[i].fileToLocation != RavaFileGroup.SERVER)) || !opArgs.ignoreNonFileServerTriggers) {
    						// A trigger that handles multiple files gets one stack entry covering
    						// the whole group; any other trigger gets one entry per document.
    						// Example: a group of three documents yields one entry or three.
    						if (at[i].handleMultipleFiles) {
    							DocumentData[] dda = new DocumentData[tmpVector.size()];
    							for (int k=0; k<dda.length; k++) {
    								dda[k] = (DocumentData)tmpVector.elementAt(k);
    							}
								addTrigger(at[i], dda, true);
    						} else {
		    					for (int k=0; k<tmpVector.size(); k++) { 
		    						addTrigger(at[i], new DocumentData[] {(DocumentData)tmpVector.elementAt(k)}, true);
		    					}
    						}
    					}
    				}
    			}
    		}
    	}
    	
      	
        
    	// The download trigger covers only the file documents and is skipped for pre-triggers; the
    	// ActionTrigger gets argument 2 instead of 1 when opArgs.noClient is set.
    	if (!preTrigger  &&  layer2.remoteDocumentModule.getEvent(sh, event).needsDownload()) {
    		addTrigger(new ActionTrigger((opArgs.noClient ? 2 : 1), event), ddaFiles, true);
    	}
    	// Events 14, 18 and 8 get a placeholder trigger for all documents. throwNextTrigger later
    	// replaces it, when it has no command, with client commands found by file format.
    	if (event == 14  ||  event == 18 || event == 8) {
    		addTrigger(new ActionTrigger(event), docDatas, true);
    	}
    	// The parameter is parsed in steps: an optional "Server_" prefix selects the server, an
    	// optional "Plugin_" prefix is dropped (both are seven characters), then the text before
    	// the first underscore is the plugin name and the rest is the plugin data. Example:
    	// "Server_Plugin_Export_a_b" gives name "Export", data "a_b", on server.
    	if (event == 16  &&  parameter != null) {
	    	String pluginName = null, pluginData = null;
	    	boolean onServer = false;
	    	if (parameter.startsWith("Server_")) {
	    		parameter = parameter.substring(7);
	    		onServer = true;
	    	}
	    	if (parameter.startsWith("Plugin_")) {
	    		parameter = parameter.substring(7);
	    	}
	    	int index = parameter.indexOf("_");
    		if (index < 0) {
    			pluginName = parameter;
    		} else {
	    		pluginName = parameter.substring(0, index);
	    		pluginData = parameter.substring(index+1);
    		}
	    	try {
		    	ActionTrigger tmpAt = layer2.tablePluginDef.getActionTrigger(sh, pluginName, onServer);
		    	int location;
		    	if (onServer) {
		    		location = RavaFileGroup.SERVER;
		    	} else {
		    		location = RavaFileGroup.CLIENT;
		    	}
		    	tmpAt.updateParameters(location, pluginData);
		    	tmpAt.event = event;
				addTrigger(tmpAt, docDatas, true);
    		} catch (Exception e) {
    			if (debug) {
    				e.printStackTrace();
    			}
    			throw new DocumentDataException(43032, new String[] {pluginName}, e);
    		}
    	}
    	// The upload trigger is added only for runs that are neither pre-triggers nor unfinished.
    	if (!preTrigger  &&  !unfinishedTrigger  &&  layer2.remoteDocumentModule.getEvent(sh, event).needsUpload()) {
    		addTrigger(new ActionTrigger(3, event), ddaFiles, true);
    	}
    	// The success message is appended before the delayed triggers, so it is shown before the
    	// mode changes.
    	if (layer2.remoteDocumentModule.getEvent(sh, event).showSuccessMessage()) {
    		addTrigger(new ActionTrigger("TriDia_InfoOperationSucceeded", false, event), docDatas, true);
    	}

    	// Delayed triggers carry MODE_DELAYED, so throwNextTrigger stops at the boundary between
    	// normal and delayed entries with a "mode change" result.
    	for (int j=0; j<groups.size(); j++) {
    		Vector tmpVector = (Vector)groups.elementAt(j);
    		DocumentData tmp = (DocumentData)tmpVector.elementAt(0);
            int eventForTriggerStack = event;
            
            EventDef eventDef = layer2.remoteDocumentModule.getEvent(sh, event);
            if (eventDef.getInheritTriggersFromEvent() != null)
            {
                int inheritedTriggersEvent = DMSConstants.getEvent(eventDef.getInheritTriggersFromEvent());
                if (inheritedTriggersEvent != -1)
	                eventForTriggerStack = inheritedTriggersEvent;
            }

    		ActionTrigger[] at = layer2.tableTypeTrig.getActionTriggers(sh, tmp.typeKey, tmp.statusLevel, eventForTriggerStack, preTrigger, unfinishedTrigger, TableTypeTrig.DELAYED);
    		if (at != null && at.length > 0) {
    			log10(""+at.length+" DB-triggers");
    			for (int i=0; i<at.length; i++) {
    				if ((opArgs.ignoreNonFileTriggers && (at[i].runAtLocation != RavaFileGroup.CLIENT && at[i].fileToLocation != RavaFileGroup.CLIENT)) || !opArgs.ignoreNonFileTriggers) {
    					if ((opArgs.ignoreNonFileServerTriggers && (at[i].runAtLocation != RavaFileGroup.SERVER && at[i].fileToLocation != RavaFileGroup.SERVER)) || !opArgs.ignoreNonFileServerTriggers) {
    						if (at[i].handleMultipleFiles) {
    							DocumentData[] dda = new DocumentData[tmpVector.size()];
    							for (int k=0; k<dda.length; k++) {
    								dda[k] = (DocumentData)tmpVector.elementAt(k);
    							}
								addTrigger(at[i], dda, true, MODE_DELAYED);
    						} else {
		    					for (int k=0; k<tmpVector.size(); k++) { 
		    						addTrigger(at[i], new DocumentData[] {(DocumentData)tmpVector.elementAt(k)}, true, MODE_DELAYED);
		    					}
    						}
    					}
    				}
    			}
    		}
    	}
    	
    	// Clears only the grouping vectors; the documents stay referenced by the stack entries.
    	for (int j=0; j<groups.size(); j++) {
    		Vector tmpVector = (Vector)groups.elementAt(j);
        	tmpVector.clear();
        }  	
    	groups.clear();	
    	groups = null;	
    	
    	if (Log.shouldDebug(10, "Triggers")) {
    		log10("initial trigger stack" + (head != null ? ":"+head.toDebug(1) : " is empty"));
    	}
    }
    
    
    
    
    private final static int MODE_DELAYED = 1;
    
    
    
    
    private SessionHandle getSessionHandle() {
    	return this.sh;
    }
    
    
    /**
     * Uses mode 0, the normal mode.
     */
    private void addTrigger(ActionTrigger at, DocumentData[] dda, boolean last) {
    	addTrigger(at, dda, last, 0);
    }
    
    
    
    /**
     * Adds a copy of the trigger to the stack, at the end when last is set,
     * otherwise in front of the current head.
     */
    private void addTrigger(ActionTrigger at, DocumentData[] dda, boolean last, int trigMode) {
    	// A null document array only dumps the current thread's stack trace; the trigger is still
    	// added.
    	if (dda == null)
    		Thread.dumpStack();
    	// Unconfigured triggers are silently skipped.
    	if (!at.isConfigured()) {
    		return;
    	}
    	at = at.getCopy();
    	at.sh = sh;
    	StackTrigger st = new StackTrigger(at, dda, trigMode);
    	// Insertion rules: appending walks to the tail; otherwise the new node becomes the head
    	// with the old chain behind it. Example: chain A→B with a non-last C gives C→A→B; with
    	// last set it gives A→B→C.
    	if (head == null) {
    		head = st;
    	} else if (last) {
    		head.addLast(st);
    	} else {
    		st.addLast(head);
    		head = st;
    	}
    }
    
    
    
  	/**
  	 * Registers a new semaphore under the name, replacing any earlier one, and calls P() on it.
  	 */
  	private void lock(String name) {
  		log10("lock "+name+" {");
  		Semaphore sem = new Semaphore("TriggerStack wait for");
  		sems.put(name, sem);
  		sem.P();
  		log10("lock "+name+" }");
  	}
  	
  	
  	
  	/**
  	 * Turns the named semaphore off and forgets it; unknown names are ignored.
  	 */
  	private void unlock(String name) {
  		log10("unlock "+name+" {");
  		Object o = sems.get(name);
  		if (o != null) {
  			Semaphore sem = (Semaphore)o;
  			sem.off();
  			sems.remove(name);
  		}
  		log10("unlock "+name+" }");
  	}
  	
  	
  	
  	/**
  	 * Calls P() on the semaphore registered under the name, if there is one; the semaphore stays
  	 * registered.
  	 */
  	private void waitfor(String name) {
  		log10("waitfor "+name+" {");
  		Object o = sems.get(name);
  		if (o != null) {
  			Semaphore sem = (Semaphore)o;
  			sem.P();
  		}
  		log10("waitfor "+name+" }");
  	}
  	
  	
  	
  	/**
  	 * Tells whether any stack semaphore is still held.
  	 */
  	private boolean isLocked() {
  		if (sems.size() > 0) {
  			return true;
  		}
  		return false;
  	}
  	
  	
  	
  	/**
  	 * Turns off every semaphore first, so any waitfor in progress can go on, then empties the
  	 * table so isLocked becomes false. It drops the last launched trigger's documents and unlinks
  	 * the chain. The returned object has no documents and is marked as ended.
  	 */
  	private TriggerStackObject rollback() throws TransactionException, DocumentDataException {
  		Enumeration values = sems.elements();
		while (values.hasMoreElements()) {
			Semaphore sem = (Semaphore)values.nextElement();
			sem.off();
		}
		sems.clear();
  		
  		if (previous != null) {
	    	previous.dda = null;
	    	previous = null;
  		}
  		StackTrigger next = head;
  		StackTrigger tmp;
  		// The first node's rollback clears the whole chain recursively; tmp was read before that,
  		// so the loop visits the second node, finds it already unlinked, and stops.
  		while (next != null) {
  			tmp = next.getNext();
  			next.rollback();
  			next = tmp;
  		}
  		head = null;
    	return new TriggerStackObject(this.sh, null, "rollback", mode, true);
  	}

    
	
  	
  	/**
  	 * Dumps links and files of the documents when link or file debugging is on.
  	 */
  	private void debug(String s, DocumentData[] dda) {
    	// Logs each document's links and files when the link or file debug flag is on; the debug
    	// call in throwNextTrigger uses it after every merge.
    	boolean fileDebug = layer2.air.file_debug;
    	boolean linkDebug = layer2.air.LINK_DEBUG;
  		if (fileDebug || linkDebug) {
	    	for (int i=0; (docDataArray != null && i<dda.length); i++) {
	    		DocumentData dd = dda[i];
	    		if (linkDebug) {
	    			log10("L I N K S - '"+s+"':", this.sh);
	    			dd.dumpLinks();
	    		}
	    		if (fileDebug) {
	    			log10("F I L E S - '"+s+"':", this.sh);
	    			dd.dumpFiles();
	    		}
	    	}
  		}
  	}
    
    
  	
    
  	
  	
	/**
	 * Takes over the document data returned by the previous trigger
	 * and runs the next trigger.
	 */
    private TriggerStackObject throwNextTrigger(SessionHandle sh, TriggerStackHandle tsh, DocumentData[] docDatas, OperationArguments opArgs, boolean partially) throws TriggerException, TransactionException, DocumentDataException, AuricException {
    	boolean linkDebug = layer2.air.LINK_DEBUG; 	
    	// Holds the last failure reported in the merge loop. It is thrown only after every
    	// document was merged; if several documents report a failure, the last one wins.
    	AuricException aePending = null;
    	// Set once a choice or format question has been pushed ahead, which stops this round from
    	// expanding the 14/18/8 command placeholder.
    	boolean skipCommand = false;
    	if (docDataArray != null  &&  previous != null) {
	    	// Makes sure that the documents information we just got is updated into local PHYSICAL docdata array   	    	
    		
		    	if (docDatas == null) {
                	// With no incoming array, the stack's own array is merged onto itself.
                	docDatas = docDataArray;
		    	}

	    		for (int i=0; i<docDataArray.length; i++) {
	    			DocumentData tmpDD = null, tmpDD2 = null;
		    		try {
			    		tmpDD = docDataArray[i];
			    		// With different lengths, documents are matched by docKey and unmatched
			    		// stack documents are skipped; with equal lengths they are matched by
			    		// index. Example: the stack holds keys 5 and 7 and the trigger returns
			    		// only 7, so document 5 keeps its data.
			    		if (docDataArray.length != docDatas.length) {
			    			for (int j=0; j<docDatas.length; j++) {
			    				if (tmpDD.docKey == docDatas[j].docKey) {
			    					tmpDD2 = docDatas[j];
			    				}
			    			}
				    		if (tmpDD2 == null) {
				    			continue;
				    		}
			    		} else {
			    			tmpDD2 = docDatas[i];
			    		}
			    		// Preference fields are copied only when the trigger set them (format
			    		// above 0, non-null files, flag true), so a trigger returning defaults
			    		// does not clear an earlier choice.
			    		if (tmpDD2.preferredFmt > 0) {
			    			tmpDD.preferredFmt = tmpDD2.preferredFmt;
			    		}
			    		if (tmpDD2.preferredFiles != null) {
			    			tmpDD.preferredFiles = tmpDD2.preferredFiles;
			    		}
						if (tmpDD2.setPreferredFormat) {
			    			tmpDD.setPreferredFormat = tmpDD2.setPreferredFormat;
						}
				    	tmpDD.deleteWorkFile = tmpDD2.deleteWorkFile;
						tmpDD.copyFilesToDelete(tmpDD2);
						tmpDD.keysToUpdate = tmpDD2.keysToUpdate;
						tmpDD.askFilesToDelete = tmpDD2.askFilesToDelete;
	
				    	if (tmpDD2.getQueueSequence() >= 0) {
				    		tmpDD.setQueueSequence(tmpDD2.getQueueSequence());
				    	}
				    	if (tmpDD2.thumbnailData != null) {
				    		tmpDD.thumbnailData = tmpDD2.thumbnailData;
				    	}
				    	// Take over the file location reported by a previous file trigger.
				    	if (tmpDD2.getFileLocation() != RavaFileGroup.NONE && 
				    		previous.at.trigType.equals("File")) {
				    		tmpDD.setFileLocation(tmpDD2.getFileLocation());
				    	}		
				    	
				    	tmpDD.operationChoiceMessage = tmpDD2.operationChoiceMessage;
						tmpDD.operationSuccessMessage = tmpDD2.operationSuccessMessage;
						tmpDD.operationFailureMessage = tmpDD2.operationFailureMessage;
						tmpDD.operationParameters = tmpDD2.operationParameters;
						// A failure message becomes AuricException 53063 marked for the user; the
						// stack copy is cleared so the message is reported only once.
						if (tmpDD2.operationFailureMessage != null) {
							log10("trigger failure: " + tmpDD2.operationFailureMessage, sh);
							aePending = new AuricException(53063, new String[] {tmpDD2.operationFailureMessage}, null);
							aePending.setForUserIfNotAlreadySet();
							tmpDD.operationFailureMessage = null; // just show once
						}
						// A choice message takes precedence over a success message. A choice
						// becomes a question pushed in front in the current mode and blocks the
						// command step; a success becomes an info trigger at the tail. Neither is
						// queued without opArgs, with ignoreNonFileTriggers, or with a default
						// dialog answer. The latest message is kept in both copies.
						if (tmpDD2.operationSuccessMessage != null || tmpDD2.operationChoiceMessage != null) {
							String message = tmpDD2.operationSuccessMessage;
							if (tmpDD2.operationChoiceMessage != null) {
								message = tmpDD2.operationChoiceMessage;
							}
							tmpDD.operationSuccessMessage = null; // just show once
							tmpDD2.operationSuccessMessage = null;
							tmpDD.latestOperationSuccessMessage = message;
							tmpDD2.latestOperationSuccessMessage = message;
							if (opArgs != null && !opArgs.ignoreNonFileTriggers && opArgs.defaultDialogAnswer == null) {
								if (tmpDD2.operationChoiceMessage != null) {
									addTrigger(new ActionTrigger(message, true, event), docDatas, false, mode);
									skipCommand = true;
								} else {
									addTrigger(new ActionTrigger(message, false, event), docDatas, true);
								}
							}
							tmpDD.operationChoiceMessage = null;
							tmpDD2.operationChoiceMessage = null;
						}
				    	// Triggers allowed to edit metadata may change the id, files, custom
				    	// fields, plot size and revision data. Most values are copied only when
				    	// non-null or non-empty; typeKey, typeName and revNoChg are always taken.
				    	// A missing typeName is looked up by its path when typeKey is above 0.
				    	if (previous.at.editMetadata) {
				    		log10("Can edit metadata");
				            if (tmpDD2.docID != null) {
				            	tmpDD.docID = tmpDD2.docID;
				            }
				            if (tmpDD2.files != null) {
				            	// we use filenames from the trigger so that
				            	// original file names are maintained
				            	tmpDD.files = tmpDD2.files;
				            }
				        	if (tmpDD2.customTBNames != null  &&  tmpDD2.customTBNames.length > 0) {
				        		tmpDD.customTBNames = tmpDD2.customTBNames;
				        	}
							if (tmpDD2.customLabels != null  &&  tmpDD2.customLabels.length > 0) {
								tmpDD.customLabels = tmpDD2.customLabels;
							}
				        	if (tmpDD2.customValues != null  &&  tmpDD2.customValues.length > 0) {
				        		tmpDD.customValues = tmpDD2.customValues;
				        	}
				        	if (tmpDD2.customDefinitions != null  &&  tmpDD2.customDefinitions.length > 0) {
				        		tmpDD.customDefinitions = tmpDD2.customDefinitions;
				        	}          	
				        	if (tmpDD2.plotHeight != null) {
				        		tmpDD.plotHeight = tmpDD2.plotHeight;
				        	}
				        	if (tmpDD2.plotWidth != null) {
				        		tmpDD.plotWidth = tmpDD2.plotWidth;
				        	}          
				        	tmpDD.typeKey = tmpDD2.typeKey;
				        	tmpDD.typeName = tmpDD2.typeName;
		        			if (tmpDD.typeName == null && tmpDD.typeKey > 0) {
		        				tmpDD.typeName = layer2.tableTypeDef.getTypePath(sh, tmpDD.typeKey);
		        			}
				      		if (tmpDD2.revDesc != null) {
				      			tmpDD.revDesc = tmpDD2.revDesc;
				      		}
		        			if (tmpDD2.description != null) {
		        				tmpDD.description = tmpDD2.description;
		        			}	 
				   			// For pre-triggers the whole document data is copied on top of the
				   			// field-by-field merge.
				   			if (opArgs != null && opArgs.preTrigger) {
				   				tmpDD.copyDocumentData(tmpDD2);
				   			}	        	
						 	if (tmpDD2.reference != null) {
					        	tmpDD.reference = tmpDD2.reference;
					        }
				        	if (tmpDD2.origID != null) {
				        		tmpDD.origID = tmpDD2.origID;
				        	}
				        	if (tmpDD2.origRev != null) {
				        		tmpDD.origRev = tmpDD2.origRev;
				        	}
				        	if (tmpDD2.revDate != null) {
				        		tmpDD.revDate = tmpDD2.revDate;
				        	}
				        	tmpDD.revNoChg = tmpDD2.revNoChg;
				        	
				        	// Links are taken from the trigger's copy with the false option.
				        	tmpDD.copyLinks(tmpDD2, false);
				    	}
				    	// The files are replaced even when the trigger returns null.
				    	if (previous.at.editMetadata || previous.at.editFileData) {
				    		if (previous.at.editFileData) {
								Log.log("ObjectFiles", 10, "use files: " + tmpDD2.files);
				    		}
				    		tmpDD.files = tmpDD2.files; // use the trigger's files, also when only file data was edited
				    	}
		
		    		} catch (Exception e) {
		    			if (debug) {
		    				e.printStackTrace();
		    			}
		    		}
		    	}
    	} else {
	      	// First call: the stack keeps the caller's array object itself, so later merges write
	      	// into those same DocumentData objects.
	      	if (docDataArray == null) {
	    		docDataArray = docDatas;
		   	}

	      if (debug && head != null) {
	    	head.print(1);
	      }
	      if (layer2.air.operation_debug) {
		    for (int i=0; (docDatas != null && i<docDatas.length); i++) {
				log10("doc#"+i+": " + docDatas[i]);
	    	}
	      }
    	
    	}
    	// The pending failure is thrown with the stack left registered, so the caller can continue
    	// or roll back.
    	if (aePending != null) {
    		if (sh.kuitti != null) {
    			sh.kuitti.add("prepare trigger "+aePending);
    		}
    		throw aePending;
    	}
    	if (docDataArray != null) {
    		for (int i=0; i<docDataArray.length; i++) {
	   			Log.log("ObjectFiles", 10, "docs at "+ RavaFileGroup.getLocationName(docDataArray[i].getFileLocation()));
    		}
    	}
    	debug("after copy from trigger", docDataArray);
    	// Partial calls end here, after merging and before any trigger is chosen.
    	if (partially) {
        	return null;
    	}

       	// runAsExternalTrigger pushes an event trigger to the front on every call; for such runs
       	// previous is not updated at launch.
       	if (opArgs != null && opArgs.runAsExternalTrigger) {
    		addTrigger(new ActionTrigger(event, false), docDataArray, false);
       	}   
        
       	if (head == null) {
    		return new TriggerStackObject(this.sh, docDataArray, "no stack", mode, true);
       	}
    	StackTrigger next = head;
    	
    	if (next == null) {
    		return new TriggerStackObject(this.sh, docDataArray, "no next", mode, true);
    	}
        // The launched trigger receives opArgs.inheritedEvent unless that is -1, in which case it
        // gets its own event.
        next.at.inheritedEvent = opArgs.inheritedEvent != -1 ? opArgs.inheritedEvent : next.at.event;
    	// A mode boundary returns the current documents in the old mode, not ended, and switches
    	// to the new mode; the following call launches the trigger. Example: when the head is the
    	// first delayed trigger and mode is 0, "mode change" returns with mode 0 and the stack
    	// mode becomes 1.
    	if (mode != next.mode) {
    		docDatas = null;
    		TriggerStackObject ret = new TriggerStackObject(this.sh, docDataArray, "mode change", mode, false);
    		mode = next.mode;
    		// On entering delayed mode, unless ignoreDelayTriggers is set, the next trigger
    		// refreshes the documents' links before it runs.
    		if (mode == MODE_DELAYED && !opArgs.ignoreDelayTriggers) {
    			next.fillLinks = true; // (delayed trigger actions refresh their coll-data after previous ran)
    		}
			return ret;
    	}

    	
    	// Links of all stack documents are refilled with the delayed-trigger columns unless the
    	// trigger ignores links; errors are printed and the launch goes on.
    	if (next.fillLinks  ||  next.at.reloadLinks) {
        	try {
            	if (!next.at.ignoreLinks) {
                	fillLinks(sh, docDataArray);
                }
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
    	}
    	
    	if (next.at != null  &&  opArgs != null) {
    		next.at.preTrigger = opArgs.preTrigger;
    	}
    	
    	
        /*
         * LAUNCH VIEWER 
         */
    	if (next.at.event == 14  ||  next.at.event == 8) {
	    	// Try to find out the format into which the document(s) should be converted.
    		for (int i=0; i<head.dda.length; i++) {
        		DocumentData tmpDD = head.dda[i];;
    			if (tmpDD != null && tmpDD.files != null && tmpDD.preferredFiles == null && tmpDD.preferredFmt < 0) {
    				if (tmpDD.files.hasSecondary()) {
						String list = tmpDD.files.getFormatList();
						String pf = null;
						try {
							pf = layer2.remotePropertyModule.getUserProperty(sh, "PreferredFormat_"+list);
						} catch (Exception e) {
							if (debug) e.printStackTrace();
						}
						if (pf == null  &&  opArgs != null  &&  opArgs.preferredFormat < 0) { // ask select which format...
							if (!skipCommand) {
								addTrigger(new ActionTrigger(list, true, event), docDatas, false);
							}
							skipCommand = true;
							// next is moved to the new head, so the head-change check below does
							// not recurse and the question itself is launched this round.
							next = head;
						} else {
							head.dda[i].preferredFmt = pf != null ? Integer.parseInt(pf) : (opArgs != null ? opArgs.preferredFormat : -1);
						}
    				} else {
    					head.dda[i].preferredFmt = head.dda[i].fmtKey;
    				}
    			}
    		}
    	}
    	
    	
    	
    	
        /*
         * Move the files of the next trigger's documents to the location
         * the trigger needs them in.
         */
        Hashtable vFileDocs = null; // these are the documents that have to be moved according to filetriggerrules
        // Documents whose file sits at a location other than the one the next trigger needs are
        // collected by source location. Each source gets one file trigger pushed in front of it.
        int source = -1, destination = next.at.fileToLocation;       
        // Each file document of the next trigger is checked: it is skipped with
        // ignoreFileTriggers, needs a destination other than 4 and a trigger that needs files,
        // must pass the restriction check and forDocument, and is collected under its source
        // location only when that differs from the destination.
        for (int i=0; next != null && next.dda!=null && i<next.dda.length; i++) {
        	if (next.dda[i].classData != null && next.dda[i].classData.getFile()) {
        		if (opArgs != null && opArgs.ignoreFileTriggers) {
        			Log.log("ObjectFiles", 10, "filetrigger: ignoreFileTriggers");
        		} else {
        			source = next.dda[i].getFileLocation();
        			EventDef eventDef = layer2.remoteDocumentModule.getEvent(sh, next.at.event);
        			if (destination != 4  &&  next.at.needsFiles) {
	        			TriggerData td = new TriggerData(next.at, sh);
	
	        			boolean isRestricted = TriggerLauncherPlugin.triggerIsRestricted(sh, td, next.at, new DocumentData[] {next.dda[i]}, layer2.getPluginModule(), false);
        				if (!isRestricted && RemoteTriggerModule.forDocument(next.at.getCopy(), next.dda[i], layer2, sh, opArgs)) {
		    				if (source != destination) {
		    					log10("Must move #"+i+" file from " +RavaFileGroup.getLocationName(source) + " to " + RavaFileGroup.getLocationName(destination));
		    					if (vFileDocs == null) {
		    						vFileDocs = new Hashtable();
		    					}
		    					add(vFileDocs, event, Integer.valueOf(source), next.dda[i]);
			            	}
        				}
        			}
        		}
        	}
        }
        // One file-move trigger per source location is pushed in front; with several sources each
        // goes ahead of the previous, in Hashtable key order.
        if (vFileDocs != null) {
        	Enumeration sources = vFileDocs.keys();
        	while (sources.hasMoreElements()) {
        		Integer src = (Integer)sources.nextElement();
        		Vector vSrc = (Vector)vFileDocs.get(src);
        		DocumentData[] fileDocs = new DocumentData[vSrc.size()];
        		for (int i=0; i<fileDocs.length; i++) {
        			fileDocs[i] = (DocumentData)vSrc.elementAt(i);
        		}
        		addTrigger(new ActionTrigger(src.intValue(), destination, event, opArgs.askFile), fileDocs, false);
        	}
        }
    	
        // File triggers without a source location are popped without launching. Each becomes
        // previous, so the next merge and any rollback see it.
        while (head != null && head.at.trigType.equals("File")  &&  head.at.fileFromLocation == RavaFileGroup.NONE) {
        	previous = head; // this allows rollback to take place...
        	head = head.getNext();
        }

        
        // If anything changed the head (file moves or skipped file triggers), the method recurses
        // so the new head passes the same checks; the merge step then runs again with the same
        // docDatas.
        if (head != next) {
        	log10("recursive call 'throwNextTrigger'", sh);
        	return throwNextTrigger(sh, tsh, docDatas, opArgs, false);
        }
       	
        
    	// Expansion of the 14/18/8 placeholder when it has no command and no question is pending.
    	// Files are gathered by preferred file names (except event 18) or by preferred format,
    	// grouped by format key; the chosen format is saved as a user property when
    	// setPreferredFormat is set.
    	if ((next.at.event == 14  ||  next.at.event == 18  || next.at.event == 8) && next.at.trigCommand == null && !skipCommand) {
        	int nextEvent = next.at.event;
			next = head.getNext(); // pop up the view command trigger
			
        	Hashtable ht = new Hashtable();
        	for (int i=0; i<head.dda.length; i++) {
            	DocumentData tmpDD = head.dda[i];;
            	if (tmpDD.files != null) {
        			log10("next: " + next, sh);
    				Log.log("ObjectFiles", 10, "View/Plot files: " +tmpDD.files);
    				if (event != 18  &&  head.dda[i].preferredFiles != null && head.dda[i].preferredFiles.size()>0) {
		        		for (Object o : head.dda[i].preferredFiles) {
		                	tmpDD.files.getFilesByName((String)o, ht);
		        		}
    				} else if (event == 18 || head.dda[i].preferredFmt > 0) {
                		tmpDD.files.getFilesByFmtKey(head.dda[i].preferredFmt, ht);
	                	if (head.dda[i].setPreferredFormat) {
	                		String list = head.dda[i].files.getFormatList();
		                	try {
								layer2.remotePropertyModule.setUserProperty(sh, "PreferredFormat_"+list, ""+head.dda[i].preferredFmt);
	                		} catch (Exception e) {
	                			e.printStackTrace();
	                		}
	                	}
                	}
            	}
        	}
        	if (ht == null) {
				Log.log("ObjectFiles", 10, "no files?");
        		ht = new Hashtable();
        	} else {
				Log.log("ObjectFiles", 10, "ht: " + ht);
        	}
        	
        	Enumeration formats = ht.keys();
        	int clntKey = 0;
			try {
				clntKey = layer2.remoteSessionModule.getClientKey(sh);
			} catch (RemoteException re) {
				re.printStackTrace();
			}
        	int ck = 0;
        	boolean found = false;
        	// Per format, a client command key is chosen by the head's event: view for 14, edit
        	// for 18, plot for 8 unless desktopPrint is set. Missing command parts become five
        	// empty strings, and part 3 decides multi.
        	while (formats.hasMoreElements()) {
        		Integer format = (Integer)formats.nextElement();
        		Vector vec = (Vector)ht.get(format);
            	
            	if (head.at.event == 14) {
            		ck = layer2.tableClntFmtDef.getViewCmdKey(sh, format, clntKey);
            	} else if (head.at.event == 18) {
            		ck = layer2.tableClntFmtDef.getEditCmdKey(sh, format, clntKey);
            	} else if (head.at.event == 8  && !opArgs.desktopPrint) {
            		ck = layer2.tableClntFmtDef.getPlotCmdKey(sh, format, clntKey);
            	}       
            	try {
            		String[] commandParts = layer2.tableClntCmdDef.getCmdParts(sh, clntKey, ck);
            		if (commandParts == null) {
            			commandParts = new String[] {"","","","",""};
					}
            		boolean multi = commandParts == null || SQLStringFilter.getBoolean(commandParts[3]);
            		
            		RavaFileGroup.SingleFile[] filenames = new RavaFileGroup.SingleFile[vec.size()];
	            	for (int i=0; i<vec.size(); i++) {
	            		filenames[i] = (RavaFileGroup.SingleFile)vec.elementAt(i);
	    				Log.log("ObjectFiles", 10, "files from vec: "+ filenames[i]);
	            	}
	            	// A multi-file command gets one trigger for all files of the format; otherwise
	            	// each file gets its own trigger. All are appended at the tail, after whatever
	            	// already follows the placeholder.
	            	if (multi) { // handles multiple files
	    				Log.log("ObjectFiles", 10, "trigger handles multi");
	            		addTrigger(new ActionTrigger(commandParts, filenames, head.at.event),
	            					   docDatas, 
	            					   true);
	            	} else {
		            	for (int i=0; i<filenames.length; i++) {
		    				Log.log("ObjectFiles", 10, "trigger handles single: "+ filenames[i]);
		            		addTrigger(new ActionTrigger(commandParts, 
		            					   			 new RavaFileGroup.SingleFile[] {filenames[i]}, 
		            					   			 head.at.event), 
		            					   docDatas, 
		            					   true);
		            	}
	            	}
	            	found = true;
        		} catch (Exception e) {
        			e.printStackTrace();
        		}
        	}
        	// found is set only when a format got through the command lookup without an exception;
        	// otherwise DocumentDataException 43025 lists the format descriptions.
        	if ( !found ) {
        		log10("no formats found", sh);
        		formats = ht.keys();
        		String fs = null;
            	while (formats.hasMoreElements()) {
            		Integer format = (Integer)formats.nextElement();
            		if (fs == null) {
            			fs = layer2.tableFmtDef.getFmtDescr(sh, format);
            		} else {
            			fs = fs + ", " + layer2.tableFmtDef.getFmtDescr(sh, format.intValue());
            		}
            	}
            	throw new DocumentDataException(43025, new String[] {fs});
        	}
    		log10("format found", sh);
			// Pops the placeholder; the command triggers appended above stay in the chain.
			next = head.getNext();
			head = next;
        } 
        
        
        // Launch: builds EventData for the event and user, remembers the head as previous (except
        // for external runs), pops it, adopts its mode and throws it. The throw is caught just
        // below so that file triggers can be applied before it is rethrown.
        try {  
   			next.at.sh = sh;
   			int userKey = layer2.remoteSessionModule.getUserKey(sh);
        	String eventName = layer2.tableEventDef.eventDefGetName(sh, next.at.event);
   			String userName = layer2.remoteSessionModule.getUserInfo(sh).userInitials;
   			EventData ed = new EventData(eventName, userName, next.at.event, userKey);
   			if (opArgs == null || !opArgs.runAsExternalTrigger) {
   				previous = head;
   			}
   			if (head != null) {
   				head = head.getNext();
   			}
   			if (debug) {
   				next.print(1);
   			}
			Log.log("Triggers", 10, "Launch " + next);
			mode = next.mode;
			throw new TriggerException(tsh, next.at, next.dda, ed);
        } catch (TriggerException te) {    
           	// File triggers move the stream before they are handed out. An admin session with
           	// ignoreFileTriggers passes -1 for both locations and the stack's event; otherwise the
           	// trigger's from/to locations and inherited event are used.
           	if (te.at.trigType.equalsIgnoreCase("File")) {
	       		try {
			    	if (opArgs != null && opArgs.ignoreFileTriggers && layer2.remoteSessionModule.verifyAdminSession(sh)) {
			    		// file triggers are ignored for an admin session, so the files are not moved
			    		Operation.applyStream(layer2, sh, -1, -1, getEvent(sh, tsh), te.dds,  opArgs, opArgs != null ? opArgs.filter : null);
			    	} else {
			    		Operation.applyStream(layer2, sh, te.at.fileFromLocation, te.at.fileToLocation, next.at.inheritedEvent, te.dds,  opArgs, opArgs != null ? opArgs.filter : null);
		    		}
            	        	    	
			        // Here head is already the trigger after the file move. For events 14 and 8, a
			        // document without a stored or given preference makes the client choose among
			        // its formats and file names.
			        if (next.at.event == 14  ||  next.at.event == 8) {
				    	// Try to find out the format into which the document(s) should be converted.
			    		for (int i=0; i<head.dda.length; i++) {
		            		DocumentData tmpDD = head.dda[i];;
			    			if (tmpDD != null && tmpDD.files != null  &&  tmpDD.preferredFiles == null  &&  tmpDD.preferredFmt < 0  &&  tmpDD.files.hasSecondary()) {
			    				String list = tmpDD.files.getFormatList();
			    				Vector formats = tmpDD.files.getFormats();
			    				Vector files = new Vector();
			    				tmpDD.files.getFileNames(files);
								String pf = null;
								try {
									pf = layer2.remotePropertyModule.getUserProperty(sh, "PreferredFormat_"+list);
								} catch (Exception e) {
									if (debug) e.printStackTrace();
								}
								if (pf == null  &&  opArgs != null  &&  opArgs.preferredFormat < 0) {
				            		try {
				            			ClientCallback cc = new ClientCallback();
				             			RavaRavaDataData question = new RavaRavaDataData("Select file or format");
				            			RavaStringData rldFormats = new RavaStringData("GuiTxt_FormatsAndFiles");
				            			rldFormats.setAttribute("required", "true");
				            			String[] sa = new String[formats.size() + files.size()];
				            			for (int j=0; j<formats.size(); j++)
				            				sa[j] = (String)formats.elementAt(j);
				            			for (int j=0; j<files.size(); j++)
				            				sa[j+formats.size()] = (String)files.elementAt(j);
                                        rldFormats.setAttributeList("all_values", sa);
                                        rldFormats.setAttribute("selection_mode", "0");
				            			RavaBooleanData remember = new RavaBooleanData("GuiTxt_RememeberSelection", false);
				                        
				            			question.add(rldFormats);
				            			question.add(remember);
				            			
				            			cc.callAsk(question);
				            			
				            			ClientResult cr = layer2.remoteLogModule.callCallback(sh, cc, true);
				            			cr.throwException();
				            			RavaRavaDataData answer = (RavaRavaDataData)cr.getReturnValue();
				            			String selected = answer.get("GuiTxt_FormatsAndFiles").getSearchValue();
				            			// The answer is matched case-insensitively. A format match
				            			// sets preferredFmt and, when "remember" was ticked,
				            			// stores the user property; a file-name match adds to
				            			// preferredFiles.
				            			if (selected != null) {
				            				for (int j=0; j<formats.size(); j++) {
				            					if (selected.equalsIgnoreCase((String)formats.elementAt(j))) {
				            						head.dda[i].preferredFmt = layer2.tableFmtDef.getFmtKey(sh, selected);
								        			head.dda[i].setPreferredFormat = RavaBooleanData.getBoolean(answer.get("GuiTxt_RememeberSelection"), false);
								        			if (head.dda[i].setPreferredFormat) {
										        		try {
				        									layer2.remotePropertyModule.setUserProperty(sh, "PreferredFormat_"+list, ""+head.dda[i].preferredFmt);
				        								} catch (Exception e) {
				        									if (debug) e.printStackTrace();
				        								}
								        			}
					            				}
				            				}
				            				for (int j=0; j<files.size(); j++) {
				            					if (selected.equalsIgnoreCase((String)files.elementAt(j))) {
				            						if (head.dda[i].preferredFiles == null) {
				            							head.dda[i].preferredFiles = new ArrayList();
				            						}
				            						head.dda[i].preferredFiles.add(selected);
				            					}
				            				}
				            			}
				            		} catch (Exception e) {
				            			e.printStackTrace();
				            			AuricException ce = new AuricException(0, e);
				            			ce.setCancel(true);
				            			throw ce;
				            		}
								} else {
									head.dda[i].preferredFmt = pf != null ? Integer.parseInt(pf) : (opArgs != null ? opArgs.preferredFormat : -1);
								}
			    			}
			    		}
			        }
				} catch (RemoteException e) {
					e.printStackTrace();
					throw new TransactionException(2);
				} catch (AuricException e) {
					e.printStackTrace();
					throw e;
				}
           	}
            // The normal hand-off: the trigger reaches the caller as this exception.
            if (sh.kuitti != null) {
            	sh.kuitti.add("prepare trigger '"+te.at.name+"'");
            }
            throw te;
        } catch (Exception e) {
        	throw new TransactionException(2);
        }
    }
    
    
    

    /**
     * Multimap helper: appends val to the Vector stored under key, creating it when absent. A null
     * table is ignored.
     */
    private void add(Hashtable ht, int event, Object key, Object val) {
    	if (ht == null) {
    		return;
    	}
		Object o = ht.get(key);
		if (o == null) {
			o = new Vector();
		}
		((Vector)o).add(val);
		ht.put(key, o);
    }
    

    
    
    /**
     * Chain node holding a trigger, its documents, its mode and the fillLinks flag; as an inner
     * class it belongs to one stack.
     */
    private class StackTrigger {
		  
    	protected ActionTrigger at;
		protected DocumentData[] dda;
		private StackTrigger next;
		private int mode;
		private boolean fillLinks = false;
		
		
    	private StackTrigger(ActionTrigger at, DocumentData[] dda, int mode) {
    		this.at = at;
    		this.dda = dda;
    		this.mode = mode;
    		next = null;
    	}
    	
    	
    	
    	/**
    	 * Recurses to the tail, so the recursion depth grows with the chain length.
    	 */
    	protected void addLast(StackTrigger st) {
    		if (next != null) {
    			next.addLast(st);
    		} else {
    			addNext(st);
    		}
    	}
    	
    	
    	
    	/**
    	 * Splices st right after this node; the former successor is appended to st's tail.
    	 * Example: A→B with A.addNext(C→D) gives A→C→D→B.
    	 */
    	protected void addNext(StackTrigger st) {
    		if (next != null) {
    			st.addLast(next);
    		}
    		next = st;
    	}
    	
    	
    	
    	protected StackTrigger getNext() {
    		return next;
    	}
    	
    	
    	
    	/**
    	 * Clears this node and, recursively, every node after it, and unlinks them.
    	 */
    	protected void rollback() {
    		at = null;
    		dda = null;
    		if (next != null) {
    			next.rollback();
    		}
    		next = null;
    	}
    	
    	
    	
    	/**
    	 * Logs the chain from this node; from position 101 on it writes "..." once and stops.
    	 */
    	protected void print(int line) {
    		if (line > 100) {
    			Log.log("Triggers", 10, "#"+line+"...");			
    		} else {
    			Log.log("Triggers", 10, "#"+line+":"+this.toString());
    			if (next != null) {
    				next.print(line+1);
    			}
    		}
    	}
    	
    	
    	
    	/**
    	 * Unlike print, this keeps recursing past position 100, writing "..." in place of each
    	 * later node's text.
    	 */
    	protected String toDebug(int line) {
    		return "#" + line + ":" + 
    			   ((line>100) ? ("...") : ("\n\t" + toString())) + 
    			   ((next == null) ? ("") : (next.toDebug(line+1)));
    	}
    	
    	
    	
    	
    	public String toString() {
    		// A node without documents shows -1 as its document count.
    		return ""+at.toString()+" ("+(dda==null ? -1 : dda.length)+" docs mode:"+mode+")";
    	}
    }
	
	
	
  	public static void log0(String s) {
   		Log.log("Triggers", 0, s);
	}

	
	
  	public void log10(String s) {
  		log10(s, null);
	}
	
  	
  	
  	public void log10(String s, SessionHandle sh) {
  		// Every entry carries the stack's current mode, and the session status when a session is
  		// given.
  		Log.log("Triggers", 10, (sh != null ? sh.toStatus()+" " : "")+ "mode:"+mode+" " + s);
	}
	
	
	
  	/**
  	 * Refills the documents' link lists with the configured delayed-trigger columns.
  	 */
  	public void fillLinks(SessionHandle sh, DocumentData[] dda) throws Exception {
  		BasicDocumentData.fillLinksList(layer2, sh, dda, layer2.air.DELAYED_TRIGGER_COLS);
	}
}
