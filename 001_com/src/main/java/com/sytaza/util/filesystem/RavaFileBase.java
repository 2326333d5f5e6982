/*
 * Resolves file names against a base directory and returns RavaFile objects for them. The
 * constructor converts separators to the platform's own, then either falls back to the parent or
 * creates the directory when the path is not a directory. getFile, getRelativeFile and
 * getSubFilename strip a leading base path only where atFolderBoundary confirms it ends at a
 * folder edge, so "/database" is not taken as a child of "/data". forceDir builds a file under the
 * base and compares the tail of its canonical path with the requested name, throwing when they
 * differ.
 */
package com.sytaza.util.filesystem;

import com.sytaza.util.text.StringTools;

import java.io.File;

import solrivex.util.Log;

//############################################################
// FileBase is a place where files exist in application
//############################################################
public class RavaFileBase
{
  /**
   * Directory that names are resolved against; only the no-argument constructor leaves it null,
   * and then getFile uses names as given while forceDir and getSubFile throw.
   */
  private File base;
  /**
   * The separator-fixed string given to the constructor, kept even when base moves to the parent.
   */
  private String path;


  public RavaFileBase() {}

  public RavaFileBase(File dir) throws Exception
  { this(dir.getCanonicalPath(),true); }

  public RavaFileBase(String dir)
  { this(dir,true); }

  public RavaFileBase(String dir,boolean trySub)
  { this(dir,trySub,false); }

  /**
   * With trySubdir false the path is kept whether or not it is a directory. Otherwise a
   * non-directory path either gives way to its parent, e.g. "conf/app.xml" becomes "conf", or with
   * andCreate is created, and creation errors are only printed.
   */
  public RavaFileBase(String dir,boolean trySubdir,boolean andCreate)
  {
    dir=fixSeparators(dir);
    path=dir;
    base=new File(dir);
    if (trySubdir && !base.isDirectory())
    {
      if (!andCreate)
      {
        log10("Not a directory "+base);
        base=base.getParentFile();
        log10("Parent "+base);
      }
      else
      {
        try
        {
          log10("Create "+base);
          mkdirs();
        }
        catch (Exception e) { e.printStackTrace(); }
      }
    }
  }

  /**
   * Uses the parent of the given path as base, without any directory check. When File finds no
   * parent, the string is cut at its last separator past index 0, and otherwise used whole.
   */
  public static RavaFileBase instanceFromFile(String file)
  {
    File f=new File(file);
    log10("file: "+f);
    f=f.getParentFile();
    log10("parent of file: "+f);
    if (f!=null) return new RavaFileBase(f.getAbsolutePath(),false);

    String fileParent=file;
    int index=file.lastIndexOf("/");
    int index2=file.lastIndexOf("\\");
    if (index2>index) index=index2;

    if (index>0) fileParent=file.substring(0,index);
    log10("parent fixed: "+fileParent);

    f=new File(fileParent,"");
    log10("parent file: "+f);

    return new RavaFileBase(""+f,false);

  }

  public RavaFile getFolderFile(File folder,String filename) throws Exception
  {
    return new RavaFile(folder,filename);
  }

  public static RavaFile useDirectFile(File file)
  {
    return new RavaFile(file);
  }

  public static RavaFile getDirectFile(String filename)
  {
    return new RavaFile(filename);
  }

  public RavaFile getFile() throws Exception
  { return getFile(""); }

  /**
   * Normally keeps only the last name component, but a name that starts with the base path at a
   * folder boundary keeps the rest after the base. With base "/data", "/data/x/a.txt" resolves to
   * "x/a.txt" under base, while "other/a.txt" becomes "a.txt".
   */
  public RavaFile getFile(String filename) throws Exception
  {
    RavaFile f=null;
    if (base!=null)
    {
      log10("RavaFileBase: filename: "+filename);
      File file=new File(filename);

      String name=file.getName();
      name=getRealFileName(name);

      String basename=""+base;
      if (filename!=null && base!=null && filename.startsWith(basename) && atFolderBoundary(filename, basename))
      {
        name=filename.substring(basename.length());
      }
      log10("RavaFileBase: getRealFileName("+file.getName()+") -> "+name);

      f=new RavaFile(base,name);
      log10("RavaFileBase: base:"+base+" + name:"+name+" -> "+f);
    }
    else
    { f=new RavaFile(filename); }
    return f;
  }

  /**
   * Recursively reduces a name. With no separator it is returned as is; a leading base path is
   * stripped case-insensitively; an absolute or drive-letter path keeps only its last component;
   * one separator leaves it unchanged; more than one gives null. With base "/data",
   * "/data/x/a.txt" becomes "/x/a.txt" and then "a.txt".
   */
  public String getSubFilename(String filename) throws Exception
  {
    filename=fixSeparators(filename);

    String fs=System.getProperty("file.separator");
    if (filename.lastIndexOf(fs)<0) return filename;

    String sbase=base.getAbsolutePath().toLowerCase();
    if (filename.toLowerCase().startsWith(sbase) && atFolderBoundary(filename, sbase)) return getSubFilename(filename.substring(sbase.length()));

    if (filename.startsWith(fs) || (filename.length()>2 && filename.charAt(1)==':'))
    {
      return getSubFilename(filename.substring(filename.lastIndexOf(fs)+1));
    }

    if (filename.lastIndexOf(fs)==filename.indexOf(fs))
    {
    String s1=filename.substring(0,filename.indexOf(fs));
    String s2=filename.substring(filename.indexOf(fs)+1);

      if (isMyFolder(s1))
        return s1+fs+s2;
      else
        return filename;
    }
    else { return null; }
  }

  private boolean isMyFolder(String s)
  {
    return false;
  }

  public RavaFile getFileSmart(String filename) throws Exception
  {
    // The result is not used; the file is built from the name as passed.
    getSubFilename(filename);
    return new RavaFile(base,filename);
  }

  /**
   * Strips the absolute base path case-insensitively at a folder boundary, drops one leading "/",
   * and resolves the rest under base.
   */
  public RavaFile getRelativeFile(String filename) throws Exception
  {
    String oFile=filename;
    filename=fixSeparators(filename);

    String abase=base.getAbsolutePath();
    if (filename.toLowerCase().startsWith(abase.toLowerCase()) && atFolderBoundary(filename, abase)) filename=filename.substring(abase.length());

    if (filename.startsWith("/")) filename=filename.substring(1);

    RavaFile f=new RavaFile(base,filename);
    log10("base.getRelativeFile: "+base+" name:"+oFile+" -> "+f);
    return f;
  }

  public String getPath()
  { return path; }

  /**
   * For a filename that starts with base: true when base ends there or at a separator, so
   * "/data" matches "/data/a" but not "/database".
   */
  private static boolean atFolderBoundary(String filename, String base)
  {
    // The character after the prefix is read only when filename is longer than base; a base that
    // already ends in a separator always matches.
    return filename.length()==base.length() || base.endsWith(File.separator) || "/\\".indexOf(filename.charAt(base.length()))>=0;
  }

  private static void log10(String s)
  {Log.log("ObjectFiles",10,s);}


  public String toString()
  { return ""+base; }

  public String getName() throws Exception
  { return base.getCanonicalPath(); }

  /**
   * Takes the part after the last slash or backslash, so "a/b\\c" gives "c"; null and empty names
   * are returned as is.
   */
  public static String getRealFileName(String name)
  {
    if (name==null || name.length()==0) return name;
    return name.substring((lastSeparator(name))+1);
  }

  /**
   * Converts only the separator the platform does not use: "/" becomes "\\" on Windows, "\\"
   * becomes "/" elsewhere.
   */
  public static String fixSeparators(String s)
  {
    String separi=System.getProperty("file.separator");
    if ("\\".equals(separi))
      return StringTools.replaceAll(s,"/",separi);
    else
      return StringTools.replaceAll(s,"\\",separi);
  }

  private static String UNIX_SEPARATOR = "/";
  private static String WINDOSE_SEPARATOR = "\\";

  private static int lastSeparator(String name)
  {
    if (name==null) return -1;

    int unix=name.lastIndexOf(UNIX_SEPARATOR);
    int windose=name.lastIndexOf(WINDOSE_SEPARATOR);
    // The larger index wins; -1 when neither separator occurs, so getRealFileName then returns the
    // whole name.
    return unix>=windose?unix:windose;
  }

  public static void mkdirs(String path) throws Exception
  {
    File base=new File(path);
    base.mkdirs();
    base.mkdir();
  }

  public void mkdirs() throws Exception
  {
    base.mkdirs();
    base.mkdir();
  }

  public void mkdir(String filename) throws Exception
  {
    forceDir(filename).mkdirs();
  }

  /**
   * Collapses doubled backslashes, builds the file under base, then accepts it only if its
   * canonical path ends with the requested name, or with the built path, ignoring case and
   * separator style. With base "/data", "x/a" canonicalises to "/data/x/a", which ends with "x/a".
   * A name containing "..", whose canonical form differs, ends in an exception.
   */
  public RavaFile forceDir(String filename) throws Exception
  {
    if (base==null) throw new Exception("no file folder defined");

    if (filename!=null) filename=StringTools.replaceAll(filename,"\\\\","\\");
    RavaFile ret=getFileSmart(filename);

    String relFilename=""+ret;

    String s=ret.getCanonicalPath();
    String s1=s.substring(s.length()-filename.length()).toLowerCase();
    s1=s1.replace("\\","/");
    String s2=filename.toLowerCase();
    s2=s2.replace("\\","/");
    if (s1.equals(s2)) return ret;

    s1=s.substring(s.length()-relFilename.length()).toLowerCase();
    s1=s1.replace("\\","/");
    s2=relFilename.toLowerCase();
    s2=s2.replace("\\","/");

    if (s1.equals(s2)) return ret;

    throw new Exception("invalid file name '"+filename+"' ("+s1+"!="+s2+")");
  }

  /**
   * Only the last name component is kept, so any folders given in the name are dropped.
   */
  public RavaFile getSubFile(String filename) throws Exception
  {
    if (base==null) throw new Exception("no file folder defined");
    String realName=getRealFileName(filename);
    return getFileSmart(realName);
  }

  /**
   * Reads fa.length directly, so base must be a directory that can be listed.
   */
  public RavaFile[] listFiles()
  {
    File[] fa=getFileList();
    RavaFile[] ret=new RavaFile[fa.length];
    for (int i=0;i<fa.length;i++)
    { ret[i]=new RavaFile(fa[i]); }

    return ret;
  }

  public File[] getFileList()
  { return base.listFiles(); }

  public boolean exists()
    { return base.exists(); }

  public static boolean debug = false;

}
