/*
 * Manages the list of excavation lines kept by the ExcavationLineManager singleton and lets the
 * user add, edit, delete, share and open them. The excavationLines list mirrors the manager and is
 * rebuilt after every change, and the manager is saved when the screen closes. New lines come
 * either from the edit screen or from polygon points picked on the map; map picks are turned into
 * a draft and sent through the edit screen as an Add request. Opening a line loads its closed
 * polygon and its parameters into ElementStakeoutController, then starts stakeout or returns
 * result 100 to the caller.
 */
package com.melvilor.survey.stakeout;

import android.content.Intent;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.CommonGridBaseActivity;
import com.melvilor.base.TextFileAccess;
import com.melvilor.base.TextUtil;
import com.melvilor.base.custom.ExcavationLineListAdapter;
import com.melvilor.base.widget.CustomLabelLayout;
import com.melvilor.cloud.FunctionType;
import com.melvilor.cloud.ShareDataUploadActivity;
import com.melvilor.lineroadlib.RoadStakeType;
import com.melvilor.project.ProjectManager;
import com.melvilor.survey.MainCadStakeoutActivity_Map;
import com.melvilor.survey.MainPointSurveyActivity;
import com.melvilor.survey.WorkMode;

import app.cad.entity.Point3D;
import app.cad.entity.PointEntity;
import app.cad.entity.PolylineElement;

import java.util.ArrayList;

public class ExcavationLineLibraryActivity extends CommonGridBaseActivity {
    /**
     * Read from the "ReturnToSurveyMain" extra; when true, items cannot be edited and opening one
     * returns a result instead of starting the survey screen.
     */
    private boolean returnToSurveyMain = false;
    /**
     * Backing list shared with the adapter; refilled in place by reloadList, so the adapter keeps
     * the same list object.
     */
    private ArrayList<StakeoutSetting> excavationLines = new ArrayList<>();

    private void exitLibrary() {
        // Saving before finishing keeps any add, edit or delete made on this screen, since those
        // only change the manager in memory.
        ExcavationLineManager.getInstance().saveConfig();
        super.finish();
    }

    private void reloadList() {
        // Copies every manager entry into the adapter's list and clears the selection, because old
        // positions may no longer point at the same item.
        excavationLines.clear();
        for (int index = 0; index < ExcavationLineManager.getInstance().size(); index++) {
            StakeoutSetting item = ExcavationLineManager.getInstance().get(index);
            excavationLines.add(item);
        }

        selectionManager.setSelectedPosition(-1);
    }

    @Override
    protected void setupAdapter() {
        shareEnabled = true;

        // Import, export and OK are hidden, and new lines come from the add action or from the map
        // pick below.
        setVisibilityById(R.id.button_Import, View.GONE);
        setVisibilityById(R.id.button_Export, View.GONE);
        setVisibilityById(R.id.button_OK, View.GONE);

        setTitleText(getString(R.string.main_menu_survey_excavation_stakeout));

        CustomLabelLayout labelLayout = (CustomLabelLayout) findViewById(R.id.labelList);
        labelLayout.setRightBackground(R.drawable.icon_menu_select_entity);
        labelLayout.setOnRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Opens the map in range-select mode; its coordinate arrays come back in
                // onActivityResult under the button_Library request code.
                intent.putExtra("SurveyWordModeId", WorkMode.WORK_MODE_SELECT_MAP_POINT_RANGE.getCode());
                intent.setClass(ExcavationLineLibraryActivity.this, MainCadStakeoutActivity_Map.class);
                startActivityForResult(intent, R.id.button_Library);
            }
        });

        try {
            shareEnabled = false;
            // The adapter is created only once and wraps excavationLines, so later reloads show up
            // through the same adapter.
            if (null == selectionManager) {
                selectionManager = new ExcavationLineListAdapter(this, this, excavationLines);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        returnToSurveyMain = getIntent().getBooleanExtra("ReturnToSurveyMain", false);

        selectionManager.setEditable(!returnToSurveyMain);
        gridView.setAdapter(selectionManager);

        reloadList();
    }

    @Override
    protected void onAddItem() {
        Intent intent = new Intent();
        intent.setClass(this, EditExcavationLineItemActivity.class);

        startActivityForResult(intent, R.id.button_Add);
    }

    @Override
    protected void deleteItem(int row) {
        ExcavationLineManager.getInstance().removeAt(row);
        reloadList();
    }

    @Override
    public void onItemEdit() {
        int row = selectionManager.getSelectedPosition();
        if (row < 0) {
            return;
        }

        StakeoutSetting item = excavationLines.get(row);

        Intent intent = new Intent();
        intent.setClass(this, EditExcavationLineItemActivity.class);
        // Position is sent so the edit result can replace the same manager entry; the item goes
        // across as its string form and is parsed back on return.
        intent.putExtra("Position", row);
        intent.putExtra("ExcavationLineItem", item.toString());

        startActivityForResult(intent, R.id.button_Edit);
    }

    @Override
    protected void deleteItems(ArrayList<Integer> listRows) {
        // Removes from the end backwards, so when listRows is ascending each earlier index still
        // points at the same item after the later rows are removed.
        for (int index = listRows.size() - 1; index >= 0; --index) {
            ExcavationLineManager.getInstance().removeAt(listRows.get(index));
        }

        reloadList();
    }

    @Override
    protected void shareItems() {}

    @Override
    protected void toggleBatchMode() {}

    @Override
    protected void exportItems() {}

    @Override
    protected void importItems() {}

    @Override
    protected void confirmSelection() {}

    @Override
    public void finish() {
        // The first back press only leaves batch mode; the library is saved and closed on a later
        // press.
        if (clearBatchMode()) {
            return;
        }

        exitLibrary();
    }

    @Override
    public void openItem(int row) {
        if (row < 0) {
            return;
        }

        StakeoutSetting item = excavationLines.get(row);
        // Copies each stored point into a Point3D and closes the outline; if the polyline still
        // does not report closed, an error is shown and nothing is staked.
        PolylineElement polyline = new PolylineElement();
        for (int i = 0; i < item.points.size(); i++) {
            PointEntity p1 = item.points.get(i);
            Point3D p2 = new Point3D();
            p2.easting = p1.x;
            p2.northing = p1.y;
            p2.elevation = p1.z;
            polyline.addElement(p2);
        }

        polyline.closePolygon();
        if (!polyline.isClosed()) {
            clearTextById(R.string.string_calculation_error);
            return;
        }

        // The controller singleton holds the outline, the conical slope parameters and the stake
        // type for the stakeout screen started next.
        ElementStakeoutController.getInstance().setLineData(polyline);
        ElementStakeoutController.getInstance().setConicalParams(item.scale, item.tolerance, item.angle);
        ElementStakeoutController.getInstance().setStakeType(RoadStakeType.ROAD_STAKE_TYPE_CONICAL_SLOPE);

        if (!returnToSurveyMain) {
            Intent intent = new Intent(this, MainPointSurveyActivity.class);
            intent.putExtra("SurveyWordModeId", WorkMode.WORK_MODE_STAKEOUT_EXCAVATION_LINE.getCode());
            startActivity(intent);
        } else {
            setResult(100);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only result code 998 is handled, and any other result leaves the list unchanged.
        if (998 == resultCode) {
            if (null == data) {
                return;
            }

            if (R.id.button_Add == requestCode || R.id.button_Edit == requestCode) {
                String excavationLineItemData =
                        data != null ? data.getStringExtra("ExcavationLineItem") : null;
                if (null != excavationLineItemData && !excavationLineItemData.isEmpty()) {
                    StakeoutSetting item = new StakeoutSetting();
                    item.parseSettings(excavationLineItemData);
                    int position = data.getIntExtra("Position", -1);

                    // An Add with no Position (-1) appends, and one with a Position inserts there;
                    // an Edit replaces the entry at the Position returned by the editor.
                    if (requestCode == R.id.button_Add) {
                        if (position < 0) {
                            ExcavationLineManager.getInstance().add(item);
                        } else {
                            ExcavationLineManager.getInstance().insert(item, position);
                        }
                    } else if (requestCode == R.id.button_Edit) {
                        ExcavationLineManager.getInstance().set(position, item);
                    }

                    reloadList();
                }
            } else if (requestCode == R.id.button_Library) {
                // The point count only gates this branch; the loop below uses the north array's
                // length.
                int pointCount = data != null ? data.getIntExtra("PointCount", 0) : 0;

                if (pointCount > 0) {
                    double[] arrayNorth = data.getDoubleArrayExtra("CoordNorths");
                    double[] arrayEast = data.getDoubleArrayExtra("CoordEasts");
                    double[] arrayElev = data.getDoubleArrayExtra("CoordHeights");

                    if (null == arrayNorth || null == arrayEast || null == arrayElev) {
                        return;
                    }

                    StakeoutSetting stakeoutSetting = new StakeoutSetting();
                    for (int index = 0; index < arrayNorth.length; index++) {
                        PointEntity point = new PointEntity();
                        // Points are named "1", "2", ... in pick order; a polygon of 4 picked
                        // points gets the names 1 to 4.
                        point.name = String.valueOf(index + 1);
                        point.x = arrayNorth[index];
                        point.y = arrayEast[index];
                        point.z = arrayElev[index];
                        stakeoutSetting.points.add(point);
                    }

                    Intent intent = new Intent();
                    intent.setClass(this, EditExcavationLineItemActivity.class);
                    intent.putExtra("ExcavationLineItem", stakeoutSetting.toString());

                    // The draft opens as an Add, so the saved result comes back through the Add
                    // branch above and joins the manager there.
                    startActivityForResult(intent, R.id.button_Add);
                }
            }
        }
    }

    @Override
    public void onItemShare() {
        int row = selectionManager.getSelectedPosition();
        if (row < 0) {
            return;
        }

        StakeoutSetting item = (StakeoutSetting) selectionManager.getItem(row);

        // The preview header holds name, scale, angle and tolerance, followed by one line per
        // point.
        String str = TextUtil.format2("%s,%.4f,%.4f,%.3f", item.name, item.scale, item.angle, item.tolerance);
        for (int i = 0; i < item.points.size(); ++i) {
            PointEntity point = item.points.get(i);
            str += TextUtil.format2("\r\n%s,%.4f,%.4f,%.4f", point.name, point.x, point.y, point.z);

            // Stops after the fifth point (i = 4) when more remain. With 8 points, points 1 to 5
            // are listed and then the dots; with exactly 5 points, all are listed.
            if (i >= 4 && i < item.points.size() - 1) {
                str += "\r\n......\r\n......";
                break;
            }
        }

        // The cache file is named by the MD5 of the item's string form, so the same line always
        // maps to the same file name.
        String filePath = TextUtil.format2("%s/%s", ProjectManager.getInstance().getCachePath(), TextUtil.md5Hex(item.toString()));
        if (filePath.length() > 0) {
            TextFileAccess file = new TextFileAccess(filePath);

            if (file.openForWrite()) {
                file.writeString(TextUtil.format2("%s\r\n", item.toString()));
                file.closeStreams();
            } else {
                // A failed open clears the path, so the share screen gets only the text and no
                // ShareFilePath extra.
                filePath = "";
            }
        }

        Intent intent = new Intent();
        intent.setClass(this, ShareDataUploadActivity.class);
        intent.putExtra("ShareFunctionType", FunctionType.TYPE_FUNCTION_EXCAVATION_LINE_LIST.getCode());
        intent.putExtra("ShareContent", str);
        if (filePath.length() > 0) {
            intent.putExtra("ShareFilePath", filePath);
        }
        startActivityForResult(intent, R.id.button_Share);
    }
}
