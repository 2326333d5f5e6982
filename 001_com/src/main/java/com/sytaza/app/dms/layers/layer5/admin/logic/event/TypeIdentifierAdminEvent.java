package com.sytaza.app.dms.layers.layer5.admin.logic.event;

import java.util.EventObject;

/**
 * Description of the Class TypeIdentifierAdminEvent
 */
public class TypeIdentifierAdminEvent extends EventObject {
    public static final int IDENTIFIER_ADDED = 1;
    public static final int IDENTIFIER_REMOVED = 2;
    public static final int IDENTIFIER_CHANGED = 3;
    public static final int TYPE_CHANGED = 4;
    public static final int IDENTIFIERS_SWAPPED = 5;

    private int type;
    private String typeName;
    private String identifierName;
    private String identifierName1;
    private String identifierName2;
    private String newName;

    /**
     * Constructor for the TypeIdentifierAdminEvent
     *
     * @param source         source of event
     * @param type           type of event
     * @param typeName       name of type
     * @param identifierName name of identifier
     */
    public TypeIdentifierAdminEvent(Object source, int type, String typeName, String identifierName) {
        // Passes null as the second identifier name, which is read only for IDENTIFIERS_SWAPPED.
        this(source, type, typeName, identifierName, null);
    }

    /**
     * Constructor for the TypeIdentifierAdminEvent
     *
     * @param source          source of event
     * @param type            type of event
     * @param typeName        name of type
     * @param identifierName1 name of first identifier
     * @param identifierName2 name of second identifier
     */
    public TypeIdentifierAdminEvent(Object source, int type, String typeName, String identifierName1, String identifierName2) {
        super(source);
        this.type = type;
        // For IDENTIFIER_CHANGED, the third argument is stored as the identifier name and the
        // fourth as the new name, leaving typeName null. For TYPE_CHANGED, the fourth argument is
        // the new type name. For IDENTIFIERS_SWAPPED, the pair goes into identifierName1 and
        // identifierName2. Any other type stores typeName and the fourth argument as
        // identifierName, with newName left null.
        switch (type) {
            case IDENTIFIER_CHANGED: identifierName = typeName; this.newName = identifierName1; break;
            case TYPE_CHANGED: this.typeName = typeName; newName = identifierName1; break;
            case IDENTIFIERS_SWAPPED: this.typeName = typeName; this.identifierName1 = identifierName1; this.identifierName2 = identifierName2; break;
            default: this.typeName = typeName; this.identifierName = identifierName1; break;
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
     * Returns the identifier name
     *
     * @return identifier name
     */
    public String getIdentifierName() {
        return identifierName;
    }

    /**
     * Returns the new name
     *
     * @return new name
     */
    public String getNewName() {
        return newName;
    }

    /**
     * Returns the first identifier name
     *
     * @return first identifier name
     */
    public String getIdentifierName1() {
        return identifierName1;
    }

    /**
     * Returns the second identifier name
     *
     * @return second identifier name
     */
    public String getIdentifierName2() {
        return identifierName2;
    }
}
