/*
 * Builds a MailInformation from a trigger's documents and plugin data. parseMail first runs an XSL
 * conversion for each parameter whose name starts with xsl_mail_. A ReportGenerator then renders
 * the mail text. Lines up to the first blank one are parsed as "Key: value" header entries into
 * mailspecific, and the rest become the body. The set* helpers then copy the editor flag, SMTP
 * settings, subject, addresses, attachments and credentials from those entries into the result
 * held in mailinfo.
 */
package com.sytaza.app.dms.plugins.mailplugin.control;

import com.sytaza.app.dms.layers.interfaces.rmi.PluginModule;
import com.sytaza.app.dms.layers.interfaces.rmi.StreamModule;
import com.sytaza.app.dms.layers.interlayer.ConversionDestination;
import com.sytaza.app.dms.layers.interlayer.ConversionParameters;
import com.sytaza.app.dms.layers.interlayer.ConversionSource;
import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.dms.layers.interlayer.MailInformation;
import com.sytaza.app.dms.layers.interlayer.TriggerData;
import com.sytaza.app.dms.plugins.AuricPlugin;
import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.util.algorithms.ReportGenerator;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.ParseException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

class PrepareMail {
    
    /**
     * mailspecific collects the parsed header entries. It is given to ReportGenerator before
     * rendering and is stored as the mail's edit_degree at the end.
     */
    Properties mailspecific = new Properties();
    Properties mail_and_doc = new Properties();
    int document_index = 0;

    DocumentData[] docdata;
    Properties[]     docvariables;
    
    SessionHandle sh;
    PluginModule pm;
    String pluginname;
    String plugindata;
    TriggerData td;
    MailInformation mailinfo = new MailInformation();
    
    /** Streammodule that can be used to read files */
    StreamModule streamModule;

    /**
     * Takes the stream module from the first document that has one; it stays null if none does.
     * docdata must not be null, since both the loop and the docvariables array read its length.
     */
    public PrepareMail(DocumentData[] docdata, SessionHandle sh, PluginModule pm, 
                       String pluginname, String plugindata, TriggerData td) 
    {
        
        // Setup stream module...
        for( int i = 0; streamModule == null && i < docdata.length; i++) {
            streamModule = docdata[i].getStreamModule();
        }

        this.docdata = docdata;
        this.sh = sh;
        this.pm = pm;
        this.pluginname = pluginname;
        this.plugindata = plugindata;
        this.td = td;
        this.docvariables = new Properties[docdata.length];
    }

    /**
     * Prepares Mail Information-object used to send email with plugin
     *
     * @return Mail Information object.
     */
    public MailInformation parseMail() 
        throws ParseException
    {
        String pluginDataString = null;
        // Read parameters keys and values
        
        try {
            // Parameters come from the plugin data read against the trigger. Any failure here or
            // in a conversion is wrapped as a ParseException with offset 0.
            Hashtable ht = 
                AuricPlugin.readParamsAsHashtable(plugindata, td, true);
            
            Enumeration<String> enume = ht != null ? ht.keys() : null;

            // Check if stylesheet parameter names are given.
            while (enume != null && enume.hasMoreElements()) {
                String key = enume.nextElement();
                // Each matching key is used as the stylesheet name, with all parameters as XSL
                // variables. The output becomes pluginDataString. With several matching keys only
                // the last conversion is kept, in Hashtable key order, which is not fixed.
                if (key != null && filenameStartsWith(key, "xsl_mail_")) {
                    for( int i = 0; docdata != null && i < docdata.length; i++) {
                    }

                    // Create source
                    ConversionSource cs = 
                        ConversionSource.getDocumentDataInstance(docdata);

                    ConversionParameters cp =
                        new ConversionParameters(ConversionParameters.XML);
                    cp.xmlSingleSheet = false;
                    cp.setStyleSheetName(key);
                    cp.xslVariables = ht;
                    cp.staticTranslate = true;

                    ConversionDestination cd = null;
                    cd = pm.getDocumentModule(sh).convert(sh, cs, cp);
                    pluginDataString = "" + cd.getData();
                    System.out.println("[PrepareMail] xsl output: "+pluginDataString);
                }
            }
        }
        catch(Exception e) {
            e.printStackTrace();
            throw new ParseException("Exception occured:\n"+e.getMessage(),0);
        }
       
        
        // pluginDataString is still null here when no xsl_mail_ key exists, and the generator
        // receives that null.
        ReportGenerator repgen = 
            new ReportGenerator( docdata, sh, pm, pluginname, 
                                 plugindata, 
                                 streamModule, 
                                 this.mailspecific, 
                                 pluginDataString);
        // Get reader to loop on...
        BufferedReader reader = repgen.makeReportToBufferedReader();
        // The rendered lines "To: r", "", "Hi", "", "Bye" give header To=r and body
        // "Hi\r\n\r\nBye\r\n". Only the first blank or whitespace-only line separates header from
        // body; later ones become CRLF.
        boolean readingheader = true;
        StringBuffer message = new StringBuffer();
        while(true) {
            String temp;
            try {
                temp = reader.readLine();
            }
            catch(IOException ioe) {
                // A read error ends the loop like end of input, so the text read so far is still
                // used.
                break;
            }

            if(temp == null) 
                break;

            if(temp.trim().length() == 0) {
                if(readingheader) 
                    readingheader = false;
                else 
                    message.append("\r\n");
                    
                continue;
            }

            if(readingheader) 
                addToHeader(temp);
            else
                message.append(temp+"\r\n");               
        }
        
        // These run only after the whole header is parsed, since each reads mailspecific. The
        // editable flag from setEdit decides the recipient check below.
        setEdit();
        setEnvironmentProps();
        mailinfo.setMessageText(message.toString());
        setSubject();
        setAddresses();
        setAttachments();
        setCredentials();
        mailinfo.edit_degree = mailspecific;
        
        if(mailinfo.isEditable()) {
            return mailinfo;
        }
        else {
            // Only a non-editable mail needs a To header; an editable one is returned even without
            // recipients.
            if (mailinfo.getRecipients() == null)
                throw new ParseException("Recipients aren't set.",0);
    
            return mailinfo;
        }
    }
    
    /**
     * Put environment properties like SMTP-Host to MailInformation
     */
    private void setEnvironmentProps() {

        String hostname = mailspecific.getProperty(MailTriggerConstants.SMTP_HOST_NAME);
        String port = mailspecific.getProperty(MailTriggerConstants.SMTP_HOST_PORT);

        Properties props = new Properties();

        // SMTP settings apply only when a host header is present, and a port without a host is
        // ignored. Host h and port 25 give mail.host=h, mail.port=25 and mail.smtp.port=25.
        if(hostname != null) {
            
            props.put("mail.host", hostname);
        
            if(port != null)
                props.put("mail.port",port);
            if(port != null)
                props.put("mail.smtp.port",port);
        
            mailinfo.setEnvironmentProperties(props);
        }
    }

    /**
     * Retrieves Subject-information from mailspecific's Subject property
     * and puts it to MailInformation
     */
    private void setSubject() {

        String sub = mailspecific.getProperty(MailTriggerConstants.SUBJECT); 
        // A missing Subject header yields an empty subject rather than null.
        mailinfo.setSubject((sub == null ? "" : sub));
        
    }

    /**
     * Retrieves information if user needs/wants to edit his mail before sending from
     * mailspecific. Sets value to MailInformation
     */
    private void setEdit() {
        
        String edit = mailspecific.getProperty(MailTriggerConstants.OPEN_EDITOR);

        // Only the value true, in any case, makes the mail editable. false, any other value or a
        // missing header gives a non-editable mail that is sent directly.
        if( edit != null && edit.equalsIgnoreCase("false")) {
            mailinfo.setEditable(false);
        }
        else if ( edit != null && edit.equalsIgnoreCase("true") ) {
            mailinfo.setEditable(true);
        }
        else {
            mailinfo.setEditable(false);
        }
    }

    /**
     * Puts document's attached files to MailInformation if document had attachments
     * and SEND_ATTACHMENTS is set to true
     */
    private void setAttachments() {
        
        String send = mailspecific.getProperty(MailTriggerConstants.SEND_ATTACHMENTS);

        // Attachments are collected only when the header is true, in any case. Each document with
        // files adds to one shared list, and otherwise the filename list is not set at all.
        if(send != null && send.equalsIgnoreCase("true")) {
            Vector filenames = new Vector();
            for(int i = 0; i < docdata.length; i++) {
                if(docdata[i].files != null)
                    docdata[i].files.getFiles(filenames);
            }
            String[] ret = new String[filenames.size()];
            for(int i = 0; i < filenames.size(); i++)
                ret[i] = "" + filenames.elementAt(i);
            mailinfo.setFilenames(ret);
        } 
    }

    /**
     *Puts adresses CC, BCC, TO and FROM to MailInformation from mailspecific
     */
    private void setAddresses() {
        
        // Each address is copied only when its header is present; absent ones leave the
        // MailInformation as it was.
        if(mailspecific.getProperty(MailTriggerConstants.FROM) != null)
            mailinfo.setFrom(mailspecific.getProperty(MailTriggerConstants.FROM));
        if(mailspecific.getProperty(MailTriggerConstants.TO) != null )
            mailinfo.setRecipients(mailspecific.getProperty(MailTriggerConstants.TO));
        if(mailspecific.getProperty(MailTriggerConstants.CC) != null)
            mailinfo.setCC(mailspecific.getProperty(MailTriggerConstants.CC));
        if(mailspecific.getProperty(MailTriggerConstants.BCC) != null)
            mailinfo.setBCC(mailspecific.getProperty(MailTriggerConstants.BCC));
    }

    /** 
     * Sets username and password, if they've been defined in mailspecific properties
     */
    private void setCredentials() {
        // Username and password are set only as a pair; one without the other leaves both unset.
        if(mailspecific.getProperty(MailTriggerConstants.SMTP_USER) != null &&
           mailspecific.getProperty(MailTriggerConstants.SMTP_PASS) != null) 
        {
            mailinfo.setUsername(mailspecific.getProperty(MailTriggerConstants.SMTP_USER));
            mailinfo.setPassword(mailspecific.getProperty(MailTriggerConstants.SMTP_PASS));
        }
    }
    

    /**
     * Parse the mailheader
     */
    private void addToHeader(String line) {

        // Splits at the first colon, so "Subject: a: b" stores key Subject with value "a: b". Both
        // sides are trimmed, lines without a colon are dropped, and a repeated key keeps its last
        // value.
        int parser_index = line.indexOf(':');
        if (parser_index == -1) return;
        String key = line.substring( 0, parser_index ).trim();
        String value = line.substring( parser_index+1 ).trim();
        mailspecific.put(key,value);
        mail_and_doc.put(key,value);
        
    }

    /** 
     * Checks whether filename begins with <code>text</code>
     *
     * @param filename File name
     * @param text The text with which filename is checked to start
     * 
     * @return true if filename begins with <code>text</code> or <code>text</code>
     *         is found in path right after "/" or "\" marks, otherwise false.
     */
    private boolean filenameStartsWith(String filename, String text) {
        // Matches text at the very start, or right after a / or \ that is not the first character:
        // "dir/xsl_mail_a" matches but "xsl_mailx" does not.
        if( filename == null && text == null ) return false;
        if( filename == null || text == null ) return false;

        return filename.startsWith(text) || 
            filename.indexOf("/"+text) > 0  ||
            filename.indexOf("\\"+text) > 0;
    }


}
