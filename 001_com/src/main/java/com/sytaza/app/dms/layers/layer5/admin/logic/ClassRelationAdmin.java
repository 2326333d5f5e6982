/*
 * Keeps an in-memory list of class relations, each a class name paired with a parent and a child
 * class name, loaded from the ClassRel table. Callers stage additions, deletions and changes to
 * this list, and the staged changes are written to the database on commit. Each entry carries a
 * pending action of none, create or delete, and edits only change these flags or the list. commit
 * turns the flags into INSERT or DELETE statements. After that, postcommit clears the flags and
 * drops deleted entries, while rollback drops created entries and clears the rest. Listeners are
 * notified of each staged change, the constructor subscribes to the controller's class events so
 * removed or renamed classes are reflected here, and errno records the outcome of the last
 * operation that set it.
 */
package com.sytaza.app.dms.layers.layer5.admin.logic;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.interlayer.DataObject;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.ClassAdminEvent;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.ClassAdminListener;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.ClassRelationAdminEvent;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.ClassRelationAdminListener;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.RavaStringData;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

public class ClassRelationAdmin {

    /**
     * These codes are left in errno by an operation and returned by getLastError; most public
     * calls reset errno to NO_ERROR first.
     */
    public static final int NO_ERROR=                   0;
    public static final int RELATION_EXISTS=            1;
    public static final int RELATION_DOES_NOT_EXIST=    2;
    public static final int EXECUTE_UPDATE_FAILED=      3;
    public static final int INVALID_ACTION_CODE=        5;
    public static final int INVALID_CLASS_NAME=         6;


    private AdminController admin;
    /**
     * Holds every known relation as ClassRel, including staged creates and deletes. Deleted
     * entries stay in the list until postcommit so that commit can issue their DELETE.
     */
    private Vector relations;
    /**
     * This is the caller's Vector itself, not a copy, so listeners added through either reference
     * land in the same list.
     */
    private Vector listeners;
    private int errno;


    /**
     * Loads every stored relation with its names resolved, removes orphan rows, then subscribes to
     * class events. The admin controller must already be able to run queries when this runs.
     */
    public ClassRelationAdmin(AdminController admin,Vector listeners) {
        DataObject[] data;
        this.admin=admin;
        this.relations=new Vector();
        this.listeners=listeners;
        this.errno=NO_ERROR;

        // Get all class relations from database
        data=admin.executeQuery("SELECT ClassRel.ClassKey,r.ClassName,ClassRel.ParentClassKey,p.ClassName,ClassRel.ChildClassKey,c.ClassName FROM ClassRel "+DMSConstants.DB_LEFT_OUTER_JOIN+" ClassDef r ON r.ClassKey=ClassRel.ClassKey "+DMSConstants.DB_LEFT_OUTER_JOIN+" ClassDef p ON p.ClassKey=ClassRel.ParentClassKey "+DMSConstants.DB_LEFT_OUTER_JOIN+" ClassDef c ON c.ClassKey=ClassRel.ChildClassKey ORDER BY r.ClassName,p.ClassName,c.ClassName");
        // This flag makes the warning print at most once per load, however many orphan rows are
        // found.
        boolean orphans=false;
        for(int i=0;i<data.length;i++) {
            // The left outer joins keep rows whose keys no longer match a ClassDef row. In those
            // rows the name columns come back null while the key columns still hold the stored
            // keys.
            int classKey=((Integer)data[i].getCol(0)).intValue();
            String className=(String)data[i].getCol(1);
            int parentKey=((Integer)data[i].getCol(2)).intValue();
            String parentName=(String)data[i].getCol(3);
            int childKey=((Integer)data[i].getCol(4)).intValue();
            String childName=(String)data[i].getCol(5);
            if (className==null || parentName==null || childName==null) {
              // One or more classes have been removed
              if (!orphans) {
                System.out.println("WARNING! Removing orphan(s) in ClassRel!");
                orphans=true;
              }
              // Orphan rows are deleted in the database at once rather than staged for commit.
              admin.executeUpdate("DELETE FROM ClassRel WHERE ClassKey="+classKey+" AND ParentClassKey="+parentKey+" AND ChildClassKey="+childKey,true,true);
            } else {
              // Loaded rows start with ACTION_NONE and their real keys, so commit issues no SQL
              // for them.
              ClassRel relation=new ClassRel(ClassRel.ACTION_NONE,classKey,className,parentKey,parentName,childKey,childName);
              this.relations.add(relation);
            }
        }

        // Class additions are ignored here. A removal stages the deletion of every relation that
        // names the class in any role, and a rename rewrites those names in place.
        admin.addClassAdminListener(new ClassAdminListener() {
            public void classAdded(ClassAdminEvent event) {
            }
            public void classRemoved(ClassAdminEvent event) {
              removeClassRelations(event.getSource(),event.getClassName());
            }
            public void classChanged(ClassAdminEvent event) {
              renameClass(event.getSource(),event.getClassName(),event.getNewName());
            }
        });
    }
    /**
     * Stages a copy of each live relation of class from under class to, keeping its parent and
     * child names. Each copy goes through createClassRelation, so a pair already present under to
     * is skipped with RELATION_EXISTS, and errno ends up reflecting only the last copy.
     */
    public void copyRelations(Object source,String from,String to) {
      Vector relDefs;
      ClassRel cr;

      relDefs=getClassRelDefs(from);
      if (relDefs==null) return;
      Enumeration enume=relDefs.elements();
      while(enume.hasMoreElements()) {
        cr=(ClassRel)enume.nextElement();
        createClassRelation(source,to,cr.parentName,cr.childName);
      }
    }
    /**
     * A relation that is staged for deletion is revived by clearing its action instead of adding a
     * second entry, so the list holds at most one entry per (class, parent, child) triple. For
     * example, deleting a loaded relation and then creating it again leaves one ACTION_NONE entry,
     * and commit then issues no SQL for it.
     */
    public boolean createClassRelation(Object source,String className,String parentName,String childName) {
        ClassRel relation;

        this.errno=NO_ERROR;
        relation=findClassRel(className,parentName,childName);
        if (relation!=null && !relation.isDeleted()) {
            this.errno=RELATION_EXISTS;
            return false;
        } else {
            if (relation==null) {
                // Keys of -1 are looked up by name at commit time through checkKeys.
                relation=new ClassRel(ClassRel.ACTION_CREATE,-1,className,-1,parentName,-1,childName);
                this.relations.add(relation);
            } else {
                relation.action=ClassRel.ACTION_NONE;
            }
            // 1: relation added
            fireClassRelationAdminEvent(new ClassRelationAdminEvent(source, ClassRelationAdminEvent.RELATION_ADDED,className,parentName,childName));
            return true;
        }
    }
    /**
     * An entry that was only staged for creation is dropped outright, because the database never
     * held it. A stored entry is flagged instead, so that commit issues its DELETE.
     */
    public boolean deleteClassRelation(Object source,String className,String parentName,String childName) {
        ClassRel relation;

        this.errno=NO_ERROR;
        relation=findClassRel(className,parentName,childName);
        if (relation==null || relation.isDeleted()) {
            this.errno=RELATION_DOES_NOT_EXIST;
            return false;
        } else {
            if (relation.isCreated()) {
               relations.remove(relation);
            } else {
               relation.action=ClassRel.ACTION_DELETE;
            }
            // 2: relation removed
            fireClassRelationAdminEvent(new ClassRelationAdminEvent(source, ClassRelationAdminEvent.RELATION_REMOVED,className,parentName,childName));
            return true;
        }
    }
    /**
     * Moves a relation to a new parent and/or child by retiring the old entry and creating or
     * reviving the target entry, using the same staging rules as create and delete. A null new
     * name keeps the old one. Both lookups run before anything changes, so a call that fails
     * leaves the list untouched.
     */
    public boolean setClassRelation(Object source,String className,String parentName,String childName,String newParentName,String newChildName) {
        ClassRel relation1;
        ClassRel relation2;

        this.errno=NO_ERROR;
        if (newParentName==null) newParentName=parentName;
        if (newChildName==null) newChildName=childName;
        // Moving a relation onto itself succeeds without any change or event.
        if (newParentName.equals(parentName) && newChildName.equals(childName)) return true;

        relation1=findClassRel(className,parentName,childName);
        if (relation1==null || relation1.isDeleted()) {
             this.errno=RELATION_DOES_NOT_EXIST;
             return false;
        }
        relation2=findClassRel(className,newParentName,newChildName);
        if (relation2!=null && !relation2.isDeleted()) {
             this.errno=RELATION_EXISTS;
             return false;
        }
        if (relation1.isCreated()) {
             relations.remove(relation1);
        } else {
             relation1.action=ClassRel.ACTION_DELETE;
        }
        if (relation2==null) {
            relation2=new ClassRel(ClassRel.ACTION_CREATE,-1,className,-1,newParentName,-1,newChildName);
            this.relations.add(relation2);
        } else {
            relation2.action=ClassRel.ACTION_NONE;
        }
        // 4: parent changed, 5: child changed, 3: both changed
        if (newChildName.equals(childName)) {
             fireClassRelationAdminEvent(new ClassRelationAdminEvent(source,ClassRelationAdminEvent.RELATION_PARENT_CHANGED,className,parentName,childName,newParentName));
        } else {
          if (newParentName.equals(parentName)) {
               fireClassRelationAdminEvent(new ClassRelationAdminEvent(source,ClassRelationAdminEvent.RELATION_CHILD_CHANGED,className,parentName,childName,newChildName));
          } else {
               fireClassRelationAdminEvent(new ClassRelationAdminEvent(source,ClassRelationAdminEvent.RELATION_CHANGED,className,parentName,childName,newParentName,newChildName));
          }
        }
        return true;
    }
    public boolean setClassRelationParent(Object source,String className,String parentName,String childName,String newParentName) {
        // A null child keeps the current one, so only the parent moves.
        return this.setClassRelation(source,className,parentName,childName,newParentName,null);
    }
    public boolean setClassRelationChild(Object source,String className,String parentName,String childName,String newChildName) {
        // A null parent keeps the current one, so only the child moves.
        return this.setClassRelation(source,className,parentName,childName,null,newChildName);
    }
    /**
     * Returns the distinct parent names of live relations of className in list order. Loaded rows
     * follow the query's name ordering, and staged ones are appended after them.
     */
    public Vector getClassRelationParents(String className) {
        Vector v=new Vector();
        ClassRel relation;

        Iterator i=this.relations.iterator();
        while(i.hasNext()) {
            relation=(ClassRel)i.next();
            if (!relation.isDeleted() && relation.className.equals(className) && !v.contains(relation.parentName)) v.add(relation.parentName);
        }
        return v;
    }
    /**
     * Returns the distinct child names of live relations matching both className and parentName,
     * in list order.
     */
    public Vector getClassRelationChildren(String className,String parentName) {
        Vector v=new Vector();
        ClassRel relation;

        Iterator i=this.relations.iterator();
        while(i.hasNext()) {
            relation=(ClassRel)i.next();
            if (!relation.isDeleted() && relation.className.equals(className) && relation.parentName.equals(parentName) && !v.contains(relation.childName)) v.add(relation.childName);
        }
        return v;
    }
    /**
     * Returns the live ClassRel entries themselves, not copies, and never returns null; the result
     * is empty when the class has no relations.
     */
    public Vector getClassRelDefs(String className) {
      Vector ret=new Vector();
      ClassRel rel;

      Enumeration enume=relations.elements();
      while(enume.hasMoreElements()) {
        rel=(ClassRel)enume.nextElement();
        if (!rel.isDeleted() && rel.className.equals(className)) ret.add(rel);
      }
      return ret;
    }
    /**
     * Matches the class in any of the three roles, including entries already staged for deletion.
     * It uses the iterator's remove so that dropping created entries does not break the scan, and
     * it fires one RELATION_REMOVED event per match.
     */
    private void removeClassRelations(Object source,String className) {
        ClassRel relation;

        Iterator i=this.relations.iterator();
        while(i.hasNext()) {
            relation=(ClassRel)i.next();
            if (relation.className.equals(className) || relation.parentName.equals(className) || relation.childName.equals(className)) {
                if (relation.isCreated()) {
                    i.remove();
                } else {
                    relation.action=ClassRel.ACTION_DELETE;
                }
                fireClassRelationAdminEvent(new ClassRelationAdminEvent(source, ClassRelationAdminEvent.RELATION_REMOVED,relation.className,relation.parentName,relation.childName));
            }
        }
    }
    /**
     * Only names change here; stored keys stay as they were, so a loaded entry still targets its
     * original row at commit. One CLASS_CHANGED event fires even when no relation named the class.
     */
    private void renameClass(Object source,String className,String newName) {
        ClassRel relation;

        Iterator i=this.relations.iterator();
        while(i.hasNext()) {
            relation=(ClassRel)i.next();
            if (relation.className.equals(className)) relation.className=newName;
            if (relation.parentName.equals(className)) relation.parentName=newName;
            if (relation.childName.equals(className)) relation.childName=newName;
        }
        // 6: class renamed
        fireClassRelationAdminEvent(new ClassRelationAdminEvent(source, ClassRelationAdminEvent.CLASS_CHANGED,className,newName));
    }
    /**
     * Returns the first exact match on all three names, deleted entries included, so each caller
     * checks isDeleted itself.
     */
    private ClassRel findClassRel(String className,String parentName,String childName) {
        ClassRel relation;

        Iterator i=this.relations.iterator();
        while(i.hasNext()) {
            relation=(ClassRel)i.next();
            if (relation.className.equals(className) && relation.parentName.equals(parentName) && relation.childName.equals(childName)) return relation;
        }
        return null;
    }

    /**
     * Appends a "Relations" node holding one Parent/Child pair per live relation to the given
     * class definition node. Nothing is added when the class has no relations.
     */
    protected void dumpClassRelations(RavaRavaDataData rrddClassDef,String className) {
      Vector relDefs;
      RavaRavaDataData rrddRelations;

      relDefs=getClassRelDefs(className);
      if (relDefs!=null && relDefs.size()>0) {
          rrddRelations=new RavaRavaDataData("Relations");
          Enumeration enume=relDefs.elements();
          while(enume.hasMoreElements()) {
            ClassRel cr=(ClassRel)enume.nextElement();
            RavaRavaDataData rrdd=new RavaRavaDataData();
            rrdd.add(new RavaStringData("Parent",cr.parentName));
            rrdd.add(new RavaStringData("Child",cr.childName));
            rrddRelations.add(rrdd);
          }
          rrddClassDef.add(rrddRelations);
      }

    }
    /**
     * Reads the Parent and Child string values from each named entry and stages them as relations
     * of className, with this instance as the event source. Duplicate pairs are rejected by
     * createClassRelation, and errno reflects only the last pair.
     */
    public void pasteClassFormats(RavaRavaDataData rrddFormats,String className) {
      Iterator iter;
      RavaRavaDataData rrdd;

      iter=rrddFormats.getRavaDataNames();
      while(iter.hasNext()) {
        rrdd=(RavaRavaDataData)rrddFormats.get((String)iter.next());
        createClassRelation(this,className,((RavaStringData)rrdd.get("Parent")).getSearchValue(),((RavaStringData)rrdd.get("Child")).getSearchValue());
      }
    }


    /**
     * An inner, non-static class, so that commit and checkKeys can reach the outer admin
     * controller and errno. Key fields hold -1 until they are resolved.
     */
    private class ClassRel {
        public static final int ACTION_NONE=0;
        public static final int ACTION_CREATE=1;
        public static final int ACTION_DELETE=2;

        private int action;
        private int classKey;
        private String className;
        private int parentKey;
        private String parentName;
        private int childKey;
        private String childName;

        public ClassRel(int action,int classKey,String className,int parentKey,String parentName,int childKey,String childName) {
            this.action=action;
            this.classKey=classKey;
            this.className=className;
            this.parentKey=parentKey;
            this.parentName=parentName;
            this.childKey=childKey;
            this.childName=childName;
        }
        /**
         * ACTION_NONE succeeds without running any SQL; an unknown action fails with
         * INVALID_ACTION_CODE.
         */
        public boolean commit() {
            switch(this.action) {
                case ACTION_NONE:   return true;
                case ACTION_CREATE: return this.create();
                case ACTION_DELETE: return this.delete();
                default:            ClassRelationAdmin.this.errno=INVALID_ACTION_CODE;
                                    return false;
            }
        }
        /**
         * Resolves each key still at -1 or below through the controller's name lookup and caches
         * it on the entry, so later commits skip the lookup. The method fails with
         * INVALID_CLASS_NAME if any of the three keys stays at -1 or below after the lookup.
         */
        private boolean checkKeys() {
            if (this.classKey<=-1) this.classKey=ClassRelationAdmin.this.admin.getClassKey(this.className);
            if (this.parentKey<=-1) this.parentKey=ClassRelationAdmin.this.admin.getClassKey(this.parentName);
            if (this.childKey<=-1) this.childKey=ClassRelationAdmin.this.admin.getClassKey(this.childName);
            if (this.classKey<=-1 || this.parentKey<=-1 || this.childKey<=-1) {
               ClassRelationAdmin.this.errno=INVALID_CLASS_NAME;
               return false;
            }
            return true;
        }
        private boolean create() {
            String stmt;

            if (!this.checkKeys()) return false;
            // The statement is built only from the three resolved integer keys.
            stmt="INSERT INTO ClassRel(ClassKey,ParentClassKey,ChildClassKey) VALUES("+this.classKey+","+this.parentKey+","+this.childKey+")";
            if (!ClassRelationAdmin.this.admin.executeUpdate(stmt)) {
                ClassRelationAdmin.this.errno=EXECUTE_UPDATE_FAILED;
                return false;
            } else {
                return true;
            }
        }
        private boolean delete() {
            String stmt;

            if (!this.checkKeys()) return false;
            stmt="DELETE FROM ClassRel WHERE ClassKey="+this.classKey+" AND ParentClassKey="+this.parentKey+" AND ChildClassKey="+this.childKey;
            if (!ClassRelationAdmin.this.admin.executeUpdate(stmt)) {
                ClassRelationAdmin.this.errno=EXECUTE_UPDATE_FAILED;
                return false;
            } else {
                return true;
            }
        }
        public void postcommit() {
            // Runs after a successful write, so that a later commit does not repeat the statement.
            this.action=ClassRel.ACTION_NONE;
        }
        public boolean isModified() {
            return this.action!=ClassRel.ACTION_NONE;
        }
        public boolean isCreated() {
            return this.action==ClassRel.ACTION_CREATE;
        }
        public boolean isDeleted() {
            return this.action==ClassRel.ACTION_DELETE;
        }
    }

    /**
     * Returns true as soon as any entry has a pending create or delete.
     */
    public boolean isModified() {
        this.errno=NO_ERROR;
        for(int i=0;i<this.relations.size();i++) {
            if (((ClassRel)this.relations.get(i)).isModified()) return true;
        }
        return false;
    }
    /**
     * Writes entries in list order and stops at the first failure, leaving that entry's errno.
     * Statements for earlier entries have already run by then, and every flag stays set until
     * postcommit or rollback is called.
     */
    public boolean commit() {
        this.errno=NO_ERROR;
        for(int i=0;i<this.relations.size();i++) {
            if (!((ClassRel)this.relations.get(i)).commit()) return false;
        }
        return true;
    }
    /**
     * Meant to follow a successful commit: deleted entries leave the list and the rest return to
     * ACTION_NONE.
     */
    public void postcommit() {
        ClassRel relation;

        this.errno=NO_ERROR;
        Iterator i=this.relations.iterator();
        while(i.hasNext()) {
            relation=(ClassRel)i.next();
            if (relation.isDeleted()) i.remove(); else relation.postcommit();
        }
    }
    /**
     * Undoes staged changes in memory only. Created entries are dropped and deleted ones are
     * revived to ACTION_NONE, while names rewritten by renameClass stay as they are.
     */
    public void rollback() {
        ClassRel relation;

        this.errno=NO_ERROR;
        Iterator i=this.relations.iterator();
        while(i.hasNext()) {
            relation=(ClassRel)i.next();
            if (relation.isCreated()) i.remove(); else relation.postcommit();
        }
    }
    public void addClassRelationAdminListener(ClassRelationAdminListener listener) {
        this.listeners.add(listener);
    }
    public void removeClassRelationAdminListener(ClassRelationAdminListener listener) {
        this.listeners.remove(listener);
    }
    /**
     * Dispatches on the event type to the matching listener method, calling listeners in list
     * order; unknown types are ignored.
     */
    private void fireClassRelationAdminEvent(ClassRelationAdminEvent event) {
        ClassRelationAdminListener listener;
        for(int i=0;i<this.listeners.size();i++) {
           listener=(ClassRelationAdminListener)this.listeners.elementAt(i);
           switch(event.getType()) {
               case ClassRelationAdminEvent.RELATION_ADDED:  listener.classRelationAdded(event);
                        break;
               case ClassRelationAdminEvent.RELATION_REMOVED:  listener.classRelationRemoved(event);
                        break;
               case ClassRelationAdminEvent.RELATION_CHANGED:  listener.classRelationChanged(event);
                        break;
               case ClassRelationAdminEvent.RELATION_PARENT_CHANGED:  listener.classRelationParentChanged(event);
                        break;
               case ClassRelationAdminEvent.RELATION_CHILD_CHANGED:  listener.classRelationChildChanged(event);
                        break;
               case ClassRelationAdminEvent.CLASS_CHANGED:  listener.classChanged(event);
                        break;
               default: break;
           }
        }
    }
    /**
     * Reports the code from the last call that set errno; the query methods leave it unchanged.
     */
    public int getLastError() {
        return this.errno;
    }
}
