/*
 * Routes group membership reads and writes to RemoteAdminController and checks who may change
 * memberships. Failed writes set errno to EXECUTE_UPDATE_FAILED.
 */
package com.sytaza.app.dms.layers.layer5.admin.logic;

import com.sytaza.app.dms.layers.interlayer.DataObject;
import com.sytaza.app.dms.layers.layer5.loader.Application;

import java.util.Vector;

public class RemoteGroupUserAdmin extends GroupUserAdmin {
   private RemoteAdminController admin;

   public RemoteGroupUserAdmin(RemoteAdminController admin, Vector listeners, Application app) {
      super(admin, listeners, app);
   }

   protected void setAdminController(AdminController admin) {
      this.admin = (RemoteAdminController)admin;
      super.setAdminController(admin);
   }

   protected DataObject[] getGrpUsers() {
      try {
         return admin.getDataEnumAsDataArray(admin.getGrpUsers());
      } catch(Exception e) {
         System.err.println("getGrpUsers failed: " + e);
         e.printStackTrace();
         return null;
      }
   }

   protected boolean createGrpUser(int groupKey, int userKey) {
      if(!admin.createGrpUser(groupKey, userKey)) {
         errno = EXECUTE_UPDATE_FAILED;
         return false;
      } else {
         return true;
      }
   }

   protected boolean deleteGrpUser(int groupKey, int userKey) {
      if(!admin.deleteGrpUser(groupKey, userKey)) {
         errno = EXECUTE_UPDATE_FAILED;
         return false;
      } else {
         return true;
      }
   }

   /**
    * Requires admin type GROUP or USER. Access is allowed only when the group is unknown (key -1)
    * or the caller is a member and the target user is someone else; also, the group must not be an
    * admin group and the target must be in no admin group. Example: user 7 adding itself to an
    * existing group is denied with a message.
    */
   protected boolean checkPermission(String groupName, int userKey) {
      int currentUser = admin.getSessionInfo().user.userKey;
      if(!admin.isUserInAdminGroup(currentUser, "GROUP|USER")) {
         return false;
      } else {
         int groupKey = admin.getGroupKey(groupName);
         if((groupKey == -1 || admin.isUserInGroup(currentUser, groupName)) && (groupKey == -1 || userKey != currentUser) && !admin.isGroupAdminGroup(groupName) && !admin.isUserInAdminGroup(userKey)) {
            return true;
         } else {
            System.out.println("[RemoteGroupUserAdmin] No permission to add user to group");
            return false;
         }
      }
   }
}
