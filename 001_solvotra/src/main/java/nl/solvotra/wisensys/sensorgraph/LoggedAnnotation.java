/*
 * Keeps one timestamped annotation text with an ID, plus two flags that a table can toggle: one
 * marks it selected and one marks its text as edited. Apart from these flags, the text is the only
 * mutable value, and setAnnotationText caps it at 255 characters.
 */
package nl.solvotra.wisensys.sensorgraph;

public class LoggedAnnotation {
	
	private String annotationText;
	public final long timestamp;
	public final int annotationID;

	private boolean selected;
	private boolean updated;

	public LoggedAnnotation(int annotationID, long timestamp, String annotationText) {
		this.annotationID = annotationID;
		
		this.timestamp = timestamp;
		this.annotationText = annotationText;
		
		selected = false;
		updated = false;
	}
	
	public boolean isSelected() {
		return selected;
	}

	public void markSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isUpdated() {
		return updated;
	}

	public void markUpdated(boolean updated) {
		this.updated = updated;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public String getAnnotationText() {
		return annotationText;
	}

	/**
	 * The field is assigned before the length check, so a null text reaches length() and throws.
	 */
	public void setAnnotationText(String annotationText) {
		this.annotationText = annotationText;
		
		// Limit annotation text to 255 characters
		if (this.annotationText.length() > 255) {
			this.annotationText = this.annotationText.substring(0, 255);
		}
	}
	
	@Override
	public String toString() {
		return "Logged annotation: ID: " + annotationID
				+ ", timestamp: " + timestamp
				+ ", remove: " + isSelected()
				+ ", update: " + isUpdated();
	}
	
}
