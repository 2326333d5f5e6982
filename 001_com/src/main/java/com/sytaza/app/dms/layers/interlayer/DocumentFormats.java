/*
 * Serializable holder for a document's primary format and arrays of secondary format keys,
 * descriptions, filters and locations, plus two sheet counts. print writes the key, description
 * and filter fields to standard output with a prefix. It leaves out locations and sheet counts.
 */
package com.sytaza.app.dms.layers.interlayer;

import java.io.Serializable;

public class DocumentFormats implements Serializable {
	public int primaryFmtKey;
	public int[] secondaryFmtKeys;
	public String primaryFmtDescr;
	public String[] secondaryFmtDescrs;
	public String primaryFmtFilter;
	public String[] secondaryFmtFilters;
	public int sheetCountPrimary;
	public int sheetCount;
	public String primaryLocation;
	public String[] secondaryLocations;

	public void print() {
		print("primaryFmtkey = " + primaryFmtKey);
		// Each secondary array is null-checked on its own, so a missing array is skipped while the
		// others still print one line per index.
		if (secondaryFmtKeys != null) {
			for (int i = 0; i < secondaryFmtKeys.length; i++) {
				print("secondaryFmtKeys[ " + i + " ] = " + secondaryFmtKeys[i]);
			}
		}
		print("primaryFmtDescr = " + primaryFmtDescr);
		if (secondaryFmtDescrs != null) {
			for (int i = 0; i < secondaryFmtDescrs.length; i++) {
				print("secondaryFmtDescrs[ " + i + " ] = " + secondaryFmtDescrs[i]);
			}
		}
		print("primaryFmtFilter = " + primaryFmtFilter);
		if (secondaryFmtFilters != null) {
			for (int i = 0; i < secondaryFmtFilters.length; i++) {
				print("secondaryFmtFilters[ " + i + " ] = " + secondaryFmtFilters[i]);
			}
		}

	}

	private void print(String s) {
		System.out.println("[DF] " + s);
	}
}
