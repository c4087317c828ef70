package nl.solvotra.wisensys.sensorgraph;

/**
 * Class representation of a backup file command
 */
public class BackupFileCommand {
    /**
     * The command to execute
     */
    public final String command;
    
    /**
     * Comment for the command
     */
    public final String comment;
    
    /**
     * Constructor for a backup file command
     * 
     * @param command The command to execute
     * @param comment The comment for the command
     */
    public BackupFileCommand(String command, String comment) {
        this.command = command;
        this.comment = comment;
    }
    
    @Override
    public String toString() {
        // Parentheses are always added here, so an empty comment prints as "X ()".
        return command + " (" + comment + ")";
    }
    
    
    
    
    
    /**
     * Different commands for the SensorGraph backup file
     */
    public static final int SET_BASE_ADDRESS = 0;
    public static final int CREATE_SENSOR = 1;
    public static final int CREATE_UNIQUESENSOR = 2;
    
    /**
     * The setting codes are not in numeric order. Each command is identified by its value, so
     * values must stay unchanged when entries are reordered.
     */
    public static final int SEND_ANALOG_CHANNEL_SETTING = 19;
    public static final int SEND_BASE_SETTING = 16;
    public static final int SEND_IOBOARD_SETTING = 18;
    public static final int SEND_RADIO_ENCRYPTION_STATE = 34;
    public static final int SEND_RADIO_PAPOWER = 32;
    public static final int SEND_RADIO_PINCODE = 33;
    public static final int SEND_RADIO_SETTING = 17;
    public static final int SEND_SENSOR_SETTING = 20;
}
