/*
 * Bus event holding a validity flag, name, index, code, note and description, each returned
 * unchanged by its getter. postRecord fills them by position, so its code argument arrives as the
 * name and its pointName as the code.
 */
package app.event;

public class RecordEvent {

    boolean valid;
    String name;
    int index;
    String code;
    String note;
    String description;

    public RecordEvent(boolean valid, String name, int index, String code, String note, String description) {
        this.valid = valid;
        this.name = name;
        this.index = index;
        this.code = code;
        this.note = note;
        this.description = description;
    }

    public String getName() {
        return name;
    }
    public String getCode() { return code; }
    public String getDescription() { return description; }
    public int getIndex() { return index; }
    public String getNote() { return note; }
    public boolean getValid() { return valid; }
}
