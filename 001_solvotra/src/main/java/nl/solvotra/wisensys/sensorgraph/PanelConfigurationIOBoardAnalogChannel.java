/*
 * Lets a user view and change the settings of one IO-board analog channel and write them to the
 * device. UpdatePanel binds the panel to a channel and fills everything from it: the sensor and
 * data channel selectors, the mapping, output, error and test fields, and a table of the remaining
 * parameters. Text field verifiers turn typed values into raw values stored in cloned parameters
 * kept in fieldParameters, and the table model edits clones of its own, so the channel itself
 * holds only values the device has confirmed. Save, after an administrator login, sends the sensor
 * address, the data channel index, the fixed field values and the changed table rows through
 * IOBoardIO requests. It updates the channel only on each confirmation and then reloads the panel,
 * while Cancel reloads without sending anything.
 */
package nl.solvotra.wisensys.sensorgraph;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import net.miginfocom.swing.MigLayout;

import nl.solvotra.swing.JWLabelBold;
import nl.solvotra.swing.JWTableScrollPane;
import nl.solvotra.swing.MyJButtonCancel;
import nl.solvotra.swing.MyJButtonSave;
import nl.solvotra.translation.Translation;
import nl.solvotra.wisensys.protocol.WiSensysFunctions;
import nl.solvotra.wisensys.protocol.WiSensysMessage;
import nl.solvotra.wisensys.protocol.WiSensysParameter;
import nl.solvotra.wisensys.protocol.WiSensysProtocol;
import nl.solvotra.wisensys.protocol.deviceaddress.DeviceAddress;
import nl.solvotra.wisensys.sensorgraph.datachannel.DataChannel;
import nl.solvotra.wisensys.sensorgraph.io.IOBoardIO;

/**
 * The panel has no data until UpdatePanel is given a channel. Every text field, combo box and
 * button registers this panel as its ActionListener, and actionPerformed routes each event by
 * comparing its source with each component.
 */
@SuppressWarnings("serial")
public class PanelConfigurationIOBoardAnalogChannel extends JPanel implements ActionListener
{
	/**
	 * The channel being edited, holding the device's confirmed values. changeParameter is called
	 * on it only after the device confirms a write, so edits are compared against it and restored
	 * from it.
	 */
	private IOBoardAnalogChannel analogChannel;
	/**
	 * Taken from the channel's IO board in UpdatePanel; supplies the parameter queue and addresses
	 * that each IOBoardIO request is built with.
	 */
	private HostDevice base; 
	// Copies of the channel's parameters that the input fields edit, so the channel keeps the
	// device's values until a save is accepted.
	private final HashMap<Integer, WiSensysParameter> fieldParameters = new HashMap<Integer, WiSensysParameter>();
	
	
	// UI elements.
	private JButton btCancel, btSave;
	private JLabel lbInputMaxType, lbInputMinType, lbBaseStation, lbAnalogChannel;
	/**
	 * Table of the channel's remaining parameters; its model edits its own clones, separate from
	 * fieldParameters.
	 */
	private ParameterPanel table;
	private JTextField tfErrorA, tfErrorV, tfMaxInput, tfMaxOutputA, tfMaxOutputV, tfMinInput, tfMinOutputA, tfMinOutputV, tfTestA, tfTestNative, tfTestV;
	/**
	 * Both combo boxes can hold a translated "not available" string besides RealtimeSensor or
	 * DataChannel items, which is why every reader checks the item's type before casting.
	 */
	private JComboBox<Object> cbSensor, cbDataChannel;
	private JPanel panelSensor, panelConversion, panelError, panelTest, panelOptions, panelInformation;
	
	
	/**
	 * Only builds the widgets; the labels read "not available" and no verifiers are attached until
	 * UpdatePanel supplies a channel.
	 */
	public PanelConfigurationIOBoardAnalogChannel()
	{
		super();
		initGUI();
	}
	
	
    /**
     * Pressing Enter in a text field fires an action event, and the field's verifier is then run
     * through shouldYieldFocus, so the typed value is converted and stored at once rather than
     * only when focus leaves. A sensor selection rebuilds the data channel list, and a data
     * channel selection rebinds the mapping verifiers and redraws fields and units.
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
		if(e.getSource() == btSave)
			actionSaveSettings();
		else if(e.getSource() == btCancel)
			actionCancelSettings();
		else if(e.getSource() == tfMaxInput)
			tfMaxInput.getInputVerifier().shouldYieldFocus(tfMaxInput);
		else if(e.getSource() == tfMinInput)
			tfMinInput.getInputVerifier().shouldYieldFocus(tfMinInput);
		else if(e.getSource() == tfMinOutputV)
			tfMinOutputV.getInputVerifier().shouldYieldFocus(tfMinOutputV);
		else if(e.getSource() == tfMaxOutputV)
			tfMaxOutputV.getInputVerifier().shouldYieldFocus(tfMaxOutputV);
		else if(e.getSource() == tfMinOutputA)
			tfMinOutputA.getInputVerifier().shouldYieldFocus(tfMinOutputA);
		else if(e.getSource() == tfMaxOutputA)
			tfMaxOutputA.getInputVerifier().shouldYieldFocus(tfMaxOutputA);
		else if(e.getSource() == tfTestV)
			tfTestV.getInputVerifier().shouldYieldFocus(tfTestV);
		else if(e.getSource() == tfTestA)
			tfTestA.getInputVerifier().shouldYieldFocus(tfTestA);
		else if(e.getSource() == tfTestNative)
			tfTestNative.getInputVerifier().shouldYieldFocus(tfTestNative);
		else if(e.getSource() == tfErrorV)
			tfErrorV.getInputVerifier().shouldYieldFocus(tfErrorV);
		else if(e.getSource() == tfErrorA)
			tfErrorA.getInputVerifier().shouldYieldFocus(tfErrorA);
		else if(e.getSource() == cbSensor)
			actionSelectedSensor();
		else if(e.getSource() == cbDataChannel)
			actionSelectedDataChannel();
    }
	
	
	/**
	 * Runs three separate save steps: the sensor address, the data channel index, then the table's
	 * save of the fixed field values and changed rows. A failure does not stop the later steps,
	 * and each failure overwrites strError, so the dialog reports the last step that failed.
	 * Whatever the outcome, the panel is reloaded from the channel afterwards, so the fields show
	 * only values the device accepted.
	 */
	private void actionSaveSettings()
	{
		// Save settings to the device (login result 2 means successful).
		if(DialogChangeUserMode.showLoginDialog(base, AccessLevel.ADMINISTRATOR) == 2)
		{	
			boolean bSensorChannelSet, bSensorSet;
			boolean bResult = true;
			String strError = null;
			
			bSensorSet = saveSensor();
			if(bSensorSet == false)
			{
				bResult = false;
				strError = Translation.get("ioboardanalogchannelpanel_error_couldnotsetsensor");
			}
			bSensorChannelSet = saveChannelID();
			if(bSensorChannelSet == false)
			{
				bResult = false;
				strError = Translation.get("ioboardanalogchannelpanel_error_couldnotsetdatachannel");
			}
			// saveParameters throws on the first rejected or unanswered request, with a translated
			// message naming the step; the count of sent parameters it returns is not used here.
			try
			{
				table.saveParameters();
			}
			catch(Exception e)
			{
				bResult = false;
				strError = e.getLocalizedMessage();
			}
			
			if(bResult == true)
			{
				JOptionPane.showMessageDialog(this, Translation.get("operationsuccessful"), Translation.get("success"), JOptionPane.INFORMATION_MESSAGE);
			}
			else
			{
				JOptionPane.showMessageDialog(this, Translation.get("error") + ": " + strError, Translation.get("error"), JOptionPane.ERROR_MESSAGE);
			}
			
			// UpdatePanel clears the field copies and rebuilds the table rows, dropping both
			// unsaved edits and edits the device rejected.
			UpdatePanel(analogChannel);
		}
	}
	
	
	/**
	 * Rebuilds the table rows first, then UpdatePanel restores every field and row from the
	 * channel's stored values; nothing is sent to the device.
	 */
	private void actionCancelSettings()
	{
		table.cancelParameters();
		UpdatePanel(analogChannel);
	}
	
	
	/**
	 * Sends the selected sensor's device address as parameter 32768 in one request on a new
	 * IOBoardIO; when the combo box shows the "not available" text, an address made of three zeros
	 * is sent instead. Returns true only for the general confirmation reply.
	 */
	private boolean saveSensor()
	{
		IOBoardIO ioboard = new IOBoardIO(base.getParameterQueue(), 5, base.getHostDeviceAddress(), base.getBaseDeviceAddress(), base);
		WiSensysParameter paramForSave;
		WiSensysMessage txMsg;
		boolean bSensorChannelSet = false;
		
		// Set assigned sensor address (parameter 32768).
		Object selectedItem = cbSensor.getSelectedItem();
		if(selectedItem != null && selectedItem instanceof RealtimeSensor)
		{
			RealtimeSensor sensor = (RealtimeSensor) selectedItem;
			paramForSave = new WiSensysParameter(32768, sensor.getDeviceAddress());
		}
		else
		{
			paramForSave = new WiSensysParameter(32768, new DeviceAddress(0, 0, 0));
		}
		
		// Reply command 33 means the setting was accepted.
		txMsg = ioboard.setAnalogPortSettingRequest(analogChannel.getAnalogChannelID(), paramForSave);
		if(txMsg != null && txMsg.getCommandID() == WiSensysProtocol.WIS_GENERAL_CFM)
		{
			// Updating the channel only after confirmation keeps it equal to the device, which
			// later comparisons and reloads rely on.
			analogChannel.changeParameter(paramForSave);
			bSensorChannelSet = true;
		}
		
		return bSensorChannelSet;
	}

	
	/**
	 * Follows saveSensor for parameter 32811, sent as a one-byte value holding the selected data
	 * channel's index, or 0 when no data channel is selected.
	 */
	private boolean saveChannelID()
	{
		IOBoardIO ioboard = new IOBoardIO(base.getParameterQueue(), 5, base.getHostDeviceAddress(), base.getBaseDeviceAddress(), base);
		WiSensysParameter paramForSave;
		WiSensysMessage txMsg;
		boolean bSensorChannelSet = false;
		
		// Set data channel index (parameter 32811, one byte).
		Object selectedItem = cbDataChannel.getSelectedItem();
		if(selectedItem != null && selectedItem instanceof DataChannel)
		{
			DataChannel channel = (DataChannel) selectedItem;
			paramForSave = new WiSensysParameter(32811, channel.getIndex() , 1);
		}
		else
		{	
			paramForSave = new WiSensysParameter(32811, 0, 1);
		}		
		
		txMsg = ioboard.setAnalogPortSettingRequest(analogChannel.getAnalogChannelID(), paramForSave);
		if(txMsg != null && txMsg.getCommandID() == WiSensysProtocol.WIS_GENERAL_CFM)
		{
			analogChannel.changeParameter(paramForSave);
			bSensorChannelSet = true;
		}
		
		return bSensorChannelSet;
	}
	
	
	/**
	 * A different sensor offers different data channels, so the list and its selection are rebuilt
	 * from that sensor's data type.
	 */
	private void actionSelectedSensor()
	{
		updateDataChannels();
	}
	
	
	/**
	 * The data channel supplies the equation, precision and unit used to show and parse the min
	 * and max input fields, so their verifiers are rebound before fields and unit labels are
	 * redrawn. While the "not available" text is selected the previous verifiers stay attached.
	 */
	private void actionSelectedDataChannel()
	{
		if(cbDataChannel.getSelectedItem() instanceof DataChannel)
			createInputVerifiers((DataChannel) cbDataChannel.getSelectedItem());
		updateInputFields();
		updateUnit();
	}
	
	
	/**
	 * Returns the fields' copy of the channel's parameter, or null when no channel has been set
	 * yet or the channel lacks the parameter.
	 */
	public WiSensysParameter getParameterByID(int paramID)
	{
		WiSensysParameter param = null;
		
		if(analogChannel != null)
			param = analogChannel.getParameterByID(paramID);
		
		// The clone is made once per ID; later calls return the same object, so a value a verifier
		// writes into it survives redraws until UpdatePanel clears the map.
		if(param != null && fieldParameters.containsKey(paramID) == false)
			fieldParameters.put(paramID, (WiSensysParameter) param.clone());
		
		// A stored copy is returned only while the channel still reports that parameter ID.
		return (param == null) ? null : fieldParameters.get(paramID);
	}
	
	
	/**
	 * Builds the layout once: an information block, the sensor and data channel selectors, the
	 * input-to-output mapping rows, the error and test rows, the parameter table and the save and
	 * cancel buttons. Each text field is 8 columns wide; verifiers are attached later by
	 * updateDataChannels.
	 */
	public void initGUI() {
		
		// Create labels for the different units.
		lbInputMinType = new JLabel("-");
		lbInputMaxType = new JLabel("-");
		lbBaseStation = new JLabel(Translation.get("na"));
		lbAnalogChannel = new JLabel(Translation.get("na"));
		
		// Create different text fields.
		tfMinInput = new JTextField(8);
		tfMinInput.addActionListener(this);
		tfMaxInput = new JTextField(8);
		tfMaxInput.addActionListener(this);
		tfMinOutputV = new JTextField(8);
		tfMinOutputV.addActionListener(this);
		tfMinOutputA = new JTextField(8);
		tfMinOutputA.addActionListener(this);
		tfMaxOutputV = new JTextField(8);
		tfMaxOutputV.addActionListener(this);
		tfMaxOutputA = new JTextField(8);
		tfMaxOutputA.addActionListener(this);
		tfTestV = new JTextField(8);
		tfTestV.addActionListener(this);
		tfTestA = new JTextField(8);
		tfTestA.addActionListener(this);
		tfTestNative = new JTextField(8);
		tfTestNative.addActionListener(this);
		tfErrorV = new JTextField(8);
		tfErrorV.addActionListener(this);
		tfErrorA = new JTextField(8);
		tfErrorA.addActionListener(this);
		
		// Create buttons.
		btSave = new MyJButtonSave();
		btSave.addActionListener(this);
		btCancel = new MyJButtonCancel();
		btCancel.addActionListener(this);
		
		// Create combo boxes.
		cbSensor = new JComboBox<Object>();
		cbSensor.addActionListener(this);
		cbDataChannel = new JComboBox<Object>();
		cbDataChannel.addActionListener(this);
		
		// Create table.
		table = new ParameterPanel();
		
		setLayout(new MigLayout("fill, insets 0 null 0 0"));
		
		setOpaque(false);
		
		panelInformation = new JPanel();
		panelInformation.setLayout(new MigLayout("insets 0"));
		panelInformation.setOpaque(false);
		
		panelSensor = new JPanel();
		panelSensor.setLayout(new MigLayout("insets null 0 0 0"));
		panelSensor.setOpaque(false);
		
		panelConversion = new JPanel();
		panelConversion.setLayout(new MigLayout("insets null 0 0 0"));
		panelConversion.setOpaque(false);
		
		panelTest = new JPanel();
		panelTest.setLayout(new MigLayout("insets null 0 0 0"));
		panelTest.setOpaque(false);
		
		panelError = new JPanel();
		panelError.setLayout(new MigLayout("insets null 0 0 0"));
		panelError.setOpaque(false);
		
		panelOptions = new JPanel();
		panelOptions.setLayout(new MigLayout("insets null 0 0 0"));
		panelOptions.setOpaque(false);
		
		// General or information panel.
		panelInformation.add(new JLabel(Translation.get("basestation") + ": "), "");
		panelInformation.add(lbBaseStation, "wrap");
		panelInformation.add(new JLabel("Analog channel: "), "");
		panelInformation.add(lbAnalogChannel, "wrap");
		
		panelSensor.add(new JWLabelBold(Translation.get("sensor") + " & " + Translation.get("datachannel")), "spanx, wrap");
		panelSensor.add(cbSensor, "");
		panelSensor.add(cbDataChannel, "");
		
		panelConversion.add(new JWLabelBold(Translation.get("ioboardanalogchannelpanel_label_titlemapping")), "spanx, wrap");
		panelConversion.add(new JLabel(Translation.get("ioboardanalogchannelpanel_label_inputmin") + ": "), "");
		panelConversion.add(tfMinInput, "split");
		panelConversion.add(lbInputMinType, "");
		panelConversion.add(new JLabel(WiSensysIcon.ARROW_RIGHT.getImageIcon()));
		panelConversion.add(new JLabel(Translation.get("ioboardanalogchannelpanel_label_outputmin") + ": "), "");
		panelConversion.add(tfMinOutputV, "");
		panelConversion.add(new JLabel(Translation.get("ioboardanalogchannelpanel_label_outputminv")), "");
		panelConversion.add(tfMinOutputA, "");
		panelConversion.add(new JLabel(Translation.get("ioboardanalogchannelpanel_label_outputmina")), "pushx, growx, wrap");
		
		panelConversion.add(new JLabel(Translation.get("ioboardanalogchannelpanel_label_inputmax") + ": "), "");
		panelConversion.add(tfMaxInput, "split");
		panelConversion.add(lbInputMaxType, "");
		panelConversion.add(new JLabel(WiSensysIcon.ARROW_RIGHT.getImageIcon()));
		panelConversion.add(new JLabel(Translation.get("ioboardanalogchannelpanel_label_outputmax") + ": "), "");
		panelConversion.add(tfMaxOutputV, "");
		panelConversion.add(new JLabel(Translation.get("ioboardanalogchannelpanel_label_outputmaxv")), "");
		panelConversion.add(tfMaxOutputA, "");
		panelConversion.add(new JLabel(Translation.get("ioboardanalogchannelpanel_label_outputmaxa")), "pushx, growx");
		
		panelError.add(new JWLabelBold(Translation.get("ioboardanalogchannelpanel_label_titleerrorvalues")), "spanx, wrap");
		panelError.add(tfErrorV, "span, split");
		panelError.add(new JLabel(Translation.get("ioboardanalogchannelpanel_label_errorv")), "");
		panelError.add(tfErrorA, "");
		panelError.add(new JLabel(Translation.get("ioboardanalogchannelpanel_label_errora")), "");
		
		panelTest.add(new JWLabelBold(Translation.get("ioboardanalogchannelpanel_label_titletestvalues")), "spanx, wrap");
		panelTest.add(tfTestV, "span, split");
		panelTest.add(new JLabel(Translation.get("ioboardanalogchannelpanel_label_testv")), "");
		panelTest.add(tfTestA, "");
		panelTest.add(new JLabel(Translation.get("ioboardanalogchannelpanel_label_testa")), "");
		panelTest.add(new JLabel(Translation.get("ioboardanalogchannelpanel_label_testnative")), "");
		panelTest.add(tfTestNative, "");
		
		// OPTIONS
		panelOptions.add(new JWLabelBold(Translation.get("ioboardanalogchannelpanel_label_titleoptions")), "wrap");
		panelOptions.add(table, "span, grow, push");
		
		// Add panels to main panel.
		add(panelInformation, "span, pushx, growx, wrap");
		add(panelSensor, "span, pushx, growx, wrap");
		add(panelConversion, "span, pushx, growx, wrap");
		add(panelError, "span, pushx, growx, wrap");
		add(panelTest, "span, pushx, growx, wrap");
		add(panelOptions, "span, push, grow, wrap");
		
		// An empty label that grows takes the row's spare width, pushing the save and cancel
		// buttons to the right edge.
		add(new JLabel(""), "span, split, growx, pushx");
		add(btSave, "");
		add(btCancel, "");
	}
	
	
	/**
	 * Called by both verifier classes after they store a value; redraws every field from the field
	 * copies so the voltage, current and native views of one value agree.
	 */
	public void inputFieldsChanged()
	{
		updateInputFields();
	}
	
	
	/**
	 * Inverts the channel equation, divides by the value type's precision and casts, which
	 * truncates toward zero. Example with an identity equation and precision 0.5: mapped 12.3
	 * gives 24.6 and returns 24. Without a channel the result is 0.
	 */
	public int mappedToNative(double mapped, DataChannel channel)
	{
		int iNative = 0;
		
		if(channel != null)
		{
			double mappedNative;
			
			mappedNative = channel.getEquation().evaluateInverse(mapped);
			iNative = (int) (mappedNative / channel.getValueType().getPrecision());
		}
		
		return iNative;
	}
	
	
	/**
	 * The native value is scaled by the precision and the channel equation is applied to the
	 * result. With an identity equation and precision 0.1, native 250 is formatted from 25.0.
	 * With no channel the raw double is shown, e.g. "250.0".
	 */
	public String nativeToMapped(double native_, DataChannel channel)
	{
		String result;
		
		if(channel != null)
		{
			double convertedValueWithPrecision = channel.getEquation().evaluate(native_ * channel.getValueType().getPrecision());
			result = channel.getValueFormatter().format(convertedValueWithPrecision, true);
		}
		else
			result = String.valueOf(native_);
		
		return result;
	}

	
	/**
	 * Disables the mapping, output and error fields and sets the outputs to 0.0 first, then fills
	 * and enables them only when a DataChannel is selected. Test and error values are filled in
	 * every case from their 16-bit signed raw values, each shown both as voltage and as current;
	 * the three test fields are never disabled here.
	 */
	public void updateInputFields()
	{
		// Reset the content of the fields.
		tfMinInput.setEnabled(false);
		tfMaxInput.setEnabled(false);
		tfMinOutputV.setEnabled(false);
		tfMinOutputA.setEnabled(false);
		tfMaxOutputV.setEnabled(false);
		tfMaxOutputA.setEnabled(false);
		tfErrorV.setEnabled(false);
		tfErrorA.setEnabled(false);
		
		tfMinOutputV.setText(String.valueOf(0d));
		tfMinOutputA.setText(String.valueOf(0d));
		tfMaxOutputV.setText(String.valueOf(0d));
		tfMaxOutputA.setText(String.valueOf(0d));
		tfTestV.setText(String.valueOf(analogChannel.valueToVoltage(getParameterByID(WiSensysProtocol.WIS_IEI_DAC_TEST_VALUE).getParameterData16BitSigned())));
		tfTestA.setText(String.valueOf(analogChannel.valueToCurrent(getParameterByID(WiSensysProtocol.WIS_IEI_DAC_TEST_VALUE).getParameterData16BitSigned())));
		tfTestNative.setText(String.valueOf(getParameterByID(WiSensysProtocol.WIS_IEI_DAC_TEST_VALUE).getParameterData16BitSigned()));
		
		tfErrorV.setText(String.valueOf(analogChannel.valueToVoltage(getParameterByID(WiSensysProtocol.WIS_IEI_DAC_ERROR_VALUE).getParameterData16BitSigned())));
		tfErrorA.setText(String.valueOf(analogChannel.valueToCurrent(getParameterByID(WiSensysProtocol.WIS_IEI_DAC_ERROR_VALUE).getParameterData16BitSigned())));

		Object selectedItem = cbDataChannel.getSelectedItem();
		if(selectedItem != null && selectedItem instanceof DataChannel)
		{
			DataChannel channel = (DataChannel) selectedItem;
			// 32-bit boards keep their measurement range in separate parameters; either kind is
			// read as an int and converted to mapped units by nativeToMapped.
			if(analogChannel.is32bit() == true)
			{
				tfMinInput.setText(String.valueOf(nativeToMapped(getParameterByID(WiSensysProtocol.WIS_IEI_MEASURE_VALUE_MIN_32).getParameterValueInt(), channel)));
				tfMaxInput.setText(String.valueOf(nativeToMapped(getParameterByID(WiSensysProtocol.WIS_IEI_MEASURE_VALUE_MAX_32).getParameterValueInt(), channel)));
			}
			else
			{
				tfMinInput.setText(String.valueOf(nativeToMapped(getParameterByID(WiSensysProtocol.WIS_IEI_MEASURE_VALUE_MIN).getParameterValueInt(), channel)));
				tfMaxInput.setText(String.valueOf(nativeToMapped(getParameterByID(WiSensysProtocol.WIS_IEI_MEASURE_VALUE_MAX).getParameterValueInt(), channel)));
			}
			
			// Each DAC bound's raw value fills two fields, converted by the channel once to
			// voltage and once to current.
			tfMinOutputV.setText(String.valueOf(analogChannel.valueToVoltage(getParameterByID(WiSensysProtocol.WIS_IEI_DAC_VALUE_MIN).getParameterData16BitSigned())));
			tfMinOutputA.setText(String.valueOf(analogChannel.valueToCurrent(getParameterByID(WiSensysProtocol.WIS_IEI_DAC_VALUE_MIN).getParameterData16BitSigned())));
			tfMaxOutputV.setText(String.valueOf(analogChannel.valueToVoltage(getParameterByID(WiSensysProtocol.WIS_IEI_DAC_VALUE_MAX).getParameterData16BitSigned())));
			tfMaxOutputA.setText(String.valueOf(analogChannel.valueToCurrent(getParameterByID(WiSensysProtocol.WIS_IEI_DAC_VALUE_MAX).getParameterData16BitSigned())));
			
			tfMinInput.setEnabled(true);
			tfMaxInput.setEnabled(true);
			tfMinOutputV.setEnabled(true);
			tfMinOutputA.setEnabled(true);
			tfMaxOutputV.setEnabled(true);
			tfMaxOutputA.setEnabled(true);
			tfErrorV.setEnabled(true);
			tfErrorA.setEnabled(true);
		}
	}
	
	
	/**
	 * Binds the panel to a channel and must run before save, cancel or the verifiers use the
	 * channel. References come first because every later step reads them, and the field copies are
	 * cleared so fresh clones are taken. Sensors are listed before data channels because that list
	 * comes from the selected sensor, and units and fields come last because they read the
	 * selected data channel. Combo box selection changes also reach actionPerformed, so data
	 * channel and field updates can run more than once during this call.
	 */
	public void UpdatePanel(IOBoardAnalogChannel analogChannel)
	{
		// Store references.
		this.base = analogChannel.getIOBoard().getBase();
		this.analogChannel = analogChannel;
		// The fields start again from the channel's values.
		fieldParameters.clear();
		
    	// Update basestation and analog channel text.
    	lbBaseStation.setText(base.toString());
    	lbAnalogChannel.setText(this.analogChannel.toString());
    	
		// Update table models.
    	table.Update();
    	
		// Put proper information in comboboxes:
		// - Sensor items;
		updateSensors();
		// - Data channels items.
		updateDataChannels();
		
    	// Put proper unit in labels.
		updateUnit();
		
		// Put proper information in fields.
		updateInputFields();
	}

	
	/**
	 * Shows the selected data channel's unit next to both input fields, or "..." when none is
	 * selected. With no data channel the mapping, output and error fields and the data channel
	 * combo box itself are disabled.
	 */
	public void updateUnit()
	{
		String unit = "...";
		boolean enabled = true;
		
		// Retrieve selected data channel.
    	Object selectedItem = cbDataChannel.getSelectedItem();
		if(selectedItem != null && selectedItem instanceof DataChannel)
		{
			DataChannel channel = (DataChannel) selectedItem;
			unit = channel.getUnit();
		}
		else
		{
			enabled = false;
		}
		
    	// Put proper unit in labels and enable/disable fields accordingly.
    	tfErrorA.setEnabled(enabled);
    	tfErrorV.setEnabled(enabled);
    	tfMaxInput.setEnabled(enabled);
    	tfMinInput.setEnabled(enabled);
    	tfMaxOutputA.setEnabled(enabled);
    	tfMaxOutputV.setEnabled(enabled);
    	tfMinOutputA.setEnabled(enabled);
    	tfMinOutputV.setEnabled(enabled);
    	cbDataChannel.setEnabled(enabled);
    	lbInputMinType.setText(unit);
    	lbInputMaxType.setText(unit);
	}
	
	
	/**
	 * Rebuilds the sensor list from the host's sensors with the "not available" text first. The
	 * assigned address comes from the channel's own WIS_IEI_ADDRESS_SHORT parameter, not a field
	 * copy, and the first listed sensor with that address is selected, otherwise the "not
	 * available" entry. Sensors of device type 8, 11, 13 or 14 are left out. An exception is
	 * printed and the list keeps the items added so far.
	 */
	private void updateSensors()
	{
		String naText = new String(Translation.get("na"));
		boolean bSelected = false;
		
		cbSensor.removeAllItems();
		cbSensor.addItem(naText);
		
		try
		{
			WiSensysParameter param = analogChannel.getParameterByID(WiSensysProtocol.WIS_IEI_ADDRESS_SHORT);
			DeviceAddress assignedRSAddress = param.getParameterDataDeviceAddress();
			
			// Iterates over a copy of the host's sensor collection.
			ArrayList<RealtimeSensor> sensors = new ArrayList<RealtimeSensor>(analogChannel.getIOBoard().getBase().getSensors());
			for(RealtimeSensor sensor : sensors)
			{
				// Do not display sensors matching following device types:
				switch(sensor.getDeviceAddress().getDeviceType())
				{
					case 8:
					case 11:
					case 13:
					case 14:
						continue;
				}
				
				cbSensor.addItem(sensor);
				
				if(sensor.getDeviceAddress().isSame(assignedRSAddress) == true && bSelected == false)
				{
					cbSensor.setSelectedItem(sensor);
					bSelected = true;
				}
			}
			
			if(bSelected == false)
			{
				cbSensor.setSelectedItem(naText);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Lists the selected sensor's data channels and selects the one whose index equals the stored
	 * data index, read as an unsigned byte from the field copy of WIS_IEI_MEASURE_DATA_IDX; if
	 * several share that index the last one wins. With no sensor selected the list holds only the
	 * "not available" entry. If channels exist but none matches, the combo box keeps the first
	 * item it selected on its own when that item was added.
	 */
	private void updateDataChannels()
	{
		String naText = new String(Translation.get("na"));
		int index = 0;
		DataChannel dataChannelSelected = null;
		
		cbDataChannel.removeAllItems();
		
		try
		{
			WiSensysParameter param = getParameterByID(WiSensysProtocol.WIS_IEI_MEASURE_DATA_IDX);
			index = param.getParameterData8BitUnsigned();
			
			Object selectedItem = cbSensor.getSelectedItem();
			if(selectedItem != null && selectedItem instanceof RealtimeSensor)
			{
				RealtimeSensor sensor = (RealtimeSensor) selectedItem;
				ArrayList<DataChannel> dataChannels = new ArrayList<DataChannel>(sensor.getDataType().getDataChannels());
				
				for(DataChannel dataChannel : dataChannels)
				{
					cbDataChannel.addItem(dataChannel);
					
					if(dataChannel.getIndex() == index)
					{
						cbDataChannel.setSelectedItem(dataChannel);
						dataChannelSelected = dataChannel;
					}
				}
			}
			
			if(dataChannelSelected == null && cbDataChannel.getItemCount() == 0)
			{
				cbDataChannel.addItem(naText);
				cbDataChannel.setSelectedItem(naText);
			}
			
			// The generic verifiers are reset every time. The min and max input fields get a
			// channel-specific verifier for whichever data channel ends up selected.
			createGenericInputVerifiers();
			
			if(cbDataChannel.getSelectedItem() instanceof DataChannel)
			{
				createInputVerifiers((DataChannel) cbDataChannel.getSelectedItem());
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	
	/**
	 * The output, test and error verifiers do not depend on the data channel, but new instances
	 * replace the old ones on every data channel rebuild.
	 */
	private void createGenericInputVerifiers()
	{
		tfTestV.setInputVerifier(new MyInputVerifierGeneric());
		tfTestA.setInputVerifier(new MyInputVerifierGeneric());
		tfTestNative.setInputVerifier(new MyInputVerifierGeneric());
		tfMinOutputV.setInputVerifier(new MyInputVerifierGeneric());
		tfMinOutputA.setInputVerifier(new MyInputVerifierGeneric());
		tfMaxOutputV.setInputVerifier(new MyInputVerifierGeneric());
		tfMaxOutputA.setInputVerifier(new MyInputVerifierGeneric());
		tfErrorV.setInputVerifier(new MyInputVerifierGeneric());
		tfErrorA.setInputVerifier(new MyInputVerifierGeneric());
	}
	
	
	/**
	 * These verifiers capture the data channel they are created with, so they must be recreated
	 * whenever the selected data channel changes.
	 */
	private void createInputVerifiers(DataChannel dataChannel)
	{
		tfMinInput.setInputVerifier(new MyInputVerifier(dataChannel));
		tfMaxInput.setInputVerifier(new MyInputVerifier(dataChannel));
	}
	
	
	/**
	 * Panel with a table of the parameters of an IO-board analog channel.
	 */
	private class ParameterPanel extends JPanel implements TableModelListener 
	{	
		// UI fields
		private ConfigurationComponentCellEditor cellEditor;
		private ConfigurationComponentCellRenderer cellRenderer;
		private ParameterTableModel model;
		private JScrollPane scrollPane;
		private ConfigurationParameterTable table;
		
		
		/**
		 * With one row and any number of columns, the grid makes its single child, the scroll
		 * pane, fill the panel.
		 */
		public ParameterPanel()
		{
			super(new GridLayout(1, 0));
			initGUI();
		}
				
		
		public void cancelParameters()
		{
			model.cancelParameters();
		}
		
		
		/**
		 * Cells of JComponent-typed columns are drawn and edited by the configuration renderer and
		 * editor; the panel listens to the model but its callback does nothing.
		 */
		public void initGUI()
		{
			model = new ParameterTableModel();
			table  = new ConfigurationParameterTable(model, null);
			scrollPane = new JWTableScrollPane(table);
			cellEditor = new ConfigurationComponentCellEditor();
			cellRenderer = new ConfigurationComponentCellRenderer();
			
			model.setCallSuperForColumnClass();
			
        	table.setDefaultEditor(JComponent.class, cellEditor);
        	table.setDefaultRenderer(JComponent.class, cellRenderer);
        		
	        model.addTableModelListener(this);
        	
	        // Add table to panel.
	      	add(scrollPane);
		}
		
		
		/**
		 * Delegates to the model and passes its exception on; the result counts the parameters
		 * sent to the device.
		 */
		public int saveParameters() throws Exception
		{
			return model.saveParameters();
		}
		
		
		@Override
		public void tableChanged(TableModelEvent e) { }
			
	
		public void Update()
		{
			model.UpdateParameters();
		}
		
		
		/**
		 * Two-column model over clones of the channel's parameters: column 0 shows the parameter
		 * and is read-only, column 1 shows and edits its value. Edits change only the clones;
		 * saveParameters compares each clone with the channel and sends the ones that differ.
		 */
		class ParameterTableModel extends ToolTipTableModel 
		{
		    private final String[] columnNames = { Translation.get("parameter"), Translation.get("value")};
		    /**
		     * Holds the cloned WiSensysParameter rows; filled only by UpdateParameters.
		     */
		    private final Vector<Object> vParamsTable = new Vector<Object>(); 
		    
		    
		    /**
		     * Restores the rows from the channel, then redraws the text fields, which still read
		     * the field copies; when called from actionCancelSettings, UpdatePanel clears those
		     * copies right after.
		     */
		    public void cancelParameters()
		    {
		    	UpdateParameters();
		    	updateInputFields();
		    }
		    
		    
		    @Override
		    public int getColumnCount() { 
		        return columnNames.length;
		    }
	
		    
		    @Override
		    public String getColumnName(int columnIndex) {
		        return columnNames[columnIndex];
		    }
	
		    
		    @Override
		    public int getRowCount() { 
		        return vParamsTable.size();
		    }
		    
			
		    @Override
		    public Object getValueAt(int row, int col) {
		    	Object o = null;
		    	WiSensysParameter param = (WiSensysParameter) vParamsTable.get(row);
		    	
		    	if(col == 0)
		    	{
		    		o = param;
		    		
		    		// For the IO board sensor parameter, show the parameter name of 'Sensor'.
		    		if(param.getParameterID() == 32768)
		    			o = new String(Translation.get("sensor"));
		    	}
		    	else
		    	{
		    		// Value type 2 is boolean, 3 to 6 are integer types.
		    		if(param.getParameterValueType() == 2)
		    			o = param.getParameterValueBoolean();
		    		else if(param.getParameterValueType() == 3 || param.getParameterValueType() == 4 || param.getParameterValueType() == 5 || param.getParameterValueType() == 6)
		    		{
		    			int toDisplay = param.getParameterValueInt();
		    			
		    			// Parameter 16 is displayed as ten times its stored value.
		    			if(param.getParameterID() == 16)
		    			{
		    				// Example: a stored 25 is shown as 250.
		    				toDisplay = toDisplay * 10;
		    			}
		    			
		    			o = toDisplay;
		    		}
		    		else
	    			{
	    				// Value types other than boolean and integer are shown as the parameter's
	    				// data string, and setValueAt ignores edits to them.
	    				o = param.getParameterDataString();
	    			}
		    	}

		    	return o;
		    }	
		    
		    
		    @Override
		    public boolean isCellEditable(int row, int col) {
		    	boolean bCellEditable = true;
		    	
		            
		        // Only the value column is editable.
		        if(col == 0) {
		        	bCellEditable = false;
		        }
		        else {
		        	bCellEditable = true;
		        }
		                
		    	return bCellEditable;
		    }
		    
		    
			/**
			 * Sends in a fixed order: the DAC output range as one paired request, the measurement
			 * range pair for the board's bit width, the error value, the test value, then every
			 * other table row whose value differs from the channel's. The first rejected or
			 * unanswered request throws, so later steps are not sent, while steps confirmed before
			 * it stay applied to the channel. The count adds two per paired request and one per
			 * single one: with all four fixed groups present and one changed row it returns 7.
			 */
			public int saveParameters() throws Exception
			{
				int numOfCommands = 0;
				WiSensysParameter param;
				WiSensysMessage txMsg;
				IOBoardIO io;
				HostDevice host = base;
				IOBoardAnalogChannel analogChannel = PanelConfigurationIOBoardAnalogChannel.this.analogChannel;
				
				// These fixed parameters are the fields' copies, not the table rows. They are what
				// the text field verifiers write into, and they are sent on every save, changed or
				// not.
				WiSensysParameter paramMaxOutputV = getParameterByID(WiSensysProtocol.WIS_IEI_DAC_VALUE_MAX);
				WiSensysParameter paramMinOutputV = getParameterByID(WiSensysProtocol.WIS_IEI_DAC_VALUE_MIN);
				WiSensysParameter paramTestValueV = getParameterByID(WiSensysProtocol.WIS_IEI_DAC_TEST_VALUE);
				WiSensysParameter paramErrorValueV = getParameterByID(WiSensysProtocol.WIS_IEI_DAC_ERROR_VALUE);
				
				io = new IOBoardIO(host.getParameterQueue(), 5, host.getHostDeviceAddress(), host.getBaseDeviceAddress(), host);
				
				// Different mapping parameters for 16bit vs. 32bit IO board.
				WiSensysParameter paramMapAMin, paramMapAMax;
				if(analogChannel.is32bit() == true)
				{
					paramMapAMax = getParameterByID(WiSensysProtocol.WIS_IEI_MEASURE_VALUE_MAX_32);
					paramMapAMin = getParameterByID(WiSensysProtocol.WIS_IEI_MEASURE_VALUE_MIN_32);
				}
				else
				{
					paramMapAMax = getParameterByID(WiSensysProtocol.WIS_IEI_MEASURE_VALUE_MAX);
					paramMapAMin = getParameterByID(WiSensysProtocol.WIS_IEI_MEASURE_VALUE_MIN);
				}
				
				
				// Handle the DAC output range. Reply 33 means success, 32 means failure.
				if(paramMaxOutputV != null && paramMinOutputV != null)
				{
					// One request carries both max and min, and the channel takes both only on
					// confirmation; an error reply is turned into a readable message by
					// WiSensysFunctions.getErrorString.
					txMsg = io.setAnalogPortSettingRequest(analogChannel.getAnalogChannelID(), paramMaxOutputV, paramMinOutputV);
					numOfCommands++;
					numOfCommands++;
					
					if(txMsg != null && txMsg.getCommandID() == WiSensysProtocol.WIS_GENERAL_CFM)
					{
						analogChannel.changeParameter(paramMaxOutputV);
						analogChannel.changeParameter(paramMinOutputV);
					}
					else if(txMsg != null && txMsg.getCommandID() == WiSensysProtocol.WIS_ERROR_CFM)
					{
						String strErrorMessage = WiSensysFunctions.getErrorString(txMsg);	
						throw new Exception(Translation.format("ioboardanalogchannelpanel_error_couldnotsavedac", new String[]{strErrorMessage}));
					}
					else
					{
						String strErrorMessage = Translation.get("invalidornoresponse");
						throw new Exception(Translation.format("ioboardanalogchannelpanel_error_couldnotsavedac", new String[]{strErrorMessage}));
					}
				}
				
				
				// Handle the measurement mapping range.
				if(paramMapAMax != null && paramMapAMin != null)
				{
					if(analogChannel.is32bit() == true)
					{
						txMsg = io.setAnalogPortSettingRequest(analogChannel.getAnalogChannelID(), paramMapAMax, paramMapAMin);
					}
					else
					{
						txMsg = io.setAnalogPortSettingRequest(analogChannel.getAnalogChannelID(), paramMapAMax, paramMapAMin);
					}
					
					numOfCommands++;
					numOfCommands++;
				
					if(txMsg != null && txMsg.getCommandID() == WiSensysProtocol.WIS_GENERAL_CFM)
					{
						analogChannel.changeParameter(paramMapAMax);
						analogChannel.changeParameter(paramMapAMin);
					}
					else if(txMsg != null && txMsg.getCommandID() == WiSensysProtocol.WIS_ERROR_CFM)
					{
						String strErrorMessage = WiSensysFunctions.getErrorString(txMsg);	
						throw new Exception(Translation.format("ioboardanalogchannelpanel_error_couldnotsavemeasurement", new String[]{strErrorMessage}));
					}
					else
					{
						String strErrorMessage = Translation.get("invalidornoresponse");
						throw new Exception(Translation.format("ioboardanalogchannelpanel_error_couldnotsavemeasurement", new String[]{strErrorMessage}));
					}
				}
				
				
				// Handle the error value.
				if(paramErrorValueV != null)
				{
					txMsg = io.setAnalogPortSettingRequest(analogChannel.getAnalogChannelID(), paramErrorValueV);
					numOfCommands++;
					
					if(txMsg != null && txMsg.getCommandID() == WiSensysProtocol.WIS_GENERAL_CFM)
					{
						analogChannel.changeParameter(paramErrorValueV);
					}
					else if(txMsg != null && txMsg.getCommandID() == WiSensysProtocol.WIS_ERROR_CFM)
					{
						String strErrorMessage = WiSensysFunctions.getErrorString(txMsg);	
						throw new Exception(Translation.format("ioboardanalogchannelpanel_error_couldnotsaveerror", new String[]{strErrorMessage}));
					}
					else
					{
						String strErrorMessage = Translation.get("invalidornoresponse");
						throw new Exception(Translation.format("ioboardanalogchannelpanel_error_couldnotsaveerror", new String[]{strErrorMessage}));
					}
				}			
				
				
				// Handle the DAC test value.
				if(paramTestValueV != null)
				{
					txMsg = io.setAnalogPortSettingRequest(analogChannel.getAnalogChannelID(), paramTestValueV);
					numOfCommands++;
					
					if(txMsg != null && txMsg.getCommandID() == WiSensysProtocol.WIS_GENERAL_CFM)
					{
						analogChannel.changeParameter(paramTestValueV);
					}
					else if(txMsg != null && txMsg.getCommandID() == WiSensysProtocol.WIS_ERROR_CFM)
					{
						String strErrorMessage = WiSensysFunctions.getErrorString(txMsg);	
						throw new Exception(Translation.format("ioboardanalogchannelpanel_error_couldnotsavetest", new String[]{strErrorMessage}));
					}
					else
					{
						String strErrorMessage = Translation.get("invalidornoresponse");
						throw new Exception(Translation.format("ioboardanalogchannelpanel_error_couldnotsavetest", new String[]{strErrorMessage}));
					}
				}	
				
				// Handle any additional parameters that are changed.
				for(Object o : vParamsTable)
				{
					param = (WiSensysParameter) o;
					
					// Cases that will not trigger a command.
					switch(param.getParameterID())
					{
						// Parameter 32801 is never sent from the table, even if edited.
						case 32801:
							continue;
					}		
					
					// Cases that have been handled above.
					switch(param.getParameterID())
					{
						case 32803:
						case 32804:
						case 32805:
						case 32806:
						case 32810:
						case 32817:
						case 32828:
						case 32829:
							continue;
					}
					
					// Handle everything else as normal.
					if(param.compareValues(analogChannel.getParameterByID(param.getParameterID())) == false)
					{
						txMsg = io.setAnalogPortSettingRequest(analogChannel.getAnalogChannelID(), param);
						numOfCommands++;
		
						if(txMsg != null && txMsg.getCommandID() == WiSensysProtocol.WIS_GENERAL_CFM)
						{
							analogChannel.changeParameter(param);
						}
						else if(txMsg != null && txMsg.getCommandID() == WiSensysProtocol.WIS_ERROR_CFM)
						{
							String strErrorMessage = WiSensysFunctions.getErrorString(txMsg);	
							throw new Exception(Translation.format("couldnotsavesetting", new String[]{param.toString(), strErrorMessage}));
						}
						else
						{
							String strErrorMessage = Translation.get("invalidornoresponse");
							throw new Exception(Translation.format("couldnotsavesetting", new String[]{param.toString(), strErrorMessage}));
						}
					}
				}

				return numOfCommands;
			}
		    
		    
		    /**
		     * Writes an edited value into the row's clone after checking it against the
		     * parameter's limits; a value that fails the check shows a warning and leaves the
		     * clone as it was. Only column 1 is handled.
		     */
		    @Override
		    public void setValueAt(Object value, int row, int col) { 
		    	if(col != 0)
		    	{
		    		if(col == 1)
		    		{
		    			WiSensysParameter param = (WiSensysParameter) vParamsTable.get(row);
		    			
		    			if(param.getParameterValueType() == 2)
		    			{
		    				boolean bValue = false;
		    				// Boolean.valueOf gives true only for the text "true" in any letter
		    				// case, so any other input becomes false before the limit check.
		    				try { bValue = Boolean.valueOf(String.valueOf(value)).booleanValue(); } catch(Exception e) {};
		    				
							if(param.checkParameterValueBooleanLimits(bValue) == true)
								param.setParameterValueBoolean(bValue);
							else
								JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(), Translation.get("ioboardanalogchannelpanel_dialog_invalidvalue"), Translation.get("error"), JOptionPane.WARNING_MESSAGE, null);
	    				}
		    			else if(param.getParameterValueType() == 3 || param.getParameterValueType() == 4 || param.getParameterValueType() == 5 || param.getParameterValueType() == 6)
		    			{
		    				int i = 0;
		    				try { i = Integer.valueOf(String.valueOf(value)).intValue(); }
		    				catch(Exception e)
		    				{
		    					JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(), Translation.get("ioboardanalogchannelpanel_dialog_invalidvalue"), Translation.get("error"), JOptionPane.WARNING_MESSAGE, null);
		    					return;
		    				}
		    				
		    				// Parameter 16 is displayed as ten times its stored value, so the edit is scaled back.
		    				if(param.getParameterID() == 16)
		    					i = i / 10;
		    				
		    				if(param.checkParameterValueIntegerLimits(i) == true)
		    					param.setParameterValueInt(i);
		    				else
		    					JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(), Translation.get("ioboardanalogchannelpanel_dialog_invalidvalue"), Translation.get("error"), JOptionPane.WARNING_MESSAGE, null);
		    			}
		    			else
		    			{
		    				return;
		    			}
		    			
			    		// Reached after the limit check whether or not the value was accepted; the
			    		// whole table is then redrawn.
			    		vParamsTable.set(row, param);
			    		fireTableDataChanged();
		    		}
		    	}
		    }
		    
		    
		    /**
		     * Rebuilds the rows from clones of the channel's parameters, so table edits never
		     * touch the channel before a confirmed save. Hidden parameters are included only while
		     * WiSensysParameter's static calibration flag is set. A NullPointerException for one
		     * parameter is printed and that parameter is skipped.
		     */
		    public void UpdateParameters() 
		    { 	    	
		    	WiSensysParameter param;
		    		    	
		    	// Empty table.
		    	vParamsTable.clear();
		    	
				for(Object o : PanelConfigurationIOBoardAnalogChannel.this.analogChannel.getParameters())
	    		{
		    		try
					{
		    			param = (WiSensysParameter)o;
	    				Object oClone = param.clone();
	    					    				
	    				switch(param.getParameterID())
	    				{
	    					// Do not include sensor address and data channel parameters:
	    					case 32768:
						    case 32811:
						    	// These two are edited through the combo boxes and written by
						    	// saveSensor and saveChannelID instead.
						    	continue;
	    				}
	    				
	    		        if(param.isParameterValueVisible() == true || WiSensysParameter.bCalibrationEnabled == true)
	    		        	vParamsTable.add(oClone);
					} 
					
	    			catch(NullPointerException e) { e.printStackTrace(); };
	    		}
		    	
	    		fireTableDataChanged();
		    }
		    
		    
	        /**
	         * Uses the column name as tooltip for a valid column index and an empty string for any
	         * other index.
	         */
	        @Override
	        public String getToolTipText(int index)
	        {
	        	String toolTipText;
	        	
	            try {
	                toolTipText = this.columnNames[index];
	            } catch(Exception e) {
	                toolTipText = "";
	            }
	            
	            return toolTipText;
	        }
		}	
	}

	
	/**
	 * Verifier for the output, test and error fields. It normalizes the typed text, converts volts
	 * or current to a raw value with the channel's conversion, stores that in the field copy and
	 * redraws all fields. When it completes it returns true, so focus is never held back because
	 * of a value.
	 */
	class MyInputVerifierGeneric extends InputVerifier
	{
	    public boolean verify(JComponent input) 
	    {
	    	if(input == tfMinOutputV)
	    	{
	    		// Replacing a comma with a dot lets Double.parseDouble read input such as "2,5" as
	    		// 2.5; the cleaned text is written back into the field before it is parsed.
	    		tfMinOutputV.setText(tfMinOutputV.getText().replace(",", "."));
	    		getParameterByID(WiSensysProtocol.WIS_IEI_DAC_VALUE_MIN).setParameterValueInt(analogChannel.voltageToValue(Double.parseDouble(tfMinOutputV.getText())));
	    		inputFieldsChanged();
	    	}
	    	else if(input == tfMaxOutputV)
	    	{
	    		tfMaxOutputV.setText(tfMaxOutputV.getText().replace(",", "."));
	    		getParameterByID(WiSensysProtocol.WIS_IEI_DAC_VALUE_MAX).setParameterValueInt(analogChannel.voltageToValue(Double.parseDouble(tfMaxOutputV.getText())));
	    		inputFieldsChanged();
	    	}
	    	else if(input == tfMinOutputA)
	    	{
	    		tfMinOutputA.setText(tfMinOutputA.getText().replace(",", "."));
	    		// The voltage and current fields of one bound write the same parameter copy, so
	    		// the field edited last decides the stored value, and the redraw shows it in both
	    		// units.
	    		getParameterByID(WiSensysProtocol.WIS_IEI_DAC_VALUE_MIN).setParameterValueInt(analogChannel.currentToValue(Double.parseDouble(tfMinOutputA.getText())));
	    		inputFieldsChanged();
	    	}
	    	else if(input == tfMaxOutputA)
	    	{
	    		tfMaxOutputA.setText(tfMaxOutputA.getText().replace(",", "."));
	    		getParameterByID(WiSensysProtocol.WIS_IEI_DAC_VALUE_MAX).setParameterValueInt(analogChannel.currentToValue(Double.parseDouble(tfMaxOutputA.getText())));
	    		inputFieldsChanged();
	    	}
	    	else if(input == tfTestV)
	    	{
	    		tfTestV.setText(tfTestV.getText().replace(",", "."));
	    		getParameterByID(WiSensysProtocol.WIS_IEI_DAC_TEST_VALUE).setParameterValueInt(analogChannel.voltageToValue(Double.parseDouble(tfTestV.getText())));
	    		inputFieldsChanged();
	    	}
	    	else if(input == tfTestA)
	    	{
	    		tfTestA.setText(tfTestA.getText().replace(",", "."));
	    		getParameterByID(WiSensysProtocol.WIS_IEI_DAC_TEST_VALUE).setParameterValueInt(analogChannel.currentToValue(Double.parseDouble(tfTestA.getText())));
	    		inputFieldsChanged();
	    	}
	    	else if(input == tfTestNative)
	    	{
	    		// The native field takes a whole raw number: both separators are stripped, so
	    		// "1.000" becomes 1000, and checkDACValue is applied to the parsed integer before
	    		// it is stored.
	    		tfTestNative.setText(tfTestNative.getText().replace(",", ""));
	    		tfTestNative.setText(tfTestNative.getText().replace(".", ""));
	    		getParameterByID(WiSensysProtocol.WIS_IEI_DAC_TEST_VALUE).setParameterValueInt(analogChannel.checkDACValue(Integer.parseInt(tfTestNative.getText())));
	    		inputFieldsChanged();
	    	}
	    	else if(input == tfErrorV)
	    	{
	    		tfErrorV.setText(tfErrorV.getText().replace(",", "."));
	    		getParameterByID(WiSensysProtocol.WIS_IEI_DAC_ERROR_VALUE).setParameterValueInt(analogChannel.voltageToValue(Double.parseDouble(tfErrorV.getText())));
	    		inputFieldsChanged();
	    	}
	    	else if(input == tfErrorA)
	    	{
	    		tfErrorA.setText(tfErrorA.getText().replace(",", "."));
	    		getParameterByID(WiSensysProtocol.WIS_IEI_DAC_ERROR_VALUE).setParameterValueInt(analogChannel.currentToValue(Double.parseDouble(tfErrorA.getText())));
	    		inputFieldsChanged();
	    	}
	    	
	        return true;
	    }
	}
	
	
	/**
	 * Verifier for the min and max input fields, bound to the data channel selected when it was
	 * created. It parses the mapped value, converts it with mappedToNative and stores it in the
	 * 32-bit or 16-bit measurement bound copy that matches the board.
	 */
	class MyInputVerifier extends InputVerifier
	{
		private final DataChannel channel;
		
		
		public MyInputVerifier(DataChannel channel)
		{
			this.channel = channel;
		}
		
		
	    public boolean verify(JComponent input) 
	    {
	    	WiSensysParameter param = null;
	    	double mapped;
	    	
	    	if(input == tfMaxInput)
	    	{
	    		// The value is parsed from text with the comma already replaced, and the field is
	    		// then rewritten in the dot form before the redraw.
	    		mapped = Double.parseDouble(tfMaxInput.getText().replace(",", "."));
	    		
		    	if(analogChannel.is32bit() == true)
				{
		    		param = getParameterByID(WiSensysProtocol.WIS_IEI_MEASURE_VALUE_MAX_32);
		    		tfMaxInput.setText(tfMaxInput.getText().replace(",", "."));
					param.setParameterValueInt(mappedToNative(mapped, channel));
		    		inputFieldsChanged();
				}
				else
				{
					param = getParameterByID(WiSensysProtocol.WIS_IEI_MEASURE_VALUE_MAX);
	    			tfMaxInput.setText(tfMaxInput.getText().replace(",", "."));
	    			param.setParameterValueInt(mappedToNative(mapped, channel));
		    		inputFieldsChanged();
				}
	    	}
	    	else if(input == tfMinInput)
	    	{
	    		mapped = Double.parseDouble(tfMinInput.getText().replace(",", "."));
	    		
	    		if(analogChannel.is32bit() == true)
	    		{
	    			param = getParameterByID(WiSensysProtocol.WIS_IEI_MEASURE_VALUE_MIN_32);
	    			tfMinInput.setText(tfMinInput.getText().replace(",", "."));
	    			param.setParameterValueInt(mappedToNative(mapped, channel));
	    			inputFieldsChanged();
	    		}
	    		else
	    		{
	    			param = getParameterByID(WiSensysProtocol.WIS_IEI_MEASURE_VALUE_MIN);
	    			tfMinInput.setText(tfMinInput.getText().replace(",", "."));
	    			param.setParameterValueInt(mappedToNative(mapped, channel));
	    			inputFieldsChanged();
	    		}
	    	}
	    	
	        return true;
	    }
	}		
}
