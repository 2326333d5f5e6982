/*
 * Turns one comma-separated text row into a file key record. Token 0 is discarded, and tokens 1 to
 * 5 fill the format key, id, revision, sheet number and location, which the getters return as
 * parsed.
 */
package com.sytaza.app.dms.layers.interlayer;

import java.util.StringTokenizer;

class KeyRow {

	String id, rev, location;
	int sheetNo, fmtKey;

	KeyRow(String row, boolean debug) {
		StringTokenizer st = new StringTokenizer(row, ",");
		int j = 0;
		while (st.hasMoreTokens()) {
			// j is the zero-based token index. For example, "X,3,A12,B,2,/srv" yields fmtKey 3, id
			// A12, rev B, sheetNo 2 and location /srv. Tokens after index 5 are consumed and
			// dropped. StringTokenizer skips empty fields, so later values shift left. Non-numeric
			// text in token 1 or 4 throws NumberFormatException.
			switch (j) {
			case 1:
				fmtKey = Integer.parseInt(st.nextToken());
				break;
			case 2:
				id = st.nextToken();
				break;
			case 3:
				rev = st.nextToken();
				break;
			case 4:
				sheetNo = Integer.parseInt(st.nextToken());
				break;
			case 5:
				location = st.nextToken();
				break;
			default:
				st.nextElement();
			}
			j++;
		}
		if (debug)
			System.out.println("KeyRow: " + this);
	}

	String getID() {
		return id;
	}

	String getRev() {
		return rev;
	}

	String getLocation() {
		return location;
	}

	int getSheetNo() {
		return sheetNo;
	}

	int getFormat() {
		return fmtKey;
	}

	@Override
	public String toString() {
		return "FILE id:" + id + " rev:" + rev + " location:" + location + " sheetNo:" + sheetNo +
			" fmtKey:" + fmtKey;	}
}
