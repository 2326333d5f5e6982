package com.sytaza.app.dms.layers.layer5.admin.logic.event;

import java.util.EventObject;

/**
 * Description of the Class RevisionAdmin2Event
 */
public class RevisionAdmin2Event extends EventObject {
    /**
     * Event kinds returned by getType. Any other value is stored unchanged and takes the default
     * branch of the constructor's switch.
     */
    public static final int REVISION_ADDED = 1;
    public static final int REVISION_REMOVED = 2;
    public static final int REVISION_CHANGED = 3;
    public static final int REVISION_SWAPPED = 4;

    private int type;
    private String revName;
    private String newName;
    private int index;

    /**
     * Constructor for the RevisionAdmin2Event
     *
     * @param source  source of event
     * @param type    type of event
     * @param revName revision name
     * @param index   index
     */
    public RevisionAdmin2Event(Object source, int type, String revName, int index) {
        // Passes null as the new name. The switch in the full constructor replaces it with revName
        // for every type except REVISION_CHANGED.
        this(source, type, revName, null, index);
    }

    /**
     * Constructor for the RevisionAdmin2Event
     *
     * @param source  source of event
     * @param type    type of event
     * @param revName old revision name
     * @param newName new revision name
     * @param index   index
     */
    public RevisionAdmin2Event(Object source, int type, String revName, String newName, int index) {
        super(source);
        this.type = type;
        this.revName = revName;
        this.newName = newName;
        this.index = index;

        // Only REVISION_CHANGED keeps a separate new name. For every other type, newName is set
        // equal to revName, so getNewName returns the old name.
        switch (type) {
            case REVISION_CHANGED:this.revName = revName; this.newName = newName; break;
            default:this.revName = revName; this.newName = revName; break;
        }
    }

    /**
     * Returns the type of event
     *
     * @return type of event
     */
    public int getType() {return type;}

    public String getNewName() {return newName;}

    /**
     * Returns the index of event
     *
     * @return index of event
     */
    public int getIndex() {return index;}

    public String getRevName() {return revName;}
}
