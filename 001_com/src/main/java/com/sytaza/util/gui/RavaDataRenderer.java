/*
 * Turns RavaData entities into display strings by looking up a Mapping, keyed by the entity's
 * name, in a shared static Cache under a static provider key. useCache must set both before any
 * lookup can succeed; until then every lookup yields null and rendering falls back to the entity's
 * search value. The shorter rendering overloads only fill in defaults (moreInfo false, separator
 * ","), and all of them end in one method that delegates to the Mapping. isHiddenField uses the
 * same lookup but reads the Mapping's Config instead of rendering.
 */
package com.sytaza.util.gui;

import com.sytaza.util.RavaData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.cache.Cache;

import java.awt.Component;
import java.util.HashMap;

import javax.swing.ImageIcon;

/**
 * Renders strings from RavaData entities using the mappings in the cache.
 */
public class RavaDataRenderer {

    public static Cache cache = null;
    public static String provider = null;

    /**
     * Sets cache and provider together; the pair applies to every later lookup made through the
     * static methods.
     */
    public static void useCache(Cache newCache, String newProvider) {
        cache = newCache;
        provider = newProvider;
    }

    public static Mapping getMapping(String name) throws Exception {
        return getMapping(cache, name);
    }

    /**
     * The provider always comes from the static field, even when a different source is passed in;
     * a cached entry that is not a Mapping fails the cast with a ClassCastException.
     */
    public static Mapping getMapping(Cache source, String name) throws Exception {
        if(source == null)
            return null;

        return (Mapping) source.get(provider, name);
    }

    public static String getRenderedString(RavaData rd, boolean multiLine) throws Exception {
        return getRenderedString(rd, multiLine, false);
    }

    public static String getRenderedString(RavaData rd, boolean multiLine, boolean moreInfo) throws Exception {
        return getRenderedString(rd, multiLine, moreInfo, ",");
    }

    public static String getRenderedString(RavaData rd, boolean multiLine, boolean moreInfo, String separator) throws Exception {
        // Null or empty entities give "" without any cache lookup.
        if(rd == null || rd.isEmpty())
            return "";

        String name = rd.getName();

        Mapping m = getMapping(name);
        if(m != null) {
            return m.getRenderedString(rd, multiLine, moreInfo, separator);
        }

        // No mapping exists for this name, so the raw search value is shown.
        return rd.getSearchValue();
    }

    public static boolean isHiddenField(RavaData rd) throws Exception {
        if(rd == null || rd.isEmpty())
            return false;

        String name = rd.getName();

        Mapping m = getMapping(name);
        // True only when a mapping and its Config both exist and the Config marks the field
        // hidden; with no cache set, no field counts as hidden.
        return (m != null && m.getConfig() != null && m.getConfig().isHidden());
    }

    /**
     * Per-name rendering strategy stored in the cache; within this class only getRenderedString
     * and getConfig are called on it.
     */
    public interface Mapping {
        
        /*
         * Renders the RavaData to a string.
         * If moreInfo is set, extended information may be rendered.
         * @throws Exception
         */
        public  String getRenderedString(RavaData rd, boolean multiLine, boolean moreInfo, String separator) throws Exception;

        public RavaRavaDataData getRRDDCache();

        public  String[] getRenderedColumns(final RavaData rd);

        public  String[] getRenderedColumns(final RavaData rd, 
                final String[] fields);

        public Config getConfig();

        public void appendQLCache(RavaData rd) throws Exception;

        public String getType();

        public ImageIcon getRenderedImage(RavaData rd, 
                int column) throws Exception;

        public ImageIcon requestImage(RavaData rd, 
                Component owner, int column) throws Exception;

        public RavaData getRavaDataInstance() throws Exception;

        public void setResultCols(String[] cols);

        public boolean needsPrefix();
        public String getPrefix();
    }

    public interface Config {
        public boolean isPrimary();
        public boolean isMultiValue();
        public boolean isRequired();
        public String getFormat();
        public Object[] getSearchObjects();
        public Object getSearchDefault();
        public Object getNewDefault();
        public boolean isHidden();
        public boolean isTypeDependent();
        public boolean isSorting();
        public boolean isEditable(int column);
        public boolean isVirtual();
        public boolean isCustom();
        public int getSearchType();
        public String getUiName();
        public String getLabel();
        public String getTBName();
        public void setFollowerAttributes(HashMap atts);
    }
}
