package nl.solvotra.swing;

/**
 * Combo box entry that pairs a key with the text shown for it.
 */
public class MyComboBoxItem {

    private final int id;
    private final String text;

    public MyComboBoxItem(int id, String text) {
        this.id = id;
        this.text = text;
    }

    public int getId() {
        return id;
    }

    @Override
    public String toString() {
        return text;
    }
}
