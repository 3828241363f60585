/*
 * Map-preview page: copies a feature's vertices and its layer style and passes them to
 * GisEntityObjectView for drawing. setData may be called before the view exists. In that case
 * loadData does nothing, and onCreateView calls it once the layout is inflated.
 */
package com.melvilor.gis.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonV4Fragment;
import com.melvilor.gis.style.GisStyle;

import app.draw.feature.DrawFeature;
import app.cad.entity.Point3D;

import java.util.ArrayList;

public class GisEntityItemPreViewFragment extends CommonV4Fragment {
    /**
     * The feature's vertices in element order, replaced on each setData call.
     */
    private ArrayList<Point3D> entities = new ArrayList<Point3D>();

    private GisStyle style = null;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Reusing the inflated view keeps the drawing view that already holds the data.
        if (this.rootView != null) {
            return this.rootView;
        }

        this.rootView = inflater.inflate(R.layout.layout_gis_entity_item_preview, container, false);

        loadData();

        return this.rootView;
    }

    @Override
    public void loadData() {
        if (this.rootView == null) {
            return;
        }

        GisEntityObjectView view = (GisEntityObjectView) this.rootView.findViewById(R.id.entityObject_view);

        view.setEntities(this.entities, this.style);
        // Forces a redraw so the new vertices and style show at once.
        view.invalidate();
    }

    @Override
    public String getTitle() {
        return AppHelper.getStringById(R.string.stakeout_map_preview);
    }

    @Override
    public boolean isInputValid() {
        return true;
    }

    /**
     * Vertices are read from element 0 to getElementCount() - 1; a feature with no elements leaves
     * the list empty.
     */
    public void setData(GisStyle style, DrawFeature shpObject) {
        this.style = style;
        this.entities.clear();

        for (int i = 0; i < shpObject.getElementCount(); ++i) {
            this.entities.add(shpObject.getElement(i));
        }

        loadData();
    }
}
