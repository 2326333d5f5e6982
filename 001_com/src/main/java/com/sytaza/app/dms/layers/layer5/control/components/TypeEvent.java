package com.sytaza.app.dms.layers.layer5.control.components;

import com.sytaza.app.dms.layers.interlayer.SearchableField;

/**
 * This object encapsulates information about a type which was chosen via the type tree
 * to be sent to other components.
 */
public class TypeEvent
{
    /**
     * Arrays are stored and returned as given, not copied.
     */
    private String[] typePathFromRoot;

    private SearchableField[] searchableFields;

    public boolean force = false;

    /** 
     * Creates a TypeEvent object
     * @param typePathFromRoot an array of strings which represents the given type from the root parent to the type describes by this event
     * @param cols SearchFields of the chosen type.
     */
    public TypeEvent(String[] typePathFromRoot, SearchableField[] cols)
    {
        this.typePathFromRoot = typePathFromRoot;
        searchableFields = cols;
    }

    /** 
     * Returns the selected type of this model
     * @return the selected type of this documentmodel
     */
    public String getTypeString()
    {
        // A null path gives null and an empty path gives "Typetree". Otherwise the last element is
        // returned, so {"Root","Docs","Invoice"} gives "Invoice".
        if (typePathFromRoot == null) { return null; }
        if (typePathFromRoot.length == 0) { return "Typetree"; }
        return typePathFromRoot[typePathFromRoot.length - 1];
    }

    /** 
     * Returns the the selected type path from the root to the selected type
     * @return the selected type path form the root to the selected type
     */
    public String[] getTypePath()
    {
        return typePathFromRoot;
    }

    /** 
     * Returns the SearchableFields
     * @return the SearchableFields
     */
    public SearchableField[] getSearchableFields()
    {
        return searchableFields;
    }
}
