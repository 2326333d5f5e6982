package com.sytaza.app.dms.layers.layer5.admin.logic.event;

import java.util.EventObject;

/**
 * Description of the Class TypeRevisionAdminEvent
 */
public class TypeRevisionAdminEvent extends EventObject {
    public static final int REV_ADDED = 1;
    public static final int REV_REMOVED = 2;
    public static final int REV_CHANGED = 3;
    public static final int TYPE_CHANGED = 4;
    public static final int REV_SWAPPED = 5;

    private int type;
    private String typeName;
    private String revName;
    private String revName1;
    private String revName2;
    private String newName;

    /**
     * Constructor for the TypeRevisionAdminEvent
     *
     * @param source   source of event
     * @param type     type of event
     * @param typeName name of type
     * @param dataName name of data
     */
    public TypeRevisionAdminEvent(Object source, int type, String typeName, String dataName) {
        // Single-name form. For TYPE_CHANGED the name becomes the second argument and so newName;
        // for other types it is the first argument. Example: (REV_ADDED, "T", "R") gives revName R
        // and newName R.
        this(source, type, typeName, type != TYPE_CHANGED ? dataName : null, type == TYPE_CHANGED ? dataName : null);
    }

    /**
     * Constructor for the TypeRevisionAdminEvent
     *
     * @param source       source of event
     * @param type         type of event
     * @param typeName     name of type
     * @param dataName1    old name of data
     * @param dataName2    new name of data
     */
    public TypeRevisionAdminEvent(Object source, int type, String typeName, String dataName1, String dataName2) {
        super(source);
        this.type = type;
        // getDataName, getDataName1 and getDataName2 return revName, revName1 and revName2.
        // REV_SWAPPED fills only the pair, TYPE_CHANGED fills only typeName and newName, and any
        // field not set stays null.
        switch (type) {
            case REV_CHANGED: this.typeName = typeName; this.revName = dataName1; this.newName = dataName2; break;
            case TYPE_CHANGED: this.typeName = typeName; this.newName = dataName2; break;
            case REV_SWAPPED: this.typeName = typeName; this.revName1 = dataName1; this.revName2 = dataName2; break;
            default: this.typeName = typeName; this.revName = dataName1; this.newName = dataName1; break;
        }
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
     * Returns the name of type
     *
     * @return name of type
     */
    public String getTypeName() {
        return typeName;
    }

    /**
     * Returns the name of data
     *
     * @return name of data
     */
    public String getDataName() {
        return revName;
    }

    /**
     * Returns the new name of data
     *
     * @return new name of data
     */
    public String getNewName() {
        return newName;
    }

    /**
     * Returns the first name of data
     *
     * @return first name of data
     */
    public String getDataName1() {
        return revName1;
    }

    /**
     * Returns the second name of data
     *
     * @return second name of data
     */
    public String getDataName2() {
        return revName2;
    }
}
