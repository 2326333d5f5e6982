package solrivex;

import com.sytaza.app.dms.DMSConstants;

/**
* default compile constants
*/
public class CompileConstants {
	/**
	* constructor
	*/
	public CompileConstants() {}

	/**
	* returns compile version
	*/
	public String getVersion() {
		// Placeholder values returned when no subclass overrides them.
		return "undefined";
	}

	/**
	* returns compile state
	*/
	public String getState() {
		return "Exp";
	}

	/**
	* returns compile date
	*/
	public String getDate() {
		// Returns the pattern text itself, not a formatted date.
		return "yyyy-MM-dd HH:mm";
	}

	/**
	* returns ID of last changeset included in this build
	*/
	public String getLastChangeset() {
		return "0xCAFEBABE";
	}

	/**
	* main (for outputting compile constants)
	*/
	public static void main( String[] args ) {
		// Prints the values reported by DMSConstants.CC, which may come from a different class
		// than these getters.
		System.out.println("Version: "+DMSConstants.CC.getVersion());
		System.out.println("State: "+DMSConstants.CC.getState());
		System.out.println("Date: "+DMSConstants.CC.getDate());
		System.out.println("Changeset: "+DMSConstants.CC.getLastChangeset());
	}
}
