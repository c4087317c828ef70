package nl.solvotra.wisensys.protocol;

/**
 * dataChannel12bytesStructure
 * The 12 bytes that describe a data channel (parameter type 20): unit type, precision type and a
 * name of up to 8 characters, with the ID of the parameter they came from.
 */
public class dataChannel12bytesStructure {

	private int unitType;
	private int precisionType;
	private String name = "";
	private int parameterID;

	public int getUnitType() {
		return unitType;
	}

	public void setUnitType(int unitType) {
		this.unitType = unitType;
	}

	public int getPrecisionType() {
		return precisionType;
	}

	public void setPrecisionType(int precisionType) {
		this.precisionType = precisionType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getParameterID() {
		return parameterID;
	}

	public void setParameterID(int parameterID) {
		this.parameterID = parameterID;
	}
}
