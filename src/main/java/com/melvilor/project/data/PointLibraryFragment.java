/*
 * Shows the project's point library as a searchable, filterable table and turns a row click into
 * an edit, a selection, a returned id or the start of stakeout. queryWith reads matching points
 * from ProjectDatabase and posts their ids into pointIds on the main thread. In list view it also
 * keeps full entities in pointList, which the four header sorts reorder into pointIds before
 * refreshing. getRowValues and findTextViews build the same column order, and both follow the
 * north-first setting. Type and date filters come back from PointSelectedOptionActivity under
 * request code 1115 and trigger a reload.
 */
package com.melvilor.project.data;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.base.AngleFormat;
import com.melvilor.base.AppHelper;
import com.melvilor.base.PointType;
import com.melvilor.base.StringSplitter;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.custom.PointGridAdapter;
import com.melvilor.coordconvert.tagBLHCoord;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.format.FormatFieldList;
import com.melvilor.software.settings.StakeoutSettings;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.survey.MainPointSurveyActivity;
import com.melvilor.survey.WorkMode;
import com.melvilor.survey.record.PointRecord3;
import com.melvilor.survey.stakeout.StakeoutElement;

import app.cad.entity.PointEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("ValidFragment")
public class PointLibraryFragment extends PointListCommonFragment {

    public PointLibraryFragment(PointCommonFragment.PointProgressCallback callback) {
        super(callback);
    }

    /**
     * Static, so the chosen point-type filter is shared by every instance of this fragment and
     * outlives any one instance while the class stays loaded. Empty means no type restriction is
     * passed to the search.
     */
    private static ArrayList<PointType> pointTypeFilters = new ArrayList<>();

    /**
     * Null outside the list view, which disables the header sorts. It keeps the query order that a
     * sort state of -1 restores.
     */
    private ArrayList<PointEntity> pointList = null; // 全部点位(列表模式使用)
    /**
     * Date-range bounds sent to and read back from the filter screen and passed unchanged to both
     * database searches; an empty bound is not sent as an extra.
     */
    private String startDateTime = "";
    private String endDateTime = "";

    private boolean stakeoutMode = false;   // 测设模式
    /**
     * When true, a row click returns that point's id to the host instead of editing or selecting
     * it.
     */
    private boolean selectForResult = false;
    private boolean resultOnly = false;     // 仅返回结果

    /**
     * Each column's sort state cycles -1 (unsorted), 0 (descending) and 1 (ascending) on
     * successive clicks; clicking one column resets the other three to -1.
     */
    private int nameSortState = -1;
    private int northSortState = -1;
    private int eastSortState = -1;
    private int heightSortState = -1;
    /**
     * Column whose indicator is shown: 0 name, 1 north, 2 east, 3 height, -1 none. setListMode
     * reads it to keep a name sort when leaving the list.
     */
    private int sortColumn = -1; // 当前排序列

    /**
     * Records the active column and puts the arrow on that header only, clearing the other three;
     * column -1 clears all four. ascending selects icon_sort_down, otherwise icon_sort_up.
     */
    private void updateSortIndicators(int column, boolean ascending) {
        sortColumn = column;

        Drawable sortDrawable = null;
        if (column != -1) {
            sortDrawable = getResources().getDrawable(ascending ? R.drawable.icon_sort_down : R.drawable.icon_sort_up);
            int iconSize = (int) AppHelper.dpToPx(8);
            // setCompoundDrawables draws with the drawable's own bounds, so without this 8 dp
            // square the icon would not be drawn at a size.
            sortDrawable.setBounds(0, 0, iconSize, iconSize);
        }

        // Headers missing from the layout are skipped.
        View view = getListView().findViewById(R.id.textView_Name);
        if (view != null)
        {
            Drawable drawable = column == 0 ? sortDrawable : null;
            ((TextView) view).setCompoundDrawables(drawable, null, null, null);
        }

        view = getListView().findViewById(R.id.textView_North);
        if (view != null)
        {
            Drawable drawable = column == 1 ? sortDrawable : null;
            ((TextView) view).setCompoundDrawables(drawable, null, null, null);
        }

        view = getListView().findViewById(R.id.textView_East);
        if (view != null)
        {
            Drawable drawable = column == 2 ? sortDrawable : null;
            ((TextView) view).setCompoundDrawables(drawable, null, null, null);
        }

        view = getListView().findViewById(R.id.textView_Height);
        if (view != null)
        {
            Drawable drawable = column == 3 ? sortDrawable : null;
            ((TextView) view).setCompoundDrawables(drawable, null, null, null);
        }

    }

    /**
     * Ignores clicks while there is nothing to sort, including when pointList is null outside list
     * view. The clicked column advances its own state before the others are reset, so switching
     * columns starts the new one at state 0, descending.
     */
    private void onSortHeaderClick(View view) {
        if (pointList == null || pointList.size() <= 0) {
            return;
        }

        switch (view.getId()) {
            case R.id.textView_Name:
                sortByName();
                northSortState = -1;
                eastSortState = -1;
                heightSortState = -1;
                break;
            case R.id.textView_North:
                sortByNorth();
                nameSortState = -1;
                eastSortState = -1;
                heightSortState = -1;
                break;
            case R.id.textView_East:
                sortByEast();
                nameSortState = -1;
                northSortState = -1;
                heightSortState = -1;
                break;
            case R.id.textView_Height:
                sortByHeight();
                nameSortState = -1;
                northSortState = -1;
                eastSortState = -1;
                break;
            default:
                break;
        }
    }

    /**
     * Advances eastSortState, then rebuilds pointIds from a copy of pointList, sorted by
     * PointEntity.y unless the state is -1. Example: y values 5, 2, 9 in query order become 9, 5,
     * 2 at state 0, then 2, 5, 9 at state 1, and return to 5, 2, 9 on the third click.
     */
    private void sortByEast() {
        if (eastSortState == -1) {
            eastSortState = 0;
        } else if (eastSortState == 0) {
            eastSortState = 1;
        } else {
            eastSortState = -1;
        }

        pointIds.clear();

        ArrayList<PointEntity> sortedList = new ArrayList<>();

        // Sorting the copy leaves pointList in query order for the next reset.
        sortedList.addAll(pointList);

        if (eastSortState != -1) {
            Collections.sort(sortedList, new Comparator<PointEntity>() {
                @Override
                public int compare(PointEntity my1, PointEntity my2) {
                    // Collections.sort is stable, so points with equal values keep their query
                    // order.
                    if (Double.compare(my1.y, my2.y) == 0) {
                        return 0;
                    }
                    // Unequal values return 1 or -1: state 1 puts the smaller y first, state 0 the
                    // larger.
                    return (eastSortState == 1) ? ((my1.y > my2.y) ? 1 : -1)
                            : ((my1.y < my2.y) ? 1 : -1);
                }
            });
        }

        // Only ids are kept; getRowValues loads each row's record from the database by id.
        for (int i = 0; i < sortedList.size(); i++) {
            pointIds.add(sortedList.get(i).getEntityId());
        }

        refreshListView();
        
        // 更新排序指示器
        updateSortIndicators(eastSortState != -1 ? 2 : -1, eastSortState == 1);
    }

    /**
     * Same cycle and comparison as the east sort, applied to PointEntity.z.
     */
    private void sortByHeight() {
        if (heightSortState == -1) {
            heightSortState = 0;
        } else if (heightSortState == 0) {
            heightSortState = 1;
        } else {
            heightSortState = -1;
        }

        pointIds.clear();

        ArrayList<PointEntity> sortedList = new ArrayList<>();

        sortedList.addAll(pointList);

        if (heightSortState != -1) {
            Collections.sort(sortedList, new Comparator<PointEntity>() {
                @Override
                public int compare(PointEntity my1, PointEntity my2) {
                    if (Double.compare(my1.z, my2.z) == 0) {
                        return 0;
                    }
                    return (heightSortState == 1) ? ((my1.z > my2.z) ? 1 : -1)
                            : ((my1.z < my2.z) ? 1 : -1);
                }
            });
        }

        for (int i = 0; i < sortedList.size(); i++) {
            pointIds.add(sortedList.get(i).getEntityId());
        }

        refreshListView();
        
        // 更新排序指示器
        updateSortIndicators(heightSortState != -1 ? 3 : -1, heightSortState == 1);
    }

    /**
     * Natural-order name sort with the same three-state cycle. At state -1 the ids are taken
     * straight from pointList, without a copy or a sort.
     */
    private void sortByName() {
        if (nameSortState == -1) {
            nameSortState = 0;
        } else if (nameSortState == 0) {
            nameSortState = 1;
        } else {
            nameSortState = -1;
        }

        pointIds.clear();
        if (nameSortState != -1) {
            ArrayList<PointEntity> sortedList = new ArrayList<>();

            sortedList.addAll(pointList);

            Collections.sort(sortedList, new Comparator<PointEntity>() {
                @Override
                public int compare(PointEntity my1, PointEntity my2) {
                    // Created on the first comparison, then reused by this and every later name
                    // sort.
                    if (naturalComparator == null) {
                        naturalComparator = new NaturalOrderComparator();
                    }

                    // State 1 compares in natural order; state 0 swaps the two names, which
                    // reverses it.
                    return naturalComparator.compareNamesDirected(my1.getName(), my2.getName(), nameSortState == 1);
                }
            });

            for (int i = 0; i < sortedList.size(); i++) {
                pointIds.add(sortedList.get(i).getEntityId());
            }
        } else {
            for (int i = 0; i < pointList.size(); i++) {
                pointIds.add(pointList.get(i).getEntityId());
            }
        }

        refreshListView();
        
        // 更新排序指示器
        updateSortIndicators(nameSortState != -1 ? 0 : -1, nameSortState == 1);
    }

    /**
     * Same cycle and comparison as the east sort, applied to PointEntity.x as north.
     */
    private void sortByNorth() {
        if (northSortState == -1) {
            northSortState = 0;
        } else if (northSortState == 0) {
            northSortState = 1;
        } else {
            northSortState = -1;
        }

        pointIds.clear();

        ArrayList<PointEntity> sortedList = new ArrayList<>();

        sortedList.addAll(pointList);

        if (northSortState != -1) {
            Collections.sort(sortedList, new Comparator<PointEntity>() {
                @Override
                public int compare(PointEntity my1, PointEntity my2) {
                    if (Double.compare(my1.x, my2.x) == 0) {
                        return 0;
                    }
                    return (northSortState == 1) ? ((my1.x > my2.x) ? 1 : -1)
                            : ((my1.x < my2.x) ? 1 : -1);
                }
            });
        }

        for (int i = 0; i < sortedList.size(); i++) {
            pointIds.add(sortedList.get(i).getEntityId());
        }

        refreshListView();
        
        // 更新排序指示器
        updateSortIndicators(northSortState != -1 ? 1 : -1, northSortState == 1);
    }

    /**
     * Used only by sortByName. Its regex matchers are fields reused between calls, so one instance
     * cannot serve comparisons running at the same time.
     */
    private NaturalOrderComparator naturalComparator = null;

    /**
     * Always turns stakeout mode on; the argument only sets resultOnly. Call it before
     * setupAdapter, which reads both flags for the single-choice and editable settings.
     */
    public void setStakeoutMode(boolean resultOnly) {
        stakeoutMode = true;
        this.resultOnly = resultOnly;
    }

    /**
     * Builds the 14 display strings of one row in the header order of findTextViews. Rows map to
     * pointIds from the end: with 5 ids, row 0 reads index 4 and row 4 reads index 0. Out-of-range
     * rows give an empty list. Lengths are converted from meters into the project unit, and
     * latitude and longitude use the project's angle format.
     */
    @Override
    public ArrayList<String> getRowValues(int row) {
        if (row < 0 || row >= getDataSize()) {
            return new ArrayList<>();
        }

        long lID = pointIds.get(getDataSize() - row - 1);
        // Loads the full record from the database on every call; nothing is cached here.
        PointRecord3 pointRecord = ProjectDatabase.getInstance().loadPoint(lID, true, false);

        ArrayList<String> arrayRowText = new ArrayList<>();
        arrayRowText.add("" + pointRecord.getPointType().getValue());
        arrayRowText.add(pointRecord.name);

        final UnitType unit = ProjectManager.getInstance().getLengthUnit();
        final AngleFormat latLonFormat = ProjectManager.getInstance().getLatLonFormat();
        tagBLHCoord blh = pointRecord.getCoord();
        tagNEhCoord neh = pointRecord.getNehCoord();
        // Must follow the same north-first setting as findTextViews, or values would sit under the
        // wrong headers.
        if (SystemConfig.getInstance().isDisplayNorthFirst()) {
            arrayRowText.add(TextUtil.formatDouble(unit.fromMeters(neh.getNorth())));
            arrayRowText.add(TextUtil.formatDouble(unit.fromMeters(neh.getEast())));
        } else {
            arrayRowText.add(TextUtil.formatDouble(unit.fromMeters(neh.getEast())));
            arrayRowText.add(TextUtil.formatDouble(unit.fromMeters(neh.getNorth())));
        }
        arrayRowText.add(TextUtil.formatDouble(unit.fromMeters(neh.getHeight())));
        // Antenna height comes from the survey record; a point without one gets a blank cell so
        // the column count stays fixed.
        if (pointRecord.surveyRecord != null) {
            arrayRowText.add(TextUtil.formatDouble(unit.fromMeters(pointRecord.surveyRecord.getPhaseHeight())));    // 天线高
        }
        else {
            arrayRowText.add("");
        }

        arrayRowText.add(latLonFormat.formatDirected(blh.getLatitude(), AngleFormat.AXIS_NORTH_SOUTH));
        arrayRowText.add(latLonFormat.formatDirected(blh.getLongitude(), AngleFormat.AXIS_EAST_WEST));
        arrayRowText.add(TextUtil.formatDouble(unit.fromMeters(blh.getHeight())));

        arrayRowText.add(pointRecord.code);

        // 里程、偏距
        if (pointRecord.stakeoutData != null && pointRecord.stakeoutData.elementType.getValue() >= 10) {
            // The stakeout start distance is shown as mileage in the configured mileage format and
            // the end distance as offset. Only element types with a value of 10 or more fill them;
            // otherwise both cells stay blank.
            arrayRowText.add(SystemConfig.getInstance().getMileageType().format(pointRecord.stakeoutData.startDistance));
            arrayRowText.add(
                    TextUtil.formatDouble(unit.fromMeters(pointRecord.stakeoutData.endDistance)));
        } else {
            arrayRowText.add("");
            arrayRowText.add("");
        }

        // Only survey-type points show the distance to the reference station.
        if (pointRecord.getPointType().isSurvey()) {
            arrayRowText.add(TextUtil.formatDouble(unit.fromMeters(pointRecord.surveyRecord.getRefStationDistance())));
        } else {
            arrayRowText.add("");
        }

        arrayRowText.add(pointRecord.getDateTime().toString());

        return arrayRowText;
    }

    /**
     * Expands each chosen type into the related types it also matches, searches with the date
     * range, and hands the results to the main thread. With no type filter, pointTypeArray stays
     * null.
     */
    @Override
    protected void queryWith(QueryType queryType, String text) {
        PointType[] pointTypeArray = null;

        if (pointTypeFilters.size() > 0) {
            ArrayList<PointType> filters = new ArrayList<>();
            for (int i = 0; i < pointTypeFilters.size(); i++) {
                filters.add(pointTypeFilters.get(i));

                // A survey filter also matches eight survey variants: smooth, continuum, control,
                // base, PPK, average, offset survey and laser survey.
                if (pointTypeFilters.get(i) == PointType.POINT_TYPE_SURVEY) {
                    filters.add(PointType.POINT_TYPE_SURVEY_SMOOTH);
                    filters.add(PointType.POINT_TYPE_SURVEY_CONTINUUM);
                    filters.add(PointType.POINT_TYPE_SURVEY_CONTROL);
                    filters.add(PointType.POINT_TYPE_SURVEY_BASE);
                    filters.add(PointType.POINT_TYPE_SURVEY_PPK);
                    filters.add(PointType.POINT_TYPE_SURVEY_AVERAGE);
                    filters.add(PointType.POINT_TYPE_OFFSET_SURVEY);
                    filters.add(PointType.POINT_TYPE_LASER_SURVEY);
                } else if (pointTypeFilters.get(i) == PointType.POINT_TYPE_SURVEY_CONTROL) {
                    // Survey-control and input filters both add input-control; the indexOf check
                    // keeps it from being added twice when both are chosen.
                    if (filters.indexOf(PointType.POINT_TYPE_INPUT_CONTROL) < 0) {
                        filters.add(PointType.POINT_TYPE_INPUT_CONTROL);
                    }
                } else if (pointTypeFilters.get(i) == PointType.POINT_TYPE_INPUT) {
                    if (filters.indexOf(PointType.POINT_TYPE_INPUT_CONTROL) < 0) {
                        filters.add(PointType.POINT_TYPE_INPUT_CONTROL);
                    }
                } else if (pointTypeFilters.get(i) == PointType.POINT_TYPE_CALCULATE) {
                    // A calculated-point filter also matches screen points.
                    filters.add(PointType.POINT_TYPE_SCREEN);
                } else if (pointTypeFilters.get(i) == PointType.POINT_TYPE_TPS_SURVEY) {
                    // A TPS survey filter also matches five TPS variants: multiple, angle offset,
                    // distance offset, plane offset and cylinder offset.
                    filters.add(PointType.POINT_TYPE_TPS_MULTIPLE);
                    filters.add(PointType.POINT_TYPE_TPS_ANGLE_OFFSET);
                    filters.add(PointType.POINT_TYPE_TPS_DISTANCE_OFFSET);
                    filters.add(PointType.POINT_TYPE_TPS_PLANE_OFFSET);
                    filters.add(PointType.POINT_TYPE_TPS_CYLINDER_OFFSET);
                } else if (pointTypeFilters.get(i) == PointType.POINT_TYPE_TPS_SETUP) {
                }
            }

            pointTypeArray = new PointType[filters.size()];
            for (int i = 0; i < filters.size(); i++) {
                pointTypeArray[i] = filters.get(i);
            }
        }

        final ArrayList<Long> foundIds = new ArrayList<>();
        final ArrayList<PointEntity> foundPoints;
        // The list view needs full entities for sorting. Other views load ids only and drop
        // pointList, which disables sorting. Both are set on the UI thread, where the rows and
        // sorting read them, because several reload threads may run at once.
        if (isListViewVisible()) {
            // searchPoints returns entities; their ids are copied in the same order, so pointIds
            // starts in query order.
            foundPoints = ProjectDatabase.getInstance().searchPoints(queryType, text, pointTypeArray, startDateTime,
                    endDateTime);
            for (int i = 0; i < foundPoints.size(); i++) {
                foundIds.add(foundPoints.get(i).getEntityId());
            }
        } else {
            foundPoints = null;
            foundIds.addAll(ProjectDatabase.getInstance().searchPointIdsByDate(queryType, text, pointTypeArray,
                    startDateTime, endDateTime));
        }

        // The entities and ids are updated together in one posted task, so code on the main thread
        // sees both from the same query. pointIds is refilled in place rather than replaced.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                pointList = foundPoints;
                pointIds.clear();
                pointIds.addAll(foundIds);
                selectionManager.notifyDataSetChanged();
            }
        });
    }

    /**
     * Chooses the points to export. Selected rows give their ids. Without a selection, an active
     * search text or type filter gives every listed id.
     */
    @Override
    protected void exportData() {
        ArrayList<Integer> rowIndices = selectionManager.getSelectedPositions();
        ArrayList<Long> selectedIds = null;
        if (rowIndices.size() > 0) {
            selectedIds = new ArrayList<>();
            for (int i = 0; i < rowIndices.size(); i++) {
                selectedIds.add(pointIds.get(rowIndices.get(i)));
            }
        } else if (!getTextValue(R.id.editText_Select).isEmpty() || pointTypeFilters.size() > 0) {
            // Passes the live pointIds list, not a copy. The date range alone does not reach this
            // branch; with no selection, search text or type filter, the selection is set to null.
            selectedIds = pointIds;
        }
        FormatFieldList.getInstance().setSelection(selectedIds);

        super.exportData();
    }

    /**
     * In select-for-result mode a non-negative position sets result code 998 with the point id
     * under ObjectID. The host callback then clears the list, or the activity finishes when there
     * is no callback.
     */
    @Override
    public void onItemClicked(int position) {
        if (selectForResult) {
            if (position >= 0) {
                long lPointID = pointIds.get(position);

                Intent intent = new Intent();
                intent.putExtra("ObjectID", lPointID);
                getActivity().setResult(998, intent);

                if (null != callback) {
                    callback.onClear();
                } else {
                    getActivity().finish();
                }
            }
        } else if (selectionManager.isSelectionMode() || resultOnly || stakeoutMode || selectionManager.getSelectedPosition() >= 0) {
            // Selection mode, result-only or stakeout use, or an existing selection hands the
            // click to the base class; only a plain click with none of these opens the point
            // editor.
            super.onItemClicked(position);
        } else {
            editPoint(position);
        }
    }

    @Override
    public int getDataSize() {
        return pointIds.size();
    }

    /**
     * Entering list view loads full entities when the last query fetched ids only. Leaving it
     * keeps a name sort. Any other sort, or none, is undone by restoring pointIds to pointList's
     * query order and clearing every state and indicator.
     */
    @Override
    public void setListMode(boolean useList) {
        super.setListMode(useList);

        if (useList) {
            if (pointList == null) {
                reloadList();
            }
        } else {
            if (sortColumn != 0) {
                // If no list query has filled pointList, pointIds is left as it is.
                if (pointList != null) {
                    pointIds.clear();
                    for (int i = 0; i < pointList.size(); i++) {
                        pointIds.add(pointList.get(i).getEntityId());
                    }
                }

                nameSortState = -1;
                northSortState = -1;
                eastSortState = -1;
                heightSortState = -1;
                // 清除排序指示器
                updateSortIndicators(-1, false);
            }
        }
    }

    @Override
    protected void setupAdapter() {
        super.setupAdapter();

        setClickListener(R.id.imageButton_Filter, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the current filter as comma-joined PointType integer values so the filter
                // screen can show it; empty date bounds are left out.
                String pointTypeFilter = "";
                for (int i = 0; i < pointTypeFilters.size(); i++) {
                    if (!pointTypeFilter.isEmpty()) {
                        pointTypeFilter += ",";
                    }

                    pointTypeFilter += TextUtil.formatInt(pointTypeFilters.get(i).getValue());
                }

                Intent intent = new Intent(getContext(), PointSelectedOptionActivity.class);
                intent.putExtra("PointTypeFilter", pointTypeFilter);
                if (null != startDateTime && !startDateTime.isEmpty()) {
                    intent.putExtra("StartDateTime", startDateTime);
                }
                if (null != endDateTime && !endDateTime.isEmpty()) {
                    intent.putExtra("EndDateTime", endDateTime);
                }

                ((Activity) getContext()).startActivityForResult(intent, 1115);
            }
        });
        setViewVisibility(R.id.imageButton_Filter, View.VISIBLE);

        // Stakeout mode allows only one selected point.
        selectionManager.setSingleChoice(stakeoutMode);
        selectionManager.setEditable(true);
        // The later call wins, so result-only use leaves rows non-editable.
        selectionManager.setEditable(!resultOnly);

        // 设置列标题可点击排序
        try {

            // All four sortable headers share this listener, which dispatches on the view id. Any
            // exception while wiring them is caught and ignored, so adapter setup still completes.
            View.OnClickListener sortClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSortHeaderClick(v);
                }
            };

            View headerView = getListView().findViewById(R.id.textView_Name);
            if (null != headerView) {
                headerView.setOnClickListener(sortClickListener);
            }

            headerView = getListView().findViewById(R.id.textView_North);
            if (null != headerView) {
                headerView.setOnClickListener(sortClickListener);
            }

            headerView = getListView().findViewById(R.id.textView_East);
            if (null != headerView) {
                headerView.setOnClickListener(sortClickListener);
            }

            headerView = getListView().findViewById(R.id.textView_Height);
            if (null != headerView) {
                headerView.setOnClickListener(sortClickListener);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Accepts only result 998 with data for request 1115. The mask keeps the low 16 bits, so the
     * code still matches when higher bits were added on the way back. Filters are replaced, not
     * merged, and a date becomes null when its extra is absent.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (998 == resultCode && null != data && (0x0000FFFF & requestCode) == 1115) {
            pointTypeFilters.clear();
            String filterTypes = data.getStringExtra("PointTypeFilter");
            startDateTime = data.getStringExtra("StartDateTime");
            endDateTime = data.getStringExtra("EndDateTime");

            if (null != filterTypes && !filterTypes.isEmpty()) {
                StringSplitter stringSplitter = new StringSplitter();
                int iFieldCount = stringSplitter.split(filterTypes, ",");
                for (int i = 0; i < iFieldCount; i++) {
                    // Each comma-separated integer is mapped back to a PointType.
                    pointTypeFilters.add(PointType.fromValue(stringSplitter.getInt(i)));
                }
            }

            reloadList();
            // A handled filter result is not passed on to the base class.
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public String getTitle() {
        return AppHelper.getStringById(R.string.title_library_coordinate_point);
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.header_point_library_view;
    }

    /**
     * Returns the 14 header views in exactly the order getRowValues fills its values; both swap
     * north and east on the same setting.
     */
    @Override
    public ArrayList<TextView> findTextViews(View layoutView) {
        ArrayList<TextView> listTextView = new ArrayList<>();

        listTextView.add((TextView) layoutView.findViewById(R.id.textView_point_type));
        listTextView.add((TextView) layoutView.findViewById(R.id.textView_Name));

        if (SystemConfig.getInstance().isDisplayNorthFirst()) {
            listTextView.add((TextView) layoutView.findViewById(R.id.textView_North));
            listTextView.add((TextView) layoutView.findViewById(R.id.textView_East));
        } else {
            listTextView.add((TextView) layoutView.findViewById(R.id.textView_East));
            listTextView.add((TextView) layoutView.findViewById(R.id.textView_North));
        }

        listTextView.add((TextView) layoutView.findViewById(R.id.textView_Height));
        listTextView.add((TextView) layoutView.findViewById(R.id.textView_AntennaHeight));
        listTextView.add((TextView) layoutView.findViewById(R.id.textView_Latitude));
        listTextView.add((TextView) layoutView.findViewById(R.id.textView_Longitude));
        listTextView.add((TextView) layoutView.findViewById(R.id.textView_Altitude));
        listTextView.add((TextView) layoutView.findViewById(R.id.textView_Code));
        listTextView.add((TextView) layoutView.findViewById(R.id.textView_Mileage));
        listTextView.add((TextView) layoutView.findViewById(R.id.textView_Offset));
        listTextView.add((TextView) layoutView.findViewById(R.id.textView_BaseDistance));
        listTextView.add((TextView) layoutView.findViewById(R.id.textView_DateTime));

        return listTextView;
    }

    /**
     * Acts only in stakeout mode with a selected row. It turns batch mode off, disables the
     * stakeout arrow and selects the point in StakeoutPointManager. On success it opens the survey
     * screen in point-stakeout mode, or sets result 100 in result-only use, then closes the list.
     * If the point cannot be selected, the list stays open and the callback is asked to update.
     */
    @Override
    public void onPrepare() {
        if (stakeoutMode) {
            int iSelectIndex = selectionManager.getSelectedPosition();
            if (iSelectIndex >= 0) {
                if (null != callback) {
                    callback.onBatchModeChanged(false);
                }

                // pointIds is indexed directly by the selected position.
                long lID = pointIds.get(iSelectIndex);

                StakeoutSettings.getInstance().setArrowEnabled(false);

                if (StakeoutPointManager.getInstance().selectPointById(lID)) {
                    if (!resultOnly) {
                        Intent intent = new Intent(getActivity(), MainPointSurveyActivity.class);
                        intent.putExtra("SurveyWordModeId", WorkMode.WORK_MODE_STAKEOUT_POINT.getCode());
                        startActivity(intent);
                    } else {
                        getActivity().setResult(100);
                    }

                    // 退出列表界面
                    if (null != callback) {
                        callback.onClear();
                    } else {
                        getActivity().finish();
                    }
                } else {
                    if (null != callback) {
                        callback.onUpdate();
                    }
                }
            }
        }
    }

    /**
     * Passes the flag straight to the selection manager's editable setting, replacing what
     * setupAdapter set.
     */
    public void setSelectable(boolean showTrend) {
        selectionManager.setEditable(showTrend);
    }

    /**
     * When true, onItemClicked returns the clicked id instead of editing or selecting it.
     */
    public void setSelectForResult(boolean showTrend) {
        selectForResult = showTrend;
    }

    /**
     * 自定义命名顺序排序器
     */
    private class NaturalOrderComparator {

        // 匹配末尾数字正则
        private Pattern namePattern = null;
        private Matcher nameMatcher = null;

        // 是否纯数字正则
        private Pattern numberPattern = null;
        private Matcher numberMatcher = null;

        /**
         * namePattern splits a name into a prefix ending in a non-digit and a trailing run of
         * digits, e.g. "A1B2" into "A1B" and "2", or "AB" into "AB" and empty. A name made only of
         * digits does not match it.
         */
        public NaturalOrderComparator() {
            // 名称规则
            namePattern = Pattern.compile("^(\\w*[^\\d\\n]+)(\\d*)$");
            nameMatcher = namePattern.matcher("");

            // 数字规则
            numberPattern = Pattern.compile("^\\d+$");
            numberMatcher = namePattern.matcher("");
        }

        // 按数值判断大小
        private int compareNumeric(String str1, String str2) {
            // Parses both strings as doubles, so "007" equals "7".
            double d1 = Double.parseDouble(str1);
            double d2 = Double.parseDouble(str2);

            return (Math.abs(d1 - d2) == 0) ? 0 : ((d1 > d2) ? 1 : -1);
        }

        // 是否数字正则匹配
        private boolean isNumeric(String str) {
            // Builds a fresh matcher on each call. ^\d+$ accepts only ASCII digits, so "-1" and
            // "1.5" count as text.
            numberMatcher.reset();
            numberMatcher = numberPattern.matcher(str);

            return numberMatcher.matches();
        }

        /**
         * Pure numbers sort before every other name and compare by value, e.g. "9" before "10".
         * Names with equal prefixes compare by trailing number, with no number first: "P" < "P2" <
         * "P10". Different prefixes fall back to String.compareTo on the whole names.
         */
        public int compareNames(String str1, String str2) {

            // 空名称按空格处理
            if (null == str1 || str1.isEmpty()) {
                // Null and empty names become a space, so two blank names compare equal.
                str1 = " ";
            }
            if (null == str2 || str2.isEmpty()) {
                str2 = " ";
            }

            boolean number1 = isNumeric(str1);
            boolean number2 = isNumeric(str2);

            // 都是数字，直接比较大小；纯数字排在前面
            if (number1 && number2) {
                return compareNumeric(str1, str2);
            } else if (number1) {
                return -1;
            } else if (number2) {
                return 1;
            }

            // 拆分文本前缀和末尾数字
            String text1 = "";
            String digital1 = "";
            nameMatcher.reset();
            nameMatcher = namePattern.matcher(str1);
            if (nameMatcher.matches()) {
                text1 = nameMatcher.group(1);
                digital1 = nameMatcher.group(2);
            }

            String text2 = "";
            String digital2 = "";

            nameMatcher.reset();
            nameMatcher = namePattern.matcher(str2);
            if (nameMatcher.matches()) {
                text2 = nameMatcher.group(1);
                digital2 = nameMatcher.group(2);
            }

            if (text1.equals(text2)) {
                if (digital1.isEmpty() && digital2.isEmpty()) {
                    return 0;
                }
                if (digital1.isEmpty()) {
                    return -1;
                }
                if (digital2.isEmpty()) {
                    return 1;
                }
                return compareNumeric(digital1, digital2);
            }

            return str1.compareTo(str2);
        }

        public int compareNamesDirected(String str1, String str2, boolean bUp) {
            if (bUp) {
                return compareNames(str1, str2);
            }

            return compareNames(str2, str1);
        }
    }
}
