/*
 * Holds a date, or a date range from value to valueTo, as RavaDate objects. The search value is
 * the text "start" or "start-end", with "*" standing in for a missing start. setSearchValue splits
 * its input with RavaDate.divide, and setValue always clears the range end.
 */
package com.sytaza.util;

import com.sytaza.util.simple.RavaDate;

public class RavaDateData extends RavaData{
    private RavaDate value, valueTo;
    public RavaDateData(String name){
	super(name);
    }
    public RavaDateData(String name, long millis){
	this(name);
	setValue(new RavaDate(millis, true));
    }
    public RavaDateData(String name, RavaDate value){
	this(name);
	setValue(value);
    }
    /**
     * A parse failure is swallowed and leaves value null, so the search value reads "*".
     */
    public RavaDateData(String name, String value){
	this(name);
	try{
	    setValue(getDate(value));
	}catch(Exception e){}
    }
    public RavaData getFullCopy(){
	RavaDateData ret=new RavaDateData(name, value);
	ret.valueTo=valueTo;
	copyAttributes(this, ret);
	return ret;
    }
    protected String getClassName(){return "RavaDateData";}
    public void getValueToStringBuffer(StringBuffer sb){
	sb.append(value);
	if(valueTo!=null){
	    sb.append("-");
	    sb.append(valueTo);
	}
    }
    public void setSearchValue(String value)throws Exception{
	if(RavaData.isEmpty(value)){
	    this.value=null;
	    valueTo=null;
	}else{
	    String sa[]=RavaDate.divide(value);
	    if(sa.length==1){
		this.value=RavaDate.parseDateNull(sa[0]);
		valueTo=null;
	    }else{
		this.value=RavaDate.parseDateNull(sa[0]);
		valueTo=RavaDate.parseDateNull(sa[1]);
	    }
	}
    }
    /**
     * For 3723000 ms: 3723 s gives secs 3, then 62 min gives mins 2, then h 1, with 0 days left,
     * so the result is "1h2m3s". Days show as "2days " followed by the hours.
     */
    public static String simpleDelta(int delta){//delta is milliseconds
	delta=delta/1000;
	int secs=delta%60;
	delta=delta-secs;
	delta=delta/60;
	int mins=delta%60;
	delta=delta-mins;
	delta=delta/60;
	int h=delta%24;
	delta=delta-h;
	delta=delta/24;
	String ret="";
	if(delta>0)ret=ret+delta+"days ";
	if(h>0||delta>0)ret=ret+h+"h";
	if(mins>0||h>0||delta>0)ret=ret+mins+"m";
	ret=ret+secs+"s";
	return ret;
    }
    public void setValue(RavaDate value){
	this.value=value;
	valueTo=null;
    }
    public RavaDate getValue(){return value;}
    private RavaDate getDate(String s)throws Exception{	
	return RavaDate.parseDate(s);
    }
    /**
     * "*" makes RavaData.isEmpty treat a missing start as empty; with an end set the text becomes
     * "*-end".
     */
    public String getSearchValue(){
	String ret="";
	if(value!=null) ret=ret+value;
	else ret="*";
	if(valueTo!=null)ret=ret+"-"+valueTo;
	return ret;
    }
    /**
     * Adds a fixed 7 for each date that is set.
     */
    public int getDataSize(){
	return super.getDataSize()+(value!=null?7:0)+(valueTo!=null?7:0);
    }
    public Object getOValue(){
	return value;
    }
}
