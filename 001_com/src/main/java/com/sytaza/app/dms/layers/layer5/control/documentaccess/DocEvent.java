/*
 * An event that carries whether the user confirmed or cancelled. It also holds a failure flag, an
 * optional DocumentData and an optional exception. Listeners receive it from ok and cancel, and
 * operations record their outcome on it.
 */
package com.sytaza.app.dms.layers.layer5.control.documentaccess;

import com.sytaza.app.dms.layers.interlayer.AuricException;
import com.sytaza.app.dms.layers.interlayer.DocumentData;

import java.util.EventObject;

public class DocEvent
    extends EventObject {
    protected int id;
    protected boolean failed;
    protected DocumentData documentData;
    protected Exception exception;
    protected boolean leaveLock;
    protected boolean editAfter;
    protected boolean checkoutAfter;
    protected boolean forgetSecondary;
    protected boolean save = false;
    protected boolean close = false;
    
    public static final int OK = 1;
    public static final int CANCEL = 2;

    public DocEvent(Object source, String id) {
        super(source);
        // Any casing of "OK" maps to OK and every other text maps to CANCEL; id must not be null.
        this.id = id.compareToIgnoreCase("OK") == 0 ? OK : CANCEL;
        this.failed = false;
        this.documentData = null;
    }

    public DocEvent(Object source, int tpe) {
        super(source);
        // Any value other than 1, such as 0 or 7, maps to CANCEL.
        this.id = tpe == OK ? OK : CANCEL;
        this.failed = false;
        this.documentData = null;
    }

    public int getId() {
        return this.id;
    }

    public void eventFail() {
        this.failed = true;
    }

    public void eventSuccess() {
        this.failed = false;
    }

    public boolean eventFailed() {
        return this.failed;
    }

    public void setDocumentData(DocumentData dd) {
        this.documentData = dd;
    }

    public DocumentData getDocumentData() {
        return this.documentData;
    }

    public void setDocumentKey(int dk) {
        // documentData starts as null, so setDocumentData must be called before reading or writing
        // the key.
        this.documentData.docKey = dk;
    }

    public int getDocumentKey() {
        return this.documentData.docKey;
    }

    public void setException(Exception e) {
        this.exception = e;
    }

    public AuricException getException() {
        if (this.exception == null)
            return null;
        // An AuricException is returned as is. Any other exception is wrapped in a new
        // AuricException with code 25000 and its text, so each call builds a fresh wrapper.
        return AuricException.class.isAssignableFrom(this.exception.getClass()) ? (AuricException)this.exception : new AuricException(25000, new String[] {
            "" + this.exception}, this.exception);
    }

    public String getMessage() {
        // This requires that setException was called with a non-null exception.
        return this.exception.getMessage();
    }

    public boolean getLeaveLock() {
    	return leaveLock;
    }
    
    public boolean getForgetSecondary() {
    	return forgetSecondary;
    }
    
}
