package com.melvilor.project.data;

import android.annotation.SuppressLint;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;

/**
 * Lists the piling points of the project (the query passes 48 to searchPointIdsWithoutMask, as
 * the piling selection list does); export goes through PilingReportFormat and sharing as a piling
 * point list.
 */
@SuppressLint("ValidFragment")
public class PointLibraryPilingPointFragment extends PointCommonFragment {

    public PointLibraryPilingPointFragment(PointCommonFragment.PointProgressCallback callback) {
        super(callback);
    }

    @Override
    protected void queryWith(QueryType queryType, String texValue) {
        pointIds.clear();
        pointIds.addAll(ProjectDatabase.getInstance().searchPointIdsWithoutMask(queryType, texValue, 48));
    }

    @Override
    public String getTitle() {
        return AppHelper.getStringById(R.string.title_point_piling);
    }

    @Override
    protected int getQueryRequestCode() {
        return 30310;
    }
}
