/*
 * Maps a row index to a cell editor for that row. getEditor returns null for a row that has none,
 * and storing a null editor throws because Hashtable rejects null values.
 */
package nl.solvotra.wisensys.sensorgraph;

import java.util.Hashtable;

import javax.swing.table.TableCellEditor;

public class RowEditorModel
{
    private final Hashtable<Integer, TableCellEditor> data = new Hashtable<Integer, TableCellEditor>();
    
    public RowEditorModel()
    {
    	
    }

    public void addEditorForRow(int row, TableCellEditor e)
    {
        data.put(new Integer(row), e);
    }

    public TableCellEditor getEditor(int row)
    {
        return data.get(new Integer(row));
    }
    
    public void removeEditorForRow(int row)
    {
        data.remove(new Integer(row));
    }
}
