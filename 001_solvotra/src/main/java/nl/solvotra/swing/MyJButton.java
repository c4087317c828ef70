/*
 * Button with text and icon whose first text character, if any, becomes its mnemonic, for example
 * "S" for "Save".
 */
package nl.solvotra.swing;

import javax.swing.ImageIcon;
import javax.swing.JButton;

public class MyJButton extends JButton {
    
    public MyJButton(String btnTxt, ImageIcon imgIcon) {
        super(btnTxt, imgIcon);
        if (getText() != null && getText().length() >0) {
            // assign mnemonic 
            this.setMnemonic(getText().charAt(0));
        }
    }

}
