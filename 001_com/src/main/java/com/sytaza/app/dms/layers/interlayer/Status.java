/*
 * Holds one status of a document, with level, id, description, author and date, and compares
 * statuses by id.
 */
package com.sytaza.app.dms.layers.interlayer;

import com.sytaza.util.simple.RavaDate;

/**
 * Represents the status of our document
 *
 */
public class Status {
	
	private int level;
	private String id;
	private String description;
	private UserInfo author;
	private RavaDate date;

	public Status(int level, String id, String description) {
		this.level = level;
		this.id = id;
		this.description = description;
	}

	public Status(int level, String id, String description, UserInfo author, RavaDate date) {
		this.level = level;
		this.id = id;
		this.description = description;
		this.author = author;
		this.date = date;
	}


	public int getLevel() {
		return level;
	}

	public String getID() {
		return id;
	}

	public String getDescription() {
		return description;
	}

	public UserInfo getAuthor() {
		return author;
	}

	public RavaDate getDate() {
		return date;
	}

	/**
	 * Compares ids without regard to case and casts o to Status; a status with a null id equals
	 * only null.
	 */
	public boolean equals (Object o) {
		if (id == null) {
			return o == null; 
		}
		if (o == null) {
			return false;
		}
		return id.equalsIgnoreCase(((Status)o).id);
	}

    /**
     * Merges s into this status, taking its level only when above zero and the other fields only
     * when non-null, so a partial status keeps the existing values.
     */
    public void read (Status s) {
		if (s.level > 0) {
			level = s.level;
		}
		if (s.id != null) {
			id = s.id;
		}
		if (s.description != null) {
			description = s.description;
		}
		if (s.author != null) {
			author = s.author;
		}
		if (s.date != null) {
			date = s.date;
		}
	}

	public String toString() {
		if (author == null)
			return ""+id+" by unknown "+date;
		return ""+id+" by "+author.userInitials+" ("+author.userFullname+")"+date;
	}

}
