/*
 * Uses the package's manifest implementation version when present, otherwise VERSION stays "DEV".
 */
package nl.solvotra.protocol.datalink;

public class Info {
	public static String VERSION="DEV";
	static{
		if(Info.class.getPackage().getImplementationVersion() != null){
			VERSION = Info.class.getPackage().getImplementationVersion();
		}
	}
}
