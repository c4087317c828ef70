/*
 * Wraps one database sensor entry for a list where a user picks sensors. Equality and hash code
 * both depend only on the device address, so two wrappers for the same address count as one item.
 * An entry without a sensor or with a null own address equals no item, itself included. toString
 * builds an HTML label with a green marker when the entry has a realtime sensor. compareTo sorts
 * entries with a realtime sensor ahead of those without, then by sensor text.
 */
package nl.solvotra.wisensys.sensorgraph;

import nl.solvotra.translation.Translation;

class LoggerChooseSensorsFromDatabaseListItem implements Comparable<LoggerChooseSensorsFromDatabaseListItem> {

	public final LogSensorDatabaseItem sensor;
	
	public LoggerChooseSensorsFromDatabaseListItem(LogSensorDatabaseItem sensor) {
		this.sensor = sensor;
	}
	
	@Override
	public boolean equals(Object obj) {
		return obj instanceof LoggerChooseSensorsFromDatabaseListItem && equals((LoggerChooseSensorsFromDatabaseListItem) obj);
	}
	
	@Override
	public int hashCode() {
		// Uses the address hash so it agrees with equals; a missing sensor or address hashes to 0.
		return sensor == null || sensor.getDeviceAddress() == null ? 0 : sensor.getDeviceAddress().hashCode();
	}
	
	public boolean equals(LoggerChooseSensorsFromDatabaseListItem item) {
		if (item == null || item.sensor == null || sensor == null) {
			return false;
		} else {
			// Equality is decided by isSame on the two addresses, not by reference identity.
			return sensor.getDeviceAddress() != null && sensor.getDeviceAddress().isSame(item.sensor.getDeviceAddress());
		}
	}
	
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("<html>");
		sb.append("<body>");
		sb.append("<table>"); 
		sb.append("<tr>");
		// The 3-pixel first cell is shaded green only when a realtime sensor is attached, giving
		// an online marker beside the text.
		sb.append("<td style='padding:0px;width:3px;").append(sensor.getRealtimeSensor() != null ? "background-color:#00CC00;" : "" ).append("'>&nbsp;</td>");
		sb.append("<td style='padding:0px;padding-left:3px;'>"); 
		sb.append("<b>");
		sb.append(sensor.toString());
		sb.append(sensor.getRealtimeSensor() != null ? " @ " + sensor.getRealtimeSensor().getBase().toString() : "");
		sb.append("</b><br />");
		sb.append(Translation.get("sensorpanel_label_devicetype")).append(" ").append(Sensor.getDefaultSensorTypeString(sensor.getDeviceAddress())); 
		sb.append(", ");
		sb.append(Translation.get("sensorpanel_label_deviceaddress")).append(" ").append(sensor.getDeviceAddress());
		sb.append("</td>");
		sb.append("</tr>");
		sb.append("</table>");
		sb.append("</body>");
		sb.append("</html>");
		
		// A second plain-text form, base then sensor, is appended after the closing tag; without a
		// realtime sensor the base part is shown as "...".
		sb.append(sensor.getRealtimeSensor() != null ? sensor.getRealtimeSensor().getBase() + " @ " : "... @ " );
		sb.append(sensor.toString());
		
		return sb.toString();
	}

	@Override
	public int compareTo(LoggerChooseSensorsFromDatabaseListItem item) {
		// Put online sensors first
		if (sensor.getRealtimeSensor() != null && item.sensor.getRealtimeSensor() == null) {
			return Integer.MIN_VALUE;
		} else if (sensor.getRealtimeSensor() == null && item.sensor.getRealtimeSensor() != null) {
			return Integer.MAX_VALUE;
		} else {
			return NaturalStringOrder.compareNatural(sensor.toString(), item.sensor.toString());
		}
	}
	
}
