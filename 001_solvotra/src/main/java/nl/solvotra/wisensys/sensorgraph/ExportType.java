/*
 * Lists the export choices, each with a numeric ID and a translation key; toString returns the
 * translated label for display.
 */
package nl.solvotra.wisensys.sensorgraph;

import nl.solvotra.translation.Translation;

public enum ExportType
{
	GRAPH(0, "logpanel_list_exportgraph"),
	GRAPH_ALL(1, "logpanel_list_exportgraphall"),
	CSV(16, "logpanel_list_exportcsv"),
	RAW(17, "logpanel_list_exportraw");

	public final int id;
	
	private final String translationKey;

	private ExportType(int id, String translationKey) {
		this.id = id;
		this.translationKey = translationKey;
	}

	/**
	 * Linear search over the constants, e.g. get(16) returns CSV, while an ID that matches none,
	 * such as 2, returns GRAPH.
	 */
	public static ExportType get(int id) {
		ExportType type = GRAPH;
		for (ExportType i : ExportType.values()) {
			if (i.id == id) {
				type = i;
				break;
			}
		}
		return type;
	}
	
	@Override
	public String toString() {
		return Translation.get(translationKey);
	}
}
