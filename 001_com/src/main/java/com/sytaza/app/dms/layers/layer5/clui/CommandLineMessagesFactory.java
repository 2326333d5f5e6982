/*
 * Console MessagesFactory for command-line tools. Most messages are looked up through Messages.get
 * and printed with a prefix such as "Log:" or "Error:". Questions never read input and always
 * answer with the given default, and progress keys come from a static counter. showUrl builds a
 * URL from the base URL and starts the configured browser command on it.
 */
package com.sytaza.app.dms.layers.layer5.clui;

import com.sytaza.app.dms.layers.layer5.control.messages.MessagesFactory;
import com.sytaza.util.RFException;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.language.Messages;
import com.sytaza.util.language.RavaString;

import java.net.URL;

public class CommandLineMessagesFactory implements MessagesFactory {

	/**
	 * Shared by all instances; each showProcessing call takes the current value and then
	 * increments it, starting at 0.
	 */
	private static int seq = 0;
	private static final java.lang.String rava = "Copyright http://www.vendor.example";
	private String baseUrl; 
	private String browser;

	public CommandLineMessagesFactory(String baseUrl, String browser) {
		this.baseUrl = baseUrl;
		this.browser = browser;
	}


	public void showLogMessage(String message) {
		message = Messages.get(message);
		System.out.println("Log: " + message);
	}

	/**
	 * args is not used; the looked-up text is printed as is.
	 */
	public void showLogMessage(String message, Object[] args) {
		message = Messages.get(message);
		System.out.println("Log: " + message);
	}

	public void showStatusMessage(String message) {
		message = Messages.get(message);
		System.out.println("Status: " + message);
	}

	public void showErrorMessage(String message) {
		message = Messages.get(message);
		System.out.println("Error: " + message);
	}

	public void showErrorMessage(String message, Object[] args) {
		message = Messages.get(message);
		System.out.println("Error: " + message);
	}
	
	/**
	 * Prints the exception's own message without a Messages lookup.
	 */
	public void showErrorMessage (RFException exception) {
		System.out.println("Exception: " + exception.getMessage());
	}


	/**
	 * Printed as given, without a lookup.
	 */
	public void showBanner(String message) {
		System.out.println("Banner: " + message);
	}

	public void showInfoMessage(String message) {
		message = Messages.get(message);
		System.out.println("Info: " + message);
	}

	public void showInfoMessage(String message, Object[] args) {
		message = Messages.get(message);
		System.out.println("Info: " + message);
	}


	public void showUrl(String message) {
		URL toOpen = null;
		try {
			System.out.println("--BASEURL: '"+baseUrl+"'");
			System.out.println("--MESSAGE: '"+message+"'");
			// A relative message is appended to baseUrl; if baseUrl already has a query, every '?'
			// in the message becomes '&', so a base ending in "?x=1" with "?id=5" yields
			// "...?x=1&id=5".
			if (message.startsWith("?") || message.startsWith("&")) {
				if (baseUrl.indexOf("?") >= 0){
					message = message.replace('?','&');
				}
				toOpen = new URL(baseUrl +message);
			} else {
				toOpen = new URL(message);
			}
			// The browser string is split on whitespace and the URL added last, so "viewer --new"
			// runs ["viewer", "--new", url].
			java.util.StringTokenizer st = new java.util.StringTokenizer(browser);
			String[] cmd = new String[st.countTokens() + 1];
			int i = 0;
			while (st.hasMoreTokens()) {
				cmd[i++] = st.nextToken();
			}
			cmd[i] = toOpen.toString();
			Runtime.getRuntime().exec(cmd);

			System.out.println("I should be opening url: '"+toOpen+"'");
		} catch (Exception e){ e.printStackTrace(); }
			
	}

	public boolean showQuestion(String question, boolean defSel) {
		// Uses the labels "Yes" and "No".
		return showQuestion(question,"Yes","No",defSel);
	}
	
	/**
	 * Nothing is read from input; the default choice is printed and returned.
	 */
	public boolean showQuestion(String question, String yes, String no, boolean defSel){
			System.out.println("Question: "+question);
			System.out.println(yes+","+no+" ("+defSel+")? ");
			System.out.println("Answer: " + defSel);
			return defSel;
	}
	
	public void showQuestion(RavaRavaDataData rrd) {
	}

	public boolean showQuestion(String question, Object[] args, String yes,
			String no, boolean defSel) {
			System.out.println("Question: " + question);
			System.out.println(yes + "," + no + " ("+defSel+")? ");
			System.out.println("Answer: " + defSel);
			return defSel;
	}

	/**
	 * Returns the default index unchanged, whatever the options are.
	 */
	public int showQuestion(String question, Object[] options, int defSel){
			System.out.println("Question: " + question);
System.out.println(""+java.util.Arrays.toString(options)+" ("+defSel+")? ");
			System.out.println("Answer: " + defSel);
			return defSel;
	}
	
	/**
	 * The returned key identifies this operation in later showProcessing and stopProcessing calls.
	 */
	public int showProcessing(RavaString rs){
		int ret = seq++;
System.out.println("Operation '"+rs+"' #"+ret+" started");
		return ret;
	}
	
	public boolean isProcessing(int key){
		// Always true and isCanceled always false, so no operation is ever stopped from here.
		return true;
	}
	
	public void showProcessing(int key, RavaString rs) {
System.out.println("Next: '"+rs+"' #"+key+"");
	}
	
	public void stopProcessing(int key){
System.out.println("Operation #"+key+" done");
	}

	/**
	 * No input is read; callers always get an empty string.
	 */
	public String askInput(String message) {
System.out.println("Asking for user input '"+message+"'");
		return "";
	}

	public void showSubProcess(String message, int current, int max, int key) {
		System.out.println(message + " " +current +"/"+max);
	}

	public boolean isCanceled(){
		return false;
	}
}
