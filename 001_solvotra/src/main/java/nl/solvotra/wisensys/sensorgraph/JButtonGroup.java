package nl.solvotra.wisensys.sensorgraph;

import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;

/**
 * This is a replacement class of ButtonGroup. The ButtonGroup groups RadioButtons. A RadioButton can only be selected when it is added to the ButtonGroup. The only way to disable all RadioButtons is to insert another disabled JRadioButton and set it selected. This is just ugly. To fix it, we allow the JButtonGroup to get back to an unselected state. To fix this without overriding too many methods, we keep
 * track of the selected JRadioButton ourselves. The selected button can only be set valid, when setSelected is used. This is used by ActionListeners. Manually called setSelected to the model will leave selectedButton unchanged and no action events will be send.
 */
class JButtonGroup extends ButtonGroup {

	private AbstractButton selectedButton;

	@Override
	public void add(AbstractButton button) {
		if (button == null || buttons.contains(button)) {
			return;
		}

		super.add(button);

		if (getSelection() == button.getModel()) {
			this.selectedButton = button;
		}
	}

	public void add(AbstractButton... buttons) {
		if (buttons == null) {
			return;
		}

		for (int i = 0; i < buttons.length; i++) {
			add(buttons[i]);
		}
	}

	public AbstractButton getButton(ButtonModel model) {
		for (AbstractButton button : buttons) {
			if (button.getModel() == model) {
				return button;
			}
		}

		return null;
	}

	/**
	 * Unmodifiable view of the group's own list, so it reflects later adds and removes.
	 */
	public List<AbstractButton> getButtons() {
		return Collections.unmodifiableList(buttons);
	}

	public AbstractButton getSelected() {
		return selectedButton;
	}

	public boolean isSelected(AbstractButton button) {
		return (button == selectedButton);
	}

	@Override
	public void remove(AbstractButton button) {
		if (button == null) {
			return;
		}

		// Clears the tracking before the super call, so a removed button is never reported as
		// selected.
		if (selectedButton == button) {
			selectedButton = null;
		}

		super.remove(button);
	}

	public void remove(AbstractButton... buttons) {
		if (buttons == null) {
			return;
		}

		for (int i = 0; i < buttons.length; i++) {
			remove(buttons[i]);
		}
	}

	/**
	 * Ignores buttons outside the group. selectedButton follows the group's selection: it becomes
	 * this button when its model is selected, and null when this button is deselected.
	 */
	public void setSelected(AbstractButton button, boolean selected) {
		if (button == null || buttons.contains(button) == false) {
			return;
		}

		setSelected(button.getModel(), selected);

		if (getSelection() == button.getModel()) {
			this.selectedButton = button;
		} else if (selectedButton == button) {
			this.selectedButton = null;
		}
	}

	/**
	 * Use setSelected to the button instead of to the ButtonModel. If you do it with ButtonModel, selectedButton remains the same and no action event will be fired to the listeners
	 */
	@Override
	public void setSelected(ButtonModel model, boolean selected) {
		// Models that belong to no member button are ignored, since getButton returns null for
		// them. ButtonGroup ignores a deselection, so deselecting the selected model clears the
		// group.
		final AbstractButton button = getButton(model);
		if (buttons.contains(button)) {
			if (selected == false && getSelection() == model) {
				clearSelection();
			} else {
				super.setSelected(model, selected);
			}
		}
	}

}
