/*
 * Carries a change of a swap list to its listeners: what kind of change, the items involved and a
 * status flag, all set once in the constructor and only read afterwards.
 */
package com.sytaza.util.gui.event;

import java.util.EventObject;

public class RavaSwapListEvent extends EventObject {

    public final static int ITEMS_ADDED = 1;  // The list has changed
    public final static int ITEMS_REMOVED = 2;  // The list has changed
    public final static int ITEM_ORDER_CHANGED = 3;  // The order of the list changed

    private int type;
    private Object[] items;
    
    /**
     * The three-argument constructor passes true, so only the four-argument constructor can make
     * this false.
     */
    private boolean setStatus=true;

    public RavaSwapListEvent(Object source, int type, Object[] items) {
        this(source, type, items, true);
    }

    public RavaSwapListEvent(Object source, int type, Object[] items, boolean setStatus) {
        super(source);
        this.type = type;
        this.items = items;
        this.setStatus = setStatus;
    }

    public int getType() {
        return type;
    }

    public Object[] getItems() {
        return items;
    }
    
    public boolean getSetStatus(){
        return setStatus;
    }
}
