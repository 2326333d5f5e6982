/*
 * Names a datalist field by id and can give it a sequential key from a counter shared by all
 * instances. Equality and hashing use only the id.
 */
package com.sytaza.app.dms.layers.interlayer;

class DatalistField {
    static int latestFieldKey = 0;
    String id;

    int key;

    DatalistField(String id, boolean updateKey, boolean initLatestFieldKey) {
        this.id = id;

        if (initLatestFieldKey) latestFieldKey = 0;

        // The reset happens before the increment, so reset plus updateKey gives key 1. With
        // updateKey false the key is -1 and the counter is left as it is.
        key = updateKey ? ++latestFieldKey : -1;
    }

    DatalistField(String id, boolean updateKey) {
        this(id, updateKey, false);
    }

    DatalistField(String id) {
        this(id, true, false);
    }

    /**
     * o must be a non-null DatalistField. A null id on either side is never equal, even when
     * compared with itself.
     */
    public boolean equals(Object o) {
        if (id == null || ((DatalistField) o).id == null)
            return false;

        return ((DatalistField) o).id.equals(this.id);
    }

    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    public String toString() {
        return "Key: " + key + " Id:" + id;
    }
}
