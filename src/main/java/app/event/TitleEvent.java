/*
 * Bus event carrying one title; the constructor overwrites the empty initializer.
 */
package app.event;

public class TitleEvent {
    String title = "";

    public TitleEvent(String title) {
        this.title = title;
    }

    public String getTitle() {
        return this.title;
    }
}
