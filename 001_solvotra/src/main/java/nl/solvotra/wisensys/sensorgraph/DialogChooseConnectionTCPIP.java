package nl.solvotra.wisensys.sensorgraph;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.miginfocom.swing.MigLayout;

import nl.solvotra.swing.JWDialog;
import nl.solvotra.swing.JWLabelHTML;
import nl.solvotra.swing.JWTableScrollPane;
import nl.solvotra.swing.MyJButtonCancel;
import nl.solvotra.swingx.JWTable;
import nl.solvotra.translation.Translation;
import nl.solvotra.wisensys.sensorgraph.communication.connection.tcpip.ConnectionTCPIPSlow;

/**
 * Dialog for connection via TCP/IP
 */
public class DialogChooseConnectionTCPIP extends JWDialog
{
	/**
	 * Return value in case of cancelled
	 */
	public static final int CANCELLED = 0;

	/**
	 * Return value in case an connection is selected 
	 */
	public static final int CONNECTION_SELECTED = 1;

	/**
	 * Return value in case an connection is already in use
	 */
	public static final int CONNECTION_ALREADY_EXISTS = 3;

	/**
	 * The selected action
	 */
	private int action = -1;

	/**
	 * The button to connect to an TcpIp address
	 */
	private JButton btCancel, btUseTCPIPAddress;

	/**
	 * The connection string
	 */
	private String connectionString = null;

	/**
	 * The text field used for the TCPIP address
	 */
	private JTextField tfTCPIPAddress;

	/**
	 * The table with the found bases (broadcast)
	 */
	private JWTable tableTCPIPBases;

	/**
	 * The model for the TCPIP bases
	 */
	private ModelTCPIPHostDevices modelTCPIPBases;

	/**
	 * The panel with th found bases
	 */
	private JPanel panelFound;

	/**
	 * The label with searching information
	 */
	private JLabel labelLoading;

	/**
	 * Constructor 
	 * @param base the connection
	 * @param connectionString the connection string
	 * @param modal whether the dialog is modal
	 */
	public DialogChooseConnectionTCPIP(Base base, String connectionString, boolean modal)
	{
		// The main SensorGraph window is the owner, and the dialog is always created modal.
		super(SensorGraph.getSensorGraph(), true);
		this.connectionString = connectionString;

		// The label must exist before initGUI, because initGUI places it in panelFound.
		labelLoading = new JLabel(Translation.get("connectiondialog_label_searching"));
		labelLoading.setForeground(Color.RED);

		// initGUI must run before setInitialData, which writes into the text field that initGUI
		// creates.
		initGUI();

		setInitialData();

		// init the list with data
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// The search runs on its own thread, so the event thread stays free while it
				// blocks.
				searchBases();
			}
		}).start();
	}

	/**
	 * Sent when connect via TCPIP button is pressed
	 */
	private void actionOpen()
	{
		// read the connection string

		connectionString = tfTCPIPAddress.getText();

		// Only an exactly empty field is rejected. The dialog stays open and action keeps its
		// previous value.
		if (connectionString.equals(""))
		{
			// empty address
			JOptionPane.showMessageDialog(this, Translation.get("connectiondialog_dialog_invalidaddress"), Translation.get("error"), JOptionPane.ERROR_MESSAGE);
			return;
		}

		// connection selected
		try
		{
			if (SensorGraph.getApplicationSettings().getStringProp(Settings.Application.BASEPORT).contains(connectionString + ";"))
			{
				// connection exists
				action = CONNECTION_ALREADY_EXISTS;
			}
			else
			{
				action = CONNECTION_SELECTED;
			}
		}
		catch (Exception ex)
		{
			// If the setting cannot be read, the address is treated as a new connection.
			action = CONNECTION_SELECTED;
		}

		// make the dialog non-visible
		setVisible(false);
	}

	/**
	 * Sent when cancel button is pressed
	 */
	private void actionCancel()
	{
		// action is cancelled
		action = CANCELLED;
		// hide the dialog
		setVisible(false);
	}

	/**
	 * Returns the connection string
	 * @return the connection string
	 */
	public String getConnectionString()
	{
		// After actionOpen this is the text that was in the field, even if the dialog was
		// cancelled afterwards. Before any actionOpen it is the constructor argument.
		return connectionString;
	}

	/**
	 * Init the GUI
	 */
	private void initGUI()
	{
		// set MIG layout

		setLayout(new MigLayout("fill, insets dialog, pack"));

		// set some other stuff

		setTitle(Translation.get("connectiondialog_title"));

		setResizable(false);

		// Width is at least 400. A height of 0 leaves the height to pack.
		setMinimumSize(new Dimension(400, 0));

		// Being modal lets showConnectionDialog block in setVisible until the dialog is hidden.
		setModal(true);

		// init the buttons
		btUseTCPIPAddress = new JButton(Translation.get("connectiondialog_button_use"), WiSensysIcon.ACCEPT.getImageIcon());
		btUseTCPIPAddress.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				actionOpen();
			}
		});

		btCancel = new MyJButtonCancel();
		btCancel.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				actionCancel();
			}
		});

		// textfield
		tfTCPIPAddress = new JTextField();

		// the table
		modelTCPIPBases = new ModelTCPIPHostDevices();
		tableTCPIPBases = new JWTable(modelTCPIPBases, null);

		// add selection listener
		tableTCPIPBases.getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			@Override
			public void valueChanged(ListSelectionEvent event)
			{
				// Selecting a row only copies its address into the text field. The user still has
				// to press the use button.
				actionRowSelected();
			}
		});

		// setup the panel
		panelFound = new JPanel();
		panelFound.setBorder(BorderFactory.createTitledBorder(Translation.get("connectiondialog_label_foundbasestations")));
		panelFound.setLayout(new MigLayout());

		// add the scroll pane for the table
		JWTableScrollPane scrollTable = new JWTableScrollPane(tableTCPIPBases);
		// Limits the height of the found-bases table to 100 pixels.
		scrollTable.setMaximumSize(new Dimension(400, 100));

		// add the label to the found stations
		panelFound.add(labelLoading, "span, growx, pushx, wrap");

		// add the table to the panel
		panelFound.add(scrollTable, "span, growx, pushx, wrap");

		// add all to the normal panel

		add(new JWLabelHTML(Translation.get("connectiondialog_label_tcpipdescription")), "span, growx, wrap");

		add(tfTCPIPAddress, "span, growx, wrap");

		add(panelFound, "span, grow, wrap");

		// This empty growing label pushes the two buttons to the right edge.
		add(new JLabel(""), "growx, split, span");

		add(btUseTCPIPAddress, "");
		add(btCancel, "");

		// make the button of the dialog cancel

		setCancelAction(new AbstractAction()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				actionCancel();
			}
		});

		// set the default button
		getRootPane().setDefaultButton(btUseTCPIPAddress);

		// do a pack
		pack();

		// layout this
		setLocationRelativeTo(SensorGraph.getSensorGraph());
	}

	/**
	 * Sent when a row is selected in the table
	 */
	public void actionRowSelected()
	{
		// update the TcpIp address panel with the address

		int selRow = tableTCPIPBases.getSelectedRow();

		// getSelectedRow is -1 when nothing is selected, for example when the selection is
		// cleared.
		if (selRow >= 0)
		{
			try
			{
				// If the lookup or the cast fails, the stack trace is printed and the text field
				// is left unchanged.
				BroadcastHostDevice hd = modelTCPIPBases.getData().get(selRow);

				if (hd != null)
					tfTCPIPAddress.setText(hd.address.getHostAddress());
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sets the data from the connection string
	 */
	private void setInitialData()
	{
		// check whether it is an valid connection string

		if (ConnectionTCPIPSlow.isValidIPAddress(connectionString))
		{
			// set the connection string
			tfTCPIPAddress.setText(connectionString);
		}
		else
		{
			// invalid connection string
			Debug.println("No connection string specified", Debug.DEBUG_MASK_COMMUNICATION);
		}
	}

	/**
	 * Display the connection dialog
	 * @return {@link #CONNECTION_SELECTED}, {@link #CONNECTION_ALREADY_EXISTS}, {@link #CANCELLED}, or -1 if the dialog was closed otherwise
	 */
	public int showConnectionDialog()
	{
		// Blocks here because the dialog is modal. action is only read after actionOpen,
		// actionCancel or a close has hidden it.
		setVisible(true);

		return action;
	}

	/**
	 * Searches the bases
	 */
	private void searchBases()
	{
		// detect the bases
		final ArrayList<BroadcastHostDevice> listDevices = new ArrayList<BroadcastHostDevice>(BasestationDetector.searchBasestationsTCPIP());

		// show the done label
		SwingUtilities.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				// Queued before the table refresh, so on the event thread the label changes first.
				labelLoading.setText(Translation.get("connectiondialog_label_done"));
				labelLoading.setForeground(MyColor.DARK_GREEN);
			}
		});

		// fire the write event to the GUI
		SwingUtilities.invokeLater(new Runnable()
		{
			// The devices were added to the model without notification. This single event makes
			// the table show all of them at once.
			@Override
			public void run()
			{
				// update the model
				for (final BroadcastHostDevice device : listDevices)
				{
					// add the new data to the model
					modelTCPIPBases.getData().add(device);
				}

				// fire the event
				modelTCPIPBases.fireTableDataChanged();
			}
		});
	}
}
