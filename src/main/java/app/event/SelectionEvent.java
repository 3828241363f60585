/*
 * Bus event carrying one ResultCode selection, posted by SimpleEventPoster.postSelection.
 */
package app.event;

import app.advert.ResultCode;

public class SelectionEvent {

    ResultCode selection;

    public SelectionEvent(ResultCode selection) {
        this.selection = selection;
    }

    public ResultCode getSelection() {
        return selection;
    }
}
