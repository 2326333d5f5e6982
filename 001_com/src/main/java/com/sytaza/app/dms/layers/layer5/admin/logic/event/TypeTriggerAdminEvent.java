package com.sytaza.app.dms.layers.layer5.admin.logic.event;

import java.util.EventObject;

/**
 * Description of the Class TypeTriggerAdminEvent
 */
public class TypeTriggerAdminEvent extends EventObject {
    /**
     * Only two codes are defined. getType returns whatever int the caller passed, since the
     * constructor does not validate it.
     */
    public static final int TRIGGER_ADDED = 1;
    public static final int TRIGGER_REMOVED = 2;

    private int type;
    private String seqName;
    private int seqOrder;

    /**
     * Constructor for the TypeTriggerAdminEvent
     *
     * @param source   source of event
     * @param type     type of event
     * @param seqName  name of sequence
     * @param seqOrder sequence order
     */
    public TypeTriggerAdminEvent(Object source, int type, String seqName, int seqOrder) {
        // seqOrder is stored as given, with no range check, so negative or repeated orders reach
        // listeners unchanged.
        super(source);
        this.type = type;
        this.seqName = seqName;
        this.seqOrder = seqOrder;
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
     * Returns the sequence order
     *
     * @return sequence order
     */
    public int getSequenceOrder() {
        return seqOrder;
    }
}
