package com.sytaza.app.converters;

import com.sytaza.app.dms.layers.interlayer.FileHandle;
import com.sytaza.util.RavaRavaDataData;

/**
 * A converter that turns a RavaRavaDataData tree into a file (for example a PDF or an Excel
 * workbook). The server's CONVERTER ini lines name the implementing classes.
 */
public interface ExternalConverter {

	public void setOutputFilePath(String path);

	public void setStylesheet(String path, String name);

	public void setDebug(boolean debug);

	public void setTempDir(String path);

	public FileHandle convert(RavaRavaDataData rrdd) throws Exception;
}
