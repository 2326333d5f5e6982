/*
 * AuricException whose every constructor calls setForUser(true) right after the superclass
 * constructor, so each instance is flagged for the user.
 */
package com.sytaza.app.dms.layers.interlayer;

import com.sytaza.app.dms.DMSConstants;

public class AuricPermissionException extends AuricException {
	public AuricPermissionException(int errorCode) {
		super(errorCode);
		setForUser(true);
    }
	public AuricPermissionException(int errorCode, String[] args) {
		super(errorCode,args);
		setForUser(true);
    }
	public AuricPermissionException(int errorCode, String[] args, Exception cause) {
		super(errorCode,args,cause);
		setForUser(true);
    }
	public AuricPermissionException(int event,DocumentData docData,Exception cause) {
		// Builds error 4023 from the event's text, the document id and the revision; docData must
		// be non-null or this line throws.
		super(4023,new String[] {DMSConstants.getEvent(event),docData.docID,docData.docRev},cause);
		setForUser(true);
    }
}
