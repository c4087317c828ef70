/*
 * Scroll pane around a table; on request it paints the viewport in the table's background colour,
 * so the space below the rows matches the table.
 */
package nl.solvotra.swing;

import javax.swing.JScrollPane;
import javax.swing.JTable;

public class JWTableScrollPane extends JScrollPane {
    
    public JWTableScrollPane(JTable jTableToWrap) {
        super(jTableToWrap);
    }
    
    public JWTableScrollPane(JTable jTableToWrap, boolean enableWindowsXPViewportWorkaround) {
        super(jTableToWrap);
        if (enableWindowsXPViewportWorkaround) {
            this.getViewport().setBackground(jTableToWrap.getBackground());
        }
    }
    
}
