package nl.solvotra.wisensys.sensorgraph;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;

/**
 * Class to read a Base station backup file
 */
public class BackupFileReader {  
    private final File file;
    
    /**
     * All commands that will be executed in sequence
     */
    private final ArrayList<String> commandList;
    
    /**
     * All attentions that will be shown and need to be
     * confirmed before any commands are executed
     */
    private final ArrayList<String> attentionList;
    
    
    /**
     * Creates a new backup file reader
     * @param input The input file to read
     * @throws Exception If it is not a file or cannot be read
     */
    public BackupFileReader(File input) throws Exception {
        this.file = input;
        commandList = new ArrayList<String>();
        attentionList = new ArrayList<String>();
        
        // Parsing runs in the constructor, so any read error reaches the caller and no reader
        // exists for a file that failed to parse.
        parseFile();
        parseAttentions();
    }
    
    /**
     * Method that parses the actual file
     */
    private void parseFile() throws Exception {
        // Check if it can be treated as file
        if(!file.isFile()) {
            throw new Exception("Not a file");
        }
        
        BufferedReader reader = null;
        try {
            // Open the reader
            reader = new BufferedReader(new FileReader(file));
            
            String line;
            while((line = reader.readLine()) != null) {
                // Lines are trimmed first, so indented blank, '#' and '!' lines are classified the
                // same as unindented ones.
                line = line.trim();
                // Ignore if it's an empty line
                if(line.isEmpty())
                    continue;
                // Ignore if starts with # (comment)
                if(line.startsWith("#"))
                    continue;
                
                // If there is no comment and no empty line, there should be a command
                // If the line starts with a '!' then it's an attention text 
                if(line.startsWith("!")) {                    
                    // Attention lines keep their leading '!'.
                    attentionList.add(line);
                    
                }
                else {
                    // Every other non-empty line becomes a command, kept in file order without
                    // further checks.
                    commandList.add(line);
                }
            }
            
            reader.close();
        }
        catch(Exception e) {
            throw e;
        }
        finally {
            if(reader != null)
                reader.close();
        }
    }
    
    private void parseAttentions() {
        
    }
    
    /**
     * Returns the attention list
     * @return 
     */
    public ArrayList<String> getAttentionList() {
        // Returns the live list, not a copy.
        return this.attentionList;
    }
    
    /**
     * Returns the command list
     * @return 
     */
    public ArrayList<String> getCommandList() {
        // Returns the live list, not a copy; its order is the execution order.
        return this.commandList;
    }
}
