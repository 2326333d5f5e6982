/*
 * Wraps a java.io.File and routes reads, writes, renames, directory walks and size checks through
 * it, with static helpers that take plain File objects or path strings. Most instance methods
 * delegate to these static forms. setBytes and dumpToFile share one pattern: open a
 * RandomAccessFile, try for an exclusive lock on the whole file, truncate or seek, write, then
 * release and close in a finally block. tmpVersion swaps the wrapped file for a timestamped
 * sibling and later renames it back, so the true call must come before the false call on the same
 * object.
 */
package com.sytaza.util.filesystem;

import com.sytaza.util.simple.RavaDate;
import com.sytaza.util.text.RavaEncodedString;
import com.sytaza.util.text.RavaMD5;
import com.sytaza.util.text.RavaReader;
import com.sytaza.util.threads.Sleeper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.io.Writer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.text.DecimalFormat;

import solrivex.util.Log;

public class RavaFile
{
  /**
   * The file every instance method works on; tmpVersion(true) points it at a temporary sibling.
   */
  private File f;
  /**
   * Holds the real target while f names the temporary file; only tmpVersion(true) sets it.
   */
  private File fOrig;

  public RavaFile(RavaFile folder,String filename)
  { f=new File(folder.getFile(),filename); }

  protected RavaFile(File folder,String filename)
  { f=new File(folder,filename); }

  public RavaFile(String filename)
  { f=new File(filename); }

  protected RavaFile(File f)
  { this.f=f; }

  public long length()
  { return f.length(); }

  public String getMD5() throws Exception
  { return RavaMD5.getMD5File(f); }

  public OutputStream getOutputStream() throws IOException
  { return new FileOutputStream(f); }

  /**
   * With b true, remembers the current file and switches to a path made of the absolute path,
   * tail, "_" and the current timestamp, so later writes go there. With b false, renames that file
   * over the remembered one and restores it, so false needs an earlier true on this object.
   */
  public void tmpVersion(boolean b,String tail) throws IOException
  {
    if (b)
    {
      fOrig=f;
      String date=(new RavaDate(System.currentTimeMillis(),true)).toFileString();
      f=new File(f.getAbsolutePath()+tail+"_"+date);
    }
    else
    {
      // On failure f keeps the temporary name, so the caller can still find the data.
      if (!f.renameTo(fOrig)) throw new IOException("can not rename '"+f+"' to '"+fOrig+"'");
      f=fOrig;
    }
  }

  public void renameTo(RavaFile to) throws IOException
  { if (!f.renameTo(to.f)) throw new IOException("can not rename '"+this+"' to '"+to+"'"); }

  /**
   * Unlike renameTo, Files.move reports failure as an exception, and without copy options it fails
   * when the target exists.
   */
  public void moveTo(RavaFile to) throws IOException
  { java.nio.file.Files.move(f.toPath(),to.f.toPath()); }

  public OutputStream getOutputStream(boolean append) throws IOException
  { return new FileOutputStream(f,append); }

  public InputStream  getInputStream() throws IOException
  { return new FileInputStream(f); }

  public Reader getReader() throws Exception
  { return getReader(true); }

  public Reader getReader(boolean close) throws Exception
  { return RavaReader.getReader(f,close); }

  public Writer getWriter() throws Exception
  { return new FileWriter(f); }

  public String getAbsolutePath()
  { return f.getAbsolutePath(); }

  public String getCanonicalPath() throws Exception
  { return f.getCanonicalPath(); }

  /**
   * A separator at index 0 is ignored, so "/a.txt" is returned unchanged while "d/a.txt" becomes
   * "a.txt"; null is returned as null.
   */
  public static String   removeParh(String filename)
  {
    if (filename!=null)
    {
      int index1=filename.lastIndexOf("/");
      int index2=filename.lastIndexOf("\\");
      if (index1>0 || index2>0)
      {
        int index=(index1>index2)?index1:index2;
        filename=filename.substring(index+1);
      }
    }
    return filename;
  }

  /**
   * Keeps the path up to and including its last separator, e.g. "logs/x/out.txt" becomes
   * "logs/x/", and creates those directories; with no separator past index 0 the whole path goes
   * to mkdirs.
   */
  public void mkSubDirs()
  {
    String filename=f.getPath();
    int index1=filename.lastIndexOf("/");
    int index2=filename.lastIndexOf("\\");
    if (index1>0 || index2>0)
    {
      int index=(index1>index2)?index1:index2;
      filename=filename.substring(0,index+1);
    }
    RavaFile rf2=new RavaFile(filename);
    rf2.mkdirs();
  }

  public File getFile()
  { return f; }

  public String getName()
  { return f.getName(); }

  public boolean  exists()
  { return f.exists(); }

  public boolean delete()
  { return f.delete(); }

  public long  size()
  { return f.length(); }

  /**
   * Sums file lengths recursively; a plain file gives its own length, and a directory that cannot
   * be listed adds 0.
   */
  public long  dirSize()
  {
    long l=0;
    if (isDirectory())
    {
      RavaFile[]files=listFiles();
      if (files!=null)
      for (RavaFile rf : files)
      {
        l+=rf.dirSize();
      }
    }
    else
    {
      l=size();
    }

    return l;
  }

  public boolean  isDirectory()
  {  return f.isDirectory();  }

  /**
   * Returns null rather than an empty array when the path is not a directory or cannot be listed,
   * so callers must check.
   */
  public RavaFile[] listFiles()
  {
    File[] fa=f.listFiles();
    RavaFile[] rfa=null;
    if (fa!=null)
    {
      rfa=new RavaFile[fa.length];
      for (int i=0;i<fa.length;i++)
      { rfa[i]=new RavaFile(fa[i]); }
    }
    return rfa;
  }

  public void setReadOnly()
  { f.setReadOnly(); }

  public boolean canRead()
  { return f.canRead(); }

  public boolean   createNewFile() throws IOException
  { return f.createNewFile(); }

  public long  lastModified()
  { return f.lastModified(); }

  /**
   * The wrapper holds null when the path has no parent component.
   */
  public RavaFile getParentFile()
  { return new RavaFile(f.getParentFile()); }

  public void mkdirs()
  { f.mkdirs(); }


  public String toString()
  { return f.getAbsolutePath(); }


  /**
   * Unlike removeParh, a leading separator is also cut, so "/a.txt" becomes "a.txt".
   */
  public static String cutName(String filename)
  {
    int index=filename.lastIndexOf("/");
    if (index>=0) filename=filename.substring(index+1);

    index=filename.lastIndexOf("\\");
    if (index>=0) filename=filename.substring(index+1);

    return filename;
  }

  public static String getName(String filename)
  {
    File f=new File(filename);
    return f.getName();
  }

  public void dumpToStream(OutputStream os) throws Exception
  { dumpToStream(f,os); }

  public static byte[] getBytes(String filename) throws Exception
  {
    File f=new File(filename);
    return getBytes(f);
  }

  public byte[] getBytes() throws Exception
  { return getBytes(getFile()); }

  /**
   * Sizes the buffer from the current length cast to int, then reads until it is full or the
   * stream ends; if the file shrinks meanwhile, the tail stays zero. The stream is closed in
   * finally.
   */
  public static byte[] getBytes(File f) throws Exception
  {
    byte[]ret=new byte[(int)f.length()];
    FileInputStream fis=new FileInputStream(f);
    try
    {
      int offs=0;
      do
      {
        int len=fis.read(ret,offs,ret.length-offs);
        if (len<0) break;
        offs+=len;
      } while (offs!=ret.length);
    }
    finally
    { fis.close(); }
    return ret;
  }

  public void setBytes(byte[]ba) throws Exception
  { setBytes(getFile(),ba); }

  /**
   * Opening in "rw" mode creates a missing file. A failed lock attempt is only logged and the
   * write continues without the lock.
   */
  public static void setBytes(File f,byte[]ba) throws Exception
  {
    FileLock fl = null;
    RandomAccessFile raf=null;
    try
    {
      raf=new RandomAccessFile(f,"rw");
      FileChannel fc=raf.getChannel();

      try
      {
        fl=fc.lock();
        Log.log("FileLock",10,"Lock acquired on file "+f+". Going to sleep for 10 secs ");
      }
      catch (Exception e)
      {
        Log.e("FileLock",10,"Unable to acquire file lock",e);
      }
      finally
      {
      if (fl!=null && fl.isValid()) Log.log("FileLock",10,"Lock for "+f+" is valid");
      }

      // "rw" mode keeps old contents, so without truncation a shorter array would leave the old
      // tail bytes behind.
      raf.setLength(0L);
      raf.write(ba);

      raf.close();
    }
    catch (Exception e)
    { throw e; }
    finally
    {
      // The close above closes the channel and with it the lock, so isValid is false here; this
      // branch only acts when an exception skipped that close.
      if (fl!=null && fl.isValid())
      {
        Log.log("FileLock",10,"Release lock of "+f);
        fl.release();
      }
      if (raf!=null) raf.close();
    }
  }

  /**
   * The stream overload closes this input stream; the output stream stays open for the caller.
   */
  public static void dumpToStream(File f,OutputStream os) throws Exception
  {
    Log.log("FileLock",10,"Write to "+f+" with lock");

    InputStream is=new FileInputStream(f);

    dumpToStream(is,os);
  }

  /**
   * Copies in 65535-byte chunks until read returns -1; a zero-length read waits 101 ms and tries
   * again instead of ending the copy.
   */
  public static void dumpToStream(InputStream is,OutputStream os) throws Exception
  {
    int len;
    byte[] buffer = new byte[65535];
    try
    {
      while ((len=is.read(buffer))>=0)
      {
        if (len==0)
        {
          Sleeper.sleepNoException(101);
          continue;
        }
        os.write(buffer,0,len);
      }
    }
    finally
    { is.close(); }
  }


  public String dumpToString() throws Exception
  { return dumpToString(getFile()); }

  public static String dumpToString(String filename) throws Exception
  { return RavaReader.read(new File(filename)); }

  public static String dumpToString(File f) throws Exception
  {
    return RavaReader.read(f);
  }

  public void dumpToFile(String s) throws Exception
  { dumpToFile(s,f,false); }

  public void dumpToFile(String s,boolean append) throws Exception
  { dumpToFile(s,f,append); }

  public void dumpToFile(RavaEncodedString s) throws Exception
  { s.write(f); }


  /**
   * Same lock pattern as setBytes. Append seeks to the current length so the bytes land after the
   * existing content; otherwise the file is truncated first. The string is encoded with the
   * platform default charset.
   */
  public static void dumpToFile(String s,File f,boolean append) throws Exception
  {
    FileLock fl = null;
    RandomAccessFile raf=null;
    try
    {
      raf=new RandomAccessFile(f,"rw");
      FileChannel fc=raf.getChannel();

      try
      {
        fl=fc.lock();
        Log.log("FileLock",10,"Lock acquired on file "+f+". Going to sleep for 10 secs ");
      }
      catch (Exception e)
      {
        Log.e("FileLock",10,"Unable to acquire file lock",e);
      }
      finally
      {
      if (fl!=null && fl.isValid()) Log.log("FileLock",10,"Lock for "+f+" is valid");
      }

      if (append)
      {
        long length = f.length();
        raf.seek(length);
        raf.write(s.getBytes());
      }
      else
      {
        raf.setLength(0L);
        raf.write(s.getBytes());
      }

      raf.close();
    }
    catch (Exception e)
    { throw e; }
    finally
    {
      if (fl!=null && fl.isValid())
      {
        Log.log("FileLock",10,"Release lock of "+f);
        fl.release();
      }
      if (raf!=null) raf.close();
    }
  }

  public static String getHumanReadableSize(long size)
  { return getHumanReadableSize(size,1024); }

  /**
   * Divides by kilo until the value drops below kilo, suffixing K, M, G or T, and anything larger
   * is P; values below kilo come back as plain digits. In main, 1064000/1024 gives 1039.06, which
   * is not below 1024, and dividing again gives 1.0147, so the result is "1.01M".
   */
  public static String getHumanReadableSize(long size,double kilo)
  {
    if (size<kilo) return ""+size;

    double d=((double)size)/kilo;
    if (d<kilo) return MyDecimalFormatter.format(d)+"K";

    d/=kilo;
    if (d<kilo) return MyDecimalFormatter.format(d)+"M";

    d/=kilo;
    if (d<kilo) return MyDecimalFormatter.format(d)+"G";

    d/=kilo;
    if (d<kilo) return MyDecimalFormatter.format(d)+"T";

    d/=kilo;
    return MyDecimalFormatter.format(d)+"P";
  }

  private static class MyDecimalFormatter
  {
    private static DecimalFormat df1=new DecimalFormat("#");
    private static DecimalFormat df2=new DecimalFormat("#.0");
    private static DecimalFormat df3=new DecimalFormat("#.00");

    /**
     * Keeps the most decimals that hold the text under five characters: 1.01 stays "1.01", 12.34
     * gives "12.34" (five characters) and falls back to "12.3", and 123.4 falls back to "123".
     */
    public static String format(double d)
    {
      String ret=df3.format(d);
      if (ret.length()<5) return ret;

      ret=df2.format(d);
      if (ret.length()<5) return ret;

      return df1.format(d);
    }
  }

  public static void main(String[]argv)
  {
   System.out.println("[RavaFile] "+getHumanReadableSize(1064000));
  }

  /**
   * True when the current length equals the expected size.
   */
  public boolean verify(long size)
  { return size()==size; }

}
