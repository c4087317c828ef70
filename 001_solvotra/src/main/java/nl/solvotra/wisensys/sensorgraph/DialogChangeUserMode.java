/*
 * Shows a modal login dialog in which the user picks an access level and enters a password, then
 * asks the host device to switch to that level. The constructor builds the dialog and makes it
 * visible; because it is modal, the constructor returns only after the dialog is disposed.
 * showLoginDialog relies on this: it skips the dialog when the device already has the level,
 * otherwise reads getResult once the constructor returns. The password is sent as its CRC32
 * checksum, not as text.
 */
package nl.solvotra.wisensys.sensorgraph;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.zip.CRC32;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

import net.miginfocom.swing.MigLayout;

import nl.solvotra.swing.JWDialog;
import nl.solvotra.swing.JWLabelHTML;
import nl.solvotra.swing.JWSeparator;
import nl.solvotra.swing.MyJButtonCancel;
import nl.solvotra.swing.MyJButtonOK;
import nl.solvotra.translation.Translation;
import nl.solvotra.wisensys.protocol.WiSensysParameter;

public class DialogChangeUserMode extends JWDialog implements ActionListener {

	/**
	 * Level the caller needs; it decides whether the warning header is shown and is the lowest
	 * level login accepts.
	 */
	private final AccessLevel requiredAccessLevel;
	private final HostDevice base;
	
	private JComboBox<AccessLevelListItem> cbLevel;
	private JPasswordField tfPassword;
	
	private JButton btOK;
	private JButton btCancel;
	
	private JPanel panelData;
	
	/**
	 * Starts as LOGIN_FAILED and keeps that value unless cancel or a successful login changes it
	 * before disposal.
	 */
	private volatile int currentResult = 0;
	public static final int LOGIN_SUCCESS = 2;
	public static final int LOGIN_CANCELLED = 1;
	public static final int LOGIN_FAILED = 0;
	
	public DialogChangeUserMode(HostDevice base, AccessLevel requiredAccessLevel) {
		super(SensorGraph.getSensorGraph(), true);
		this.base = base;
		this.requiredAccessLevel = requiredAccessLevel;
		currentResult = LOGIN_FAILED;
		init();
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		if(e.getSource() == btOK) {
			login();
		}else if(e.getSource() == btCancel) {
			actionCancel();
		}
	}

	private void actionCancel() {
		currentResult = LOGIN_CANCELLED;
		dispose();
	}

	/**
	 * Returns -1 when nothing is selected, otherwise the numeric level of the chosen item.
	 */
	private int getLevelFromComboBox() {
		AccessLevelListItem selected = (AccessLevelListItem)cbLevel.getSelectedItem();
		int result = -1;
		if(selected != null) {
			result = selected.level.accessLevel;
		}
		return result;
	}
	
	/**
	 * Order matters: the combo box is filled before pack so its size fits the items, and
	 * setVisible comes last because on a modal dialog it blocks until dispose.
	 */
	private void init() {
		setSize(350, 180);
		setModal(true);
		setLayout(new MigLayout("fill, insets dialog, pack"));
		setTitle(Translation.get("changeusermodedialog_title"));
		setResizable(false);
		setMinimumSize(new Dimension(300, 0));
		
		cbLevel = new JComboBox<AccessLevelListItem>();
		btOK = new MyJButtonOK();
		btOK.addActionListener(this);
		btCancel = new MyJButtonCancel();
		btCancel.addActionListener(this);

		tfPassword = new JPasswordField();
		
		panelData = new JPanel();
		panelData.setLayout(new MigLayout());
		panelData.setBorder(BorderFactory.createTitledBorder(Translation.get("changeusermodedialog_title")));
		panelData.add(cbLevel, "growx, pushx, wrap");
		panelData.add(new JLabel(Translation.get("debugdialog_label_password") + ":"), "wrap");
		panelData.add(tfPassword, "growx, pushx");
		
		// The icon and "required as" line appear only when the needed level is above USER.
		if(requiredAccessLevel.accessLevel > AccessLevel.USER.accessLevel) {
			add(new JLabel(WiSensysIcon.ERROR.getImageIcon()), "span, split 2, center");
			add(new JLabel(Translation.format("changeusermodedialog_label_requiredas", new String[]{requiredAccessLevel.getTitle()})), "span, center, wrap");
			add(new JWSeparator(), "span, growx, pushx, wrap");
		}
		add(new JWLabelHTML(Translation.get("changeusermodedialog_header")), "span, growx, wrap");
		add(panelData, "span, growx, pushx, wrap");
		add(new JLabel(" "), "split, span, growx, pushx");
		add(btOK, "");
		add(btCancel, "");
		
		fillLevelsComboBox();
		
		this.setCancelAction(new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionCancel();
			}});
		getRootPane().setDefaultButton(btOK);
		pack();
		setLocationRelativeTo(SensorGraph.getSensorGraph());
		this.setVisible(true);
	}
	
	/**
	 * DEVELOPER is offered only while calibration is enabled, so the list holds two or three
	 * entries.
	 */
	private void fillLevelsComboBox() {
		cbLevel.addItem(new AccessLevelListItem(AccessLevel.USER));
		cbLevel.addItem(new AccessLevelListItem(AccessLevel.ADMINISTRATOR));
		if(WiSensysParameter.bCalibrationEnabled) {
			cbLevel.addItem(new AccessLevelListItem(AccessLevel.DEVELOPER));
		}
	}
	
	private void login() {
		int mode = getLevelFromComboBox();
		if(mode < 0) {
			//This user can not be selected.
			JOptionPane.showMessageDialog(this, 
					Translation.get("changeusermodedialog_dialog_invaliduser"),
					Translation.get("error"), JOptionPane.ERROR_MESSAGE);	
			return;
		}
		// A level below the requirement closes the dialog with the result still LOGIN_FAILED, so
		// showLoginDialog then shows the wrong-mode message.
		if(mode < requiredAccessLevel.accessLevel) {
			dispose();
			return;
		}
		// The cast to int keeps the low 32 bits of the checksum; for example 0xFFFFFFFF becomes
		// -1.
		long pw = password2CRC32(tfPassword.getPassword());
		if(this.base.setAccessLevel(mode, (int)pw)) {
			currentResult = LOGIN_SUCCESS;
			SensorGraph.getNetwork().fireEvent(this, SensorGraphEvent.LOGGED_IN);
			dispose();
		}else {
			JOptionPane.showMessageDialog(this, 
					Translation.get("changeusermodedialog_dialog_couldnotlogin"),
					Translation.get("error"), JOptionPane.ERROR_MESSAGE);
			currentResult = LOGIN_FAILED;
		}
	}
	
	/**
	 * The characters are encoded with the platform default charset before checksumming, so the
	 * result is a value from 0 to 2^32-1.
	 */
	public static long password2CRC32(char[] password) {
		CRC32 crc32 = new CRC32();
		crc32.update(String.valueOf(password).getBytes());
		return crc32.getValue();
	}
	
	public int getResult() {
		return currentResult;
	}

	public static int showLoginDialog(HostDevice b, AccessLevel requiredLevel) {
		if(b.getAccessLevel() >= requiredLevel.accessLevel) {
			return DialogChangeUserMode.LOGIN_SUCCESS;
		}
		DialogChangeUserMode dialog = new DialogChangeUserMode(b, requiredLevel);
		int loginResult = dialog.getResult();
		// A cancelled dialog returns LOGIN_CANCELLED without any message; only a failed result
		// shows the wrong-mode error.
		if(loginResult == DialogChangeUserMode.LOGIN_FAILED) {
			JOptionPane.showMessageDialog(dialog,
				    Translation.format("changeusermodedialog_dialog_wrongmode", new String[]{requiredLevel.getTitle()}),
				    Translation.get("error"),
				    JOptionPane.ERROR_MESSAGE);
		}
		return loginResult;
	}

	class AccessLevelListItem{
		private final AccessLevel level;

		private AccessLevelListItem(AccessLevel level) {
			this.level = level;
		}
		
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("<html>");
			sb.append("<b>").append(level.getTitle()).append("</b>");
			if(!level.getDescription().isEmpty()) {
				sb.append("<br />");
				sb.append(level.getDescription());
			}
			sb.append("</html>");
			return sb.toString();
		}
	}
}
