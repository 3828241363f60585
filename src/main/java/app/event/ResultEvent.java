/*
 * Bus event carrying one ActivationCode outcome, as passed to postResult.
 */
package app.event;

public class ResultEvent {

    ActivationCode result;

    public ResultEvent(ActivationCode result) {
        this.result = result;
    }

    public ActivationCode getResult() {
        return result;
    }
}
