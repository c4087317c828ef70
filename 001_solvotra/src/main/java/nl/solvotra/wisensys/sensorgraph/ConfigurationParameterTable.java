package nl.solvotra.wisensys.sensorgraph;

import javax.swing.JComponent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import nl.solvotra.swingx.JWTable;

/**
 * Parameter table of the configuration panels. The panels' models report Object for every
 * column, so the editor and renderer are chosen per cell from its value: a JComponent (combo box)
 * uses the JComponent defaults the panels register, a Boolean a check box, and anything else the
 * text editor.
 */
public class ConfigurationParameterTable extends JWTable
{
    public ConfigurationParameterTable(ToolTipTableModel model, String prefix)
    {
        super(model, prefix);
    }

    @Override
    public TableCellEditor getCellEditor(int row, int column)
    {
        Object value = getValueAt(row, column);

        if (value instanceof JComponent)
        {
            return getDefaultEditor(JComponent.class);
        }
        else if (value instanceof Boolean)
        {
            return getDefaultEditor(Boolean.class);
        }
        return super.getCellEditor(row, column);
    }

    @Override
    public TableCellRenderer getCellRenderer(int row, int column)
    {
        Object value = getValueAt(row, column);

        if (value instanceof JComponent)
        {
            return getDefaultRenderer(JComponent.class);
        }
        else if (value instanceof Boolean)
        {
            return getDefaultRenderer(Boolean.class);
        }
        return super.getCellRenderer(row, column);
    }
}
