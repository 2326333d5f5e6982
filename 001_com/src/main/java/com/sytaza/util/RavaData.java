/*
 * Abstract named value that subclasses fill with a search value string, while this base holds a
 * string attribute map, a transient object attribute map, a separate value attribute map and a
 * meta record. The attribute setters lowercase keys, and the lookups lowercase the name they are
 * given. Static converters map plain Java objects onto the matching subclass. any2rd falls back to
 * RavaRavaDataData for unknown types and uses a loop list to stop reference cycles. equals and the
 * compare methods match names case-insensitively and compare search values. Unnamed instances take
 * generated names from a shared synchronized counter.
 */
package com.sytaza.util;

import com.sytaza.util.algorithms.DotList;
import com.sytaza.util.simple.RavaDate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import solrivex.util.data.SolrivexData;

public abstract class RavaData implements Serializable, Iterable<RavaData>{
    protected String name;
    /**
     * Holds String keys and String values; setAttribute stores keys lowercased, but setAttributes
     * and addAttributes can adopt a caller's map unchanged.
     */
    protected Map attributes;
    /**
     * Transient, so object attributes are dropped when the instance is serialized.
     */
    protected transient Map objAttributes;
    /**
     * Kept apart from attributes: getAttribute never reads it, and the two are merged only in
     * getAllAttributes.
     */
    protected Map valueAttributes;
    /**
     * Shared by all instances for generated names and only advanced through getSequenceValue.
     */
    protected static int count=0;
    protected RavaRavaDataData meta;
    protected boolean noName=false;
    public transient boolean primary=false;
    public transient boolean noAttrs=false;
    public transient int counter=0;
    /**
     * A null name becomes "Data_" plus the next sequence number, for example "Data_0" and then
     * "Data_1", and noName makes hasName return false until setName is called.
     */
    public RavaData(String name){
	if(name==null){
	    name="Data_"+getSequenceValue();
	    noName=true;
	}
	this.name=name;
    }
    public boolean hasName(){return !noName;}
    /**
     * Takes a fresh generated name but leaves noName as it was.
     */
    public void newName(){
	name="Data_"+getSequenceValue();
    }
    public String toString(){
	StringBuffer sb=new StringBuffer();
	toStringBuffer(sb);
	return sb.toString();
    }
    public void toStringBuffer(StringBuffer sb){getValueToStringBuffer(sb);}
    /**
     * Object attributes are left in place.
     */
    public synchronized void clearAllAttributes(){
	attributes=null;
	valueAttributes=null;
	meta=null;
    }
    public synchronized void setAttributes(Map attributes){
	this.attributes=attributes;
    }
    /**
     * Each value is cast to String, so a non-String value throws ClassCastException, and a null
     * value removes that key.
     */
    public synchronized void copyAttributes(Map att){
	if(att==null)return;
	Iterator keys=att.keySet().iterator();
	while(keys.hasNext()){
	    String s=(String)keys.next();
	    setAttribute(s, (String)att.get(s));
	}
    }
    public synchronized void copyValueAttributes(Map att){
	if(att==null)return;
	Iterator keys=att.keySet().iterator();
	while(keys.hasNext()){
	    String s=(String)keys.next();
	    setValueAttribute(s, (String)att.get(s));
	}
    }
    /**
     * When no map exists yet, the caller's map itself is adopted: its keys are not lowercased and
     * later setAttribute calls write into it. Otherwise each entry is merged through setAttribute.
     */
    public synchronized void addAttributes(Map att){
	if(att==null) return;
	if(attributes==null) {
	    attributes=att;
	    return;
	}
	Iterator keys=att.keySet().iterator();
	while(keys.hasNext()){
	    String s=(String)keys.next();
	    setAttribute(s, (String)att.get(s));
	}
    }
    /**
     * Same merge as addAttributes for the value map, but without the object lock.
     */
    public void addValueAttributes(Map att){
	if(att==null) return;
	if(valueAttributes==null) {
	    valueAttributes=att;
	    return;
	}
	Iterator keys=att.keySet().iterator();
	while(keys.hasNext()){
	    String s=(String)keys.next();
	    setValueAttribute(s, (String)att.get(s));
	}
    }
    public synchronized void clearAttributes(){
	if(attributes!=null) attributes.clear();
    }
    public synchronized Map getAttributes(){
	return attributes;
    }
    public synchronized Map getObjectAttributes(){
	return objAttributes;
    }
    public Map getValueAttributes(){
	return valueAttributes;
    }
    /**
     * When either map is null the other map itself is returned, not a copy, and the result is null
     * when both are null. Otherwise a new map is built in which value attributes overwrite string
     * attributes that share a key.
     */
    public synchronized Map getAllAttributes(){
	if(valueAttributes==null) return attributes;
	if(attributes==null) return valueAttributes;
	Map att=new HashMap(2);
	if(attributes!=null){
	    Iterator keys=attributes.keySet().iterator();
	    while(keys.hasNext()){
		String s=(String)keys.next();
		String val=(String)attributes.get(s);
		att.put(s, val);
	    }
	}
	if(valueAttributes!=null){
	    Iterator keys=valueAttributes.keySet().iterator();
	    while(keys.hasNext()){
		String s=(String)keys.next();
		String val=(String)valueAttributes.get(s);
		att.put(s, val);
	    }
	}
	return att;
    }
    /**
     * Parsing of a present value is left to RavaBooleanData.getBoolean, with def passed along.
     */
    public boolean getBooleanAttribute(String name, boolean def){
	String ret=getAttribute(name);
	return ret!=null?RavaBooleanData.getBoolean(ret, def):def;
    }
    /**
     * A missing or non-numeric value gives def: "12" gives 12, and "x" gives def.
     */
    public int getIntegerAttribute(String name, int def){
	String ret=getAttribute(name);
	try{
	    return ret!=null?Integer.parseInt(ret):def;
	}catch(NumberFormatException nfe){return def;}
    }
    public String getAttribute(String name, String def){
	    String ret=getAttribute(name);
	    return ret!=null?ret:def;
    }
    /**
     * The lookup name is lowercased, so keys in an adopted map that hold capitals are never found,
     * and a null name throws NullPointerException.
     */
    public synchronized String getAttribute(String name){
	if(attributes==null) return null;
	return (String)attributes.get(name.toLowerCase());
    }
    /**
     * The array is stored as one string attribute built by DotList, and getAttributeList splits it
     * back.
     */
    public void setAttributeList(String name, String[] values){
	setAttribute(name, DotList.arrayToList(values));
    }
    public String[] getAttributeList(String name){
	return DotList.listToArray(getAttribute(name));
    }
    /**
     * A null value removes the key. Unlike setAttribute, this method does not take the object
     * lock.
     */
    public void setObjectAttribute(String name, Object value){
	if(objAttributes==null) objAttributes=new HashMap(2);
	name=name.toLowerCase();
	if(value==null)objAttributes.remove(name);
	else objAttributes.put(name, value);
    }
    public Object getObjectAttribute(String name){
	if(objAttributes==null) return null;
	return objAttributes.get(name.toLowerCase());
    }
    public synchronized void setAttribute(String name, String value){
	if(attributes==null) attributes=new HashMap(2);
	name=name.toLowerCase();
	if(value==null)attributes.remove(name);
	else attributes.put(name, value);
    }
    public void setValueAttribute(String name, String value){
	if(valueAttributes==null) valueAttributes=new HashMap(2);
	name=name.toLowerCase();
	if(value==null)valueAttributes.remove(name);
	else valueAttributes.put(name, value);
    }
    /**
     * Copies the string and object attributes by way of the target's setters. Value attributes and
     * meta are not copied.
     */
    public static void copyAttributes(RavaData rdFrom, RavaData rdTo){
	Map att=rdFrom.getAttributes();
	if(att!=null){
	    Iterator keys=att.keySet().iterator();
	    while(keys.hasNext()){
		String s=(String)keys.next();
		rdTo.setAttribute(s, rdFrom.getAttribute(s));
	    }
	}
	att=rdFrom.getObjectAttributes();
	if(att!=null){
	    Iterator keys=att.keySet().iterator();
	    while(keys.hasNext()){
		String s=(String)keys.next();
		rdTo.setObjectAttribute(s, rdFrom.getObjectAttribute(s));
	    }
	}
    }
    /**
     * Returns the entries whose key starts with the lowercased prefix, with the prefix cut off:
     * prefix "col." and key "col.width" give "width". Returns null when there are no attributes
     * and an empty map when nothing matches.
     */
    public synchronized Map getAttributes(String prefix){
	if(attributes==null)return null;
	Map att=new HashMap(2);
	if(attributes!=null){
	    Iterator keys=attributes.keySet().iterator();
	    while(keys.hasNext()){
		String s=(String)keys.next();
		if(s.startsWith(prefix.toLowerCase())){
		    String val=(String)attributes.get(s);
		    att.put(s.substring(prefix.length()), val);
		}
	    }
	}
	return att;
    }
    public synchronized String dumpAttributes(){
	if(attributes==null||attributes.size()==0)return "";
	Iterator keys=attributes.keySet().iterator();
	StringBuffer ret=new StringBuffer();
	while(keys.hasNext()){
	    String s=(String)keys.next();
	    if(ret.length()>0) ret.append(" ");
	    ret.append("@");
	    ret.append(s);
	    ret.append(":");
	    ret.append(attributes.get(s));
	}
	if(objAttributes!=null&&objAttributes.size()>0){
	    keys=objAttributes.keySet().iterator();
	    while(keys.hasNext()){
		String s=(String)keys.next();
		if(ret.length()>0) ret.append(" ");
		ret.append("#");
		ret.append(s);
		ret.append(":");
		ret.append(objAttributes.get(s));
	    }
	}
	return ret.toString();
    }
    public void setMeta(RavaRavaDataData meta){this.meta=meta;}
    public RavaRavaDataData getMeta(){return meta;}
    public void setName(String name){
	this.name=name;
	noName=false;
    }
    public String getName(){return name;}
    public abstract void setSearchValue(String value)throws Exception;
    /**
     * "*" counts as empty just like null and "", which lets subclasses use "*" for "no value".
     */
    public static boolean isEmpty(String s){
	return s==null||s.length()==0||s.equals("*");
    }

    /**
     * Names match ignoring case. Search values must both be null, or both be non-null and equal
     * ignoring case.
     */
    public boolean equals(Object o){
	if(o==null)return false;
	if(!RavaData.class.isAssignableFrom(o.getClass()))return false;
	RavaData rd=(RavaData)o;
	if(!getName().equalsIgnoreCase(rd.getName()))return false;
	if(getSearchValue()!=null && rd.getSearchValue()!=null){
	    if(!getSearchValue().equalsIgnoreCase(rd.getSearchValue()))return false;
	    return true;
	}
	if(getSearchValue()==null && rd.getSearchValue()==null)return true;
	return false;
    }
    /**
     * A null or empty argument matches when this value is empty or reads as numeric zero. An empty
     * value here matches an argument that reads as zero. Otherwise both sides are compared as
     * doubles from RavaDecimalData.getDoubleFromAny, and if that throws, the search values are
     * compared as strings ignoring case.
     */
    public boolean equalsFuzzy(Object o)throws Exception{
	if(o==null||isEmpty(o.toString())){
	    if(isEmpty())return true;
	    try{
		return RavaDecimalData.getDoubleFromAny(getSearchValue())==0F;
	    }catch(Exception e){
		e.printStackTrace();
	    }
	    return false;
	}
	if(isEmpty()){
	    try{
		return RavaDecimalData.getDoubleFromAny(o)==0F;
	    }catch(Exception e){
		return false;
	    }
	}
	try{
	    return RavaDecimalData.getDoubleFromAny(o)==RavaDecimalData.getDoubleFromAny(getSearchValue());
	}catch(Exception e){
	    e.printStackTrace();
	    return o.toString().equalsIgnoreCase(getSearchValue());
	}
    }
    /**
     * By default the array form is just the single search value.
     */
    public Object getSearchValueArray(){return getSearchValue();}
    public abstract String getSearchValue();
    public boolean isEmpty(){return isEmpty(getSearchValue());}
    protected abstract void getValueToStringBuffer(StringBuffer sb);
    protected abstract String getClassName();

    /*Compares name and search value; number-like values ignore a trailing ".0"*/
    public boolean equalsAbout(Object o){
	if(o==null)return false;
	if(!RavaData.class.isAssignableFrom(o.getClass()))return false;
	RavaData ad=(RavaData)o;
	if(getName().equalsIgnoreCase(ad.getName())){
	    String s1=getSearchValue();
	    String s2=ad.getSearchValue();
	    if(s1==null&&s2==null)return true;
	    if(s1==null||s2==null)return false;
	    // Only plain integers or numbers with exactly one decimal digit get the ".0" trimmed:
	    // "5.0" and "5" become equal, while "5.25" is compared unchanged.
	    if((s1.matches("\\d+\\.\\d")||s1.matches("\\d+"))&&
		(s2.matches("\\d+\\.\\d")||s2.matches("\\d+"))){
		if(s1.endsWith(".0"))s1=s1.substring(0, s1.lastIndexOf("."));
		if(s2.endsWith(".0"))s2=s2.substring(0, s2.lastIndexOf("."));
	    }
	    if(s1.equalsIgnoreCase(s2))return true;
	}
	return false;
    }
    public void removeAll(){}
    /**
     * The value passes through its string form, so the receiving subclass's setSearchValue does
     * the parsing.
     */
    public void copyValue(RavaData rd)throws Exception{
	setSearchValue(rd.getSearchValue());
    }
    /*Arrays become RavaListData, Strings RavaStringData, anything else 'null'*/
    public static RavaData convert(String name, Class type, Object value)throws Exception{
	if(type.isArray()){
	    // The value is cast to Object[], so a primitive array throws ClassCastException.
	    Object oa[]=(Object[])value;
	    return RavaListData.convert(name, oa);
	}
	if(type==String.class) return new RavaStringData(name, (String)value);
	return null;
    }
    //case-insensitive string comparison of the search values
    public int compareTo(RavaData rd){
	// A null argument or a null search value on the other side sorts below this one.
	if(rd==null) return 1;
	String strComp=rd.getSearchValue();
	String strMySearchValue=getSearchValue();
	if(strMySearchValue==null&&strComp==null) return 0;
	if(strComp==null) return 1;	//if other is null then I am bigger=1
	if(strMySearchValue==null) return -1;
	return strMySearchValue.compareToIgnoreCase(strComp);
    }
    //numeric comparison of the search values
    public int intCompareTo(RavaData rd){
	if(rd==null) return 1;
	String strComp=rd.getSearchValue();
	String strMySearchValue=getSearchValue();
	if(strMySearchValue==null&&strComp==null) return 0;
	if(strComp==null) return 1;	//if other is null then I am bigger=1
	if(strMySearchValue==null) return -1;
	// Both values go through Double.parseDouble, so non-numeric text throws NumberFormatException.
	// For "10" against "9": compNum 9 is less than myNum 10, so the result is 1.
	double compNum=Double.parseDouble(strComp);
	double myNum=Double.parseDouble(strMySearchValue);
	if(compNum==myNum)return 0;
	return compNum<myNum?1:-1;
    }
    public abstract Object getOValue();//The value as an object
    public static RavaData objectToRavaData(Object data, String name){
	return objectToRavaData(data, name, false);
    }
    /**
     * An existing RavaData is returned itself and renamed in place when the name differs, which
     * changes the caller's object. A null name gets "RavaData_" plus a sequence number. Date and
     * Double values are passed to their subclasses as text. Unknown types become a RavaStringData
     * of toString unless nullEmpty is set, in which case null is returned.
     */
    public static RavaData objectToRavaData(Object data, String name, boolean nullEmpty){
	if(data==null)return null;
	if(RavaData.class.isAssignableFrom(data.getClass())){
	    RavaData rd=(RavaData)data;
	    if(name!=null && !name.equals(rd.getName())){
		rd.setName(name);
	    }
	    return rd;
	}    
	if(name==null)name="RavaData_"+getSequenceValue();
	if(Integer.class.isAssignableFrom(data.getClass())){
	    return new RavaIntegerData(name, (Integer)data);
	}else
	if(Boolean.class.isAssignableFrom(data.getClass())){
	    return new RavaBooleanData(name, data+"");
	}else
	if(RavaDate.class.isAssignableFrom(data.getClass())){
	    return new RavaDateData(name, (RavaDate)data);
	}else
	if(Date.class.isAssignableFrom(data.getClass())){
	    return new RavaDateData(name, data+"");
	}else
	if(Double.class.isAssignableFrom(data.getClass())){
	    return new RavaDecimalData(name, data+"");
	}else
	if(String.class.isAssignableFrom(data.getClass())){
	    return new RavaStringData(name, data+"");
	}else
	if(data.getClass().isArray()){
	    RavaListData rld=new RavaListData(name);
	    rld.setValues(data);
	    return rld;
	}else
	if(nullEmpty) return null;
	return new RavaStringData(name, data!=null?data.toString():"null");
    }
    /*Like objectToRavaData(Object data, String name) but
    creates RavaRavaDataData if not one of above classes*/
    public static RavaData any2rd(Object data, String name){
	return any2rd(data, name, new ArrayList());
    }
    /**
     * loopList holds the objects already under conversion; meeting one again, as found by
     * contains, returns null and so breaks reference cycles.
     */
    public static RavaData any2rd(Object data, String name, List loopList){
	RavaData ret=objectToRavaData(data, name, true); //'true' we return null if not known
	if(ret==null && data!=null){	//if data is null we return null
	    if(loopList.contains(data)) return null; //guards against reference loops
	    loopList.add(data);
	    ret=RavaRavaDataData.any2rrdd(data, name, loopList);
	}
	return ret;
    }
    /**
     * Builds an empty instance with the same name. Integer, date and boolean values keep their
     * type; every other type becomes RavaStringData.
     */
    public static RavaData getCleanCopy(RavaData rd){
	if(RavaIntegerData.class.isAssignableFrom(rd.getClass())) return new RavaIntegerData(rd.getName());
	if(RavaDateData.class.isAssignableFrom(rd.getClass())) return  new RavaDateData(rd.getName());
	if(RavaBooleanData.class.isAssignableFrom(rd.getClass())) return new RavaBooleanData(rd.getName());
	return new RavaStringData(rd.getName());
    }
    /**
     * Synchronized on the class so that concurrent constructors get distinct numbers.
     */
    private static synchronized int getSequenceValue(){
	return count++;
    }
    public abstract RavaData getFullCopy();
    /**
     * A rough size: attribute count plus name length, which subclasses extend.
     */
    public synchronized int getDataSize(){
	return (attributes!=null?attributes.size():0)+(name!=null?name.length():0);
    }
    public void dumpAll(){System.out.println("[RavaData] "+dumpAllToString());}
    public String dumpAllToString(){
	return "("+getClassName()+") name: "+getName()+" value: "+getSearchValue()+" Attributes: "+dumpAttributes();
    }
    public String getPretty(){
	return ""+getName()+": "+getSearchValue()+(attributes!=null&&attributes.size()>0?" Attributes: "+dumpAttributes():"");
    }
    /**
     * Iterating yields this object once, so a for-each over a single value visits it exactly once.
     */
    public Iterator<RavaData>iterator(){
	return new MyIterator();
    }
    /**
     * After the single element, next returns null instead of throwing, and remove does nothing.
     */
    private class MyIterator implements Iterator<RavaData>{
	boolean done=false;
	public boolean hasNext(){return !done;}
	public RavaData next(){
	    if(done) return null;
	    done=true;
	    return RavaData.this;
	}
	public void remove(){}
    }

    /**
     * Only the name and search value are carried over; attributes are not.
     */
    public SolrivexData toSolrivexData(){
	return new SolrivexData(name, getSearchValue());
    }
}
