package nl.solvotra.wisensys.sensorgraph;

/**
 * Class representation of an attention line
 */
public class BackupFileAttention {
    /**
     * The command to execute
     */
    public final String command;
    
    /**
     * Comment for the command
     */
    public final String comment;
    
    /**
     * Constructor for a backup file attention
     * 
     * @param command The command to execute
     * @param comment The comment for the command
     */
    public BackupFileAttention(String command, String comment) {
        this.command = command;
        this.comment = comment;
    }
    
    @Override
    public String toString() {
        // The comment is added in parentheses only when non-empty, e.g. "X (Y)" or just "X".
        return command + (!comment.isEmpty() ? " (" + comment + ")" : "");
    }
}
