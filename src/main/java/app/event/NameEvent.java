/*
 * Bus event carrying one name string, returned unchanged by getName.
 */
package app.event;

public class NameEvent {
    String name = "";

    public NameEvent(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

}
