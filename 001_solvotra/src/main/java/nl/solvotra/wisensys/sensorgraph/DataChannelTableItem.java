package nl.solvotra.wisensys.sensorgraph;

import nl.solvotra.wisensys.sensorgraph.datachannel.DataChannel;

/**
 * One row of the report data channel table: a data channel and whether the report includes it.
 */
class DataChannelTableItem {

	final DataChannel dataChannel;
	private boolean selected;

	public DataChannelTableItem(DataChannel dataChannel, boolean selected) {
		this.dataChannel = dataChannel;
		this.selected = selected;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
