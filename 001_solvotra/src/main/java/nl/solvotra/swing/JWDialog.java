/*
 * Dialog that can bind Escape to a cancel action and records whether dispose has been called.
 */
package nl.solvotra.swing;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;

public class JWDialog extends JDialog {

    private static String CANCEL_ACTION_KEY = "CANCEL_ACTION_KEY";
    private KeyStroke keyStrokeCancelAction = null;
    
    protected boolean isDisposed = false;
	
    public JWDialog(Dialog owner, boolean modal) {
        
        // Call super();
        super(owner, modal);
        
    }
    
    public JWDialog(Frame owner, boolean modal) {
        
        // Call super();
        super(owner,modal);
    }
    
    /**
     * A non-null action is bound to Escape, pressed while focus is anywhere inside the dialog,
     * through the root pane's input and action maps under one key. Null removes the action, and
     * removes the input map entry through the stored keystroke, so calling with null before any
     * binding only clears the action map entry.
     */
    protected void setCancelAction(AbstractAction cancelAction) {

        if (cancelAction != null) {
            
            keyStrokeCancelAction = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);
            this.getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(keyStrokeCancelAction, CANCEL_ACTION_KEY);
            this.getRootPane().getActionMap().put(CANCEL_ACTION_KEY, cancelAction);
            
        } else {
            
            this.getRootPane().getActionMap().remove(CANCEL_ACTION_KEY);
            if (keyStrokeCancelAction != null)
                this.getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).remove(keyStrokeCancelAction);
            keyStrokeCancelAction = null;

        }

        
    }
    
    @Override
    public void dispose() {
        // The flag is set before the superclass releases the window, so code run during disposal
        // already sees true.
        isDisposed =true;
        super.dispose();
    }
    
    public boolean isDisposed() {
        return isDisposed;
    }
}
