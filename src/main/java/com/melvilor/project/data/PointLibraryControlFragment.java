/*
 * Shows the project's input and surveyed control points as a selectable list; tapping an entry
 * returns its id to the calling activity with result code 998, then closes through the callback's
 * onClear or directly.
 */
package com.melvilor.project.data;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.PointType;

@SuppressLint("ValidFragment")
public class PointLibraryControlFragment extends PointCommonFragment {
    @Override
    protected void queryWith(QueryType queryType, String queryValue) {
        showPointIds(
                ProjectDatabase.getInstance()
                        .searchPointIdsByType(
                                queryType,
                                queryValue,
                                new PointType[] {
                                    PointType.POINT_TYPE_INPUT_CONTROL,
                                    PointType.POINT_TYPE_SURVEY_CONTROL
                                }));
    }

    @Override
    public void onItemClicked(int position) {
        // Negative positions are ignored, so nothing is returned and the activity stays open.
        if (position >= 0) {
            long nPointID = pointIds.get(position);

            Intent intent = new Intent();
            intent.putExtra("ObjectID", nPointID);
            getActivity().setResult(998, intent);

            if (callback != null) {
                // onClear in the host hides the input view before finishing, which finish alone
                // would not close past.
                callback.onClear();
            } else {
                getActivity().finish();
            }
        }
    }

    @Override
    public String getTitle() {
        return AppHelper.getStringById(R.string.label_property_type_control);
    }

    public PointLibraryControlFragment(PointProgressCallback callback) {
        super(callback);
    }

    @Override
    public void onPrepare() {}

    @Override
    protected void setupAdapter() {
        super.setupAdapter();
        // The restore button that the base adapter sets up is hidden on this page.
        setViewVisibility(R.id.button_Restore, View.GONE);
    }

    @Override
    protected int getQueryRequestCode() {
        return 13922;
    }
}
