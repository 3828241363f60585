/*
 * Extracts CAD points into the stakeout point set and reports the result. It hides the three
 * point-type checkboxes in the listener's layout and passes their checked states to the point
 * collector. It then adds each returned point to the stakeout point manager, and saves and shows a
 * count when any were found. Event counts of 10 and 15 are posted before and after the work.
 */
package com.melvilor.survey.display;

import android.view.View;
import android.widget.CheckBox;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.cad.mxcad.MxCadPointCollector;
import com.melvilor.project.data.StakeoutPointManager;
import app.cad.entity.PointEntity;
import app.event.SimpleEventPoster;

import java.util.ArrayList;

class ExtractTask implements Runnable
{
    final CadExtractButtonListener listener;
    
    ExtractTask(CadExtractButtonListener listener)
    {
        this.listener = listener;
    }
    
    @Override
    public void run()
    {
        SimpleEventPoster.postCount(10);
        this.listener.layout.findViewById(R.id.checkBox_CirclePoint).setVisibility(View.GONE);
        this.listener.layout.findViewById(R.id.checkBox_Point).setVisibility(View.GONE);
        this.listener.layout.findViewById(R.id.checkBox_NodePoint).setVisibility(View.GONE);

        // Checked states are read after hiding, since a visibility change does not clear them.
        // They reach the collector in the order circle, point, node.
        ArrayList<PointEntity> listPoint = MxCadPointCollector.getInstance().extractPoints(
                ((CheckBox) this.listener.layout.findViewById(R.id.checkBox_CirclePoint)).isChecked(), ((CheckBox) this.listener.layout.findViewById(R.id.checkBox_Point)).isChecked(),
                ((CheckBox) this.listener.layout.findViewById(R.id.checkBox_NodePoint)).isChecked());

        for (int i = 0; i < listPoint.size(); ++i)
        {
            StakeoutPointManager.getInstance().addPoint(listPoint.get(i));
        }

        // An empty result skips the save and shows the failure prompt. Otherwise the success text
        // gets "--" and the count appended, so three points give the success text followed by --3.
        if (listPoint.size() > 0)
        {
            StakeoutPointManager.getInstance().saveStakePoints();

            AppHelper.showPromptMessage(AppHelper.getStringById(R.string.string_extract_succeeded) + "--" + listPoint.size(), true);
        } else
        {
            AppHelper.showPromptMessage(AppHelper.getStringById(R.string.string_extract_failed), true);
        }

        SimpleEventPoster.postCount(15);
    }
}
