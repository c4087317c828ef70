/*
 * Stores per-channel equation choices in sensors.xml in the public settings directory. Saving
 * writes one sensor entry for each data channel whose equation differs from its default, giving
 * the device type, device ID, network ID, channel index and equation name. Loading scans those
 * entries for the given sensor's address, looks up each named equation among EquationManager's
 * equations, and sets it on the indexed channel. Channels not mentioned in the file keep whatever
 * equation they already had, unless the caller asks for a reset to defaults first.
 */
package nl.solvotra.wisensys.sensorgraph;

import java.io.File;
import java.io.OutputStreamWriter;
import java.util.List;

import nl.solvotra.wisensys.sensorgraph.datachannel.DataChannel;
import nl.solvotra.wisensys.sensorgraph.equation.Equation;
import nl.solvotra.wisensys.sensorgraph.equation.EquationManager;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class SensorConversionFileManager {
	/**
	 * A bare file name; both load and save resolve it against the public settings directory on
	 * each call.
	 */
	private final String strFileName;

	public SensorConversionFileManager() {
		strFileName = "sensors.xml";
	}

	public boolean loadSensorConversions(Sensor sensor, boolean createNewIfNotFound) {
		Element rootNode;
		List<Element> listSensors;

		SAXBuilder builder = new SAXBuilder();
		// Turns off external entity resolution while the file is parsed.
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

		// The reset to default equations happens before any file access. Channels therefore end up
		// on their defaults even when the file is missing or unreadable and the method returns
		// false.
		if(createNewIfNotFound)
		{

		for (DataChannel dcSensor : sensor.getDataType().getDataChannels()) {
			dcSensor.setDefaultEquation();
		}

		}


		try {

			// The candidate list is fetched once and searched for every matching entry.
			List<Equation> equations = EquationManager.getEquations(1);
			Document document = builder.build(new File(SensorGraph.getPublicSettingsDirectory() + "/" + strFileName));

			if (!document.hasRootElement()) {
				Debug.println("Load view: No root element available", Debug.DEBUG_MASK_GUI);
				return false;
			}

			rootNode = document.getRootElement();
			if (!rootNode.getName().equals("sensors")) {
				Debug.println("Load view: Wrong root element (" + rootNode.getName() + ")", Debug.DEBUG_MASK_GUI);
				return false;
			}

			listSensors = rootNode.getChildren();

			Element elementDeviceaddress = null;
			Element elementDevicetype = null;
			Element elementDeviceid = null;
			Element elementNetworkid = null;
			Element elementEquationName = null;
			Element elementDatachannel = null;
			Equation equationFound = null;

			for (int i = 0; i < listSensors.size(); i++) {

				Element elementTemp = listSensors.get(i);

				// An entry missing any of these child elements leads to a null dereference below.
				// The outer catch then returns false, and equations assigned from earlier entries
				// stay in place.
				elementDeviceaddress = elementTemp.getChild("deviceaddress");
				elementDevicetype = elementDeviceaddress.getChild("devicetype");
				elementDeviceid = elementDeviceaddress.getChild("deviceid");
				elementNetworkid = elementDeviceaddress.getChild("networkid");
				elementDatachannel = elementTemp.getChild("channelindex");

				// Compares the address as decimal strings, so a network ID of 2 matches only the
				// text "2", not "02" or " 2".
				if (!Integer.toString(sensor.getDeviceAddress().getNetworkID()).equals(elementNetworkid.getText())
					|| !Integer.toString(sensor.getDeviceAddress().getDeviceID()).equals(elementDeviceid.getText())
					|| !Integer.toString(sensor.getDeviceAddress().getDeviceType()).equals(elementDevicetype.getText())) continue;


				elementEquationName = elementTemp.getChild("equation");

				equationFound = null;
				for (Equation equation : equations) {
					if (equation.getUniqueName().equals(elementEquationName.getText())) {
						equationFound = equation;
						break;
					}
				}

				// Entries naming an unknown equation are skipped
				if (equationFound == null) continue;

				// A non-numeric channel index throws and ends the whole load with false. An index
				// with no channel gives null, and that entry is skipped.
				DataChannel dataChannel = sensor.getDataType().getDataChannel(Integer.parseInt(elementDatachannel.getValue()));

				if (dataChannel != null)
					dataChannel.setEquation(equationFound);
			}

			// Returns true even when no entry matched this sensor.
			return true;
		} catch (Exception e) {
			return false;
		}

	}

	public boolean saveSensorConversions() {
		Format format;

		XMLOutputter outputter;

		Document document;

		Element rootNode, elementSensor, elementDeviceaddress, elementDevicetype, elementDeviceid, elementNetworkid,
		elementDatachannel, elementEquationName;

		try {
			document = new Document();
			rootNode = new Element("sensors");

			document.setRootElement(rootNode);

			// Only channels with a non-default equation are written, so the file records
			// deviations only. An absent entry therefore means the channel uses its default
			// equation.
			for (DataChannel dataChannel : SensorGraph.getNetwork().getDataChannels(1)) {
				if (!dataChannel.getEquation().getUniqueName().equals(dataChannel.getDefaultEquationName())) {
					Sensor sensor = dataChannel.getDataType().getSensor();
					elementSensor = new Element("sensor");
					elementDeviceaddress = new Element("deviceaddress");

					elementDevicetype = new Element("devicetype");
					elementDeviceid = new Element("deviceid");
					elementNetworkid = new Element("networkid");
					elementDatachannel = new Element("channelindex");

					elementEquationName = new Element("equation");

					elementDevicetype.setText(Integer.toString(sensor.getDeviceAddress().getDeviceType()));
					elementDeviceid.setText(Integer.toString(sensor.getDeviceAddress().getDeviceID()));
					elementNetworkid.setText(Integer.toString(sensor.getDeviceAddress().getNetworkID()));
					elementDatachannel.setText(Integer.toString(dataChannel.getIndex()));

					elementEquationName.setText(dataChannel.getEquation().getUniqueName());

					elementDeviceaddress.addContent(elementDevicetype);
					elementDeviceaddress.addContent(elementDeviceid);
					elementDeviceaddress.addContent(elementNetworkid);

					elementSensor.addContent(elementDeviceaddress);
					elementSensor.addContent(elementDatachannel);
					elementSensor.addContent(elementEquationName);

					rootNode.addContent(elementSensor);
				}
			}

			format = Format.getPrettyFormat();
			format.setEncoding(SensorGraphFlags.ENCODING);
			outputter = new XMLOutputter(format);
			// The writer is closed in the finally block even if writing fails. The failure itself
			// is printed and reported as false.
			OutputStreamWriter writer = FileWriterFactory.getOutputStreamWriter(SensorGraph.getPublicSettingsDirectory() + "/" + strFileName);

			try {
				outputter.output(document, writer);
			} finally {
				writer.close();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
