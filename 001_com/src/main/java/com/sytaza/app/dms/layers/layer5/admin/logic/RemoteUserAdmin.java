/*
 * Maps UserAdmin's user-definition and user-data operations onto RemoteAdminController and decides
 * who may edit users. Failed writes set errno to EXECUTE_UPDATE_FAILED.
 */
package com.sytaza.app.dms.layers.layer5.admin.logic;

import com.sytaza.app.dms.layers.interlayer.DataObject;

import java.util.Vector;

public class RemoteUserAdmin extends UserAdmin {
   private RemoteAdminController admin;

   public RemoteUserAdmin(RemoteAdminController admin, Vector listeners) {
      super(admin, listeners);
   }

   protected void setAdminController(AdminController admin) {
      this.admin = (RemoteAdminController)admin;
      super.setAdminController(admin);
   }

   protected DataObject[] getUserDefs() {
      try {
         return admin.getDataEnumAsDataArray(admin.getUserDefs());
      } catch(Exception e) {
         System.err.println("getUserDefs failed: " + e);
         e.printStackTrace();
         return null;
      }
   }

   protected boolean createUser(int userKey, boolean enabled, String loginName, String fullName, String initials) {
      if(!admin.createUserDef(userKey, enabled, loginName, fullName, initials)) {
         errno = EXECUTE_UPDATE_FAILED;
         return false;
      } else {
         return true;
      }
   }

   protected boolean modifyUser(int userKey, boolean enabled, String loginName, String fullName, String initials) {
      if(!admin.modifyUserDef(userKey, enabled, loginName, fullName, initials)) {
         errno = EXECUTE_UPDATE_FAILED;
         return false;
      } else {
         return true;
      }
   }

   protected boolean deleteUser(int key) {
      if(!admin.deleteUserDef(key)) {
         errno = EXECUTE_UPDATE_FAILED;
         return false;
      } else {
         return true;
      }
   }

   protected boolean addUserData(int key, String name, String value) {
      if(!admin.addUserData(key, name, value)) {
         errno = EXECUTE_UPDATE_FAILED;
         return false;
      } else {
         return true;
      }
   }

   /**
    * Tries an update first and falls back to adding the entry when the update returns false. errno
    * is set only when both calls return false.
    */
   protected boolean setUserData(int key, String name, String value) {
      if(!admin.setUserData(key, name, value)) {
         if(!admin.addUserData(key, name, value)) {
            errno = EXECUTE_UPDATE_FAILED;
            return false;
         }

         return true;
      } else {
         return true;
      }
   }

   /**
    * Requires the USER admin type. Keys of 0 or below pass without further checks; otherwise a
    * user in any admin group may not be edited. Example: key 12 whose groups include the admin
    * group name gives false.
    */
   protected boolean checkPermission(int userKey) {
      int currentUser = admin.getSessionInfo().user.userKey;
      if(!admin.isUserInAdminGroup(currentUser, "USER")) {
         return false;
      } else if(userKey <= 0) {
         return true;
      } else if(admin.isUserInAdminGroup(userKey)) {
         return false;
      } else {
         return true;
      }
   }
}
