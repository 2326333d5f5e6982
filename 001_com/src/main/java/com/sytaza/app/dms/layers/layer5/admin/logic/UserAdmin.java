/*
 * Keeps an in-memory working copy of the user accounts stored in the UserDef and UserData tables.
 * Callers edit it through validating setters that report problems through an error code instead of
 * exceptions, and it writes the pending changes back to the database on commit. The constructor
 * loads rows through getUserDefs into UserDef records held in both the users list and the
 * string-keyed index. Setters and deleteUser change those records or move them to the deleted
 * list, and some fire listener events. commit compares each record with its snapshot and issues
 * SQL through AdminController; postcommit then takes a new snapshot, while rollback restores the
 * old one.
 */
package com.sytaza.app.dms.layers.layer5.admin.logic;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.interlayer.DataObject;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.UserAdminEvent;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.UserAdminListener;
import com.sytaza.app.dms.layers.modules.SQLStringFilter;
import com.sytaza.util.RavaBooleanData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.RavaStringData;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Holds the user records in three collections that must stay in step: users (ordered), index
 * (lookup by decimal key string) and deleted (records removed here but still present in the
 * database). Each public operation first resets errno, and getLastError reads the code left by the
 * most recent call.
 */
public class UserAdmin {

    /**
     * Swaps in the other instance's collections by reference, so both instances then share the
     * same users, index and deleted objects; the listener list of this instance is kept and is
     * told that the whole set changed.
     */
    public void updateUserAdmin(Object source, UserAdmin ua) {
        this.index = ua.index;
        this.users = ua.users;
        this.deleted = ua.deleted;
        errno = NO_ERROR;
        // event type 4: users changed
        fireUserAdminEvent(new UserAdminEvent(source, UserAdminEvent.USERS_CHANGED));
    }

    /**
     * Builds the working copy from the database; listeners is kept as the caller's own Vector, so
     * later add/remove calls change that shared list.
     */
    public UserAdmin(AdminController admin, Vector listeners) {
        setAdminController(admin);
        index = new Hashtable();
        users = new Vector();
        deleted = new Vector();
        this.listeners = listeners;
        errno = NO_ERROR;
        // Columns are read by position, so this order must match the SELECT list in getUserDefs:
        // key, enabled, login, full name, initials, email, editdocs, usermayeditown, password,
        // info, allowbom.
        DataObject data[] = getUserDefs();
        for (int i = 0; i < data.length; i++) {
            int col = 0;
            Integer key = (Integer) data[i].getCol(col++);
            boolean enabled = SQLStringFilter.getBoolean(data[i].getCol(col++));
            String loginname = (String) data[i].getCol(col++);
            String fullname = (String) data[i].getCol(col++);
            String initials = (String) data[i].getCol(col++);
            String email = (String) data[i].getCol(col++);
            String editdocs = (String) data[i].getCol(col++);
            String editown = (String) data[i].getCol(col++);
            String password = (String) data[i].getCol(col++);
            String info = (String) data[i].getCol(col++);
            boolean allowbom = SQLStringFilter.getBoolean(data[i].getCol(col++));
            // A row without a key cannot be indexed, so it is dropped from the working copy.
            if (key == null) {
                continue;
            }
            // Login name and initials are the identifying fields checked by the setters, so a row
            // missing either one is skipped rather than loaded.
            if (loginname == null || initials == null || loginname.equals("")
                    || initials.equals("")) {
                continue;
            }
            // The left outer joins yield null for any UserData entry that is missing; replacing
            // those nulls with empty strings lets modify compare with equals without a null check.
            if (fullname == null) {
                fullname = "";
            }
            if (email == null) {
                email = "";
            }
            if (password == null) {
                password = "";
            }
            if (info == null) {
                info = "";
            }
            // editdocs and usermayeditown arrive as stored text (UserData values), and are turned
            // into booleans here, unlike the enabled and allowbom columns, which are converted as
            // they are read.
            boolean edd = SQLStringFilter.getBoolean(editdocs);
            boolean edo = SQLStringFilter.getBoolean(editown);
            // Loaded users start as ACTION_NONE, because they already exist in the database and
            // only become work for commit once a field differs from its snapshot.
            UserDef user = new UserDef(UserDef.ACTION_NONE,
                    key.intValue(), enabled, loginname, fullname,
                    initials, email, info, edd, edo, password,
                    allowbom);
            users.add(user);
            // The index key is the decimal text of the user key, for example key 42 is stored
            // under "42"; every lookup builds the same form with "" + key.
            index.put("" + key, user);
        }
    }

    protected void setAdminController(AdminController admin) {
        this.admin = admin;
    }

    /**
     * Moves a record from oldKey to newKey in the index after create has obtained a real key. If
     * oldKey is not in the index, remove returns null, the field write throws
     * NullPointerException, and the method prints the trace and returns false without firing an
     * event.
     */
    public boolean updateUserKey(int oldKey, int newKey) {
        try {
            UserDef user = (UserDef) index.remove("" + oldKey);
            user.userKey = newKey;
            index.put("" + newKey, user);
            // event type 5: user key changed
            fireUserAdminEvent(new UserAdminEvent(this, UserAdminEvent.USER_KEY_CHANGED,
                    oldKey, newKey));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Adds a pending user and returns its temporary negative key, or 0 with errno set. The user is
     * written to the database only on commit.
     */
    public int createUser(Object source, String loginName, String initials) {
        System.out.println("Adding user " + loginName + " initials " + initials);
        errno = NO_ERROR;
        // Permission is checked against key 0, since the new user has no key yet.
        if (!checkPermission(0)) {
            errno = PERMISSION_DENIED;
            return 0;
        }
        // Only enabled users block a new login name, compared ignoring case: if "Smith" exists but
        // is disabled, "smith" can still be created.
        for (int i = 0; i < users.size(); i++) {
            UserDef user = (UserDef) users.elementAt(i);
            if (user.getLoginName().equalsIgnoreCase(loginName) &&
                    user.getEnabled()) {
                errno = USER_EXISTS;
                return 0;
            }
        }
        // This constructor passes key -1, so the record gets the next negative value from keySeq,
        // for example -1 for the first new user and -2 for the second. It defaults to enabled,
        // editDocs and editOwn true, allowBOM false, and empty strings for the other fields.
        UserDef user = new UserDef(UserDef.ACTION_CREATE,
                loginName, initials);
        users.add(user);
        index.put("" + user.getKey(), user);
        // event type 1: user added
        fireUserAdminEvent(new UserAdminEvent(source,
                UserAdminEvent.USER_ADDED, user.getKey()));
        return user.getKey();
    }

    /**
     * Renames a user in memory and notifies listeners. Setting the name the user already has
     * returns true at once, with no permission check and no event.
     */
    public boolean setLoginName(Object source, int userKey,
                                String newLoginName) {
        errno = NO_ERROR;
        UserDef user = (UserDef) index.get("" + userKey);
        if (user == null) {
            errno = USER_DOES_NOT_EXIST;
            return false;
        }
        if (newLoginName.equals(user.getLoginName())) {
            return true;
        }
        if (!checkPermission(user.getKey())) {
            errno = PERMISSION_DENIED;
            return false;
        }
        // A name made only of whitespace is refused; the name that is stored is the untrimmed
        // argument.
        if (newLoginName.trim().equals("")) {
            errno = INVALID_LOGIN_NAME;
            return false;
        }
        // Unlike createUser, the clash test here covers every other user, enabled or not, still
        // ignoring case.
        for (int i = 0; i < users.size(); i++) {
            UserDef other = (UserDef) users.elementAt(i);
            if (other != user &&
                    other.getLoginName().equalsIgnoreCase(newLoginName)) {
                errno = USER_EXISTS;
                return false;
            }
        }
        user.setLoginName(newLoginName);
        // event type 3: user changed
        fireUserAdminEvent(new UserAdminEvent(source,
                UserAdminEvent.USER_CHANGED, user.getKey()));
        return true;
    }

    /**
     * Changes only the in-memory full name. No listener is notified; the change reaches the
     * database through modify on commit.
     */
    public boolean setFullName(Object source, int userKey,
                               String newFullName) {
        errno = NO_ERROR;
        UserDef user = (UserDef) index.get("" + userKey);
        if (user == null) {
            errno = USER_DOES_NOT_EXIST;
            return false;
        }
        if (!checkPermission(user.getKey())) {
            errno = PERMISSION_DENIED;
            return false;
        }
        user.setFullName(newFullName);
        return true;
    }

    /**
     * Initials must be non-blank and unique among all other users, ignoring case; otherwise errno
     * is INVALID_INITIALS or INITIALS_IN_USE and nothing changes. No event is fired.
     */
    public boolean setInitials(Object source, int userKey,
                               String newInitials) {
        errno = NO_ERROR;
        UserDef user = (UserDef) index.get("" + userKey);
        if (user == null) {
            errno = USER_DOES_NOT_EXIST;
            return false;
        }
        if (!checkPermission(user.getKey())) {
            errno = PERMISSION_DENIED;
            return false;
        }
        if (newInitials.trim().equals("")) {
            errno = INVALID_INITIALS;
            return false;
        }
        for (int i = 0; i < users.size(); i++) {
            UserDef other = (UserDef) users.elementAt(i);
            if (other != user &&
                    other.getInitials().equalsIgnoreCase(newInitials)) {
                errno = INITIALS_IN_USE;
                return false;
            }
        }
        user.setInitials(newInitials);
        return true;
    }

    /**
     * Same lookup as getInitials, but this one leaves errno untouched and returns null for an
     * unknown key.
     */
    public String getUserInitials(int userKey) {
        String initials = null;
        UserDef user = (UserDef) index.get("" + userKey);
        initials = ((user == null) ? null : user.getInitials());
        return initials;
    }

    public boolean setEMail(Object source, int userKey,
                            String newEMail) {
        errno = NO_ERROR;
        UserDef user = (UserDef) index.get("" + userKey);
        if (user == null) {
            errno = USER_DOES_NOT_EXIST;
            return false;
        }
        if (!checkPermission(user.getKey())) {
            errno = PERMISSION_DENIED;
            return false;
        }
        user.setEMail(newEMail);
        return true;
    }

    public boolean setInfo(Object source, int userKey,
                           String newInfo) {
        errno = NO_ERROR;
        UserDef user = (UserDef) index.get("" + userKey);
        if (user == null) {
            errno = USER_DOES_NOT_EXIST;
            return false;
        }
        if (!checkPermission(user.getKey())) {
            errno = PERMISSION_DENIED;
            return false;
        }
        user.setInfo(newInfo);
        return true;
    }

    /**
     * Disabling always passes the clash loop, because the enabled flag short-circuits it. Enabling
     * fails with USER_EXISTS when another enabled user has the same login name ignoring case,
     * which keeps the rule createUser applies to enabled users.
     */
    public boolean setEnabled(Object source, int userKey,
                              boolean enabled) {
        errno = NO_ERROR;
        UserDef user = (UserDef) index.get("" + userKey);
        if (user == null) {
            errno = USER_DOES_NOT_EXIST;
            return false;
        }
        if (!checkPermission(user.getKey())) {
            errno = PERMISSION_DENIED;
            return false;
        }
        for (int i = 0; i < users.size(); i++) {
            UserDef other = (UserDef) users.elementAt(i);
            if (other != user && enabled &&
                    other.getEnabled() &&
                    other.getLoginName().equalsIgnoreCase(user.getLoginName())) {
                errno = USER_EXISTS;
                return false;
            }
        }
        user.setEnabled(enabled);
        fireUserAdminEvent(new UserAdminEvent(source,
                UserAdminEvent.USER_CHANGED, user.getKey()));
        return true;
    }

    public boolean setEditDocs(Object source, int userKey,
                               boolean editDocs) {
        errno = NO_ERROR;
        UserDef user = (UserDef) index.get("" + userKey);
        if (user == null) {
            errno = USER_DOES_NOT_EXIST;
            return false;
        }
        if (!checkPermission(user.getKey())) {
            errno = PERMISSION_DENIED;
            return false;
        }
        user.setEditDocs(editDocs);
        return true;
    }

    /**
     * Unlike the sibling setters, the permission check uses the argument key. It is the same
     * value, since the record was found under that key.
     */
    public boolean setAllowBOM(Object source, int userkey, boolean allow) {
        errno = NO_ERROR;
        UserDef u = (UserDef) index.get("" + userkey);
        if (u == null) {
            errno = USER_DOES_NOT_EXIST;
            return false;
        }
        if (!checkPermission(userkey)) {
            errno = PERMISSION_DENIED;
            return false;
        }
        u.setAllowBOM(allow);
        return true;
    }

    public boolean setEditOwn(Object source, int userKey,
                              boolean editOwn) {
        errno = NO_ERROR;
        UserDef user = (UserDef) index.get("" + userKey);
        if (user == null) {
            errno = USER_DOES_NOT_EXIST;
            return false;
        }
        if (!checkPermission(user.getKey())) {
            errno = PERMISSION_DENIED;
            return false;
        }
        user.setEditOwn(editOwn);
        return true;
    }

    public boolean setPassword(Object source, int userKey,
                               String newPassword) {
        errno = NO_ERROR;
        UserDef user = (UserDef) index.get("" + userKey);
        if (user == null) {
            errno = USER_DOES_NOT_EXIST;
            return false;
        }
        if (!checkPermission(user.getKey())) {
            errno = PERMISSION_DENIED;
            return false;
        }
        user.setPassword(newPassword);
        return true;
    }

    /**
     * Counts pending new users, while users already marked for deletion are not counted, because
     * deleteUser removes them from this list.
     */
    public int getNumberOfUsers() {
        errno = NO_ERROR;
        return users.size();
    }

    /**
     * index here is a position in the users list, not a user key; a position outside 0..size-1
     * makes Vector.elementAt throw.
     */
    public int getKey(int index) {
        errno = NO_ERROR;
        UserDef user = (UserDef) users.elementAt(index);
        return user.getKey();
    }

    /**
     * Exact, case-sensitive match on the login name; returns the first match in list order, or -1
     * when none is found, and does not set errno.
     */
    public int getKey(String name) {
        for (int i = 0; i < users.size(); i++) {
            UserDef ui = (UserDef) users.get(i);
            if (ui.loginName.equals(name)) {
                return ui.userKey;
            }
        }
        return -1;
    }

    /**
     * Positional counterpart of getLoginName: the argument is a list position, not a user key.
     */
    public String getLoginNameOK(int index) {
        errno = NO_ERROR;
        UserDef user = (UserDef) users.elementAt(index);
        return user.getLoginName();
    }

    public String getLoginName(int userKey) {
        errno = NO_ERROR;
        UserDef user = (UserDef) index.get("" + userKey);
        if (user == null) {
            errno = USER_DOES_NOT_EXIST;
            return null;
        }
        return user.getLoginName();
    }

    public String getFullName(int userKey) {
        errno = NO_ERROR;
        UserDef user = (UserDef) index.get("" + userKey);
        if (user == null) {
            errno = USER_DOES_NOT_EXIST;
            return null;
        }
        return user.getFullName();
    }

    public String getInitials(int userKey) {
        errno = NO_ERROR;
        UserDef user = (UserDef) index.get("" + userKey);
        if (user == null) {
            errno = USER_DOES_NOT_EXIST;
            return null;
        }
        return user.getInitials();
    }

    public String getEMail(int userKey) {
        errno = NO_ERROR;
        UserDef user = (UserDef) index.get("" + userKey);
        if (user == null) {
            errno = USER_DOES_NOT_EXIST;
            return null;
        }
        return user.getEMail();
    }

    public String getInfo(int userKey) {
        errno = NO_ERROR;
        UserDef user = (UserDef) index.get("" + userKey);
        if (user == null) {
            errno = USER_DOES_NOT_EXIST;
            return null;
        }
        return user.getInfo();
    }

    public boolean getEnabled(int userKey) {
        errno = NO_ERROR;
        UserDef user = (UserDef) index.get("" + userKey);
        if (user == null) {
            errno = USER_DOES_NOT_EXIST;
            return false;
        }
        return user.getEnabled();
    }

    public boolean getEditDocs(int userKey) {
        errno = NO_ERROR;
        UserDef user = (UserDef) index.get("" + userKey);
        if (user == null) {
            errno = USER_DOES_NOT_EXIST;
            return false;
        }
        return user.getEditDocs();
    }

    public boolean getEditOwn(int userKey) {
        errno = NO_ERROR;
        UserDef user = (UserDef) index.get("" + userKey);
        if (user == null) {
            errno = USER_DOES_NOT_EXIST;
            return false;
        }
        return user.getEditOwn();
    }

    public boolean getAllowBOM(int userkey) {
        errno = NO_ERROR;
        UserDef user = (UserDef) index.get("" + userkey);
        if (user == null) {
            errno = USER_DOES_NOT_EXIST;
            return false;
        }
        return user.allowBOM;
    }

    /**
     * Checks run in order: the user exists, permission, not the logged-in session user, and owns
     * no documents. Only then is the record taken out of users and index.
     */
    public boolean deleteUser(Object source, int userKey) {
        errno = NO_ERROR;
        UserDef user = (UserDef) index.get("" + userKey);
        if (user == null) {
            errno = USER_DOES_NOT_EXIST;
            return false;
        }
        if (!checkPermission(user.getKey())) {
            errno = PERMISSION_DENIED;
            return false;
        }
        // Compares with the session user's key from AdminController, so an administrator cannot
        // remove their own account.
        if (user.getKey() == admin.getSessionInfo().user.userKey) {
            errno = CANNOT_DELETE_SELF;
            return false;
        }
        if (hasDocuments(user.getKey())) {
            errno = USER_HAS_DOCUMENTS;
            return false;
        }
        users.removeElement(user);
        index.remove("" + userKey);
        // A user created since the last commit was never written, so it just disappears; existing
        // users are marked ACTION_DELETE and queued so that commit issues the DELETE.
        if (!user.isCreated()) {
            user.setDeleted();
            deleted.add(user);
        }
        // event type 2: user removed
        fireUserAdminEvent(new UserAdminEvent(source,
                UserAdminEvent.USER_REMOVED, user.getKey()));
        return true;
    }

    /**
     * Delegates to AdminController, which decides what counts as a document owned by this key.
     */
    private boolean hasDocuments(int userKey) {
        return admin.userHasDocuments(userKey);
    }

    /**
     * Both fields must match exactly, with case; returns 0 when nothing matches, unlike
     * getKey(String), which returns -1.
     */
    public int getUserKeyByLoginAndInitials(String login, String inits) {
        for (int i = 0; i < users.size(); i++) {
            UserDef u = (UserDef) users.get(i);
            if (u.getInitials().equals(inits) && u.getLoginName().equals(login)) {
                return u.getKey();
            }
        }
        return 0;
    }

    /**
     * Case-sensitive here, whereas setInitials checks uniqueness ignoring case, so "ab" reports
     * false even when "AB" is in use.
     */
    public boolean initialsExist(String inits) {
        for (int i = 0; i < users.size(); i++) {
            UserDef u = (UserDef) users.get(i);
            if (u.getInitials().equals(inits)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Case-sensitive and includes disabled users; the clash rules in createUser and setLoginName
     * ignore case.
     */
    public boolean loginNameExist(String login) {
        for (int i = 0; i < users.size(); i++) {
            UserDef u = (UserDef) users.get(i);
            if (u.getLoginName().equals(login)) {
                return true;
            }
        }
        return false;
    }

    public RavaRavaDataData getDump() {
        return getDump(null);
    }

    /**
     * Builds a tree with one User_n node per listed user. When userlist is given, only users whose
     * login name equals an entry's toString() exactly are included, and n counts only the included
     * users, so the names run User_0, User_1 with no gaps. The password is not written, editOwn is
     * written under "Locked", and each node ends with that user's group dump from the group admin.
     */
    public RavaRavaDataData getDump(Object userlist[]) {
        RavaRavaDataData usersRoot = new RavaRavaDataData("Users");
        Enumeration userDefs = users.elements();
        int count = 0;
        while (userDefs.hasMoreElements()) {
            UserDef user = (UserDef) userDefs.nextElement();
            if (userlist != null) {
                boolean found = false;
                for (int i = 0; i < userlist.length; i++) {
                    if (userlist[i].toString().equals(user.loginName)) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    continue;
                }
            }
            RavaRavaDataData userRoot = new RavaRavaDataData("User_" + count++);
            userRoot.setAttribute("UserKey", "" + user.getKey());
            userRoot.add(new RavaStringData("LoginName", user.loginName));
            userRoot.add(new RavaStringData("FullName", user.fullName));
            userRoot.add(new RavaStringData("Initials", user.initials));
            userRoot.add(new RavaStringData("EMail", user.eMail));
            userRoot.add(new RavaStringData("Info", user.info));
            userRoot.add(new RavaBooleanData("Editor", user.editDocs));
            userRoot.add(new RavaBooleanData("BOM", user.allowBOM));
            userRoot.add(new RavaBooleanData("Enabled", user.enabled));
            userRoot.add(new RavaBooleanData("Locked", user.editOwn));
            userRoot.add(admin.getGroupUserAdmin().getDumpByUserKey(user.getKey()));
            usersRoot.add(userRoot);
        }

        return usersRoot;
    }

    /**
     * One user's current values plus a snapshot (the orig* fields) taken at load or at the last
     * postcommit. action records whether the record still needs an INSERT or DELETE. Being an
     * inner class, it uses the outer instance's errno, admin and SQL helpers.
     */
    protected class UserDef {

        public static final int ACTION_NONE = 0;
        public static final int ACTION_CREATE = 1;
        public static final int ACTION_DELETE = 2;
        private int action;
        private int userKey;
        private String loginName, fullName, initials, eMail, info;
        private boolean enabled, editDocs, editOwn;
        private String password;
        private String origLoginName, origFullName, origInitials, origEMail,
                origInfo;
        private boolean origEnabled, origEditDocs, origEditOwn;
        private String origPassword;
        private int index;
        private boolean allowBOM, origAllowBOM;

        public UserDef(int action, String loginName, String initials) {
            this(action, -1, true, loginName, "", initials, "", "", true, true,
                    "", false);
        }

        /**
         * Any negative key is replaced by the shared static counter, so each call made without a
         * real key gets a distinct temporary key below zero. The snapshot starts equal to the
         * given values, so a freshly built record differs from it only through action.
         */
        public UserDef(int action, int userKey, boolean enabled,
                       String loginName, String fullName, String initials,
                       String eMail, String info, boolean editDocs,
                       boolean editOwn, String password, boolean allowbom) {
            // new users get temporary negative keys until committed
            if (userKey < 0) {
                userKey = keySeq--;
            }
            this.action = action;
            this.userKey = userKey;
            this.enabled = enabled;
            this.loginName = loginName;
            this.fullName = fullName;
            this.initials = initials;
            this.eMail = eMail;
            this.info = info;
            this.editDocs = editDocs;
            this.editOwn = editOwn;
            this.password = password;
            origEnabled = enabled;
            origLoginName = loginName;
            origFullName = fullName;
            origInitials = initials;
            origEMail = eMail;
            origInfo = info;
            origEditDocs = editDocs;
            origEditOwn = editOwn;
            origPassword = password;
            this.allowBOM = allowbom;
            this.origAllowBOM = allowbom;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public void setLoginName(String loginName) {
            this.loginName = loginName;
        }

        public void setFullName(String fullName) {
            this.fullName = fullName;
        }

        public void setInitials(String initials) {
            this.initials = initials;
        }

        public void setEMail(String eMail) {
            this.eMail = eMail;
        }

        public void setInfo(String info) {
            this.info = info;
        }

        public void setEditDocs(boolean editDocs) {
            this.editDocs = editDocs;
        }

        public void setEditOwn(boolean editOwn) {
            this.editOwn = editOwn;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public void setAllowBOM(boolean allow) {
            this.allowBOM = allow;
        }

        public int getKey() {
            return userKey;
        }

        public boolean getEnabled() {
            return enabled;
        }

        public String getLoginName() {
            return loginName;
        }

        public String getFullName() {
            return fullName;
        }

        public String getInitials() {
            return initials;
        }

        public String getEMail() {
            return eMail;
        }

        public String getInfo() {
            return info;
        }

        public boolean getEditDocs() {
            return editDocs;
        }

        public boolean getEditOwn() {
            return editOwn;
        }

        public String getPassword() {
            return password;
        }

        public boolean getAllowBOM() {
            return allowBOM;
        }

        public boolean isCreated() {
            return action == ACTION_CREATE;
        }

        public boolean isDeleted() {
            return action == ACTION_DELETE;
        }

        /**
         * A null string field makes this return false, which also keeps the equals calls from
         * throwing. Otherwise any pending create or delete, or any field differing from its
         * snapshot, counts as modified.
         */
        public boolean isModified() {
            if (loginName == null || fullName == null || initials == null ||
                    eMail == null || info == null || password == null) {
                return false;
            }
            return (action != ACTION_NONE ||
                    enabled != origEnabled ||
                    !loginName.equals(origLoginName) ||
                    !fullName.equals(origFullName) ||
                    !initials.equals(origInitials) ||
                    !eMail.equals(origEMail) ||
                    !info.equals(origInfo) ||
                    editDocs != origEditDocs ||
                    editOwn != origEditOwn ||
                    !password.equals(origPassword) ||
                    allowBOM != origAllowBOM);
        }

        /**
         * Gets a real key from the sequence first (-1 signals failure). It inserts the UserDef
         * row, then one UserData row each for EMail, Info, EditDocs, UserMayEditOwn, password and
         * AllowBOM, with booleans stored as the text "true" or "false". Finally it moves the
         * temporary key to the real one in the group admin and in the user admin. The || chain
         * stops at the first failed insert, leaving errno set by that helper.
         */
        public boolean create() {
            errno = NO_ERROR;
            int oldUserKey = userKey;
            userKey = admin.getNextSequenceValue(1);
            if (userKey == -1) {
                errno = GET_NEXT_KEY_FAILED;
                return false;
            }
            if (!createUser(userKey, enabled, loginName, fullName, initials) ||
                    !addUserData(userKey, "EMail", SQLStringFilter.getString(eMail)) ||
                    !addUserData(userKey, "Info", SQLStringFilter.getString(info)) ||
                    !addUserData(userKey, "EditDocs", SQLStringFilter.getString("" + editDocs)) ||
                    !addUserData(userKey, "UserMayEditOwn",
                            SQLStringFilter.getString("" + editOwn)) ||
                    !addUserData(userKey, "password",
                            SQLStringFilter.getString(password)) ||
                    !addUserData(userKey, "AllowBOM",
                            SQLStringFilter.getString("" + allowBOM))) {
                return false;
            } else {
                // Both key moves are required: group memberships recorded under the temporary key
                // and the index entry must follow the new key, or later lookups by the real key
                // would miss this user.
                if (!admin.getGroupUserAdmin().
                        updateUserKey(oldUserKey, userKey) ||
                        !admin.getUserAdmin().updateUserKey(oldUserKey, userKey)) {
                    errno = USER_KEY_UPDATE_FAILED;
                    return false;
                }
            }
            return true;
        }

        /**
         * Removes the UserDef row and then the UserData rows through the outer deleteUser(int)
         * helper, using this record's key.
         */
        public boolean delete() {
            return deleteUser(userKey);
        }

        /**
         * The UserDef row is updated only when enabled, login, full name or initials changed; if
         * that UPDATE fails, the method returns false before any UserData is touched. Each
         * UserData value is then written only when it differs from its snapshot, and the first
         * failed write stops the method.
         */
        public boolean modify() {
            if ((enabled == origEnabled &&
                    loginName.equals(origLoginName) &&
                    fullName.equals(origFullName) &&
                    initials.equals(origInitials)) ||
                    modifyUser(userKey, enabled, loginName, fullName, initials)) {
                if (!eMail.equals(origEMail) &&
                        !setUserData(userKey, "EMail",
                                SQLStringFilter.getString(eMail)))
                    return false;
                if (!info.equals(origInfo) &&
                        !setUserData(userKey, "Info",
                                SQLStringFilter.getString(info)))
                    return false;
                if (editDocs != origEditDocs &&
                        !setUserData(userKey, "EditDocs",
                                SQLStringFilter.getString("" + editDocs)))
                    return false;
                if (editOwn != origEditOwn &&
                        !setUserData(userKey, "UserMayEditOwn",
                                SQLStringFilter.getString("" + editOwn)))
                    return false;
                if (!password.equals(origPassword) &&
                        !setUserData(userKey, "password",
                                SQLStringFilter.getString(password)))
                    return false;
                if (allowBOM != origAllowBOM &&
                        !setUserData(userKey, "AllowBOM",
                                SQLStringFilter.getString("" + allowBOM)))
                    return false;
            } else {
                return false;
            }
            return true;
        }

        /**
         * Makes the current values the new snapshot and clears the pending action, so isModified
         * turns false. The outer postcommit calls this for every user once a commit has succeeded.
         */
        public void postcommit() {
            action = ACTION_NONE;
            origLoginName = loginName;
            origFullName = fullName;
            origInitials = initials;
            origEMail = eMail;
            origInfo = info;
            origEnabled = enabled;
            origEditDocs = editDocs;
            origEditOwn = editOwn;
            origPassword = password;
            origAllowBOM = allowBOM;
        }

        /**
         * Also resets action to ACTION_NONE, which turns a record marked for deletion back into a
         * normal existing user.
         */
        public void restoreOriginal() {
            action = ACTION_NONE;
            loginName = origLoginName;
            fullName = origFullName;
            initials = origInitials;
            eMail = origEMail;
            info = origInfo;
            enabled = origEnabled;
            editDocs = origEditDocs;
            editOwn = origEditOwn;
            password = origPassword;
            allowBOM = origAllowBOM;
        }

        public void setDeleted() {
            action = ACTION_DELETE;
        }

        /**
         * Prints the login name, key, initials and e-mail to standard output; the other fields are
         * not shown.
         */
        public void dump() {
            log("**** " + loginName + "****");
            log("UserKey: " + userKey);
            log("Initials: " + initials);
            log("E-mail: " + eMail);
            log("**************************\n");
        }

        private void log(String msg) {
            System.out.println("[UserAdmin.UserDef] " + msg);
        }
    }

    /**
     * Any queued deletion counts as a change on its own, even if every remaining record matches
     * its snapshot.
     */
    public boolean isModified() {
        errno = NO_ERROR;
        if (deleted.size() > 0) {
            return true;
        }
        for (int i = 0; i < users.size(); i++) {
            UserDef user = (UserDef) users.elementAt(i);
            if (user.isModified()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Applies pending work in a fixed order: all queued deletes first, then creates and modifies
     * in list order. The first failure returns false with errno set, and writes already made are
     * not reversed here. The deleted list and the snapshots stay as they are until postcommit, so
     * a successful commit should be followed by postcommit.
     */
    public boolean commit() {
        errno = NO_ERROR;
        if (!isModified()) {
            return true;
        }
        for (int i = 0; i < deleted.size(); i++) {
            UserDef user = (UserDef) deleted.elementAt(i);
            if (!user.delete()) {
                return false;
            }
        }
        for (int i = 0; i < users.size(); i++) {
            UserDef user = (UserDef) users.elementAt(i);
            // Created users are handled by create alone, because their action makes isModified
            // true and modify would issue an UPDATE for a row that does not exist yet.
            if (user.isCreated()) {
                System.out.println("CREATE USER: " + user.getFullName());
                if (!user.create()) {
                    return false;
                }
            } else if (user.isModified()) {
                if (!user.modify()) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Clears the deletion queue and takes a new snapshot of every remaining record. It writes
     * nothing to the database, so it belongs after a commit that returned true.
     */
    public void postcommit() {
        deleted.removeAllElements();
        for (int i = 0; i < users.size(); i++) {
            UserDef user = (UserDef) users.elementAt(i);
            user.postcommit();
        }

    }

    /**
     * Drops users created since the last postcommit and restores every other record to its
     * snapshot, then returns each queued deletion to users and index. It issues no SQL and fires
     * no event.
     */
    public void rollback() {
        errno = NO_ERROR;
        int i;
        for (i = 0; i < users.size(); i++) {
            UserDef user = (UserDef) users.elementAt(i);
            if (user.isCreated()) {
                // Removing shifts later elements down, so i is stepped back to revisit the same
                // slot: with [new A, B], A is removed at i 0, i becomes -1, then 0 again, which
                // now holds B.
                users.removeElementAt(i);
                index.remove("" + user.getKey());
                i--;
            } else {
                user.restoreOriginal();
            }
        }
        // Every record in deleted was marked by setDeleted, so each one is restored, moved back to
        // the end of users (changing list order) and re-indexed. The i-- again compensates for the
        // removal shifting the list.
        for (i = 0; i < deleted.size(); i++) {
            UserDef user = (UserDef) deleted.elementAt(i);
            if (user.isDeleted()) {
                user.restoreOriginal();
                deleted.remove(user);
                users.add(user);
                index.put("" + user.getKey(), user);
                i--;
            }
        }
    }

    public void addUserAdminListener(UserAdminListener listener) {
        listeners.add(listener);
    }

    public void removeUserAdminListener(UserAdminListener listener) {
        listeners.remove(listener);
    }

    /**
     * Calls the listener method that matches the event type on each listener in list order; an
     * unknown type reaches no listener. A listener that throws stops delivery to those after it.
     */
    private void fireUserAdminEvent(UserAdminEvent event) {
        for (int i = 0; i < listeners.size(); i++) {
            UserAdminListener listener = (UserAdminListener)
                    listeners.elementAt(i);
            switch (event.getType()) {
                case UserAdminEvent.USER_ADDED:
                    listener.userAdded(event);
                    break;
                case UserAdminEvent.USER_REMOVED:
                    listener.userRemoved(event);
                    break;
                case UserAdminEvent.USER_CHANGED:
                    listener.userChanged(event);
                    break;
                case UserAdminEvent.USERS_CHANGED:
                    listener.usersChanged(event);
                    break;
                case UserAdminEvent.USER_KEY_CHANGED:
                    listener.userKeyChanged(event);
                    break;
            }
        }
    }

    /**
     * Meaningful only right after a call that sets errno; several lookups, such as getKey(String)
     * and initialsExist, leave it unchanged.
     */
    public int getLastError() {
        return errno;
    }

    protected AdminController admin;
    /**
     * Maps the decimal text of each user key to its record; it must hold the same records as
     * users, which every add and remove here keeps in step.
     */
    protected Hashtable index;
    /**
     * deleted holds records removed from users that still exist in the database, waiting for
     * commit.
     */
    protected Vector users, deleted, listeners;
    protected int errno;
    /**
     * Static, so temporary keys are shared across all UserAdmin instances and never reused while
     * the class is loaded: -1, -2, -3 and so on.
     */
    private static int keySeq = -1;

    /**
     * Returns one row per UserDef row. Each UserData value comes from its own left outer join
     * filtered by DataName, so a user lacking, say, an Info entry still appears, with null in that
     * column. The column order here must match the reads in the constructor.
     */
    protected DataObject[] getUserDefs() {
        log("GETTING USER DEFS!!!");
        return admin.executeQuery("SELECT " +
                "UserDef.UserKey as userkey," +
                "UserDef.Enabled as enabled," +
                "LoginName as loginname," +
                "FullName as fullname," +
                "Initials as initials," +
                "d1.DataValue as email," +
                "d2.DataValue as editdocs," +
                "d3.DataValue as usermayeditown," +
                "d4.DataValue as password," +
                "d5.DataValue as info," +
                "d6.DataValue as allowbom " +
                "FROM UserDef " +
                DMSConstants.DB_LEFT_OUTER_JOIN + " UserData d1 " +
                "ON d1.UserKey=UserDef.UserKey " +
                "AND d1.DataName" + DMSConstants.SQL_STRING_EQUALS +
                SQLStringFilter.getString("EMail") + " " +
                DMSConstants.DB_LEFT_OUTER_JOIN + " UserData d2 " +
                "ON d2.UserKey=UserDef.UserKey " +
                "AND d2.DataName" + DMSConstants.SQL_STRING_EQUALS +
                SQLStringFilter.getString("EditDocs") + " " +
                DMSConstants.DB_LEFT_OUTER_JOIN + " UserData d3 " +
                "ON d3.UserKey=UserDef.UserKey " +
                "AND d3.DataName" + DMSConstants.SQL_STRING_EQUALS +
                SQLStringFilter.getString("UserMayEditOwn") + " " +
                DMSConstants.DB_LEFT_OUTER_JOIN + " UserData d4 " +
                "ON d4.UserKey=UserDef.UserKey " +
                "AND d4.DataName" + DMSConstants.SQL_STRING_EQUALS +
                SQLStringFilter.getString("password") + " " +
                DMSConstants.DB_LEFT_OUTER_JOIN + " UserData d5 " +
                "ON d5.UserKey=UserDef.UserKey " +
                "AND d5.DataName" + DMSConstants.SQL_STRING_EQUALS +
                SQLStringFilter.getString("Info") + " " +
                DMSConstants.DB_LEFT_OUTER_JOIN + " UserData d6 " +
                "ON d6.UserKey=UserDef.UserKey " +
                "AND d6.DataName" + DMSConstants.SQL_STRING_EQUALS +
                SQLStringFilter.getString("AllowBOM"));
    }

    /**
     * All values, including the key and the boolean, are passed through SQLStringFilter.getString
     * before being placed in the statement.
     */
    protected boolean createUser(int key, boolean enabled, String loginName,
                                 String fullName, String initials) {
        String stmt = "INSERT INTO UserDef(UserKey,Enabled," +
                "LoginName,FullName,Initials) VALUES(" +
                SQLStringFilter.getString(key) + "," +
                SQLStringFilter.getString(enabled) + "," +
                SQLStringFilter.getString(loginName) + "," +
                SQLStringFilter.getString(fullName) + "," +
                SQLStringFilter.getString(initials) + ")";
        if (!admin.executeUpdate(stmt)) {
            errno = EXECUTE_UPDATE_FAILED;
            return false;
        }
        return true;
    }

    protected boolean modifyUser(int key, boolean enabled, String loginName,
                                 String fullName, String initials) {
        String stmt = "UPDATE UserDef SET " +
                "Enabled=" + SQLStringFilter.getString(enabled) + "," +
                "LoginName=" + SQLStringFilter.getString(loginName) + "," +
                "FullName=" + SQLStringFilter.getString(fullName) + "," +
                "Initials=" + SQLStringFilter.getString(initials) + " " +
                "WHERE UserKey=" + SQLStringFilter.getString(key);
        if (!admin.executeUpdate(stmt)) {
            errno = EXECUTE_UPDATE_FAILED;
            return false;
        }
        return true;
    }

    /**
     * The UserDef row is deleted first and its failure is reported; the result of the following
     * UserData delete is not checked, so the method returns true whenever the first statement
     * succeeds.
     */
    protected boolean deleteUser(int key) {
        String stmt = "DELETE FROM UserDef WHERE UserKey=" +
                SQLStringFilter.getString(key);
        if (!admin.executeUpdate(stmt)) {
            errno = EXECUTE_UPDATE_FAILED;
            return false;
        }
        stmt = "DELETE FROM UserData WHERE UserKey=" +
                SQLStringFilter.getString(key);
        admin.executeUpdate(stmt);
        return true;
    }

    /**
     * dataValue is placed into the statement as given, so callers pass it already run through
     * SQLStringFilter.getString, as create and modify do; only the key and the name are filtered
     * here.
     */
    protected boolean addUserData(int key, String dataName, String dataValue) {
        String stmt = "INSERT INTO UserData(UserKey,DataName,DataValue) " +
                "VALUES(" + SQLStringFilter.getString(key) + "," +
                SQLStringFilter.getString(dataName) + "," +
                dataValue + ")";
        if (!admin.executeUpdate(stmt)) {
            errno = EXECUTE_UPDATE_FAILED;
            return false;
        }
        return true;
    }

    /**
     * Tries an UPDATE first and falls back to an INSERT only when executeUpdate reports failure.
     * errno is set only when both attempts fail, and addUserData sets the same code as well.
     */
    protected boolean setUserData(int key, String dataName, String dataValue) {
        String stmt = "UPDATE UserData SET DataValue=" + dataValue + " " +
                "WHERE UserKey=" + SQLStringFilter.getString(key) + " " +
                "AND DataName" + DMSConstants.SQL_STRING_EQUALS +
                SQLStringFilter.getString(dataName);
        if (!admin.executeUpdate(stmt)) {
            if (!addUserData(key, dataName, dataValue)) {
                errno = EXECUTE_UPDATE_FAILED;
                return false;
            }
        }
        return true;
    }

    /**
     * Every mutator calls this with the key of the record being changed (0 from createUser); here
     * it returns true for every key.
     */
    protected boolean checkPermission(int userKey) {
        return true;
    }

    //----------------------------- NO_ERROR
    public static final int NO_ERROR = 0;
    //----------------------------- USER_EXISTS
    public static final int USER_EXISTS = 1;
    //----------------------------- USER_DOES_NOT_EXIST
    public static final int USER_DOES_NOT_EXIST = 2;
    //----------------------------- EXECUTE_UPDATE_FAILED
    public static final int EXECUTE_UPDATE_FAILED = 3;
    //----------------------------- GET_NEXT_KEY_FAILED
    public static final int GET_NEXT_KEY_FAILED = 4;
    //----------------------------- INVALID_ACTION_CODE
    public static final int INVALID_ACTION_CODE = 5;
    //----------------------------- INVALID_LOGIN_NAME
    public static final int INVALID_LOGIN_NAME = 6;
    //----------------------------- CANNOT_DELETE_SELF
    public static final int CANNOT_DELETE_SELF = 7;
    //----------------------------- USER_HAS_DOCUMENTS
    public static final int USER_HAS_DOCUMENTS = 8;
    //----------------------------- INVALID_INITIALS
    public static final int INVALID_INITIALS = 9;
    //----------------------------- PERMISSION_DENIED
    public static final int PERMISSION_DENIED = 10;
    //----------------------------- INITIALS_IN_USE
    public static final int INITIALS_IN_USE = 11;
    //----------------------------- USER_KEY_UPDATE_FAILED
    public static final int USER_KEY_UPDATE_FAILED = 12;

    /**
     * Used by getUserDefs; prints to standard output with a prefix that differs from UserDef's own
     * log.
     */
    private void log(String msg) {
        System.out.println("[USER ADMIN] " + msg);
    }
}
