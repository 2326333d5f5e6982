/* Stand-in: server core module (not in the tree), answering over the stand-in H2 database. */
package com.sytaza.app.dms.layers.interlayer.remote;

import com.sytaza.app.dms.layers.interlayer.DMSException;
import com.sytaza.app.dms.layers.interlayer.UserInfo;
import java.rmi.RemoteException;
import com.sytaza.app.dms.layers.interfaces.rmi.PlotModule;
import com.sytaza.app.dms.layers.layer2.LocalLayer2;

public class RemotePlotModule implements PlotModule
{
	private final LocalLayer2 ll2;

	public RemotePlotModule(LocalLayer2 ll2)
	{
		this.ll2 = ll2;
	}

	public String[][] getPlotPrintersAndFolds() throws RemoteException
	{
		throw new UnsupportedOperationException("getPlotPrintersAndFolds");
	}

	public boolean plotDocuments(int[] index, String[] createSecStatFlags, int[][] user, String[] myKeys, String[] docNames, String remarks, String filtering, String essentialKeys, String userInfo, String extr, int allGroups, UserInfo[] defaultdevice, String[] fixKeys, String[] failedKeys, String[][] args) throws RemoteException, DMSException
	{
		throw new UnsupportedOperationException("plotDocuments");
	}

	public String getInfo() throws java.rmi.RemoteException
	{
		return "PlotModule";
	}

}
