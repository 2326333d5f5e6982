/*
 * Holds the fixed compile constants of the client release by overriding all four getters of
 * CompileConstants.
 */
package solrivex;

import com.sytaza.app.dms.DMSConstants;

/**
 * compile constants of the client release
 */
public class SOLRIVEX_Client extends CompileConstants{
	public String getVersion() { return "19_2"; }
	public String getState() { return "Release"; }
	public String getDate() { return "Thu May  2 09:53:19 EEST 2019"; }
	public String getLastChangeset() { return "a63754349cd5"; }

	/**
	* main (for outputting compile constants)
	*/
	public static void main( String[] args ) {
		// Prints the constants of DMSConstants.CC, so these overrides appear only when that field
		// holds an instance of this class.
		System.out.println("Version: "+DMSConstants.CC.getVersion());
		System.out.println("State: "+DMSConstants.CC.getState());
		System.out.println("Date: "+DMSConstants.CC.getDate());
		System.out.println("Changeset: "+DMSConstants.CC.getLastChangeset());
	}
}
