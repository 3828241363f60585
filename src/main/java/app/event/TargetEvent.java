/*
 * Bus event carrying one ResultCode target, posted by SimpleEventPoster.postTarget.
 */
package app.event;

import app.advert.ResultCode;

public class TargetEvent {

    ResultCode target;

    public TargetEvent(ResultCode target) {
        this.target = target;
    }

    public ResultCode getTarget() {
        return target;
    }
}
