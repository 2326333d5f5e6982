/*
 * Keeps a group of file references as a singly linked list of SingleFile nodes, headed by
 * file_list, where each node carries a name, format, sheet number and primary flag. Every file
 * after the first is placed by SingleFile.add, which gives it a sheet number and primary flag by
 * comparing its format with the nodes it passes. Query methods walk the chain from the head and
 * collect matches by sheet, format key or name into Vectors or Hashtables the caller supplies.
 * generateFilenames, forceDirectory, forceRebase and checkFilenames rewrite node names in place,
 * while copy returns a flat list that also holds entries made from converters.
 */
package com.sytaza.util.filesystem;

import com.sytaza.util.RFException;
import com.sytaza.util.algorithms.StringArrayTools;
import com.sytaza.util.simple.RavaDate;
import com.sytaza.util.text.RavaMD5;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import solrivex.util.Log;

public class RavaFileGroup implements Serializable
{
  /** FILE LOCATIONS */

  /** file is located in runtime clients machine */
  public static final int CLIENT=   1;
  /** file is located in runtime servers machine */
  public static final int SERVER=   2;
  /** file is located in a long term archive */
  public static final int ARCHIVE=  3;
  /** file is located nowhere, not even in memory (ie. just generated on fly) */
  public static final int NONE=     4;

  /** what machine/medium filegroups currently resides on, default: NONE */
  public static int FILE_LOCATION=  NONE;

  /** returns textual counterpart of constant */
  public static String getLocationName(int constant)
  {
    // Any value other than the three listed constants, NONE included, maps to "none".
    if(constant==CLIENT)
      return "client";
    else if(constant==SERVER)
      return "server";
    else if(constant==ARCHIVE)
      return "archive";
    return "none";
  }

  /**
   * Cleared by add and fillEmptyUsing whenever the group changes.
   */
  private boolean fixed= false;

  /**
   * The old group is not read; the only effect is clearing fixed.
   */
  public void fillEmptyUsing(RavaFileGroup old)
  {
    fixed= false;
  }

  public String toString()
  {
    return toDebug();
  }

  public String toDebug()
  {
    // Dumps the whole chain, one "FILE:" block per node, through SingleFile.toDebug(true).
    if(file_list!=null)
      return file_list.toDebug(true);
    return "no files!";
  }

  /**
   * The count argument is ignored and the full chain is dumped.
   */
  public String toDebug(int files)
  {
    return toDebug();
  }

  /** this adds a new single file, as reference to the file system */
  public SingleFile addByName(String name)
  {
    String format=null;
    // The format is the text after the last dot, so "report.tar.gz" gives "gz"; a name without a
    // dot gives a null format, which add matches only against other null formats.
    int index=name.lastIndexOf(".");
    if(index>=0)
      format=name.substring(index+1);
    return add(name,format);
  }

  /** location is ignored, file is added as with add(name,format) */
  public SingleFile add(String name,String format,int location)
  {
    return add(name,format);
  }

  /** this adds a new single file, as reference to the file system */
  public SingleFile add(String name,String format)
  {
    fixed= false;
    SingleFile sf= new SingleFile(name,format);
    // The first file becomes the head; every later file is placed by the head's recursive add,
    // which also assigns its sheet and primary flag.
    if(file_list==null)
      file_list= sf;
    else
      file_list.add(sf);
    return sf;
  }

  public String getOriginalFilename()
  {
    // Requires at least one file; unlike getPrimaryFilename it does not check for an empty group.
    return file_list.getName();
  }

  public SingleFile getPrimaryServerFile()
  {
    // Both the server and client variants return the head node.
    return file_list;
  }

  public SingleFile getPrimaryClientFile()
  {
    return file_list;
  }

  public String getPrimaryFmtDescr()
  {
    return file_list.getFmtDescr();
  }

  public int getPrimaryFmtKey()
  {
    return file_list.getFmtKey();
  }

  public String getPrimaryFilename()
  {
    if(file_list!=null)
      return file_list.getName();
    return null;
  }

  public Vector getSecondaryFiles(int type)
  {
    Vector ret= new Vector();
    int a= 0/0;
    return ret;
  }

  /** returns all primary files */
  public void getPrimaryFiles(Vector files)
  {
    // Collects primary nodes from every sheet, in list order, appending to the caller's Vector.
    SingleFile sf= file_list;
    while(sf!=null)
    {
      if(sf.primary)
        files.add(sf);
      sf= sf.next;
    }
  }

  public void getFileNames(Vector files)
  {
    SingleFile sf= file_list;
    while(sf!=null)
    {
      files.add(sf.getName());
      sf= sf.next;
    }
  }

  public void getFiles(Vector files)
  {
    SingleFile sf= file_list;
    while(sf!=null)
    {
      files.add(sf);
      sf= sf.next;
    }
  }

  public void getFiles(Vector files,int type)
  {
    // The type argument is ignored, so every node is appended.
    getFiles(files);
  }


  public void getSheetFiles(Vector files,int sheet,int type)
  {
    // The type argument is ignored; only the sheet number filters.
    SingleFile sf= file_list;
    while(sf!=null)
    {
      if(sf.sheet==sheet)
        files.add(sf);
      sf= sf.next;
    }
  }

  public boolean contains(String filename)
  {
    if(filename==null)
      return false;
    SingleFile sf= file_list;
    // Case-insensitive; the walk stops at the first node with a null name, so nodes after it are
    // not checked.
    while(sf!=null&&sf.getName()!=null)
    {
      if(sf.getName().equalsIgnoreCase(filename))
        return true;
      sf= sf.next;
    }
    return false;
  }

  public void checkDir(String dir,int type) throws Exception
  {
    // Throws for every input.
    throw new Exception("Out of dir");
  }

  public void getFilesByFmtKey(int fmtKey,Hashtable files)
  {
    Integer io= new Integer(fmtKey);
    SingleFile sf= file_list;
    while(sf!=null)
    {
      // A negative fmtKey groups every file under its own key, so keys 3,5,3 give {3:[a,c],
      // 5:[b]}; a non-negative key collects only matching files under that key. Lists already in
      // the table are appended to, not replaced.
      if(fmtKey<0||sf.fmtKey==fmtKey)
      {
        Integer i= fmtKey>=0?io:new Integer(sf.fmtKey);
        Vector v= (Vector)files.get(i);
        if(v==null)
        {
          v= new Vector();
          files.put(i,v);
        }
        v.add(sf);
      }
      sf= sf.next;
    }
  }

  public void getFilesByName(String name,Hashtable files)
  {
    SingleFile sf= file_list;
    while(sf!=null)
    {
      // A null name matches every node; otherwise the reference name is compared
      // case-insensitively and results are grouped by format key.
      if(name==null||(sf.getRefName()!=null&&sf.getRefName().equalsIgnoreCase(name)))
      {
        Integer i= new Integer(sf.fmtKey);
        Vector v= (Vector)files.get(i);
        if(v==null)
        {
          v= new Vector();
          files.put(i,v);
        }
        v.add(sf);
      }
      sf= sf.next;
    }
  }

  public boolean hasSecondary()
  {
    SingleFile sf= file_list;
    // Only the leading run of sheet-1 nodes is scanned; the walk stops at the first node on
    // another sheet.
    while(sf!=null&&sf.getSheet()==1)
    {
      if(!sf.isPrimary())
        return true;
      sf= sf.next;
    }
    return false;

  }

  public Vector getFormats()
  {
    Vector ret= new Vector();
    SingleFile sf= file_list;
    // Covers only the leading run of sheet-1 nodes, as in hasSecondary.
    while(sf!=null&&sf.getSheet()==1)
    {
      ret.add(sf.getFmtDescr());
      sf= sf.next;
    }
    return ret;
  }

  public String getFormatList()
  {
    // For two sheet-1 nodes with keys 3 and 7 and descriptions A and B the result is
    // "_Formats,_3,_A,_7,_B".
    String ret= "_Formats";
    SingleFile sf= file_list;
    while(sf!=null&&sf.getSheet()==1)
    {
      ret+= ",_"+sf.getFmtKey();
      ret+= ",_"+sf.getFmtDescr();
      sf= sf.next;
    }
    return ret;
  }

  public void removeFiles(String newFormat)
  {
    // Removes every file whose name ends with newFormat (a case-sensitive suffix test); a null
    // suffix or an empty group leaves the list unchanged.
    if(newFormat!=null&&file_list!=null)
    {
      SingleFile new_file_list= null;
      SingleFile sf= file_list;
      while(sf!=null)
      {
        SingleFile fileToBeProcessed= sf;

        // The cursor moves on before the node is relinked, because relinking overwrites the node's
        // next field.
        sf= sf.next;

        log("current file name: "+fileToBeProcessed.name+" format: "+ fileToBeProcessed.format +" newFormat: "+newFormat+" current file removable: "+ fileToBeProcessed.name.endsWith(newFormat));

        if(!fileToBeProcessed.name.endsWith(newFormat))
        {
          if (new_file_list == null) {
            // The first kept node is cut loose to become a one-element list; later kept nodes go
            // through add, so their sheet numbers and primary flags can be reassigned against the
            // new head.
            fileToBeProcessed.next = null;
            new_file_list = fileToBeProcessed;
          } else {
            new_file_list.add(fileToBeProcessed);
          }
        }
      }
      file_list= new_file_list;
    }
  }

  /** this removes all secondary files */
  public void removeSecondaryFiles()
  {
    // For each node kept, every non-primary node directly after it is skipped and the kept node is
    // linked past them; the head itself is always kept.
    SingleFile lastPrimary=null,thisone=file_list;
    while(thisone!=null)
    {
      lastPrimary=thisone;
      thisone=thisone.next;
      while(thisone!=null&&!thisone.primary)
      {
        thisone=thisone.next;
      }
      lastPrimary.next=thisone;
    }
  }

  public void generateSecondaryFiles(Vector files,String fileno)
  {
    // The base name and the sheet count are read once, before the loop, so the files it adds do
    // not change how many names are generated.
    String fname=getOriginalFilename();

    int p=sheetCount();
    for(int i=1;i<=p;i++)
    {
      // fileno is used as the extension, so with base "doc.html", fileno "pdf" and two sheets the
      // new names are "doc.pdf" and "doc_2.pdf".
      String fn=getFilename(fname,i,fileno,true);
      SingleFile sf =addByName(fn);
      files.add(sf);
    }
  }

  /** this generates file name out of BASEFILE, FILENO and EXTENSION. the extension of the base file is stripped */
  private String getFilename(String basefile,int fileno,String ext,boolean firstFile)
  {
    // Because the test is index>0, a name starting with its only dot, such as ".cfg", keeps it.
    int index=basefile.lastIndexOf(".");
    String fend="";
    if(index>0)
      basefile=basefile.substring(0,index);
    if(ext!=null)
    {
      fend=ext;
      if(fend.length()>0&&!fend.startsWith("."))
        fend="."+fend;
    }
    // A stem ending in "_1" loses that suffix and keeps the caller's firstFile; any other stem
    // forces firstFile to true. For "rep_1.html", fileno 1 and ".txt", firstFile false gives
    // "rep_1.txt" and true gives "rep.txt".
    if(basefile.endsWith("_1"))
    {
      basefile=basefile.substring(0,basefile.length()-2);
    }
    else
    {
      firstFile=true;
    }


    // The "_n" suffix is left out only for a first file with fileno below 2; a null ext yields no
    // extension.
    String ret= basefile + ((firstFile&&fileno<2)?"":("_"+fileno)) + fend; //ie. "_2" + ".html"
    return ret;
  }

  /** how many files group contains */
  public int size()
  {
    // count, like the other list counters, recurses once per node, so the stack depth grows with
    // the list length.
    return file_list!=null?file_list.count():0;
  }

  /** how many primary files (= distinct pages of text) there are */
  public int sheetCount()
  {
    // Counts primary nodes across the whole list, not distinct sheet numbers.
    return file_list!=null?file_list.countPrimaries():0;
  }

  public int maxSheetCount()
  {
    // Highest sheet number in the list, or 0 for an empty group.
    return file_list!=null?file_list.maxSheet():0;
  }

  public SingleFile elementAt(int index)
  {
    SingleFile sf = file_list;
    int counter=0;
    // Index is zero-based; an index past the end returns null and a negative index returns the
    // head.
    while(sf!=null&&counter<index)
    {
      sf= sf.next;
      counter++;
    }
    return sf;
  }

  /** sets new directory for all elements that have a reference name */
  public void forceDirectory(String directory) throws Exception
  {
    SingleFile sf= file_list;
    int counter=0;
    while(sf!=null)
    {
      // The directory is joined straight onto the reference name with no separator added, so it
      // must end with one; nodes without a reference name keep their name.
      if(sf.getRefName()!=null)
        sf.setName(directory+sf.getRefName());
      sf= sf.next;
      counter++;
    }
  }

  /** changes base directory for all filenames */
  public void forceRebase(String rebase) throws Exception
  {
    SingleFile sf= file_list;
    int counter=0;
    while(sf!=null)
    {
      // The prefix goes before the whole current name, including any directory it already has.
      if(sf.getName()!=null)
        sf.setName(rebase+sf.getName());
      sf= sf.next;
      counter++;
    }
  }

  public void forceFilename(String file)
  {
    int a=0/0;
  }

  /** regenerates all filenames from the base file name, the sheet number and each file's own extension */
  public void generateFilenames(String basefile,boolean changeName) throws Exception
  {
    if(file_list!=null)
    {
      SingleFile sf =file_list;
      int a=0;
      while(sf!=null)
      {
        String base= basefile;
        // Secondary files, and every file when basefile is null, take their extension from their
        // own name.
        if(!sf.isPrimary()||base==null)
        {
          base=sf.getName();
        }
        int index=base.lastIndexOf(".");
        String ext="";
        if(index>=0)
          ext=base.substring(index);
        // With basefile "out.html" and changeName false, a secondary "x.css" on sheet 1 becomes
        // "out.css" and a primary on sheet 2 becomes "out_2.html".
        String fileno=getFilename(basefile!=null?basefile:base,sf.getSheet(),ext,changeName);
        sf.setName(fileno);
        sf= sf.next;
        a++;
      }
    }
  }

  public void checkFilenames(RavaFileBase realDir) throws Exception
  {
    SingleFile f=file_list;
    while(f!=null)
    {
      // Nodes are resolved in list order; the first exception ends the walk, leaving later names
      // unchanged.
      f.checkFilename(realDir);
      f=f.next;
    }
  }

  /** used to determine if group is empty, ie. no file has a name, reference name or location path */
  public boolean isEmpty()
  {
    boolean empty= true;
    SingleFile sf= file_list;
    // Stops at the first node holding any non-empty value; a group with no nodes counts as empty.
    while(empty&&sf!=null)
    {
      empty= (sf.name==null||sf.name.length()==0)&&(sf.refName==null||sf.refName.length()==0)&&(sf.locPath==null||sf.locPath.length()==0);
      sf= sf.next;
    }
    return empty;
  }

  /** This copies only those files whose format is allowed, if null copies all. 'converters' tells what potential files and formats the Client can generate */
  public ArrayList<SingleFile> copy(String[] allowedFiles,int sheetno,Vector<FileConverter> converters)
  {
    ArrayList<SingleFile> copy = new ArrayList<SingleFile>();
    SingleFile sf= file_list;
    while(sf!=null)
    {
      String filename= sf.getName();
      String fmtdescr= sf.getFmtDescr();
      // A sheetno of zero or below selects every sheet.
      if(sheetno<=0||sheetno==sf.getSheet())
      {
        if(allowedFiles==null||StringArrayTools.fuzzyContains(allowedFiles,fmtdescr))
        {
          // The group's own node is added by reference, not duplicated.
          copy.add(sf);
        }
        // Converter entries are added whenever the source description matches, even if the source
        // file itself was not allowed; converters must not be null, since the loop iterates it.
        for(FileConverter c:converters)
        {
          if(c.matches(fmtdescr))
          {
            // The new node is built directly rather than through add, so it is not linked into
            // file_list; its name and description come from the converter, and it records both
            // formats and keeps the source's sheet.
            SingleFile sfc=new SingleFile(c.name,c.outFmt);
            sfc.setFmtDescr(c.name);
            sfc.setConverterTo(c.outFmt);
            sfc.setConverterFrom(fmtdescr);
            sfc.setSheet(sf.getSheet());
            copy.add(sfc);
          }
        }
      }
      sf= sf.next;
    }
    return copy;
  }



  ///////////////////////////// subclass
  public class SingleFile implements Serializable
  {
    private String name;
    private String refName;
    private String data;
    private String fmtDescr;// format description
    private String converterTo;// this is set if data conversion is needed between server & client
    private String converterFrom;// from what format the conversion is done
    private int fmtKey;
    private String locPath;
    private String volume;
    private int volKey;
    /**
     * Stream objects kept with the file; removeStreams clears both.
     */
    private Serializable is;
    private Serializable os;
    /**
     * New nodes start on sheet 1 as primary files; add may change both.
     */
    private int sheet= 1;
    private String format;
    private SingleFile next;
    private boolean primary= true;

    private long size; // file size
    private RavaDate date; // file date
    private String md5; // file MD5 check

    /**
     * Only name and format are set; every other field keeps its default until a setter or
     * checkFilename fills it.
     */
    protected SingleFile(String fn,String format)
    {
      this.name= fn;
      this.format= format;
    }

    /** Checks only filename */
    public RavaFile checkFilename(RavaFileBase realDir) throws Exception
    {
      log("Check filename: "+toDebug()+" against: "+realDir);
      // A missing reference name is filled from the current name before the name is resolved.
      if(refName==null)
      {
        refName=RavaFileBase.getRealFileName(name);
        log("refName->"+refName);
      }

      RavaFile f=realDir!=null?realDir.getRelativeFile(name):RavaFileBase.getDirectFile(name);
      // If the resolved name already contains a path separator it becomes the name; otherwise name
      // becomes the full file path and refName the file's bare name.
      if(f.getName()!=null&&(f.getName().indexOf("\\")>=0||f.getName().indexOf("/")>=0))
      {
        name=f.getName();
        log("name->"+name);
      }
      else
      {
        name=""+f.getFile();
        refName=f.getName();

        // When a colon occurs after position 2, the path is cut just before the letter preceding
        // that last colon, and the file is rebuilt from that prefix and refName; "/home/" and
        // "/data1/" found after position 2 are cut at their own start the same way.
        if(name.lastIndexOf(":")>2)
        {
          log("name ->"+name);
          name=name.substring(0,name.lastIndexOf(":")-1);
          log("cut name->"+name);
          f=new RavaFile(new File(name,refName));
          name=""+f.getFile();
        }
        else if(name.lastIndexOf("/home/")>2)
        {
          log("name ->"+name);
          name=name.substring(0,name.lastIndexOf("/home/"));
          log("cut name->"+name);
          f=new RavaFile(new File(name,refName));
          name=""+f.getFile();
        }
        else if(name.lastIndexOf("/data1/")>2)
        {
          log("name ->"+name);
          name=name.substring(0,name.lastIndexOf("/data1/"));
          log("cut name->"+name);
          f=new RavaFile(new File(name,refName));
          name=""+f.getFile();
        }
        log("name->"+name);
        log("refName->"+refName);
      }
      log("Checked filename: "+toDebug()+" against: "+realDir);
      return f;
    }

    /** returns RavaFile that is checked to exist, and records its size and MD5 */
    public RavaFile checkFile(RavaFileBase realDir) throws Exception
    {
      // Resolves the name first, so the existence check uses the rewritten name.
      RavaFile f=checkFilename(realDir);

      if (!f.exists())
        throw new RFException(53032, new String[]{name});

      size = f.length();

      if(size>Long.MAX_VALUE)
        throw new Exception("File '"+name+"' too big  size:"+size);

      try
      {
        // A failed digest is only logged, so md5 keeps its previous value.
        md5 = RavaMD5.getMD5File(f.getFile());
      }
      catch(Exception e)
      {
        log("Can't read md5: "+e);
      }
      return f;
    }

    public String toDebug()
    {
      return toDebug(false);
    }

    public String toDebug(boolean recurse)
    {
      String ret="";
      if(recurse)
        ret+="\nFILE: -- ";
      ret+="filename:"+name+" ref:"+refName+" primary:"+primary+" sheet:"+sheet+" fmtdescr:"+fmtDescr+" fmtkey:"+fmtKey+" locpath:"+locPath+" volume:"+volume+" size:"+size+" date:"+date+" md5:"+md5+""+" os:"+os+" is:"+is+"";

      if(recurse&&next!=null)
        ret+=next.toDebug(true);
      return ret;
    }

    public String toString()
    {
      return name;
    }

    protected void add(SingleFile sf)
    {
      // && binds tighter than ||, so this matches when both formats are null or they are equal
      // ignoring case. A match numbers the new file one past this node's sheet; a mismatch at a
      // primary node marks it secondary and leaves its sheet unchanged.
      if(format==null&&sf.format==null||format!=null&&format.equalsIgnoreCase(sf.format))
        sf.sheet=sheet+ 1;
      else if(primary)
        sf.primary= false;
      // The file passes along the chain while the next node's sheet is not greater, and is
      // renumbered at each match. Adding a.html, b.html, c.css, d.html gives a(1), c(1,
      // secondary), b(2), d(3).
      if(next!=null&&next.sheet<=sf.sheet)
        next.add(sf);
      else
      {
        sf.next= next;
        next= sf;
      }
    }

    /** extracts filename, the directory part is removed */
    public String getServerName()
    {
      if(name==null)
        return null;
      int iB= name.lastIndexOf("\\");
      int iS= name.lastIndexOf("/");
      // The later of the two separators wins, so "a/b\c.txt" gives "c.txt"; a name without
      // separators is returned whole.
      int i= iB<iS?iS:iB;
      return i>=0?name.substring(i+ 1):name;
    }

    public void setName(String name)
    {
      this.name= name;
    }

    public String getName()
    {
      return name;
    }

    public void setRefName(String name)
    {
      this.refName= name;
    }

    public String getRefName()
    {
      return refName;
    }

    public int getFmtKey()
    {
      return fmtKey;
    }

    public void setFmtKey(int fmtKey)
    {
      this.fmtKey= fmtKey;
    }

    public void setLocPath(String v)
    {
      locPath= v;
    }

    public String getLocPath()
    {
      return locPath;
    }

    public boolean isPrimary()
    {
      return primary;
    }

    public void setSheet(int v)
    {
      sheet= v;
    }

    public int getSheet()
    {
      return sheet;
    }

    public void removeStreams()
    {
      is=null;
      os=null;
    }

    public void setVolKey(int volume)
    {
      volKey=volume;
    }

    public int getVolKey()
    {
      return volKey;
    }

    public void setVolume(String volume)
    {
      this.volume=volume;
    }

    public String getVolume()
    {
      return volume;
    }

    public void setFmtDescr(String fmtdescr)
    {
      fmtDescr= fmtdescr;
    }

    public String getFmtDescr()
    {
      return fmtDescr;
    }

    private void setConverterTo(String fmtdescr)
    {
      converterTo= fmtdescr;
    }

    private void setConverterFrom(String fmtdescr)
    {
      converterFrom= fmtdescr;
    }

    public String getConverterTo()
    {
      return converterTo;
    }

    public String getConverterFrom()
    {
      return converterFrom;
    }

    public void setSize(long size)
    {
      this.size= size;
    }

    public long getSize()
    {
      return size;
    }

    public void setMD5(String md5)
    {
      this.md5= md5;
    }

    public String getMD5()
    {
      return md5;
    }

    public void setDate(RavaDate date)
    {
      this.date= date;
    }

    public RavaDate getDate()
    {
      return date;
    }

    private int countPrimaries()
    {
      // Recursive, one frame per node.
      return (primary?1:0)+(next!=null?next.countPrimaries():0);
    }

    private int maxSheet()
    {
      return next!=null?Math.max(sheet,next.maxSheet()):sheet;
    }

    private int count()
    {
      return 1+(next!=null?next.count():0);
    }

    public Serializable getIS()
    {
      return is;
    }

    public void setIS(Serializable is)
    {
      this.is= is;
    }

    public Serializable getOS()
    {
      return os;
    }

    public void setOS(Serializable os)
    {
      this.os= os;
    }

  }//end subcl

  /**
   * Head of the chain; null while the group is empty.
   */
  private SingleFile file_list;

  public static void log(String s)
  {
    // Every diagnostic from the group and its nodes goes through this method.
    Log.log("ObjectFiles",10,"RavaFileGroup; "+s);
  }


} //end outerclass
