package nl.solvotra.wisensys.sensorgraph;

/**
 * One line of device information: a name and its value as text.
 */
public class DeviceInformationEntity
{
	public final String name;
	public final String value;

	public DeviceInformationEntity(String name, String value)
	{
		this.name = name;
		this.value = value;
	}
}
