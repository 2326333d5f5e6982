package com.sytaza.app.dms.layers.interfaces.rmi;

import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.dms.layers.interlayer.DocumentDataException;
import com.sytaza.app.dms.layers.interlayer.TriggerException;
import com.sytaza.app.dms.layers.interlayer.TriggerResult;
import com.sytaza.app.sessions.SessionHandle;

import java.rmi.RemoteException;

/**
 * Interface for all pre triggers.
 *
 * */
public interface PreTriggerModule extends SolrivexModule
{
				// The first integer is used to identify the funchannel
				public static final int PRETRIGGERGO           = 2000;
				/**
				 * Both ids of this module are declared together. needPreTriggerLaunch is the cheap
				 * check that decides whether preTriggerGo has work to do, so it must answer true
				 * whenever preTriggerGo would change newData.
				 */
				public static final int NEEDPRETRIGGERLAUNCH   = 2001;

				/**
				 * FUNCID_MIN and FUNCID_MAX bound this module's ids. Here 2000..2001 holds exactly
				 * the two constants above, with no gap.
				 */
				public static final int FUNCID_MIN             = 2000;
				/**
				 * A new pre-trigger function takes 2002, and this bound is raised to match. An id
				 * outside 2000..2001 does not belong to this module.
				 */
				public static final int FUNCID_MAX             = 2001;

				/**
					* This method tells if anything needs to be done for the oldData->newData
					* transformation. This method must be carefully implemented to reduce and
					* simplify the amount of logic in preTriggerGo.
					*
					* @param session SessionHandle the session of the client
					* @param classKey int the key of the classdata object of the document
					* @param action int one of IChangeObserver's ACTION_<something> constants
					* @param revtag String the revtag of the document
					* @return boolean true if something needs to be done
					* @throws RemoteException if something goes wrong
					* */
				public boolean needPreTriggerLaunch(SessionHandle session
											 , int classKey
											 , int action
											 , String revtag) throws RemoteException;



				/**
					* This method modifies the attributes added into the newData. This
					* pre trigger normally is done before its counterpart, the after
					* trigger. This way each pre trigger can register data that a corresponding
					* after trigger must use in order to complete its task.
					*
					* @param session SessionHandle the session of the client
					* @param classKey int the key of the classdata object of the document
					* @param oldData DocumentData the old document data
					* @param newData DocumentData the new document data
					* @param transaction TriggerResult the result of the trigger
					* @throws RemoteException if something goes wrong
					* @throws DocumentDataException if DocumentData has something wrong with it
					* @throws TriggerException if something goes wrong with the trigger
					* */
				public void preTriggerGo(SessionHandle session
												, int classKey
												, DocumentData oldData
												, DocumentData newData
												, TriggerResult transaction) throws RemoteException,
																														DocumentDataException,
																														TriggerException;

}
