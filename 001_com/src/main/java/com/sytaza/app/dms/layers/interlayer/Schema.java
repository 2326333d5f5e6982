/*
 * Describes the searchable fields of a schema: a map of Field entries by name, plus type, user,
 * all-user, class, format and identifier entries set apart, and a counter given at construction.
 * Each Field turns a numeric type code into a FieldType and holds flags, header, values and an
 * addedWhen map from trigger names to comma-separated values. getAdditionalFieldNames reads these
 * maps to find which extra fields a given name and value bring in. toString builds a JSON-like
 * text from each Field's own toString; it, findTypeID and findAnyUserInitials need their entries
 * set first, or they throw NullPointerException.
 */
package com.sytaza.app.dms.layers.interlayer;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.util.json.Json;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Schema {
	/**
	 * Each constant carries its database type code; the codes are distinct, so a code names at
	 * most one constant, and any unlisted code maps to UNKNOWN (-1).
	 */
	public static enum FieldType {// DB types
		STRING(0), DATE(1), INTEGER(2), DECIMAL(3), BOOLEAN(4), LIST(5), USER(6), QUERY_LIST(7), TEXT_AREA(8), URL(9), LINK(
				10), PASSWORD(11), LONG_TEXT_AREA(12), GROUP(13), TREE(61), BINARY(66), UNKNOWN(-1);
		private int type;

		private FieldType(int type) {
			this.type = type;
		}

		// corresponds with DMSConstants.getType
		private String getName() {
			// The name is looked up from the stored code, so UNKNOWN asks for code -1.
			return DMSConstants.getType(type);
		}

		/**
		 * Scans every constant for a matching code; for example 5 gives LIST, 61 gives TREE and
		 * 42, not listed, gives UNKNOWN.
		 */
		private static FieldType get(int type) {
			for (FieldType f : EnumSet.allOf(FieldType.class)) {
				if (f.type == type)
					return f;
			}
			return UNKNOWN;
		}
	}

	/**
	 * A HashMap, so toString emits fields in no set order and put replaces an earlier field of the
	 * same name.
	 */
	private Map<String, Field> fields = new HashMap<String, Field>();
	private TypeSchema typeSchema;
	private Field userSchema;
	private Field allUserSchema;
	private Field classSchema;
	private Field formatSchema;
	private Field identifierSchema;

	private int counter;

	public Schema(int counter) {
		this.counter = counter;
	}

	@Override
	public String toString() {
		// Writes the fields first, then the type, user, class, format and identifier entries; the
		// all-user entry is not written, and format and identifier are not split by a newline.
		String nl = "\n";
		StringBuilder sb = new StringBuilder();
		sb.append("{ // SOLRIVEX SCHEMA");
		sb.append(nl);

		sb.append("fields: [");
		boolean first = true;
		for (Field f : fields.values()) {
			// The flag puts a comma before every field except the first, so no comma trails the
			// list.
			if (!first)
				sb.append(",");
			sb.append(nl);
			sb.append(f);
			first = false;
		}
		sb.append(nl);
		sb.append("], // end of fields");
		sb.append(nl);

		sb.append(typeSchema.toString());
		sb.append(nl);
		sb.append(userSchema.toString());
		sb.append(nl);
		sb.append(classSchema.toString());
		sb.append(nl);
		sb.append(formatSchema.toString());
		sb.append(identifierSchema.toString());
		sb.append(nl);
		sb.append("} // END OF SOLRIVEX SCHEMA");
		return sb.toString();
	}

	public Field get(String name) {
		return fields.get(name);
	}

	public int getCounter() {
		return counter;
	}

	/**
	 * Returns null, not an empty list, when no field matches. Names and each comma-split value
	 * compare ignoring case, and pieces are not trimmed: addedWhen {"type": "A,B"} matches name
	 * "TYPE" with value "b", but "A, B" gives " B", which does not match "B". A field is added
	 * once per matching key and value, so it can appear more than once.
	 */
	public List<String> getAdditionalFieldNames(String name, String value) {
		List<String> ret = null;
		for (Field f : fields.values()) {
			if (f.addedWhen != null) {
				for (String n : f.addedWhen.keySet()) {
					if (n.equalsIgnoreCase(name)) {
						String[] values = f.addedWhen.get(n).split(",");
						for (String v : values) {
							if (v.equalsIgnoreCase(value)) {
								if (ret == null)
									ret = new ArrayList<String>();
								ret.add(f.name);
							}
						}
					}
				}
			}
		}

		return ret;
	}

	public TypeSchema getTypeSchema() {
		return typeSchema;
	}

	public void setTypeSchema(TypeSchema typeSchema) {
		this.typeSchema = typeSchema;
	}

	/**
	 * Delegates to the type schema, so setTypeSchema must have been called.
	 */
	public String findTypeID(int typeKey) {
		return typeSchema.findTypeID(typeKey);
	}

	public Field getUserSchema() {
		return userSchema;
	}

	public void setUserSchema(Field userSchema) {
		this.userSchema = userSchema;
	}

	public Field getAllUserSchema() {
		return allUserSchema;
	}

	public void setAllUserSchema(Field allUserSchema) {
		this.allUserSchema = allUserSchema;
	}

	/**
	 * Skips values that are not UserInfo and returns the initials of the first one that matches;
	 * null when none does. The all-user entry must be set and hold non-null values, since each
	 * value's class is read.
	 */
	public String findAnyUserInitials(String criteria) {
		for (Object obj : allUserSchema.values) {
			if (UserInfo.class.isAssignableFrom(obj.getClass())) {
				UserInfo ui = (UserInfo) obj;
				if (ui.matchesKeyOrInitials(criteria))
					return ui.userInitials;
			}
		}
		return null;
	}

	public Field getClassSchema() {
		return classSchema;
	}

	public void setClassSchema(Field classSchema) {
		this.classSchema = classSchema;
	}

	public Field getFormatSchema() {
		return formatSchema;
	}

	public void setFormatSchema(Field formatSchema) {
		this.formatSchema = formatSchema;
	}

	public Field getIdentifierSchema() {
		return identifierSchema;
	}

	public void setIdentifierSchema(Field identifierSchema) {
		this.identifierSchema = identifierSchema;
	}

	public Map<String, Field> getFields() {
		return fields;
	}

	/**
	 * Keyed by the field's own name, so a later field with the same name replaces the earlier one.
	 */
	public void put(Field f) {
		fields.put(f.name, f);

	}

	public static class Field {

		/**
		 * Field default value.
		 */
		private String defaultValue;

		/**
		 * List of values for this field.
		 */
		private Object[] values;

		private String[] header;
		/** Whether this field depends on the type. */
		private boolean typeDependant = false;
		/**
		 * Indicates if this field is required.
		 */
		private boolean required = false;

		/**
		 * Indicates if this field is multi-selection.
		 */
		private boolean multiSelection = false;

		/**
		 * Indicates if this field is virtual.
		 */
		private boolean virtual = false;

		/**
		 * Flag indicating if this field can be searched for value.
		 */
		private boolean searchable = false;

		/**
		 * Flag indicating if this field is visible.
		 */
		private boolean visible = false;

		/**
		 * Flag indicating if this field is primary field.
		 */
		private boolean primary = false;

		/**
		 * Flag indicating if this field is sorted.
		 */
		private boolean sorted = false;

		private boolean editable = false;

		String name;

		FieldType fieldType;

		private Map<String, String> addedWhen;

		/**
		 * Unlisted type codes become UNKNOWN; every flag starts false and values, header and
		 * addedWhen start null.
		 */
		public Field(String name, int type) {
			fieldType = FieldType.get(type);
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public String getDefaultValue() {
			return defaultValue;
		}

		public void setDefaultValue(String defaultValue) {
			this.defaultValue = defaultValue;
		}

		/**
		 * Joins values with commas: a UserInfo as {login,fullname,email}, an array as [a, b],
		 * anything else by string concatenation, so a null value shows as "null". Values {"x", {1,
		 * 2}, null} give "x,[1, 2],null"; null values give an empty string.
		 */
		public String valuesToString() {
			StringBuilder sb = new StringBuilder();
			for (int j = 0; values != null && j < values.length; j++) {

				if (j > 0)
					sb.append(",");
				Object o = values[j];
				if (o != null && UserInfo.class.isAssignableFrom(o.getClass())) {
					UserInfo ui = (UserInfo) o;
					sb.append("{" + ui.userLogin + "," + ui.userFullname + "," + ui.userEmail + "}");
				} else if (o != null && o.getClass().isArray()) {// array value, e.g. tree columns
					sb.append("[");
					Object[] oa = (Object[]) o;
					for (int i = 0; i < oa.length; i++) {
						if (i > 0)
							sb.append(", ");
						sb.append("" + oa[i]);
					}
					sb.append("]");
				} else {
					sb.append("" + o);
				}
			}
			return sb.toString();
		}

		public Map<String, String> getAddedWhen() {
			return addedWhen;
		}

		public void setAddedWhen(Map<String, String> addedWhen) {
			this.addedWhen = addedWhen;
		}

		public boolean getTypeDependant() {
			return typeDependant;
		}

		public void setTypeDependant(boolean b) {
			typeDependant = b;
		}

		@Override
		public String toString() {

			// Of the flags only typeDependant is written; name and type text go through
			// Json.escape while the addedWhen keys and values are inserted as they are, and values
			// appear only when set.
			String ret = "{";

			ret += " name:'" + Json.escape(name) + "'";
			ret += ", type:'" + Json.escape(fieldType.getName()) + "'";
			if (typeDependant)
				ret += ", typedepandant: true";
			if (addedWhen != null) {
				ret += ", addedWhen: [";
				boolean first = true;
				for (String key : addedWhen.keySet()) {
					if (!first)
						ret += ",";
					ret += "{name:'" + key + "',value:'" + addedWhen.get(key) + "'}";
					first = false;
				}
				ret += "]";
			}
			if (values != null)
				ret += ", values: [" + valuesToString() + "]";
			ret += " }";
			return ret;
		}

		public void setHeader(String[] sa) {
			this.header = sa;

		}

		public String[] getHeader() {
			return header;
		}

		public Object[] getValues() {
			return values;
		}

		public void setValues(Object[] oa) {
			this.values = oa;
		}

		public FieldType getType() {
			return fieldType;
		}

		public boolean isRequired() {
			return required;
		}

		public void setRequired(boolean required) {
			this.required = required;
		}

		public boolean isMultiSelection() {
			return multiSelection;
		}

		public void setMultiSelection(boolean multiSelection) {
			this.multiSelection = multiSelection;
		}

		public boolean isVirtual() {
			return virtual;
		}

		public void setVirtual(boolean virtualField) {
			virtual = virtualField;
		}

		public boolean isSearchable() {
			return searchable;
		}

		public boolean isEditable() {
			return editable;
		}

		public void setEditable(boolean editable) {
			this.editable = editable;
		}

		public void setSearchable(boolean searchable) {
			this.searchable = searchable;
		}

		public boolean isVisible() {
			return visible;
		}

		public void setVisible(boolean visible) {
			this.visible = visible;
		}

		public boolean isPrimary() {
			return primary;
		}

		public void setPrimary(boolean primary) {
			this.primary = primary;
		}

		public boolean isSorted() {
			return sorted;
		}

		public void setSorted(boolean sorted) {
			this.sorted = sorted;
		}

	}

}
