/*
 * Building an instance starts an ODMA listener for the given application. The nested StatusCodes
 * class holds the integer codes for ODMA actions and result states.
 */
package com.sytaza.app.dms.odmaserver;

import com.sytaza.app.dms.layers.layer5.loader.Application;

public class AuricODMACommunication {

	public AuricODMACommunication(Application app) {
		// start is called right away and no reference is kept, so this object gives no way to
		// reach the listener later.
		ODMAListener odmaListener = new ODMAListener(app);
		odmaListener.start();
	}

	/**
	 * ODMA action and status codes.
	 */
	public class StatusCodes {
		// actions
		public static final int SELECT_DOC							=  1;
		public static final int ACTIVATE								=  2;
		public static final int CLOSE_DOC								=  3;
		public static final int SET_DOC_INFO							=  4;
		public static final int SAVE_DOC								=  5;
		public static final int SAVE_AS								=  6;
		public static final int OPEN_DOC								=  7;
		public static final int NEW_DOC								=  8;
		public static final int GET_DMS_INFO							=  9;
		public static final int GET_DOC_INFO							= 10;
		public static final int GET_LEAD_MONIKER						= 11;
		public static final int GET_DOC_ID							= 12;

		// status codes
		public static final int SUCCESS								= 1;

		/**
		 * Status codes count up from 1 just like the action codes, so a value such as 2 is
		 * ACTIVATE as an action but E_USERINT as a status; which table applies depends on the
		 * field being read.
		 */
		public static final int E_USERINT							= 2;
		public static final int E_CANCEL								= 3;
		public static final int E_APPSELECT							= 4;
		public static final int E_OFFLINE							= 5;
		public static final int E_FAIL								= 6;
		public static final int E_NOSUPPORT							= 7;
		public static final int E_TRUNCATED							= 8;
		public static final int E_INVARG								= 9;
		public static final int E_INUSE								= 10;
		public static final int E_DOCID								= 11;
		public static final int E_ITEM								= 12;
		public static final int E_ACCESS								= 13;
		public static final int E_NOOPEN								= 14;
		public static final int E_OPENMODE							= 15;
		public static final int E_ALREADYOPENED						= 16;
		public static final int E_FILELOCKED							= 17;

		public static final int W_NOACTION							= 18;
		public static final int E_LOGIN_CANCELED						= 19;
	}

}
