package com.sytaza.app.dms.layers.interfaces.rmi;

/**
 * Base interface for all other interfaces needed for layer 3 connections
 * engaged by <soveliadocs>.
 * */
public interface SolrivexModule
{
				/**
					* A test method to verify that the module is working
					* @return the URL which users needs.
					* @exception java.rmi.RemoteException if something goes wrong
					* */
				public String getInfo () throws java.rmi.RemoteException;

}
