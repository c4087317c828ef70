package nl.solvotra.wisensys.sensorgraph;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.table.DefaultTableModel;

import net.javaprog.ui.wizard.AbstractStep;
import net.javaprog.ui.wizard.DataModel;
import net.miginfocom.swing.MigLayout;

import nl.solvotra.translation.Translation;
import nl.solvotra.wisensys.protocol.WiSensysMessage;
import nl.solvotra.wisensys.protocol.WiSensysProtocol;
import nl.solvotra.wisensys.protocol.deviceaddress.DeviceAddress;
import nl.solvotra.wisensys.sensorgraph.io.BaseIO;
import nl.solvotra.wisensys.sensorgraph.io.HostDeviceIO;

/**
 * Wizard step that adds the selected sensors to the base.
 */

class UpdateBaseStep extends AbstractStep{

	protected DataModel data;
	
	private final Base base;

	/**
	 * Creates a new instance of UpdateBaseStep. 
	 * The data object is used to transport the sensor GUIDs and IDs to
	 * this step.
	 */
	public UpdateBaseStep(DataModel data, Base base)
	{
		super(
				Translation.get("addsensorwizard_dialog_updatebasestep_title"), 
				Translation.get("addsensorwizard_dialog_updatebasestep_description"));
		this.data = data;
		this.base = base;
	}

	/**
	 * Creates the Wizard panel.
	 * This time there are no input fields.
	 * The sensors are added to the base while the panel is created.
	 * @return Panel showing the result of adding the sensors.
	 */	
	
	@Override
	protected JComponent createComponent() {
		JLabel label = new JLabel();
		JPanel panel = new JPanel();
		panel.setLayout(new MigLayout());
				
		// Check if a specific id must be set
		if(!data.getData("guid").toString().isEmpty()) 
		{
			// When a single GUID is supplied, it is added as an extra row so the loop below
			// handles it like the listed devices. The "guid" entry must be non-null.
			DefaultTableModel tableModel = ((DefaultTableModel)data.getData("TableDevices"));
			tableModel.addRow(new Object[] { data.getData("guid").toString(), data.getData("DeviceID").toString() });
		}
		
		label.setOpaque(false);		

		// Work on the table model instead of the data -> easier for loop 
		DefaultTableModel tableModel = ((DefaultTableModel)data.getData("TableDevices"));
		
		String failed = "";
		
		for(int i = 0; i < tableModel.getRowCount();i ++)
		{
			// Column 0 must be a String of at least 10 characters and column 1 a numeric String.
			// Otherwise substring or parseInt throws and the loop stops.
			if(AddSensorToBase(((String)tableModel.getValueAt(i, 0)).substring(0,10),Integer.parseInt((String)tableModel.getValueAt(i, 1))) != 0)
			{
				if(failed.isEmpty())
				{
					// Failed rows are listed by their full GUID cell, separated by ", ".
					failed = (String)tableModel.getValueAt(i, 0);
				}
				else
				{
					failed += ", " + (String)tableModel.getValueAt(i, 0);
				}
			}
		}
		
		if(failed.isEmpty())
		{
			label.setText(Translation.get("addsensorwizard_dialog_updatebasestep_text"));
		}
		else
		{
			label.setText(Translation.format("addsensorwizard_dialog_updatebasestep_failed_text", new String[] { "\r\n(" + failed + ")" }));
		}
			
		
		
		
		// Always allow te user to finsh the wizard
		setCanFinish(true);
		// Cancel is disabled because the sensors have already been sent to the base at this point.
		setCanCancel(false);

		
		panel.add(label,"");
		return panel;
	}

	/**
	 * This method will be called by the Wizard Dialog while displaying this 
	 * step.
	 */
	public void prepareRendering()	{
		
		// The user can not go back, this dialog needs to be processed once
		setCanGoNext(false);
		setCanGoBack(false);
		setCanFinish(false);
	}
	
	/**
	 * Try to add a sensor to the base
	 * 
	 * @param sensorGUID 		GUID of the sensor
	 * @param sensorID 			DeviceID of the sensor
	 * @return					0 - Successful or no base, status reported by the base otherwise, -1 - I/O Error
	 */
	private int AddSensorToBase(String sensorGUID, int sensorID)
	{
		int result = 0;
		HostDeviceIO hostIo = null;
		
		// Find the selected base
		if(base != null)
		{
			if(base instanceof Base)
			{
				hostIo = HostDeviceIO.createHostDeviceIO(base.getParameterQueue(),5,base.getHostDeviceAddress(), base.getBaseDeviceAddress(),base);
			}
		}
		
		// When there is no base or the IO is not a BaseIO, nothing is sent and 0 (success) is
		// returned.
		if(hostIo instanceof BaseIO)
		{
			Debug.println("BACKUP: " + this.toString(),Debug.DEBUG_MASK_GUI);
			
			// The first 10 characters are split on dots. The first part is the network address,
			// and the second and third parts are concatenated into the device address. For
			// example, "12.345.678" gives network 12 and device 345678.
			String[] sensorGUIDValues = sensorGUID.substring(0,10).split("[.]");
			int networkAddress 	= Integer.parseInt(sensorGUIDValues[0]);
			int deviceAddress 	= Integer.parseInt(sensorGUIDValues[1]+sensorGUIDValues[2]);
			
			// Send the configuration paramaters to the selected host
			DeviceAddress oldDeviceAddress = new DeviceAddress(base.getHostDeviceAddress().getNetworkID(), 123, sensorID);
			DeviceAddress newDeviceAddress = new DeviceAddress(networkAddress, 123, deviceAddress);
			
			WiSensysMessage resultMessage = ((BaseIO)hostIo).createDeviceUniqueIdRequest(oldDeviceAddress,newDeviceAddress);

			if(resultMessage != null)
			{
				// Any reply other than command 0xac counts as an I/O error (-1).
				if(resultMessage.getCommandID() == 0xac)
				{

					int status = 0;
					
					try {
						// A missing or unreadable status parameter leaves status at 0, which is
						// treated as success.
						status = resultMessage.getParameterByID(WiSensysProtocol.WIS_IEI_ERROR).getParameterData8BitUnsigned();
					} catch (Exception e) {}
					
					if(status != 0)
					{
						result = status;
					}
					else
					{
						result = 0;
					}
				}
				else
				{
					result = -1;
				}
			}
			else
			{
				result = -1;
			}
		}
		
		return result;
	}
}
