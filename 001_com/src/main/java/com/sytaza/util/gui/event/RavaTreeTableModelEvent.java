/*
 * Tells model listeners about a change and can name the node it concerns; the one-argument
 * constructor leaves that node null.
 */
package com.sytaza.util.gui.event;

import java.util.EventObject;

/**
 * Events for the model of the RavaTreeTable.
 */

public class RavaTreeTableModelEvent extends EventObject {

    private Object node;

    public RavaTreeTableModelEvent(Object source) {
        this(source, null);
    }

    public RavaTreeTableModelEvent(Object source, Object node) {
        super(source);
        this.node = node;
    }

    public Object getNode() {
        return node;
    }
}
