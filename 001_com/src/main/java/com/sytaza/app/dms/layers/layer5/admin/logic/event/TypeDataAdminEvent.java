package com.sytaza.app.dms.layers.layer5.admin.logic.event;

import java.util.EventObject;

/**
 * Description of the Class TypeDataAdminEvent
 */
public class TypeDataAdminEvent extends EventObject {
    public static final int DATA_ADDED = 1;
    public static final int DATA_REMOVED = 2;
    public static final int DATA_CHANGED = 3;
    public static final int TYPE_CHANGED = 4;
    public static final int DATAS_SWAPPED = 5;

    private int type;
    private String typeName;
    private String dataName;
    private String dataName1;
    private String dataName2;
    private String newName;

    /**
     * Constructor for the TypeDataAdminEvent
     *
     * @param source   source of event
     * @param type     type of event
     * @param typeName name of type
     * @param dataName name of data
     */
    public TypeDataAdminEvent(Object source, int type, String typeName, String dataName) {
        // Routes the single name by type. For TYPE_CHANGED it goes to dataName2 and becomes
        // newName; for every other type it goes to dataName1. Example: (TYPE_CHANGED, "A", "B")
        // gives typeName A, newName B and a null dataName.
        this(source, type, typeName, type != TYPE_CHANGED ? dataName : null, type == TYPE_CHANGED ? dataName : null);
    }

    /**
     * Constructor for the TypeDataAdminEvent
     *
     * @param source       source of event
     * @param type         type of event
     * @param typeName     name of type
     * @param dataName1    old name of data
     * @param dataName2    new name of data
     */
    public TypeDataAdminEvent(Object source, int type, String typeName, String dataName1, String dataName2) {
        super(source);
        this.type = type;
        // Fields not set in a branch stay null. Added, removed and any unknown type copy dataName1
        // into both dataName and newName. TYPE_CHANGED reads only dataName2, so a value passed as
        // dataName1 is dropped.
        switch (type) {
            case DATA_CHANGED: this.typeName = typeName; this.dataName = dataName1; this.newName = dataName2; break;
            case TYPE_CHANGED: this.typeName = typeName; this.newName = dataName2; break;
            case DATAS_SWAPPED: this.typeName = typeName; this.dataName1 = dataName1; this.dataName2 = dataName2; break;
            default: this.typeName = typeName; this.dataName = dataName1; this.newName = dataName1; break;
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
        return dataName;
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
        return dataName1;
    }

    /**
     * Returns the second name of data
     *
     * @return second name of data
     */
    public String getDataName2() {
        return dataName2;
    }
}
