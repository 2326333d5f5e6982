/* Stand-in: the maker's licence loader for an outside converter library. No licence is at hand,
 * so loading always fails. */
package com.solrivex.converters;

public class AsposeLicenseLoader
{
	public static void loadAsposeTotalLicense() throws Exception
	{
		throw new Exception("no converter licence available");
	}
}
