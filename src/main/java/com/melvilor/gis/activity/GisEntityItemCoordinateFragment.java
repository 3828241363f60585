/*
 * Shows the points of a drawn feature as a grid of coordinates, as one titled page that always
 * passes input validation.
 */
package com.melvilor.gis.activity;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonGridBaseFragment;
import com.melvilor.base.custom.CoordinatePointGridAdapter;

import app.cad.entity.Point3D;
import app.draw.feature.DrawFeature;

import java.util.ArrayList;

public class GisEntityItemCoordinateFragment extends CommonGridBaseFragment {
    /**
     * This is the adapter's backing list; addPoints appends to it and nothing here clears it, so
     * repeated calls accumulate points.
     */
    private ArrayList<Point3D> pointList = new ArrayList<>();

    @Override
    public void loadData() {
        // Does nothing until the view exists, and then only resets the selection.
        if (rootView == null) return;
        selectionManager.setSelectedPosition(-1);
    }

    @Override
    protected void setupAdapter() {
        try {
            if (selectionManager == null) {
                selectionManager = new CoordinatePointGridAdapter(getContext(), this, pointList);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        gridView.setAdapter(selectionManager);
    }

    @Override
    protected void deleteItems(ArrayList<Integer> items) {
    }

    @Override
    public void onUpdateView() {
    }

    @Override
    protected void shareItems() {
    }

    @Override
    protected void deleteItem(int position) {
    }

    @Override
    public boolean isInputValid() {
        return true;
    }

    @Override
    public void onItemEdit() {
    }

    @Override
    public void onItemShare() {
    }

    @Override
    public String getTitle() {
        return AppHelper.getStringById(R.string.title_library_coordinate_point);
    }

    public void addPoints(DrawFeature drawFeature) {
        for (int i = 0; i < drawFeature.getElementCount(); i++) {
            // Elements are appended in the feature's own order.
            pointList.add(drawFeature.getElement(i));
        }
    }
}
