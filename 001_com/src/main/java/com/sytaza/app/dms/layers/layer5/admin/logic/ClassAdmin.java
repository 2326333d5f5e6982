package com.sytaza.app.dms.layers.layer5.admin.logic;

import com.sytaza.app.dms.layers.interlayer.DataObject;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.ClassAdminEvent;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.ClassAdminListener;
import com.sytaza.app.dms.layers.modules.SQLStringFilter;
import com.sytaza.util.RavaBooleanData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.RavaStringData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Implementation of the administration logic of classes.
 * This class maintains the class definitions and does
 * consistency checks on modifications and additions.
 * <P>
 * <B>Implementation notes</B>
 * <BR>- The get-operations ALWAYS clear the last error code available.
 */
public class ClassAdmin
{
  /** No error occurred. */
  public static final int NO_ERROR                = 0;

  /** A class with the given data already exists. */
  public static final int CLASS_EXISTS            = 1;

  /** The class does not exist. */
  public static final int CLASS_DOES_NOT_EXIST    = 2;

  /** SQL execution failed. */
  public static final int EXECUTE_UPDATE_FAILED   = 3;

  /** Getting the next sequence key failed. */
  public static final int GET_NEXT_KEY_FAILED     = 4;

  /** Invalid action code. */
  public static final int INVALID_ACTION_CODE     = 5;

  /** Invalid class name. */
  public static final int INVALID_CLASS_NAME      = 6;

  /** Class is in use, cannot delete. */
  public static final int CLASS_IS_IN_USE         = 7;

  private AdminController       admin;
  private FormatAdmin             formatAdmin ;
  private VolumeAdmin             volumeAdmin ;
  private Hashtable                index;
  private Vector                 classes;
  private Vector                 deleted;
  private Vector               listeners;
  private int                      errno;

  /**
   * Creates a new admin.
   * @param admin administration controller
   */
  public ClassAdmin(AdminController admin, FormatAdmin formatAdmin, VolumeAdmin volumeAdmin, Vector listeners)
  {
    String stmt;
    DataObject[]  data;
    String           className;
    String            classDescr;
    boolean                 files;
    boolean                folder; // folder flag
    boolean              relation;
    boolean         parentLock  ;
    boolean     fileSystemFolder;
    boolean          linkToLastRev;
    boolean       copyLinksOnCopy;
    Integer              classKey;
    ClassDef              objclass;

    this.admin    = admin;
    this.formatAdmin = formatAdmin ;
    this.volumeAdmin = volumeAdmin ;
    this.index    = new Hashtable();
    this.classes  = new Vector();
    this.deleted  = new Vector();
    this.listeners= listeners;
    this.errno    = NO_ERROR;

    // The select column order must match the getCol indexes below: ClassKey is 0, ClassName 1 and
    // so on up to FileSystemFolder at 9. Adding a column means updating both.
    stmt = "SELECT ClassKey,ClassName,ClassDescr,Files,Folder,Relation,LinkToLastRev,CopyLinksOnCopy,LockParent,FileSystemFolder FROM ClassDef";
    data = admin.executeQuery(stmt);
    for(int i=0; i<data.length; i++)
    {
      classKey     = (Integer)              data[i].getCol(0);
      className    = (String)               data[i].getCol(1);
      classDescr   = (String)               data[i].getCol(2);
      files        = SQLStringFilter.getBoolean( data[i].getCol(3) );
      folder       = SQLStringFilter.getBoolean( data[i].getCol(4) );
      relation     = SQLStringFilter.getBoolean( data[i].getCol(5) );
      linkToLastRev   = SQLStringFilter.getBoolean( data[i].getCol(6) );
      copyLinksOnCopy = SQLStringFilter.getBoolean( data[i].getCol(7) );
      parentLock   = SQLStringFilter.getBoolean( data[i].getCol(8) );
      fileSystemFolder  = SQLStringFilter.getBoolean( data[i].getCol(9) );
      // Rows loaded from the database start with ACTION_NONE, so they count as committed until
      // changed. The original values are captured from the same arguments inside ClassDef.
      objclass     = new ClassDef(ClassDef.ACTION_NONE, classKey.intValue(), className, classDescr, files, folder, relation, linkToLastRev, copyLinksOnCopy,parentLock,fileSystemFolder);
      classes.add(objclass);
      // The index maps each name to one definition. If two rows share a name, the later row
      // replaces the earlier one in the index, but both stay in the classes vector.
      index.put(className,objclass);
    }
  }

  /**
   * Creates a new class with the given name.
   * @param source     event source reference
   * @param className  new class name
   * @return           true on successful creation and stays in memory
   */
  public boolean createClass(Object source, String className)
  {
    ClassDef objclass;

    errno = NO_ERROR;
    // Only an existing name is rejected here. Hashtable does not accept a null key, so a null name
    // throws NullPointerException.
    if( index.get(className) != null )
    {
      errno = CLASS_EXISTS;
      return false;
    }
    // The key stays -1 until commit. The description starts empty and all flags start false.
    objclass = new ClassDef(ClassDef.ACTION_CREATE, -1, className, "", false, false, false, false, false, false,false);
    classes.add(objclass);
    index.put(className,objclass);
    // event type 1: class added
    fireClassAdminEvent(new ClassAdminEvent(source, ClassAdminEvent.CLASS_ADDED, className));
    return true;
  }

  /**
   * Sets a new name of the class.
   * @param source     event source reference
   * @param className  old class name
   * @param newName    new class name
   * @return           true on successful name set and stays in memory
   */
  public boolean setName(Object source, String className, String newName)
  {
    ClassDef objclass;

    errno = NO_ERROR;
    // The unchanged-name case returns first, so renaming a class to its own name does not report
    // CLASS_EXISTS.
    if( newName.equals(className) )
      return true;
    if( newName.trim().equals("") )
    {
      errno = INVALID_CLASS_NAME;
      return false;
    }
    objclass = (ClassDef) index.get(className);
    if( objclass == null )
    {
      errno = CLASS_DOES_NOT_EXIST;
      return false;
    }
    if( index.get(newName) != null )
    {
      errno = CLASS_EXISTS;
      return false;
    }
    // Only the current name changes, while the committed name stays in ClassDef. This makes
    // isModified true and lets restoreOriginal revert the rename.
    objclass.setName(newName);
    index.remove(className);
    index.put(newName,objclass);
    // event type 3: class changed
    fireClassAdminEvent(new ClassAdminEvent(source, ClassAdminEvent.CLASS_CHANGED, className, newName));
    return true;
  }

  /**
   * Sets the class description.
   * @param source     event source reference
   * @param className  class name key
   * @param classDescr description to set
   * @return           true when set done
   */
  public boolean setDescr(Object source, String className, String classDescr)
  {
    ClassDef objclass;

    errno = NO_ERROR;
    objclass = (ClassDef) index.get(className);
    if( objclass == null )
    {
      errno = CLASS_DOES_NOT_EXIST;
      return false;
    }
    objclass.setDescr(classDescr);
    return true;
  }

  /**
   * Sets the files flag.
   * @param source     event source reference
   * @param className  class name key
   * @param files      true to set files flag
   * @return           true when set done
   */
  public boolean setFiles(Object source, String className, boolean files)
  {
    ClassDef objclass;

    errno = NO_ERROR;
    objclass = (ClassDef) index.get(className);
    if( objclass == null )
    {
      errno = CLASS_DOES_NOT_EXIST;
      return false;
    }
    objclass.setFiles(files);
    return true;
  }

  /**
   * Sets the folder flag.
   * @param source     event source reference
   * @param className  class name key
   * @param folder     true to set folder flag
   * @return           true when set done
   */
  public boolean setFolder(Object source, String className, boolean folder)
  {
    ClassDef objclass;

    errno = NO_ERROR;
    objclass = (ClassDef) index.get(className);
    if( objclass == null )
    {
      errno = CLASS_DOES_NOT_EXIST;
      return false;
    }
    objclass.setFolder(folder);
    return true;
  }

  /**
   * Sets the relation flag.
   * @param source     event source reference
   * @param className  class name key
   * @param relation   true to set relation flag
   * @return           true when set done
   */
  public boolean setRelation(Object source, String className, boolean relation)
  {
    ClassDef objclass;

    errno = NO_ERROR;
    objclass = (ClassDef) index.get(className);
    if( objclass == null )
    {
      errno = CLASS_DOES_NOT_EXIST;
      return false;
    }
    objclass.setRelation(relation);
    return true;
  }

  /**
   * Sets the parent lock flag.
   * @param Source       event source reference
   * @param className    class name key
   * @param lockParent   true to set lock parent
   * @return             true when set done
   */
  public boolean setParentLock(Object Source, String className, boolean lockParent)
  {
    ClassDef objclass;

    errno = NO_ERROR;
    objclass = (ClassDef) index.get(className);
    if (objclass == null)
    {
      errno = CLASS_DOES_NOT_EXIST;
      return false;
    }
    objclass.setParentLock(lockParent);
    return true;
  }

  /**
   * Sets the fileSystemFolder flag.
   * @param Source       event source reference
   * @param className    class name key
   * @param b            true to set fileSystemFolder
   * @return             true when set done
   */
  public boolean setFileSystemFolder(Object Source, String className, boolean b)
  {
    ClassDef objclass;

    errno = NO_ERROR;
    objclass = (ClassDef) index.get(className);
    if( objclass == null )
    {
      errno = CLASS_DOES_NOT_EXIST;
      return false;
    }
    objclass.setFileSystemFolder(b);
    return true;
  }
  
  
  /**
   * Sets the linkToLastRev flag.
   * @param source        event source reference
   * @param className     class name key
   * @param linkToLastRev true to set linkToLastRev flag
   * @return              true when set done
   */
  public boolean setLinkToLastRev(Object source, String className, boolean linkToLastRev)
  {
    ClassDef objclass;

    errno = NO_ERROR;
    objclass = (ClassDef) index.get(className);
    if( objclass == null )
    {
      errno = CLASS_DOES_NOT_EXIST;
      return false;
    }
    objclass.setLinkToLastRev(linkToLastRev);
    return true;
  }

  /**
   * Sets the copyLinksOnCopy flag.
   * @param source          event source reference
   * @param className       class name key
   * @param copyLinksOnCopy true to set copyLinksOnCopy flag
   * @return                true when set done
   */
  public boolean setCopyLinksOnCopy(Object source, String className, boolean copyLinksOnCopy)
  {
    ClassDef objclass;

    errno = NO_ERROR;
    objclass = (ClassDef) index.get(className);
    if( objclass == null )
    {
      errno = CLASS_DOES_NOT_EXIST;
      return false;
    }
    objclass.setCopyLinksOnCopy(copyLinksOnCopy);
    return true;
  }

  /**
   * Gets the number of classes.
   * @return the size of the classes vector
   */
  public int getNumberOfClasses()
  {
    errno = NO_ERROR;
    // The count includes classes created but not committed and excludes classes marked for
    // deletion.
    return classes.size();
  }

  /**
   * Gets the class name of a class.
   * @param index    index in the classes vector
   * @return the class name
   */
  public String getName(int index)
  {
    ClassDef objclass;

    errno    = NO_ERROR;
    // elementAt throws for an index outside 0..size-1. "(null)" is returned only for a null
    // element.
    objclass = (ClassDef) classes.elementAt(index);
    return objclass!=null ? objclass.getName() : "(null)";
  }

  /**
   * Gets the index for a class name.
   * @param className name of the class to get the index
   * @return the index in the classes vector
   */
  public int getIndexOf(String className)
  {
    errno = NO_ERROR;
    // An unknown name gives a null lookup, and indexOf(null) then returns -1 because only ClassDef
    // objects are stored.
    return classes.indexOf(index.get(className));
  }

  /**
   * Gets the key of a class.
   * @param className name of the class to get the key
   * @return key of the class
   */
  public int getKey(String className)
  {
    ClassDef objclass;

    errno = NO_ERROR;
    objclass = (ClassDef) index.get(className);
    if( objclass == null )
    {
      errno = CLASS_DOES_NOT_EXIST;
      // Besides unknown names, a class created but not yet committed also returns -1. getLastError
      // tells the two cases apart.
      return -1;
    }
    return objclass.getKey();
  }

  /**
   * Gets the description of a class.
   * @param className name of the class to get the descr
   * @return descr of the class
   */
  public String getDescr(String className)
  {
    ClassDef objclass;

    errno = NO_ERROR;
    objclass = (ClassDef) index.get(className);
    if( objclass == null )
    {
      errno = CLASS_DOES_NOT_EXIST;
      return null;
    }
    return objclass.getDescr();
  }

  /**
   * Tests if the class files flag is set.
   * @param className name of the class to get the flag
   * @return true if files flag set
   */
  public boolean isFilesSet(String className)
  {
    ClassDef objclass;

    errno = NO_ERROR;
    objclass = (ClassDef) index.get(className);
    if( objclass == null )
    {
      errno = CLASS_DOES_NOT_EXIST;
      return false;
    }
    return objclass.isFilesSet();
  }

  /**
   * Tests if the class folder flag is set.
   * @param className name of the class to get the flag
   * @return true if folder flag set
   */
  public boolean isFolderSet(String className)
  {
    ClassDef objclass;

    errno = NO_ERROR;
    objclass = (ClassDef) index.get(className);
    if( objclass == null )
    {
      errno = CLASS_DOES_NOT_EXIST;
      return false;
    }
    return objclass.isFolderSet();
  }

  /**
   * Tests if the class parentLock flag is set.
   * @param className name of the class to get the flag
   * @return true if parentLock flag set
   */
  public boolean isParentLockSet(String className)
  {
    ClassDef objclass;

    errno = NO_ERROR;
    objclass = (ClassDef) index.get(className);
    if (objclass == null)
    {
      errno = CLASS_DOES_NOT_EXIST;
      return false;
    }
    return objclass.isParentLockSet();
  }

  /**
   * Tests if the class fileSystemFolder flag is set.
   * @param className     name of the class to get the flag
   * @return true if fileSystemFolder flag set
   */
  public boolean isFileSystemFolder(String className)
  {
    ClassDef objclass;

    errno = NO_ERROR;
    objclass = (ClassDef) index.get(className);
    if( objclass == null )
    {
      errno = CLASS_DOES_NOT_EXIST;
      return false;
    }
    return objclass.isFileSystemFolder();
  }


  /**
   * Tests if the class relation flag is set.
   * @param className name of the class to get the flag
   * @return true if relation flag set
   */
  public boolean isRelationSet(String className)
  {
    ClassDef objclass;

    errno = NO_ERROR;
    objclass = (ClassDef) index.get(className);
    if( objclass == null )
    {
      errno = CLASS_DOES_NOT_EXIST;
      return false;
    }
    return objclass.isRelationSet();
  }

  /**
   * Test is links link to latest version of objects.
   *
   * @param className   class name key
   * @return true when links link to the latest revision
   */
  public boolean isLinkToLastRevSet(String className)
  {
    ClassDef objclass;

    errno = NO_ERROR;
    objclass = (ClassDef) index.get(className);
    if( objclass == null )
    {
      errno = CLASS_DOES_NOT_EXIST;
      return false;
    }
    return objclass.isLinkToLastRevSet();
  }

  /**
   * Test is links are copies to the new object on a copy operation.
   *
   * @param className   class name key
   * @return true when links are copies on copy
   */
  public boolean isCopyLinksOnCopySet(String className)
  {
    ClassDef objclass;

    errno = NO_ERROR;
    objclass = (ClassDef) index.get(className);
    if( objclass == null )
    {
      errno = CLASS_DOES_NOT_EXIST;
      return false;
    }
    return objclass.isCopyLinksOnCopySet();
  }

  /**
   * Deletes the class from memory resources.
   * Actual deletion of records is delayed until commit operation.
   * @param source   event source reference
   * @param className class name to delete
   * @return         true on successful deletion
   */
  public boolean deleteClass(Object source, String className)
  {
    ClassDef objclass;

    errno    = NO_ERROR;
    objclass = (ClassDef) index.get(className);
    if( objclass == null )
    {
      errno = CLASS_DOES_NOT_EXIST;
      return false;
    }
    
    // Check if the class is in use.
    if (admin.isClassInUse(className))
    {
      errno = CLASS_IS_IN_USE;
      return false;
    }
    
    classes.removeElement(objclass);
    index.remove(className);
    // A class created in this session has no database row yet. It is only dropped from memory and
    // never reaches the delete list.
    if( !objclass.isCreated() )
    {
      objclass.setDeleted();
      deleted.add(objclass);
    }
    // event type 2: class removed
    fireClassAdminEvent(new ClassAdminEvent(source, ClassAdminEvent.CLASS_REMOVED, className));
    return true;
  }
  
  /**
   * @param selectedValues names of the classes to dump, or null for all classes sorted by description
   * @return class definitions including format info and relations
   */
  public RavaRavaDataData getDump(Object[] selectedValues)
  {
    RavaRavaDataData ret;
    ret = new RavaRavaDataData("Classes");
    
    // With no selection, all current classes are dumped in ascending description order. A given
    // selection keeps its own order.
    if (selectedValues == null)
    {
      ArrayList<ClassDef> al = new ArrayList(classes);
      // The comparator compares descriptions with String.compareTo, so the order is
      // case-sensitive, and a null description throws.
      Collections.sort(al, new ClassComparator());
      selectedValues = new String[al.size()];
      for (int x=0; x<al.size(); x++)
        selectedValues[x] = al.get(x).className;
    }
    for (int x=0; selectedValues != null && x<selectedValues.length; x++)
    {
      // Each selected value must be a String naming an existing class. Otherwise the lookup yields
      // null and the field reads below throw.
      ClassDef cd = (ClassDef)index.get((String)selectedValues[x]);
      RavaRavaDataData rrddClassDef;
      rrddClassDef = new RavaRavaDataData();
      rrddClassDef.add(new RavaStringData ("ClassName"       , cd.className));
      rrddClassDef.add(new RavaStringData ("ClassDescr"      , cd.classDescr));
      rrddClassDef.add(new RavaBooleanData("Files"           , cd.files));
      rrddClassDef.add(new RavaBooleanData("Folder"          , cd.folder));
      rrddClassDef.add(new RavaBooleanData("Relation"        , cd.relation));
      rrddClassDef.add(new RavaBooleanData("LinkToLastRev"   , cd.linkToLastRev));
      rrddClassDef.add(new RavaBooleanData("CopyLinksOnCopy" , cd.copyLinksOnCopy));
      rrddClassDef.add(new RavaBooleanData("FileSystemFolder", cd.fileSystemFolder));
      rrddClassDef.add(new RavaBooleanData("ParentLock"      , cd.parentLock));

      admin.getClassFormatAdmin().dumpClassFormats(rrddClassDef, (String)selectedValues[x]);
      admin.getClassRelationAdmin().dumpClassRelations(rrddClassDef, (String)selectedValues[x]);

      ret.add(rrddClassDef);
    }
    return ret;
  }

  /**
   * Internal class definition object.
   */
  private class ClassDef
  {
    public static final int ACTION_NONE   = 0;
    public static final int ACTION_CREATE = 1;
    public static final int ACTION_DELETE = 2;

    private int         action;
    private int       classKey;
    private String   className;
    private String    classDescr;
    private boolean    files;
    private boolean   folder; // folder flag
    private boolean   relation;
    private boolean   linkToLastRev;
    private boolean   copyLinksOnCopy;
    private boolean   fileSystemFolder;

    private String   origName;
    private String  origDescr;
    private boolean  origFiles;
    private boolean origFolder;
    private boolean origRelation;
    private boolean origLinkToLastRev;
    private boolean origCopyLinksOnCopy;

    private boolean parentLock;
    private boolean origParentLock  ;
    private boolean origFileSystemFolder;

    /**
     * Creates a new class definition with the given data.
     * @param action      action code to commit on modify
     * @param classKey    key of the class
     * @param className   name of the class
     * @param classDescr  description of the class
     * @param files       files flag
     * @param folder      folder flag
     * @param relation    relation flag
     * @param linkToLastRev links link to latest revisions
     * @param copyLinksOnCopy true when links are copied to the new object on a copy operation
     * @param parentLock  parent lock flag
     * @param fileSystemFolder file system folder flag
     */
    public ClassDef(int action, int classKey, String className, String classDescr, boolean files, boolean folder, boolean relation, boolean linkToLastRev, boolean copyLinksOnCopy,boolean parentLock,boolean fileSystemFolder)
    {
      this.action        = action;
      this.classKey      = classKey;
      this.className     = className;
      this.classDescr    = classDescr;
      this.files         = files;
      this.folder        = folder;
      this.relation      = relation;
      this.linkToLastRev      = linkToLastRev;
      this.copyLinksOnCopy    = copyLinksOnCopy;
      this.parentLock    = parentLock;
      this.fileSystemFolder    = fileSystemFolder;

      this.origName      = className;
      this.origDescr     = classDescr;
      this.origFiles     = files;
      this.origFolder    = folder;
      this.origRelation  = relation;
      this.origLinkToLastRev  = linkToLastRev;
      this.origCopyLinksOnCopy= copyLinksOnCopy;
      this.origParentLock= parentLock;
      this.origFileSystemFolder = fileSystemFolder;
    }

    /**
     * Sets a new class name.
     * @param className   class name to set
     */
    public void setName(String className)
    {
      this.className = className;
    }

    /**
     * Sets a new class description.
     * @param classDescr  class description
     */
    public void setDescr(String classDescr)
    {
      this.classDescr = classDescr;
    }

    /**
     * Sets the files flag.
     * @param files   files flag
     */
    public void setFiles(boolean files)
    {
      this.files = files;
    }

    /**
     * Sets the folder flag.
     * @param folder   folder flag
     */
    public void setFolder(boolean folder)
    {
      this.folder = folder;
    }

    /**
     * Sets the relation flag.
     * @param relation   relation flag
     */
    public void setRelation(boolean relation)
    {
      this.relation = relation;
    }

    /**
     * Sets the parentLock flag.
     * @param parentLock parentLock flag
     */
    public void setParentLock(boolean parentLock)
    {
      this.parentLock = parentLock;
    }

    /**
     * Sets the linkToLastRev flag.
     * @param linkToLastRev linkToLastRev flag
     */
    public void setLinkToLastRev(boolean linkToLastRev)
    {
      this.linkToLastRev = linkToLastRev;
    }

    /**
     * Sets the copyLinksOnCopy flag.
     * @param copyLinksOnCopy copyLinksOnCopy flag
     */
    public void setCopyLinksOnCopy(boolean copyLinksOnCopy)
    {
      this.copyLinksOnCopy = copyLinksOnCopy;
    }

    /**
     * Set FileSystemFolder flag.
     * @param b value to assign
     */
    public void setFileSystemFolder(boolean b)
    {
      this.fileSystemFolder = b;
    }

    /**
     * Gets the class key.
     * @return class key
     */
    public int getKey()
    {
      return this.classKey;
    }

    /**
     * Gets the class name.
     * @return class name
     */
    public String getName()
    {
      return this.className;
    }

    /**
     * Gets the class description.
     * @return class description
     */
    public String getDescr()
    {
      return this.classDescr;
    }

    /**
     * Tests if the class files flag is set.
     * @return true when files set
     */
    public boolean isFilesSet()
    {
      return this.files;
    }

    /**
     * Tests if the class folder flag is set.
     * @return true when folder set
     */
    public boolean isFolderSet()
    {
      return this.folder;
    }

    /**
     * Tests if the class parent lock flag is set.
     * @return true when parentLock set
     */
    public boolean isParentLockSet()
    {
      return this.parentLock;
    }

    /**
     * Tests if the class FileSystemFolder flag is set.
     * @return true when fileSystemFolder set
     */
    public boolean isFileSystemFolder()
    {
      return this.fileSystemFolder;
    }

    /**
     * Tests if the class relation flag is set.
     * @return true when relation set
     */
    public boolean isRelationSet()
    {
      return this.relation;
    }

    /**
     * Test if links within this class link to the latest revision.
     * @return true when links link to the latest revision
     */
    public boolean isLinkToLastRevSet()
    {
      return this.linkToLastRev;
    }

    /**
     * Test if links within this class are copies to the new object on a copy operation.
     * @return true when links are copies on copy
     */
    public boolean isCopyLinksOnCopySet()
    {
      return this.copyLinksOnCopy;
    }

    /**
     * Tests if the action is creation.
     * @return true when the class is not committed and created
     */
    public boolean isCreated()
    {
      return (this.action == ACTION_CREATE);
    }

    /**
     * Tests if the action is deletion.
     * @return true when the class is not committed and delete
     */
    public boolean isDeleted()
    {
      return (this.action == ACTION_DELETE);
    }

    /**
     * Tests if the class is modified form the last committed state.
     * @return true when the class is modified
     */
    public boolean isModified()
    {
      if( className==null || classDescr==null )
        return false;
      // Any pending create or delete counts as a modification without comparing fields.
      if( action!=ACTION_NONE )
        return true;
      if( !className.equals(origName) )
        return true;
      if( !classDescr.equals(origDescr) )
        return true;
      if( files != origFiles )
        return true;
      if( folder != origFolder )
        return true;
      if( relation != origRelation )
        return true;
      if( linkToLastRev != origLinkToLastRev )
        return true;
      if( copyLinksOnCopy != origCopyLinksOnCopy )
        return true;
      if( parentLock != origParentLock )
        return true;
      if( fileSystemFolder != origFileSystemFolder )
        return true;

      return false;
    }

    /**
     * Creates the class definition.
     * @return true when successful
     */
    public boolean create()
    {
      String stmt;

      errno = NO_ERROR;
      // 18: class key sequence
      classKey = admin.getNextSequenceValue(18);
      if( classKey == -1 )
      {
        // errno here is the field of the enclosing ClassAdmin, because ClassDef is an inner class.
        errno = GET_NEXT_KEY_FAILED;
        return false;
      }
      stmt  = "INSERT INTO ClassDef(ClassKey,ClassName,ClassDescr,Files,Folder,Relation,LinkToLastRev,CopyLinksOnCopy, LockParent, FileSystemFolder) VALUES(";
      stmt += SQLStringFilter.getString(classKey  ) + ",";
      stmt += SQLStringFilter.getString(className   ) + ",";
      stmt += SQLStringFilter.getString(classDescr  ) + ",";
      stmt += SQLStringFilter.getString(files       ) + ",";
      stmt += SQLStringFilter.getString(folder      ) + ",";
      stmt += SQLStringFilter.getString(relation    ) + ",";
      stmt += SQLStringFilter.getString(linkToLastRev    ) + ",";
      stmt += SQLStringFilter.getString(copyLinksOnCopy  ) + ",";
      stmt += SQLStringFilter.getString(this.parentLock  ) + ",";
      stmt += SQLStringFilter.getString(this.fileSystemFolder  ) + ")";
      if( !admin.executeUpdate(stmt) )
      {
        errno = EXECUTE_UPDATE_FAILED;
        return false;
      }
      return true;
    }

    /**
     * Deletes the class definition.
     * @return true when successful
     */
    public boolean delete()
    {
      String stmt;

      // Rows are identified by ClassKey, so a rename does not affect which row is deleted or
      // updated.
      stmt  = "DELETE FROM ClassDef WHERE ClassKey=";
      stmt += SQLStringFilter.getString(classKey);
      if( !admin.executeUpdate(stmt) )
      {
        errno = EXECUTE_UPDATE_FAILED;
        return false;
      }
      return true;
    }

    /**
     * Modifies the entry data of the class definition.
     * @returns true on successful modification
     */
    public boolean modify()
    {
      String stmt;

      stmt  = "UPDATE ClassDef SET ClassName=";
      stmt += SQLStringFilter.getString(className  ) + ",";
      stmt += "ClassDescr=" + SQLStringFilter.getString(classDescr )+ ",";
      stmt += "Files=" + SQLStringFilter.getString(files      )     + ",";
      stmt += "Folder=" + SQLStringFilter.getString(folder      )   + ",";
      stmt += "Relation=" + SQLStringFilter.getString(relation    ) + ",";
      stmt += "LinkToLastRev=" + SQLStringFilter.getString(linkToLastRev) + ",";
      stmt += "CopyLinksOnCopy=" + SQLStringFilter.getString(copyLinksOnCopy) + ",";
      stmt += "LockParent=" + SQLStringFilter.getString(parentLock  ) + ", ";
      stmt += "FileSystemFolder=" + SQLStringFilter.getString(fileSystemFolder  )+ " ";
      // The WHERE uses the key, so a renamed class updates its existing row instead of creating a
      // new one.
      stmt += "WHERE ClassKey=" + SQLStringFilter.getString(classKey );
      if( !admin.executeUpdate(stmt) )
      {
        errno = EXECUTE_UPDATE_FAILED;
        return false;
      }
      return true;
    }

    /**
     * Sets the committed flag and creates committed state variables.
     */
    public void postcommit()
    {
      action           = ACTION_NONE;
      origName         = className;
      origDescr        = classDescr;
      origFiles        = files;
      origFolder       = folder;
      origRelation     = relation;
      origLinkToLastRev     = linkToLastRev;
      origCopyLinksOnCopy   = copyLinksOnCopy;
      origParentLock   = parentLock  ;
      origFileSystemFolder  = fileSystemFolder;
    }

    /**
     * Restores the committed state of the definition in memory.
     */
    public void restoreOriginal()
    {
      action        = ACTION_NONE;
      className     = origName;
      classDescr    = origDescr;
      files         = origFiles;
      folder        = origFolder;
      relation      = origRelation;
      linkToLastRev = origLinkToLastRev;
      copyLinksOnCopy = origCopyLinksOnCopy;
      parentLock    = origParentLock;
      fileSystemFolder   = origFileSystemFolder;
    }

    /**
     * Marks the class to be deleted on commit.
     */
    public void setDeleted()
    {
      action = ACTION_DELETE;
    }
  }

  /**
   * Tests if the administration data contains modifications.
   * @return true when modifications exist in the administration data
   */
  public boolean isModified()
  {
    ClassDef objclass;

    errno = NO_ERROR;
    if( deleted.size() > 0 )
      return true;
    for(int i=0; i<classes.size(); i++)
    {
      objclass = (ClassDef) classes.elementAt(i);
      if( objclass.isModified() )
        return true;
    }
    return false;
  }

  /**
   * Commits all modifications in the class administration data
   * to database. On failure the last error code is set.
   * @returns true on successful commit
   */
  public boolean commit()
  {
    ClassDef objclass;

    errno = NO_ERROR;
    // Nothing is written when there are no pending changes. Deletes run before any insert or
    // update.
    if( !isModified() )
      return true;
    // delete first
    for(int i=0; i<deleted.size(); i++)
    {
      objclass = (ClassDef) deleted.elementAt(i);
      // Commit stops at the first failed statement. Statements already executed stay executed, and
      // no in-memory state is changed here, so getLastError tells which step failed.
      if( !objclass.delete() )
        return false;
    }
    for(int i=0; i<classes.size(); i++)
    {
      objclass = (ClassDef) classes.elementAt(i);
      // A created class is only inserted, never also updated, because the insert already carries
      // its current values.
      if( objclass.isCreated() )
      {
        if( !objclass.create() ) // created commit operations overrides modified
          return false;
      }
      else if( objclass.isModified() )
      {
        if( !objclass.modify() )
          return false;
      }
    }
    // Commit does not reset the pending state. Until postcommit runs, created classes keep
    // ACTION_CREATE, so a second commit would insert them again with new keys.
    return true;
  }

  /**
   * Sets the committed state as current.
   */
  public void postcommit()
  {
    ClassDef objclass;

    deleted.removeAllElements();
    for(int i=0; i<classes.size(); i++)
    {
      objclass = (ClassDef) classes.elementAt(i);
      objclass.postcommit();
    }
  }

  /**
   * Removes all modifications and restores the state of the
   * administration data to the last committed one.
   */
  public void rollback()
  {
    ClassDef objclass;

    errno = NO_ERROR;
    // remove all created
    for(int i=0; i<classes.size(); i++)
    {
      objclass = (ClassDef) classes.elementAt(i);
      if( objclass.isCreated() )
      {
        // Removing shifts the following elements down by one, so the counter is stepped back to
        // revisit the same position.
        classes.removeElementAt(i);
        // A created class has no committed state to restore, so it is dropped from both the vector
        // and the index.
        index.remove(objclass.getName());
        i--;
      }
      else
      {
        if( index.get(objclass.getName()) == objclass )
          index.remove(objclass.getName());
        objclass.restoreOriginal();
        index.put(objclass.getName(),objclass);
      }
    }
    // Put all deleted back to normal
    for(int i=0; i<deleted.size(); i++)
    {
      objclass = (ClassDef) deleted.elementAt(i);
      if( objclass.isDeleted() )
      {
        // The committed values are restored before the index put, so the class is indexed again
        // under its committed name.
        objclass.restoreOriginal();
        // Same shift correction as above, for the delete list.
        deleted.remove(objclass);
        classes.add(objclass);
        index.put(objclass.getName(),objclass);
        i--;
      }
    }
  }

  /**
   * Adds a new class admin listener.
   * @param listener   class admin listener to add
   */
  public void addClassAdminListener(ClassAdminListener listener)
  {
    // The listener vector is the same object passed to the constructor, so adding or removing here
    // also changes it for the caller.
    listeners.add(listener);
  }

  /**
   * Removes a class admin listener.
   * @param listener   class admin listener to remove
   */
  public void removeClassAdminListener(ClassAdminListener listener)
  {
    listeners.remove(listener);
  }

  /**
   * Fires a new class admin event.
   * @param event class admin event to fire
   */
  private void fireClassAdminEvent(ClassAdminEvent event)
  {
    ClassAdminListener listener;

    for(int i=0; i<listeners.size(); i++)
    {
      listener = (ClassAdminListener) listeners.elementAt(i);
      // Type codes match the calls above: 1 added, 2 removed, 3 changed. Any other type is
      // ignored.
      switch( event.getType() )
      {
        case ClassAdminEvent.CLASS_ADDED:
          listener.classAdded(event);
          break;
        case ClassAdminEvent.CLASS_CHANGED:
          listener.classChanged(event);
          break;
        case ClassAdminEvent.CLASS_REMOVED:
          listener.classRemoved(event);
          break;
      }
    }
  }

  /**
   * Gets the last error code set by an operation in this class.
   * Error code is reset whenever a successful operation executes.
   * @return last error code
   */
  public int getLastError()
  {
    // Every public operation except postcommit and the listener methods resets the code first.
    // This includes the setters, not only the get-operations.
    return errno;
  }

  /**
  * Orders class definitions by description.
  */
  private class ClassComparator implements Comparator<ClassDef>
  {

    public int compare(ClassDef  t1, ClassDef  t2)
    {
      if( t1==null && t2==null ) return 0;
      if( t1==null ) return -1;
      // Any negative result means t1 orders first. A null definition sorts before non-null ones
      // only when it is the first argument.
      if( t2==null ) return -2;
      return t1.classDescr.compareTo(t2.classDescr);
    }
  }
}
