package com.sytaza.util.filesystem;

import com.sytaza.util.text.StringList;

/**
 * The FileConverter is a configuration item used to convert a file from
 * one format to another.
 */
public class FileConverter {

	/**An explanatory name for this configuration*/
	public String name;

	/**
	 * This is the command that implements the conversion.
	 */
	public String command;

	/**The output file format of this converter*/
	public String outFmt;

	/**
	 * An array of Strings describing the possible input file formats that this 
	 * converter is able to convert
	 */
	public String[] inFmts;

	/**
	 * Whether the conversion needs a meta file to convert the actual file.
	 */
	public boolean needMeta=false;

	/**An optional stylesheet name*/
	public String styleSheetName;

	/**An optional template name*/
	public String templateName;

	/**Arguments passed to the conversion*/
	public String[] args;


	/**
	 * Tests if there is an element in the inFmts array that matches the given
	 * descriptor case insensitively. If so, this particular converter
	 * can be used to convert the file to another format.
	 * @param fromFmtDescr The descriptor of the input file.
	 */
	public boolean matches(String fromFmtDescr) {
		boolean ret=false;
		// A null inFmts matches nothing. fromFmtDescr must be non-null whenever inFmts has
		// entries, since it is the receiver of equalsIgnoreCase.
		for (int i=0;inFmts!=null && i<inFmts.length;i++) {
			if (fromFmtDescr.equalsIgnoreCase(inFmts[i])) {
				ret=true;
				// The first match is enough, so duplicate entries in inFmts make no difference.
				break;
			}
		}
		return ret;
	}

	@Override
	public String toString() {
		return "Converter from '"+StringList.arrayToString(inFmts)+"' to '"+outFmt+"'";
	}

}
