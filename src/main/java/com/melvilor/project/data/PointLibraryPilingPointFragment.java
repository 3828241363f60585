package com.melvilor.project.data;

import android.annotation.SuppressLint;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;

/**
 * Lists the piling points of the project: the points whose stake state carries a piling bit (48,
 * the bits the piling stakeout loads; the piling selection list passes the same 48 the other way
 * round). Points added or imported here get the piling flag 0x10 (pile not started),
 * as a shared piling list gives its points. Export goes through PilingReportFormat and sharing as
 * a piling point list.
 */
@SuppressLint("ValidFragment")
public class PointLibraryPilingPointFragment extends PointCommonFragment {

    public PointLibraryPilingPointFragment(PointCommonFragment.PointProgressCallback callback) {
        super(callback);
    }

    @Override
    protected void queryWith(QueryType queryType, String keyString) {
        showPointIds(ProjectDatabase.getInstance().searchPointIdsWithMask(queryType, keyString, 48));
    }

    @Override
    protected int getPointFlags() {
        return 0x10;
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
