package nl.solvotra.wisensys.sensorgraph;

import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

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
 * Wizard step that adds a range extender to the base.
 */

class UpdateRangeExtenderStep extends AbstractStep{

	protected DataModel data;
	
	private final Base base;

	/**
	 * Creates a new instance of UpdateRangeExtenderStep. 
	 * The data object is used to transport the range extender GUID, name
	 * and gateway to this step.
	 */
	public UpdateRangeExtenderStep(DataModel data, Base base)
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
	 * The range extender is added to the base while the panel is created.
	 * @return Panel showing the result of adding the range extender.
	 */		
	@Override
	protected JComponent createComponent() {
		JLabel label = new JLabel();
		JPanel panel = new JPanel();
		panel.setLayout(new MigLayout());
		
		label.setOpaque(false);		

		
		// The "guid", "name" and "gateway" entries must be present. The gateway entry must be a
		// GatewayDevice.
		int resultAddingRE = AddRangeExtenderToBase(data.getData("guid").toString(), data.getData("name").toString(), (GatewayDevice) data.getData("gateway"));
		
		if(resultAddingRE == 0)
		{
			label.setText(Translation.get("addrangeextenderwizard_dialog_updatebasestep_text"));
			// Finish is enabled only on success. On failure the step keeps the button states set
			// in prepareRendering.
			setCanFinish(true);
			setCanCancel(false);
		}
		else if(resultAddingRE == 23)
		{
			// Status 23 has its own message. Any other nonzero result is shown with its number.
			label.setText(Translation.get("addrangeextenderwizard_dialog_updatebasestep_failed_text_23"));
		}
		else
		{
			label.setText(Translation.format("addrangeextenderwizard_dialog_updatebasestep_failed_text", new String[] { "(" + resultAddingRE + ")" }));		
		}
						
		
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
	 * Try to add a range extender to the base
	 * 
	 * 
	 * @param rangeExtenderGUID 	GUID of the RangeExtender
	 * @param rangeExtenderName 	Name of the RangeExtender
	 * @param gatewayDevice			Gateway this range extender will be added to
	 * 
	 * @return					0 - Successful or no base, status reported by the base otherwise, -1 - I/O Error
	 */
	private int AddRangeExtenderToBase(String rangeExtenderGUID, String rangeExtenderName, GatewayDevice gatewayDevice)
	{
		int result = 0;
		HostDeviceIO hostIo = null;
		// The ID is picked before the base null check, and generateDeviceID reads
		// base.getChildDevices(), so base must be non-null here.
		int newRangeExtenderID = generateDeviceID(base);
		
		// Find the selected base
		if(base != null)
		{
			if(base instanceof Base)
			{
				hostIo = HostDeviceIO.createHostDeviceIO(base.getParameterQueue(),5,base.getHostDeviceAddress(), base.getBaseDeviceAddress(),base);
			}
		}
		
		if(hostIo instanceof BaseIO)
		{
			Debug.println("BACKUP: " + this.toString(),Debug.DEBUG_MASK_GUI);
			
			String[] rangeExtenderGUIDValues = rangeExtenderGUID.substring(0,10).split("[.]");
			int rangeExtenderNetworkAddress 	= Integer.parseInt(rangeExtenderGUIDValues[0]);
			int rangeExtenderAddress 	= Integer.parseInt(rangeExtenderGUIDValues[1]+rangeExtenderGUIDValues[2]);
			
			// Send the configuration parameters to the selected base to assign a new address to te range extender
			DeviceAddress oldDeviceAddress = new DeviceAddress(base.getHostDeviceAddress().getNetworkID(), 138, newRangeExtenderID<<4);
			DeviceAddress newDeviceAddress = new DeviceAddress(rangeExtenderNetworkAddress, 138, rangeExtenderAddress<<4);
			
			WiSensysMessage resultMessage = ((BaseIO)hostIo).createDeviceUniqueIdRequest(oldDeviceAddress,newDeviceAddress);

			if(resultMessage != null)
			{
				if(resultMessage.getCommandID() == 0xac)
				{

					int status = 0;					
					try {
						status = resultMessage.getParameterByID(WiSensysProtocol.WIS_IEI_ERROR).getParameterData8BitUnsigned();
					} catch (Exception e) {}
					
					if(status != 0)
					{
						result = status;
					}
					else
					{						
						int[] paramValue;

						// Add unique device ID
						paramValue = new int[rangeExtenderGUID.length()-1];
						for(int i=0; i<rangeExtenderGUID.length()-1;i++) {
			        		paramValue[i] = rangeExtenderGUID.charAt(i);
			        	}
						((BaseIO)hostIo).createDeviceSettingWithResult(oldDeviceAddress, 0, paramValue, 0, 11);
						
						// Add device Name
						paramValue = new int[rangeExtenderName.length()];
						for(int i=0; i<rangeExtenderName.length();i++) {
			        		paramValue[i] = rangeExtenderName.charAt(i);
			        	}
						((BaseIO)hostIo).createDeviceSettingRequest(oldDeviceAddress, 1, paramValue, 0, 30);				
						
						// Add Uptime offset = 0
						((BaseIO)hostIo).createDeviceSettingRequest(oldDeviceAddress, 3, new int[] {0,0,0,0}, 0, 4);		                
						
						// Add Crash restart BIN = 0
						((BaseIO)hostIo).createDeviceSettingRequest(oldDeviceAddress, 4, new int[] {0,0,0,0}, 0, 4);		                				
						
						// Add gateway address
						DeviceAddress gatewayDeviceAddress = gatewayDevice.getDeviceAddress();						
						paramValue = new int[4];
						// The gateway address is packed as network, type, low ID byte, high ID
						// byte. For example, ID 0x1234 gives 0x34 then 0x12.
						paramValue[0] = (gatewayDeviceAddress.getNetworkID() & 0xFF);
						paramValue[1] = (gatewayDeviceAddress.getDeviceType() & 0xFF);
						paramValue[2] = (gatewayDeviceAddress.getDeviceID() & 0xFF);
						paramValue[3] = ((gatewayDeviceAddress.getDeviceID() >> 8) & 0xFF);
						((BaseIO)hostIo).createDeviceSettingRequest(oldDeviceAddress, 5, paramValue, 0, 8);
						
						// Add base address (reuses the same array)
						DeviceAddress baseDeviceAddress = base.getBaseDeviceAddress();						
						paramValue[0] = (baseDeviceAddress.getNetworkID() & 0xFF);
						paramValue[1] = (baseDeviceAddress.getDeviceType() & 0xFF);
						paramValue[2] = (baseDeviceAddress.getDeviceID() & 0xFF);
						paramValue[3] = ((baseDeviceAddress.getDeviceID() >> 8) & 0xFF);
						((BaseIO)hostIo).createDeviceSettingRequest(oldDeviceAddress, 6, paramValue, 0, 8);
						
						
						// Once the address change is accepted, 0 is returned. The setting requests
						// above do not affect the result.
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
	
	/**
	 * Left-justifies s in n characters, padding with spaces. Longer strings are not cut. n must be
	 * positive, or the format string is invalid.
	 */
	public static String padRight(String s, int n) {     
	     return String.format("%1$-" + n + "s", s);  
	}
	
	/**
	 * Returns the lowest ID, starting at 2, not used by a child of the base. For example, children
	 * 2, 3 and 5 give 4, and no children give 2. If 2 to 999 are all taken, the result is 1000.
	 */
	public int generateDeviceID(Base base) 
	{
		int id = 2;
		
		// Generate a new RangeExtenderID based on the childDevices of the Base
		ArrayList<?> childDevicesBase = base.getChildDevices();		
		
		int retrievedID[] = new int[childDevicesBase.size()];

		if(childDevicesBase.size()>0) 
		{
			try 
			{			
				// Retrieve all ID's
				for (int i=0; i<childDevicesBase.size(); i++) 
				{	
					// Every child must be a RangeExtender. A failed cast is caught and printed,
					// and 2 is returned.
					RangeExtender tmpRE = (RangeExtender) childDevicesBase.get(i);
					retrievedID[i] = tmpRE.getDeviceAddress().getDeviceID() >> 4;					
				}
				
				// Find the lowest ID, starting at 2, that is not used yet
				for(int tries=id; tries<=999; tries++) 
				{						
					boolean idexists = false;				            	
	            
					for(int i=0; i<retrievedID.length;i++) 
					{
						if(retrievedID[i]==tries) 
						{
							idexists = true;
							// id moves in step with tries, so on the first free value it equals
							// that value.
							id++;
							break;
						}	            	
					}
					
					if(!idexists)
						break;	            
				}
				
			} catch (Exception ex) 
			{
				ex.printStackTrace();		            	
			}
		}
		
		return id;
	}
	
	
}
