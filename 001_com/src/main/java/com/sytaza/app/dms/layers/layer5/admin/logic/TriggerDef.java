/*
 * Holds a name, a sequence order and a flag that marks the entry as a separator; the two-argument
 * constructor always makes a non-separator. toString returns the name, so the entry displays by
 * name in lists.
 */
package com.sytaza.app.dms.layers.layer5.admin.logic;

public class TriggerDef {
    private String name;
    private int sequenceOrder;
    private boolean separator;

    public TriggerDef(String name, int key) {
        this(name,key,false);
    }

    public TriggerDef(String name, int key, boolean isSeparator) {
        this.name = name;
        sequenceOrder = key;
        separator = isSeparator;
    }

    public String getName(){
        return name;
    }

    public int getSequenceOrder(){
        return sequenceOrder;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSequenceOrder(int seq) {
        sequenceOrder = seq;
    }

    public boolean isSeparator() {
        return separator;
    }

    public String toString() {
        return getName();
    }
}
