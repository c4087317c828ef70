/*
 * Lists the files reported by a base's IO board over its SD sync queue and lets an administrator
 * delete selected ones. Listing runs on a new thread: it repeats a find-file request, turns each
 * reply into a table row through getDate, getTime and getFileAtrributesString, posts every row to
 * the Swing thread and keeps running counts in two labels. Deleting runs on the Swing thread,
 * sends one delete request per selected row and drops only the rows the board confirmed. The get
 * button is disabled while a listing runs, and the delete button follows the table selection.
 */
package nl.solvotra.wisensys.sensorgraph;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.miginfocom.swing.MigLayout;

import nl.solvotra.swing.JWDialog;
import nl.solvotra.swing.JWTableScrollPane;
import nl.solvotra.swingx.JWTable;
import nl.solvotra.translation.Translation;
import nl.solvotra.wisensys.protocol.WiSensysFunctions;
import nl.solvotra.wisensys.protocol.WiSensysMessage;
import nl.solvotra.wisensys.protocol.WiSensysParameter;
import nl.solvotra.wisensys.protocol.WiSensysProtocol;
import nl.solvotra.wisensys.sensorgraph.io.IOBoardIO;

public class DialogSynchronizationManagerFileList extends JWDialog implements ActionListener {

	private final JFrame parent;
	private final Base base;
	private final SDFileListTableModel modelFiles;
	private JWTable tableFiles;

	private JButton buttonGetFileList;
	private JButton buttonDeleteDelectedFiles;
	
	private JLabel labelNumberOfFiles;
	private JLabel labelTotalSize;
	
	/**
	 * Modal, so the constructor blocks in setVisible until the dialog closes; by then init has
	 * already started the first listing on its own thread.
	 */
	public DialogSynchronizationManagerFileList(JFrame parent, Base base) {
		super(parent, true);
		
		this.parent = parent;
		this.base = base;
		this.modelFiles = new SDFileListTableModel();
		
		init();
	}
	
	private void init() {
		setLayout(new MigLayout("fill, insets dialog, pack"));
		setTitle(Translation.get("sdfilelistdialog_title_sdfileexplorer"));
		
		tableFiles = new JWTable(modelFiles, null);
		tableFiles.setSortable(true);
		
		// Columns 0 to 3 get fixed widths and column 4 only a minimum, so column 4 takes any extra
		// width when the dialog grows.
		tableFiles.getColumnExt(0).setMinWidth(75);
		tableFiles.getColumnExt(0).setMaxWidth(75);
		
		tableFiles.getColumnExt(1).setMinWidth(60);
		tableFiles.getColumnExt(1).setMaxWidth(60);
		
		tableFiles.getColumnExt(2).setMinWidth(50);
		tableFiles.getColumnExt(2).setMaxWidth(50);
		
		tableFiles.getColumnExt(3).setMinWidth(75);
		tableFiles.getColumnExt(3).setMaxWidth(75);
		
		tableFiles.getColumnExt(4).setMinWidth(200);
		
		tableFiles.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				DialogSynchronizationManagerFileList.this.actionSelectionChanged();
			}			
		});
		
		buttonGetFileList = new JButton(Translation.get("sdfilelistdialog_button_get"), WiSensysIcon.COG.getImageIcon());
		buttonGetFileList.addActionListener(this);
		
		buttonDeleteDelectedFiles = new JButton(Translation.get("sdfilelistdialog_button_delete"), WiSensysIcon.DELETE.getImageIcon());
		buttonDeleteDelectedFiles.addActionListener(this);
		
		labelNumberOfFiles = new JLabel("0");
		labelTotalSize = new JLabel("0");
		
		add(new JWTableScrollPane(tableFiles), "span, grow, push, wrap");
		add(new JLabel(Translation.get("sdfilelistdialog_label_numberoffiles") + ": "), "span, split");
		add(labelNumberOfFiles, "wrap");
		add(new JLabel(Translation.get("sdfilelistdialog_label_filesize") + ": "), "span, split");
		add(labelTotalSize, "");
		add(new JLabel("b"), "wrap");
		add(new JLabel(""), "span, split, growx");
		add(buttonGetFileList, "");
		add(buttonDeleteDelectedFiles, "");
		
		// Escape or close disposes the dialog; the listing loop checks isDisposed before each
		// request.
		setCancelAction(new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				DialogSynchronizationManagerFileList.this.dispose();
			}		
		});
		
		// Sets the delete button's initial state from the still-empty selection, which disables
		// it.
		actionSelectionChanged();
		actionListSDFilesThreaded();
		
		getRootPane().setDefaultButton(buttonGetFileList);
		
		pack();
		setLocationRelativeTo(parent);
		setVisible(true);		
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		if (evt.getSource() == buttonGetFileList) {
			actionListSDFilesThreaded();
		} else if (evt.getSource() == buttonDeleteDelectedFiles) {
			actionDeleteSelected();
		}	
	}
	
	private void actionSelectionChanged() {
		buttonDeleteDelectedFiles.setEnabled(tableFiles.getSelectedRowCount() > 0);
	}
	
	/**
	 * Both prompts come before anything is sent; only a confirmed yes and a login result of 2 lead
	 * to requests.
	 */
	private void actionDeleteSelected() {
		int[] rows = tableFiles.getSelectedRows();
		ArrayList<SDFileListTableItem> itemsToBeRemoved = new ArrayList<SDFileListTableItem>();
		SDFileListTableItem item = null;
		WiSensysMessage msg = null;
		WiSensysParameter param = null;
		boolean errorTriggered = false;
		int replyErrorCode = 0;
		
		if (rows.length > 0) {
			// get confirmation for deletion
			if (JOptionPane.showConfirmDialog(this, Translation.get("sdfilelistdialog_removefilesdialog_label"), Translation.get("areyousure"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
				// level is ok?
				if (DialogChangeUserMode.showLoginDialog(base, AccessLevel.ADMINISTRATOR) == 2) {
					
					// delete files
					for (int row: rows) {
						// The table is sortable, so each view index must be mapped to a model
						// index before the item is looked up.
						row = tableFiles.convertRowIndexToModel(row);
						item = modelFiles.getData().get(row);
						
						if (item != null) {
							// Each request blocks the Swing thread until the call returns.
							msg = new IOBoardIO(base.getIOBoardIOSDSyncQueue(), 7, base.getHostDeviceAddress(), base.getBaseDeviceAddress(), base).storageDeleteFileRequest(item.name);
							
							if ((msg != null) && (msg.getCommandID() == WiSensysProtocol.WIS_GENERAL_CFM)) {
								// Confirmed items are only collected here; removing them inside
								// the loop would shift the model indexes of the rows still to be
								// processed.
								itemsToBeRemoved.add(item);
							} else if ((msg != null) && (msg.getCommandID() == WiSensysProtocol.WIS_ERROR_CFM)) {
								// If the error parameter is missing, the exception is caught and
								// replyErrorCode keeps its earlier value, which is 0 unless a
								// previous row set it.
								try {
									param = msg.getParameterByID(WiSensysProtocol.WIS_IEI_ERROR);  
									replyErrorCode = param.getParameterData8BitUnsigned();
								} catch (Exception e) {
									e.printStackTrace();
								}
								errorTriggered = true;
							} else {
								errorTriggered = true;
							}
						}
					}
					
					for (SDFileListTableItem itemToBeRemoved: itemsToBeRemoved) {
						modelFiles.getData().remove(itemToBeRemoved);
					}
					
					modelFiles.fireTableDataChanged();
				}
			}
		}
		
		// One dialog covers every failure and shows only the last error code read; deletions
		// confirmed for other rows stay in effect.
		if (errorTriggered) {
			JOptionPane.showMessageDialog(this, WiSensysFunctions.getErrorString(replyErrorCode), Translation.get("error"), JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Called on the listing thread. The loop ends when the dialog is disposed, when a reply
	 * repeats the previous file name ignoring case, when a reply lacks any of the five file
	 * parameters, when the board sends an error confirm, or when the reply is null or has another
	 * command ID. For example, replies naming a, b and B add rows a and b and stop at B.
	 */
	private void actionListSDFiles(boolean threaded) {
		
		String previousName = "";
		String name = "";
		String attributes = "";
		String date = "";
		String time = "";
		int size = 0;
		long totalSize = 0;
		int numberOfFiles = 0;
		boolean more = true;
		boolean first = true;
		WiSensysMessage msg = null;
		WiSensysParameter param = null;
		WiSensysParameter paramSize = null;
		WiSensysParameter paramFilename = null;
		WiSensysParameter paramDate = null;
		WiSensysParameter paramTime = null;
		WiSensysParameter paramAttributes = null;		
		
		int replyErrorCode = 0;
		
		// create IO
		IOBoardIO io = new IOBoardIO(base.getIOBoardIOSDSyncQueue(), 7, base.getHostDeviceAddress(), base.getBaseDeviceAddress(), base);
		
		// clear data; the model is only changed on the Swing thread, which also paints and sorts it
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				modelFiles.getData().clear();
			}
		});
		
		while (more && !isDisposed()) {
			msg = io.findFileRequest(first);
			first = false;
			
			if ((msg != null) && (msg.getCommandID() == 161)) {
				// parse message and add it to correct list
				// filename
				paramFilename = msg.getParameterByID(WiSensysProtocol.WIS_IEI_FILE_NAME);
				// file length
				paramSize = msg.getParameterByID(WiSensysProtocol.WIS_IEI_FILE_SIZE);
				// last modified recording date
				paramDate = msg.getParameterByID(WiSensysProtocol.WIS_IEI_DATE);
				// last modified recording time
				paramTime = msg.getParameterByID(WiSensysProtocol.WIS_IEI_TIME);
				// file attributes
				paramAttributes = msg.getParameterByID(WiSensysProtocol.WIS_IEI_FILE_ATTRIBUTE);
				
				// is data consistant --> do all parameters exist
				if ((paramFilename != null) && (paramSize != null) && (paramAttributes != null) && (paramDate != null) && (paramTime != null)) {
					// stop when the same filename is returned again
					if (paramFilename != null) {
						name = paramFilename.getParameterDataString();
						
						if (name.equalsIgnoreCase(previousName)) {
							more = false;
						}
						
						previousName = name;
					}
					
					// do the filter on doubles
					if (more) {
						// get attributes
						if (paramAttributes != null) {
							attributes = getFileAtrributesString(paramAttributes.getParameterData8BitUnsigned());
						}
						
						// get size
						if (paramSize != null) {
							size = paramSize.getParameterData32BitUnsigned();
						}
						
						// get date
						if (paramDate != null) {
							date = getDate(paramDate);
						}
						
						// get time
						if (paramTime != null) {
							time = getTime(paramTime);
						}
						
						// update totals
						numberOfFiles++;
						// The labels show these running totals after each distinct file is added.
						totalSize += size;
						
						if (threaded) {
							// update labels
							updateLabels(numberOfFiles, totalSize);
						}
						
						// add to list and update table model
						final SDFileListTableItem item = new SDFileListTableItem(name, date, time, attributes, size);
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								modelFiles.getData().add(item);
								
								// When threaded is false, rows are added without events and the
								// single change event at the end repaints them.
								if (threaded) {
									modelFiles.fireTableDataChanged();
								}
							}
						});
					}
				} else {
					more = false;
				}
			} else if ((msg != null) && (msg.getCommandID() == WiSensysProtocol.WIS_ERROR_CFM)) {
				more = false;
				
				// replyErrorCode stays 0 if the error parameter cannot be read.
				try {
					param = msg.getParameterByID(WiSensysProtocol.WIS_IEI_ERROR);  
					replyErrorCode = param.getParameterData8BitUnsigned();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				JOptionPane.showMessageDialog(this, Translation.get("error") + ": " + WiSensysFunctions.getErrorString(replyErrorCode), Translation.get("error"), JOptionPane.ERROR_MESSAGE);
			} else {
				more = false;
				JOptionPane.showMessageDialog(this, Translation.get("error") + ": " + Translation.get("error_wrongornoresponse"), Translation.get("error"), JOptionPane.ERROR_MESSAGE);
			}
		}
		
		// Posted after every row runnable, so this final change event sees all the rows added.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				modelFiles.fireTableDataChanged();
			}
		});
	}
	
	/**
	 * Posts both counts to the Swing thread; the size label is followed by a fixed "b" label in
	 * the layout.
	 */
	private void updateLabels(final int numberOfFiles, final long totalFilesize) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				labelNumberOfFiles.setText("" + numberOfFiles);
				labelTotalSize.setText("" + totalFilesize);
			}			
		});	
	}
	
	/**
	 * Disables the get button for the duration of the listing; it is re-enabled on the Swing
	 * thread after actionListSDFiles returns, whatever the outcome.
	 */
	private void actionListSDFilesThreaded() {
		// this will execute the actual findfile command on a separate thread
		toggleControls(false);
		
		Thread thread = new Thread() {
			@Override
			public void run() {
				DialogSynchronizationManagerFileList.this.actionListSDFiles(true);
				
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						toggleControls(true);
					}					
				});			
			}			
		};
		
		thread.start();
	}
	
	/**
	 * Turns the low six bits into letters in the fixed order R, H, S, I, D, A, and ignores higher
	 * bits. For example, 0x21 gives "RA", while 0 or any negative value gives an empty string.
	 */
	public static String getFileAtrributesString(int value) {
		StringBuilder builder = new StringBuilder();
		
		if (value <= 0) {
			return "";
		} else {
			if ((value & 1) == 1) {
				builder.append("R");
			}
			
			if ((value & 2) == 2) {
				builder.append("H");
			}
			
			if ((value & 4) == 4) {
				builder.append("S");
			}
			
			if ((value & 8) == 8) {
				builder.append("I");
			}
			
			if ((value & 0x10) == 0x10) {
				builder.append("D");
			}
			
			if ((value & 0x20) == 0x20) {
				builder.append("A");
			}
		}
		
		return builder.toString();
	}
	
	/**
	 * Formats only a parameter whose ID is 32798 and whose data has exactly four values. The first
	 * two values are printed as two-digit fields in reverse order, and the last two form a
	 * little-endian four-digit number; for example, a third value of 0x10 and a fourth of 0x02
	 * give 16 + 512 = 528, printed as 0528. Any other input yields the question-mark placeholder.
	 */
	public static String getDate(WiSensysParameter param) {
		if ((param != null) && (param.getParameterID() == 32798)) {
			DecimalFormat formatYear = new DecimalFormat("0000");
			DecimalFormat formatMonthDay = new DecimalFormat("00");
			
			int[] intArray = param.getParameterData();
			
			if (intArray.length == 4) {				
				return formatYear.format(intArray[2] + (intArray[3] << 8)) + "-" + formatMonthDay.format(intArray[1]) + "-" + formatMonthDay.format(intArray[0]);
			}
		}
		
		return "????-??-??";
	}
	
	/**
	 * Accepts only ID 32797 with exactly three values, each padded to two digits; values 7, 5 and
	 * 9 give "07:05:09". Any other input yields the placeholder.
	 */
	public static String getTime(WiSensysParameter param) {
		if ((param != null) && (param.getParameterID() == 32797)) {
			DecimalFormat format = new DecimalFormat("00");
			
			int[] intArray = param.getParameterData();
			
			if (intArray.length == 3) {
				return format.format(intArray[0]) + ":" + format.format(intArray[1]) + ":" + format.format(intArray[2]);
			}
		}
		
		return "??:??:??";
	}	
	
	/**
	 * Only the get button follows state; the delete button is recomputed from the current
	 * selection either way.
	 */
	private void toggleControls(boolean state) {
		buttonGetFileList.setEnabled(state);
		actionSelectionChanged();
	}
}
