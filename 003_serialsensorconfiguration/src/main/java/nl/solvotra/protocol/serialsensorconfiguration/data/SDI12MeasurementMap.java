/*
 * Stores a fixed number of SDI-12 mapping positions as pairs of characters: an alphanumeric sensor
 * address followed by a result-index digit. setMapping validates and writes one pair, the two
 * getters read one back, and getMappings exposes the underlying array directly.
 */
package nl.solvotra.protocol.serialsensorconfiguration.data;

public class SDI12MeasurementMap {

	/**
	 * Each mapping contains two characters: the sensor address and the result index.
	 */
	private final char[] mappings;
	private final int length;

	public static final int MIN_INDEX = 0;
	public static final int MAX_INDEX = 9;

	public SDI12MeasurementMap(int length)
	{
		this.length = length;
		// Position p occupies slots 2p and 2p+1; unset slots hold the char with code 0.
		this.mappings = new char[this.length * 2];
	}

	public void setMapping(int position, char address, int index)
	{
		String a = Character.toString(address);
		// Checks run in the order position, index, address, so only the first failure is reported.
		if (position < 0 || position >= this.length)
		{
			throw new IllegalArgumentException("The position must be between 0 and " + (length - 1));
		}
		else if (index < MIN_INDEX || index > MAX_INDEX)
		{
			throw new IllegalArgumentException("The index must be between " + MIN_INDEX + " and " + MAX_INDEX);
		}
		else if (!a.matches("^[0-9a-zA-Z]$"))
		{
			throw new IllegalArgumentException("The address must be" + "one character " + "in the range 0-9, a-z or A-Z.");
		}

		this.mappings[(position * 2) + 0] = address;
		// The index 0-9 is stored as its digit, so 7 is written as '7'.
		this.mappings[(position * 2) + 1] = String.valueOf(index).charAt(0);
	}

	public char getMappingAddress(int position) throws IllegalArgumentException
	{
		char result = 0;

		if (position < 0)
		{
			throw new IllegalArgumentException("The position must be >= 0");
		}
		else if (position >= this.length)
		{
			throw new IllegalArgumentException("The position must be < " + this.length);
		}

		// An unset position returns the char with code 0.
		result = mappings[position * 2];

		return result;
	}

	public int getMappingIndex(int position) throws IllegalArgumentException
	{
		int result = 0;

		if (position < 0)
		{
			throw new IllegalArgumentException("The position must be >= 0");
		}
		else if (position >= this.length)
		{
			throw new IllegalArgumentException("The position must be < " + this.length);
		}

		try
		{
			// An unset or non-digit slot fails to parse and yields 0, which is indistinguishable
			// from index 0.
			result = Integer.parseInt(Character.toString(mappings[(position * 2) + 1]));
		} catch (Exception e)
		{
			result = 0;
		}

		return result;
	}

	public char[] getMappings()
	{
		return this.mappings;
	}

	public int getLength()
	{
		return this.length;
	}
}
