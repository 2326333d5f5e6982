/*
 * Routes updatePermissions to the controller. commit, rollback and postcommit do no work here;
 * commit and rollback report success.
 */
package com.sytaza.app.dms.layers.layer5.admin.logic;

public class RemotePermissionAdmin extends PermissionAdmin {

	private RemoteAdminController admin;

	public RemotePermissionAdmin(RemoteAdminController admin) {

		this.admin = admin;
	}

	public boolean commit() {

		return true;
	}

	public void postcommit() {

	}

	public boolean rollback() {

		return true;
	}

	public boolean updatePermissions() {

		try {
			return admin.updatePermissions();
		} catch(Exception e) {
			System.err.println("updatePermissions failed: " + e);
			e.printStackTrace();
			return false;
		}
	}

}
