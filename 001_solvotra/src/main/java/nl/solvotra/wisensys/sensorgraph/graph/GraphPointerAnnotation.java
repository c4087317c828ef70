/*
 * Immutable pairing of an annotation text with its timestamp.
 */
package nl.solvotra.wisensys.sensorgraph.graph;

public class GraphPointerAnnotation {

	public final long timestamp;
	public final String text;

	public GraphPointerAnnotation(String annotation, long timestamp) {
		this.text = annotation;
		this.timestamp = timestamp;
	}

}
