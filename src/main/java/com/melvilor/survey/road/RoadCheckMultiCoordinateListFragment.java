/*
 * Holds check records imported from a file, fills in their design positions from the road model,
 * and exports them as CSV. onActivityResult starts both jobs: the request code picks either export
 * to a chosen path or import with a chosen format. Each job runs on a new thread and reports
 * through batchListener. Imported records are resolved against the road model, then swapped into
 * records on the main thread, where loadData tells the adapter to redraw. The adapter holds
 * records itself, so the list is changed in place rather than reassigned.
 */
package com.melvilor.survey.road;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.alpha.surpro.R;
import com.melvilor.base.AngleFormat;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonGridBaseFragment;
import com.melvilor.base.TextFileAccess;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.MileageType;
import com.melvilor.base.custom.RoadItemAdapter;
import com.melvilor.lineroadlib.ErrorType;
import com.melvilor.lineroadlib.tagStakeNode;
import com.melvilor.lineroadlib.tagStakeResult;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.format.ReadFormatFactory;
import com.melvilor.software.settings.SystemConfig;

import java.util.ArrayList;

public class RoadCheckMultiCoordinateListFragment extends CommonGridBaseFragment {
    /**
     * Backing list of the grid adapter; it is only cleared and refilled, never reassigned, because
     * the adapter keeps this same reference.
     */
    private ArrayList<RoadCheckRecord> records = new ArrayList<>();
    /**
     * Road model used to resolve imported coordinates and to compute the export's side widths; it
     * defaults to the singleton.
     */
    private StakeRoadManager roadCalculator = null;

    public RoadCheckMultiCoordinateListFragment() {
        roadCalculator = StakeRoadManager.getInstance();
    }

    /**
     * Writes a header, then one CRLF-terminated row per record in list order, using the configured
     * text encoding; returns false, writing nothing, when the file cannot be opened for writing.
     */
    public boolean exportCoordinateCsv(String strFilename) {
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

            // Offset, design north, east and height are converted from meters and inserted as
            // plain numbers; direction uses the project angle format, and only the two width
            // columns go through formatDouble.
            for (int i = 0; i < records.size(); ++i) {
                RoadCheckRecord item = records.get(i);
                // For a double mileage, the front or back tag is joined straight onto the mileage
                // text with no comma between, for example the formatted mileage followed by [back
                // label]; other mileages get no tag.
                boolean bDoubleMileage = roadCalculator.isDoubleMileage(item.mileage);

                String strMileage = mileageType.format(item.mileage);

                // A width column stays empty when the road has no sections on that side; the false
                // query fills the first width column and the true query the second, matching the
                // header's left then right order.
                strLine =
                        TextUtil.format2(
                                "%s%s,%s,%s,%s,%s,%s,%s,%s\r\n",
                                strMileage,
                                (bDoubleMileage
                                        ? TextUtil.format2(
                                        "[%s]",
                                        item.isMileageBack
                                                ? AppHelper.getStringById(R.string.string_mileage_back)
                                                : AppHelper.getStringById(R.string.string_mileage_front))
                                        : ""),
                                unitType.fromMeters(item.offset),
                                unitType.fromMeters(item.designNorth),
                                unitType.fromMeters(item.designEast),
                                unitType.fromMeters(item.designHeight),
                                angleFormat.formatWithMode(item.direction),
                                roadCalculator.getRoadSectionCountOnSide(false) > 0
                                        ? TextUtil.formatDouble(unitType.fromMeters(roadCalculator
                                        .getSectionWidth(false, -1, item.mileage, item.isMileageBack)))
                                        : "",
                                roadCalculator.getRoadSectionCountOnSide(true) > 0
                                        ? TextUtil.formatDouble(unitType.fromMeters(roadCalculator
                                        .getSectionWidth(true, -1, item.mileage, item.isMileageBack)))
                                        : "");

                xmlFile.writeStringWithCharset(strLine, SystemConfig.getInstance().getEffectiveTextEncoding());
            }

            xmlFile.closeStreams();

            return true;
        }
        return false;
    }

    public void setRoadCalculator(StakeRoadManager calculator) {
        this.roadCalculator = calculator;
    }

    @Override
    public void loadData() {
        // Nothing is drawn before the view exists; otherwise the adapter is told that records may
        // have changed.
        if (null == rootView) {
            return;
        }

        // notify view changed
        selectionManager.notifyDataSetChanged();
    }

    @Override
    protected void setupAdapter() {
        // The adapter is created once over records and reused on later calls; if construction
        // throws, the grid is left without an adapter.
        try {
            if (null == selectionManager) {
                selectionManager = new RoadItemAdapter(getContext(), this, records);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        gridView.setAdapter(selectionManager);
    }

    @Override
    public void addItem() {
    }

    @Override
    public void onUpdateView() {
    }

    @Override
    public void onItemEdit() {
    }

    @Override
    protected void deleteItem(final int position) {
    }

    @Override
    protected void deleteItems(final ArrayList<Integer> selectedItemIds) {
    }

    @Override
    protected void shareItems() {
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

        // Only the low 16 bits identify the request, so a code such as 0x100E1 still matches 0xE1.
        requestCode = requestCode & 0x0FFFF;

        switch (requestCode) {
            // Export: a result code of 998 with data means a path was chosen; the CSV is written
            // off the main thread, and the path and success flag go to onMessageShown.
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

                                    boolean bResult = exportCoordinateCsv(strRootPath);

                                    if (batchListener != null) {
                                        batchListener.onMessageShown(strRootPath, bResult);
                                    }
                                }
                            })
                            .start();
                }
            }
            break;

            // Import: FormatKeyId selects the reader and defaults to -1 when absent; RootPath is
            // the file to read.
            case 0xEA: // 导入格式文件
            {
                if (resultCode == 998 && data != null) {
                    final int formatKeyId = data.getIntExtra("FormatKeyId", -1);
                    final String strRootPath = data.getStringExtra("RootPath");

                    new Thread(
                            new Runnable() {

                                @Override
                                public void run() {

                                    if (batchListener != null) {
                                        batchListener.onBatchModeChanged(true);
                                    }

                                    boolean bResult =
                                            ReadFormatFactory.getInstance()
                                                    .loadFile(formatKeyId, strRootPath);
                                    // A failed read reports false through onSelectAllChanged and
                                    // leaves records untouched.
                                    if (!bResult) {
                                        if (batchListener != null) {
                                            batchListener.onSelectAllChanged(false);
                                        }

                                        return;
                                    }

                                    ArrayList<RoadCheckRecord> recordsInFile =
                                            ReadFormatFactory.getInstance().getResults();
                                    // Previous records are dropped only after a successful read.
                                    // Each imported record is recomputed and added back in file
                                    // order; the shown list is replaced on the UI thread.
                                    final ArrayList<RoadCheckRecord> loaded = new ArrayList<>();

                                    // 输出里程
                                    tagStakeResult stakeResult = new tagStakeResult();
                                    // One result object and one node object serve every record, so
                                    // their values are copied into the record before the next
                                    // iteration refills them.
                                    tagStakeNode stakeNode = new tagStakeNode();

                                    for (int i = 0; i < recordsInFile.size(); ++i) {
                                        RoadCheckRecord n = recordsInFile.get(i);
                                        // A record with north and east but no mileage is first
                                        // located on the road; if stakeCalculate does not succeed,
                                        // it keeps the mileage, back flag and offset it was read
                                        // with.
                                        if (n.hasNorthEast && !n.hasMileage) {
                                            if (ErrorType.SUCCEED
                                                    == roadCalculator.stakeCalculate(
                                                    n.north, n.east, n.elevation, stakeResult)) {
                                                n.mileage = stakeResult.getMileage();
                                                n.isMileageBack = stakeResult.isAfterMileage();
                                                n.offset = stakeResult.getOffset();
                                            }
                                        }

                                        // Every record, whether located above or read with its own
                                        // mileage, then gets design north, east, direction and
                                        // height from its mileage, back flag and offset.
                                        roadCalculator.getNodeFormMileage(
                                                n.mileage, n.isMileageBack, n.offset, 90.0, stakeNode);

                                        n.designNorth = stakeNode.getNorth();
                                        n.designEast = stakeNode.getEast();
                                        n.direction = stakeNode.getAzimuth();
                                        n.designHeight = stakeNode.getHeight();

                                        loaded.add(n);
                                    }

                                    // Adapter notifications must run on the main thread, so the
                                    // worker hands over the finished list and never touches
                                    // records itself; onSelectAllChanged(true) then reports
                                    // success.
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            records.clear();
                                            records.addAll(loaded);
                                            loadData();

                                            if (batchListener != null) {
                                                batchListener.onSelectAllChanged(true);
                                            }
                                        }
                                    });
                                }
                            })
                            .start();
                }
            }
            break;
        }
    }
}
