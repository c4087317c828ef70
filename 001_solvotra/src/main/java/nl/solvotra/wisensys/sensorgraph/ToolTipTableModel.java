/*
 * Table model whose column class is the runtime class of row 0's value, falling back to Object,
 * until setCallSuperForColumnClass permanently switches to AbstractTableModel's answer; subclasses
 * supply per-row tooltip text.
 */
package nl.solvotra.wisensys.sensorgraph;

import javax.swing.table.AbstractTableModel;

public abstract class ToolTipTableModel extends AbstractTableModel {
    
    private volatile boolean callSuperForColumnClass = false;
    
    public abstract String getToolTipText(int row);
    
    @Override
    public Class<?> getColumnClass(int col){
        Class<?> table_data_type = null;
        if(callSuperForColumnClass){
            table_data_type = super.getColumnClass(col);
        }else{
            // derive the column class from the first row's value
            try { table_data_type = getValueAt(0, col).getClass(); } catch (Exception e) {}
            // An empty table, a null value in row 0 or any thrown exception leaves the type null
            // and gives Object.
            if(table_data_type==null) table_data_type = Object.class;
        }
        return table_data_type;
    }

    public void setCallSuperForColumnClass() {
        callSuperForColumnClass = true;
    }
}
