/*
 * Builds and shows a list of stake nodes for the CAD entity opened in the detail screen, and turns
 * a chosen node into either a saved survey point or a stakeout result. buildStakeNodes fills
 * stakeNodes from a polyline's vertices, adding up mileage along each segment. It then slots in
 * the entity's anchor point, named "C", by mileage, and loadData refreshes the grid adapter that
 * setupAdapter creates with that list. confirmSave and returnStakeoutResult both read the
 * adapter's selected position. A negative position means nothing is chosen: confirmSave treats
 * that as save-all and returnStakeoutResult rejects it.
 */
package com.melvilor.layer;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonGridBaseFragment;
import com.melvilor.base.PointType;
import com.melvilor.base.custom.StakeNodeAdapter;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.coordconvert.CoordType;
import com.melvilor.coordconvert.tagBLHCoord;
import com.melvilor.lineroadlib.MakeType;
import com.melvilor.lineroadlib.tagStakeNode;
import com.melvilor.lineroadlib.tagStakeResult;
import com.melvilor.project.data.CadDataManager;
import com.melvilor.project.data.PointLibraryPointAddActivity;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.survey.record.PointRecord3;

import app.cad.entity.BoundedEntity;
import app.cad.entity.EntityRecord;
import app.cad.entity.Point3D;
import app.cad.entity.PolylineElement;
import app.cad.entity.CadRoadPolyline;

import java.util.ArrayList;

public class EntityCoordinateInfoFragment extends CommonGridBaseFragment
{
    /**
     * Kept in mileage order once built; handed to the adapter when setupAdapter creates it, and
     * only ever appended to or inserted into by buildStakeNodes.
     */
    private ArrayList<tagStakeNode> stakeNodes = new ArrayList<>();

    @Override
    protected void setupAdapter()
    {
        setViewVisibility(R.id.labelList, View.GONE);

        try
        {
            // The adapter is created only once, so later calls reuse it and keep its selection; if
            // construction throws, the method returns before the grid gets any adapter.
            if (selectionManager == null)
            {
                selectionManager = new StakeNodeAdapter(getActivity(), this, stakeNodes);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return;
        }

        // 给GridView添加数据适配器
        gridView.setAdapter(selectionManager);
    }

    /**
     * Writes every listed node to the project database as a calculated point, whatever is
     * selected; an empty list inserts nothing but still shows the success toast.
     */
    private void saveAllPoints()
    {
        for (int i = 0; i < selectionManager.getCount(); i++)
        {
            tagStakeNode node = (tagStakeNode) selectionManager.getItem(i);

            PointRecord3 pointRecord3 = new PointRecord3();

            pointRecord3.name = node.getName();
            pointRecord3.code = "";
            pointRecord3.setPointType(PointType.POINT_TYPE_CALCULATE);
            // Each record carries both forms of the coordinate: the grid NEH values stored as they
            // are, and the BLH values converted from them by the current coordinate system.
            pointRecord3.plainRecord.coordType = CoordType.TYPE_COORD_NEH;
            pointRecord3.plainRecord.neh.setNorth(node.getNorth());
            pointRecord3.plainRecord.neh.setEast(node.getEast());
            pointRecord3.plainRecord.neh.setHeight(node.getHeight());

            tagBLHCoord blhCoord = CoordSystemManager2.getInstance().nehToBlh(node.getNorth(), node.getEast(), node.getHeight());
            pointRecord3.plainRecord.blh.setLatitude(blhCoord.getLatitude());
            pointRecord3.plainRecord.blh.setLongitude(blhCoord.getLongitude());
            pointRecord3.plainRecord.blh.setHeight(blhCoord.getHeight());

            ProjectDatabase.getInstance().insertPoint(pointRecord3);
        }

        resetField(R.string.toast_save_succeed);
    }

    /**
     * Each vertex of a polyline becomes a node named P1, P2, … whose mileage starts at the
     * entity's start station and grows by the length of each segment before it; any other entity
     * type adds no vertex nodes. The anchor point, when there is one, is then added as node "C" at
     * its place in mileage order, and the grid is refreshed.
     */
    public void buildStakeNodes(BoundedEntity boundedEntity)
    {
        if (boundedEntity instanceof PolylineElement)
        {
            double mileage = boundedEntity.getStartStation();
            PolylineElement polylineElement = (PolylineElement)boundedEntity;
            for (int index = 0; index < polylineElement.getElementCount(); ++index)
            {
                tagStakeNode stakeNode = new tagStakeNode();
                stakeNode.setName("P" + (index + 1));
                Point3D point3D = (Point3D) polylineElement.getElement(index);
                stakeNode.setNorth(point3D.easting);
                stakeNode.setEast(point3D.northing);
                stakeNode.setHeight(point3D.elevation);
                // The first vertex sits at the start station; every later vertex adds the length
                // of the segment from the previous vertex.
                if (index == 0)
                {
                    stakeNode.setMileage(mileage);
                }
                else
                {
                    double segmentLength = point3D.distanceTo(polylineElement.getElement(index -1));
                    // Only road polylines supply an arc factor per segment; on other polylines
                    // every segment counts as its straight chord length.
                    if (boundedEntity instanceof CadRoadPolyline)
                    {
                        CadRoadPolyline polyline = (CadRoadPolyline)boundedEntity;
                        double bulge = polyline.getArcFactor(index -1);
                        // Factors with magnitude up to 1e-8 are treated as straight segments,
                        // which also keeps p2 away from zero in the division below.
                        if (Math.abs(bulge) > 0.00000001)
                        {
                            // arc segment: turn the chord length into the arc length
                            double p = segmentLength / 2.0;
                            // p is the half chord and p2 = |factor|·p the arc's height above the
                            // chord; r = (p² + p2²) / (2·p2) is the radius, and 2·r·atan2(p, r −
                            // p2) is the arc length. Example: chord 2 and factor 1 give p = 1, p2
                            // = 1, r = 1 and atan2(1, 0) = π/2, so the length is π, a half circle.
                            double p2 = Math.abs(bulge) * p;
                            double r = (p * p + p2* p2)/ 2.0 / p2;
                            segmentLength = Math.atan2(p, r - p2) * 2 * r;
                        }
                    }
                    mileage += segmentLength;
                    stakeNode.setMileage(mileage);
                }
                
                stakeNodes.add(stakeNode);
            }
        }

        // The anchor point gets a real mileage only if locateStake finds it and its offset from
        // the line is under 0.001; otherwise it gets a very large negative mileage, so the
        // ordering below puts it first.
        Point3D point3D = boundedEntity.getAnchorPoint();
        if (null != point3D)
        {
            tagStakeNode stakeNode = new tagStakeNode();
            stakeNode.setNorth(point3D.easting);
            stakeNode.setEast(point3D.northing);
            stakeNode.setHeight(point3D.elevation);
            tagStakeResult stakeResult = new tagStakeResult();
            if (boundedEntity.locateStake(point3D.easting, point3D.northing, point3D.elevation, stakeResult) && Math.abs(stakeResult.getOffset()) <0.001)
            {
                stakeNode.setMileage(stakeResult.getMileage());
            }
            else
            {
                stakeNode.setMileage(-10000000000.0);
            }
            stakeNode.setName("C");
            
            boolean isInsertPoint = false;
            // Inserts before the first node with a larger mileage so the list stays in mileage
            // order; equal mileage goes after existing nodes, and if no node is larger (or the
            // list is empty) the centre node is appended. Example: nodes at 0, 10 and 25 with the
            // centre at 12 give P1, P2, C, P3.
            for (int i=0; i<stakeNodes.size(); ++i)
            {
                tagStakeNode stakeNodeTemp = stakeNodes.get(i);
                if (stakeNode.getMileage() < stakeNodeTemp.getMileage())
                {
                    stakeNodes.add(i, stakeNode);
                    isInsertPoint = true;
                    break;
                }
            }
            
            if (!isInsertPoint)
            {
                stakeNodes.add(stakeNode);
            }
        }
        
        loadData();
    }


    @Override
    public void loadData()
    {
        // Only notifies the adapter; when buildStakeNodes runs before setupAdapter there is no
        // adapter yet and the call does nothing.
        if (null != selectionManager)
        {
            selectionManager.notifyDataSetChanged();
        }
    }
    
    @Override
    public String getTitle()
    {
        return AppHelper.getStringById(R.string.string_coordinate_info);
    }

    public void onExtraInit()
    {
    }
    
    /**
     * Without a selection the user is asked to confirm saving all nodes; with one, the point-add
     * screen opens prefilled with that node's name, its converted BLH coordinates and its raw NEH
     * values under separate keys.
     */
    public void confirmSave()
    {
        int selectIndex = selectionManager.getSelectedPosition();
        if (selectIndex < 0)
        {
            MessageDialog messageDialog = 
                    new MessageDialog(getActivity(), getString(R.string.string_prompt), getString(R.string.toast_save_all_point_data),
                            getString(R.string.button_ok), getString(R.string.button_cancel));
            messageDialog.setListener(new MessageDialog.OnButtonClickListener() 
            {
                @Override
                public void onPositiveClick(View v, DialogInterface dialog, int which)
                {   
                    saveAllPoints();
                }
                
                @Override
                public void onNegativeClick(View v, DialogInterface dialog, int which)
                {
                    
                }
            });
            messageDialog.show();
            return;
        }
            
        
        tagStakeNode stakeNode = (tagStakeNode) selectionManager.getItem(selectIndex);

        tagBLHCoord blhCoord = CoordSystemManager2.getInstance().nehToBlh(stakeNode.getNorth(), stakeNode.getEast(), stakeNode.getHeight());

        PointLibraryPointAddActivity.editPoint = null;
        Intent intent = new Intent();
        intent.setClass(getActivity(), PointLibraryPointAddActivity.class);
        intent.putExtra("PointLibrary", false);
        intent.putExtra("PointName", stakeNode.getName());
        intent.putExtra("Latitude", blhCoord.getLatitude());
        intent.putExtra("Longitude", blhCoord.getLongitude());
        intent.putExtra("Altitude", blhCoord.getHeight());

        intent.putExtra("PointNorth", stakeNode.getNorth());
        intent.putExtra("PointEast", stakeNode.getEast());
        intent.putExtra("PointHeight", stakeNode.getHeight());
        startActivity(intent);
    }

    /**
     * Hands the selected node back to the activity that opened this screen with result code 998,
     * then closes it. It shows a prompt when nothing is selected, and returns without finishing
     * when the selected CAD record is missing or is not a bounded entity.
     */
    public void returnStakeoutResult()
    {
        int selectIndex = selectionManager.getSelectedPosition();
        if (selectIndex < 0)
        {
            resetField(R.string.string_prompt_select_item);
            return;
        }
        
        tagStakeNode stakeNode = (tagStakeNode) selectionManager.getItem(selectIndex);
        
        EntityRecord entityRecord = CadDataManager.getInstance().getSelectedPoint();
        if (null == entityRecord || null ==entityRecord.bounds || !(entityRecord.bounds instanceof BoundedEntity))
        {
            return;
        }

        BoundedEntity boundedEntity = (BoundedEntity) entityRecord.bounds;
        // Only the anchor node named "C" counts as the centre point, and only while the entity has
        // an anchor point; in that case just the centre flag and the start mileage are sent.
        boolean stakeCentrePoint = (boundedEntity.getAnchorPoint() != null && stakeNode.getName().equals("C"));

        Intent intent = new Intent();
        intent.putExtra("StakeCentrePoint", stakeCentrePoint);
        intent.putExtra("StartMileage", boundedEntity.getStartStation());
        if (!stakeCentrePoint)
        {
            // For any vertex node the result describes a single key-node stake at zero offset,
            // with -1 for interval and segment count, located by the node's mileage.
            intent.putExtra("SelectedLine", false);
            intent.putExtra("Offset", 0);
            intent.putExtra("StakePoint", true);
            intent.putExtra("MakeType", MakeType.MAKE_TYPE_KEY_NODE.getValue());
            intent.putExtra("StakeInterval", -1);
            intent.putExtra("SegmentCount", -1);
            intent.putExtra("AutoStakePoint", false);

            intent.putExtra("Mileage", stakeNode.getMileage());
        }
        getActivity().setResult(998, intent);
        getActivity().finish();        
    }

    @Override
    protected void deleteItem(int index)
    {
        
    }

    @Override
    protected void deleteItems(ArrayList<Integer> selectedItems)
    {
        
    }

    @Override
    protected void shareItems()
    {
        
    }

    @Override
    public void clearState()
    {
    }

    @Override
    public boolean isInputValid()
    {
        return false;
    }

    public void onVisible()
    {
        
    }
}
