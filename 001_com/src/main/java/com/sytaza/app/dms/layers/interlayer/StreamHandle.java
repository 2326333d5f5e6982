/*
 * Identifies a server-side stream by a 50-byte serial and exposes it as a java.io.InputStream
 * whose data is pulled chunk by chunk from a StreamModule. A new handle gets 42 random bytes
 * followed by a process-wide sequence number spread over the last 8 bytes. That number, rebuilt by
 * getMyNumber, is the hash code, while equality compares the whole serial. MyInputStream keeps the
 * chunk last returned by StreamModule.read, hands out slices of it, and fetches the next chunk
 * only when the current one is used up; a null chunk means end of stream. close tells the module
 * to stop the stream.
 */
package com.sytaza.app.dms.layers.interlayer;

import com.sytaza.app.dms.layers.interfaces.rmi.StreamModule;
import com.sytaza.app.sessions.SessionHandle;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.security.SecureRandom;

public class StreamHandle implements Serializable
{
  /**
   * Identifies the stream: equals compares it byte by byte, and its last 8 bytes give myNumber.
   */
  public byte[] serial;

  public int myNumber;
  /**
   * Shared counter for generated handles, read and advanced only inside the static synchronized
   * sInit, so concurrent constructors get distinct numbers. Past Integer.MAX_VALUE it wraps to
   * negatives, which the nibble encoding still round-trips.
   */
  private static int sequence = 0;
  private static final SecureRandom RANDOM = new SecureRandom();
  private String fileServer;
  private long size;

  /**
   * Transient, so volKey and archiveFileNane are not carried when the handle is serialized and
   * come back as 0 and null.
   */
  public transient int volKey;
  public transient String archiveFileNane;
  /**
   * True only for handles built from an existing serial; the no-argument constructor leaves it
   * false.
   */
  public boolean stream;
  
  /**
   * The serial must have at least 8 bytes, because getMyNumber reads its last 8; the array is
   * stored as given.
   */
  public StreamHandle(byte[] serial)
  {
    this.serial = serial;
    myNumber = getMyNumber(serial);
    stream = true;
  }
  
  public StreamHandle()
  {
    init();
  }

  private synchronized void init()
  {
    serial = sInit();
    myNumber = getMyNumber(serial);
  }

  // 42 random bytes followed by the sequence number, one nibble per byte
  private static synchronized byte[] sInit()
  {
    byte[] serial = new byte[50];
    int myNumber = sequence++;
    byte[] random = new byte[42];
    RANDOM.nextBytes(random);
    System.arraycopy(random, 0, serial, 0, 42);

    // Each byte holds one 4-bit group, so every value stays in 0..15; sequence 0x12345 becomes
    // bytes 42..49 = 0,0,0,1,2,3,4,5.
    serial[42] = (byte)((myNumber & 0xf0000000) >>> 28);
    serial[43] = (byte)((myNumber & 0xf000000) >>> 24);
    serial[44] = (byte)((myNumber & 0xf00000) >>> 20);
    serial[45] = (byte)((myNumber & 0xf0000) >>> 16);
    serial[46] = (byte)((myNumber & 0xf000) >>> 12);
    serial[47] = (byte)((myNumber & 0xf00) >>> 8);
    serial[48] = (byte)((myNumber & 0xf0) >>> 4);
    serial[49] = (byte)(myNumber & 0xf);
    return serial;
  }

  // Rebuilds the sequence number from the nibbles in the last 8 bytes
  private static int getMyNumber(byte[] serial)
  {
    int myNumber = 0;
    // Each byte is shifted back into place as one nibble, so 0,0,0,1,2,3,4,5 gives 0x12345. Groups
    // decode without overlap only when every byte is in 0..15.
    myNumber |= (serial[serial.length-8] << 28);
    myNumber |= (serial[serial.length-7] << 24);
    myNumber |= (serial[serial.length-6] << 20);
    myNumber |= (serial[serial.length-5] << 16);
    myNumber |= (serial[serial.length-4] << 12);
    myNumber |= (serial[serial.length-3] << 8);
    myNumber |= (serial[serial.length-2] << 4);
    myNumber |=  serial[serial.length-1];
    return myNumber;
  }
  
  public boolean equals(Object o)
  {
    if (o == null) return false;
    // Requires the exact class, so instances of subclasses never compare equal; the printed lines
    // report which check failed.
    if (o.getClass() != StreamHandle.class) return false;
    try
    {
      StreamHandle strh = (StreamHandle)o;
      if (strh.serial.length != serial.length)
      {
        System.out.println("[StreamHandle] serial length mismatch");
        return false;
      }
      for (int i=0; i<serial.length; i++)
      {
        if (strh.serial[i] != serial[i])
        {
          System.out.println("[StreamHandle] serial["+i+"] mismatch");
          return false;
        }
      }
      return true;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return false;
    }
  }
  
  public int hashCode()
  {
    // Equal serials have equal last 8 bytes and therefore equal myNumber, so this hash stays
    // consistent with equals.
    return myNumber;
  }
  
  public String toString()
  {
    return "Stream at '"+fileServer+"' size="+size+" sequence="+myNumber;
  }
  
  public void setFileServer(String fileServer)
  {
    this.fileServer = fileServer;
  }
  
  public String getFileServer()
  {
    return fileServer;
  }

  public void setSize(long size)
  {
    this.size = size;
  }
  
  public long getSize()
  {
    return size;
  }
  
  public InputStream getInputStream(SessionHandle sh, StreamModule sm)
  {
    return new MyInputStream(sh, this, sm);
  }
  
  private static class MyInputStream extends InputStream
  {
    private SessionHandle sh;
    private StreamHandle strh;
    private StreamModule sm;

    /**
     * Counts bytes handed to callers, including skipped ones; only available reads it.
     */
    private int currentPosition;

    private byte[] buffer;
    private int bufferPosition;
    
    public MyInputStream(SessionHandle sh, StreamHandle strh, StreamModule sm)
    {
      this.sh = sh;
      this.strh = strh;
      this.sm = sm;
      
      currentPosition = 0;
    }

    public int available() throws IOException
    {
      try
      {
        // Bytes left are the size reported by the module minus the bytes already handed out. Any
        // module failure is printed and turned into a plain IOException.
        return sm.getSize(sh, strh) - currentPosition;
      }
      catch(Exception e)
      {
        e.printStackTrace();
        throw new IOException();
      }
    }

    public void close() throws IOException
    {
      try
      {
        sm.stop(sh, strh);
        return;
      }
      catch(Exception e)
      {
        e.printStackTrace();
        throw new IOException();
      }
    }
    
    public void mark(int readlimit)
    {
    }

    public boolean markSupported()
    {
      return false;
    }

    /**
     * Asks for one byte. A null or an empty result both mean end of stream, and the byte is masked
     * to 0..255 as InputStream requires. Each byte read is echoed to standard output.
     */
    public int read() throws IOException
    {
      byte[] ba = read(1L);
      if (ba == null) return -1;
      if (ba.length == 0) return -1;
      System.out.println("[READ] '"+((char)ba[0])+"'");
      return ba[0] & 0xff;
    }

    /**
     * May return fewer than b.length bytes, because one call never reaches past the end of the
     * current chunk. It returns -1 only when the module returns no chunk.
     */
    public int read(byte[] b) throws IOException
    {
      byte[] ba = read(b.length);
      if (ba == null) return -1;
      System.arraycopy(ba, 0, b, 0, ba.length);

      System.out.println("[READ] ->");
      for (int i=0; i<ba.length; i++) System.out.print(""+(char)b[i]);
      System.out.println("[READ] <-");

      return ba.length;
    }

    /**
     * Works like the single-array read but writes at off; len bytes must fit in b from off, or
     * arraycopy throws.
     */
    public int read(byte[] b, int off, int len) throws IOException
    {
      byte[] ba = read(len);
      if (ba == null) return -1;
      System.arraycopy(ba, 0, b, off, ba.length);

      System.out.println("[READ offset "+off+"] ->");
      for (int i=0; i<ba.length; i++) System.out.print(""+(char)b[i+off]);
      System.out.println("[READ offset] <-");
      
      return ba.length;
    }
    
    public void reset() throws IOException
    {
      // Marks are not supported, so reset always throws.
      throw new IOException();
    }
    
    public long skip(long n) throws IOException
    {
      // Skipping consumes up to n bytes through the same path as a read. It therefore advances
      // currentPosition and is limited to the current chunk.
      byte[] ba = read(n);
      if (ba == null) return 0;
      return ba.length;
    }

    private byte[] read(long len) throws IOException
    {
      try
      {
        // The first chunk is fetched lazily, on the first read.
        if (buffer == null)
        {
          buffer = (byte[])sm.read(sh, strh);
          bufferPosition = 0;
          if (buffer == null) return null;
        }
        int avail = buffer.length-bufferPosition;
        // The next chunk is fetched only once the current one is used up. An empty new chunk
        // yields an empty array rather than end of stream.
        if (avail == 0)
        {
          buffer = (byte[])sm.read(sh, strh);
          bufferPosition = 0;
          if (buffer == null) return null;
          avail = buffer.length-bufferPosition;
        }
        // Example: a 100-byte chunk read up to position 90 with len 32 gives avail 10, so only 10
        // bytes are returned and the next call fetches a new chunk.
        if (avail > len) avail = (int)len;
        byte[] ret = new byte[avail];
        System.arraycopy(buffer, bufferPosition, ret, 0, avail);
        currentPosition += ret.length;
        bufferPosition += ret.length;
        return ret;
      }
      catch (Exception e)
      {
        e.printStackTrace();
        throw new IOException();
      }
    }
  }
}
