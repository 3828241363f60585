/*
 * Collects name, phone, email, a reason and a note, and sends them as a register-code application
 * through RegisterRequester. The Apply click shows a waiting indicator. A ConnectedEvent reporting
 * no connection, or any TargetEvent, hides it again. On success the screen sets result code 100
 * and finishes, and AboutProgramActivity, which started it for result, then refreshes its license
 * info.
 */
package com.melvilor.software;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonEventBaseActivity;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;

import app.advert.RegisterRequester;
import app.advert.ResultCode;
import app.event.ConnectedEvent;
import app.event.TargetEvent;

public class ApplyForRegisterCodeActivity extends CommonEventBaseActivity implements OnClickListener {

    /**
     * Released only in finish.
     */
    private RegisterRequester presenter = new RegisterRequester();

    @Override
    public void finish() {
        presenter.release();

        super.finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_Apply: {
                setWaitingVisible(true);

                String name = getTextById(R.id.editText_Name);
                String phoneNumber = getTextById(R.id.editText_Phone);
                String email = getTextById(R.id.editText_Email);
                // The reason selector is given a single option with id 0 in onCreate, so mode is 0
                // here.
                int mode = ((CustomTextViewLayoutSelect) findViewById(R.id.layoutSelectReason)).getSelectedId();
                String note = getTextById(R.id.editText_Note);

                presenter.applyForRegisterCode(name, phoneNumber, email, mode, note);
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_apply_for_register_code);

        // 原因
        CustomTextViewLayoutSelect layoutSelectReason = (CustomTextViewLayoutSelect) this.findViewById(R.id.layoutSelectReason);
        layoutSelectReason.addLabelWithId("境外作业需要", 0);
        layoutSelectReason.selectById(0);

        setClickListenerById(R.id.button_Apply, this);
    }

    public void onEventMainThread(ConnectedEvent connectedEvent) {
        if (!connectedEvent.getConnected()) {
            setWaitingVisible(false);

            // A lost or failed server connection ends the wait with a timeout prompt; the form
            // stays filled so Apply can be pressed again.
            AppHelper.showPromptMessage(getString(R.string.string_prompt_connect_server_overtime), true);
        }
    }

    // 处理接收到的事件
    public void onEventMainThread(TargetEvent targetEvent) {
        // A failure shows the result name and keeps the screen open for another attempt.
        if (targetEvent.getTarget() != ResultCode.SUCCESS) {
            clearText(targetEvent.getTarget().getName());
        }

        setWaitingVisible(false);

        if (targetEvent.getTarget() == ResultCode.SUCCESS) {
            // Result code 100 is set before finish so the caller receives it; AboutProgramActivity
            // refreshes on any result code.
            setResult(100);

            finish();
        }
    }
}
