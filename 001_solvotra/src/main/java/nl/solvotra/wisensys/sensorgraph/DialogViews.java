/*
 * Shows a modal dialog with two sortable tables, one of user-defined graphs and one of
 * user-defined linear equations. Entries can be added, edited by double-click, and, for equations,
 * assigned to sensors. The constructor runs init, which builds the layout and ends by making the
 * modal dialog visible, so construction blocks until the dialog is closed. After opening a child
 * dialog, each action calls updatePanel, which clears both table models and rebuilds them from
 * GraphManager and EquationManager on the event dispatch thread. The add actions also save the
 * conversion configuration and the sensor conversion mapping through SensorGraph's file managers
 * before refreshing.
 */
package nl.solvotra.wisensys.sensorgraph;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.miginfocom.swing.MigLayout;

import nl.solvotra.swing.JWDialog;
import nl.solvotra.swing.JWLabelHTML;
import nl.solvotra.swing.JWTableScrollPane;
import nl.solvotra.swingx.JWTable;
import nl.solvotra.translation.Translation;
import nl.solvotra.wisensys.sensorgraph.equation.Equation;
import nl.solvotra.wisensys.sensorgraph.equation.EquationLinear;
import nl.solvotra.wisensys.sensorgraph.equation.EquationManager;
import nl.solvotra.wisensys.sensorgraph.graph.Graph;
import nl.solvotra.wisensys.sensorgraph.graph.GraphManager;

public class DialogViews extends JWDialog implements MouseListener
{
	private JButton btNewGraph, btNewEquation, btAssign;
	private JWTable graphTable, equationTable;
	/**
	 * Assigned in the constructor before init runs, because init builds the equation table on this
	 * model.
	 */
	private final EquationTableModel equationModel;
	private final GraphTableModel graphModel = new GraphTableModel();
	private JPanel panelGraphs;
	private JPanel panelEquations;

	public DialogViews()
	{
		super(SensorGraph.getSensorGraph(), true);
		this.equationModel = new EquationTableModel();
		// init finishes with setVisible(true) on a modal dialog, so this call returns only once
		// the dialog has been closed.
		this.init();
	}

	private void init()
	{
		super.setTitle(Translation.get("viewpanel_title"));
		super.setLayout(new MigLayout("insets dialog, fill"));
		super.setModal(true);
		super.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		super.setSize(new Dimension(600, 500));
		super.setIconImage(WiSensysIcon.CHART_LINE_EDIT.getImageIcon().getImage());

		this.btNewGraph = new JButton();
		this.btNewEquation = new JButton();

		this.btNewGraph.setText(Translation.get("viewpanel_button_newgraph"));
		this.btNewGraph.setIcon(WiSensysIcon.WAND.getImageIcon());
		this.btNewGraph.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				DialogViews.this.actionAddGraph();
			}
		});
		this.graphTable = new JWTable(this.graphModel, null);
		this.graphTable.setSortable(true);
		this.graphTable.addMouseListener(this);

		this.btNewEquation.setText(Translation.get("viewpanel_button_newequation"));
		this.btNewEquation.setIcon(WiSensysIcon.WAND.getImageIcon());
		this.btNewEquation.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				DialogViews.this.actionAddEquation();
			}
		});
		this.btAssign = new JButton(Translation.get("viewequationeditdialog_button_assign") + "...", WiSensysIcon.ARROW_SWITCH.getImageIcon());
		this.btAssign.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				DialogViews.this.actionAssignSensors();
			}
		});

		this.equationTable = new JWTable(this.equationModel, null);
		this.equationTable.setColumnControlVisible(false);
		this.equationTable.setSortable(true);
		this.equationTable.getTableHeader().setReorderingAllowed(false);
		this.equationTable.addMouseListener(this);
		// Column 3 is the unit column of EquationTableModel; equal minimum and maximum pin it at
		// 100 pixels, so reordering that model's columns would pin a different one.
		this.equationTable.getColumnExt(3).setMinWidth(100);
		this.equationTable.getColumnExt(3).setMaxWidth(100);
		// getSelectedRow returns -1 when nothing is selected, so Assign is enabled only while an
		// equation row is selected.
		this.equationTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{

			@Override
			public void valueChanged(final ListSelectionEvent e)
			{
				DialogViews.this.setAssignControls(DialogViews.this.equationTable.getSelectedRow() >= 0);
			}
		});

		// The refill is only queued here; the tables get their rows once the event thread runs it,
		// which can be after the dialog is shown.
		this.updatePanel();

		final JWTableScrollPane tableScrollPaneGraphs = new JWTableScrollPane(this.graphTable);
		tableScrollPaneGraphs.setPreferredSize(new Dimension(600, 150));

		final JWTableScrollPane tableScrollPaneEquation = new JWTableScrollPane(this.equationTable);
		tableScrollPaneEquation.setPreferredSize(new Dimension(600, 150));

		this.panelGraphs = new JPanel();
		this.panelGraphs.setLayout(new MigLayout());
		this.panelGraphs.setBorder(BorderFactory.createTitledBorder(Translation.get("viewpanel_graphtable_columntitle_graph")));

		this.panelEquations = new JPanel();
		this.panelEquations.setLayout(new MigLayout());
		this.panelEquations.setBorder(BorderFactory.createTitledBorder(Translation.get("viewpanel_equationtable_columntitle_equation")));

		this.panelGraphs.add(tableScrollPaneGraphs, "grow, push, span, wrap");
		// The empty label grows to take the spare width, pushing the button to the right edge of
		// the panel.
		this.panelGraphs.add(new JLabel(" "), "split, span, growx, pushx");
		this.panelGraphs.add(this.btNewGraph, "wrap");

		this.panelEquations.add(tableScrollPaneEquation, "grow, push, span, wrap");
		this.panelEquations.add(new JLabel(" "), "split, span, growx, pushx");
		this.panelEquations.add(this.btAssign, "");
		this.panelEquations.add(this.btNewEquation, "");

		add(new JWLabelHTML(Translation.get("viewpanel_helptip")), "span, growx, wrap");

		super.add(this.panelGraphs, "grow, push, span, wrap");
		super.add(this.panelEquations, "grow, push, span, wrap");

		// The cancel action handed to JWDialog closes the dialog by disposing it, the same as the
		// window close operation set above.
		super.setCancelAction(new AbstractAction()
		{
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				DialogViews.this.dispose();
			}
		});

		// Starts disabled because no equation row is selected yet; the selection listener turns it
		// on.
		setAssignControls(false);
		super.pack();
		super.setLocationRelativeTo(SensorGraph.getSensorGraph());
		super.setVisible(true);
	}

	/**
	 * Queues the refill with invokeLater, so the models are changed on the event dispatch thread
	 * whichever thread calls this; the full data change that follows also clears the current table
	 * selection.
	 */
	public void updatePanel()
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				DialogViews.this.populateGraphList();
				DialogViews.this.populateConversionList();
			}
		});
	}

	/**
	 * Rebuilds the graph rows from scratch from GraphManager.getGraphs(1), leaving out default
	 * graphs, then fires a full data change so the table rereads every row.
	 */
	private void populateGraphList()
	{
		this.graphModel.getData().clear();
		for (final Graph g : GraphManager.getGraphs(1))
		{
			if (!g.isDefault())
			{
				this.graphModel.getData().add(g);
			}
		}
		this.graphModel.fireTableDataChanged();
	}

	/**
	 * Like populateGraphList, but keeps only equations that are EquationLinear and not default,
	 * since the model holds EquationLinear rows.
	 */
	private void populateConversionList()
	{
		this.equationModel.getData().clear();
		for (final Equation e : EquationManager.getEquations(1))
		{
			if (e instanceof EquationLinear && !e.isDefault())
			{
				this.equationModel.getData().add((EquationLinear) e);
			}
		}
		this.equationModel.fireTableDataChanged();
	}

	/**
	 * The selected view row is mapped to its model index because sorting can reorder the view; the
	 * list lookup sits in a try, so an index outside the list skips the edit and the tables are
	 * still refreshed.
	 */
	private void actionEditGraph()
	{
		final int row = this.graphTable.getSelectedRow();
		final int selectedRow = this.graphTable.convertRowIndexToModel(row);

		try
		{
			final Graph g = this.graphModel.getData().get(selectedRow);
			if (!g.isDefault())
			{
				new DialogViewGraphEdit(g);
			}
		}
		catch (final Exception e)
		{
			// no selection
		}

		this.updatePanel();
	}

	/**
	 * Opens the graph editor with null rather than an existing graph, then saves the conversion
	 * configuration and sensor mapping and refreshes the tables.
	 */
	private void actionAddGraph()
	{
		new DialogViewGraphEdit(null);
		SensorGraph.FILE_MANAGER_CONVERSION_CONFIG.saveConversions();
		SensorGraph.FILE_MANAGER_CONVERSION_MAPPING.saveSensorConversions();
		this.updatePanel();
	}

	private void actionAddEquation()
	{
		new DialogViewConversionEdit(null);
		SensorGraph.FILE_MANAGER_CONVERSION_CONFIG.saveConversions();
		SensorGraph.FILE_MANAGER_CONVERSION_MAPPING.saveSensorConversions();
		this.updatePanel();
	}

	/**
	 * Same steps as actionEditGraph, applied to the equation table and the conversion editor.
	 */
	private void actionEditEquation()
	{
		final int row = this.equationTable.getSelectedRow();
		final int selectedRow = this.equationTable.convertRowIndexToModel(row);

		try
		{
			final EquationLinear c = this.equationModel.getData().get(selectedRow);
			if (!c.isDefault())
			{
				new DialogViewConversionEdit(c);
			}
		}
		catch (final Exception e)
		{
			// no selection
		}

		this.updatePanel();
	}

	/**
	 * Opens the sensor assignment dialog for the selected equation, but only once SensorGraph's
	 * network reports ready; an index outside the list is swallowed as in the edit actions.
	 */
	private void actionAssignSensors()
	{
		final int row = this.equationTable.getSelectedRow();
		final int selectedRow = this.equationTable.convertRowIndexToModel(row);

		try
		{
			final EquationLinear c = this.equationModel.getData().get(selectedRow);
			if (!SensorGraph.getNetwork().isReady())
			{
				JOptionPane.showMessageDialog(DialogViews.this, Translation.get("waituntilsystemready"), Translation.get("error"), JOptionPane.ERROR_MESSAGE);
				return;
			}
			if (c != null)
			{
				new DialogViewConversionSensor(c);
			}
		}
		catch (final Exception e)
		{
			// no selection
		}

		this.updatePanel();
	}

	private void setAssignControls(final boolean exists)
	{
		this.btAssign.setEnabled(exists);
	}

	/**
	 * Only double-clicks react: one in the graph table edits the selected graph, one in the
	 * equation table edits the selected equation, and single clicks are ignored.
	 */
	@Override
	public void mouseClicked(final MouseEvent e)
	{
		if (e.getSource() == this.graphTable)
		{
			if (e.getClickCount() == 2)
			{
				this.actionEditGraph();
			}
		}
		else if (e.getSource() == this.equationTable)
		{
			if (e.getClickCount() == 2)
			{
				this.actionEditEquation();
			}
		}
	}

	/**
	 * The remaining MouseListener methods are required by the interface and do nothing.
	 */
	@Override
	public void mousePressed(final MouseEvent e)
	{

	}

	@Override
	public void mouseReleased(final MouseEvent e)
	{
	}

	@Override
	public void mouseEntered(final MouseEvent e)
	{

	}

	@Override
	public void mouseExited(final MouseEvent e)
	{
	}

}
