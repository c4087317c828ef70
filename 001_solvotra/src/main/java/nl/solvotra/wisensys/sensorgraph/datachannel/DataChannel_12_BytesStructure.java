/*
 * A data channel that carries a dataChannel12bytesStructure and a parameter id, and takes its
 * display text from that structure instead of from the description passed to the superclass.
 */
package nl.solvotra.wisensys.sensorgraph.datachannel;

import nl.solvotra.wisensys.protocol.dataChannel12bytesStructure;
import nl.solvotra.wisensys.sensorgraph.datatype.DataType;
import nl.solvotra.wisensys.sensorgraph.valuetype.ValueType;

public class DataChannel_12_BytesStructure extends DataChannel {

	private dataChannel12bytesStructure dataChannelStructure;
	/**
	 * Held alongside the structure and can be changed after construction through setParamID.
	 */
	private int paramID;
	
	public DataChannel_12_BytesStructure(DataType dataType,
			String description, ValueType valueType, int index,
			boolean controlled, DataChannel controllingDataChannel,int paramID) {
		super(dataType, description, valueType, index, controlled, controllingDataChannel);
		// Each instance starts with its own new structure, and setDataChannelStructure can replace
		// it later.
		this.setDataChannelStructure( new dataChannel12bytesStructure());
		this.paramID = paramID;
	}

	@Override
	public String toString()
	{
		// Reads the name from whichever structure is currently set, so setting it to null makes
		// both toString and getTitle throw NullPointerException.
		return this.dataChannelStructure.getName();
	}
	
	@Override
	public String getTitle() {
		return this.dataChannelStructure.getName();
	}

	public dataChannel12bytesStructure getDataChannelStructure() {
		return dataChannelStructure;
	}

	public void setDataChannelStructure(
			dataChannel12bytesStructure dataChannelStructure) {
		this.dataChannelStructure = dataChannelStructure;
	}

	public int getParamID() {
		return paramID;
	}

	public void setParamID(int paramID) {
		this.paramID = paramID;
	}
	
	
}
