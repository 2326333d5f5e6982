package com.sytaza.app.dms.layers.layer5.admin.logic.event;

import java.util.EventObject;

/**
 * Description of the Class RevisionAdminEvent
 */
public class RevisionAdminEvent extends EventObject {
    /**
     * The codes are 1, 2 and 4, with no 3. Listeners comparing getType should use these constants,
     * because sibling event classes give 3 and 4 other meanings.
     */
    public static final int REVISION_ADDED = 1;
    public static final int REVISION_REMOVED = 2;
    public static final int TYPE_CHANGED = 4;

    private int type;
    private String typeName;
    private int index;
    private String newName;

    /**
     * Constructor for the RevisionAdminEvent
     *
     * @param source   source of event
     * @param type     type of event
     * @param typeName name of type
     * @param index    index
     */
    public RevisionAdminEvent(Object source, int type, String typeName, int index) {
        // Index form: newName stays null, so getNewName is only meaningful for events built with
        // the rename form.
        super(source);
        this.type = type;
        this.typeName = typeName;
        this.index = index;
        this.newName = null;
    }

    /**
     * Constructor for the RevisionAdminEvent
     *
     * @param source   source of event
     * @param type     type of event
     * @param typeName old name of type
     * @param newName  new name of type
     */
    public RevisionAdminEvent(Object source, int type, String typeName, String newName) {
        // Rename form: index is fixed at -1 to mark that no position applies.
        super(source);
        this.type = type;
        this.typeName = typeName;
        this.index = -1;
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
     * Returns the name of type
     *
     * @return name of type
     */
    public String getTypeName() {
        return typeName;
    }

    /**
     * Returns the new name of type
     *
     * @return new name of type
     */
    public String getNewName() {
        return newName;
    }

    /**
     * Returns the index of event
     *
     * @return index of event
     */
    public int getIndex() {
        return index;
    }
}
