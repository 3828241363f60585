/*
 * Lists only input and input-control points and acts as a picker. Clicking a row sets result code
 * 998 with that point's id under ObjectID, then lets the callback clear the list or finishes the
 * activity. The restore button is hidden, the fragment uses its own query request code, and
 * onPrepare does nothing.
 */
package com.melvilor.project.data;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.PointType;

@SuppressLint("ValidFragment")
public class PointLibraryInputFragment extends PointCommonFragment {

    public PointLibraryInputFragment(PointCommonFragment.PointProgressCallback callback) {
        super(callback);
    }

    @Override
    protected void queryWith(QueryType queryType, String keyString) {
        // The search takes the query and text with only these two types and no date range.
        showPointIds(ProjectDatabase.getInstance().searchPointIdsByType(queryType, keyString,
                new PointType[]{PointType.POINT_TYPE_INPUT, PointType.POINT_TYPE_INPUT_CONTROL}));
    }

    // 点击输入界面
    @Override
    public void onItemClicked(int Position) {
        // Negative positions are ignored.
        if (Position >= 0) {
            long lPointID = pointIds.get(Position);

            Intent intent = new Intent();
            intent.putExtra("ObjectID", lPointID);
            getActivity().setResult(998, intent);

            if (null != callback) {
                callback.onClear();
            } else {
                getActivity().finish();
            }
        }
    }

    @Override
    protected void setupAdapter() {
        super.setupAdapter();

        setViewVisibility(R.id.button_Restore, View.GONE);
    }

    @Override
    public String getTitle() {
        return AppHelper.getStringById(R.string.label_property_type_input);
    }

    @Override
    protected int getQueryRequestCode() {
        return 30306;
    }

    @Override
    public void onPrepare() {
    }
}
