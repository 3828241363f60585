/*
 * Holds the measured points, boundary points and triangles of a triangle network and shows them in
 * a DrawTriangleNetView. Each setter stores its list and refreshes through loadData. loadData does
 * nothing until onCreateView has inflated the layout, and onCreateView then calls it once;
 * subclasses override it to choose another display.
 */
package com.melvilor.survey.triangle;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonV4Fragment;
import com.melvilor.trianglelib.tagTriangleItem;

import app.cad.entity.PointEntity;

import java.util.ArrayList;

public class TriangleNetPreviewFragment extends CommonV4Fragment
{
    protected ArrayList<tagTriangleItem> triangles = null;
    protected ArrayList<PointEntity> boundaryPoints = null;
    protected ArrayList<PointEntity> points = null;

    /** 更新显示

    @return void
     */
    @Override
    public void loadData()
    {
        // Setters may run before the view exists; the data is kept and shown once onCreateView
        // calls loadData.
        if (rootView == null)
        {
            return;
        }

        DrawTriangleNetView triangleNetView = (DrawTriangleNetView) rootView.findViewById(R.id.triangleNetView);
        triangleNetView.setData(points, boundaryPoints, triangles);
        triangleNetView.invalidate();
    }

    public ArrayList<tagTriangleItem> getTriangles()
    {
        return this.triangles;
    }

    /**
     * Stores the caller's list reference as given and redraws at once; the other two setters
     * follow the same pattern.
     */
    public void setPoints(ArrayList<PointEntity> points)
    {
        this.points = points;

        loadData();
    }

    public void setBoundaryPoints(ArrayList<PointEntity> boundaryPoints)
    {
        this.boundaryPoints = boundaryPoints;

        loadData();
    }

    public void setTriangles(ArrayList<tagTriangleItem> triangles)
    {
        this.triangles = triangles;

        loadData();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater,
                                     @Nullable  ViewGroup container,
                                     Bundle savedInstanceState)
    {
        if (rootView != null)
        {
            return rootView;
        }

        rootView = inflater.inflate(R.layout.layout_triangle_net_preview, container, false);

        loadData();

        return rootView;
    }

    @Override
    public String getTitle()
    {
        return  AppHelper.getStringById(R.string.stakeout_map_preview);
    }

    /** 输入数据有效性标记

     @return boolean
     */
    @Override
    public boolean isInputValid()
    {
        // Always valid: this preview has no user input to check.
        return true;
    }
}
