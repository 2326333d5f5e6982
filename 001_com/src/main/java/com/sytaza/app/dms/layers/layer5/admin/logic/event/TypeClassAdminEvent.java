package com.sytaza.app.dms.layers.layer5.admin.logic.event;

import java.util.EventObject;

/**
 * Description of the Class TypeClassAdminEvent
 */
public class TypeClassAdminEvent extends EventObject {
    public static final int TYPE_CLASS_ADDED = 1;
    public static final int TYPE_CLASS_REMOVED = 2;
    public static final int CLASS_CHANGED = 3;
    public static final int TYPE_CHANGED = 4;
    public static final int CLASSES_SWAPPED = 5;

    private int type;
    private String typeName;
    private String className;
    private String className1;
    private String className2;
    private String newName;

    /**
     * Constructor for the TypeClassAdminEvent
     *
     * @param source    source of event
     * @param type      type of event
     * @param typeName  name of type
     * @param className name of class
     */
    public TypeClassAdminEvent(Object source, int type, String typeName, String className) {
        // Passes null as the fifth argument, which the switch below reads only for
        // CLASSES_SWAPPED.
        this(source, type, typeName, className, null);
    }

    /**
     * Constructor for the TypeClassAdminEvent
     *
     * @param source     source of event
     * @param type       type of event
     * @param typeName   name of type
     * @param className1 first name of class
     * @param className2 second name of class
     */
    public TypeClassAdminEvent(Object source, int type, String typeName, String className1, String className2) {
        super(source);
        this.type = type;
        // Arguments are read by type, and fields not set in a branch stay null. For CLASS_CHANGED,
        // the third argument is the class name and the fourth the new name, so typeName is null.
        // For TYPE_CHANGED, the fourth argument is the new type name. For CLASSES_SWAPPED, the
        // third is the class name and the fourth and fifth the pair. For any other type, typeName
        // and className are set as named.
        switch (type) {
            case CLASS_CHANGED: className = typeName; newName = className1; break;
            case TYPE_CHANGED: this.typeName = typeName; newName = className1; break;
            case CLASSES_SWAPPED: className = typeName; this.className1 = className1; this.className2 = className2; break;
            default: this.typeName = typeName; className = className1; break;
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
     * Returns the type name
     *
     * @return type name
     */
    public String getTypeName() {
        return typeName;
    }

    /**
     * Returns the class name
     *
     * @return class name
     */
    public String getClassName() {
        return className;
    }

    /**
     * Returns the new class name
     *
     * @return new class name
     */
    public String getNewName() {
        return newName;
    }

    /**
     * Returns the first class name
     *
     * @return first class name
     */
    public String getClassName1() {
        return className1;
    }

    /**
     * Returns the second class name
     *
     * @return second class name
     */
    public String getClassName2() {
        return className2;
    }
}
