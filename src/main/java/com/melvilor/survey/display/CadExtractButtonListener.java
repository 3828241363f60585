/*
 * Dialog button handler that starts point extraction on a new background thread when the positive
 * button is clicked. A negative click does nothing. It keeps only the layout holding the
 * extraction checkboxes, which ExtractTask reads.
 */
package com.melvilor.survey.display;

import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;

import com.melvilor.base.widget.MessageDialog;

class CadExtractButtonListener implements MessageDialog.OnButtonClickListener
{
    final LinearLayout layout;

    CadExtractButtonListener(FunctionDispatcher functionDispatcher, LinearLayout layout)
    {
        this.layout = layout;
    }

    @Override
    public void onPositiveClick(View view, DialogInterface dialog, int which)
    {
        Thread mThread = new Thread(new ExtractTask(this));
        mThread.start();
    }

    @Override
    public void onNegativeClick(View view, DialogInterface dialog, int which)
    {

    }

}
