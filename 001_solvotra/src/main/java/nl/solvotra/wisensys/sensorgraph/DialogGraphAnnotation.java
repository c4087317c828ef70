/*
 * Lets the user type a note for one point of a channel's graph and stores it. x is the point's
 * time in epoch milliseconds and y its value; the title shows that time. OK calls save, which adds
 * the annotation to the channel in memory, writes it to the database and schedules a graph redraw.
 * The Cancel button and the dialog's cancel action close it without saving.
 */
package nl.solvotra.wisensys.sensorgraph;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

import nl.solvotra.swing.JWDialog;
import nl.solvotra.swing.JWLabelHTML;
import nl.solvotra.swing.MyJButtonCancel;
import nl.solvotra.swing.MyJButtonSave;
import nl.solvotra.translation.Translation;
import nl.solvotra.wisensys.sensorgraph.datachannel.DataChannel;

public class DialogGraphAnnotation extends JWDialog
{
	private final DataChannel dataChannel;
	/**
	 * Time of the annotated point in epoch milliseconds, cast to long wherever a Date or database
	 * timestamp is needed.
	 */
	private final double x;
	private final double y;
	
	private JTextField tfText;
	private JButton btOK;
	private JButton btCancel;

	public DialogGraphAnnotation(DataChannel dataChannel, double x, double y)
	{
		super(SensorGraph.getSensorGraph(), true);

		this.dataChannel = dataChannel;
		this.x = x;
		this.y = y;
		
		init();
	}

	private void init()
	{
		setTitle(Translation.format("graphannotationdialog_title", new String[] { dataChannel.getDataType().getSensor().getFriendlyName(), dataChannel.getTitle() }) + " @ " + PHPDateFormat.formatDateTime(new Date((long) x)));
		setResizable(false);
		// Width at least 400, with height 0 so pack decides the height.
		setMinimumSize(new Dimension(400, 0));
		setLayout(new MigLayout("fill, insets dialog"));

		tfText = new JTextField();

		btOK = new MyJButtonSave();
		btOK.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				actionSave();
			}
		});
		btCancel = new MyJButtonCancel();
		btCancel.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				dispose();
			}
		});

		add(new JWLabelHTML(Translation.format("graphannotationdialog_header", new String[] { dataChannel.getTitle(), dataChannel.getDataType().getSensor().getFriendlyName() })), "growx, span, wrap");
		add(tfText, "span, growx, pushx, wrap");

		add(btOK, "split 2, span, right, tag ok");
		add(btCancel, "right, tag cancel");

		setCancelAction(new AbstractAction()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				dispose();
			}
		});

		// Pressing Enter triggers OK.
		getRootPane().setDefaultButton(btOK);

		// pack runs before centering, so the position uses the packed size.
		pack();
		setLocationRelativeTo(SensorGraph.getSensorGraph());
		setVisible(true);
	}

	private void actionSave()
	{
		// The dialog closes only when save reports success; otherwise it stays open with the text.
		if (save(dataChannel, tfText.getText(), x, y))
			dispose();
	}
	
	public boolean save(DataChannel dataChannel, String text, double x, double y)
	{
		// The text is stored exactly as typed, including empty text.
		dataChannel.addPointerAnnotation(text, new Date((long) x), x, y);
		
		// A channel with a parent has the note stored under the parent's database channel id; any
		// other channel uses its own id.
		if (dataChannel.getParentDataChannel() != null)
			SensorGraph.getSensorGraph().getDB().logSaveUserAnnotation((long) x, text, dataChannel.getParentDataChannel().getDbDataChannelID());
		else
			SensorGraph.getSensorGraph().getDB().logSaveUserAnnotation((long) x, text, dataChannel.getDbDataChannelID());

		// The redraw is queued on the event thread after the note is stored. Any exception there
		// is ignored, so the note stays saved whatever the refresh does.
		SwingUtilities.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					SensorGraph.getNetwork().getProcGraph().updateGraphs(true);
				}
				catch (Exception e)
				{
					// Don't do anything
				}
			}
		});

		return true;
	}
}
