/*
 * Carries a document-data error code, plus optionally a code for the field concerned and the
 * identity of the affected document. Each constructor passes the error code, with any arguments or
 * cause, to AuricException. It then stores the field code, and when it gets a non-null
 * DocumentData it passes that document's docID and docRev to setUID.
 */
package com.sytaza.app.dms.layers.interlayer;

import java.io.Serializable;

public class DocumentDataException extends AuricException implements Serializable
{
    /**
     * Field codes returned by getFieldCode; constructors that take no field code leave it at 0,
     * which is OTHER.
     */
    public static final int OTHER = 0;
    public static final int TYPE_KEY = 1;
    public static final int USER_ID = 2;
    public static final int DOC_ID = 3;
    public static final int DOC_REV = 4;
    public static final int DOC_DESCR = 5;
    public static final int DOC_STATUS = 6;
    public static final int DOC_AUTHOR = 7;
    public static final int ORIG_ID = 8;
    public static final int ORIG_REV = 9;
    public static final int REF = 10;
    public static final int REV_DATE = 11;
    public static final int REV_DESCR = 12;
    public static final int REV_MOD = 13;
    public static final int REV_NO_CHG = 14;
    public static final int SHEETS = 15;
    public static final int FILENAME = 16;
    public static final int CUSTOM = 17;
    public static final int FEEDBACK = 18;
    public static final int TYPE_DESCR = 19;
    public static final int FMT_KEY = 20;

    public static final String SERVER_CONFIGURATION_ERROR="DocDta_ErrorConfiguratingServer";
    public static final String NOT_ALLOWED_CREATE_NEW = "DocDta_ErrorYouAreNotAllowedToCreateNewDocument";
    public static final String NOT_ALLOWED_ADD_FEEDBACK = "DocDta_ErrorYouAreNotAllowedToAddFeedback";

    /**
     * Set only by the constructors that take fieldCode; otherwise it keeps Java's default of 0.
     */
    private int fieldCode;

    public int getFieldCode()
    {
        return fieldCode;
    }



    /**
     * Wraps the message as the single argument of the fixed error code 43000 and delegates with a
     * null document, so no UID is set.
     */
    public DocumentDataException(String message, int fieldCode)
    {
        this(43000, new String[]{message}, fieldCode, null);
    }

    /**
     * Same as above, but it records the document's identity when dd is not null.
     */
    public DocumentDataException(String message, int fieldCode, com.sytaza.app.dms.layers.interlayer.DocumentData dd)
    {
        this(43000, new String[]{message}, fieldCode, dd);
    }

    public DocumentDataException(int errorCode)
    {
        super(errorCode);
    }

    /**
     * A null dd is accepted and only skips setUID.
     */
    public DocumentDataException(int errorCode, com.sytaza.app.dms.layers.interlayer.DocumentData dd)
    {
        super(errorCode);
        if (dd != null) setUID(dd.docID, dd.docRev);
    }

    public DocumentDataException(int errorCode, int fieldCode)
    {
        super(errorCode);
        this.fieldCode = fieldCode;
    }

    public DocumentDataException(int errorCode, int fieldCode, com.sytaza.app.dms.layers.interlayer.DocumentData dd)
    {
        super(errorCode);
        this.fieldCode = fieldCode;
        if (dd != null) setUID(dd.docID, dd.docRev);
    }

    public DocumentDataException(int errorCode, String[] args)
    {
        super(errorCode, args);
    }

    public DocumentDataException(int errorCode, String[] args, com.sytaza.app.dms.layers.interlayer.DocumentData dd)
    {
        super(errorCode, args);
        if (dd != null) setUID(dd.docID, dd.docRev);
    }

    public DocumentDataException(int errorCode, String[] args, int fieldCode)
    {
        super(errorCode, args);
        this.fieldCode = fieldCode;
    }

    public DocumentDataException(int errorCode, String[] args, int fieldCode, com.sytaza.app.dms.layers.interlayer.DocumentData dd)
    {
        super(errorCode, args);
        this.fieldCode = fieldCode;
        if (dd != null) setUID(dd.docID, dd.docRev);
    }

    public DocumentDataException(int errorCode, Exception cause)
    {
        super(errorCode, cause);
    }

    public DocumentDataException(int errorCode, Exception cause, com.sytaza.app.dms.layers.interlayer.DocumentData dd)
    {
        super(errorCode, cause);
        if (dd != null) setUID(dd.docID, dd.docRev);
    }

    public DocumentDataException(int errorCode, int fieldCode, Exception cause)
    {
        super(errorCode, cause);
        this.fieldCode = fieldCode;
    }

    public DocumentDataException(int errorCode, int fieldCode, Exception cause, com.sytaza.app.dms.layers.interlayer.DocumentData dd)
    {
        super(errorCode, cause);
        this.fieldCode = fieldCode;
        if (dd != null) setUID(dd.docID, dd.docRev);
    }

    public DocumentDataException(int errorCode, String[] args, Exception cause)
    {
        super(errorCode, args, cause);
    }

    public DocumentDataException(int errorCode, String[] args, Exception cause, com.sytaza.app.dms.layers.interlayer.DocumentData dd)
    {
        super(errorCode, args, cause);
        if (dd != null) setUID(dd.docID, dd.docRev);
    }

    public DocumentDataException(int errorCode, String[] args, int fieldCode, Exception cause, com.sytaza.app.dms.layers.interlayer.DocumentData dd)
    {
        super(errorCode, args, cause);
        this.fieldCode = fieldCode;
        if (dd != null) setUID(dd.docID, dd.docRev);
    }
}
