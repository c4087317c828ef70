/*
 * Renders a table cell by returning its value itself, cast to JComponent, so every value shown
 * must be a component.
 */
package nl.solvotra.wisensys.sensorgraph;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class ConfigurationComponentCellRenderer implements TableCellRenderer
{
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
        return (JComponent) value;
    }


}
