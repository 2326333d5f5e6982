/*
 * Contract that ImportFileReader drives: read returns documents until null, update receives each
 * operation result, log records each outcome, and close finishes the output.
 */
package com.sytaza.app.dms.layers.layer5.legacy;

import com.sytaza.app.dms.layers.interlayer.DocumentData;

import java.io.OutputStream;

public interface DocumentDataIO {
	public DocumentData read() throws Exception;
	public void log(String message,boolean ok,String styleOut);
	public void close() throws Exception;
	public void update(DocumentData ddOld,DocumentData ddNew) throws Exception;
	public void setOS(OutputStream os) throws Exception;
	public void setPreferRRDDOut(boolean preferRRDD);
}
