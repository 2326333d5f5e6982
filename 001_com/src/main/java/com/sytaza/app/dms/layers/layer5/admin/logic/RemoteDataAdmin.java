/*
 * Adapts DataAdmin's data-definition and value operations to RemoteAdminController calls. Read
 * methods pass the controller's enumeration to getDataEnumAsDataArray and return null on any
 * exception. Write methods forward their arguments, and when the controller reports false they set
 * errno to EXECUTE_UPDATE_FAILED and return false. The controller is held with the type
 * RemoteAdminController so that its remote-only methods are reachable.
 */
package com.sytaza.app.dms.layers.layer5.admin.logic;

import com.sytaza.app.dms.layers.interlayer.DataObject;
import com.sytaza.app.dms.layers.layer5.loader.Application;

import java.util.Vector;

public class RemoteDataAdmin extends DataAdmin {
   /**
    * Assigned in setAdminController, not in this class's constructor, and null until that method
    * runs.
    */
   RemoteAdminController adminCtl;

   public RemoteDataAdmin(RemoteAdminController adminCtl, Vector listeners, Application app) {
      super(adminCtl, listeners, app);
   }

   /**
    * Stores the controller under the narrower type, then lets the superclass record it too. A
    * controller of any other class makes the cast throw ClassCastException.
    */
   protected void setAdminController(AdminController adminCtl) {
      this.adminCtl = (RemoteAdminController)adminCtl;
      super.setAdminController(adminCtl);
   }

   protected DataObject[] getDataDefs() {
      try {
         return adminCtl.getDataEnumAsDataArray(adminCtl.getDataDefs());
      } catch(Exception e) {
         System.err.println("getDataDefs failed: " + e);
         e.printStackTrace();
         return null;
      }
   }

   protected DataObject[] getValueDatas() {
      try {
         return adminCtl.getDataEnumAsDataArray(adminCtl.getValueDatas());
      } catch(Exception e) {
         System.err.println("getValueDatas failed: " + e);
         e.printStackTrace();
         return null;
      }
   }

   protected boolean createData(int dataKey, String dataLabel, String dataType, String dataFormat, String dataValues, String dataDefault, String tbName, boolean visible, boolean searchable, boolean required, boolean restricted, String viewGroups, String editGroups, boolean primary, boolean multiselect, boolean sorted) {
      if(!adminCtl.createDataDef(dataKey, dataLabel, dataType, dataFormat, dataValues, dataDefault, tbName, visible, searchable, required, restricted, viewGroups, editGroups, primary, multiselect, sorted)) {
         errno = EXECUTE_UPDATE_FAILED;
         return false;
      } else {
         return true;
      }
   }

   protected boolean modifyData(int dataKey, String dataLabel, String dataType, String dataFormat, String dataValues, String dataDefault, String tbName, boolean visible, boolean searchable, boolean required, boolean restricted, String viewGroups, String editGroups, boolean primary, boolean multiselect, boolean sorted) {
      if(!adminCtl.modifyDataDef(dataKey, dataLabel, dataType, dataFormat, dataValues, dataDefault, tbName, visible, searchable, required, restricted, viewGroups, editGroups, primary, multiselect, sorted)) {
         errno = EXECUTE_UPDATE_FAILED;
         return false;
      } else {
         return true;
      }
   }

   protected boolean deleteData(int key) {
      if(!adminCtl.deleteDataDef(key)) {
         errno = EXECUTE_UPDATE_FAILED;
         return false;
      } else {
         return true;
      }
   }

   /**
    * modification must hold at least two elements: index 0 is the old value and index 1 the new
    * value passed to setDocDatas.
    */
   protected boolean setDocumentDatas(int key, String[] modification) {
      if(!adminCtl.setDocDatas(key, modification[0], modification[1])) {
         errno = EXECUTE_UPDATE_FAILED;
         return false;
      } else {
         return true;
      }
   }

   protected boolean deleteDataValues(int key) {
      if(!adminCtl.deleteValueDatas(key)) {
         errno = EXECUTE_UPDATE_FAILED;
         return false;
      } else {
         return true;
      }
   }

   protected boolean addDataValue(int key, String value, int extraKey) {
      if(!adminCtl.addValueData(key, value, extraKey)) {
         errno = EXECUTE_UPDATE_FAILED;
         return false;
      } else {
         return true;
      }
   }

   /**
    * Denies access unless the current session user is in a group listed for the LIST admin type. A
    * null group list from the controller also denies.
    */
   protected boolean checkPermission(String dataName, int permissionType) {
      int currentUser = adminCtl.getSessionInfo().user.userKey;
      if(!adminCtl.isUserInAdminGroup(currentUser, "LIST")) {
         return false;
      } else if(dataName == null) {
         return true;
      } else {
         return true;
      }
   }
}
