/*
 * Keeps an editable in-memory list of class names for each type name, loaded from the TypeClass
 * table at construction, and writes changes back on demand. Three maps share the same type-name
 * keys: hashByType holds the working lists that the public methods and the class and type
 * listeners edit, origByType is the baseline that isModified and commit compare against, and
 * readByType is the snapshot that rollback restores. The expected cycle is to edit, then call
 * commit to issue DELETE and INSERT statements for each changed type, then call postcommit to make
 * the working lists the new baseline, or call rollback to discard the edits. Adding, removing and
 * renaming classes in a working list fire events to the registered TypeClassAdminListener objects,
 * and failures are reported through a last-error code read with getLastError.
 */
package com.sytaza.app.dms.layers.layer5.admin.logic;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.interlayer.DataObject;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.ClassAdminEvent;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.ClassAdminListener;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.TypeAdminEvent;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.TypeAdminListener;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.TypeClassAdminEvent;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.TypeClassAdminListener;
import com.sytaza.app.dms.layers.modules.SQLStringFilter;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.RavaStringData;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class TypeClassAdmin {

  public static final String ROOT = "";
  public static final int NO_ERROR = 0;
  public static final int CLASS_EXISTS = 1;
  public static final int CLASS_DOES_NOT_EXIST = 2;
  public static final int EXECUTE_UPDATE_FAILED = 3;
  public static final int GET_NEXT_KEY_FAILED = 4;
  public static final int INVALID_ACTION_CODE = 5;
  public static final int INVALID_CLASS_NAME = 6;

  private AdminController adminCtl;
  /**
   * Working copy mapping a type name to an ordered Vector of class names; the list order becomes
   * the ClassOrder written by commit.
   */
  private Hashtable hashByType;
  /**
   * Baseline for change detection; it is rebuilt by postcommit and rollback and re-keyed by
   * renameType.
   */
  private Hashtable origByType;
  /**
   * Snapshot of the state at load or at the last postcommit, used only by rollback to rebuild the
   * other two maps.
   */
  private Hashtable readByType;
  /**
   * The Vector passed to the constructor is kept, not copied, so listeners added here also appear
   * in the caller's Vector.
   */
  private Vector listeners;
  /**
   * Last-error code, one of the constants above; most public methods reset it to NO_ERROR on
   * entry.
   */
  private int errno;

  /**
   * Loads the stored assignments and then subscribes to class and type changes, so the working
   * lists follow renames and deletions made through adminCtl.
   */
  public TypeClassAdmin(final AdminController adminCtl, Vector listeners) {
    this.adminCtl = adminCtl;
    hashByType = new Hashtable();
    origByType = new Hashtable();
    readByType = new Hashtable();
    this.listeners = listeners;
    errno = NO_ERROR;

    // Read all type classes into memory
    final DataObject records[] =
      adminCtl.executeQuery("SELECT TypeKey,TypeClass.ClassKey,ClassDef.ClassName FROM TypeClass " +
        DMSConstants.DB_LEFT_OUTER_JOIN +
        " ClassDef ON ClassDef.ClassKey=TypeClass.ClassKey ORDER BY ClassOrder");
    // Rows arrive sorted by ClassOrder, so each type's list is built in its stored order. A row is
    // skipped when its type key has no name, or when the outer join returns a null class name
    // because no ClassDef row matches.
    for (int i = 0; i < records.length; i++) {
      int col = 0;
      int typeKey = ((Integer) records[i].getCol(col++)).intValue();
      String typeName = adminCtl.getTypeName(typeKey);
      int classKey = ((Integer) records[i].getCol(col++)).intValue();
      String className = (String) records[i].getCol(col++);
      if (typeName != null && className != null) {
        Vector vectClasses = (Vector) hashByType.get(typeName);
        if (vectClasses == null) {
          vectClasses = new Vector();
          hashByType.put(typeName, vectClasses);
        }

        Vector origClasses = (Vector) origByType.get(typeName);
        if (origClasses == null) {
          origClasses = new Vector();
          origByType.put(typeName, origClasses);
        }

        Vector readClasses = (Vector) readByType.get(typeName);
        if (readClasses == null) {
          readClasses = new Vector();
          readByType.put(typeName, readClasses);
        }

        // Each of the three maps gets its own Vector, so later edits to the working list do not
        // reach the baseline or the snapshot.
        vectClasses.add(className);
        origClasses.add(className);
        readClasses.add(className);
      }
    }

    // add listener to watch type and class changes so it can propagate
    adminCtl.addClassAdminListener(new ClassAdminListener() {
      public void classAdded(ClassAdminEvent evt) {
        // doesn't do anything
      }
      public void classRemoved(ClassAdminEvent evt) {
        removeTypeClassesByClass(evt.getSource(), evt.getClassName());
      }
      public void classChanged(ClassAdminEvent evt) {
        renameClass(evt.getSource(), evt.getClassName(), evt.getNewName());
      }
    });
    adminCtl.addTypeAdminListener(new TypeAdminListener() {
      public void typeAdded(TypeAdminEvent evt) {
        // doesn't do anything
      }
      public void typeRemoved(TypeAdminEvent evt) {
        removeTypeClassesByType(evt.getSource(), evt.getTypeName());
      }
      public void typeChanged(TypeAdminEvent evt) {
        renameType(evt.getSource(), evt.getTypeName(), evt.getNewName());
      }
    });
  }

  /**
   * Removes the first occurrence of the class from every type that lists it and fires one
   * TYPE_CLASS_REMOVED event for each type affected.
   */
  private void removeTypeClassesByClass(Object source,
                                        String className) {
    Enumeration e = hashByType.keys();
    while (e.hasMoreElements()) {
      String typeName = (String) e.nextElement();
      Vector vectClasses = (Vector) hashByType.get(typeName);
      if (vectClasses != null) {
        int index = vectClasses.indexOf(className);
        if (index != -1) {
          vectClasses.removeElementAt(index);
          fireTypeClassAdminEvent(
            new TypeClassAdminEvent(source,
              TypeClassAdminEvent.TYPE_CLASS_REMOVED, typeName, className));
        }
      }
    }
  }

  /**
   * Replaces the old name in place, keeping its position, so the ClassOrder written at commit
   * stays the same.
   */
  private void renameClass(Object source,
                           String className,
                           String newName) {
    Enumeration e = hashByType.keys();
    while (e.hasMoreElements()) {
      String typeName = (String) e.nextElement();
      Vector vectClasses = (Vector) hashByType.get(typeName);
      if (vectClasses != null) {
        int index = vectClasses.indexOf(className);
        if (index != -1) {
          vectClasses.setElementAt(newName, index);
          fireTypeClassAdminEvent(
            new TypeClassAdminEvent(source,
              TypeClassAdminEvent.CLASS_CHANGED, typeName,
              className, newName));
        }
      }
    }
  }

  /**
   * Empties the type's list from the end and fires one event per class; the empty Vector stays in
   * the map.
   */
  private void removeTypeClassesByType(Object source,
                                      String typeName) {
    Vector vectClasses = (Vector) hashByType.get(typeName);
    if (vectClasses == null) {
      return;
    }

    while (vectClasses.size() > 0) {
      String className = (String) vectClasses.lastElement();
      vectClasses.removeElementAt(vectClasses.size() - 1);
      fireTypeClassAdminEvent(
        new TypeClassAdminEvent(source,
          TypeClassAdminEvent.TYPE_CLASS_REMOVED, typeName, className));
    }
  }

  /**
   * Copies the classes under the new name, where each add fires TYPE_CLASS_ADDED with this object
   * as the source, then drops the old working entry and moves the baseline to the new name. If the
   * new name already had classes, the copied ones are appended after them and duplicates are
   * skipped.
   */
  private void renameType(Object source,
                          String typeName,
                          String newName) {
    copyClassesFromTypeToType(typeName, newName);
    hashByType.remove(typeName);

    Vector origData = (Vector) origByType.get(typeName);
    if (origData == null) {
      origData = new Vector();
    }

    // An empty baseline is created when the old type had none, so the new name is still tracked by
    // isModified and commit.
    origByType.put(newName, origData);
    origByType.remove(typeName);
  }

  /**
   * Creates the type's list on first use and appends new classes at the end; a duplicate returns
   * false with CLASS_EXISTS and leaves the list unchanged.
   */
  public boolean addClassToType(Object source,
                                String typeName,
                                String className) {
    errno = NO_ERROR;
    Vector vectClasses = (Vector) hashByType.get(typeName);
    if (vectClasses == null) {
      vectClasses = new Vector();
      hashByType.put(typeName, vectClasses);
    } else {
      if (vectClasses.contains(className)) {
        errno = CLASS_EXISTS;
        return false;
      }
    }

    vectClasses.add(className);
    fireTypeClassAdminEvent(
      new TypeClassAdminEvent(source,
        TypeClassAdminEvent.TYPE_CLASS_ADDED, typeName, className));
    return true;
  }

  /**
   * Returns false with CLASS_DOES_NOT_EXIST when the type has no list or the list lacks the class.
   */
  public boolean removeClassFromType(Object source,
                                     String typeName,
                                     String className) {
    errno = NO_ERROR;
    Vector vectClasses = (Vector) hashByType.get(typeName);
    if (vectClasses != null && vectClasses.contains(className)) {
      vectClasses.remove(className);
      fireTypeClassAdminEvent(
        new TypeClassAdminEvent(source,
          TypeClassAdminEvent.TYPE_CLASS_REMOVED, typeName, className));
      return true;
    }

    errno = CLASS_DOES_NOT_EXIST;
    return false;
  }

  /**
   * Appends each source class to the target through addClassToType, so duplicates are skipped and
   * errno reflects only the last add. Copying a type onto itself adds nothing, because every class
   * is already present.
   */
  public void copyClassesFromTypeToType(String typeFrom, String typeTo) {
    Vector vectFrom = (Vector) hashByType.get(typeFrom);
    if (vectFrom == null) {
      return;
    }

    for (int x = 0; x < vectFrom.size(); x++) {
      addClassToType(this, typeTo, (String) vectFrom.get(x));
    }
  }

  public void copyClassesFromOldToNewTypeName(String oldTypeName, String newTypeName) {
    copyClassesFromTypeToType(oldTypeName, newTypeName);
  }

  public int getNumberOfClasses(String typeName) {
    errno = NO_ERROR;
    Vector typeClasses = (Vector) hashByType.get(typeName);
    if (typeClasses == null) {
      return 0;
    }
    return typeClasses.size();
  }

  /**
   * A result of -1 with CLASS_DOES_NOT_EXIST means the type has no list; -1 with NO_ERROR means
   * the type exists but does not contain the class.
   */
  public int getIndexOf(String typeName, String className) {
    errno = NO_ERROR;
    Vector typeClasses = (Vector) hashByType.get(typeName);
    if (typeClasses == null) {
      errno = CLASS_DOES_NOT_EXIST;
      return -1;
    }
    return typeClasses.indexOf(className);
  }

  public String getClassName(String typeName, int index) {
    errno = NO_ERROR;
    Vector typeClasses = (Vector) hashByType.get(typeName);
    if (typeClasses == null) {
      errno = CLASS_DOES_NOT_EXIST;
      return null;
    }
    // An index outside 0 to size-1 makes Vector.elementAt throw ArrayIndexOutOfBoundsException
    // instead of setting errno.
    return (String) typeClasses.elementAt(index);
  }

  /**
   * Returns the live working Vector when one exists, so a caller's edits to it fire no events. For
   * an unknown type it returns a new empty Vector that is not stored in the map.
   */
  public Vector getTypeClasses(String typeName) {
    errno = NO_ERROR;
    Vector typeClasses = (Vector) hashByType.get(typeName);
    if (typeClasses == null) {
      return new Vector();
    }
    return typeClasses;
  }

  /**
   * Builds the union of type names from the baseline and the working map and treats a missing list
   * as empty. Vector.equals compares element by element in order, so a baseline of [A,B] against a
   * working list of [B,A] counts as modified.
   */
  public boolean isModified() {
    errno = NO_ERROR;

    Vector typeNames = new Vector();
    Enumeration e = origByType.keys();
    while (e.hasMoreElements()) {
      String typeName = (String) e.nextElement();
      if (!typeNames.contains(typeName)) {
        typeNames.add(typeName);
      }
    }

    e = hashByType.keys();
    while (e.hasMoreElements()) {
      String typeName = (String) e.nextElement();
      if (!typeNames.contains(typeName)) {
        typeNames.add(typeName);
      }
    }

    for (int i = 0; i < typeNames.size(); i++) {
      String typeName = (String) typeNames.elementAt(i);
      Vector origClasses = (Vector) origByType.get(typeName);
      Vector vectClasses = (Vector) hashByType.get(typeName);

      if (origClasses == null) {
        origClasses = new Vector();
      }

      if (vectClasses == null) {
        vectClasses = new Vector();
      }

      if (!origClasses.equals(vectClasses)) {
        return true;
      }
    }

    return false;
  }

  /**
   * Rewrites only the types whose working list differs from the baseline. The first failed
   * statement returns false with EXECUTE_UPDATE_FAILED, and statements issued before it have
   * already run. The maps are not changed here, so postcommit must be called afterwards to adopt
   * the new state.
   */
  public boolean commit() {
    errno = NO_ERROR;
    if (!isModified()) {
      return true;
    }

    Vector typeNames = new Vector();
    typeNames.addAll(origByType.keySet());
    Enumeration e = hashByType.keys();
    while (e.hasMoreElements()) {
      String typeName = (String) e.nextElement();
      if (!typeNames.contains(typeName)) {
        typeNames.add(typeName);
      }
    }

    for (int i = 0; i < typeNames.size(); i++) {
      String typeName = (String) typeNames.elementAt(i);
      Vector vectClasses = (Vector) hashByType.get(typeName);
      Vector origClasses = (Vector) origByType.get(typeName);

      if (vectClasses == null) {
        vectClasses = new Vector();
      }

      if (origClasses == null) {
        origClasses = new Vector();
      }

      if (!vectClasses.equals(origClasses)) {
        // get typekey for this type name
        int typeKey = adminCtl.getTypeKey(typeName);
        // A type name with no key is skipped without setting errno.
        if (typeKey == -1) {
          continue;
        }

        // delete classes related to this type
        if (origClasses.size() > 0) {
          // All stored rows for the type are deleted and then re-inserted, which is how a
          // reordering is saved; the delete is skipped when the baseline list is empty.
          String stmt = "DELETE FROM TypeClass WHERE TypeKey=" + SQLStringFilter.getString(typeKey);
          if (!adminCtl.executeUpdate(stmt)) {
            errno = EXECUTE_UPDATE_FAILED;
            return false;
          }
        }

        // insert new classes
        for (int j = 0; j < vectClasses.size(); j++) {
          String className = (String) vectClasses.elementAt(j);
          int classKey = adminCtl.getClassKey(className);
          if (classKey == -1) {
            continue;
          }

          // ClassOrder is the 1-based list position, and a class skipped for lacking a key still
          // uses up its position. For example, [A, X, B] with X unknown stores A at 1 and B at 3.
          String stmt = "INSERT INTO TypeClass(TypeKey,ClassKey,ClassOrder) " +
            "VALUES(" + SQLStringFilter.getString(typeKey) +
            "," +
            SQLStringFilter.getString(classKey) +
            "," +
            SQLStringFilter.getString(j + 1) + ")";
          if (!adminCtl.executeUpdate(stmt)) {
            errno = EXECUTE_UPDATE_FAILED;
            return false;
          }
        }
      }
    }

    return true;
  }

  /**
   * Makes copies of the working lists the new baseline and the new rollback snapshot; types whose
   * lists are empty are left out of both.
   */
  public void postcommit() {
    errno = NO_ERROR;

    origByType.clear();
    readByType.clear();
    Enumeration e = hashByType.keys();
    while (e.hasMoreElements()) {
      String typeName = (String) e.nextElement();
      Vector vectClasses = (Vector) hashByType.get(typeName);
      if (vectClasses != null && vectClasses.size() > 0) {
        origByType.put(typeName, new Vector(vectClasses));
        readByType.put(typeName, new Vector(vectClasses));
      }
    }
  }

  /**
   * Rebuilds the working lists and the baseline from copies of the snapshot, discarding every edit
   * made since load or since the last postcommit; no events are fired.
   */
  public void rollback() {
    errno = NO_ERROR;

    hashByType.clear();
    origByType.clear();
    Enumeration e = readByType.keys();
    while (e.hasMoreElements()) {
      String typeName = (String) e.nextElement();
      Vector vectClasses = (Vector) readByType.get(typeName);
      if (vectClasses != null && vectClasses.size() > 0) {
        hashByType.put(typeName, new Vector(vectClasses));
        origByType.put(typeName, new Vector(vectClasses));
      }
    }
  }

  public void addTypeClassAdminListener(TypeClassAdminListener listener) {
    listeners.add(listener);
  }

  public void removeTypeClassAdminListener(TypeClassAdminListener listener) {
    listeners.remove(listener);
  }

  /**
   * The listener count is read on every pass, and an event type not covered by the switch reaches
   * no listener.
   */
  private void fireTypeClassAdminEvent(TypeClassAdminEvent evt) {
    for (int i = 0; i < listeners.size(); i++) {
      TypeClassAdminListener listener =
        (TypeClassAdminListener) listeners.elementAt(i);
      switch (evt.getType()) {
        case TypeClassAdminEvent.TYPE_CLASS_ADDED:
          listener.typeClassAdded(evt);
          break;
        case TypeClassAdminEvent.TYPE_CLASS_REMOVED:
          listener.typeClassRemoved(evt);
          break;
        case TypeClassAdminEvent.CLASS_CHANGED:
          listener.classChanged(evt);
          break;
        case TypeClassAdminEvent.TYPE_CHANGED:
          listener.typeChanged(evt);
          break;
        case TypeClassAdminEvent.CLASSES_SWAPPED:
          listener.classesSwapped(evt);
          break;
      }
    }
  }

  public int getLastError() {
    return errno;
  }

  /**
   * Each entry has a null name and the class name as its value, in the type's list order; an
   * unknown type gives an empty result.
   */
  public RavaRavaDataData dumpClasses(String typeName) {
    // Returns RavaRavaDataData compatible with cut/copy/paste
    final RavaRavaDataData ret = new RavaRavaDataData("Classes");

    Vector typeClasses = (Vector) hashByType.get(typeName);
    if (typeClasses != null) {
      Enumeration e = typeClasses.elements();
      while (e.hasMoreElements()) {
        final String className = (String) e.nextElement();
        ret.add(new RavaStringData(null, className));
      }
    }

    return ret;
  }

  /**
   * Adds each pasted class that has a class key through addClassToType, so classes already present
   * are skipped. A class with no key is not added; instead "Class: " plus its name is appended to
   * missing. Classes are processed in the order that getRavaDataNames returns them.
   */
  public void pasteClasses(RavaRavaDataData rrdd, String typeName, Vector missing) {
    Iterator iter = rrdd.getRavaDataNames();
    while (iter.hasNext()) {
      final String className = ((RavaStringData) rrdd.get((String) iter.next())).getSearchValue();
      if (adminCtl.getClassKey(className) >= 0) {
        addClassToType(this, typeName, className);
      } else {
        missing.add("Class: " + className);
      }
    }
  }

}
