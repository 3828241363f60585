/*
 * Bus event carrying one text string, returned unchanged by getText.
 */
package app.event;

public class TextEvent {
    private String text;

    public TextEvent(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
