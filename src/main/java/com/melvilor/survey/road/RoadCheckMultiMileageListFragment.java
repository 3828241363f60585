/*
 * Generates stake nodes along the road at a chosen spacing and offset, lists them in a grid, and
 * exports them as CSV. startCalculation reads the spacing mode and interval and saves them to
 * RoadStakeoutConfig. It then runs the road manager's designCalculate on a new thread, signalling
 * batchListener before and after. loadData copies the manager's node list into nodes, which the
 * StakeNodeAdapter displays. setupAdapter restores the saved mode and interval, wires the
 * Calculate button and starts a first calculation; onActivityResult handles the export request.
 */
package com.melvilor.survey.road;

import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

import com.alpha.surpro.R;
import com.melvilor.base.AngleFormat;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonGridBaseFragment;
import com.melvilor.base.TextFileAccess;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.MileageType;
import com.melvilor.base.custom.StakeNodeAdapter;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomTextViewLayoutSelectEdit;
import com.melvilor.lineroadlib.MakeType;
import com.melvilor.lineroadlib.tagStakeNode;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.config.RoadStakeoutConfig;
import com.melvilor.software.settings.SystemConfig;

import java.util.ArrayList;

public class RoadCheckMultiMileageListFragment extends CommonGridBaseFragment {
    /**
     * Snapshot of the manager's nodes, shown by the adapter and read by the CSV export;
     * reloadNodes refills it in place.
     */
    private ArrayList<tagStakeNode> nodes = new ArrayList<>();

    private StakeRoadManager roadCalculator = null;

    public RoadCheckMultiMileageListFragment() {
        roadCalculator = StakeRoadManager.getInstance();
    }

    /**
     * Each node is read into a new tagStakeNode, so a later recalculation in the manager does not
     * change the listed nodes until the next reload; the selection is cleared because old
     * positions may no longer match.
     */
    private void reloadNodes() {
        nodes.clear();
        // Another page's calculation may be rebuilding the same manager's nodes on its thread.
        synchronized (roadCalculator) {
            for (int i = 0; i < roadCalculator.getRoadNodeCount(); ++i) {
                tagStakeNode stakeNode = new tagStakeNode();
                roadCalculator.getRoadNodeItem(i, stakeNode);

                nodes.add(stakeNode);
            }
        }

        selectionManager.setSelectedPosition(-1);
    }

    @Override
    public void setInputView(CustomInputView inputView) {
        super.setInputView(inputView);

        // Only the offset field is bound to the input view; the interval field is set up
        // separately in setupAdapter.
        bindInputView(R.id.editText_Offset, inputView);
    }

    /**
     * Uses the same columns as the coordinate-list export: a header, then one CRLF row per listed
     * node; returns false when the file cannot be opened.
     */
    public boolean exportMileageCsv(String strFilename) {
        TextFileAccess xmlFile = new TextFileAccess(strFilename);

        // 保存格式
        if (xmlFile.openForWrite()) {
            String strLine =
                    TextUtil.format2(
                            "%s,%s,%s,%s,%s,%s,%s,%s\r\n",
                            AppHelper.getStringById(R.string.string_mileage),
                            AppHelper.getStringById(R.string.string_display_bar_offset),
                            AppHelper.getStringById(R.string.string_export_field_define_north),
                            AppHelper.getStringById(R.string.string_export_field_define_east),
                            AppHelper.getStringById(R.string.string_display_bar_design_height),
                            AppHelper.getStringById(R.string.string_road_direction),
                            TextUtil.format2(
                                    "%s(%s)",
                                    getString(R.string.title_road_cross_section_width),
                                    getString(R.string.title_road_cross_section_left)),
                            TextUtil.format2(
                                    "%s(%s)",
                                    getString(R.string.title_road_cross_section_width),
                                    getString(R.string.title_road_cross_section_right)));

            xmlFile.writeStringWithCharset(strLine, SystemConfig.getInstance().getEffectiveTextEncoding());

            // 获取单位
            UnitType unitType = ProjectManager.getInstance().getLengthUnit();

            // 获取方向格式
            AngleFormat angleFormat = ProjectManager.getInstance().getAngleFormat();

            // 获取里程格式
            MileageType mileageType = SystemConfig.getInstance().getMileageType();

            for (int i = 0; i < nodes.size(); ++i) {
                tagStakeNode item = nodes.get(i);
                // For a double mileage, the node's isAfterMileage flag chooses the front or back
                // tag after the mileage; a width column stays empty when the road has no sections
                // on that side.
                boolean bDoubleMileage = roadCalculator.isDoubleMileage(item.getMileage());

                String strMileage = mileageType.format(item.getMileage());

                strLine =
                        TextUtil.format2(
                                "%s%s,%s,%s,%s,%s,%s,%s,%s\r\n",
                                strMileage,
                                (bDoubleMileage
                                        ? TextUtil.format2(
                                        "[%s]",
                                        item.isAfterMileage()
                                                ? AppHelper.getStringById(R.string.string_mileage_back)
                                                : AppHelper.getStringById(R.string.string_mileage_front))
                                        : ""),
                                unitType.fromMeters(item.getOffset()),
                                unitType.fromMeters(item.getNorth()),
                                unitType.fromMeters(item.getEast()),
                                unitType.fromMeters(item.getHeight()),
                                angleFormat.formatWithMode(item.getAzimuth()),

                                roadCalculator.getRoadSectionCountOnSide(false) > 0
                                        ? TextUtil.formatDouble(unitType.fromMeters(roadCalculator
                                        .getSectionWidth(false, -1, item.getMileage(), item.isAfterMileage())))
                                        : "",
                                roadCalculator.getRoadSectionCountOnSide(true) > 0
                                        ? TextUtil.formatDouble(unitType.fromMeters(roadCalculator
                                        .getSectionWidth(true, -1, item.getMileage(), item.isAfterMileage())))
                                        : "");
                xmlFile.writeStringWithCharset(strLine, SystemConfig.getInstance().getEffectiveTextEncoding());
            }

            xmlFile.closeStreams();

            return true;
        }
        return false;
    }

    // 计算坐标
    public void startCalculation() {
        // Integral mark is the default; only a checked integral-space button switches the mode.
        MakeType makeType = MakeType.MAKE_TYPE_INTEGRAL_MARK;
        if (((RadioButton) rootView.findViewById(R.id.radio_button_integral_space)).isChecked()) {
            makeType = MakeType.MAKE_TYPE_INTEGRAL_SPACE;
        }

        final MakeType calcMakeType = makeType;

        // 获取固定桩距
        final double interval = getDistanceValue(R.id.editText_Interval);

        // Mode and interval are saved before the calculation starts, so setupAdapter can restore
        // them when the page is set up again.
        RoadStakeoutConfig.getInstance().setMakeType(calcMakeType);
        RoadStakeoutConfig.getInstance().setMileageInterval(interval);
        RoadStakeoutConfig.getInstance().save();

        new Thread(
                new Runnable() {

                    @Override
                    public void run() {

                        // batchListener learns that the batch has started; onCancelled is called
                        // once designCalculate returns, and its result is not checked.
                        if (null != batchListener) {
                            batchListener.onBatchModeChanged(true);
                        }

                        // 获取偏移量
                        double dTotalOffset = getDistanceValue(R.id.editText_Offset);

                        roadCalculator.designCalculate(calcMakeType, interval, dTotalOffset);

                        if (null != batchListener) {
                            batchListener.onCancelled();
                        }
                    }
                })
                .start();
    }

    public void setRoadCalculator(StakeRoadManager calculator) {
        this.roadCalculator = calculator;
    }

    @Override
    public void loadData() {
        if (null == rootView) {
            return;
        }

        // Reloading here picks up the nodes produced by the most recent designCalculate.
        reloadNodes();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_road_check_coordinate_list;
    }

    @Override
    protected void setupAdapter() {
        // Only integral space is set explicitly; otherwise the radio buttons keep the state the
        // layout gives them.
        if (RoadStakeoutConfig.getInstance().getMakeType() == MakeType.MAKE_TYPE_INTEGRAL_SPACE) {
            ((RadioButton) rootView.findViewById(R.id.radio_button_integral_space))
                    .setChecked(true);
        }

        CustomTextViewLayoutSelectEdit editTextViewInterval =
                (CustomTextViewLayoutSelectEdit) rootView.findViewById(R.id.editText_Interval);
        editTextViewInterval.setRequestCode(0x3323);
        // Preset interval choices offered by the field; the saved interval is written into it just
        // after.
        editTextViewInterval.addValueArray(new String[] {"2", "5", "10", "20", "25", "50", "100", "200"});

        setDistanceValue(R.id.editText_Interval, RoadStakeoutConfig.getInstance().getMileageInterval());

        setInputView(inputView);

        setViewVisibility(R.id.editText_Offset, View.VISIBLE);

        setClickListener(
                R.id.button_Calculate,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        startCalculation();
                    }
                });

        try {
            // The adapter is created once over nodes; if construction throws, the method returns
            // before the grid gets an adapter and before the first calculation.
            if (null == selectionManager) {
                selectionManager = new StakeNodeAdapter(getContext(), this, nodes);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        gridView.setAdapter(selectionManager);

        // Runs a first calculation as soon as the page is set up, using the restored mode and
        // interval.
        startCalculation();
    }

    @Override
    public String getTitle() {
        return AppHelper.getStringById(R.string.title_road_node_list);
    }

    @Override
    public boolean isInputValid() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the low 16 bits identify the request, so a code with higher bits set still matches
        // 0xE1.
        requestCode = requestCode & 0x0FFFF;

        switch (requestCode) {
            // Export: a result code of 998 with data means a path was chosen; the CSV is written
            // off the main thread, and the outcome goes to onMessageShown.
            case 0xE1: {
                // 选择文件夹路径
                if (resultCode == 998 && data != null) {
                    final String strRootPath = data.getStringExtra("RootPath");

                    new Thread(
                            new Runnable() {

                                @Override
                                public void run() {

                                    if (batchListener != null) {
                                        batchListener.onBatchModeChanged(true);
                                    }

                                    boolean bResult = exportMileageCsv(strRootPath);

                                    if (batchListener != null) {
                                        batchListener.onMessageShown(strRootPath, bResult);
                                    }
                                }
                            })
                            .start();
                }
            }
            break;
        }
    }

    @Override
    public void onUpdateView() {
    }

    @Override
    public void addItem() {
    }

    @Override
    public void onItemEdit() {
    }

    @Override
    protected void deleteItem(final int position) {}

    @Override
    protected void deleteItems(final ArrayList<Integer> selectedItemIds) {
    }

    @Override
    protected void shareItems() {
    }
}
