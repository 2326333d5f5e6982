package com.sytaza.app.dms.layers.layer5.admin.logic.event;

import java.util.EventObject;

/**
 * Description of the Class TriggerSequenceAdminEvent
 */
public class TriggerSequenceAdminEvent extends EventObject {
    public static final int TRIGGER_SEQUENCE_ADDED = 1;
    public static final int TRIGGER_SEQUENCE_REMOVED = 2;
    public static final int TRIGGER_SEQUENCE_CHANGED = 3;
    public static final int TRIGGER_SEQUENCE_SELECTED = 4;

    private int type;
    private String seqName;
    private String newName;

    /**
     * Constructor for the TriggerSequenceAdminEvent
     *
     * @param source  source of event
     * @param type    type of event
     * @param seqName name of sequence
     */
    public TriggerSequenceAdminEvent(Object source, int type, String seqName) {
        // Short form leaves newName null, so getNewName is null unless the four-argument
        // constructor was used.
        this(source, type, seqName, null);
    }

    /**
     * Constructor for the TriggerSequenceAdminEvent
     *
     * @param source  source of event
     * @param type    type of event
     * @param seqName name of sequence
     * @param newName new name of sequence
     */
    public TriggerSequenceAdminEvent(Object source, int type, String seqName, String newName) {
        // No check ties type to the arguments: any int is stored, and newName is kept as passed
        // even for added or removed events.
        super(source);
        this.type = type;
        this.seqName = seqName;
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
     * Returns the name of sequence
     *
     * @return name of sequence
     */
    public String getSeqName() {
        return seqName;
    }

    /**
     * Returns the new name of sequence
     *
     * @return new name of sequence
     */
    public String getNewName() {
        return newName;
    }
}
