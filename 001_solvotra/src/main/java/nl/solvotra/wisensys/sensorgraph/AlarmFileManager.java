/*
 * Reads and writes the alarm settings of sensors as one XML file, alarm.xml, in the public
 * settings directory, using JDOM. loadAlarms parses the whole file for a single sensor. It matches
 * each sensor element's device address against the network and calls removeAllUserAlarms on that
 * sensor's channels. It then copies stored settings onto existing owner-0 alarms or builds new
 * alarms for any other owner. saveAlarms walks every sensor, data channel and alarm, builds the
 * full document in memory and then overwrites the file, so the element names it writes are the
 * ones loadAlarms looks for. Both methods are synchronized on the manager instance, so a load and
 * a save through one manager never interleave.
 */
package nl.solvotra.wisensys.sensorgraph;

import java.io.File;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.util.List;

import nl.solvotra.wisensys.protocol.deviceaddress.DeviceAddress;
import nl.solvotra.wisensys.sensorgraph.datachannel.DataChannel;
import nl.solvotra.wisensys.sensorgraph.rycontroller.RyControllerAlarmAction;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Manages the file loading and saving for the alarm
 */
public class AlarmFileManager {
	/**
	 * Resolved under SensorGraph.getPublicSettingsDirectory() by both loadAlarms and saveAlarms,
	 * so the two always read and write the same file.
	 */
	private static final String FILE_NAME = "alarm.xml";
	
	/**
	 * Loads all the alarms from the alarm file
	 * @param rSensor Sensor for which the alarms must be loaded
	 * @return True if all alarms were succesfully loaded
	 */
	public synchronized boolean loadAlarms(RealtimeSensor rSensor) {
		// Only rSensor is changed, since sensor elements for any other sensor are skipped further
		// down; loading alarms for several sensors therefore takes one call each, and each call
		// parses the whole file again.
		Debug.println("Load alarms: Start loading the alarms", Debug.DEBUG_MASK_GUI);
		
		SAXBuilder builder = new SAXBuilder();
		// Never resolve external entities
		builder.setEntityResolver(new EntityResolver() {
			// Replaces any DTD or external entity the file refers to with empty input, so the
			// parser never opens the referenced location.
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		Document doc;
		try {
			// A missing or malformed file throws here and lands in the outer catch, where
			// loadAlarms returns false without logging anything.
			doc = builder.build(new File(SensorGraph.getPublicSettingsDirectory() + "/" + FILE_NAME));

			Element rootElement;

			// Check if root element is available
			if (doc.hasRootElement() == true) {
				rootElement = doc.getRootElement();
			} else {

				Debug.println("Load alarms: No root element available", Debug.DEBUG_MASK_GUI);
				return false;
			}

			// Check if root element is the good one
			if (rootElement.getName().equals("base")) {

			} else {
				// The root must be named "base", which is the name saveAlarms gives it.
				Debug.println("Load alarms: Wrong root element (" + rootElement.getName() + ")", Debug.DEBUG_MASK_GUI);
				return false;
			}

			List alarms;

			// Get all the sensors
			alarms = rootElement.getChildren("sensor");

			for (int i = 0; i < alarms.size(); i++) {

				Element element = (Element) alarms.get(i);

				// A sensor element without a deviceAddress child is skipped without a log line.
				Element deviceAddressElement = element.getChild("deviceAddress");

				if (deviceAddressElement == null)
					continue;

				Element networkTypeElement = deviceAddressElement.getChild("networkType");
				Element deviceTypeElement = deviceAddressElement.getChild("deviceType");
				Element deviceIDElement = deviceAddressElement.getChild("deviceID");

				// Check if the device address is complete
				if (networkTypeElement == null || deviceTypeElement == null || deviceIDElement == null) {
					Debug.println("Alarm load: Debug address not found", Debug.DEBUG_MASK_GUI);
					continue;
				}

				// This conversion sits outside any inner try, so non-numeric text in the address
				// throws straight to the outer catch. That ends the whole load with false, and
				// sensors later in the file are not reached.
				DeviceAddress deviceAddress = new DeviceAddress(Integer.valueOf(networkTypeElement.getValue()), Integer.valueOf(deviceTypeElement.getValue()), Integer.valueOf(deviceIDElement.getValue()));
				// getSensor looks up the network sensor for this address; a null result is handled
				// just below by skipping the element.
				RealtimeSensor sensor = SensorGraph.getNetwork().getSensor(deviceAddress);

				// Check if sensor with given sensor address was found
				if (sensor == null) {
					Debug.println("Alarm load: Sensor cannot be found", Debug.DEBUG_MASK_GUI);
					continue;
				}

				// Check if wrong sensor
				if (sensor != rSensor) {
					// The comparison is by object identity, so the element only applies when the
					// network returns the very instance passed in.
					Debug.println("Alarm load: Skipping because of wrong sensor", Debug.DEBUG_MASK_GUI);
					continue;
				}

				// Remove all the user alarms
				Debug.println("Load alarms: Removing all user alarms", Debug.DEBUG_MASK_GUI);

				// Runs once per matching sensor element and before any of its alarm elements are
				// read, so whatever removeAllUserAlarms clears is rebuilt from the file below. If
				// the file holds the same sensor twice, the second element clears what the first
				// one added. A failure on one channel is logged and the remaining channels are
				// still processed.
				for (DataChannel dChannel : sensor.getDataType().getDataChannels()) {
					try {
						dChannel.removeAllUserAlarms();
					}
					catch (Exception e) {
						Debug.println("Load alarms: Could not remove user alarms", Debug.DEBUG_MASK_GUI);
					}
				}

				List foundAlarms = element.getChildren("alarm");

				try {
					Debug.println("Load alarms: Found " + foundAlarms.size() + " alarms for " + deviceAddress, Debug.DEBUG_MASK_GUI);
				}
				catch (Exception e) {
					e.printStackTrace();
				}

				// Go through all the alarms these sensor
				for (int j = 0; j < foundAlarms.size(); j++) {
					Element alarmElement = (Element) foundAlarms.get(j);

					// Get the index of the data channel and find the actual data channel
					Element dataChannelIndexElement = alarmElement.getChild("channelindex");

					DataChannel dataChannel;
					int indexDataChannel;
					try {
						// A missing channelindex makes getChild return null, and the resulting
						// exception is caught so only this alarm is skipped. The number read here
						// is the value saveAlarms wrote from dataChannel.getIndex().
						indexDataChannel = Integer.valueOf(dataChannelIndexElement.getValue());
						dataChannel = sensor.getDataType().getDataChannel(indexDataChannel);
					}
					catch (Exception e) {
						e.printStackTrace();
						Debug.println("Load alarms: Could not get DataChannel by index.", Debug.DEBUG_MASK_GUI);
						continue;
					}

					// getDataChannel can return null for an index the sensor's data type does not
					// have; such an alarm is skipped.
					if (dataChannel == null) {
						Debug.println("Load alarms: Could not find data channel.", Debug.DEBUG_MASK_GUI);
						continue;
					}
					Debug.println("Load alarms: Data channel for alarm: " + dataChannel + " (" + indexDataChannel + ")", Debug.DEBUG_MASK_GUI);

					Element alarmOwnerElement = alarmElement.getChild("alarmOwner");
					Element alarmTypeElement = alarmElement.getChild("alarmType");

					Element alarmEmailOptionsElement = alarmElement.getChild("alarmEmailOptions");
					Element alarmSystemLogOptionsElement = alarmElement.getChild("alarmSystemLogOptions");
					Element alarmPopupOptionsElement = alarmElement.getChild("alarmPopupOptions");
					Element alarmSMSOptionsElement = alarmElement.getChild("alarmSMSOptions");
					Element alarmAnnotationsOptionsElement = alarmElement.getChild("alarmAnnotationsOptions");

					Element alarmTimeBetweenActionsElement = alarmElement.getChild("alarmTimeBetweenActions");
					Element alarmTimeBetweenFirstActionElement = alarmElement.getChild("alarmTimeBetweenFirstAction");

					Element alarmSwitch1OptionsElement = alarmElement.getChild("alarmSwitch1Options");
					Element alarmSwitch2OptionsElement = alarmElement.getChild("alarmSwitch2Options");
					Element alarmSwitch3OptionsElement = alarmElement.getChild("alarmSwitch3Options");

					// Owner, type, email options, popup options, SMS options and time between
					// actions are required, and an alarm without any one of them is skipped. The
					// switch, annotation and system log options and the first-action time may be
					// absent.
					if (alarmOwnerElement == null || alarmTypeElement == null || alarmEmailOptionsElement == null || alarmPopupOptionsElement == null || alarmSMSOptionsElement == null || alarmTimeBetweenActionsElement == null) {
						Debug.println("Alarm load: Children alarm not found", Debug.DEBUG_MASK_GUI);
						continue;
					}

					try {

						// Try to load the alarm
						int alarmOwnerTemp = Integer.valueOf(alarmOwnerElement.getValue());
						// A non-numeric owner or type throws into the catch at the end of this
						// alarm, which logs the message and moves on to the next alarm element.
						int alarmTypeTemp = Integer.valueOf(alarmTypeElement.getValue());

						// Get email values
						boolean isEmailActive = false;
						try {
							Element alarmEmailActiveElement = alarmEmailOptionsElement.getChild("active");
							if (alarmEmailActiveElement != null) {
								// Boolean.valueOf yields true only for the text "true" in any
								// letter case; any other text, such as "yes", gives false without
								// throwing.
								isEmailActive = Boolean.valueOf(alarmEmailActiveElement.getValue());
							}
						}
						catch (Exception e) {
							e.printStackTrace();
						}

						// Starts as an empty string, so a missing address child leaves the alarm
						// with "" rather than null.
						String emailAddress = "";
						try {
							Element alarmEmailAddressElement = alarmEmailOptionsElement.getChild("address");
							if (alarmEmailAddressElement != null)
								emailAddress = alarmEmailAddressElement.getValue();
						}
						catch (Exception e) {
							e.printStackTrace();
						}

						// Get popup values
						boolean isPopupActive = false;
						try {
							Element alarmPopupActiveElement = alarmPopupOptionsElement.getChild("active");
							if (alarmPopupActiveElement != null) {
								isPopupActive = Boolean.valueOf(alarmPopupActiveElement.getValue());
							}
						}
						catch (Exception e) {
							e.printStackTrace();
						}

						// Get SMS values
						boolean isSMSActive = false;
						try {
							Element alarmSMSActiveElement = alarmSMSOptionsElement.getChild("active");
							if (alarmSMSActiveElement != null) {
								isSMSActive = Boolean.valueOf(alarmSMSActiveElement.getValue());
							}
						}
						catch (Exception e) {
							e.printStackTrace();
						}

						String smsNumber = "";
						try {
							Element alarmSMSNumberElement = alarmSMSOptionsElement.getChild("number");
							if (alarmSMSNumberElement != null)
								smsNumber = alarmSMSNumberElement.getValue();
						}
						catch (Exception e) {
							e.printStackTrace();
						}

						// Relay switch values
						// Switch 1 values
						boolean switch1Active = false;
						try {
							// When alarmSwitch1Options is absent, this getChild call on a null
							// parent throws, the stack trace is printed and switch1Active keeps
							// false. The same holds for every optional block below.
							Element alarmOptionActiveElement = alarmSwitch1OptionsElement.getChild("active");
							if (alarmOptionActiveElement != null) {
								switch1Active = Boolean.valueOf(alarmOptionActiveElement.getValue());
							}
						}
						catch (Exception e) {
							e.printStackTrace();
						}

						// 0 is the id handed to getActionById when no action child is present.
						int switch1Action = 0;
						try {
							Element alarmOptionActionElement = alarmSwitch1OptionsElement.getChild("action");
							if (alarmOptionActionElement != null)
								switch1Action = Integer.valueOf(alarmOptionActionElement.getValue());
						}
						catch (Exception e) {
							e.printStackTrace();
						}

						// Defaults to null, unlike the email address and SMS number, which default
						// to "".
						String switch1Serial = null;
						try {
							Element alarmOptionSerialElement = alarmSwitch1OptionsElement.getChild("serial");
							if (alarmOptionSerialElement != null)
								switch1Serial = alarmOptionSerialElement.getValue();
						}
						catch (Exception e) {
							e.printStackTrace();
						}

						// Switch 2 values
						boolean switch2Active = false;
						try {
							Element alarmOptionActiveElement = alarmSwitch2OptionsElement.getChild("active");
							if (alarmOptionActiveElement != null) {
								switch2Active = Boolean.valueOf(alarmOptionActiveElement.getValue());
							}
						}
						catch (Exception e) {
							e.printStackTrace();
						}

						int switch2Action = 0;
						try {
							Element alarmOptionActionElement = alarmSwitch2OptionsElement.getChild("action");
							if (alarmOptionActionElement != null)
								switch2Action = Integer.valueOf(alarmOptionActionElement.getValue());
						}
						catch (Exception e) {
							e.printStackTrace();
						}

						String switch2Serial = null;
						try {
							Element alarmOptionSerialElement = alarmSwitch2OptionsElement.getChild("serial");
							if (alarmOptionSerialElement != null)
								switch2Serial = alarmOptionSerialElement.getValue();
						}
						catch (Exception e) {
							e.printStackTrace();
						}

						// Switch 3 values
						boolean switch3Active = false;
						try {
							Element alarmOptionActiveElement = alarmSwitch3OptionsElement.getChild("active");
							if (alarmOptionActiveElement != null) {
								switch3Active = Boolean.valueOf(alarmOptionActiveElement.getValue());
							}
						}
						catch (Exception e) {
							e.printStackTrace();
						}

						int switch3Action = 0;
						try {
							Element alarmOptionActionElement = alarmSwitch3OptionsElement.getChild("action");
							if (alarmOptionActionElement != null)
								switch3Action = Integer.valueOf(alarmOptionActionElement.getValue());
						}
						catch (Exception e) {
							e.printStackTrace();
						}

						String switch3Serial = null;
						try {
							Element alarmOptionSerialElement = alarmSwitch3OptionsElement.getChild("serial");
							if (alarmOptionSerialElement != null)
								switch3Serial = alarmOptionSerialElement.getValue();
						}
						catch (Exception e) {
							e.printStackTrace();
						}
						
						// Annotation values
						boolean isAnnotationActive = false;
						try {
							// alarmAnnotationsOptions is not among the required elements, so a
							// missing block only prints a trace and leaves annotations off.
							Element alarmAnnotationActiveElement = alarmAnnotationsOptionsElement.getChild("active");
							if (alarmAnnotationActiveElement != null) {
								isAnnotationActive = Boolean.valueOf(alarmAnnotationActiveElement.getValue());
							}
						}
						catch (Exception e) {
							e.printStackTrace();
						}

						// Systemlog values
						boolean isSystemLogActive = false;
						try {
							// alarmSystemLogOptions is likewise optional, and its default is
							// false.
							Element alarmSystemLogActiveElement = alarmSystemLogOptionsElement.getChild("active");
							if (alarmSystemLogActiveElement != null) {
								isSystemLogActive = Boolean.valueOf(alarmSystemLogActiveElement.getValue());
							}
						}
						catch (Exception e) {
							e.printStackTrace();
						}

						// Get the time between actions
						int alarmTimeBetweenActions = Integer.valueOf(alarmTimeBetweenActionsElement.getValue());

						// A missing element (null parent) and a non-numeric value both end in this
						// catch, so the first-action time falls back to 0.
						int alarmTimeBetweenFirstAction = 0;
						try {
							alarmTimeBetweenFirstAction = Integer.valueOf(alarmTimeBetweenFirstActionElement.getValue());
						}
						catch (Exception e) {
							// Missing or invalid value, keep 0
						}

						// Check if default alarm has to be loaded
						if (alarmOwnerTemp == 0) {
							// Owner 0 marks a default alarm. No new alarm is created; instead the
							// stored settings are copied onto the existing channel alarms. If no
							// existing alarm matches owner and type, this entry has no effect.
							// Every owner other than 0, not only 1, takes the user branch below.
							Debug.println("Load alarms: Alarm is an default alarm", Debug.DEBUG_MASK_GUI);

							// Load default alarms
							try {
								Debug.println("Load alarms: Got alarms: " + dataChannel.getAlarms().size(), Debug.DEBUG_MASK_GUI);
							}
							catch (Exception e) {
								e.printStackTrace();
							}
							// Every matching alarm is updated, not just the first, since the loop
							// never breaks.
							for (int ii = 0; ii < dataChannel.getAlarms().size(); ii++) {
								Alarm tempAlarm = dataChannel.getAlarms().get(ii);

								Debug.println("Load alarms: Checking default alarms: " + ii, Debug.DEBUG_MASK_GUI);

								// Alarms whose owner is not 0 are left alone here, which also
								// leaves the freshly cleared user alarms out of the match.
								if (tempAlarm.getAlarmOwner() != alarmOwnerTemp) {
									continue;
								}
								// Matching is on the integer type id, for example 1 for LOWER,
								// which is the value saveAlarms writes from getAlarmType().type.
								if (tempAlarm.getAlarmType().type != alarmTypeTemp) {
									continue;
								}

								Debug.println("Load alarms: Found valid alarm: " + ii, Debug.DEBUG_MASK_GUI);

								// Add default alarm values to default alarm
								tempAlarm.setIsEmailActive(isEmailActive);
								tempAlarm.setEmailAddress(emailAddress);
								tempAlarm.setIsPopupActive(isPopupActive);
								tempAlarm.setIsSMSActive(isSMSActive);
								tempAlarm.setSMSNumber(smsNumber);
								tempAlarm.setAnnotationActive(isAnnotationActive);
								tempAlarm.setTimeBetweenActions(alarmTimeBetweenActions);
								tempAlarm.setTimeBetweenFirstAction(alarmTimeBetweenFirstAction);
								tempAlarm.setIsSystemLogActive(isSystemLogActive);

								tempAlarm.setSwitch1Active(switch1Active);
								tempAlarm.setSwitch2Active(switch2Active);
								tempAlarm.setSwitch3Active(switch3Active);

								tempAlarm.setSwitch1Serial(switch1Serial);
								tempAlarm.setSwitch2Serial(switch2Serial);
								tempAlarm.setSwitch3Serial(switch3Serial);

								// Turns the stored id back into an action; saveAlarms writes it
								// from getSwitch1Action().id.
								tempAlarm.setSwitch1Action(RyControllerAlarmAction.getActionById(switch1Action));
								tempAlarm.setSwitch2Action(RyControllerAlarmAction.getActionById(switch2Action));
								tempAlarm.setSwitch3Action(RyControllerAlarmAction.getActionById(switch3Action));

								tempAlarm.resetAlarm();
							}
						}
						else {
							Debug.println("Load alarms: Alarm is an user alarm", Debug.DEBUG_MASK_GUI);

							// Description and value are written by saveAlarms only for owner 1. An
							// alarm with any other non-zero owner is therefore saved without them
							// and is skipped by this check when loaded again.
							Element alarmDescriptionElement = alarmElement.getChild("alarmDescription");
							Element alarmValueElement = alarmElement.getChild("alarmValue");

							// Make sure these elements are there
							if (alarmDescriptionElement == null || alarmValueElement == null) {
								Debug.println("Alarm load: Cannot load alarm user parameters", Debug.DEBUG_MASK_GUI);
								continue;
							}

							String alarmDescriptionTemp = alarmDescriptionElement.getValue();
							// Reads the text Double.toString produced, e.g. "12.5".
							// AlarmType.getAlarmType, used next, returns null for any type id
							// other than 0, 1 or 2, and that null goes into the new Alarm.
							double alarmValueTemp = Double.valueOf(alarmValueElement.getValue());

							// Create the user alarm
							Alarm userAlarm = new Alarm(dataChannel, alarmDescriptionTemp, alarmOwnerTemp, AlarmType.getAlarmType(alarmTypeTemp), alarmValueTemp);

							userAlarm.setIsEmailActive(isEmailActive);
							userAlarm.setEmailAddress(emailAddress);
							userAlarm.setIsPopupActive(isPopupActive);
							userAlarm.setIsSMSActive(isSMSActive);
							userAlarm.setSMSNumber(smsNumber);
							userAlarm.setAnnotationActive(isAnnotationActive);
							userAlarm.setTimeBetweenActions(alarmTimeBetweenActions);
							userAlarm.setTimeBetweenFirstAction(alarmTimeBetweenFirstAction);
							userAlarm.setIsSystemLogActive(isSystemLogActive);

							userAlarm.setSwitch1Active(switch1Active);
							userAlarm.setSwitch2Active(switch2Active);
							userAlarm.setSwitch3Active(switch3Active);

							userAlarm.setSwitch1Serial(switch1Serial);
							userAlarm.setSwitch2Serial(switch2Serial);
							userAlarm.setSwitch3Serial(switch3Serial);

							userAlarm.setSwitch1Action(RyControllerAlarmAction.getActionById(switch1Action));
							userAlarm.setSwitch2Action(RyControllerAlarmAction.getActionById(switch2Action));
							userAlarm.setSwitch3Action(RyControllerAlarmAction.getActionById(switch3Action));

							// All settings are applied and resetAlarm is called before the alarm
							// is appended to the channel's list, so the channel gets it fully
							// configured.
							userAlarm.resetAlarm();

							// Add the alarm to the data channel
							dataChannel.getAlarms().add(userAlarm);
						}
					}
					catch (Exception e) {
						// Logs only the message, and the loop continues with the next alarm
						// element of this sensor.
						Debug.println("Exception: " + e.getMessage(),Debug.DEBUG_MASK_GUI);
					}
				}
			}
		} catch (Exception e) {
			// Alarms already applied before the failure stay on their channels, so a false result
			// can leave the sensor partly loaded.
			return false;
		}

		Debug.println("Load alarms: Finished loading the alarms",Debug.DEBUG_MASK_GUI);
		// True means the file was parsed and walked. Sensors or alarms skipped along the way do
		// not change the result.
		return true;
	}
	/**
	 * Saves all the alarms to disk
	 * @return True if the alarms were succesfully saved
	 */
	public synchronized boolean saveAlarms() {
		// Each variable gets a new Element for every alarm. That matters because JDOM refuses to
		// add an element that already has a parent.
		Element rootElement, sensorElement, dataChannelIndexElement, alarmElement, alarmDescriptionElement, alarmOwnerElement, alarmTypeElement, alarmValueElement, 
		alarmAnnotationsOptionsElement, alarmAnnotationActiveElement, alarmSystemLogOptionsElement, alarmSystemLogActiveElement, alarmEmailOptionsElement, 
		alarmEmailActiveElement, alarmEmailAddressElement, alarmPopupOptionsElement, alarmPopupActiveElement, alarmSMSOptionsElement, alarmSMSActiveElement, 
		alarmSMSNumberElement, alarmTimeBetweenActionsElement, alarmTimeBetweenFirstActionElement, alarmSwitch1OptionsElement, alarmSwitch2OptionsElement, 
		alarmSwitch3OptionsElement, alarmOptionActiveElement, alarmOptionActionElement, alarmOptionSerialElement;

		// The document is built completely before the file is opened, and this building is outside
		// any try. An exception while walking the alarms, such as a null switch action, leaves
		// saveAlarms as an exception, and the existing file is not touched.
		Document doc = new Document();
		rootElement = new Element("base");
		doc.setRootElement(rootElement);

		// Go through all the sensors of the network
		for (RealtimeSensor sensor : SensorGraph.getNetwork().getSensors()) {

			// Every network sensor gets an element, even one without alarms. On load such an
			// element only clears that sensor's user alarms.
			sensorElement = new Element("sensor");
			rootElement.addContent(sensorElement);
			
			Element identifyingElement = new Element("deviceAddress");
			Element networkTypeElement = new Element("networkType");
			Element deviceTypeElement = new Element("deviceType");
			Element deviceIDElement = new Element("deviceID");
			
			// getNetworkID is stored under networkType, and loadAlarms passes it back as the first
			// DeviceAddress argument.
			networkTypeElement.addContent(Integer.toString(sensor.getDeviceAddress().getNetworkID()));
			deviceTypeElement.addContent(Integer.toString(sensor.getDeviceAddress().getDeviceType()));
			deviceIDElement.addContent(Integer.toString(sensor.getDeviceAddress().getDeviceID()));
			
			identifyingElement.addContent(networkTypeElement);
			identifyingElement.addContent(deviceTypeElement);
			identifyingElement.addContent(deviceIDElement);
			
			sensorElement.addContent(identifyingElement);
			
			// Go through all of the data channels of this sensor
			for (DataChannel dataChannel : sensor.getDataType().getDataChannels()) {
				
				// Go through all of the alarms of this data channel
				for (Alarm alarm : dataChannel.getAlarms()) {

					// The alarms of all channels of a sensor sit in one flat list under the sensor
					// element; channelindex tells which channel each belongs to.
					alarmElement = new Element("alarm");
					sensorElement.addContent(alarmElement);

					// Save the index of the data channel
					dataChannelIndexElement = new Element("channelindex");
					// This is the index that loadAlarms hands to getDataChannel to find the
					// channel again.
					dataChannelIndexElement.addContent(Integer.toString(dataChannel.getIndex()));
					alarmElement.addContent(dataChannelIndexElement);

					// Save the alarm description of a user alarm
					if (alarm.getAlarmOwner() == 1) {
						// Only owner 1 gets a description and a limit value. Owner-0 alarms are
						// found again at load by owner and type instead.
						alarmDescriptionElement = new Element("alarmDescription");
						alarmDescriptionElement.addContent(alarm.getAlarmDescription());
						alarmElement.addContent(alarmDescriptionElement);
					}

					// Save the alarm owner
					alarmOwnerElement = new Element("alarmOwner");
					alarmOwnerElement.addContent(Integer.toString(alarm.getAlarmOwner()));
					alarmElement.addContent(alarmOwnerElement);

					// Save the alarm type
					alarmTypeElement = new Element("alarmType");
					// Type is saved as its integer id, for example EQUAL as "2", and mapped back
					// with AlarmType.getAlarmType.
					alarmTypeElement.addContent(Integer.toString(alarm.getAlarmType().type));
					alarmElement.addContent(alarmTypeElement);

					// Save the alarm value of a user alarm
					if (alarm.getAlarmOwner() == 1) {
						alarmValueElement = new Element("alarmValue");
						// Double.toString gives text such as "12.5" or "-3.0", which
						// Double.valueOf parses back exactly.
						alarmValueElement.addContent(Double.toString(alarm.getAlarmLimitValue()));
						alarmElement.addContent(alarmValueElement);
					}

					// Save email alarm values
					alarmEmailOptionsElement = new Element("alarmEmailOptions");

					alarmEmailActiveElement = new Element("active");
					alarmEmailActiveElement.addContent(Boolean.toString(alarm.getIsEmailActive()));
					alarmEmailOptionsElement.addContent(alarmEmailActiveElement);

					alarmEmailAddressElement = new Element("address");
					alarmEmailAddressElement.addContent(alarm.getEmailAddress());
					alarmEmailOptionsElement.addContent(alarmEmailAddressElement);

					alarmElement.addContent(alarmEmailOptionsElement);

					// Save popup
					alarmPopupOptionsElement = new Element("alarmPopupOptions");

					alarmPopupActiveElement = new Element("active");
					alarmPopupActiveElement.addContent(Boolean.toString(alarm.getIsPopupActive()));
					alarmPopupOptionsElement.addContent(alarmPopupActiveElement);

					alarmElement.addContent(alarmPopupOptionsElement);

					// Save SMS values
					alarmSMSOptionsElement = new Element("alarmSMSOptions");

					alarmSMSActiveElement = new Element("active");
					alarmSMSActiveElement.addContent(Boolean.toString(alarm.getIsSMSActive()));
					alarmSMSOptionsElement.addContent(alarmSMSActiveElement);

					alarmSMSNumberElement = new Element("number");
					alarmSMSNumberElement.addContent(alarm.getSMSNumber());
					alarmSMSOptionsElement.addContent(alarmSMSNumberElement);

					alarmElement.addContent(alarmSMSOptionsElement);

					// Relay switch values
					alarmSwitch1OptionsElement = new Element("alarmSwitch1Options");

					alarmOptionActiveElement = new Element("active");
					alarmOptionActiveElement.addContent(Boolean.toString(alarm.isSwitch1Active()));
					alarmSwitch1OptionsElement.addContent(alarmOptionActiveElement);

					alarmOptionActionElement = new Element("action");
					// Writes the action's id, the value getActionById receives at load.
					alarmOptionActionElement.addContent(String.valueOf(alarm.getSwitch1Action().id));
					alarmSwitch1OptionsElement.addContent(alarmOptionActionElement);

					alarmOptionSerialElement = new Element("serial");
					alarmOptionSerialElement.addContent(alarm.getSwitch1Serial());
					alarmSwitch1OptionsElement.addContent(alarmOptionSerialElement);

					alarmElement.addContent(alarmSwitch1OptionsElement);

					// Relay switch values
					alarmSwitch2OptionsElement = new Element("alarmSwitch2Options");

					alarmOptionActiveElement = new Element("active");
					alarmOptionActiveElement.addContent(Boolean.toString(alarm.isSwitch2Active()));
					alarmSwitch2OptionsElement.addContent(alarmOptionActiveElement);

					alarmOptionActionElement = new Element("action");
					alarmOptionActionElement.addContent(String.valueOf(alarm.getSwitch2Action().id));
					alarmSwitch2OptionsElement.addContent(alarmOptionActionElement);

					alarmOptionSerialElement = new Element("serial");
					alarmOptionSerialElement.addContent(alarm.getSwitch2Serial());
					alarmSwitch2OptionsElement.addContent(alarmOptionSerialElement);

					alarmElement.addContent(alarmSwitch2OptionsElement);

					// Relay switch values
					alarmSwitch3OptionsElement = new Element("alarmSwitch3Options");

					alarmOptionActiveElement = new Element("active");
					alarmOptionActiveElement.addContent(Boolean.toString(alarm.isSwitch3Active()));
					alarmSwitch3OptionsElement.addContent(alarmOptionActiveElement);

					alarmOptionActionElement = new Element("action");
					alarmOptionActionElement.addContent(String.valueOf(alarm.getSwitch3Action().id));
					alarmSwitch3OptionsElement.addContent(alarmOptionActionElement);

					alarmOptionSerialElement = new Element("serial");
					alarmOptionSerialElement.addContent(alarm.getSwitch3Serial());
					alarmSwitch3OptionsElement.addContent(alarmOptionSerialElement);

					alarmElement.addContent(alarmSwitch3OptionsElement);

					// Save the annotations
					alarmAnnotationsOptionsElement = new Element("alarmAnnotationsOptions");

					alarmAnnotationActiveElement = new Element("active");
					alarmAnnotationActiveElement.addContent(Boolean.toString(alarm.getIsAnnotationActive()));
					alarmAnnotationsOptionsElement.addContent(alarmAnnotationActiveElement);

					alarmElement.addContent(alarmAnnotationsOptionsElement);

					// Save systemlog
					alarmSystemLogOptionsElement = new Element("alarmSystemLogOptions");

					alarmSystemLogActiveElement = new Element("active");
					alarmSystemLogActiveElement.addContent(Boolean.toString(alarm.getIsSystemLogActive()));
					alarmSystemLogOptionsElement.addContent(alarmSystemLogActiveElement);

					alarmElement.addContent(alarmSystemLogOptionsElement);

					// Save the time between actions
					alarmTimeBetweenActionsElement = new Element("alarmTimeBetweenActions");
					// This is one of the elements loadAlarms requires; without it the alarm would
					// be skipped on load.
					alarmTimeBetweenActionsElement.addContent(Integer.toString(alarm.getTimeBetweenActions()));
					alarmElement.addContent(alarmTimeBetweenActionsElement);

					alarmTimeBetweenFirstActionElement = new Element("alarmTimeBetweenFirstAction");
					// Always written, though loadAlarms treats it as optional and uses 0 when it
					// is absent.
					alarmTimeBetweenFirstActionElement.addContent(Integer.toString(alarm.getTimeBetweenFirstAction()));
					alarmElement.addContent(alarmTimeBetweenFirstActionElement);
				}
			}
		}

		// Try to save the file
		try {
			// Pretty printing with UTF-8 named in the XML declaration. The actual bytes are
			// encoded by the writer that FileWriterFactory returns.
			Format format = Format.getPrettyFormat();
			format.setEncoding("UTF-8");
			XMLOutputter outputter = new XMLOutputter(format);

			// Flush to XML file
			OutputStreamWriter xmlFileWriter = FileWriterFactory.getOutputStreamWriter(SensorGraph.getPublicSettingsDirectory() + "/" + FILE_NAME);
			// The finally closes the writer even when output throws; an exception from close also
			// ends in the catch below and gives false.
			try {
				outputter.output(doc, xmlFileWriter);
			} finally {
				xmlFileWriter.close();
			}
		} catch (Exception ee) {
			// Only the exception message is logged, and the caller just sees false.
			Debug.println("Save alarms: Exception: " + ee.getMessage(), Debug.DEBUG_MASK_GUI);
			return false;
		}
		return true;
	}
}
