/*
 * Checked exception carrying either one document key or an array of keys, depending on the
 * constructor used.
 */
package com.sytaza.app.dms.layers.interlayer;

import java.io.Serializable;

public class DocumentException extends Exception implements Serializable
{
    public int docKey;
    public int[] docKeys;

	public DocumentException(String m,int[] dk) {
		super(m);
		docKeys= dk;
	}

	public DocumentException(String m,int d) {
		super(m);
		docKey= d;
	}
}
