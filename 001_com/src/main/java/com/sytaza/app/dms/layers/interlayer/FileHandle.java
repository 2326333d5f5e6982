/*
 * Describes a file by location code, client path, server path and format, and can hold its bytes
 * in memory. setData fills filedata by appending chunks read from a stream module until a read
 * yields no bytes. getFile instead loads the whole local file named by file. getFilename picks
 * between the two paths by location. debugPrint and printByteArray dump the held bytes as hex and
 * text to standard output.
 */
package com.sytaza.app.dms.layers.interlayer;

import com.sytaza.app.dms.layers.interfaces.rmi.StreamModule;
import com.sytaza.app.sessions.SessionHandle;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;

/**
 * Handles the file information.<br>
 */
public class FileHandle implements Serializable
{
  public static void main( String[] args )
  {
    System.out.println("Jippiii");
  }
  
  /**
   * Each location code equals the position of its name in locationString.
   */
  private final static int CLIENT     =0;
  private final static int FILESERVER =1;
  private final static int SERVER     =2;
  private final static int NONE       =3;

  private static String[] locationString={"Client","FileServer","Server","None"};

  public int fileLocation =CLIENT;  //says Client
  public int format = -1; //according DocumentFormat
  public String file;
  private String serverFile;
  public byte[] filedata;
  public StreamHandle is;
  public StreamHandle os;
  /**
   * Transient, so a deserialized handle has no stream module.
   */
  public transient StreamModule streamModule;
  public String volume;
  public String fmtDescr;

  public String toString()
  {
    return file;
  }

  /**
   * The parameter shadows the field, so the choice follows the given code: SERVER returns
   * serverFile and any other code returns file.
   */
  public String getFilename(int fileLocation)
  {
    if(fileLocation == SERVER) return serverFile;
    else
    return file;
  }

  /**
   * Uses the stored location, which is CLIENT unless a constructor set another.
   */
  public String getFilename()
  {
    if(fileLocation == SERVER) return serverFile;
    else
    return file;
  }

  public void printString()
  {
    System.out.println("tulos"+file);
  }
  
  public FileHandle()
  {
    super();
  }

  public FileHandle(String file,int fileLocation)
  {
    this.fileLocation =fileLocation;
    this.file =file;
  }

  /**
   * Returns the file location.
   * @return CLIENT, FILESERVER, SERVER, or NONE
   */
  public int getLocation()
  {
    return fileLocation;
  }

  /**
   * Reads the data from the stream and appends it to filedata.
   * @param sessionhandle session of the caller
   * @param strm module to read data from
   * @param strh data stream
   * @exception StreamException 
   */
  public void setData(SessionHandle sessionhandle,StreamModule strm,StreamHandle strh) throws StreamException
  {
    // Keeps any bytes already in filedata and appends after them. Each chunk is copied with the
    // old contents into a new array. For example, chunks of 4 and 3 bytes followed by an empty
    // array add 7 bytes. The loop ends on the first empty array or non-byte[] result. A
    // StreamException from read propagates and leaves the chunks appended so far in place.
    byte[] data=null;
    if(filedata == null)
    {
      filedata = new byte[0];
    }
    for(;;)
    {
      Serializable o = strm.read(sessionhandle,strh);
      if(o instanceof byte[])
      {
        data=(byte[])o;
      }
      else
      {
        data=null;
      }
      if(data!=null)
      {
        if(data.length == 0)
        {
          data = null;
        }
        else
        {
          byte[] oldData=filedata;
          filedata=new byte[oldData.length + data.length];
          System.arraycopy(oldData,0,filedata,0,oldData.length);
          System.arraycopy(data,0,filedata,oldData.length,data.length);
        }
      }

      if( data== null)
      {
        break;
      }
    }
  }

  /**
   * The content is loaded into filedata and the method returns null on every path. An IOException
   * is printed rather than thrown, and leaves filedata null.
   */
  public String getFile()
  {
    FileInputStream fis = null;
    try
    {
      File f = new File(file);
      // The buffer is sized from the file length, and the loop below fills it at increasing
      // offsets.
      filedata = new byte[(int)f.length()];
      fis     = new FileInputStream(f);
      int len;
      for(int i = 0 ; i < filedata.length ; i += len)
      {
        // Each read asks for fis.available() bytes at offset i. The loop ends when i reaches the
        // buffer length or read returns -1.
        len = fis.read(filedata,i,fis.available());
        if(len < 0)
        {
          break;
        }
      }
    }
    catch( IOException ie)
    {
      System.err.println("" + ie);
      ie.printStackTrace();
      filedata = null;
    }
    finally
    {
      // Close errors are swallowed so they cannot replace the outcome of the read.
      if(fis != null)
      {
        try { fis.close(); } catch( IOException ce) { }
      }
    }
    return null;
  }

  public void debugPrint()
  {
    if( filedata == null)
    {
      System.out.println("File (" + toString() + ") readed ");
    }
    else
    {
        printByteArray(filedata);
    }
  }

  /**
   * Prints each byte as two hex digits, space-padded, then after every 16 bytes prints those bytes
   * as text, with non-printable ones shown as dots. A final partial row shows only its filled
   * part. For example, 0x0A prints " a" and shows ".", while 0x41 prints "41" and shows "A".
   */
  public void printByteArray(byte[]ba)
  {
    byte[] line = new byte[16];
    for(int i = 0 ; i < ba.length ; i++)
    {
      // Adds 0x100 to negative bytes so they print in the 80 to ff range. For example, -1 becomes
      // 255 and prints "ff".
      int tmp = ba[i];
      if (ba[i] < 0)
        tmp += 0x100;

      String s = Integer.toHexString(tmp);
      if(s.length() == 1)
        s = " " + s;
      System.out.print(s+" ");
      if((tmp < ' ') || (tmp > '~'))
      {
        line[i%16] = '.'; //dot
      }
      else
      {
        line[i%16] = ba[i];
      }
      if(i%16 == 15)
      {
        System.out.println("  " + new String(line));
      }
      else
      if(i == (ba.length-1))
      {
        // Slicing to i%16 + 1 hides bytes left in line from the previous full row.
        System.out.println("  " + new String(line, 0, i%16 + 1));
      }
    }
  }

  public String getServerFileName()
  {
    return serverFile;
  }

  public void setServerFileName(String file)
  {
     serverFile=file;
  }

}
