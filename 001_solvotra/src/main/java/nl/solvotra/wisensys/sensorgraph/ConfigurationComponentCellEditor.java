package nl.solvotra.wisensys.sensorgraph;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Editor for cells whose value is itself a JComponent, such as the combo boxes of the parameter
 * tables. The component is edited in place and handed back as the cell value, so the model's
 * setValueAt reads the choice from it.
 */
public class ConfigurationComponentCellEditor extends AbstractCellEditor implements TableCellEditor, ActionListener
{
    private JComponent component;

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
    {
        component = (JComponent) value;

        // Choosing an item in a combo box ends the edit at once.
        if (component instanceof JComboBox)
        {
            ((JComboBox<?>) component).removeActionListener(this);
            ((JComboBox<?>) component).addActionListener(this);
        }
        return component;
    }

    @Override
    public Object getCellEditorValue()
    {
        return component;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        stopCellEditing();
    }
}
