/*
 * Checked exception that carries an error code, message arguments and its own cause field. The
 * redirect, load, cancel and suppressed flags fall back along that cause chain. getSignificant
 * descends the chain to the exception whose message should be shown, and getMessage returns that
 * exception's text, translated through Lang. getFilteredStack renders the exception, any client
 * trace and each cause as indented text, collapsing or cutting frames from selected packages.
 */
package solrivex.util;

import java.io.Serializable;

@SuppressWarnings("serial")
public class SolrivexException extends Exception implements Serializable {
	protected boolean isForUser=false;
	/**
	 * This is kept apart from Throwable's own cause: getCause is overridden to return it, and
	 * every lookup along the chain walks this field.
	 */
	protected Throwable cause;
	private boolean isSupressed_ = false;
	private boolean isCancel_ = false;
	private String sRedirect_=null;
	protected int errorCode;
	protected String[] args;
	protected Exception clientTrace;
	public Kuitti kuitti;
	public String UID;
	/**
	 * For example, docid "D1" and docrev "3" give the UID "D1.3".
	 */
	public void setUID(String docid,String docrev){
		UID=docid+"."+docrev;
	}
	
	public SolrivexException(){
		super("SolrivexException");
	}
	
	public SolrivexException(SolrivexExceptionWrapper sew){
		super("Solrivex Wrapped Exception");
		// The single argument is the wrapped exception's message, or the wrapper's own string form
		// when it wraps nothing.
		errorCode=25000;
		args=new String[]{sew.cause!=null?""+sew.cause.getMessage():""+sew};
		cause=sew.cause;
	}
	
	public SolrivexException(int errorCode, String[] args, Exception cause){
		super("SolrivexExceptionCode");
		this.errorCode=errorCode;
		this.args=args;
		this.cause=cause;
	}
	
	public SolrivexException(String message){
		super(message);
		// A null message leaves errorCode at 0 and args null.
		if(message!=null){
			errorCode=1;
			args=new String[]{message};
		}
	}
	
	public boolean isForUser(){
		return isForUser;
	}
	
	public void setForUser(){
		setForUser(true);
	}
	public void setForUser(boolean isForUser){
		this.isForUser=isForUser;
	}
	
	public void setForUserIfNotAlreadySet(){
		// The flag is read from the significant exception but written on this one, so nothing
		// changes when a deeper exception already has it set.
		if(!getSignificant().isForUser())
			setForUser();
	}
	
	public void setRedirect(String redirect){
		sRedirect_=redirect;
	}
	
	/**
	 * Redirect, load, cancel and suppressed follow one rule: a value set here wins, otherwise the
	 * SolrivexException cause is asked, recursively.
	 */
	public String getRedirect(){
		if(sRedirect_!=null)return sRedirect_;
		if(getSECause()!=null)return getSECause().getRedirect();
		return null;
	}
	
	private Serializable load;
	public void setLoad(Serializable load){
		this.load=load;
	}
	public Serializable getLoad(){
		if(load!=null)return load;
		if(getSECause()!=null) return getSECause().getLoad();
		return null;
	}
	
	public void setCancel(boolean isCancel){
		isCancel_=isCancel;
	}
	
	public boolean isCancel(){
		if(isCancel_)return true;
		if(getSECause()!=null) return getSECause().isCancel();
		return false;
	}
	
	public void setSupressed(boolean isSupressed){
		isSupressed_=isSupressed;
	}
	
	public boolean isSupressed(){
		if(isSupressed_)return true;
		if(getSECause()!=null) return getSECause().isSupressed();
		return false;
	}
	
	/**
	 * Null when the cause is missing or not a SolrivexException. A wrapper cause is not unwrapped
	 * here.
	 */
	private SolrivexException getSECause() {
		if(cause!=null && SolrivexException.class.isAssignableFrom(cause.getClass()))
			return (SolrivexException)cause;
		return null;
	}

	public String[] getArgs(){
		return args;
	}
	
	public int getErrorCode(){
		return errorCode;
	}
	
	protected String getOrigMessage(){
		return super.getMessage();
	}
	
	@Override
	public String getMessage(){
		// This may be a deeper exception's message, not this one's.
		return getSignificant().getMessageS();
	}
	
	public String getMessageS(){
		return Lang.get(super.getMessage());
	}
	
	static public void log(String s) {
		System.out.println("[SolrivexException] " + s);
	}
	
	/**
	 * Unlike getSignificant, this starts at the cause, not at this exception, and returns null
	 * unless the exception it reaches is flagged for the user.
	 */
	public SolrivexException getSignificantCause(){
		if(cause!=null){
			if(SolrivexExceptionWrapper.class.isAssignableFrom(cause.getClass())){
				SolrivexExceptionWrapper sew=(SolrivexExceptionWrapper)cause;
				if(sew.cause!=null && SolrivexException.class.isAssignableFrom(sew.cause.getClass())){
					SolrivexException se=(SolrivexException)sew.cause;
					if(se.getSignificant().isForUser())
						return se.getSignificant();
					else return null;
				}
			}
			
			if(SolrivexException.class.isAssignableFrom(cause.getClass())){
				SolrivexException se=(SolrivexException)cause;
				if(se.getSignificant().isForUser())
					return se.getSignificant();
				else return null;
			}
		}
		return null;
	}
	
	/**
	 * Descends through SolrivexException causes, looking one level into a SolrivexExceptionWrapper.
	 * It stops at the first exception flagged for the user, or at one with no such cause.
	 */
	public SolrivexException getSignificant(){
		// Example: A, not for the user, wraps a SolrivexExceptionWrapper around B, not for the
		// user, whose cause C is for the user; the call on A returns C. If B had no
		// SolrivexException cause, B would be returned.
		if(!isForUser() && cause!=null){
			if(SolrivexExceptionWrapper.class.isAssignableFrom(cause.getClass())){
				SolrivexExceptionWrapper sew=(SolrivexExceptionWrapper)cause;
				if(sew.cause!=null && SolrivexException.class.isAssignableFrom(sew.cause.getClass())){
					SolrivexException se=(SolrivexException)sew.cause;
					return se.getSignificant();
				}
			}
			
			if(SolrivexException.class.isAssignableFrom(cause.getClass())){
				SolrivexException se=(SolrivexException)cause;
				return se.getSignificant();
			}
		}
		
		return this;
	}
	
	/**
	 * Output is a header line followed by one line per frame in the form class.method:line, with
	 * the line number left out when it is not positive. A header whose raw message is
	 * Exception_ClientTrace is skipped.
	 */
	public static String getFilteredStack(Throwable e,String prefix){
		StackTraceElement[] elements = e.getStackTrace();
		String ret="";
		if(SolrivexException.class.isAssignableFrom(e.getClass())){
			SolrivexException se = (SolrivexException)e;
			if(se.isForUser){}
			String om = se.getOrigMessage();
			if(om!=null && !om.equals("Exception_ClientTrace"))
				ret+=prefix+se.getMessageS()+"\n";
		}else{
			ret+=prefix+e.toString()+"\n";
		}
		
		for (int i = 0; i < elements.length; i++) {
			String sc = elements[i].getClassName()+"."+elements[i].getMethodName();
			// RFException frames each become "...", and the three proxy and session prefixes below
			// are dropped entirely. A serverproxy or catalina frame writes a marker and ends the
			// listing.
			if(sc.startsWith("com.sytaza.util.RFException")){
				ret+=prefix +"\t...\n";
			}else if(sc.startsWith("com.sytaza.app.framework.ascopy.Vessel") 
					|| sc.startsWith("com.sytaza.app.sessions.SessionVessel")
					|| sc.startsWith("com.sytaza.app.dms.layers.clientproxy")){
			}else if(sc.startsWith("com.sytaza.app.dms.layers.serverproxy.")){
				ret+=prefix + "\tcom.sytaza.app.dms.layers.serverproxy...\n";
				ret+=prefix +"\t...\n";
				break;
			}else if(sc.startsWith("org.apache.catalina.")){
				ret+=prefix + "\torg.apache.catalina...\n";
				ret+=prefix +"\t...\n";
				break;
			}else{
				ret+=prefix + "\t"+sc;
				int ln = elements[i].getLineNumber();
				if(ln>0)ret+=":"+ln;
				ret+="\n";
			}
		}
		if(SolrivexException.class.isAssignableFrom(e.getClass()) && ((SolrivexException)e).clientTrace!=null){
			ret+=getFilteredStack(((SolrivexException)e).clientTrace,prefix+"\t"+Lang.get("Exception_ClientTrace")+": ");
		}
		// On a SolrivexException this is the overridden getCause, so the custom chain is followed;
		// each nested level adds "< " to the prefix, so a second-level cause prints with "< < ".
		Throwable cause=e.getCause();
		if(cause!=null){
			ret+=getFilteredStack(cause,prefix+"< ");
		}
		return ret;
	}
	
	public Throwable getCause(){
		return cause;
	}
	
	private static String getModule(String className){
		return className.substring(className.lastIndexOf(".")+1);
	}
	public String toStackTrace(){
		String ret="";
		// When a kuitti is attached, its dumpToString text comes before the filtered stack.
		if(kuitti!=null)ret+=kuitti.dumpToString()+"\n";
		ret+=getFilteredStack(this,"");
		return ret;
	}
	public void printStackTrace(){
		if(kuitti!=null)kuitti.dump();
		System.out.println(getFilteredStack(this,""));
	}
}
