/*
 * Keeps an in-memory list of group memberships, each a group name and a user key, and stages adds
 * and removes against it before writing them to the GrpUser table. The constructor loads every
 * row, deletes rows whose group or user no longer exists, and then subscribes to the controller's
 * group and user events so that renames and deletions elsewhere are mirrored here. Each membership
 * carries a pending action of none, create or delete. commit writes the pending actions as SQL,
 * postcommit folds them into the list, and rollback discards them. Every change is announced to
 * the shared listener list, and the outcome of the last call is kept in errno.
 */
package com.sytaza.app.dms.layers.layer5.admin.logic;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.interlayer.DataObject;
import com.sytaza.app.dms.layers.layer5.LocalLayer5;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.GroupAdminEvent;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.GroupAdminListener;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.GroupUserAdminEvent;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.GroupUserAdminListener;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.UserAdminEvent;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.UserAdminListener;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.app.dms.layers.modules.SQLStringFilter;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.RavaStringData;

import java.util.Enumeration;
import java.util.Vector;

// ***** ***** ***** ***** *****
// GroupUserAdmin
// ***** ***** ***** ***** *****

public class GroupUserAdmin
{
    /**
     * Set by removeGroupUser when it is given a null group name.
     */
    public static final int INVALID_ARGUMENTS                           = -1;

    /**
     * Set when the session's own user would be taken out of the admin group.
     */
    public static final int CANNOT_UNADMIN_SELF                         = 7;
    public static final int PERMISSION_DENIED                           = 10;
    /**
     * Set by checkPermission when the target group is one of the session's permitted admin groups,
     * though callers that get false then overwrite it with PERMISSION_DENIED.
     */
    public static final int CANNOT_ADD_TO_ADMIN_GROUP                   = 17;

    public static final int NO_ERROR                                    = 0;
    // Database operation failed
    public static final int EXECUTE_UPDATE_FAILED                       = 3;

    /**
     * Supplies SQL execution, user lookups, the admin group name and the session user.
     * GrpUser.commit also reaches it through the outer instance.
     */
    protected AdminController admin;
    /**
     * Holds GrpUser entries, including ones marked deleted until postcommit or rollback drops or
     * restores them.
     */
    protected Vector groupUsers;
    /**
     * The vector passed to the constructor is used directly, so adding or removing a listener here
     * also changes the caller's vector.
     */
    protected Vector listeners;

    /**
     * Most public methods reset this to NO_ERROR on entry, so getLastError reports only the
     * outcome of the most recent call.
     */
    protected int errno;

	/**
	 * Its session is what checkPermission checks against.
	 */
	private Application app;

    public void
        updateGroupUserAdmin
        (Object source, GroupUserAdmin groupUserAdmin)
    {
        // Takes the other instance's vector by reference, so after this both instances share one
        // membership list and its pending actions.
        groupUsers          = groupUserAdmin.groupUsers;
        errno = NO_ERROR;
            fireGroupUserAdminEvent
            (new GroupUserAdminEvent
             (source, GroupUserAdminEvent.GROUP_USERS_CHANGED));
    }

	/**
	 * listeners is shared rather than copied, and the database is queried and possibly modified
	 * during construction.
	 */
	public GroupUserAdmin (AdminController admin, Vector listeners, Application a)
    {
        setAdminController(admin);
        groupUsers = new Vector();
        this.listeners = listeners;
		this.app = a;

        errno = NO_ERROR;

        boolean orphans = false;
        Vector groupsToDelete = new Vector();
        Vector usersToDelete = new Vector();
        // Columns come back in the order GroupKey, GroupName, UserKey, LoginName, which the col
        // counter below relies on.
        DataObject[] data = getGrpUsers();

        for (int i = 0; i < data.length; i++)
        {
            int col = 0;
            int groupKey = ((Integer)data[i].getCol(col++)).intValue();
            String groupName = (String)data[i].getCol(col++);
            int userKey = ((Integer)data[i].getCol(col++)).intValue();
            String userName = (String)data[i].getCol(col++);

            // The left outer joins yield a null name when the referenced group or user row is
            // gone. Such rows are logged and kept out of the list.
            if (groupName == null || userName == null)
            {
                if (!orphans)
                {
                    System.out.println("WARNING! Removing orphan(s) in GrpUser!");
                    orphans = true;
                }
                System.out.println
                    ("- G:" + groupKey + "/" + groupName +
                     ", U:" + userKey + "/" + userName);
                // Keys are stored as strings so that contains() removes duplicates. For example,
                // three orphan rows for group 5 produce a single DELETE for GroupKey=5.
                if (groupName == null && !groupsToDelete.contains("" + groupKey))
                    groupsToDelete.add("" + groupKey);
                if (userName == null && !usersToDelete.contains("" + userKey))
                    usersToDelete.add("" + userKey);
                continue;
            }

            // Rows loaded from the database start with action 0 (none), so commit leaves them
            // alone unless they are later marked deleted. Their real group key is dropped and 0 is
            // stored instead, which getDumpByUserKey reports as GroupKey.
            GrpUser grpUser = new GrpUser(0, groupKey, groupName, userKey);
            groupUsers.add(grpUser);
        }

        // Orphan rows are deleted at once here and are not staged for commit.
        for (int i = 0; i < groupsToDelete.size(); i++)
        {
            admin.executeUpdate
                ("DELETE FROM GrpUser WHERE GroupKey=" +
                 (String)groupsToDelete.elementAt(i),
                 true, true);
        }
        for (int i = 0; i < usersToDelete.size(); i++)
        {
            admin.executeUpdate
                ("DELETE FROM GrpUser WHERE UserKey=" +
                 (String)usersToDelete.elementAt(i),
                 true, true);
        }

        // Listeners are registered only after the list is built, so events from the controller
        // always act on loaded data.
        admin.addGroupAdminListener
        (new GroupAdminListener()
        {
            public void groupAdded
                (GroupAdminEvent event)
            {
            }

            public void groupRemoved
                (GroupAdminEvent event)
            {
                    // A group deleted elsewhere has its memberships staged for removal here too,
                    // subject to the same permission checks as a direct removal.
                    removeGroupUsers(event.getSource(),event.getGroupName());
            }

            public void groupChanged
                (GroupAdminEvent event)
            {
                    // A renamed group has its name rewritten in every entry, including entries
                    // marked deleted.
                    renameGroup
                    (event.getSource(),
                     event.getGroupName(), event.getNewName());
            }

            public void groupsChanged
                (GroupAdminEvent event)
            {
            }
        }
        );

        admin.addUserAdminListener
        (new UserAdminListener()
        {
            public void userAdded
                (UserAdminEvent event)
            {
            }

            public void userRemoved
                (UserAdminEvent event)
            {
                    // Deleting a user removes each of that user's memberships one group at a time
                    // through removeUserGroups.
                    removeUserGroups(event.getSource(),event.getUserKey());
            }

            public void userChanged
                (UserAdminEvent event)
            {
                    // Entries hold only the user key, so a user change is just passed on as a
                    // USER_CHANGED event.
                    renameUser(event.getSource(),event.getUserKey());
            }

            public void usersChanged
                (UserAdminEvent event)
            {
            }

            public void userKeyChanged
                (UserAdminEvent event)
            {
                // Only logged. Stored keys are rewritten through updateUserKey.
                System.out.println("[GroupUserAdmin] user key changed");
            }
        }
        );
    }

    /**Updates the usekey inside groupUsers Vector
    *@param from UserKey to be replaced
    *@param to UserKey replaces the old userKey
    */
    public boolean updateUserKey(int from, int to){
        // The rewrite does not mark the entry as modified, so commit writes nothing for it. Only
        // the in-memory key changes.
        try{
            //loop through each element of groupUsers and
            //replace from with to
            for(int x=0; x<groupUsers.size(); x++){
                GrpUser gu = (GrpUser)groupUsers.get(x);
                if(gu.getUserKey()==from){
                    gu.userKey=to;
                }
            }
        }catch(Exception e){
            e.printStackTrace();
            return false;
        }
        return true;
    }

    protected void
        setAdminController
        (AdminController admin)
    {
        this.admin = admin;
    }

    public Vector
        getGroupUsers
        (String groupName)
    {
        // Entries marked deleted are skipped. A new User object is built from the admin controller
        // and key for each matching entry.
        errno = NO_ERROR;
        Vector users = new Vector();
        for (int i = 0; i < groupUsers.size(); i++)
        {
            GrpUser grpUser = (GrpUser)groupUsers.elementAt(i);
            if (!grpUser.isDeleted())
                if (grpUser.getGroupName().equals(groupName))
                    users.add(new User(admin,grpUser.getUserKey()));
        }
        return users;
    }

    public boolean
        addGroupUser
        (Object source, String groupName, String userName)
    {
        // A negative key means the login name is unknown. The method then returns false and leaves
        // errno unchanged.
        int userKey = admin.getUserAdmin().getKey(userName);
        if (userKey < 0)
        {
            System.out.println
                ("Ignoring non-existent username '" + userName + "'");
            return false;
        }
        return addGroupUser(source,groupName,userKey);
    }

    public boolean
        addGroupUser
        (Object source, String groupName, int userKey)
    {
        errno = NO_ERROR;
        // A null group name skips the permission check, and such an entry can still be added and
        // committed.
        if (groupName != null && !checkPermission(groupName,userKey))
        {
            errno = PERMISSION_DENIED;
            return false;
        }

        // Re-adding an existing group and user pair clears a pending delete instead of appending
        // a duplicate. This revives a row that was marked for deletion.
        for (int i = 0; i < groupUsers.size(); i++)
        {
            GrpUser grpUser = (GrpUser)groupUsers.elementAt(i);
            if (grpUser.getGroupName() != null)
            {
                if (grpUser.getGroupName().equals(groupName))
                {
                    if (grpUser.getUserKey() == userKey)
                    {
                        // When the matching entry is already live, nothing in the list changes,
                        // but GROUP_USER_ADDED still fires and the call returns true, so no
                        // duplicate entry is made.
                        if (checkPermission(grpUser.getGroupName(),userKey))
                        {
                            if (grpUser.isDeleted())
                                grpUser.clearAction();
                            fireGroupUserAdminEvent
                            (new GroupUserAdminEvent
                             (source, GroupUserAdminEvent.GROUP_USER_ADDED,
                              groupName, userKey));

                            return true;
                        }
                    }
                }
            }
        }

        // Reached only when no entry for this group and user exists, so a new one is appended and
        // staged for insertion.
        return addGroupUser(source,groupName,userKey,false);
    }

    public boolean
        addGroupUser
        (Object source, String groupName, int userKey, boolean autoCreated)
    {
        // Unlike the three-argument overload, this one does not reset errno on success and does
        // not look for an existing entry.
        System.out.println("[GroupUserAdmin] Adding user "+userKey+" into group "+ groupName);

        if (groupName != null && !checkPermission(groupName,userKey))
        {
            errno = PERMISSION_DENIED;
            return false;
        }

        // Group key -1 means unresolved. GrpUser.commit looks it up by name at commit time.
        // autoCreated entries get action 0, so commit never inserts them. For example,
        // autoCreated=false gives ACTION_CREATE and an INSERT on commit.
        GrpUser grpUser =
            new GrpUser(autoCreated ? 0 : GrpUser.ACTION_CREATE,
                        -1, groupName, userKey);
        groupUsers.add(grpUser);

        fireGroupUserAdminEvent
            (new GroupUserAdminEvent
             (source,GroupUserAdminEvent.GROUP_USER_ADDED,
              groupName, userKey));

        return true;
    }

    public boolean
        removeGroupUser
        (Object source, String groupName, int userKey)
    {
        errno = NO_ERROR;
        if (groupName == null)
        {
            errno = INVALID_ARGUMENTS;
            return false;
        }

        // The session's own user may not leave the admin group, which keeps at least the current
        // admin inside it.
        if (groupName != null && groupName.equals(admin.getAdminGroupName()))
        {
            if (userKey == admin.getSessionInfo().user.userKey)
            {
                errno = CANNOT_UNADMIN_SELF;
                return false;
            }
        }

        if (groupName != null && !checkPermission(groupName,userKey))
        {
            errno = PERMISSION_DENIED;
            return false;
        }

        // Entries created since the last commit were never written, so they are dropped outright.
        // Persisted entries are only marked deleted so that commit can issue the DELETE. The i--
        // keeps the loop from skipping the element that shifts into the freed slot.
        for (int i = 0; i < groupUsers.size(); i++)
        {
            GrpUser grpUser = (GrpUser)groupUsers.elementAt(i);
            if (grpUser.isDeleted())
                continue;
            if (groupName == null || grpUser.getGroupName().equals(groupName))
                if (grpUser.getUserKey() == userKey)
                    if (!(grpUser.getGroupName().equals(admin.getAdminGroupName()) &&
                          grpUser.getUserKey() ==
                          admin.getSessionInfo().user.userKey))
                    {
                        if (grpUser.isCreated())
                        {
                            groupUsers.remove(grpUser);
                            i--;
                        }
                        else
                            grpUser.setDeleted();
                        fireGroupUserAdminEvent
                            (new GroupUserAdminEvent
                             (source, GroupUserAdminEvent.GROUP_USER_REMOVED,
                              groupName, userKey));
                    }
        }
        // Returns true even when no entry matched.
        return true;
    }

    public boolean
        removeGroupUsers
        (Object source, String groupName)
    {
        errno = NO_ERROR;
        // The user keys are collected first because removeGroupUser can remove elements from
        // groupUsers, which would upset an index loop over the same vector.
        Vector keys = new Vector();
        for (int i = 0; i < groupUsers.size(); i++)
        {
            GrpUser grpUser = (GrpUser)groupUsers.elementAt(i);
            if (!grpUser.isDeleted() && grpUser.getGroupName() != null &&
                grpUser.getGroupName().equals(groupName))
                keys.add(new Integer(grpUser.getUserKey()));
        }
        boolean ok = true;
        // A failed removal sets ok to false but does not stop the others from being tried.
        for (int i = 0; i < keys.size(); i++)
            if (!removeGroupUser(source,groupName,((Integer)keys.elementAt(i)).intValue()))
                ok = false;
        return ok;
    }

    public Vector
        getUserGroups
        (int userKey)
    {
        // The result can hold null when an entry was added with a null group name.
        errno = NO_ERROR;
        Vector groups = new Vector();
        for (int i = 0; i < groupUsers.size(); i++)
        {
            GrpUser grpUser = (GrpUser)groupUsers.elementAt(i);
            if (!grpUser.isDeleted())
                if (grpUser.getUserKey() == userKey)
                    groups.add(grpUser.getGroupName());
        }
        return groups;
    }

    public boolean
        addUserGroup
        (Object source, int userKey, String groupName)
    {
        return addGroupUser(source,groupName,userKey);
    }

    public boolean
        removeUserGroup
        (Object source, int userKey, String groupName)
    {
        return removeGroupUser(source,groupName,userKey);
    }

    public boolean
        removeUserGroups
        (Object source, int userKey)
    {
        // Works on a snapshot of group names, so removals during the loop do not disturb it.
        Vector groups = getUserGroups(userKey);
        boolean ok = true;
        for (int i = 0; i < groups.size(); i++)
            if (groups.elementAt(i) != null &&
                !removeUserGroup(source,userKey,(String)groups.elementAt(i)))
                ok = false;
        return ok;
    }

    private void
        renameGroup
        (Object source, String groupName, String newName)
    {
        for (int i = 0; i < groupUsers.size(); i++)
        {
            GrpUser grpUser = (GrpUser)groupUsers.elementAt(i);
            // Only the in-memory name changes. Entries with group key -1 pick up the new name when
            // commit resolves the key.
            if (grpUser.getGroupName().equals(groupName))
                grpUser.setGroupName(newName);
        }
        fireGroupUserAdminEvent
            (new GroupUserAdminEvent
             (source, GroupUserAdminEvent.GROUP_CHANGED,
              groupName, newName));
    }

    private void
        renameUser
        (Object source, int userKey)
    {
        // The event carries only the user key.
        fireGroupUserAdminEvent
            (new GroupUserAdminEvent
             (source, GroupUserAdminEvent.USER_CHANGED,
              userKey));
    }

    public RavaRavaDataData
        getDump
        ()
    {
        // Returns a container with no children.
        return new RavaRavaDataData("UsersAndGroups");
    }

    public RavaRavaDataData
        getDumpByUserKey  (int userKey   )
    {
        RavaRavaDataData ret = new RavaRavaDataData("GroupsOfUser");
        // Walks every entry, including ones marked deleted or not yet committed, whose GroupKey
        // attribute may still be -1.
        Enumeration groupDefs = groupUsers.elements();
        int dumped = 0;
        while(groupDefs.hasMoreElements()){
            GrpUser def = (GrpUser)groupDefs.nextElement();
            if(def.getUserKey()==userKey)
            {
                // Children are numbered in list order among matches only. For example, a user in
                // two groups yields GroupUser_0 and GroupUser_1.
                RavaRavaDataData group = new RavaRavaDataData("GroupUser_" + (dumped++));
                group.setAttribute("GroupKey","" + def.groupKey);
                group.setAttribute("UserKey","" + def.userKey);
                group.add(new  RavaStringData("GroupName",
											  def.groupName     ));
                group.add(new  RavaStringData("LoginName",
											  admin.getUserAdmin().getLoginName(def.userKey)));
                ret.add(group);
            }
        }
        return ret;
    }

    public RavaRavaDataData
        getDumpByGroupName(String groupName){
            RavaRavaDataData ret = new RavaRavaDataData("UsersOfGroup");
            Enumeration groupDefs = groupUsers.elements();
            int dumped = 0;
            while(groupDefs.hasMoreElements()){
                GrpUser def = (GrpUser)groupDefs.nextElement();
                // Like getDumpByUserKey, this includes entries marked deleted. Each child carries
                // only a login name under a null element name.
                if(def.getGroupName().equals(groupName))
                {
                    ret.add(new  RavaStringData(
                       null
                       , admin.getUserAdmin().getLoginName(def.userKey)));
                }
            }
            return ret;
        }

    public void log(String s){
        System.out.println("[GroupUserAdmin] "+s);
    }

    /**
     * Non-static inner class, so commit can reach the outer admin field, createGrpUser and
     * deleteGrpUser.
     */
    private class GrpUser
    {
        public static final int ACTION_NONE                             = 0;
        public static final int ACTION_CREATE                           = 1;
        public static final int ACTION_DELETE                           = 2;

        /**
         * Holds one of the ACTION_ constants. isModified is true for anything other than
         * ACTION_NONE.
         */
        private int action;
        /**
         * -1 until the group key is resolved by name in commit.
         */
        private int groupKey;
        private String groupName;
        private int userKey;

        public GrpUser
            (int action, int groupKey, String groupName, int userKey)
        {
            this.action = action;
            this.groupKey = groupKey;
            this.groupName = groupName;
            this.userKey = userKey;
        }

        public void
            setGroupName
            (String groupName)
        {
            this.groupName = groupName;
        }

        public String
            getGroupName
            ()
        {
            return groupName;
        }

        public int
            getUserKey
            ()
        {
            return userKey;
        }

        public boolean
            isCreated
            ()
        {
            return action == ACTION_CREATE;
        }

        public boolean
            isDeleted
            ()
        {
            return action == ACTION_DELETE;
        }

        public boolean
            isModified
            ()
        {
            return action != ACTION_NONE;
        }

        /**
         * Returns true with no database work for unmodified entries. The group key is looked up
         * once and stored in the field, so a later commit reuses it.
         */
        public boolean
            commit
            ()
        {
            if (!isModified())
                return true;
            if (groupKey == -1)
                groupKey = admin.getGroupKey(groupName);
            switch (action)
            {
            case ACTION_CREATE:
                return createGrpUser(groupKey,userKey);
            case ACTION_DELETE:
                return deleteGrpUser(groupKey,userKey);
            }
            return true;
        }

        public void
            clearAction
            ()
        {
            action = ACTION_NONE;
        }

        public void
            setDeleted
            ()
        {
            action = ACTION_DELETE;
        }
    }

    /**
     * Stops at the first entry with a pending create or delete.
     */
    public boolean
        isModified
        ()
    {
        errno = NO_ERROR;
        for (int i = 0; i < groupUsers.size(); i++)
        {
            GrpUser grpUser = (GrpUser)groupUsers.elementAt(i);
            if (grpUser.isModified())
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Stops at the first failing entry. Entries before it have already been written, and errno
     * then holds EXECUTE_UPDATE_FAILED.
     */
    public boolean
        commit
        ()
    {
        errno = NO_ERROR;
        for (int i = 0; i < groupUsers.size(); i++)
        {
            GrpUser grpUser = (GrpUser)groupUsers.elementAt(i);
            if (!grpUser.commit())
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Must follow a successful commit. Otherwise created entries keep ACTION_CREATE and a second
     * commit would insert them again.
     */
    public void
        postcommit
        ()
    {
        errno = NO_ERROR;
        for (int i = 0; i < groupUsers.size(); i++)
        {
            GrpUser grpUser = (GrpUser)groupUsers.elementAt(i);
            if (grpUser.isDeleted())
            {
                // Deleted entries are gone from the table now, so they are dropped from the list.
                // The i-- compensates for the shift.
                groupUsers.remove(grpUser);
                i--;
            }
            else if (grpUser.isCreated())
            {
                grpUser.clearAction();
            }
        }
    }

    /**
     * Undoes staged work. Deletions become live entries again, and uncommitted creations are
     * dropped.
     */
    public void
        rollback
        ()
    {
        errno = NO_ERROR;
        for (int i = 0; i < groupUsers.size(); i++)
        {
            GrpUser grpUser = (GrpUser)groupUsers.elementAt(i);
            if (grpUser.isDeleted())
                grpUser.clearAction();
            else if (grpUser.isCreated())
            {
                groupUsers.remove(grpUser);
                i--;
            }
        }
    }

    public void
        addGroupUserAdminListener
        (GroupUserAdminListener listener)
    {
        listeners.add(listener);
    }

    public void
        removeGroupUserAdminListener
        (GroupUserAdminListener listener)
    {
        listeners.remove(listener);
    }

    private void
        fireGroupUserAdminEvent
        (GroupUserAdminEvent event)
    {
        // Every listener in the shared vector is called in order, and event types not listed below
        // reach none of them.
        for (int i = 0; i < listeners.size(); i++)
        {
            GroupUserAdminListener listener =
                (GroupUserAdminListener)listeners.elementAt(i);
            switch (event.getType())
            {
            case GroupUserAdminEvent.GROUP_USER_ADDED:
                listener.groupUserAdded(event);
                break;
            case GroupUserAdminEvent.GROUP_USER_REMOVED:
                listener.groupUserRemoved(event);
                break;
            case GroupUserAdminEvent.GROUP_CHANGED:
                listener.groupChanged(event);
                break;
            case GroupUserAdminEvent.USER_CHANGED:
                listener.userChanged(event);
                break;
            case GroupUserAdminEvent.GROUP_USERS_CHANGED:
                listener.groupUsersChanged(event);
                break;
            }
        }
    }

    public int
        getLastError
        ()
    {
        return errno;
    }

    protected DataObject[]
        getGrpUsers
        ()
    {
        // Left outer joins keep GrpUser rows whose group or user row is missing, giving them null
        // names that the constructor treats as orphans.
        return admin.executeQuery
            ("SELECT GrpUser.GroupKey,GroupDef.GroupName,"        +
             "GrpUser.UserKey,UserDef.LoginName " +
             "FROM GrpUser "                                           +
             DMSConstants.DB_LEFT_OUTER_JOIN + " GroupDef ON "                     +
             "GroupDef.GroupKey=GrpUser.GroupKey "                       +
             DMSConstants.DB_LEFT_OUTER_JOIN + " UserDef ON "                     +
             "UserDef.UserKey=GrpUser.UserKey"                        );
    }

    protected boolean
        createGrpUser
        (int groupKey, int userKey)
    {
        // Both keys are ints passed through SQLStringFilter before being placed in the statement.
        String stmt = "INSERT INTO GrpUser(GroupKey,UserKey) " +
            "VALUES(" + SQLStringFilter.getString(groupKey) + "," +
                        SQLStringFilter.getString(userKey) + ")";

        if (!admin.executeUpdate(stmt))
        {
            errno = EXECUTE_UPDATE_FAILED;
            return false;
        }
        return true;
    }

    protected boolean
        deleteGrpUser
        (int groupKey, int userKey)
    {
        // Removes only the single group and user pair.
        String stmt = "DELETE FROM GrpUser WHERE GroupKey=" +
            SQLStringFilter.getString(groupKey) + " AND UserKey=" +
                        SQLStringFilter.getString(userKey);

        if (!admin.executeUpdate(stmt))
        {
            errno = EXECUTE_UPDATE_FAILED;
            return false;
        }
        return true;
    }

    protected boolean
        checkPermission
        (String groupName, int userKey)
    {
		// Permission depends on the session held by app, not on the userKey argument alone.
		System.out.println("[GroupUserAdmin] Check Permission");
        try{
			// First check if the logged user is an admin or not
			// If yes, then no need to check further 
			if(LocalLayer5.layer4.verifyAdminSession(app.session))
				return true;

			// If the logged user is not admin level, then check if 
			// the logged user has a USER or GROUP priviledges
			// If the user does not, then it should not be able to do this 
			if(!LocalLayer5.layer4.verifyAdminSession(app.session, "USER|GROUP"))
				return false;

			// If the user has a USER or GROUP priviledges, then 
			// we need to further check if it can make changes in a group

			// get a list of group names that the logged user is 
			// allowed to make changes into
			String userGroupPermittedStr = admin.getAdminModule().getAdminGroups(app.session);
			// The permitted list is a comma-separated string of group names. For example, "A,B"
			// splits into A and B.
			String[] ugps = userGroupPermittedStr.split(",");
			
			// check if this user can be updated by the user of 
			// the given session
			Vector userGroups = getUserGroups(userKey);
			// Grants only when the user is already in groupName and that group is not in the
			// session's permitted list. For example, with list "A,B" and the user in C, group C
			// gives true, group A with the user in A sets errno 17 and gives false, and any group
			// the user is not in gives false.
			for(Enumeration enume = userGroups.elements(); enume.hasMoreElements();)
			{
				String group = (String) enume.nextElement();
				if(group.equals(groupName))
				{
					for(int x=0; x<ugps.length; x++)
						if(ugps[x].equals(groupName)){
							errno = CANNOT_ADD_TO_ADMIN_GROUP;
							return false;
						}

					// If apparently the logged user has information 
					// regarding the selected user then we can assume
					// that the selected user's group is at the 
					// scope of the logged user's group
					return true;
				}
			}

			// The user at this point does not have any privilege
			return false;

        }catch(Exception e){
            // Any exception, such as a null permitted-groups string, is printed, and the check
            // then returns false.
            e.printStackTrace();
        }

        return false;
    }
}
