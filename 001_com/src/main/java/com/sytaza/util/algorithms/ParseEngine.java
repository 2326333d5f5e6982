package com.sytaza.util.algorithms;

import java.text.ParseException;

/**
 * A very simple interface for a simple parsing
 *
 */
public interface ParseEngine
{
	/**
	 * Parsing method
	 * @param in String to be parsed
	 * @return Parsed String
	 * @throws ParseException
	 */
	public String parseString(String in) throws ParseException;
}
