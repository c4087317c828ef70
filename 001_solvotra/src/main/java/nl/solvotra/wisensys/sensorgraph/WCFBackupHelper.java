/*
 * Backs up a base station network to a semicolon-separated command file and restores it, using
 * Swing dialogs for file choice and results and a Job for progress. Export queries the base
 * station, its three radio values, the optional I/O board and its analog channels, each sensor and
 * each range extender, and turns every value into a BackupFileCommand whose first field is a
 * record type (16, 32 to 34, 18, 19, 1, 2 or 20) before BackupFileWriter.save is called once.
 * Import parses each line into an ExportLine, filters it by record type and the caller's include
 * flags, sends what passes, and then rediscovers the host device on its connection. Setting data
 * travels as hex text through arrayToString and stringToArray.
 */
package nl.solvotra.wisensys.sensorgraph;

import java.io.File;
import java.util.Calendar;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import nl.solvotra.translation.Translation;
import nl.solvotra.wisensys.protocol.HexString;
import nl.solvotra.wisensys.protocol.WiSensysMessage;
import nl.solvotra.wisensys.protocol.WiSensysParameter;
import nl.solvotra.wisensys.protocol.WiSensysProtocol;
import nl.solvotra.wisensys.protocol.WiSensysSetting;
import nl.solvotra.wisensys.protocol.deviceaddress.DeviceAddress;
import nl.solvotra.wisensys.sensorgraph.communication.connection.Connection;
import nl.solvotra.wisensys.sensorgraph.io.RadioIO;
import nl.solvotra.wisensys.sensorgraph.processes.ProcDiscover;

public class WCFBackupHelper {

	/**
	 * Concatenates each value as HexString.toHexString(value, 2), giving one two-character group
	 * per value for stringToArray to split back; an empty array gives an empty string.
	 */
	public static String arrayToString(int[] set) {
		String out = "";
		for (int value : set) {
			out += HexString.toHexString(value, 2);
		}
		return out;
	}

	/**
	 * Reads the text two characters at a time as base 16, so "0aff" becomes {10, 255}; an empty
	 * string gives an empty array, a non-hex pair throws NumberFormatException and a null string
	 * throws NullPointerException.
	 */
	public static int[] stringToArray(String string) {
		// An odd length returns an empty array instead of throwing, so the caller cannot tell it
		// apart from empty input.
		if (0 != (string.length() % 2)) {
			return new int[0];
		}

		int[] out = new int[string.length() / 2];

		for (int i = 0; i < string.length() / 2; i++) {
			out[i] = Integer.parseInt(string.substring(i * 2, (i * 2) + 2), 16);
		}

		return out;
	}

	/**
	 * Runs entirely on the caller's thread, blocking on the save dialog and on every device
	 * refresh, each of which is passed 5 with a parameter queue.
	 */
	public static void exportSettingsWCF(final HostDevice base, final Job job) {
		final ApprovedJFileChooser jfc = new ApprovedJFileChooser();
		// The progress maximum is this starting 2 plus one per sensor, one per range extender and
		// one if an I/O board is present.
		int totalNumSettings = 2;
		jfc.setFileFilter(new WCFFileFilter());
		// The proposed name carries the base station's network ID and the current time formatted
		// for a file name, with the .wcf extension the filter expects.
		jfc.setSelectedFile(new File("wisensys-backup-network" + base.getBaseDeviceAddress().getNetworkID()
			+ "-" + PHPDateFormat.formatDateTimeFilename(Calendar.getInstance()) + ".wcf"));
		// Cancelling returns before the job is reset or any device is queried.
		if (jfc.showSaveDialog(SensorGraph.getSensorGraph()) != ApprovedJFileChooser.APPROVE_OPTION) {
			return;
		}
		final File output = jfc.getSelectedFile();

		final BackupFileWriter backup = new BackupFileWriter(output, base);

		totalNumSettings += base.getSensors().size();
		totalNumSettings += base.getChildDevices().size();
		totalNumSettings += base.hasIOBoard() ? 1 : 0;

		job.reset();
		job.setMax(totalNumSettings);

		try {
			job.setDescription(Translation.get("backupdialog_progress_backingupbasestation") + "...");
			job.increaseValue();
			for (WiSensysSetting setting : base.getSettings()) {
				boolean ignoreSetting = false;

				// Settings 3 and 4 fall through to the same branch and are left out; the import
				// below also skips IDs 3 and 4 under record 16, so the two sides agree.
				switch (setting.getSettingID()) {
					case 3:
						// intentionally skipped
					case 4:
						// intentionally skipped
						ignoreSetting = true;
						break;
				}

				if (!ignoreSetting) {
					// Record 16 is type;network ID;device type;device ID;setting ID;length;hex
					// data, and the second argument is a readable description for the file.
					backup.addCommand(new BackupFileCommand("16;"
						+ base.getBaseDeviceAddress().getNetworkID() + ";"
						+ base.getBaseDeviceAddress().getDeviceType() + ";"
						+ base.getBaseDeviceAddress().getDeviceID() + ";"
						+ setting.getSettingID() + ";"
						+ setting.getSettingLength() + ";"
						+ arrayToString(setting.getSettingData()),
						"Base station setting: " + setting.getSettingName() + " (" + setting.getSettingDescription() + ") " + setting.getReadableValue()));
				}
			}

			// One RadioIO instance serves the three radio queries that follow, reading replies
			// from the base station's parameter queue.
			RadioIO helper = new RadioIO(base.getParameterQueue(), 5, base.getHostDeviceAddress(), base.getBaseDeviceAddress(), base);

			WiSensysMessage msg = helper.getPAPowerRequest();
			// A null reply or an error confirmation leaves this record out and the export carries
			// on; the pincode and encryption queries below follow the same rule.
			if (null != msg && WiSensysProtocol.WIS_ERROR_CFM != msg.getCommandID()) {
				WiSensysParameter param = msg.getParameterByID(WiSensysProtocol.WIS_IEI_PAPOWER);
				if (null != param) {
					// Record 32 stores the PA power as an unsigned 8-bit number, where record 33
					// stores the pincode as text and record 34 the encryption state as a number.
					backup.addCommand(new BackupFileCommand("32;"
						+ base.getBaseDeviceAddress().getNetworkID() + ";"
						+ base.getBaseDeviceAddress().getDeviceType() + ";"
						+ base.getBaseDeviceAddress().getDeviceID() + ";"
						+ param.getParameterData8BitUnsigned(), "Radio PA power"));
				}
			}

			msg = helper.getPincodeRequest();
			if (null != msg && WiSensysProtocol.WIS_ERROR_CFM != msg.getCommandID()) {
				WiSensysParameter param = msg.getParameterByID(WiSensysProtocol.WIS_IEI_PINCODE);
				if (null != param) {
					backup.addCommand(new BackupFileCommand("33;"
						+ base.getBaseDeviceAddress().getNetworkID() + ";"
						+ base.getBaseDeviceAddress().getDeviceType() + ";"
						+ base.getBaseDeviceAddress().getDeviceID() + ";"
						+ param.getParameterDataString(), "Radio pincode"));
				}
			}

			msg = helper.getEncryptionStateRequest();
			if (null != msg && WiSensysProtocol.WIS_ERROR_CFM != msg.getCommandID()) {
				WiSensysParameter param = msg.getParameterByID(WiSensysProtocol.WIS_IEI_ENCRYPTION);
				if (null != param) {
					backup.addCommand(new BackupFileCommand("34;"
						+ base.getBaseDeviceAddress().getNetworkID() + ";"
						+ base.getBaseDeviceAddress().getDeviceType() + ";"
						+ base.getBaseDeviceAddress().getDeviceID() + ";"
						+ param.getParameterData8BitUnsigned(), "Radio encryption state"));
				}
			}

			// The I/O board advances progress only when present, matching the one counted for it
			// above.
			if (base.hasIOBoard()) {
				job.increaseValue();
				job.setDescription(Translation.get("backupdialog_progress_backingupioboard") + "...");

				IOBoard iob = base.getIOBoard();

				// Forcing a refresh first means getSettings reflects what the board reports now
				// and not what was cached.
				iob.refresh(true, 5, base.getParameterQueue());

				for (WiSensysSetting setting : iob.getSettings()) {
					// Record 18 is addressed with the I/O board's own address, not the base
					// station's.
					backup.addCommand(new BackupFileCommand("18;"
						+ base.getIOBoard().getDeviceAddress().getNetworkID() + ";"
						+ base.getIOBoard().getDeviceAddress().getDeviceType() + ";"
						+ base.getIOBoard().getDeviceAddress().getDeviceID() + ";"
						+ setting.getSettingID() + ";"
						+ setting.getSettingLength() + ";"
						+ arrayToString(setting.getSettingData()),
						"I/O Board setting: " + setting.getSettingName() + " (" + setting.getSettingDescription() + ")"));
				}


				// Each channel is refreshed before its parameters are read, and record 19 carries
				// the channel ID ahead of the parameter ID.
				for (IOBoardAnalogChannel channel : iob.getChannels()) {
					channel.refresh(true, 5, base.getParameterQueue());

					for (WiSensysParameter param : channel.getParameters()) {
						backup.addCommand(new BackupFileCommand("19;"
							+ base.getIOBoard().getDeviceAddress().getNetworkID() + ";"
							+ base.getIOBoard().getDeviceAddress().getDeviceType() + ";"
							+ base.getIOBoard().getDeviceAddress().getDeviceID() + ";"
							+ channel.getAnalogChannelID() + ";"
							+ param.getParameterID() + ";"
							+ param.getParameterLength() + ";"
							+ arrayToString(param.getParameterData()), "Analog Channel " + channel.getAnalogChannelID() + " parameter: " + param.getParameterProperties().friendlyName));
					}
				}
			}

			for (RealtimeSensor sensor : base.getSensors()) {
				job.increaseValue();
				job.setDescription(Translation.get("backupdialog_progress_backingupsensor") + " " + sensor.toString() + "...");

				// Auto-pairing sensors become record 2 with both device-type fields written as the
				// fixed number 123, and the continue below skips their refresh and parameters.
				if (sensor instanceof RealtimeAutoParingSensor) {
					backup.addCommand(new BackupFileCommand("2;"
						+ sensor.getDeviceAddress().getNetworkID() + ";"
						+ 123 + ";"
						+ sensor.getDeviceAddress().getDeviceID() + ";"
						+ ((RealtimeAutoParingSensor) sensor).getDeviceUniqueId().getNetworkID() + ";"
						+ 123 + ";"
						+ ((RealtimeAutoParingSensor) sensor).getDeviceUniqueId().getDeviceID(),
						"Sensor: " + sensor.getFriendlyName()));
					// auto-pairing sensors are stored without their parameters
					continue;
				} else {
					// Other sensors get record 1 with their address only; their parameters follow
					// as record 20 lines after the refresh.
					backup.addCommand(new BackupFileCommand("1;"
						+ sensor.getDeviceAddress().getNetworkID() + ";"
						+ sensor.getDeviceAddress().getDeviceType() + ";"
						+ sensor.getDeviceAddress().getDeviceID(),
						"Sensor: " + sensor.getFriendlyName()));
				}

				// The refresh reads replies from the queue of the sensor's own base field rather
				// than from the base argument.
				sensor.refresh(true, 5, sensor.base.getParameterQueue());

				for (WiSensysParameter param : sensor.getParameters()) {
					// For sensors, record 20 has one more field than for range extenders: the
					// parameter flags after the hex data.
					backup.addCommand(new BackupFileCommand("20;"
						+ sensor.getDeviceAddress().getNetworkID() + ";"
						+ sensor.getDeviceAddress().getDeviceType() + ";"
						+ sensor.getDeviceAddress().getDeviceID() + ";"
						+ param.getParameterID() + ";"
						+ param.getParameterLength() + ";"
						+ arrayToString(param.getParameterData()) + ";"
						+ param.getParameterFlags(), "Sensor parameter: " + param.getParameterProperties().friendlyName));
				}
			}

			for (RangeExtender child : base.getChildDevices()) {
				job.increaseValue();
				job.setDescription(Translation.get("backupdialog_progress_backinguprangeextender") + " " + child.toString() + "...");

				// A unique status value of zero or more writes record 2 with both the address and
				// the unique ID; a negative value writes record 1 with the address only.
				if (child.getDeviceUniqueStatus().getValue() >= 0) {
					DeviceAddress id = child.getUniqueID();
					backup.addCommand(new BackupFileCommand("2;"
						+ child.getDeviceAddress().getNetworkID() + ";"
						+ child.getDeviceAddress().getDeviceType() + ";"
						+ child.getDeviceAddress().getDeviceID() + ";"
						+ id.getNetworkID() + ";"
						+ id.getDeviceType() + ";"
						+ id.getDeviceID(), "RangeExtender: " + child.getFriendlyName()));
				} else {
					backup.addCommand(new BackupFileCommand("1;"
						+ child.getDeviceAddress().getNetworkID() + ";"
						+ child.getDeviceAddress().getDeviceType() + ";"
						+ child.getDeviceAddress().getDeviceID(), "Range extender: " + child.toString()));
				}

				child.refresh(true, 5, base.getParameterQueue());

				for (WiSensysSetting setting : child.getSettings()) {
					// Range extender settings reuse record 20 but carry no flags field, so the
					// import gates both kinds with the same includeSensorSettings flag.
					backup.addCommand(new BackupFileCommand("20;"
						+ child.getDeviceAddress().getNetworkID() + ";"
						+ child.getDeviceAddress().getDeviceType() + ";"
						+ child.getDeviceAddress().getDeviceID() + ";"
						+ setting.getSettingID() + ";"
						+ setting.getSettingLength() + ";"
						+ arrayToString(setting.getSettingData()), "Range extender setting: " + setting.getSettingName()));
				}
			}

			// Reached only if nothing above threw. Any exception is printed and an error dialog is
			// shown.
			if (!backup.save()) {
				// A false result from save gets the same error dialog as an exception does.
				JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(),
					Translation.get("backupdialog_dialog_couldnotsavebackupfile"),
					Translation.get("error"), JOptionPane.ERROR_MESSAGE);
			} else {
				JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(),
					Translation.get("backupdialog_dialog_backupcompleted"),
					Translation.get("success"), JOptionPane.INFORMATION_MESSAGE);
			}
		} catch (Exception e) {
			// Any exception, including one thrown by a device refresh, ends the export here
			// without save being called.
			e.printStackTrace();
			JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(),
				Translation.get("backupdialog_dialog_couldnotsavebackupfile"),
				Translation.get("error"), JOptionPane.ERROR_MESSAGE);
			return;
		}
	}

	/**
	 * Returns null when the user cancels or when the reader constructor throws, the latter after
	 * an error dialog; both callers below treat null as a reason to stop.
	 */
	public static BackupFileReader getReader() {
		final JFileChooser jfc = new JFileChooser();
		BackupFileReader backup = null;
		File input = null;

		jfc.setFileFilter(new WCFFileFilter());

		// Uses a plain JFileChooser, where the export uses ApprovedJFileChooser.
		if (jfc.showOpenDialog(SensorGraph.getSensorGraph()) != JFileChooser.APPROVE_OPTION) {
			return null;
		}

		input = jfc.getSelectedFile();
		try {
			backup = new BackupFileReader(input);
		} catch (Exception e) {
			JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(),
				Translation.get("backupdialog_dialog_couldnotreadbackupfile"),
				Translation.get("error"), JOptionPane.ERROR_MESSAGE);
			return null;
		}
		return backup;
	}

	/**
	 * Scans lines in order and stops at the first record 16 that parses; lines that fail to parse
	 * are skipped silently, and null comes back when there is no such line or the file choice was
	 * cancelled.
	 */
	public static DeviceAddress getDeviceAddressWCF(HostDevice base, BackupFileReader backup) {
		DeviceAddress addr = null;
		ExportLine cmd = null;

		if (null == backup) {
			backup = getReader();
		}

		if (null == backup) {
			return null;
		}

		for (int i = 0; i < backup.getCommandList().size() && null == addr; i++) {
			try {
				cmd = new ExportLine(base, backup.getCommandList().get(i));
				switch (cmd.type) {
					case 16:
						// Network and device IDs come from the file, but the device type is taken
						// from the host device, not from the line.
						addr = new DeviceAddress(cmd.address.getNetworkID(), base.getDeviceAddress().getDeviceType(), cmd.address.getDeviceID());
						break;

					default:
						break;
				}
			} catch (Exception e) {
			}
		}

		return addr;
	}

	/**
	 * Applies the file line by line in file order on the caller's thread; a line that fails to
	 * parse is skipped without advancing progress, and any early return leaves the lines already
	 * sent applied but starts no rediscovery.
	 */
	public static void importSettingsWCF(final HostDevice base, Job job, boolean includeBasestationSettings, boolean includeRadioSettings, boolean includeSensors, boolean includeIOBoardSettings, boolean includeSensorSettings, BackupFileReader backup) {
		StringBuilder status = new StringBuilder();
		ExportLine cmd = null;
		boolean success = false;
		boolean iobWarning = false;
		boolean idCheckpointOK = false;

		if (null == backup) {
			backup = getReader();
		}

		if (null == backup) {
			return;
		}

		// Counts raw lines, including any that later fail to parse.
		int totalSettings = backup.getCommandList().size();

		job.reset();
		job.setMax(totalSettings);
		job.setDescription(Translation.get("backupdialog_progress_restoring") + "...");

		try {
			for (int i = 0; i < backup.getCommandList().size(); i++) {
				try {
					cmd = new ExportLine(base, backup.getCommandList().get(i));
				} catch (Exception e) {
					continue;
				}

				job.increaseValue();

				// Only the first parsed line is checked against the connected base station, and
				// only when sensor settings are included; once the flag is true the check never
				// runs again.
				if (!idCheckpointOK && includeSensorSettings) {
					try {
						int oldNetworkId = base.getBaseDeviceAddress().getNetworkID();
						int oldDeviceType = base.getBaseDeviceAddress().getDeviceType();

						int newNetworkId = cmd.address.getNetworkID();
						int newDeviceType = cmd.address.getDeviceType();

						// This check runs before that first line is sent, so a mismatch returns
						// with nothing written to the devices.
						if (oldNetworkId != newNetworkId) {
							JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(),
								Translation.format("backupdialog_dialog_differentnetworkids",
									new String[] {
										String.valueOf(oldNetworkId),
										String.valueOf(newNetworkId),
										Translation.get("basepanel_menuitem_reset"),
										Translation.get("sensorgraph_tabtitle_configuration")
									}
								),
								Translation.get("error"), JOptionPane.ERROR_MESSAGE);
							return;
						}

						if (oldDeviceType != newDeviceType) {
							JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(),
								Translation.get("backupdialog_dialog_errorimportingbasetype"),
								Translation.get("error"), JOptionPane.WARNING_MESSAGE);
							return;
						}

						//Success
						idCheckpointOK = true;
					} catch (Exception e) {
						JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(),
							Translation.get("backupdialog_dialog_errorimporting"),
							Translation.get("error"), JOptionPane.WARNING_MESSAGE);
						return;
					}
				} else {
					//Skip check
					idCheckpointOK = true;
				}

				try {
					boolean irgnore = false;
					// Record types 0 and any type not listed are never sent; types 1 and 2, the
					// device entries, depend on includeSensorSettings.
					switch (cmd.type) {
						case 0:
							irgnore = true;
							break;

						case 1:
							// intentionally no break
						case 2:
							if (!includeSensorSettings) {
								irgnore = true;
							}
							break;

						case 16:
							// Only parameter ID 0 depends on includeBasestationSettings, IDs 3 and
							// 4 are always skipped, and any other base station setting is sent
							// whatever that flag is.
							switch (cmd.parameterID) {
								case 0:
									if (!includeBasestationSettings) {
										irgnore = true;
									}
									break;

								case 3:
									// intentionally skipped
								case 4:
									// intentionally skipped
									irgnore = true;
									break;
							}
							break;

						case 18:
							if (!includeIOBoardSettings) {
								irgnore = true;
								break;
							}

							if (!base.hasIOBoard()) {
								irgnore = true;
								break;
							}

							switch (cmd.parameterID) {
								// Parameter 4228 is never sent; a first data value above zero sets
								// iobWarning so the roaming warning follows the result dialog, and
								// a failure reading the data is only printed.
								case 4228:
									irgnore = true;
									//Check backwards compatibility
									try {
										if (cmd.parameterData[0] > 0) {
											iobWarning = true;
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
									break;
							}
							break;

						case 19:
							if (!includeIOBoardSettings) {
								irgnore = true;
								break;
							}

							if (!base.hasIOBoard()) {
								irgnore = true;
								break;
							}

							// Analog channel records need an I/O board that reports at least one
							// channel.
							if (base.getIOBoard().getChannels().size() == 0) {
								irgnore = true;
								break;
							}
							break;

						case 20:
							if (!includeSensorSettings) {
								irgnore = true;
								break;
							}
							break;

						case 32:
						case 33:
						case 34:
							if (!includeRadioSettings) {
								irgnore = true;
							}
							break;

						default:
							irgnore = true;
							break;
					}

					if (!irgnore) {
						// Every sent line shares one status builder.
						cmd.sendSetting(status);
					}
				} catch (BackupException e) {
					JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(),
						Translation.get("backupdialog_dialog_errorimporting"),
						Translation.get("error"), JOptionPane.WARNING_MESSAGE);
					return;
				}
			}

			success = true;

			// Runs on the multi-thread executor: the host device is removed from the network and
			// ProcDiscover is started on its old connection, so it is found again there.
			SensorGraph.EXECUTOR_SERVICE_MULTI.execute(new Runnable() {
				public void run() {
					Connection toRemove = base.getConnection();
					SensorGraph.getNetwork().removeHostDevice(base);
					ProcDiscover discover = new ProcDiscover(toRemove);
					discover.start();
				}
			});
		} catch (Exception e) {
			// Any other exception leaves success false, which shows the error dialog below instead
			// of the completion dialog.
			e.printStackTrace();
		}

		if (success) {
			JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(),
				Translation.get("backupdialog_dialog_restorecompleted"),
				Translation.get("success"), JOptionPane.INFORMATION_MESSAGE);
		} else {
			JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(),
				Translation.get("backupdialog_dialog_errorimporting"),
				Translation.get("error"), JOptionPane.WARNING_MESSAGE);
		}

		if (iobWarning) {
			JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(),
				Translation.get("backupdialog_dialog_warningroaming"),
				Translation.get("warning"), JOptionPane.WARNING_MESSAGE);
		}
	}
}
