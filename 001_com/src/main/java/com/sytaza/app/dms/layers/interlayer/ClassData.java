/*
 * Serializable record of a class: its key, name, file, folder and relation flags, allowed file
 * formats, and a list of from/to link pairs. clone builds an independent copy, rebuilding each
 * format and link pair, and cacheClone hands that copy to the cache layer. Equality uses the key
 * plus the name ignoring case, while hashCode uses the key alone, which stays consistent because
 * equal objects always share a key.
 */
package com.sytaza.app.dms.layers.interlayer;

import com.sytaza.util.cache.CacheCloneable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ClassData implements Serializable, Cloneable, CacheCloneable {
    private int key;
    private String name = null;
    private boolean file = true;
    private boolean folder = false;
    private FileFormatData[] formats;
    private boolean lockParent = false;
    private boolean relation = false;
    private boolean fileSystemFolder = false;
    private boolean primary = true;
    private List<String[]> links;

    /**
     * Each format is rebuilt only from its key, description and filter, so any other state a
     * FileFormatData holds is not carried over, and a null entry in formats would throw here.
     * Links are re-added through addLink, which gives the clone fresh pair arrays holding the same
     * strings.
     */
    public Object clone() throws CloneNotSupportedException {
        ClassData clone = new ClassData(this.key);
        clone.name = this.name;
        clone.file = this.file;
        clone.folder = this.folder;
        if(this.formats != null) {
            clone.formats = new FileFormatData[this.formats.length];
            for(int x=0; x<this.formats.length; x++) {
                clone.formats[x] = new FileFormatData(this.formats[x].getKey());
                clone.formats[x].setDescription(this.formats[x].getDescription());
                clone.formats[x].setFilter(this.formats[x].getFilter());
            }
        }
        for(int i=0;links!=null && i<links.size();i++) {
            clone.addLink(links.get(i)[0],links.get(i)[1]);
        }
        clone.lockParent = this.lockParent;
        clone.relation = this.relation;
        clone.fileSystemFolder = this.fileSystemFolder;
        clone.primary = this.primary;
        return clone;
    }
    
    public ClassData(int key) {
        this.key = key;
    }

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }

    /**
     * Creates the list lazily, so getLinks returns null until the first call; duplicate pairs are
     * kept.
     */
    public void addLink(String fromClass,String toClass) {
        if (links==null) {
            links = new ArrayList<String[]>();
        }
        links.add(new String[] {fromClass,toClass});
    }

    /**
     * Returns the live list, not a copy, so callers that change it change this object.
     */
    public List<String[]> getLinks() {
        return links;
    }
    
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * A file-system folder also counts as a file: with file false and fileSystemFolder true this
     * returns true, so setFile(false) alone does not make it false.
     */
    public boolean getFile() {
        return file || this.fileSystemFolder;
    }

    public void setFile(boolean file) {
        this.file = file;
    }
 
    public boolean getFolder() {
        return folder;
    }

    public void setFolder(boolean folder) {
        this.folder = folder;
    }

    public boolean getLockParent() {
        return lockParent;
    }

    public void setLockParent(boolean lockParent) {
        this.lockParent = lockParent;
    }
    
    public boolean getFileSystemFolder() {
        return fileSystemFolder;
    }
    
    public void setFileSystemFolder(boolean set) {
        fileSystemFolder = set;
    }
    
    public boolean isRelationClass() {
        return relation;
    }
    
    public void setRelationClass(boolean b) {
        relation = b;
    }
    
    public FileFormatData[] getFileFormatDatas() {
        return formats;
    }

    /**
     * The array is stored by reference, so later edits to it by the caller are visible here.
     */
    public void setFileFormatDatas(FileFormatData[] formats) {
        this.formats = formats;
    }

    public boolean isPrimary() {
        return primary;
    }

    public void setPrimary(boolean primary) {
        this.primary = primary;
    }

    /**
     * Joins each format's toString with commas; two formats give "a,b", and a null entry prints as
     * "null".
     */
    public String toFormatsString() {
        String ret = "";
        for(int i=0; formats != null && i<formats.length; i++) {
            if(i>0 ) {
                ret += ",";
            }
            ret+=formats[i];
        }
        return ret;
    }

    /**
     * A null entry adds no text, but its comma is still written, so three formats with the middle
     * one null give "f1,,f3" style output.
     */
    public String toFiltersString() {
        String ret = "";
        for(int i=0; formats != null && i<formats.length; i++) {
            if(i>0 ) {
                ret += ",";
            }
            if (formats[i]!=null) {
                ret+=formats[i].getFilter();
            }
        }
        return ret;
    }


    @Override
    public String toString() {
        String ret = "ClassData{"+getName()+","+getKey()+","+getFile()+"} formats:";
        for(int i=0; formats!=null && i<formats.length; i++) {
            ret+=" "+formats[i];
        }
        ret+=" Links: ";
        for(int i=0;links!=null && i<links.size();i++) {
            String[] link = links.get(i);
            ret+=" from:"+link[0]+" to:"+link[1];
        }
        return ret;
    }

    @Override
    public boolean equals(Object o) {
        // isAssignableFrom also accepts subclasses. Two null names count as equal, and key 5 named
        // "Doc" equals key 5 named "DOC".
        if ((o!=null) && (ClassData.class.isAssignableFrom(o.getClass()))) {
            ClassData cd = (ClassData)o;
            if ((cd.getKey()==this.getKey()) && (cd.getName()==null ? this.getName()==null : cd.getName().equalsIgnoreCase(this.getName()))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses only the key, so two objects that differ only in name share a bucket.
        return key;
    }

    /**
     * Delegates to clone, so cache copies get the same deep copy of formats and links.
     */
    public Object cacheClone() throws Exception {
        return clone();
    }
}
