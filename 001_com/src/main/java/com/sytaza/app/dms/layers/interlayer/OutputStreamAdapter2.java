/*
 * Output stream that forwards array writes to an underlying stream, flushing after each call, and
 * reports every failure as an IOException. The public constructor wraps a stream it is given. init
 * instead creates one with no stream until setSize asks the ArchiveManager for one through putFile
 * and registers this stream through follow. stop closes the stream once, optionally checks the
 * written size through the RavaFile and hands it to am.stop, then unregisters if registered.
 */
package com.sytaza.app.dms.layers.interlayer;

import com.sytaza.app.fileserver.FileServerOutputStream;
import com.sytaza.app.framework.files.ArchiveManager;
import com.sytaza.util.filesystem.RavaFile;

import java.io.IOException;
import java.io.OutputStream;

public class OutputStreamAdapter2 extends FileServerOutputStream
{
	/**
	 * Both constructors clear this. Once stop sets it, any later write or stop fails with
	 * StreamException 23008.
	 */
	private boolean stopped=true;
	private long size;
	OutputStream os;
	private boolean needFileserver=false;
	private ArchiveManager am;
	private String filename;
	/**
	 * Shared counter, read and incremented only in the public constructor, so streams made by init
	 * keep id 0.
	 */
	private static int idSeq=0;
	private int id;
	private boolean debug=false;
	private boolean cache=false;
	private RavaFile rf;
	/**
	 * Set only after setSize has registered this stream through am.follow, so stop knows to call
	 * am.unfollow.
	 */
	private boolean followed=false;

	private void log(String s) {
		System.out.println("[OutputStreamAdapter2]#"+id+" "+s);
	}
	public OutputStreamAdapter2(OutputStream os) {
		id=idSeq++;
		if(debug)
			log("new upload stream "+os);
		this.os=os;
		stopped=false;
	}
	private OutputStreamAdapter2(ArchiveManager am,String filename)
	{
		this.am = am;
		this.filename = filename;
		needFileserver = true;
		stopped = false;
	}
	public static OutputStreamAdapter2 init(ArchiveManager am,String filename)
	{
		return new OutputStreamAdapter2(am,filename);
	}
	public String toString() { return "OSA2 os='"+os+"' am='"+am+"' file='"+filename+"' size='"+size+"'"; }
	public void write(byte buffer[],int po,int pl) throws IOException
	{
		try {
			// For a stream made by init, os is null until setSize succeeds. A write before then
			// fails inside the inner try and reaches the caller as an IOException.
			if(stopped) throw new StreamException(23008);
			try {
				os.write(buffer,po,pl);
				os.flush();
			}
			catch(Exception e2) {
				throw new StreamException(23010,null,e2);
			}
		}
		catch(Exception e) {
			e.printStackTrace();
			throw new IOException("Write failed: "+e);
		}
	}
	/**
	 * Single-byte writes are always rejected, so callers must write arrays.
	 */
	public void write(int b) throws IOException { 
		throw new IOException("Write failed: unsupported write method");
	}

	public void write(byte[] buffer) throws IOException  {
		try {
			if(stopped) throw new StreamException(23008);
			try {
				if(debug)
					log("writing " + (buffer!=null?buffer.length:-1)+"bytes to "+os);
				os.write(buffer);
				os.flush();
			}
			catch(Exception e2) {
				throw new StreamException(23010,null,e2);
			}
		}
		catch(Exception e) {
			e.printStackTrace();
			throw new IOException("Write failed: "+e);
		}

	}

	public void stop() throws IOException
	{
		try {
			if(stopped) throw new StreamException(23008);
			// Marked stopped before closing, so a failed close still blocks further writes and a
			// second stop.
			stopped=true;
			try {
				if(os!=null)
					os.close();
				if(debug)
					log("closing stream "+os);
				os=null;
				// Only streams given a RavaFile are verified against the recorded size; on a
				// mismatch am.stop is skipped.
				if(rf!=null) {
					if(!rf.verify(size))
						throw new StreamException(23007,null,new Exception("File verify error"));
					am.stop(rf);
				}
			} catch(java.lang.Exception e) {
				throw new StreamException(23007,null,e);
			} finally {
				if(followed)
					am.unfollow(this);
			}
		}
		catch(Exception ex) {
			// Every failure reaches the caller as an IOException that carries only the message
			// text.
			throw new IOException(ex.getMessage());
		}
	}
	public long getSize() throws IOException { return size; }
	public void setSize(long filesize) throws StreamException {
		size = filesize;
		// Streams made by the public constructor already have os, so for them only the size is
		// recorded.
		if (!needFileserver) return;

		try {
			// follow runs only after putFile returns. A failing putFile therefore leaves followed
			// false, and stop will not call unfollow.
			os = am.putFile(filename, filesize, cache,this);
			am.follow(this);
			followed=true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new StreamException(23011,new String[]{""+e.getMessage()},e);
		}
	}
	public void setRavaFile(RavaFile rf) {
		this.rf = rf;
	}
	public RavaFile getRavaFile() { return rf; }
	public void setCache(boolean b) { cache=b; }
}
