/*
 * Bus event pairing an int tag with a label, both private and read only through getters.
 */
package app.event;

public class TaggedLabelEvent {
    private int tag;
    private String label;

    public TaggedLabelEvent(int tag, String label) {
        this.tag = tag;
        this.label = label;
    }

    public int getTag() {
        return this.tag;
    }
    public String getLabel() {
        return this.label;
    }

}
