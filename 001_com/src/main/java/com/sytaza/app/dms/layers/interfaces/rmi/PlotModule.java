/*
 * Module interface with two calls that, unlike DocumentModule's methods of the same names, take no
 * SessionHandle; it also declares no function ID constants. getPlotPrintersAndFolds returns a
 * String table, and plotDocuments takes fifteen arguments and returns a boolean.
 */
package com.sytaza.app.dms.layers.interfaces.rmi;

import com.sytaza.app.dms.layers.interlayer.DMSException;
import com.sytaza.app.dms.layers.interlayer.UserInfo;

import java.rmi.RemoteException;

public interface PlotModule extends SolrivexModule {

  public String[][] getPlotPrintersAndFolds() throws RemoteException;
  public boolean plotDocuments(int[] index, String[] createSecStatFlags, int[][] user, String[] myKeys, String[] docNames, String remarks, String filtering, String essentialKeys, String userInfo, String extr, int allGroups, UserInfo[] defaultdevice, String[] fixKeys, String[] failedKeys, String[][] args) throws RemoteException, DMSException ;

}
