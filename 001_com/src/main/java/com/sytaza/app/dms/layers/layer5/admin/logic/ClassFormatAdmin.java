/*
 * Keeps an in-memory copy of the class-to-format links stored in the ClassFmt table, lets callers
 * add, remove, copy and rename links, and writes pending changes back in a transaction. The
 * constructor loads the rows through a join and subscribes to class and format administration
 * events, so removing or renaming a class or format carries over to its links. Each link carries a
 * pending action (none, create or delete): edits only change actions or names, commit turns
 * pending actions into INSERT or DELETE statements, and postcommit or rollback then settles the
 * list. Additions, removals and renames are announced to the listener vector, and getLastError
 * reports the errno left by the last call.
 */
package com.sytaza.app.dms.layers.layer5.admin.logic;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.interlayer.DataObject;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.ClassAdminEvent;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.ClassAdminListener;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.ClassFormatAdminEvent;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.ClassFormatAdminListener;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.FormatAdminEvent;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.FormatAdminListener;
import com.sytaza.app.dms.layers.modules.SQLStringFilter;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.RavaStringData;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

// provides format - class relationship administration
public class ClassFormatAdmin {

  /**
   * Error codes kept in errno and read through getLastError; most public operations reset errno to
   * NO_ERROR before doing their work.
   */
  public static final int INVALID_ARGUMENTS =           -1;
  public static final int NO_ERROR =                    0;
  public static final int CLASS_FORMAT_DOES_NOT_EXIST = 2;

  // class fmt can not be saved to database
  public static final int EXECUTE_UPDATE_FAILED = 3;


  /**
   * Supplies query and update execution, class and format key lookups, and registration for class
   * and format events.
   */
  private AdminController admin;

  /**
   * Holds ClassFmt records, including ones flagged for deletion, which stay in the list until
   * postcommit drops them.
   */
  private Vector classFormats;

  /**
   * The vector passed in by the caller is used as is, so listeners added or removed here also
   * change the caller's vector.
   */
  private Vector listeners;

  /**
   * Set by most operations and by ClassFmt.commit, which writes EXECUTE_UPDATE_FAILED here when a
   * statement fails.
   */
  private int errno;

  public ClassFormatAdmin( AdminController admin, Vector listeners ) {

    this.admin =     admin;
    this.classFormats =  new Vector();
    this.listeners = listeners;

    errno = NO_ERROR;

    // read class format information from the database
    DataObject[] data = admin.executeQuery( "SELECT ClassFmt.ClassKey,ClassDef.ClassName," +
                                            "ClassFmt.FmtKey,FmtDef.FmtDescr " +
                                    "FROM ClassFmt " +
                                    DMSConstants.DB_LEFT_OUTER_JOIN + " ClassDef ON ClassDef.ClassKey=ClassFmt.ClassKey " +
                                    DMSConstants.DB_LEFT_OUTER_JOIN + " FmtDef ON FmtDef.FmtKey=ClassFmt.FmtKey" );

    for( int i = 0; i < data.length; i++ ) {

      // Columns are read in SELECT order (ClassKey, ClassName, FmtKey, FmtDescr); col advances
      // after each read.
      int col = 0;

      int classKey = ( (Integer) data[i].getCol( col++ ) ).intValue();
      String className = (String) data[i].getCol( col++ );
      int fmtKey = ( (Integer) data[i].getCol( col++ ) ).intValue();
      String fmtName = (String) data[i].getCol( col++ );

      // skip corrupt data -- the class or format key has no matching definition
      if( className == null || fmtName == null ) {
        continue;
      }

      // Loaded rows already exist in the database, so ACTION_NONE makes commit issue no statement
      // for them.
      ClassFmt classFmt = new ClassFmt(
                              ClassFmt.ACTION_NONE,
                              classKey,
                              className,
                              fmtKey,
                              fmtName );

      classFormats.add( classFmt );
    }

    // register for class administration events
    admin.addClassAdminListener(
      new ClassAdminListener() {

        public void classAdded( ClassAdminEvent event ) {
          // nothing to do
        }

        // Cascades a class removal to every link of that class, passing on the event's source.
        public void classRemoved( ClassAdminEvent event ) {
          removeClassFormats( event.getSource(), event.getClassName() );
        }

        // Renames the class in every link so later lookups by the new name still find its formats.
        public void classChanged( ClassAdminEvent event ) {
          renameClass( event.getSource(), event.getClassName(), event.getNewName() );
        }
      } );

    // register for format administration events
    admin.addFormatAdminListener(
      new FormatAdminListener() {

        public void formatAdded( FormatAdminEvent event ) {
          // nothing to do
        }

        // Cascades a format removal to every link of that format across all classes.
        public void formatRemoved( FormatAdminEvent event ) {
          removeFormatClasses( event.getSource(), event.getFormatName() );
        }

        // Renames the format in every link, passing on the event's original source.
        public void formatChanged( FormatAdminEvent event ) {
          renameFormat( event.getSource(), event.getFormatName(), event.getNewName() );
        }
      } );
  }

  /**
   * Each active format of fromClass goes through addClassFormat, which does not duplicate an
   * existing pair and fires one added event per format; a class with no formats copies nothing.
   */
  public void copyFormats( Object source, String fromClass, String toClass ) {

    Vector formats = getClassFormats( fromClass );

    // nothing to copy
    if( formats == null ) {
      return;
    }

    Enumeration enume = formats.elements();
    while( enume.hasMoreElements() ) {
      addClassFormat( source, toClass, (String) enume.nextElement() );
    }
  }


  /**
   * Builds a new Vector on each call holding the format names linked to className, leaving out
   * records flagged for deletion; an unknown or null className gives an empty Vector.
   */
  public Vector getClassFormats( String className ) {

    errno = NO_ERROR;

    Vector formats = new Vector();

    for( int i = 0; i < classFormats.size(); i++ ) {

      ClassFormatAdmin.ClassFmt classFmt = (ClassFormatAdmin.ClassFmt) classFormats.elementAt( i );

      // if the class format has been deleted
      if( classFmt.isDeleted() ) {
        continue;
      }

      if( classFmt.getClassName().equals( className ) ) {
        formats.add( classFmt.getFormatName() );
      }
    }

    return formats;
  }

  /**
   * Always returns true. An existing pair is not duplicated, but an added event is still fired; a
   * new pair is stored with ACTION_CREATE and unknown keys, which commit resolves by name.
   */
  public boolean addClassFormat( Object source, String className, String fmtName ) {

    errno = NO_ERROR;

    // check if the class format relationship already exists
    for( int i = 0; i < classFormats.size(); i++ ) {

      ClassFormatAdmin.ClassFmt classFmt = (ClassFormatAdmin.ClassFmt) classFormats.elementAt( i );

      if( classFmt.getClassName().equals( className ) &&
          classFmt.getFormatName().equals( fmtName ) ) {

        // make sure that the format is not flagged
        // for deletion and return (success)
        if( classFmt.isDeleted() ) {
          // Only stored records can be flagged deleted, because records still waiting for creation
          // are dropped instead, so clearing the flag restores the stored link without any
          // statement.
          classFmt.rollback();
        }
        fireClassFormatAdminEvent( new ClassFormatAdminEvent(
                                       source,
                                       ClassFormatAdminEvent.CLASS_FORMAT_ADDED, // class format added
                                       className,
                                       fmtName ) );
        return true;
      }
    }

    // Keys stay INVALID_KEY here because only names are known; commit looks them up through admin.
    ClassFmt classFmt = new ClassFmt(
                                    ClassFmt.ACTION_CREATE,
                                    ClassFmt.INVALID_KEY,
                                    className,
                                    ClassFmt.INVALID_KEY,
                                    fmtName );

    classFormats.add( classFmt );

    fireClassFormatAdminEvent( new ClassFormatAdminEvent(
                                   source,
                                   ClassFormatAdminEvent.CLASS_FORMAT_ADDED, // class format added
                                   className,
                                   fmtName ) );

    return true;
  }

  /**
   * A null name acts as a wildcard, e.g. (src, "A", null) matches every link of class A. One
   * removed event fires per matched record, carrying the arguments as passed, including a null.
   * Returns false only when both names are null.
   */
  public boolean removeClassFormat( Object source, String className, String fmtName ) {

    errno = NO_ERROR;

    // at least one value is required
    if( className == null && fmtName == null ) {
      errno = INVALID_ARGUMENTS;
      return false;
    }

    for( int i = 0; i < classFormats.size(); i++ ) {

      ClassFmt classFmt = (ClassFmt) classFormats.elementAt( i );

      if( ( className == null || classFmt.getClassName().equals( className ) ) && 
          ( fmtName == null || classFmt.getFormatName().equals( fmtName ) ) ) {

        // if the class format still is waiting to be created
        if( classFmt.isCreated() ) {
          // remove the class format
          classFormats.remove( classFmt );
          // remove shifts later elements left, so stepping i back keeps the next record from being
          // skipped.
          i--;
        }
        else {
          // else let the class format be deleted within the next transaction
          classFmt.setDeleted();
        }

        fireClassFormatAdminEvent( new ClassFormatAdminEvent(
                                       source, 
                                       ClassFormatAdminEvent.CLASS_FORMAT_REMOVED, // class format removed
                                       className,
                                       fmtName ) );
      }
    }

    return true;
  }

  // remove all formats that belong to the className
  // if the class is to be removed
  public boolean removeClassFormats( Object source, String className ) {
    // A null format name matches every format of the class.
    return removeClassFormat( source, className, null );
  }

  // remove the given format from this class 
  public boolean removeFormatClass( Object source, String formatName, String className ) {
    return removeClassFormat( source, className, formatName );
  }

  // remove this format from all class definitions
  // if the format is to be removed
  public boolean removeFormatClasses( Object source, String formatName ) {
    // Passes a null class name, so the format's link to every class matches.
    return removeFormatClass( source, formatName, null );
  }

  /**
   * Renames every matching record, including flagged ones, so a record still waiting for creation
   * resolves its key under the new name at commit. The changed event fires even if no record
   * matched.
   */
  public void renameClass( Object source, String className, String newName ) {

    // adapt changes to all formats
    for( int i = 0; i < classFormats.size(); i++ ) {

      ClassFmt classFmt = (ClassFmt) classFormats.elementAt( i );

      if( classFmt.getClassName().equals( className ) ) {
        classFmt.setClassName( newName );
      }
    }

    fireClassFormatAdminEvent( new ClassFormatAdminEvent(
                                   source, 
                                   ClassFormatAdminEvent.CLASS_CHANGED, // class changed
                                   className,
                                   newName ) );
  }

  /**
   * Works like renameClass but on format names; the FORMAT_CHANGED event carries the old and new
   * format names.
   */
  public void renameFormat( Object source, String formatName, String newName ) {

    // adapt changes to all class definitions
    for( int i = 0; i < classFormats.size(); i++ ) {

      ClassFmt classFmt = (ClassFmt) classFormats.elementAt( i );

      if( classFmt.getFormatName().equals( formatName ) ) {
        classFmt.setFormatName( newName );
      }
    }

    fireClassFormatAdminEvent( new ClassFormatAdminEvent(
                                   source, 
                                   ClassFormatAdminEvent.FORMAT_CHANGED, // format changed
                                   formatName,
                                   newName ) );
  }

  /**
   * Appends a "Formats" child holding one unnamed string entry per active format of the class;
   * nothing is appended when the class has none.
   */
  protected void dumpClassFormats( RavaRavaDataData rrddClassDef, String className ) {

    Vector formats = getClassFormats( className );
    if( formats != null && formats.size() > 0 ) {

      RavaRavaDataData rrddFormats = new RavaRavaDataData( "Formats" );

      Enumeration enume = formats.elements();
      while( enume.hasMoreElements() ) {
        rrddFormats.add( new RavaStringData( null, (String) enume.nextElement() ) );
      }

      rrddClassDef.add( rrddFormats );
    }
  }

  /**
   * Each entry is cast to RavaStringData and its search value is taken as a format name, added
   * with this object as the event source; pairs already present are not duplicated.
   */
  public void pasteClassFormats( RavaRavaDataData rrddFormats, String className ) {

    Iterator iter = rrddFormats.getRavaDataNames();
    while( iter.hasNext() ) {

      RavaStringData rsd = (RavaStringData) rrddFormats.get( (String) iter.next() );

      addClassFormat( this, className, rsd.getSearchValue() );
    }
  }

  // ********************************************************
  // PRIVATE CLASS
  // ********************************************************

  private class ClassFmt {

    /**
     * Marks a key not known yet; commit replaces it with a key looked up by name.
     */
    public static final int INVALID_KEY =       -1;

    // valid action types
    public static final int ACTION_NONE =       0;
    public static final int ACTION_CREATE =     1;
    public static final int ACTION_DELETE =     2;

    /**
     * ACTION_NONE means the record matches the database, ACTION_CREATE means an INSERT is pending,
     * ACTION_DELETE means a DELETE is pending and the record is hidden from getClassFormats.
     */
    private int action;

    private int classKey;
    private String className;

    private int fmtKey;
    private String fmtName;

    public ClassFmt( int action, int classKey, String className, int fmtKey, String fmtName ) {

      this.action =     action;

      this.classKey =   classKey;
      this.className =  className;

      this.fmtKey =     fmtKey;
      this.fmtName =    fmtName;
    }

    // ********************************************************
    // INTERFACE
    // ********************************************************

    public void setClassName( String className ) {
      this.className = className;
    }

    public void setFormatName( String fmtName ) {
      this.fmtName = fmtName;
    }

    public String getClassName() {
      return className;
    }

    public String getFormatName() {
      return fmtName;
    }

    // ********************************************************
    // STATUS INFORMATION
    // ********************************************************

    public boolean isCreated() {
      return( action == ACTION_CREATE );
    }

    public boolean isDeleted() {
      return( action == ACTION_DELETE );
    }

    /**
     * True for both pending actions, i.e. whenever commit has a statement to run.
     */
    public boolean isModified() {
      return( action != ACTION_NONE );
    }

    // ********************************************************
    // TRANSACTION MANAGEMENT
    // ********************************************************

    public boolean commit() {

      // does the class format require a database action?
      if( !isModified() ) {
        return true;
      }

      // Only records added in this session carry INVALID_KEY; resolved keys are kept in the
      // fields, so a repeated commit does not look them up again.
      if( classKey == INVALID_KEY ) {
        classKey = admin.getClassKey( className );
      }

      if( fmtKey == INVALID_KEY ) {
        fmtKey = admin.getFormatKey( fmtName );
      }

      // commit local changes to the database
      String stmt;

      // Any action other than create or delete leaves stmt null, which the check below treats as
      // nothing to run.
      switch( action ) {

        case ACTION_CREATE:
          stmt = "INSERT INTO ClassFmt(ClassKey,FmtKey) VALUES(" +
                      SQLStringFilter.getString( classKey ) + "," +
                      SQLStringFilter.getString( fmtKey ) + ")";
          break;

        case ACTION_DELETE:
          stmt = "DELETE FROM ClassFmt WHERE ClassKey=" +
                      SQLStringFilter.getString( classKey ) + " AND FmtKey=" +
                      SQLStringFilter.getString( fmtKey );
          break;

        default:
          stmt = null;
          break;
      }

      // On failure the action is left unchanged, so the record stays pending for a retry or a
      // rollback.
      if( stmt != null && !admin.executeUpdate( stmt ) ) {
        errno = EXECUTE_UPDATE_FAILED;
        return false;
      }

      return true;
    }

    /**
     * Called by the outer postcommit only for records not flagged deleted; those are removed from
     * the list instead.
     */
    public void postcommit() {
      action = ACTION_NONE;
    }

    /**
     * For a record flagged deleted this restores it as an active link; names changed by renames
     * are not restored.
     */
    public void rollback() {
      action = ACTION_NONE;
    }

    public void setDeleted() {
      action = ACTION_DELETE;
    }
  }

  // ********************************************************
  // TRANSACTION MANAGEMENT (INTERFACE)
  // ********************************************************

  public boolean isModified() {

    // True as soon as any record still has a pending create or delete.
    errno = NO_ERROR;

    for( int i = 0; i < classFormats.size(); i++ ) {

      ClassFmt classFmt = (ClassFmt) classFormats.elementAt( i );

      // at least one format is dirty
      if( classFmt.isModified() ) {
        return true;
      }
    }

    return false;
  }

  /**
   * Records are committed in list order. The first failing statement returns false with errno
   * EXECUTE_UPDATE_FAILED; later records are not written, and earlier ones are already in the
   * database but keep their pending flags until postcommit or rollback.
   */
  public boolean commit() {

    errno = NO_ERROR;

    for( int i = 0; i < classFormats.size(); i++ ) {

      ClassFmt classFmt = (ClassFmt) classFormats.elementAt( i );
      if( !classFmt.commit() ) {
        return false;
      }
    }

    return true;
  }

  /**
   * Settles the list after commit: records flagged deleted are dropped (stepping i back after each
   * removal), all others return to ACTION_NONE.
   */
  public void postcommit() {

    errno = NO_ERROR;

    for( int i = 0; i < classFormats.size(); i++ ) {

      ClassFmt classFmt = (ClassFmt) classFormats.elementAt( i );

      // if the classFmt has been deleted then remove the record
      // from the class administration
      if( classFmt.isDeleted() ) {
        classFormats.remove( classFmt );
        i--;
      }
      else {
        classFmt.postcommit();
      }
    }
  }

  /**
   * Drops records created in this session and restores records flagged for deletion; renamed names
   * stay as they are, since only the action is reset.
   */
  public void rollback() {

    errno = NO_ERROR;

    for( int i = 0; i < classFormats.size(); i++ ) {

      ClassFmt classFmt = (ClassFmt) classFormats.elementAt( i );

      // remove all class formats that have been flagged for creation during this session
      if( classFmt.isCreated() ) {
        classFormats.remove( classFmt );
        i--;
      }
      else {
        classFmt.rollback();
      }
    }
  }

  // ********************************************************
  // LISTENER MANAGEMENT
  // ********************************************************

  public void addClassFormatAdminListener( ClassFormatAdminListener listener ) {
    // Vector.add accepts duplicates, so a listener added twice receives each event twice; remove
    // takes out only one occurrence.
    listeners.add( listener );
  }

  public void removeClassFormatAdminListener( ClassFormatAdminListener listener ) {
    listeners.remove( listener );
  }

  /**
   * Calls the method matching the event type on each listener in vector order on the calling
   * thread; an unknown type calls nothing.
   */
  private void fireClassFormatAdminEvent( ClassFormatAdminEvent event ) {

    for( int i = 0; i < listeners.size(); i++ ) {

      ClassFormatAdminListener listener = (ClassFormatAdminListener) listeners.elementAt( i );

      switch( event.getType() ) {

        case ClassFormatAdminEvent.CLASS_FORMAT_ADDED: // class format added
          listener.classFormatAdded( event );
          break;

        case ClassFormatAdminEvent.CLASS_FORMAT_REMOVED: // class format removed
          listener.classFormatRemoved( event );
          break;

        case ClassFormatAdminEvent.CLASS_CHANGED: // class changed
          listener.classChanged( event );
          break;

        case ClassFormatAdminEvent.FORMAT_CHANGED: // format changed
          listener.formatChanged( event );
          break;
      }
    }
  }

  // returns last error of previous command executed
  public int getLastError() {
    // Reflects only the most recent call that set errno; copyFormats, the rename methods and the
    // listener methods do not reset it.
    return errno;
  }
}
