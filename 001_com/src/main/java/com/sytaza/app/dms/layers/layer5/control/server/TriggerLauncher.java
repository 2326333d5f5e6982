/*
 * Runs document operations against a DocumentModule and runs here the triggers that the module
 * reports, sending each trigger's result back until the call completes. Every doOperation overload
 * ends in doOperationPrivate. It updates favorites, opens a Kuitti and loads thumbnails, and can
 * start a long transaction. It then checks documents out when required, loops over the server call
 * and trigger execution, and can repeat this for folder children before it commits and offers to
 * delete work files. The messages controller, favorites and document module are kept in fields
 * across calls.
 */
package com.sytaza.app.dms.layers.layer5.control.server;

import com.sytaza.app.auric.triggers.TriggerControl;
import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.interfaces.rmi.DocumentModule;
import com.sytaza.app.dms.layers.interfaces.rmi.PluginModule;
import com.sytaza.app.dms.layers.interlayer.AuricException;
import com.sytaza.app.dms.layers.interlayer.DataObject;
import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.dms.layers.interlayer.DocumentDataException;
import com.sytaza.app.dms.layers.interlayer.OperationArguments;
import com.sytaza.app.dms.layers.interlayer.TransactionException;
import com.sytaza.app.dms.layers.interlayer.TriggerData;
import com.sytaza.app.dms.layers.interlayer.TriggerException;
import com.sytaza.app.dms.layers.interlayer.TriggerResult;
import com.sytaza.app.dms.layers.layer5.control.messages.MessagesController;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.app.sessions.SessionEntity;
import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.util.RavaBinaryData;
import com.sytaza.util.filesystem.RavaFile;
import com.sytaza.util.filesystem.RavaFileBase;
import com.sytaza.util.language.Messages;
import com.sytaza.util.language.RavaString;
import com.sytaza.util.model.Favorites;
import com.sytaza.util.threads.RMIEnumerationInterface;

import java.rmi.RemoteException;
import java.util.Vector;

import solrivex.util.BuffImage;
import solrivex.util.Kuitti;
import solrivex.util.Log;
import solrivex.util.SolrivexException;
import solrivex.util.Timer;

public class TriggerLauncher {

	/**
	 * Null for a launcher built from a PluginModule; the favorites, app.session fallback,
	 * getSubDocs and needPreTriggerLaunch paths read it.
	 */
	private Application app;
	/**
	 * Null for a launcher built from an Application; otherwise used to fetch the document module
	 * when dm is still null.
	 */
	private PluginModule pluginModule;
	/**
	 * Runs the triggers that arrive through TriggerException; the constructor decides between the
	 * client instance and the mixed instance.
	 */
	private TriggerControl tc;
	private boolean debug = DMSConstants.debug;
	private MessagesController messages;
	/**
	 * Created on the first favorites update and reused, so the local property is read only once
	 * per launcher.
	 */
	private Favorites fav;
	/**
	 * Directory for thumbnail paths when there is no Application and no session entity file
	 * volume; if it is also null, thumbnails are not loaded.
	 */
	public String baseDir;
	/**
	 * Supplied directly, taken from layer 4 in the client constructor, or fetched lazily from
	 * pluginModule before a transaction starts.
	 */
	private DocumentModule dm;
	/**
	 * Passed to each FileDeleteUtility created for an operation that has deleteUserWorkFiles set.
	 */
	private boolean serverUserDirMode=false;
	

	

	/**
	 * Client mode: messages, session and document module come from the Application, and no
	 * PluginModule is held.
	 */
	public TriggerLauncher(Application app) { 
		this.app=app;
		this.messages = app.messages;
		this.pluginModule = null;
		tc=TriggerControl.getClientInstance(app);
		// A failure here is only printed, so dm stays null.
		try { dm=app.layer.layer4.getDocumentModule(); }catch (Exception e) {e.printStackTrace();}
	}
	
	/**
	 * The messages field stays null here, so progress and status messages appear only after a
	 * doOperation call has passed a controller, which then replaces the field.
	 */
	public TriggerLauncher(PluginModule pm, DocumentModule dm, MessagesController mc) {
		this.app = null;
		this.pluginModule = pm;
		this.dm=dm;
		tc = TriggerControl.getMixedInstance(pm, mc);
	}
	
	
	public DocumentData[] doOperation(DocumentData[] docDatas, OperationArguments opArgs) throws DocumentDataException, AuricException {
		boolean showMessages = true;
		return doOperation(docDatas, opArgs,null);
	}
	public  DocumentData[] doOperation(SessionHandle sh, DocumentData[] docDatas, OperationArguments opArgs) throws DocumentDataException, AuricException {
		return doOperation(sh,docDatas,opArgs,null);
	}
	/**
	 * Reads app.session, so it requires a launcher built from an Application.
	 */
	public DocumentData[] doOperation(DocumentData[] docDatas, OperationArguments opArgs, MessagesController mc) throws DocumentDataException, AuricException {
		return doOperation(app.session,docDatas,opArgs,mc);
	} 
	public DocumentData[] doOperation(SessionHandle tsh, DocumentData[] docDatas, OperationArguments opArgs, MessagesController mc) throws DocumentDataException, AuricException {
		return doOperationPrivate(tsh,null,docDatas,opArgs,mc);
	}

	/**
	 * The entity supplies the session handle and its file volume, which sets the thumbnail
	 * directory and the directories passed to TriggerControl.forceDirs; no controller is passed,
	 * so the messages field is used as it stands.
	 */
	public DocumentData[] doOperation(SessionEntity sessionEntity, OperationArguments opArgs, DocumentData[] docDatas) throws DocumentDataException, AuricException {
		boolean showMessages = false;
		return doOperationPrivate(sessionEntity.getSH(),sessionEntity, docDatas, opArgs,null);
	}
	
	/**
	 * Each failure path stops the progress indicator and shows a failed status unless the
	 * exception is hidden. It rolls back any long transaction already started, closes the Kuitti
	 * and throws an AuricException. A TriggerException from the server call is handled by running
	 * the trigger and calling again.
	 */
	private DocumentData[] doOperationPrivate(SessionHandle sh,SessionEntity sessionEntity,DocumentData[] docDatas, OperationArguments opArgs, MessagesController mc) throws DocumentDataException, AuricException {
		
		// Read once, so the original event is restored on opArgs before each server call and used
		// in the favorites and check-out tests.
		int event=opArgs.event;
		Timer timer = new Timer("doOperation"); 
		//handle messages controller start&set
		if (mc!=null) {
			// This replaces the instance field, so later calls on this launcher keep using mc. Silent
			// only affects this call.
			messages = mc;
			if (tc!=null) tc.setMessagesController(messages);
		}
		MessagesController messages = this.messages;
		// A silent operation has no local controller, which also skips the processing indicator
		// and deleteWorkCopyXml.
		if (opArgs!=null && opArgs.silent) {
			messages=null;
		}
		//handle favorites
		if (app!=null && app.uif!=null && DMSConstants.getBoolean(app.uif.getParameter("use_favorites"),false) && event!=15 &&  event!=DMSConstants.EVENT_DELETE_OWN) {
			timer.start("Handle favorites");
			if (app!=null && app.uif!=null && fav==null) { 
				fav = new Favorites();
				fav.read(app.uif.getLocalProperty("search_frame_used_objects"));
			}
			if (app!=null && app.uif!=null && docDatas!=null) {
				for (int x=0;x<docDatas.length;x++) { 
					// Keys are stored as strings; the whole list is written back to the same local
					// property after all documents are added.
					fav.add(""+ docDatas[x].docKey); 
				}
				app.uif.setLocalProperty("search_frame_used_objects",fav.dump());
			} 
			timer.stop("Handle favorites");
		} 
		//check if we need to create receipt
		boolean dump=false;
		// A Kuitti is created only when none was passed and Kuitti.enabled is set; every later
		// step checks opArgs.kuitti before using it.
		if (opArgs!=null && opArgs.kuitti==null) {
			if (Kuitti.enabled) {
				opArgs.kuitti = new Kuitti();
			}
			dump = true;
		}
		// Opened here and closed under the same name on each exit path, together with the failure
		// when there is one.
		if (opArgs!=null && opArgs.kuitti!=null) opArgs.kuitti.open("Receipt_ServerDoOperation",5); 
		
		opArgs.timer=timer;
		FileDeleteUtility ask=null;
		// Work files are collected from the documents as passed in. The prompt runs only after a
		// successful commit. It is dropped when the server returns null or when any of preTrigger,
		// leaveLock, ignoreFileTriggers or unfinishedTrigger is set.
		if (opArgs.deleteUserWorkFiles) {
			ask = new FileDeleteUtility(event,opArgs,messages,serverUserDirMode,sessionEntity);
			if (app!=null && app.uif!=null) ask.defaultYes=DMSConstants.getBoolean(app.uif.getParameter("delete_workfile_default"),true);	
			ask.findFiles(docDatas);
		}
		
		long startTime = System.currentTimeMillis();
		long lastCall = startTime;
		int pr=-1;
		// pr stays -1 when there is no controller; it is the key used for every later progress
		// update.
		if (messages!=null) pr = messages.showProcessing(new RavaString("GuiTxt_Processing"));
		
		//Get default session if none suplied
		if (sh==null && app!=null) sh = app.session;
		// The Kuitti is attached to the handle returned by getClone() rather than to sh as passed,
		// and that handle is used for the rest of the operation.
		if (opArgs!=null && opArgs.kuitti!=null && sh!=null) {
			sh=sh.getClone();
			sh.kuitti=opArgs.kuitti;
		}
		Log.log("ObjectFiles", 10, "Session entity active");
		try {
			// Paths are resolved against the entity's work volume when there is no Application,
			// used as given with an Application, and otherwise resolved against baseDir if it is
			// set.
			if (app==null && sessionEntity!=null && sessionEntity.getFileVolume()!=null) {
				fillThumbnails(sh,docDatas,sessionEntity.getFileVolume().getWorkName());
			} else {
				if (app!=null) fillThumbnails(sh,docDatas,null);
				else  {
					if (baseDir!=null) fillThumbnails(sh,docDatas,baseDir);
				}
			}
		}catch (Exception e) {
			// No transaction has been started yet, so this path has nothing to roll back.
			if (debug) e.printStackTrace();
			if (messages!=null) messages.stopProcessing(pr);
			if (messages!=null) messages.showStatusMessage(Messages.get("GuiTxt_Operation") + " " + Messages.get("OprRes_Failed"));
			
			//fix exception
			AuricException toThrow = new AuricException(53053, e);
			//dump service kuitti
			if (opArgs!=null && opArgs.kuitti!=null) {
				opArgs.kuitti.close("Receipt_ServerDoOperation",e);
			}
			
			throw toThrow;	
		}
		

		SessionHandle longSht=null;
		// The handle returned by startTransaction replaces sh for all later calls.
		if (DMSConstants.LONG_TRANSACTIONS || opArgs.longTransaction) {
			try {
				if (dm==null) dm=pluginModule.getDocumentModule(sh);
				sh = dm.startTransaction(sh);
				// Kept separately because sh is later replaced by the handle carried with each
				// executed trigger; commit and rollback prefer longSht.
				longSht=sh;
				log("Start Transaction");
				if (messages!=null) messages.showProcessing(pr, new RavaString("GuiTxt_Transaction"));
			} catch (Exception e) {
				if (debug)e.printStackTrace();
				if (messages!=null) messages.stopProcessing(pr);
				if (messages!=null) messages.showStatusMessage(Messages.get("GuiTxt_Operation") + " " + Messages.get("OprRes_Failed"));
				AuricException toThrow = new AuricException(53053, e);
				//dump service kuitti
				if (opArgs!=null && opArgs.kuitti!=null) {
					opArgs.kuitti.close("Receipt_ServerDoOperation",e);
				}
				throw toThrow;
			}
		}

		
		//prepare for doOperation for possible folder childs
		DocumentData[] tmpDDs = docDatas;
		Vector subDDs = null;
		DocumentData mainDocDD = null;
		// Children are fetched before any pass runs. A failure rolls back only a transaction
		// started here and rethrows the original exception.
		if (opArgs.includeFolderChilds) {
			mainDocDD = docDatas[0];
			try {
				subDDs = getSubDocs(sh,docDatas,event);
			} catch (AuricException e) {
				if (messages!=null) messages.stopProcessing(pr);
				if (messages!=null) messages.showStatusMessage(Messages.get("GuiTxt_Operation") + " " + Messages.get("OprRes_Failed"));
				if (longSht!=null) {
					try {
						dm.rollbackTransaction(longSht);
						log("Rollback Transaction");
					}catch (Exception e2) {if (debug) e2.printStackTrace();}
				}
				if (opArgs!=null && opArgs.kuitti!=null) opArgs.kuitti.close("Receipt_ServerDoOperation",e);
				throw e;
			}
		} 
		//do operation with all childs
		boolean mainDoc=true;
		// The first pass handles the documents as passed, and each later pass handles one child
		// taken from subDDs. Example: with children A and B, the passes are main, {A} and {B}.
		// After {B}, subDDs is empty, tmpDDs becomes null and the loop ends.
		do { 
			
			TriggerResult tr=null;
			// On the first pass, a trigger handle already in opArgs is resumed by sending it in a
			// TriggerResult with the first server call.
			if (mainDoc && opArgs.tsh!=null) {
				tr = new TriggerResult("Continue trigger '"+opArgs.tsh+"'");
				tr.tsh=opArgs.tsh;
			} 
			//prepare coIfNotDone
			boolean editCOInprogress=false;
			// For event 18, or for coIfNotCo with any event other than 2, event 3 is first run on
			// each document; lock errors stay ignored for the rest of this operation.
			if (event==18 || (opArgs.coIfNotCo && event!=2)) {
				opArgs.ignoreLockErrors=true;
				editCOInprogress=true;
			}
			
			// For event 2 with folder children, each child is replaced by the result of
			// copyAsNewFix, so the pass works on a copy with docID "*" and docKey -1.
			if (event==2 && opArgs.includeFolderChilds && !mainDoc) {
				if (debug) System.out.println("[TriggerLauncher] Operating on folder childs");
				tmpDDs = copyAsNewFix(sh,tmpDDs);
			}
			
			//operation loop (is ended after all oprations are done...)
			while (mainDoc || tmpDDs!=null) {
				if (!mainDoc) opArgs.tsh=null; // make sure we start from beginning when we redo same trigger...

				// Each turn makes one server call. A normal return breaks out, and a
				// TriggerException runs the trigger and loops with its result. Any other exception
				// ends the operation.
				try { 
						
					// Runs at most once per pass, since the flag is cleared afterwards.
					if (editCOInprogress) { 
						//make check out....
						for (int i=0;tmpDDs!=null && i<tmpDDs.length;i++) { 
							// Each check-out copies opArgs with no trigger handle, no file prompt
							// and no nested check-out, and sends a document reduced to its key, ID
							// and revision.
							OperationArguments opArgsCo = new OperationArguments(opArgs);
							opArgsCo.tsh=null;
							opArgsCo.askFile=false;
							opArgsCo.ignoreLockErrors=true;
							opArgsCo.coIfNotCo=false;
							DocumentData ddCo = new DocumentData();
							ddCo.docKey=tmpDDs[i].docKey; 
							ddCo.docID=tmpDDs[i].docID; 
							ddCo.docRev=tmpDDs[i].docRev; 
							if (messages!=null) messages.showProcessing(pr, new RavaString("GuiTxt_CheckingOut"));
							if (debug) log("CO");
							opArgsCo.event=3;
							// Re-enters doOperationPrivate through the overload without a
							// controller, so the check-out goes through the full operation path,
							// including its own trigger loop.
							doOperation(sh,new DocumentData[]{ddCo},opArgsCo);
						}
						//go on with original operation
						if (mainDoc) tmpDDs = docDatas;
						editCOInprogress=false;
						// A resumed trigger result from the first pass is dropped, so after the
						// check-out the original operation starts without one.
						tr = null;
						if (debug) {
							System.out.println("doOperation single server call in milliseconds = " + (System.currentTimeMillis()-lastCall));
							lastCall = System.currentTimeMillis();
						}
					}
					
					if (messages!=null) messages.showProcessing(pr,new RavaString("GuiTxt_ProcessingObjects",new Object[]{DocumentData.getNiceString(tmpDDs)}));
					// Restores the event read at entry before each call.
					opArgs.event=event;
					if (timer!=null) timer.start("call server");
					// The result becomes tmpDDs; tr carries the last trigger result, or null on a
					// fresh call.
					tmpDDs = dm.doOperation(sh,tmpDDs,tr, opArgs); 
					if (timer!=null) timer.stop("call server");					
					if (tmpDDs==null)  ask=null;
					else {
						
						if (tmpDDs.length>0) {
							// The Kuitti returned with the first document replaces the one in
							// opArgs.
							opArgs.kuitti=tmpDDs[0].kuitti;
						}
						if (opArgs.preTrigger || opArgs.leaveLock || opArgs.ignoreFileTriggers || opArgs.unfinishedTrigger) ask=null;
					}
					if (messages!=null) messages.showProcessing(pr, new RavaString("GuiTxt_OperationDone"));
					// Only the main pass changes the returned array, so docDatas[0] stays the
					// folder that child results are added to below.
					if (mainDoc) docDatas=tmpDDs;
					// deleteWorkCopyXml runs only when this call has a controller.
					if (messages!=null) deleteWorkCopyXml(tmpDDs);
					break; //break operation loop if  we came to end of this operation
				}catch (TriggerException te) { 
					if (te!=null && te.kuitti!=null && opArgs!=null) opArgs.kuitti=te.kuitti;
					if (debug) System.out.println("doOperation single server call in milliseconds = " + (System.currentTimeMillis()-lastCall) );
					if (debug) System.out.println("[TriggerLauncher] executing trigger: " +te+"..."); 
					
					// If the progress indicator is no longer active, the trigger is not run.
					// Instead, a result holding a hidden, suppressed AuricException 113000 is sent
					// back.
					if (messages!=null && !messages.isProcessing(pr)) {
						messages.showProcessing(pr, new RavaString("GuiTxt_CancellingOperation"));
						Exception exception= new Exception("Operation cancelled");
						AuricException auricException = new AuricException(113000,exception);
						auricException.setVisible(false);
						auricException.setSupressed(true);
						tr = new TriggerResult("Operation canceled.",auricException);
					} else {	
						if (timer!=null) timer.start("executing trigger "+te.at.name);
						if (te.at.name!=null) {
							if (messages!=null) messages.showProcessing(pr, new RavaString("GuiTxt_ExecutingTrigger", new String[] {te.at.name, te.at.trigType}));
						} else {
							if (messages!=null) messages.showProcessing(pr, new RavaString("GuiTxt_ExecutingTrigger", new String[] { te.at.trigType}));
						}
						try { 
							te.ed.setProgressKey(pr);
							te.ed.tsh=te.tsh;
							te.at.opArgs=opArgs;
							opArgs.tsh=te.tsh;
							//reset the semaphore names to lock or wait...
							opArgs.stackSemaphoreNamesToWait=null;
							opArgs.stackSemaphoreNamesToLock=null;
							opArgs.stackSemaphoreNamesToUnlock=null;
							// Triggers of type None are skipped but still answered with a result.
							if (!te.at.trigType.equalsIgnoreCase("None")) {
								if (opArgs!=null && opArgs.kuitti!=null) { 
									opArgs.kuitti.set("Receipt_RunTrigger", te.at.name,1);
									te.at.sh.kuitti=opArgs.kuitti; 
								}
								if (sessionEntity!=null) {
									Log.log("ObjectFiles",5,"sessionEntity.getFileVolume: "+sessionEntity.getFileVolume());
									// With a session entity file volume, TriggerControl gets its
									// temp and work directories before executing.
									if (sessionEntity.getFileVolume()!=null) {
										Log.log("ObjectFiles",5,"setting temp dir: "+sessionEntity.getFileVolume().getTempName());
										tc.forceDirs(sessionEntity.getFileVolume().getTempName(),sessionEntity.getFileVolume().getWorkName());
									}
								}
								tr = tc.execute(te.at,te.dds,te.ed);
							} else {
								tr = new TriggerResult("Trigger of type NONE ignored");
							}
							// The trigger's documents are what the next server call sends.
							tmpDDs=te.dds;
						}catch (Exception e) {
							System.out.println("Error executing trigger: "+e); 
							e.printStackTrace();
							// A failing trigger is not thrown here. Its AuricException 53052 is
							// stored in the result held so far, or in a new one, and sent to the
							// server in the next turn.
							if (tr==null) tr = new TriggerResult("Error executing trigger");
							tr.exception = new AuricException(53052,e);
						}
						if (timer!=null) timer.stop("executing trigger "+te.at.name);
					}
					// Later calls use the session handle carried by the trigger.
					sh=te.at.sh;
					tr.td=new TriggerData(te.at,sh);
					tr.docDatas=te.dds;
					tr.tsh=te.tsh;
					//override opArgs.kuitti if set by tc
					if (tr.exception!=null && tr.exception.kuitti!=null && opArgs!=null) { 
						// A Kuitti from the result's exception takes precedence; otherwise the
						// session handle's Kuitti is taken.
						opArgs.kuitti=tr.exception.kuitti;
					} else if (sh!=null && sh.kuitti!=null && opArgs!=null) {
						opArgs.kuitti=sh.kuitti;
					}
					lastCall = System.currentTimeMillis();
				}catch (AuricException e) {
					if (e!=null && e.kuitti!=null && opArgs!=null) opArgs.kuitti=e.kuitti;
					if (debug) System.out.println("Exception during event#"+ event);
					if (debug) e.printStackTrace();
					if (messages!=null) messages.stopProcessing(pr);
					if (e.isVisible()) {
						if (messages!=null) messages.showStatusMessage(Messages.get("GuiTxt_Operation") + " " + Messages.get("OprRes_Failed"));
					}
					if (DMSConstants.LONG_TRANSACTIONS || opArgs.longTransaction) {
						try { 
							dm.rollbackTransaction(longSht!=null ? longSht : sh);
							log("Rollback Transaction");
						}catch (Exception e2) {if (debug) e2.printStackTrace();}	
					}
					if (opArgs!=null && opArgs.kuitti!=null) opArgs.kuitti.close("Receipt_ServerDoOperation",e);
					throw e;
				}catch (Exception e) {
					// A Kuitti carried by a SolrivexException is kept before the exception is
					// wrapped in AuricException 53053.
					if (SolrivexException.class.isAssignableFrom(e.getClass()) && ((SolrivexException)e).kuitti!=null && opArgs!=null) opArgs.kuitti=((SolrivexException)e).kuitti;
					if (debug) System.out.println("Exception during event#"+ event);
					if (debug) e.printStackTrace();
					if (messages!=null) messages.stopProcessing(pr);
					if (messages!=null) messages.showStatusMessage(Messages.get("GuiTxt_Operation") + " " + Messages.get("OprRes_Failed"));
					if (DMSConstants.LONG_TRANSACTIONS || opArgs.longTransaction) {
						try { 
							dm.rollbackTransaction(longSht!=null ? longSht : sh);
							log("Rollback Transaction");
						}catch (Exception e2) {if (debug) e2.printStackTrace();}	
					}
					//fix exception
					AuricException toThrow = new AuricException(53053,e);
					//dump service kuitti
					if (opArgs!=null && opArgs.kuitti!=null) {
						opArgs.kuitti.close("Receipt_ServerDoOperation",toThrow);
					}
					throw toThrow;
				}
			} 
			
			//add created documents to new folder
			try {
				// After a child pass, the keys returned for that pass are passed to changeFolder
				// for the folder whose docID is docDatas[0].docID.
				if (!mainDoc) {
					System.out.println("Adding "+tmpDDs.length+" docs to folder "+docDatas[0].docID+"");
					int[] foundKeys = new int[tmpDDs.length];
					for (int i=0;i<foundKeys.length;i++) {
						foundKeys[i]=tmpDDs[i].docKey;
						System.out.println("Adding "+tmpDDs[i].docID);
					}	
					// Any false entry fails the whole operation; for example {true, false} makes b
					// false and throws, while a null array counts as success.
					boolean[] ba = dm.changeFolder(sh,docDatas[0].docID,foundKeys,true);
					boolean b =true;
					for (int i=0;ba!=null && i<ba.length;i++) {
						if (!ba[i]) b=false;
					}
					if (!b) throw new Exception("Can't insert new documents into folder");	
				}
			}	catch (Exception e) {
				if (debug) e.printStackTrace();
				if (messages!=null) messages.stopProcessing(pr);
				if (messages!=null) messages.showStatusMessage(Messages.get("GuiTxt_Operation") + " " + Messages.get("OprRes_Failed"));
				if (DMSConstants.LONG_TRANSACTIONS || opArgs.longTransaction) {
					try { 
						dm.rollbackTransaction(longSht!=null ? longSht : sh);
						log("Rollback Transaction");
					}catch (Exception e2) {if (debug) e2.printStackTrace();}	
				}
				//fix exception
				AuricException toThrow = new AuricException(53053,e);
				//dump service kuitti
				if (opArgs!=null && opArgs.kuitti!=null) {
					opArgs.kuitti.close("Receipt_ServerDoOperation",toThrow);
				}
				throw toThrow;
			}
			
			
			//get next childdatas
			if (opArgs.includeFolderChilds && subDDs.size()>0) {
				// Children are taken from the front of subDDs, one per pass.
				tmpDDs = new DocumentData[] {(DocumentData) subDDs.remove(0)};
			} else {
				tmpDDs=null;
			}
			mainDoc=false;
		} while (tmpDDs!=null);
			   
		// Commits on the handle from startTransaction when there is one, otherwise on the current
		// sh.
		try {
			if (DMSConstants.LONG_TRANSACTIONS || opArgs.longTransaction) {
				if (longSht!=null) {
					dm.commitTransaction(longSht);
				} else {
					dm.commitTransaction(sh);
				}
				log("Commit Transaction");	
			}
			if (messages!=null) messages.stopProcessing(pr);
			if (debug) {
				if (lastCall!=startTime) System.out.println("doOperation single server call in milliseconds = " + (System.currentTimeMillis()-lastCall));
				System.out.println("doOperation in milliseconds = " + (System.currentTimeMillis()-startTime));
			}
		} catch (Exception e) {
			if (debug) e.printStackTrace();
			if (messages!=null) messages.stopProcessing(pr);
			if (messages!=null) messages.showStatusMessage(Messages.get("GuiTxt_Operation") + " " + Messages.get("OprRes_Failed"));
			if (DMSConstants.LONG_TRANSACTIONS || opArgs.longTransaction) {
				try { 
					dm.rollbackTransaction(longSht!=null ? longSht : sh);
					log("Rollback Transaction");
				}catch (Exception e2) {if (debug) e2.printStackTrace();}	
			}
			if (timer!=null) timer.dump(e);
			//fix exception
			AuricException toThrow = new AuricException(53053,e);
			//dump service kuitti
			if (opArgs!=null && opArgs.kuitti!=null) {
				opArgs.kuitti.close("Receipt_ServerDoOperation",toThrow);
			}
			throw toThrow;
		}
		
		
		//delete files from temp files directory (user selected to do so...)
		if (ask!=null) {
			// The files are rechecked against the final documents before the question is asked.
			ask.updateFilesToDelete(docDatas);
			ask.ask(opArgs.CITinvertFiles);
		}
		if (timer!=null) timer.dump();
		///dump service kuitti
		if (opArgs!=null && opArgs.kuitti!=null) {
			// On success the Kuitti is closed without an exception.
			opArgs.kuitti.close("Receipt_ServerDoOperation");
		}

		//Return docdatas
		return docDatas;
	} 

	/**
	 * With an Application, its session replaces the given handle. The document module is fetched
	 * from pluginModule only if none is held. Pass the returned handle to commit or rollback.
	 */
	public SessionHandle startTransaction(SessionHandle sh) throws AuricException  {
		try {
			if (app!=null) sh = app.session; 
			if (dm==null) dm=pluginModule.getDocumentModule(sh);
			return dm.startTransaction(sh);
		}  catch (Exception e) {
			throw new AuricException(53053,e);  
		}
	}
	public void commit(SessionHandle shT) throws AuricException {
		try {
			dm.commitTransaction(shT);
		} catch (Exception e) {
			throw new AuricException(53053,e);
		}
	} 
	public void rollback(SessionHandle shT) throws AuricException {
		try {
			dm.rollbackTransaction(shT);
		} catch (Exception e) {
			throw new AuricException(53053,e);
		}
	}
	
	/**
	 * Runs event 9 on the documents, then turns each result into an unsaved copy whose stored data
	 * is reset.
	 */
	private DocumentData[] copyAsNewFix(SessionHandle sh,DocumentData[] docDatas) throws AuricException {
		OperationArguments opArgs = new OperationArguments();
		opArgs.askFile=false;
		opArgs.tsh=null;
		opArgs.event=9;
		// The nested run goes through the overload that uses app.session and the launcher's
		// messages field.
		docDatas = doOperation(docDatas, opArgs);
		//reset data as if copy was done as new document...
		for (int i=0;i<docDatas.length;i++) {
			docDatas[i] = new DocumentData(docDatas[i]); // copy docDatas (not referencing docuemnt datas in doOperation)
			docDatas[i].docID="*"; // reset value so we get new number when we insert
			docDatas[i].deleteWorkFile=new Boolean(true); // and we need to delete the file in workdir...
			docDatas[i].docKey=-1;
			//reset used data
			docDatas[i].revBy=null;
			docDatas[i].feedbackUsers=null;
			docDatas[i].feedbackDates=null;
			docDatas[i].feedbackTexts=null;
			docDatas[i].feedbackKeys=null;
			docDatas[i].feedback=null;
			docDatas[i].createdDate=null;
			docDatas[i].changedDate=null;
			docDatas[i].changedBy=null;
		}
		return docDatas;
	}  
	
	/**
	 * Reduces the documents to their keys for the key-based lookup.
	 */
	private Vector getSubDocs(SessionHandle sh,DocumentData[] docDatas, int event) throws DocumentDataException, AuricException {
		int[] docKeys = new int[docDatas.length];
		for (int i=0;i<docKeys.length;i++) {
			docKeys[i]=docDatas[i].docKey;
		}
		return getSubDocs(sh,docKeys,event);
	}
	
	/**
	 * Runs two searches. The first finds the DocIDs of the given keys. The second finds every
	 * document whose FolderID is one of those DocIDs, and each hit is loaded in full by its DocID
	 * and DocRev. Search names and values go in parallel arrays, one pair per key.
	 */
	private Vector getSubDocs(SessionHandle sh,int[] docKeys, int event) throws DocumentDataException, AuricException {
		try {
			String[] s1 = new String[docKeys.length];
			String[] s2 = new String[docKeys.length];
			for (int i=0;i<docKeys.length;i++) {
				s1[i]="DocKey";
				s2[i]=""+docKeys[i];
			}
			DataObject dObj;
			RMIEnumerationInterface ei = app.layer.layer4.getSearchModule().searchDocuments(sh,s1,s2, "DocID");
			Vector vec = new Vector();
			while (ei.hasMoreElements()) {
				vec.add((dObj = (DataObject)ei.nextElement()).getCol("DocID"));
			}
			s1 = new String[vec.size()];
			s2 = new String[vec.size()];
			for (int i=0;i<s1.length;i++) {
				s1[i]="FolderID";
				s2[i]=""+vec.elementAt(i);
			}
			ei = app.layer.layer4.getSearchModule().searchDocuments(sh,s1,s2, "DocID");
			vec.clear();
			while (ei.hasMoreElements()) {
				dObj = (DataObject)ei.nextElement();
				DocumentData dd = dm.getDocumentData(sh,""+dObj.getCol("DocID"),""+dObj.getCol("DocRev"),-1);
				System.out.println("FOUND: "+dd);
				vec.add(dd);
			}
			return vec;
		} catch (Exception e) {
			// Any failure becomes AuricException 43000 carrying the exception's text.
			throw new AuricException(43000,new String[] {""+e});
		} 
	}

	
	/**
	 * Runs one document through doOperation with preTrigger set and returns the first result; with
	 * preTrigger set, no work file prompt follows a non-null result.
	 */
	public DocumentData preTriggerLaunch(int event, DocumentData documentData, MessagesController messagesController) throws AuricException {
		OperationArguments opArgs = new OperationArguments();
		opArgs.preTrigger=true;
		DocumentData[] dda = new DocumentData[1];
		dda[0]=documentData;
		opArgs.event=event;
		dda=doOperation(dda,opArgs,messagesController);
		return dda[0];
	}


	/**
	 * Uses the same trigger loop as doOperationPrivate, without progress, Kuitti or transactions.
	 * Each TriggerException runs the trigger, and the call is retried with its result until the
	 * module returns.
	 */
	public boolean changeDocDBID(SessionHandle sh, int docKey, String newDocDBID) throws AuricException {
		TriggerResult tr=null;
		int i=0;
		int pr=-1;
		while (true) {
			try {
				boolean ret;
				if (app!=null) ret = dm.changeDocDBID(sh,docKey,newDocDBID,tr);
				else ret = dm.changeDocDBID(sh,docKey,newDocDBID,tr);
				return ret;
			}catch (TriggerException te) {
				try {
					// A failed trigger is wrapped in AuricException 53052 and sent back rather
					// than thrown.
					tr = tc.execute(te.at,te.dds,te.ed);
				}catch (Exception e) {
					System.out.println("Error executing trigger: "+e);
					e.printStackTrace();
					tr = new TriggerResult("Error executing trigger", new AuricException(53052,e));
				}
				tr.td=new TriggerData(te.at,sh);
				tr.tsh=te.tsh;
			}catch (TransactionException te) {
				System.err.println("[TriggerLauncher] TransactionException: "+te);
				throw new AuricException(43000,new String[] {""+te});
			}catch (AuricException ae) {
				System.err.println("[TriggerLauncher] RemoteException: "+ae);
				throw new AuricException(43000,ae);
			}catch (RemoteException re) {
				System.err.println("[TriggerLauncher] RemoteException: "+re);
				throw new AuricException(43000,new String[] {""+re});
			}catch (Exception e) {
				System.err.println("[TriggerLauncher] "+e);
				if (DMSConstants.debug) e.printStackTrace();
				throw new AuricException(43000,new String[] {""+e});
			}
		}
	}

	/**
	 * Asks the pre-trigger module, with the Application's session, whether this event, type key
	 * and status name need a pre-trigger launch; any failure becomes a DocumentDataException with
	 * code 0.
	 */
	public boolean needPreTriggerLaunch(int event, int typeKey, String statusName) throws AuricException {
		try {
			return app.layer.layer4.getPreTriggerModule().needPreTriggerLaunch(app.session, event, typeKey, statusName);
		}catch (RemoteException re) {
			throw new DocumentDataException(""+re, 0);
		}catch (Exception e) {
			throw new DocumentDataException(""+e, 0);
		}
	}

	/**
	 * Runs event 10 on one document and returns the result's docKey, or -1 when the result is null
	 * or does not hold exactly one document.
	 */
	public int feedback(DocumentData documentData) throws AuricException, DocumentDataException {
		OperationArguments opArgs = new OperationArguments();
		opArgs.event=10;
		DocumentData[] dda = doOperation(new DocumentData[] {documentData}, opArgs);
		if (dda!=null && dda.length==1) {
			return dda[0].docKey;
		}
		return -1;
	}
	private static void log(String s) {
		System.out.println("[TriggerLauncher] "+s);
	}


	/**
	 * Removes each returned document from the main frame by key; a failure for one document is
	 * ignored and the rest are still tried.
	 */
	private void deleteWorkCopyXml(DocumentData[] dda)  {
		for (int i=0;dda!=null && i<dda.length;i++) {
			try {
				app.mainFrame.deleteDocument(dda[i].docKey);
			}catch (Exception e) {}
		}
	}
	
	/**
	 * Reads each listed thumbnail file, passes its bytes through BuffImage.filterIfNeeded and
	 * stores the outcome in thumbnailData. Documents without thumbnailFile are left alone. Read
	 * errors propagate, and the caller wraps them as AuricException 53053.
	 */
	private void fillThumbnails(SessionHandle sh,DocumentData[] dda, String dirName) throws Exception {
		RavaFileBase base = null;
		if (dirName!=null) base = new RavaFileBase(dirName);
		for (int i=0;dda!=null && i<dda.length;i++) {
			DocumentData dd = dda[i];
			if (dd.thumbnailFile!=null) {
				RavaFile rf;
				// With a directory, the path is resolved through RavaFileBase.forceDir; without
				// one it is used as given.
				rf = base!=null ? base.forceDir(dd.thumbnailFile) : new RavaFile(dd.thumbnailFile);
				log("base: "+base+" filename: "+rf);
				
				RavaBinaryData rbd = new RavaBinaryData(dd.thumbnailFile,rf.getBytes());  
				rbd.setValue(BuffImage.filterIfNeeded(rbd.getValue()));
				dd.thumbnailData=rbd.getValue(); 
			}
		}
	}
	
	/**
	 * Affects only FileDeleteUtility instances created by later operations.
	 */
	public void setServerUserDirMode(boolean b) {
		serverUserDirMode=b;
	}
	
	
}
