package com.sytaza.app.dms.layers.layer5.admin.logic.event;

import java.util.EventObject;

/**
 * Description of the Class TypeAdminEvent
 */
public class TypeAdminEvent extends EventObject {
    public static final int TYPE_ADDED = 1;
    public static final int TYPE_REMOVED = 2;
    public static final int TYPE_CHANGED = 3;

    private int type;
    private String parentName;
    private String typeName;
    private int index;
    private String newName;

    /**
     * Constructor for the TypeAdminEvent
     *
     * @param source   source of event
     * @param type     type of event
     * @param parentName name of parent
     * @param typeName name of type
     */
    public TypeAdminEvent(Object source, int type, String parentName, String typeName) {
        // Defaults index to -1 and newName to null through the five-argument String constructor.
        this(source, type, parentName, typeName, null);
    }

    /**
     * Constructor for the TypeAdminEvent
     *
     * @param source   source of event
     * @param type     type of event
     * @param parentName name of parent
     * @param typeName name of type
     * @param newName  new name of type
     */
    public TypeAdminEvent(Object source, int type, String parentName, String typeName, String newName) {
        // -1 means no index, so getIndex returns -1 whenever the caller gave no position. A
        // literal null as the fifth argument selects this constructor, since null cannot be an
        // int.
        this(source, type, parentName, typeName, -1, newName);
    }

    /**
     * Constructor for the TypeAdminEvent
     *
     * @param source   source of event
     * @param type     type of event
     * @param parentName name of parent
     * @param typeName name of type
     * @param index    index of type
     */
    public TypeAdminEvent(Object source, int type, String parentName,  String typeName, int index) {
        // Positional form: newName stays null.
        this(source, type, parentName, typeName, index, null);
    }

    /**
     * Constructor for the TypeAdminEvent
     *
     * @param source   source of event
     * @param type     type of event
     * @param parentName name of parent
     * @param typeName name of type
     * @param index    index of type
     * @param newName  new name of type
     */
    public TypeAdminEvent(Object source, int type, String parentName, String typeName, int index, String newName) {
        // Every other constructor chains to this one. Each field is stored as given, with no check
        // against type.
        super(source);
        this.type = type;
        this.parentName = parentName;
        this.typeName = typeName;
        this.index = index;
        this.newName = newName;
    }

    /**
     * Returns the type of event
     *
     * @return type of event
     */
    public int getType() {
        return type;
    }

    /**
     * Returns the parentName
     *
     * @return parentName
     */
    public String getParentName() {
        return parentName;
    }

    /**
     * Returns the type name
     *
     * @return type name
     */
    public String getTypeName() {
        return typeName;
    }

    /**
     * Returns the index of event
     *
     * @return index of event
     */
    public int getIndex() {
        return index;
    }

    /**
     * Returns the new name of type
     *
     * @return new name of type
     */
    public String getNewName() {
        return newName;
    }
}
