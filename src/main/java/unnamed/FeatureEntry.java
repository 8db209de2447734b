/*
 * Holds one parsed license feature: a code and a label that are fixed after construction, and a
 * value that setValue can still change.
 */
package unnamed;

public class FeatureEntry {
    private int code;
    private int value;
    private String label;

    public FeatureEntry(int code, int value, String label) {
        setCode(code);
        setValue(value);
        setLabel(label);
    }

    public int getCode() {
        return code;
    }

    private void setCode(int code) {
        this.code = code;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    private void setLabel(String label) {
        this.label = label;
    }
}
