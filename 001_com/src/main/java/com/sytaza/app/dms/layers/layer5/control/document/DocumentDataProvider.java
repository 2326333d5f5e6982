/*
 * Defines a source of DocumentData that can also be told about a DocumentDataException.
 */
package com.sytaza.app.dms.layers.layer5.control.document;

import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.dms.layers.interlayer.DocumentDataException;

public interface DocumentDataProvider {

    public DocumentData getDocumentData();
    public void notify(DocumentDataException dde);
}
