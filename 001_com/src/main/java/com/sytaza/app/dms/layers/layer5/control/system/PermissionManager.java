/*
 * Declares four checks, for a working, temporary or trigger directory or an executable, each
 * taking a command string and able to throw FileException.
 */
package com.sytaza.app.dms.layers.layer5.control.system;

import com.sytaza.app.dms.layers.interlayer.FileException;

/**
 * Functions for checking permissions to files.
 */
public interface PermissionManager {

    public void checkWorkDir(String cmd) throws FileException;

    public void checkTmpDir(String cmd) throws FileException;

    public void checkTriggerDir(String cmd) throws FileException;

    public void checkExecutable(String cmd) throws FileException;

}
