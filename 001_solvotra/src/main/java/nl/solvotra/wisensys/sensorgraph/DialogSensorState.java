/*
 * Shows a window listing each sensor of one base with its parent device and the two state flags
 * the sensor reports, refreshed on demand. actionShowSensorStates hands the work to the base's
 * executor. showSensorStatus then queries sensors one by one off the event thread and posts each
 * table change back to it with invokeLater. The table model's data is only changed from those
 * posted tasks.
 */
package nl.solvotra.wisensys.sensorgraph;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

import nl.solvotra.swing.JWTableScrollPane;
import nl.solvotra.swingx.JWTable;
import nl.solvotra.translation.Translation;
import nl.solvotra.wisensys.protocol.WiSensysMessage;
import nl.solvotra.wisensys.protocol.WiSensysParameter;
import nl.solvotra.wisensys.protocol.WiSensysProtocol;
import nl.solvotra.wisensys.protocol.deviceaddress.DeviceAddress;
import nl.solvotra.wisensys.sensorgraph.io.BaseIO;

public class DialogSensorState extends JFrame
{
	final private Base base;
	final private ModelSensorState model;
	private JWTable table;
	private JButton buttonRefresh;
	
	public DialogSensorState(final Base base)
	{
		this.base = base;
		
		model = new ModelSensorState();
		
		init();
		
		// The window is already visible before the first query starts, so rows appear as answers
		// arrive.
		actionShowSensorStates();
	}

	private void init()
	{
		setLayout(new MigLayout("insets dialog, fill"));

		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		
		setTitle(Translation.format("sensorstatedialog_title", new String[] { base.toString() }));
		
		setIconImage(WiSensysIcon.APPLICATION_FORM_MAGNIFY.getImageIcon().getImage());
		
		buttonRefresh = new JButton(Translation.get("refresh"), WiSensysIcon.ARROW_REFRESH.getImageIcon());
		buttonRefresh.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				actionShowSensorStates();
			}
		});
		
		table = new JWTable(model, null);
		table.setSortable(true);
		
		final JWTableScrollPane scrollpane = new JWTableScrollPane(table);
		scrollpane.setPreferredSize(new Dimension(500, 500));
		
		add(scrollpane, "grow, push, span, wrap");
		
		add(new JLabel(" "), "skip, growx, pushx");
		add(buttonRefresh, "");
		
		getRootPane().setDefaultButton(buttonRefresh);

		pack();
		
		setLocationRelativeTo(SensorGraph.getSensorGraph());
		
		setVisible(true);
	}
	
	private void showSensorStatus()
	{
		
		// Posted tasks run in order, so the table is cleared and Refresh disabled before any row
		// is added, and Refresh is enabled again only after the last row.
		SwingUtilities.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				model.getData().clear();
				model.fireTableDataChanged();
				setControlsState(true);
			}
		});
		
		// Iterates a copy so the base's own list is not walked during the slow per-sensor
		// requests.
		final ArrayList<RealtimeSensor> sensors = new ArrayList<RealtimeSensor>(base.getSensors());

		for (final RealtimeSensor sensor : sensors)
		{
			// Blocking request; running it here on the executor keeps the window responsive.
			final SensorState state = getSensorState(sensor);
			
			SwingUtilities.invokeLater(new Runnable()
			{
				@Override
				public void run()
				{
					model.getData().add(state);
					model.fireTableDataChanged();
				}
			});
			
		}
		
		SwingUtilities.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				model.fireTableDataChanged();
				setControlsState(false);
			}
		});
	}
	
	private SensorState getSensorState (final RealtimeSensor sensor)
	{
		final BaseIO io = new BaseIO(base.getBaseIOQueue(), 2, base.getHostDeviceAddress(), base.getBaseDeviceAddress(), base);

		final DeviceAddress parent = getParent(sensor);
		
		final WiSensysMessage response = io.getSensorStateRequest(sensor.getDeviceAddress());
		
		// Each flag stays null when there is no answer, the answer has another command ID or that
		// parameter is absent, and SensorState receives the null.
		Boolean devicestate = null, configstate = null;
		
		if (response != null && response.getCommandID() == 0xA9)
		{
			final WiSensysParameter par1 = response.getParameterByID(WiSensysProtocol.WIS_IEI_SENSOR_BROADCAST);
			final WiSensysParameter par2 = response.getParameterByID(WiSensysProtocol.WIS_IEI_SENSOR_STATE);
			
			if (par1 != null)
				devicestate = par1.getParameterValueBoolean();
			
			if (par2 != null)
				configstate = par2.getParameterValueBoolean();
		}
		
		final SensorState state = new SensorState(sensor, parent, configstate, devicestate);
		
		return state;
	}
	
	private DeviceAddress getParent (final RealtimeSensor sensor)
	{
		DeviceAddress parent = null;
		
		try
		{
			parent = base.getParentDevice(sensor, sensor.getDeviceAddress());
		}
		catch (Exception e)
		{
			// A failed lookup yields a null parent rather than dropping the sensor's row.
			parent = null;
		}
		
		return parent;
	}
	
	private void setControlsState(boolean busy)
	{
		// busy true disables Refresh while a scan is posting its rows.
		buttonRefresh.setEnabled(!busy);		
	}
	
	private void actionShowSensorStates()
	{
		base.getExecutorService().execute(new Runnable()
		{
			@Override
			public void run()
			{
				showSensorStatus();
			}
		});
	}
}
