/*
 * Bus event carrying one ResultCode source, posted by SimpleEventPoster.postSource.
 */
package app.event;

import app.advert.ResultCode;

public class SourceEvent {
    ResultCode source;

    public  SourceEvent(ResultCode source) {
        this.source = source;
    }

    public ResultCode getSource() {
        return this.source;
    }
}
