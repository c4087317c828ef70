/*
 * Shows a dialog that lists the stored reports and lets the user add, edit or remove them, or
 * write the selected one to a PDF for a chosen reference date. Reports come from ReportFileManager
 * and go into the list model, each wrapped in a DialogReportManagerItem. Every add, edit or remove
 * rebuilds the full report list from the model, saves it as a whole and then reloads it from
 * storage, so the list shows what was saved. The list selection controls which buttons are
 * enabled, and each handler acts only on the selected item.
 */
package nl.solvotra.wisensys.sensorgraph;

import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.AbstractAction;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.miginfocom.swing.MigLayout;

import nl.solvotra.swing.JWDateSpinner;
import nl.solvotra.swing.JWDialog;
import nl.solvotra.swing.JWInformationPanel;
import nl.solvotra.swing.JWSeparator;
import nl.solvotra.swing.MyJButtonEdit;
import nl.solvotra.swing.MyJButtonNew;
import nl.solvotra.swing.MyJButtonRemove;
import nl.solvotra.translation.Translation;
import nl.solvotra.utilities.SystemUtilities;
import nl.solvotra.wisensys.sensorgraph.report.Report;
import nl.solvotra.wisensys.sensorgraph.report.ReportFileManager;
import nl.solvotra.wisensys.sensorgraph.report.ReportGenerator;

/**
 * Handles its own button clicks through actionPerformed, which picks the action by comparing the
 * event source with each button field.
 */
public class DialogReportManager extends JWDialog implements ActionListener {

	/**
	 * Holds DialogReportManagerItem wrappers; it is typed as Object, so every handler checks
	 * instanceof before reading the wrapped report.
	 */
	private DefaultListModel<Object> modelReports = new DefaultListModel<Object>();

	private JList<Object> listReports;

	private JButton buttonAddReport;
	private JButton buttonRemoveSelected;
	private JButton buttonEditSelected;
	private JButton buttonGenerateSelected;
	private JButton buttonGenerateSelectedReference;
	private JWDateSpinner spinnerReferenceDate;

	/**
	 * The second super argument is true, and init builds, packs and shows the dialog, so
	 * constructing this object is all a caller does to open it.
	 */
	public DialogReportManager() {
		super(SensorGraph.getSensorGraph(), true);
		init();
	}

	private void init() {

		JWInformationPanel infopanel;
		
		infopanel = new JWInformationPanel(
				null,
				Translation.get("framereportmanager_label_referencedate"),
				Translation.get("framereportmanager_label_referencedateexplenation")
				);
		
		this.setLayout(new MigLayout("fill, pack"));
		this.setMinimumSize(new Dimension(300, 200));
		this.setDefaultCloseOperation(JWDialog.DISPOSE_ON_CLOSE);
		this.setTitle(Translation.get("framereportmanager_title"));
		this.setResizable(false);

		// Single selection means getSelectedValue names exactly one report for the edit, remove
		// and generate actions.
		listReports = new JList<Object>(modelReports);
		listReports.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		listReports.addListSelectionListener(new ListSelectionListener() {

			public void valueChanged(ListSelectionEvent e) {
				// Adjusting events fire while the selection is still being dragged; skipping them
				// updates the buttons once, for the final selection.
				if (!e.getValueIsAdjusting()) {
					actionSelectionChanged();
				}
			}
		});

		listReports.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getSource() == listReports) {
					// A double-click runs the same edit action as the edit button, on the item the
					// click selected.
					if (e.getClickCount() == 2) {
						actionEditReport();
					}
				}
			}
		});

		buttonAddReport = new MyJButtonNew();
		buttonAddReport.addActionListener(this);

		buttonRemoveSelected = new MyJButtonRemove();
		buttonRemoveSelected.addActionListener(this);

		buttonEditSelected = new MyJButtonEdit();
		buttonEditSelected.addActionListener(this);

		buttonGenerateSelected = new JButton(Translation.get("framereportmanager_button_generate"), WiSensysIcon.COG.getImageIcon());
		buttonGenerateSelected.addActionListener(this);
		
		// Shares its label and icon with buttonGenerateSelected; actionPerformed sends this one
		// the spinner's calendar instead of the current time.
		buttonGenerateSelectedReference = new JButton(Translation.get("framereportmanager_button_generate"), WiSensysIcon.COG.getImageIcon());
		buttonGenerateSelectedReference.addActionListener(this);
		
		spinnerReferenceDate = new JWDateSpinner(0);
		
		
		// The list spans the full width at a fixed height of 400; the empty growx label below
		// pushes the edit and remove buttons to the right, away from Add.
		add(new JScrollPane(listReports), "span, grow, height 400!, wrap");
		add(buttonAddReport, "span, split");
		add(new JLabel(""), "growx");
		add(buttonEditSelected, "");
		add(buttonRemoveSelected, "wrap");
		
		add(new JWSeparator(), "span, split, growx, wrap");
		
		// The empty label that grows takes up the left side, so the reference-date label, spinner
		// and generate button sit on the right.
		add(new JLabel(""), "span, split, growx");
		add(new JLabel(Translation.get("framereportmanager_label_referencedate") + ": "), "");
		add(spinnerReferenceDate,"");
		add(buttonGenerateSelectedReference, "wrap");

		add(infopanel, "width 450px!");

		this.setCancelAction(new AbstractAction() {
			public void actionPerformed(ActionEvent evt) {
				dispose();
			}
		});

		// Runs before any item is selected, so every selection-dependent control starts disabled;
		// reloadReports then fills the list without selecting anything.
		actionSelectionChanged();
		reloadReports();

		// Enter in the dialog triggers Add, the one action that needs no selection.
		getRootPane().setDefaultButton(buttonAddReport);
		pack();
		setLocationRelativeTo(SensorGraph.getSensorGraph());
		setVisible(true);
	}

	/**
	 * Enables the generate, edit and remove buttons and the date spinner together, and only while
	 * an item is selected.
	 */
	private void actionSelectionChanged() {
		Object selected = listReports.getSelectedValue();

		buttonGenerateSelected.setEnabled(selected != null);
		buttonGenerateSelectedReference.setEnabled(selected != null);
		buttonRemoveSelected.setEnabled(selected != null);
		buttonEditSelected.setEnabled(selected != null);
		spinnerReferenceDate.setEnabled(selected != null);
	}

	public void actionPerformed(ActionEvent evt) {
		if (evt.getSource() == buttonAddReport) {
			actionAddReport();
		} else if (evt.getSource() == buttonRemoveSelected) {
			actionRemoveSelected();
		} else if (evt.getSource() == buttonGenerateSelected) {
			actionGenerateSelected();
		} else if (evt.getSource() == buttonGenerateSelectedReference) {
			// Passes the spinner's calendar, so the report is built for that reference date rather
			// than for now.
			actionGenerateSelected(spinnerReferenceDate.getCalendar());
		} else if (evt.getSource() == buttonEditSelected) {
			actionEditReport();
		}
	}

	/**
	 * The confirmation is asked first; the reports are rewritten only when the selection is an
	 * item and the answer is Yes.
	 */
	private void actionRemoveSelected() {
		ArrayList<Report> reports = new ArrayList<Report>();
		Object[] temp;
		Object o;
		Object selected = listReports.getSelectedValue();
		int options = JOptionPane.showConfirmDialog(this, Translation.get("framereportmanager_dialog_areyousuretoremove_text"),
				Translation.get("areyousure"), JOptionPane.YES_NO_OPTION);
		if (selected instanceof DialogReportManagerItem) {
			Report sRep = ((DialogReportManagerItem) selected).report;
			if (options == JOptionPane.YES_OPTION) {

				temp = modelReports.toArray();
				for (int i = 0; i < temp.length; i++) {
					o = temp[i];
					if (o instanceof DialogReportManagerItem) {
						Report rep = ((DialogReportManagerItem) o).report;
						// Matches by equals rather than by list position, so every stored report
						// equal to the selected one is left out of the saved list.
						if (!rep.equals(sRep)) {
							reports.add(rep);
						}
					}
				}

				try {
					ReportFileManager.getInstance().saveReports(reports);
				} catch (Exception e) {
					e.printStackTrace();
					JOptionPane.showMessageDialog(this, Translation.get("error") + ": " + e.getLocalizedMessage(), Translation.get("error"), JOptionPane.ERROR_MESSAGE);
				}
				// Reloads even after a failed save, so the list goes back to what storage actually
				// holds.
				reloadReports();
			}
		}

	}
	
	/**
	 * Generates the report with the current date and time as its reference.
	 */
	private void actionGenerateSelected() {
		actionGenerateSelected(Calendar.getInstance());
	}

	/**
	 * Asks for a target file, lets ReportGenerator write the PDF there, then offers to open the
	 * file it returned. Any exception from generation is shown as an error message.
	 */
	private void actionGenerateSelected(Calendar date) {
		Desktop desktop = null;
		if (Desktop.isDesktopSupported()) {
		    desktop = Desktop.getDesktop();
		}

		Object selected = listReports.getSelectedValue();
		if (selected instanceof DialogReportManagerItem) {
			Report report = ((DialogReportManagerItem) selected).report;

			try {
				if (report != null) {
					File startIn;
					ApprovedJFileChooser chooser = new ApprovedJFileChooser();
					// Suggests report.pdf in the user's home folder; the user can change both name
					// and place.
					chooser.setSelectedFile(new File(SystemUtilities.getUserHome() + "/report" + ".pdf"));
					if (chooser.showSaveDialog(this) == ApprovedJFileChooser.APPROVE_OPTION) {
						startIn = chooser.getSelectedFile();
						if (startIn != null) {
							// Uses the File the generator returns, which may differ from the one
							// chosen; null means nothing was written, and the rest is skipped.
							startIn = ReportGenerator.generateReport(report, date, startIn);
							if (startIn != null) {
								Debug.println("PDF saved to: " + startIn.getAbsolutePath(), Debug.DEBUG_MASK_EVENT_LOG);

								// The offer to open the file appears only when the platform
								// supports the OPEN action.
								if (Desktop.isDesktopSupported() && desktop.isSupported(Desktop.Action.OPEN)) {
									// open the file in the default application
									if (JOptionPane.showConfirmDialog(this,
											Translation.format("framereportmanager_dialog_opengeneratedfile_text", new String[] { startIn.getAbsolutePath() }),
											Translation.get("success"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
										if (Desktop.isDesktopSupported()) {
											try {
												// A failure to open the file is ignored, because the
												// PDF has already been written.
												desktop.open(startIn);
											} catch (Exception e) { 
											}
										}
									}
								} 
								
							}
						}
					}

				} else {
					JOptionPane.showMessageDialog(this, Translation.get("framereportmanager_dialog_noreportselected_text"), Translation.get("error"),
							JOptionPane.ERROR_MESSAGE);
				}
			} catch (Exception e) {
				JOptionPane.showMessageDialog(this, Translation.get("error") + ": " + e.getLocalizedMessage(), Translation.get("error"), JOptionPane.ERROR_MESSAGE);
			}

		} else {
			JOptionPane.showMessageDialog(this, Translation.get("framereportmanager_dialog_noreportselected_text"), Translation.get("error"),
					JOptionPane.ERROR_MESSAGE);
		}

	}

	/**
	 * Edits a new Report in DialogReportEdit; only a result of 1 keeps it, and any other result
	 * discards it without saving.
	 */
	private void actionAddReport() {
		Report report = new Report();
		int ok = DialogReportEdit.showDialog(this, report);
		ArrayList<Report> reports = new ArrayList<Report>();
		if (ok == 1) {
			// Added to the model before the list is rebuilt, so the loop below includes the new
			// report in what gets saved.
			this.modelReports.addElement(new DialogReportManagerItem(report));

			Object[] temp = this.modelReports.toArray();
			Object o;
			for (int i = 0; i < temp.length; i++) {
				o = temp[i];
				if (o instanceof DialogReportManagerItem) {
					Report r = ((DialogReportManagerItem) o).report;
					reports.add(r);
				}
			}

			try {
				ReportFileManager.getInstance().saveReports(reports);
			} catch (Exception e) {
				e.printStackTrace();
				JOptionPane.showMessageDialog(this, Translation.get("error") + ": " + e.getLocalizedMessage(), Translation.get("error"), JOptionPane.ERROR_MESSAGE);
			}

			reloadReports();
		}
	}

	/**
	 * Replaces the model contents with the reports held in storage. If loading fails, the error is
	 * shown, Add stays disabled for the rest of the dialog's life and the list is left empty.
	 */
	private void reloadReports() {
		ArrayList<Report> reports = new ArrayList<Report>();
		try {
			reports = ReportFileManager.getInstance().loadReports();
		} catch (Exception e) {
			e.printStackTrace();
			buttonAddReport.setEnabled(false);
			JOptionPane.showMessageDialog(this, Translation.get("error") + ": " + e.getLocalizedMessage(), Translation.get("error"), JOptionPane.ERROR_MESSAGE);
		}
		// Clearing before refilling stops stale or duplicate entries from building up across
		// reloads.
		modelReports.clear();
		for (Report r : reports) {
			modelReports.addElement(new DialogReportManagerItem(r));
		}
	}

	/**
	 * Hands the list's own Report object to DialogReportEdit, so when it returns 1 the rebuilt
	 * list carries whatever was changed on that object. Exceptions from the edit dialog are shown
	 * as errors.
	 */
	private void actionEditReport() {
		ArrayList<Report> reports = new ArrayList<Report>();
		int ok;
		Object selected = listReports.getSelectedValue();
		if (selected instanceof DialogReportManagerItem) {
			Report report = ((DialogReportManagerItem) selected).report;
			if (report != null) {
				try {
					ok = DialogReportEdit.showDialog(this, report);

					if (ok == 1) {

						Object[] temp = this.modelReports.toArray();
						Object o;
						for (int i = 0; i < temp.length; i++) {
							o = temp[i];
							if (o instanceof DialogReportManagerItem) {
								Report r = ((DialogReportManagerItem) o).report;
								reports.add(r);
							}
						}

						try {
							ReportFileManager.getInstance().saveReports(reports);
						} catch (Exception e) {
							e.printStackTrace();
							JOptionPane.showMessageDialog(this, Translation.get("error") + ": " + e.getLocalizedMessage(), Translation.get("error"), JOptionPane.ERROR_MESSAGE);
						}

						reloadReports();
					}
				} catch (Exception e) {
					JOptionPane.showMessageDialog(this, Translation.get("error") + ": " + e.getLocalizedMessage(), Translation.get("error"), JOptionPane.ERROR_MESSAGE);
				}
			}
		}
	}

}
