/*
 * Connects the admin front-end objects to a remote admin module that it obtains through
 * LocalLayer5.layer4 for the application's session. The constructor must succeed before anything
 * else is used: it fetches the connection and the session information, and close releases the
 * module again. List queries pass the session and writes pass the transaction. Each connection
 * call's exception is printed and turned into null or false. One Remote*Admin of each kind is
 * created lazily and given this controller, and those objects route their calls back here. Group
 * membership checks are answered from caches filled on the first remote lookup.
 */
package com.sytaza.app.dms.layers.layer5.admin.logic;

import com.sytaza.app.dms.layers.interlayer.TransactionException;
import com.sytaza.app.dms.layers.layer5.LocalLayer5;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.util.threads.RMIEnumerationInterface;

import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class RemoteAdminController extends AdminAdapter {
   /**
    * Cached result of getAdminGroupName. It stays null while the remote call fails or returns
    * null, so the next call asks the server again.
    */
   String adminGroupName;
   /**
    * Cached comma-separated list from getAdminGroups(). It follows the same null rule as
    * adminGroupName.
    */
   String adminGroups;
   /**
    * Created on the first typed lookup. It maps a lower-cased admin type to its comma-separated
    * group list, so "Group" and "GROUP" share the entry "group". Null answers are never stored.
    */
   Hashtable adminGroupHash;
   /**
    * Maps the user key as a decimal string (user 42 becomes "42") to that user's Vector of group
    * names. It is used only while no group user admin has been created.
    */
   Hashtable userGroupHash;

   /**
    * lockAdminModule (addReadOnlyAdminSession when read-only) is called before getAdminModule and getSessionInformation. If any of these
    * steps fails, close() calls freeAdminModule before the exception is rethrown, so a failed
    * constructor leaves no lock call unpaired.
    */
   public RemoteAdminController(Application app, boolean readonly) throws Exception {
      super(app, readonly);
      application = app;
      // session must be set before the try block, because every layer4 call and close() depend on
      // it.
      session = app.session;

      try {
         LocalLayer5 layer = application.layer;
         if(readonly) {
            LocalLayer5.layer4.addReadOnlyAdminSession(session);
         } else {
            LocalLayer5.layer4.lockAdminModule(session);
         }
         layer = application.layer;
         connection = LocalLayer5.layer4.getAdminModule(session);
         layer = application.layer;
         information = LocalLayer5.layer4.getSessionInformation(session);
      } catch(Exception e) {
         close();
         System.err.println("NO ADMIN MODULE IN ADMIN CONTROLLER:");
         System.err.println("Exception: " + e.getMessage());
         e.printStackTrace();
         throw e;
      }

   }

   /**
    * Frees the admin module for this session through layer4. Exceptions are printed, not rethrown,
    * so the constructor's catch block can call this and still rethrow its own exception.
    */
   public void close() {
      try {
         LocalLayer5 layer = application.layer;
         LocalLayer5.layer4.freeAdminModule(session);
      } catch(Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Each of these getters creates its admin object on the first call and returns that same
    * instance afterwards. The data, group, group-user and user admins receive the matching
    * listener Vector held by this controller.
    */
   public DataAdmin getDataAdmin() {
      if(dataAdmin == null) {
         dataAdmin = new RemoteDataAdmin(this, dataAdminListeners, application);
      }

      return dataAdmin;
   }

   public GroupAdmin getGroupAdmin() {
      if(groupAdmin == null) {
         groupAdmin = new RemoteGroupAdmin(this, groupAdminListeners);
      }

      return groupAdmin;
   }

   public GroupUserAdmin getGroupUserAdmin() {
      if(groupUserAdmin == null) {
         groupUserAdmin = new RemoteGroupUserAdmin(this, groupUserAdminListeners, application);
      }

      return groupUserAdmin;
   }

   public UserAdmin getUserAdmin() {
      if(userAdmin == null) {
         userAdmin = new RemoteUserAdmin(this, userAdminListeners);
      }

      return userAdmin;
   }

   public PermissionAdmin getPermissionAdmin() {
      if(permissionAdmin == null) {
         permissionAdmin = new RemotePermissionAdmin(this);
      }

      return permissionAdmin;
   }

   public RMIEnumerationInterface getQueryResultAsDataEnum(String stmt) throws RemoteException, TransactionException {
      Thread.dumpStack();
      return null;
   }

   public boolean executeUpdate(String stmt, boolean ignoreZeroUpdate, boolean autoCommit) {
      Thread.dumpStack();
      return false;
   }

   public boolean batchExecute() {
      Thread.dumpStack();
      return false;
   }

   /**
    * List queries like this one pass the session. A remote failure is printed and yields null
    * instead of an exception.
    */
   public RMIEnumerationInterface getDataDefs() {
      try {
         return connection.getDataDefs(session);
      } catch(Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   public RMIEnumerationInterface getValueDatas() {
      try {
         return connection.getValueDatas(session);
      } catch(Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   /**
    * Writes pass the transaction field instead of the session. A remote failure is printed and
    * reported as false.
    */
   public boolean createDataDef(int dataKey, String dataLabel, String dataType, String dataFormat, String dataValues, String dataDefault, String tbName, boolean visible, boolean searchable, boolean required, boolean restricted, String viewGroups, String editGroups, boolean primary, boolean multiselect, boolean sorted) {
      try {
         return connection.createDataDef(transaction, dataKey, dataLabel, dataType, dataFormat, dataValues, dataDefault, tbName, visible, searchable, required, restricted, viewGroups, editGroups, primary, multiselect, sorted);
      } catch(Exception e) {
         e.printStackTrace();
         return false;
      }
   }

   public boolean modifyDataDef(int dataKey, String dataLabel, String dataType, String dataFormat, String dataValues, String dataDefault, String tbName, boolean visible, boolean searchable, boolean required, boolean restricted, String viewGroups, String editGroups, boolean primary, boolean multiselect, boolean sorted) {
      try {
         return connection.modifyDataDef(transaction, dataKey, dataLabel, dataType, dataFormat, dataValues, dataDefault, tbName, visible, searchable, required, restricted, viewGroups, editGroups, primary, multiselect, sorted);
      } catch(Exception e) {
         e.printStackTrace();
         return false;
      }
   }

   public boolean deleteDataDef(int key) {
      try {
         return connection.deleteDataDef(transaction, key);
      } catch(Exception e) {
         e.printStackTrace();
         return false;
      }
   }

   public boolean setDocDatas(int key, String oldValue, String newValue) {
      try {
         return connection.setDocDatas(transaction, key, oldValue, newValue);
      } catch(Exception e) {
         e.printStackTrace();
         return false;
      }
   }

   public boolean deleteValueDatas(int key) {
      try {
         return connection.deleteValueDatas(transaction, key);
      } catch(Exception e) {
         e.printStackTrace();
         return false;
      }
   }

   public boolean addValueData(int key, String value, int extraKey) {
      try {
         return connection.addValueData(transaction, key, value, extraKey);
      } catch(Exception e) {
         e.printStackTrace();
         return false;
      }
   }

   public RMIEnumerationInterface getGroupDefs() {
      try {
         return connection.getGroupDefs(session);
      } catch(Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   /**
    * Returns the cached name when present. A null result leaves the cache empty, so a later call
    * retries the server.
    */
   public String getAdminGroupName() {
      if(adminGroupName != null) {
         return adminGroupName;
      } else {
         try {
            adminGroupName = connection.getAdminGroupName(session);
         } catch(Exception e) {
            e.printStackTrace();
         }

         return adminGroupName;
      }
   }

   public String getAdminGroups() {
      if(adminGroups != null) {
         return adminGroups;
      } else {
         try {
            adminGroups = connection.getAdminGroups(session);
         } catch(Exception e) {
            e.printStackTrace();
         }

         return adminGroups;
      }
   }

   /**
    * Resolves the group list for one admin type. Null or empty resolves to getAdminGroupName();
    * "ANY" in any case resolves to getAdminGroups(); any other type comes from the per-type cache
    * or the server. Example: "GROUP,USER" is fetched remotely once and then served from the entry
    * "group,user".
    */
   public String getAdminGroups(String adminType) {
      if(adminType != null && adminType.length() != 0) {
         if(adminType.equalsIgnoreCase("ANY")) {
            return this.getAdminGroups();
         } else {
            if(adminGroupHash == null) {
               adminGroupHash = new Hashtable();
            }

            if(adminGroupHash.containsKey(adminType.toLowerCase())) {
               return (String)adminGroupHash.get(adminType.toLowerCase());
            } else {
               try {
                  String groups = connection.getAdminGroups(session, adminType);
                  // A null answer is returned without being cached, so this type is queried again
                  // next time.
                  if(groups == null) {
                     return null;
                  } else {
                     adminGroupHash.put(adminType.toLowerCase(), groups);
                     return groups;
                  }
               } catch(Exception e) {
                  e.printStackTrace();
                  return null;
               }
            }
         }
      } else {
         return this.getAdminGroupName();
      }
   }

   public boolean createGroupDef(int groupKey, String groupName, String groupDescr) {
      try {
         return connection.createGroupDef(transaction, groupKey, groupName, groupDescr);
      } catch(Exception e) {
         e.printStackTrace();
         return false;
      }
   }

   public boolean modifyGroupDef(int groupKey, String groupName, String groupDescr) {
      try {
         return connection.modifyGroupDef(transaction, groupKey, groupName, groupDescr);
      } catch(Exception e) {
         e.printStackTrace();
         return false;
      }
   }

   public boolean deleteGroupDef(int key) {
      try {
         return connection.deleteGroupDef(transaction, key);
      } catch(Exception e) {
         e.printStackTrace();
         return false;
      }
   }

   public RMIEnumerationInterface getGrpUsers() {
      try {
         return connection.getGrpUsers(session);
      } catch(Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   public boolean createGrpUser(int groupKey, int userKey) {
      try {
         return connection.createGrpUser(transaction, groupKey, userKey);
      } catch(Exception e) {
         e.printStackTrace();
         return false;
      }
   }

   public boolean deleteGrpUser(int groupKey, int userKey) {
      try {
         return connection.deleteGrpUser(transaction, groupKey, userKey);
      } catch(Exception e) {
         e.printStackTrace();
         return false;
      }
   }

   public RMIEnumerationInterface getUserDefs() {
      try {
         return connection.getUserDefs(session);
      } catch(Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   public boolean createUserDef(int userKey, boolean enabled, String loginName, String fullName, String initials) {
      try {
         return connection.createUserDef(transaction, userKey, enabled, loginName, fullName, initials);
      } catch(Exception e) {
         e.printStackTrace();
         return false;
      }
   }

   public boolean modifyUserDef(int userKey, boolean enabled, String loginName, String fullName, String initials) {
      try {
         return connection.modifyUserDef(transaction, userKey, enabled, loginName, fullName, initials);
      } catch(Exception e) {
         e.printStackTrace();
         return false;
      }
   }

   public boolean deleteUserDef(int key) {
      try {
         return connection.deleteUserDef(transaction, key);
      } catch(Exception e) {
         e.printStackTrace();
         return false;
      }
   }

   public boolean addUserData(int key, String name, String value) {
      try {
         return connection.addUserData(transaction, key, name, value);
      } catch(Exception e) {
         e.printStackTrace();
         return false;
      }
   }

   public boolean setUserData(int key, String name, String value) {
      try {
         return connection.setUserData(transaction, key, name, value);
      } catch(Exception e) {
         e.printStackTrace();
         return false;
      }
   }

   /**
    * Comma-separated input is split and each part is checked recursively, returning true on the
    * first match; for example, "A,B" checks "A" and then "B". A single name is compared exactly,
    * case-sensitively, with the user's groups, and a null group list gives false. group must not
    * be null.
    */
   public boolean isUserInGroup(int user, String group) {
      if(group.indexOf(",") >= 0) {
         StringTokenizer tok = new StringTokenizer(group, ",");

         while(tok.hasMoreTokens()) {
            String token = tok.nextToken();
            if(this.isUserInGroup(user, token)) {
               return true;
            }
         }

         return false;
      } else {
         Vector groups = this.getUserGroups(user);

         for(int i = 0; groups != null && i < groups.size(); ++i) {
            if(group.equals(groups.get(i))) {
               return true;
            }
         }

         return false;
      }
   }

   /**
    * True when any of the user's groups passes isGroupAdminGroup. A null group list gives false.
    */
   public boolean isUserInAdminGroup(int user) {
      Vector groups = this.getUserGroups(user);

      for(int i = 0; groups != null && i < groups.size(); ++i) {
         if(this.isGroupAdminGroup((String)groups.get(i))) {
            return true;
         }
      }

      return false;
   }

   public boolean isUserInAdminGroup(int user, String adminType) {
      // '|' is replaced by ',' so that "GROUP|USER" is resolved as the type "GROUP,USER".
      // isUserInGroup then matches any single group in the returned comma list. adminType must not
      // be null, since replace is called on it.
      String groups = this.getAdminGroups(adminType.replace('|', ','));
      return groups != null && this.isUserInGroup(user, groups);
   }

   /**
    * True when group equals the admin group name or any comma-separated entry of getAdminGroups().
    * group must not be null.
    */
   public boolean isGroupAdminGroup(String group) {
      if(group.equals(this.getAdminGroupName())) {
         return true;
      } else {
         String groups = this.getAdminGroups();
         if(groups == null) {
            return false;
         }

         StringTokenizer tok = new StringTokenizer(groups, ",");

         // Each pass returns false once the tokens run out; otherwise it consumes one token and
         // stops on a match. For groups "A,B" and group "B", "A" continues the loop and "B" ends
         // it, returning true.
         do {
            if(!tok.hasMoreTokens()) {
               return false;
            }
         } while(!group.equals(tok.nextToken()));

         return true;
      }
   }

   /**
    * True when the two users share at least one group name, found by comparing every pair. A null
    * list for either user gives false.
    */
   public boolean areUsersInSameGroups(int user1, int user2) {
      Vector groups1 = this.getUserGroups(user1);
      Vector groups2 = this.getUserGroups(user2);

      for(int i1 = 0; groups1 != null && i1 < groups1.size(); ++i1) {
         for(int i2 = 0; groups2 != null && i2 < groups2.size(); ++i2) {
            if(groups1.get(i1).equals(groups2.get(i2))) {
               return true;
            }
         }
      }

      return false;
   }

   public boolean userHasDocuments(int userKey) {
      try {
         // Negative keys return false without calling the server. A true answer from the server is
         // also logged to standard output.
         if(userKey < 0) {
            return false;
         } else if(connection.userHasDocuments(session, userKey)) {
            System.out.println("User #" + userKey + " has documents: ServerSaidUserHasDocuments");
            return true;
         } else {
            return false;
         }
      } catch(Exception e) {
         e.printStackTrace();
         return false;
      }
   }

   /**
    * Once getGroupUserAdmin has created the group user admin, membership comes from that object
    * and the local cache is bypassed. Otherwise the server's array is copied into a Vector and
    * cached, and later calls return the same Vector object. Null and failed lookups are not
    * cached.
    */
   private Vector getUserGroups(int user) {
      if(groupUserAdmin != null) {
         return groupUserAdmin.getUserGroups(user);
      } else {
         if(userGroupHash == null) {
            userGroupHash = new Hashtable();
         }

         if(userGroupHash.containsKey("" + user)) {
            return (Vector)userGroupHash.get("" + user);
         } else {
            try {
               String[] groups = connection.getUserGroups(session, user);
               if(groups == null) {
                  return null;
               } else {
                  Vector v = new Vector();

                  for(int i = 0; i < groups.length; ++i) {
                     v.add(groups[i]);
                  }

                  userGroupHash.put("" + user, v);
                  return v;
               }
            } catch(Exception e) {
               e.printStackTrace();
               return null;
            }
         }
      }
   }

   /**
    * Sends both the session and the transaction to the server;
    * RemotePermissionAdmin.updatePermissions calls this. Any exception becomes false.
    */
   protected boolean updatePermissions() {
      try {
         return connection.updatePermissions(session, transaction);
      } catch(Exception e) {
         e.printStackTrace();
         return false;
      }
   }
}
