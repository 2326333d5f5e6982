/* Stand-in: server core module (not in the tree): file streams of the server (StreamModule 1900-1904)
   and the file-server route that fileserver.client.FileManager posts to (FileServlet). */
package com.sytaza.app.dms.layers.interlayer.remote;

import com.sytaza.app.dms.layers.interfaces.rmi.StreamModule;
import com.sytaza.app.dms.layers.interlayer.StreamException;
import com.sytaza.app.dms.layers.interlayer.StreamHandle;
import com.sytaza.app.dms.layers.layer2.LocalLayer2;
import com.sytaza.app.sessions.SessionHandle;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.zip.Adler32;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import solrivex.util.BaseX;

/**
 * Keeps open file streams in one static Hashtable keyed by StreamHandle, so the RMI calls and the
 * FileServlet HTTP route share them, found through the handle's equals and hashCode; an unknown
 * handle raises StreamException 23013. Upload streams delete the file on open and append each
 * block, keeping an Adler32 sum of every byte written that write and the servlet return as text.
 * Download streams are read in 64 KiB blocks from a kept position. The session handle is never
 * read, and stop only drops the table entry.
 */
public class RemoteStreamModule implements StreamModule
{
	/** Open streams of this server by handle. */
	private static final Hashtable<StreamHandle, Stream> streams = new Hashtable<StreamHandle, Stream>();
	private static final int BLOCK = 64 * 1024;
	private final LocalLayer2 ll2;

	public RemoteStreamModule(LocalLayer2 ll2)
	{
		this.ll2 = ll2;
	}

	/** One server file opened for reading (download) or writing (upload). */
	private static class Stream
	{
		File file;
		boolean upload;
		long position;
		Adler32 sum = new Adler32();
	}

	/** Opens a stream on a server file; upload streams write the file, download streams read it. */
	public static StreamHandle open(File file, boolean upload, String fileServer)
	{
		StreamHandle strh = new StreamHandle();
		strh.stream = true;
		strh.setFileServer(fileServer);
		strh.setSize(file.exists() ? file.length() : 0);
		Stream s = new Stream();
		s.file = file;
		s.upload = upload;
		if (upload)
		{
			file.getParentFile().mkdirs();
			file.delete();
		}
		streams.put(strh, s);
		return strh;
	}

	private static Stream get(StreamHandle strh) throws StreamException
	{
		Stream s = strh == null ? null : streams.get(strh);
		if (s == null)
			throw new StreamException(23013, new String[] {"no such stream " + strh}, null);
		return s;
	}

	public void stop(SessionHandle sh, StreamHandle streamHandle) throws StreamException
	{
		streams.remove(streamHandle);
	}

	public int getSize(SessionHandle sh, StreamHandle streamHandle) throws StreamException
	{
		return (int)get(streamHandle).file.length();
	}

	public Serializable read(SessionHandle sh, StreamHandle streamHandle) throws StreamException
	{
		Stream s = get(streamHandle);
		try (RandomAccessFile raf = new RandomAccessFile(s.file, "r"))
		{
			if (s.position >= raf.length())
				return null;
			raf.seek(s.position);
			byte[] b = new byte[(int)Math.min(BLOCK, raf.length() - s.position)];
			raf.readFully(b);
			s.position += b.length;
			return b;
		}
		catch (IOException e)
		{
			throw new StreamException(23013, new String[] {e.getMessage()}, e);
		}
	}

	public String write(SessionHandle sh, StreamHandle streamHandle, Serializable data) throws StreamException
	{
		Stream s = get(streamHandle);
		byte[] b = (byte[])data;
		append(s, b, 0, b.length);
		return "" + s.sum.getValue();
	}

	public void setSize(SessionHandle sh, StreamHandle streamHandle, int size) throws StreamException
	{
		Stream s = get(streamHandle);
		try (RandomAccessFile raf = new RandomAccessFile(s.file, "rw"))
		{
			raf.setLength(size);
		}
		catch (IOException e)
		{
			throw new StreamException(23013, new String[] {e.getMessage()}, e);
		}
	}

	private static void append(Stream s, byte[] b, int off, int len) throws StreamException
	{
		if (!s.upload)
			throw new StreamException(23013, new String[] {"read-only stream"}, null);
		try (OutputStream os = new FileOutputStream(s.file, true))
		{
			os.write(b, off, len);
			s.sum.update(b, off, len);
			s.position += len;
		}
		catch (IOException e)
		{
			throw new StreamException(23013, new String[] {e.getMessage()}, e);
		}
	}

	public String getInfo()
	{
		return "StreamModule";
	}

	/**
	 * The file-server route of FileManager: a POST with header auric_upload (or path
	 * /upload/&lt;serial&gt;/filesize/&lt;n&gt;) appends its body to the stream's file and answers the
	 * Adler32 sum of all bytes so far; auric_download (or /download/&lt;serial&gt;) sends the file.
	 */
	public static class FileServlet extends HttpServlet
	{
		private static final BaseX bx = new BaseX(5);

		protected void doGet(HttpServletRequest req, HttpServletResponse res) throws IOException
		{
			doPost(req, res);
		}

		protected void doPost(HttpServletRequest req, HttpServletResponse res) throws IOException
		{
			String up = req.getHeader("auric_upload");
			String down = req.getHeader("auric_download");
			String path = req.getPathInfo();
			if (up == null && down == null && path != null)
			{
				String[] p = path.split("/");
				for (int i = 0; i + 1 < p.length; i++)
				{
					if (p[i].equals("upload")) up = p[i + 1];
					if (p[i].equals("download")) down = p[i + 1];
				}
			}
			try
			{
				if (up != null)
				{
					Stream s = get(new StreamHandle(bx.decode(up)));
					byte[] buf = new byte[BLOCK];
					InputStream is = req.getInputStream();
					int len;
					while ((len = is.read(buf)) > 0)
						append(s, buf, 0, len);
					res.setContentType("text/plain");
					res.getWriter().println("" + s.sum.getValue());
				}
				else if (down != null)
				{
					Stream s = get(new StreamHandle(bx.decode(down)));
					res.setContentType("application/octet-stream");
					res.setContentLength((int)s.file.length());
					try (InputStream is = new FileInputStream(s.file))
					{
						OutputStream os = res.getOutputStream();
						byte[] buf = new byte[BLOCK];
						int len;
						while ((len = is.read(buf)) > 0)
							os.write(buf, 0, len);
					}
				}
				else
				{
					res.sendError(HttpServletResponse.SC_BAD_REQUEST, "no stream");
				}
			}
			catch (StreamException e)
			{
				res.sendError(HttpServletResponse.SC_NOT_FOUND, e.getMessage());
			}
		}
	}
}
