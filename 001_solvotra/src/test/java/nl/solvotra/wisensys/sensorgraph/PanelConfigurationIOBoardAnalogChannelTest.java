/*
 * Shows an IO board analog channel in its panel and types 2000 into the test value field. It then
 * runs that field's verifier and presses Cancel, all in one event thread task. The channel must
 * keep its test value of 100, and the field must show 100 again.
 */
package nl.solvotra.wisensys.sensorgraph;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import nl.solvotra.wisensys.protocol.WiSensysParameter;
import nl.solvotra.wisensys.protocol.WiSensysProtocol;
import nl.solvotra.wisensys.protocol.deviceaddress.DeviceAddress;

class PanelConfigurationIOBoardAnalogChannelTest {

    @Test
    void cancelAfterAFieldEditKeepsTheChannelsValue() throws Exception {
        // The base has no connection; this test never sends anything to the board.
        IOBoardAnalogChannel channel = new IOBoardAnalogChannel(new IOBoard(new Base(null)));
        // The test value starts at 100, and that is the number checked after Cancel.
        channel.addParameter(new WiSensysParameter(WiSensysProtocol.WIS_IEI_DAC_TEST_VALUE, 100, 2));
        channel.addParameter(new WiSensysParameter(WiSensysProtocol.WIS_IEI_DAC_ERROR_VALUE, 0, 2));
        channel.addParameter(new WiSensysParameter(WiSensysProtocol.WIS_IEI_ADDRESS_SHORT, new DeviceAddress(0, 0, 0)));
        channel.addParameter(new WiSensysParameter(WiSensysProtocol.WIS_IEI_MEASURE_DATA_IDX, 0, 1));
        PanelConfigurationIOBoardAnalogChannel panel = new PanelConfigurationIOBoardAnalogChannel();
        JTextField field = (JTextField) TestProgram.get(panel, "tfTestNative");

        SwingUtilities.invokeAndWait(() -> {
            panel.UpdatePanel(channel);
            field.setText("2000");
            // The verifier is called directly, so whatever it does with the typed 2000 has already
            // happened when Cancel is pressed.
            field.getInputVerifier().verify(field);
            ((JButton) TestProgram.get(panel, "btCancel")).doClick();
        });

        assertEquals(100, channel.getParameterByID(WiSensysProtocol.WIS_IEI_DAC_TEST_VALUE).getParameterValueInt());
        assertEquals("100", field.getText());
    }
}
