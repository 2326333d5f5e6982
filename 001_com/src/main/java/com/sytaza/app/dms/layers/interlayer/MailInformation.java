/*
 * Serializable holder for one outgoing mail: sender, subject, body text, recipient, cc and bcc
 * strings, attachment names with their byte contents, document details, environment properties and
 * optional login credentials. Each setter stores the given reference as is, and each getter
 * returns it. Arrays and Properties objects are therefore shared with the caller, not copied, so
 * later changes on either side show on the other.
 */
package com.sytaza.app.dms.layers.interlayer;

import java.io.Serializable;
import java.util.Properties;

public class MailInformation implements Serializable {

	/**
	 * The no-argument constructor leaves msg_text and subject as empty strings but from,
	 * recipients, cc and bcc as null. Readers must handle null for the address fields.
	 */
	private String
		from            = null,
		msg_text        = "",
		subject         = "",
		recipients      = null,
		cc              = null,
		bcc             = null;

	private String[] document_info = null;
	private String[] filenames   = null;
	private byte[][] filecontents   = null;
	/**
	 * Starts as an empty Properties object. The full constructor or setEnvironmentProperties can
	 * replace it, including with null.
	 */
	private Properties environment  = new Properties();

	private boolean debug  = false;
	/**
	 * Starts true, and the full constructor leaves it true; only setEditable changes it.
	 */
	private boolean editable = true;
	/**
	 * Public and mutable. Neither constructor touches it, so each instance starts with its own
	 * empty Properties.
	 */
	public Properties edit_degree = new java.util.Properties();

    /**
     * Public fields, also reachable through the username and password accessors below. Neither
     * constructor sets them, so they stay null until assigned.
     */
    public String username = null;
    public String password = null;    

	public MailInformation() { }

	/**
	 * Assigns every argument directly with no checks. A null passed for environment or msg_text
	 * replaces the non-null default.
	 */
	public MailInformation(
		String subject,
		String from,
		String msg_text,
		String recipients,
		String cc,
		String bcc,
		String[] document_info,
		String[] filenames,
		byte[][] filecontents,
		Properties environment) {

		this.subject        = subject;
		this.from           = from;
		this.msg_text       = msg_text;
		this.recipients     = recipients;
		this.cc             = cc;
		this.bcc            = bcc;
		this.document_info  = document_info;
		this.filenames      = filenames;
		this.filecontents   = filecontents;
		this.environment    = environment;
	}

    public void setEditable(boolean editable) {
        this.editable=editable;
    }

    public void setFilenames(String[] filenames) {
        this.filenames  = filenames;
    }

    public void setFilecontents(byte[][] filecontents) {
        this.filecontents   = filecontents;
    }

    public void setEnvironmentProperties(Properties environment) {
        this.environment    = environment;
    }

	public void setFrom(String from) {
		this.from = from;
	}

	public void setMessageText(String msg_text) {
		this.msg_text = msg_text;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setRecipients(String recipients) {
		this.recipients = recipients;
	}

	public void setCC(String cc) {
		this.cc = cc;
	}

	public void setBCC(String bcc) {
		this.bcc = bcc;
	}

	public void setDocumentInformation(String[] document_info) {
		this.document_info = document_info;
	}

	public boolean isEditable() {
		return this.editable;
	}
	
	public String[] getFilenames() {
		return this.filenames;
	}

	public byte[][] getFilecontents() {
		return this.filecontents;
	}

	public Properties getEnvironmentProperties() {
		return this.environment;
	}
	
	public String getFrom() {
		return this.from;
	}    

	public String getMessageText() {
		return this.msg_text;
	}

	public String getSubject() {
		return this.subject;
	}

	public String getRecipients() {
		return this.recipients;
	}

	public String getCC() {
		return this.cc;
	}

	public String getBCC() {
		return this.bcc;
	}

	public String[] getDocumentInformation() {
		return this.document_info;
	}

    public void setUsername(String s) {
        this.username=s;
    }

    public void setPassword(String s) {
        this.password=s;
    }

    public String getUsername() {
        return this.username;
    }

    public String getPassword() {
        return this.password;
    }

}
