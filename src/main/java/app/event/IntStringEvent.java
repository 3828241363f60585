/*
 * Bus event pairing an int code with text; postIndexedName fills code from index and text from
 * name.
 */
package app.event;

public class IntStringEvent
{
    int code = 0;
    String text = "";
    public IntStringEvent(int code, String text)
    {
        this.code = code;
        this.text = text;
    }

    public int getCode()
    {
        return code;
    }

    public String getText()
    {
        return this.text;
    }
}
