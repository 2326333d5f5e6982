/*
 * Keys and values for the mail header parsed in PrepareMail. The X-Auric- keys control the editor,
 * attachments, SMTP host, port and credentials, and the rest name the address, subject and body
 * entries. Property lookups are case-sensitive, so a header must match exactly, e.g.
 * X-Auric-OpenMailEditor.
 */
package com.sytaza.app.dms.plugins.mailplugin.control;

/**
 * Constants used in MailTrigger
 *
 */
public class MailTriggerConstants {
    public static String EDITABLE = "editable";
    public static String INVISIBLE = "invisible";
    public static String VISIBLE = "visible";
    public static String APPENDABLE = "appendable";
    /**
     * Each key below that uses this prefix is built from it when the class is initialized, so
     * changing it renames all of them.
     */
    public static String MODIFIER_START = "X-Auric-";
    public static String OPEN_EDITOR = MODIFIER_START+"OpenMailEditor";
    public static String SEND_ATTACHMENTS = MODIFIER_START+"SendAttachments";

    public static String SMTP_HOST_NAME = MODIFIER_START+"SMTPHostname";
    public static String SMTP_HOST_PORT = MODIFIER_START+"SMTPPort";
    public static String SMTP_USER = MODIFIER_START+"Username";
    public static String SMTP_PASS = MODIFIER_START+"Password";

    public static String TO = "To";
    public static String FROM = "From";
    public static String CC = "cc";
    public static String BCC = "bcc";
    public static String SUBJECT = "Subject";
    public static String MESSAGE = "Message";
    public static String ATTACHMENTS = "Attach";
    
}
