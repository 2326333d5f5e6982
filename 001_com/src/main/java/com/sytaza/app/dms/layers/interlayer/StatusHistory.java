/*
 * Keeps an ordered list of document statuses and updates it against a full history.
 */
package com.sytaza.app.dms.layers.interlayer;

import com.sytaza.util.simple.RavaDate;

import java.util.Iterator;
import java.util.Vector;

/**
 * History of the status of our document
 *
 */
public class StatusHistory {
	
	private Vector statuses = new Vector();

	public void clear () {
		statuses.clear();
	}

	public void add(Status status) {
		statuses.add(status);
	}

	/**
	 * Looks for status in statusHistory: on a match it merges status into that entry, drops all
	 * later entries and returns true. Otherwise it walks fullStatusHistory past the last entry of
	 * the history, or from the start when the history is empty, appending each entry until one
	 * equals status, which is appended itself, and returns true. History {A, B}, full {A, B, C, D}
	 * and status D give {A, B, C, D}; history {A, B, C} with status B gives {A, B}. Returns false
	 * when status is never reached, keeping entries appended so far.
	 */
	public static boolean updateStatusHistory(StatusHistory statusHistory, Status status, StatusHistory fullStatusHistory) {
		Iterator statuses;
		Status loopStatus;
		boolean statusFound = false;
		Status lastHistoryStatus = null;
		for(statuses = statusHistory.statuses.iterator();statuses.hasNext();) {//searches the currentStatus in the old history
			loopStatus = (Status)statuses.next();
			if(statusFound){
				statuses.remove();
				continue;
			}
			lastHistoryStatus = loopStatus;
			if(loopStatus.equals(status)){
				loopStatus.read(status);
				statusFound = true;
			}
		}
		if(statusFound)
			return true;
 
		for(statuses = fullStatusHistory.statuses.iterator(), statusFound = lastHistoryStatus == null;statuses.hasNext();) {
			loopStatus = (Status)statuses.next();
			if(statusFound){
				if(loopStatus.equals(status)){
					statusHistory.add(status);
					return true;
				}
				statusHistory.add(loopStatus);
			}
			if(lastHistoryStatus != null && loopStatus.equals(lastHistoryStatus)){
				statusFound = true;
			}
		}
		
		return false;
	}

	public String[] getIDs () {
		String[] ret = new String[statuses.size()];
		for (int i = 0; i < statuses.size(); i++) {
			ret[i] = ((Status)statuses.elementAt(i)).getID();
		}
		return ret;
	}

	public String[] getDescriptions () {
		String[] ret = new String[statuses.size()];
		for (int i = 0; i < statuses.size(); i++) {
			ret[i] = ((Status)statuses.elementAt(i)).getDescription();
		}
		return ret;
	}

	public UserInfo[] getAuthors () {
		UserInfo[] ret = new UserInfo[statuses.size()];
		for (int i = 0; i < statuses.size(); i++) {
			ret[i] = ((Status)statuses.elementAt(i)).getAuthor();
		}
		return ret;
	}

	public RavaDate[] getDates () {
		RavaDate[] ret = new RavaDate[statuses.size()];
		for (int i = 0; i < statuses.size(); i++) {
			ret[i] = ((Status)statuses.elementAt(i)).getDate();
		}
		return ret;
	}

	public String toString () {
		String ret = "";
		for (int i = 0; i < statuses.size(); i++) {
			if (i > 0)
				ret += ", ";
			ret += ""+statuses.elementAt(i);
		}
		return ret;
	}
}
