/*
 * Contract for turning the text of a BufferedReader into one RavaRavaDataData, as
 * CSVRavaDataReader does.
 */
package com.sytaza.util.text;

import com.sytaza.util.RavaRavaDataData;

import java.io.BufferedReader;
import java.io.IOException;

public interface RavaDataReader
{
	public RavaRavaDataData read( BufferedReader r ) throws IOException;
}
