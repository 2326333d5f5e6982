/*
 * Routes GroupAdmin's group-definition reads and writes to RemoteAdminController and decides who
 * may change groups. After a successful public createGroup, the creating user is added to the new
 * group through the controller's group user admin. Failed writes set errno to
 * EXECUTE_UPDATE_FAILED.
 */
package com.sytaza.app.dms.layers.layer5.admin.logic;

import com.sytaza.app.dms.layers.interlayer.DataObject;

import java.util.Vector;

public class RemoteGroupAdmin extends GroupAdmin {
   private RemoteAdminController admin;

   public RemoteGroupAdmin(RemoteAdminController admin, Vector listeners) {
      super(admin, listeners);
   }

   protected void setAdminController(AdminController admin) {
      this.admin = (RemoteAdminController)admin;
      super.setAdminController(admin);
   }

   /**
    * The membership is added only when super.createGroup returns true. The result of addGroupUser
    * does not change the value returned.
    */
   public boolean createGroup(Object source, String groupName) {
      boolean ret = super.createGroup(source, groupName);
      if(ret) {
         admin.getGroupUserAdmin().addGroupUser(source, groupName, admin.getSessionInfo().user.userKey, true);
      }

      return ret;
   }

   protected DataObject[] getGroupDefs() {
      try {
         return admin.getDataEnumAsDataArray(admin.getGroupDefs());
      } catch(Exception e) {
         System.err.println("getGroupDefs failed: " + e);
         e.printStackTrace();
         return null;
      }
   }

   protected boolean createGroup(int groupKey, String groupName, String groupDescr) {
      if(!admin.createGroupDef(groupKey, groupName, groupDescr)) {
         errno = EXECUTE_UPDATE_FAILED;
         return false;
      } else {
         return true;
      }
   }

   protected boolean modifyGroup(int groupKey, String groupName, String groupDescr) {
      if(!admin.modifyGroupDef(groupKey, groupName, groupDescr)) {
         errno = EXECUTE_UPDATE_FAILED;
         return false;
      } else {
         return true;
      }
   }

   protected boolean deleteGroup(int key) {
      if(!admin.deleteGroupDef(key)) {
         errno = EXECUTE_UPDATE_FAILED;
         return false;
      } else {
         return true;
      }
   }

   /**
    * Requires the GROUP admin type, and a null groupName passes. Because && binds before ||,
    * access is denied when the group exists (key not -1) and the user is not in it, or when it is
    * an admin group. Example: an existing "Sales" without the user gives false; an unknown
    * non-admin name gives true.
    */
   protected boolean checkPermission(String groupName) {
      int currentUser = admin.getSessionInfo().user.userKey;
      if(!admin.isUserInAdminGroup(currentUser, "GROUP")) {
         return false;
      } else if(groupName == null) {
         return true;
      } else {
         int groupKey = admin.getGroupKey(groupName);
         if(groupKey != -1 && !admin.isUserInGroup(currentUser, groupName) || admin.isGroupAdminGroup(groupName)) {
            return false;
         } else {
            return true;
         }
      }
   }
}
