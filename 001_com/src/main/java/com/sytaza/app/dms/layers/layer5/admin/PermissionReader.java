/*
 * Command-line tool that loads permission text files into the admin data and commits them. The
 * first argument goes to the login dialog, and each further argument names a file. Each file is
 * opened twice, once to collect its text and once to feed readPermissions. After all files are
 * read, the permissions are parsed once, the combined text is saved and marked checked, and the
 * changes are committed. Any read, parse or commit failure rolls back and exits with status 1, but
 * a file that cannot be found is only reported and skipped.
 */
package com.sytaza.app.dms.layers.layer5.admin;

import com.sytaza.app.dms.layers.layer5.admin.logic.AdminController;
import com.sytaza.app.dms.layers.layer5.admin.logic.PermissionAdmin;
import com.sytaza.app.dms.layers.layer5.gui.LoginDialog2;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class PermissionReader {
	

	
	public static void main(String[] args) {
		System.out.println("");
		System.out.println("Auric Permission Reader");
		System.out.println("http://www.vendor.example");
		System.out.println("");
		AdminApplication app = null;
		try {
			// With no arguments, args[0] throws; the catch turns this into exit status 1.
			app = new AdminApplication(new LoginDialog2(args[0]), null);
		} catch (Exception e) {
			System.err.println(e);
			System.exit(1);
		}

		AdminController adminCtl = app.getAdminController();
		PermissionAdmin permAdm =  adminCtl.getPermissionAdmin();
		StringBuffer text = new StringBuffer();
		// The loop starts at 1 because args[0] was used for login.
		for (int i = 1; i < args.length; i++) {
			try {
				System.out.println("Reading file " + args[i]);
				try (BufferedReader in = new BufferedReader(new FileReader(args[i]))) {
					// The suffix ends every file's text with a newline, so lines "a","b" become
					// "a\nb\n" and the next file starts on a fresh line.
					text.append(in.lines().collect(java.util.stream.Collectors.joining("\n", "", "\n")));
				}
				// A new reader is needed because the first one was consumed by lines().
				try (BufferedReader in = new BufferedReader(new FileReader(args[i]))) {
					if (!permAdm.readPermissions(in)) {
						System.err.println("Permission read failed: ERROR #" + permAdm.getLastError());
						adminCtl.rollback();
						System.exit(1);					
					}
				}
			} catch (FileNotFoundException e) {
				// A missing file causes no rollback or exit, and the loop moves on to the next
				// argument.
				System.err.println("Can't read file: " + e.getMessage());
			} catch (IOException e) {
				System.err.println("Can't read file: " + e.getMessage());
				adminCtl.rollback();
				System.exit(1);
			}
		}
		System.out.println("Parsing permissions");
		if (!permAdm.parsePermissions()) {
			System.err.println("Permission parse failed: ERROR #" + permAdm.getLastError());
			adminCtl.rollback();
			System.exit(1);					
		}
		
		// stored as the Permissions panel stores a checked text: a later admin commit rebuilds the rules from it (updatePermissions)
		permAdm.savePermissions(text.toString());
		permAdm.setChecked(true);
		System.out.println("Committing changes");
		// Exit status 0 is reached only after a successful commit.
		if (!adminCtl.commit(true)) {
			System.err.println("Permission commit failed: ERROR #" + permAdm.getLastError());
			adminCtl.rollback();
			System.exit(1);
		}
		System.out.println("Done!");
		System.exit(0);
	}


}
