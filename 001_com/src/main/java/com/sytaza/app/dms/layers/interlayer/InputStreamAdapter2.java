/*
 * Adapts a plain InputStream to the file server stream type. It reports a size given at
 * construction, or -1 when none is given. Reads pass through until stop is called. stop unfollows
 * an ArchiveManager if one was given, closes the source, deletes any file set by setFileToDelete
 * and drops the source. Every failure reaches the caller as an IOException carrying only the
 * original exception's text.
 */
package com.sytaza.app.dms.layers.interlayer;

import com.sytaza.app.fileserver.FileServerInputStream;
import com.sytaza.app.framework.files.ArchiveManager;
import com.sytaza.util.filesystem.RavaFile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class InputStreamAdapter2 extends FileServerInputStream
{
  /**
   * Starts true, but every constructor chains to the three-argument one, which clears it, so reads
   * fail only after stop.
   */
  private boolean stopped=true;
  private long size;
  InputStream is;
  private String fileToDelete;
  private RavaFile rf;
  private ArchiveManager am;
  private String postfix;
    
  public InputStreamAdapter2(InputStream is)
  {
    this(is,-1);
  }

  public InputStreamAdapter2(InputStream is, long size)
  {
    this(is,size,null);
  }

  /**
   * Nothing here registers with am. It is used only to unfollow in stop.
   */
  public InputStreamAdapter2(InputStream is, long size, ArchiveManager am)
  {
    this.is=is;
    this.size=size;
    stopped=false;
    this.am=am;
  }

  public int read() throws IOException 
  {
    try
    {
    if (stopped)
    {
      // stream already stopped
      throw new StreamException(23008);
    }
    if (is==null)
    {
      // source stream missing
      throw new StreamException(23006);
    }
    else
    {
      try
      {
        return is.read();
      }
      catch(Exception e)
      {
		e.printStackTrace();
        // source stream read failed
        throw new StreamException(23009,null,e);
      }
    }
    }
    catch(Exception ex)
    {
	    // Also catches the StreamException thrown above. The caller gets only its toString as the
	    // message, with no cause attached.
	    throw new IOException(ex.toString());
    }
  }

  public int read(byte[] buf) throws IOException 
  {
    return read(buf,0,buf.length);
  }

  public int read(byte[] buf, int offset, int max) throws IOException 
  {
    try
    {
    if (stopped)
    {
      throw new StreamException(23008);
    }
    if (is==null)
    {
      throw new StreamException(23006);
    }
    else
    {
      try
      {
        // Returns the source's count unchanged, including -1 at end of stream.
        return is.read(buf, offset, max);
      }
      catch(Exception e)
      {
		e.printStackTrace();
        throw new StreamException(23009,null,e);
      }
    }
    }
    catch(Exception ex)
    {
	    throw new IOException(ex.toString());
    }
  }
  
  public void stop() throws IOException 
  {
    try
    {
    if (stopped)
    {
      throw new StreamException(23008);
    }
    // Set before closing, so a failed close still leaves the adapter stopped, and a second stop
    // fails with error 23008 wrapped in an IOException.
    stopped=true;

    try
    {       	  
    	  if(am!=null)
    	  {
    	     am.unfollow(this);    	    	    			
    	  }
    	  
        if (is != null)
        {
          is.close();
        }
        deleteFiles();
        is=null;
    }
    catch(Exception e)
    {	
		e.printStackTrace();
		// Deleting here too removes the file even when unfollow or close failed.
		deleteFiles();
		// source stream close failed
		throw new StreamException(23007,null,e);
    }
    }
    catch(Exception ex)
    {
	    throw new IOException(ex.toString());
    }
  }

  /**
   * Returns -1 when the adapter was built without a size.
   */
  public long getSize() throws IOException 
  {
    return this.size;
  }

  public void setFileToDelete(String fileName)
  {
    this.fileToDelete=fileName;
  }

  private void deleteFiles(){
    if (fileToDelete==null) return;
    try
    {
      // File.delete reports failure by returning false, which is ignored. Only a thrown exception,
      // such as a SecurityException, is logged.
      new File(fileToDelete).delete();
    }
    catch (Exception ex){
      System.out.println("Unable to delete server file '"+fileToDelete+"' ("+ex+")");
    }
  }

  public void setPostfix(String p) {
	postfix = p;
  }

  public void setRavaFile(RavaFile r) {
	rf = r;
  }

  public RavaFile getRavaFile() {
	return rf;
  }
	  
}
