/*
 * Exposes the build version read from the JAR manifest's Implementation-Version, keeping "DEV"
 * when none is present.
 */
package nl.solvotra.protocol.serialsensorconfiguration;

public class Info {

	public static String VERSION = "DEV";
	
	static
	{
		if (Info.class.getPackage().getImplementationVersion() != null)
		{
			VERSION = Info.class.getPackage().getImplementationVersion();
		}
	}
}
