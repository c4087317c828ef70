package nl.solvotra.versioncompare;

/**
 * Wireless Value Version Parser, capable of parsing all version types of Wireless Value.
 * Examples:<br>
 * <code>
 * R1A<br>
 * R1A1<br>
 * R1B<br>
 * R1B5<br>
 * R1C<br>
 * R1C12<br>
 * R2A<br>
 * ...<br>
 * R17R<br>
 * R17R4<br>
 * ...<br>
 * R42ZZ<br>
 * </code><br>
 */
public final class Version {

	public static final Version VERSION = new Version("R1A");

	private final String version;

	private String type;
	private int major;
	private String minor;
	private int hotfix;

	private boolean isTypeParsed;
	private boolean isMajorParsed;
	private boolean isMinorParsed;
	private boolean isHotfixParsed;

	public Version( String version ) {
		this.version = version;
		type = "";
		major = 0;
		minor = "";
		hotfix = 0;

		isTypeParsed = false;
		isMajorParsed = false;
		isMinorParsed = false;
		isHotfixParsed = false;

		parse();
	}

	private final void parse() {
		// The appended character is never stored: reaching the last index flushes the real final
		// part, so "R1A1" still gets hotfix 1. A null version becomes the type "null".
		String v = version + "\r"; //a weak sort of fail-safe against version numbers without a valid end.
		String buffer = "";
		String c = null;

		boolean partCompleted = false;
		boolean handlingString = true;

		// Parts split at each letter/digit switch and fill type, major, minor, hotfix in order;
		// "R10CC1" gives R, 10, CC, 1. Parts after the fourth are dropped.
		for ( int i = 0; i < v.length(); i++ ) {
			c = String.valueOf( v.charAt( i ) );
			//The last character always ends the current part.
			if ( i == v.length() - 1 )
				partCompleted = true;
			else {
				try {
					// Any character parseInt accepts as a single digit counts as numeric.
					Integer.parseInt( c );
					//A string state means a switch to number should result in an end.
					if ( handlingString ) {
						handlingString = false;
						partCompleted = true;
					}
				}
				catch ( Exception e ) {
					//A number state means a switch to string should result in an end.
					if ( !handlingString ) {
						handlingString = true;
						partCompleted = true;
					}
				}
			}

			if ( partCompleted ) {
				// A version starting with a digit completes an empty type first, so the leading
				// digits become major.
				if ( !isTypeParsed ) {
					type = buffer;
					isTypeParsed = true;
				}
				else if ( !isMajorParsed ) {
					// A digit run too large for an int throws NumberFormatException out of the
					// constructor.
					major = Integer.parseInt( buffer );
					isMajorParsed = true;
				}
				else if ( !isMinorParsed ) {
					minor = buffer;
					isMinorParsed = true;
				}
				else if ( !isHotfixParsed ) {
					hotfix = Integer.parseInt( buffer );
					isHotfixParsed = true;
				}
				partCompleted = false;
				// The character that caused the switch starts the next part.
				buffer = c;
			}
			else
				buffer += c;
		}
	}

	public String getType() {
		return type;
	}

	public int getMajor() {
		return major;
	}

	public String getMinor() {
		return minor;
	}

	public int getHorfix() {
		return hotfix;
	}

	public String getVersionString() {
		return version;
	}

	@Override
	public String toString() {
		// Parts never reached print as "-"; "R1A" shows Hotfix: -.
		return "Type: " + ( isTypeParsed ? type : "-" ) + ", Major: " + ( isMajorParsed ? major : "-" ) + ", Minor: "
				+ ( isMinorParsed ? minor : "-" ) + ", Hotfix: " + ( isHotfixParsed ? hotfix : "-" );
	}
	
	public static void main( String[] args ) {
		System.out.println( "Wireless Value Version Utilities " + Version.VERSION.getVersionString() );
		System.out.println();
		System.out.println( "Parsing Wireless Value version number examples: " );
		System.out.println( "----------------------------------------------- " );
		System.out.println( new Version( "R1A" ) );
		System.out.println( new Version( "R1A1" ) );
		System.out.println( new Version( "R4C" ) );
		System.out.println( new Version( "R4C4" ) );
		System.out.println( new Version( "R10C" ) );
		System.out.println( new Version( "R10C1" ) );
		System.out.println( new Version( "R10C10" ) );
		System.out.println( new Version( "R10CC1" ) );
		System.out.println( new Version( "R10CC10" ) );
	}
}
