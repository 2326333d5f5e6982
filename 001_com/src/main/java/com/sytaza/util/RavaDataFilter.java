/*
 * Tests whether one column of a RavaRavaDataData record matches any of a set of filter texts
 * parsed from a comma-separated string. matches reads the column through fuzzyGet. A list value
 * matches when any element equals an active filter exactly. A single value matches when its search
 * value equals an active non-blank filter, or, with indexOf set, contains it ignoring case. Only
 * active filters take part, a set with no non-blank filter lets everything pass, and any exception
 * gives false.
 */
package com.sytaza.util;

import com.sytaza.util.text.StringList;

import java.util.Enumeration;
import java.util.Vector;

public class RavaDataFilter{
    private String column;
    private Vector filters=new Vector();
    public RavaDataFilter(String column, String filters){
	this(column, filters, false);
    }
    public RavaDataFilter(String column, String filters, boolean active){
	this(column, StringList.stringToArray(filters, ','), active);
    }
    /**
     * Each text is trimmed into a Filter, and filters start inactive unless active is true.
     */
    private RavaDataFilter(String column, String filters[], boolean active){
	this.column=column;
	for(int x=0;filters!=null&&x<filters.length;x++){
	    Filter f=new Filter(filters[x]);
	    f.active=active;
	    this.filters.add(f);
	}
    }
    public boolean matches(RavaRavaDataData rrdd){return matches(rrdd, true);}
    public boolean matches(RavaRavaDataData rrdd, boolean indexOf){
	try{
	    //we pass empty filter
	    if(isEmpty())return true;
	    if(rrdd==null||rrdd.fuzzyGet(column)==null)return false;
	    Object values[];
	    RavaData rd=rrdd.fuzzyGet(column);
	    if(RavaListData.class.isAssignableFrom(rd.getClass())){
		RavaListData rld=(RavaListData)rd;
		values=rld.getValues();
	    }else{
		for(int x=0;filters!=null&&x<filters.size();x++){
		    Filter f=(Filter)filters.get(x);
		    if(f.filter==null||f.filter.length()==0)continue;
		    if(!f.active)continue;
		    if(rd!=null&&rd.getSearchValue()!=null){
			if(rd.getSearchValue().equals(f.filter))return true;
			if(indexOf&&rd.getSearchValue().toLowerCase().indexOf(f.filter.toLowerCase())>=0)return true;
		    }
		}
		return false;
	    }
	    for(int x=0;values!=null&&x<values.length;x++){
		for(int y=0;filters!=null&&y<filters.size();y++){
		    Filter f=(Filter)filters.get(y);
		    if(!f.active)continue;
		    if(values[x].equals(f.filter))return true;
		}
	    }
	    return false;
	}catch(Exception e){
	    e.printStackTrace();
	    return false;
	}
    }
    public String getName(){return column;}
    public int getFilterCount(){
	return filters!=null?filters.size():0;
    }
    public String getFilterAt(int index){
	return filters!=null&&index<filters.size()?((Filter)filters.get(index)).filter:null;
    }
    /**
     * The new filter is inactive, so matches ignores it until setActive is called.
     */
    public void addFilter(String filter){
	filters.add(new Filter(filter));
    }
    /**
     * Replaces every existing filter with this single one.
     */
    public void setFilter(String filter, boolean activate){
	filters.clear();
	Filter f=new Filter(filter);
	f.setActive(activate);
	filters.add(f);
    }
    public boolean isActive(int index){return ((Filter)filters.get(index)).active;}
    public void setActive(int index, boolean b){
	try{
	    ((Filter)filters.get(index)).setActive(b);
	}catch(Exception e){e.printStackTrace();}
    }
    public boolean isEmpty(){
	Enumeration<Filter>enume=filters.elements();
	while(enume.hasMoreElements()){
	    if(!enume.nextElement().isEmpty())return false;
	}
	return true;
    }
    private void log(String s){System.out.println("[RavaDataFilter] "+s);}
    public String toString(){return column+" => "+filters;}
    private class Filter{
	public boolean active=false;
	public String filter;
	public Filter(String text){filter=text.trim();
	}
	public void setActive(boolean b){
	    // Deactivating prints the current stack trace to standard error.
	    if(!b)Thread.dumpStack();
	    active=b;
	}
	public String toString(){return filter;}
	public boolean isEmpty(){return filter==null||filter.length()==0;}
    }
}
