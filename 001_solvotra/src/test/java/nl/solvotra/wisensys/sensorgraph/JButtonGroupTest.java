/*
 * Selecting the first of two grouped radio buttons and then deselecting it must leave nothing
 * selected. Both getSelected and getSelection return null, and the button itself is off.
 */
package nl.solvotra.wisensys.sensorgraph;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import javax.swing.JRadioButton;

import org.junit.jupiter.api.Test;

class JButtonGroupTest {

    @Test
    void deselectingTheSelectedButtonLeavesNoneSelected() {
        JButtonGroup group = new JButtonGroup();
        JRadioButton first = new JRadioButton();
        JRadioButton second = new JRadioButton();
        group.add(first, second);

        group.setSelected(first, true);
        group.setSelected(first, false);

        assertNull(group.getSelected());
        assertNull(group.getSelection());
        assertFalse(first.isSelected());
    }
}
