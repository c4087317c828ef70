package nl.solvotra.wisensys.sensorgraph;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import nl.solvotra.translation.Translation;

/**
 * A JFileChooser that prompts for confirmation to overwrite
 * files. 
 */
public class ApprovedJFileChooser extends JFileChooser {
    @Override
    public void approveSelection() {
        File f = getSelectedFile();
        // Overwriting needs confirmation. Answering No or closing the dialog skips
        // super.approveSelection(), so the chooser stays open.
        if(f.exists()) {
            int result = JOptionPane.showConfirmDialog(
                    this, 
                    Translation.get("logpanel_dialog_fileexists"), 
                    Translation.get("logpanel_dialog_fileexiststitle"), 
                    JOptionPane.YES_NO_OPTION, 
                    JOptionPane.WARNING_MESSAGE);
            
            // If they clicked on overwrite (yes) let the superclass
            // handle the rest
            if(result == JOptionPane.YES_OPTION) {
                super.approveSelection();
            }
        }
        else {
            // A file that does not exist yet is approved without a prompt.
            super.approveSelection();
        }
    }
}
