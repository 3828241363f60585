/*
 * Callbacks through which a record reports messages, collection progress, position, and finish,
 * save or reset events to its view.
 */
package com.melvilor.survey.record;

public interface RecordViewCallback {
    void refreshView();

    void showMessage(boolean bSettingChange, String message);

    void updateProgress(int progress, int count);

    void updatePosition(long nSolutionStatus, double dN, double dE, double dheight);

    void showCollecting(int nCurrentPoints, String text);

    void hideProgress();

    void onRecordFinished();

    void onRecordSaved();
    void onRecordReset();
}
