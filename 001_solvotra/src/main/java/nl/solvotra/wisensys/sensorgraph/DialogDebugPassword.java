package nl.solvotra.wisensys.sensorgraph;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

import net.miginfocom.swing.MigLayout;

import nl.solvotra.swing.JWDialog;
import nl.solvotra.swing.MyJButtonCancel;
import nl.solvotra.swing.MyJButtonOK;
import nl.solvotra.translation.Translation;

/**
 * Password prompt in front of the debug options. The password it would check is not part of the
 * source, so every entry is refused and DialogDebugOptions is not opened from here.
 */
public class DialogDebugPassword extends JWDialog implements ActionListener {

	private JPasswordField tfPassword;
	private JButton btOK;
	private JButton btCancel;

	private boolean accepted = false;

	private DialogDebugPassword() {
		super(SensorGraph.getSensorGraph(), true);
		init();
	}

	/**
	 * Shows the modal prompt and opens the debug options only after an accepted password.
	 */
	public static void showDialog() {
		DialogDebugPassword dialog = new DialogDebugPassword();
		if (dialog.accepted) {
			new DialogDebugOptions();
		}
	}

	private void init() {
		setModal(true);
		setLayout(new MigLayout("fill, insets dialog, pack"));
		setTitle(Translation.get("sensorgraph_menuitem_debug"));
		setResizable(false);
		setMinimumSize(new Dimension(300, 0));

		tfPassword = new JPasswordField();
		btOK = new MyJButtonOK();
		btOK.addActionListener(this);
		btCancel = new MyJButtonCancel();
		btCancel.addActionListener(this);

		add(new JLabel(WiSensysIcon.LOCK.getImageIcon()), "span, split 2");
		add(new JLabel(Translation.get("debugdialog_label_password") + ":"), "wrap");
		add(tfPassword, "span, growx, pushx, wrap");
		add(new JLabel(" "), "split, span, growx, pushx");
		add(btOK, "");
		add(btCancel, "");

		setCancelAction(new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		getRootPane().setDefaultButton(btOK);
		pack();
		setLocationRelativeTo(SensorGraph.getSensorGraph());
		setVisible(true);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == btOK) {
			actionOK();
		} else if (e.getSource() == btCancel) {
			dispose();
		}
	}

	private void actionOK() {
		if (checkPassword(tfPassword.getPassword())) {
			accepted = true;
			dispose();
		} else {
			tfPassword.setText("");
			JOptionPane.showMessageDialog(this, Translation.get("debugdialog_dialog_wrongpassword"), Translation.get("error"), JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * The password is not in the source, so no entry is accepted.
	 */
	private static boolean checkPassword(char[] password) {
		return false;
	}
}
