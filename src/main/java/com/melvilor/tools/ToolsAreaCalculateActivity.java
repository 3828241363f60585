/*
 * Collects a list of coordinates in a list page and shows them on a range preview page. From them
 * it works out the perimeter and area of the closed polygon, exports the points, imports points
 * from a file, or saves the preview as a JPG. Each file job starts another activity, and its
 * result arrives in onActivityResult with request code 225, 234 or 262. The work then runs on a
 * worker thread, which posts numbered messages to the main-thread handler. The handler shows or
 * hides the waiting overlay and gives the spoken result, and finish refuses to close while that
 * overlay is visible.
 */
package com.melvilor.tools;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alpha.surpro.R;
import com.google.android.material.tabs.TabLayout;
import com.melvilor.base.AppHelper;
import com.melvilor.base.AppId;
import com.melvilor.base.CommonBaseFragmentActivity;
import com.melvilor.base.CommonFragmentAdapter;
import com.melvilor.base.CommonV4Fragment;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.custom.FileSelectActivity;
import com.melvilor.base.widget.CustomActivityTitle;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomWaittingLayout;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.base.widget.NoScrollViewPager;
import com.melvilor.cloud.FunctionType;
import com.melvilor.cloud.ShareDataUploadActivity;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.data.PointLibraryActivityV2;
import com.melvilor.project.data.PointMode;
import com.melvilor.project.format.CadRangeFormat;
import com.melvilor.project.format.DataFormatExportActivity;
import com.melvilor.project.format.DataFormatExportActivityV2;
import com.melvilor.project.format.DataFormatImportActivityV2;
import com.melvilor.project.format.DataFormatImportActivityV2;
import com.melvilor.project.format.PointFileFormat2;
import com.melvilor.setting.CoordinateListFragment;
import com.melvilor.setting.CoordinateRangePreviewFragment;
import com.melvilor.software.settings.SystemConfig;

import app.cad.entity.CadPolygon;
import app.cad.entity.Point3D;
import app.cad.entity.PointEntity;

import java.io.File;
import java.util.ArrayList;

/**
 * Owns the two pages and their adapter, all created in initViews. Every other method reaches the
 * pages through these fields, so initViews must run, from onCreate, before any click, page or
 * result callback.
 */
public class ToolsAreaCalculateActivity extends CommonBaseFragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, CoordinateListFragment.ProcessListener
{
    private CoordinateListFragment coordinateListFragment = null;

    private CoordinateRangePreviewFragment rangePreviewFragment = null;

    private CommonFragmentAdapter fragmentAdapter;

    private void initViews()
    {
        // 计算
        setTextById(R.id.button_OK, getString(R.string.button_calculate));
        setClickListenerById(R.id.button_OK, this);

        // 点库
        setClickListenerById(R.id.button_Library, this);

        // 添加
        setClickListenerById(R.id.button_Add, this);

        // 导入
        setClickListenerById(R.id.button_Import, this);

        // 导出
        setClickListenerById(R.id.button_Export, this);
        // The export button gets a listener but stays hidden, so on the list page export is
        // reached through the title bar's right button instead.
        setVisibilityById(R.id.button_Export, View.GONE);

        coordinateListFragment = new CoordinateListFragment(this, 1);

        fragmentAdapter = new CommonFragmentAdapter(getSupportFragmentManager());

        rangePreviewFragment = new CoordinateRangePreviewFragment(this);
        rangePreviewFragment.setDisplayArea(true);
        // The preview starts with the list's coordinates as they are at creation. onPageScrolled
        // hands it the current list again each time the preview page is active.
        rangePreviewFragment.setPreviewData(coordinateListFragment.getCoordinates());

        fragmentAdapter.addFragment(coordinateListFragment);
        fragmentAdapter.addFragment(rangePreviewFragment);

        NoScrollViewPager mViewPager = (NoScrollViewPager) findViewById(R.id.viewPager_Fragment);
        mViewPager.setAdapter(fragmentAdapter);
        mViewPager.addOnPageChangeListener(this);
        mViewPager.setCurrentItem(0);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout_Fragment);
        tabLayout.setupWithViewPager(mViewPager);

        CustomInputView inputView = (CustomInputView) findViewById(R.id.inputViewCustom);
        // Fragments get the custom input view only when it exists in the layout and the system
        // config reports ready; otherwise they are left without one.
        if (null != inputView && SystemConfig.getInstance().isReady()) {
            for (int i = 0; i < fragmentAdapter.getCount(); i++) {
                fragmentAdapter.getItem(i).setInputView(inputView);
            }
        }

        CustomActivityTitle customActivityTitle = (CustomActivityTitle) findViewById(R.id.customActivityTitle);

        customActivityTitle.setRightButtonEnable(true);
        customActivityTitle.setOnRightClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                ViewPager mViewPager = (ViewPager) findViewById(R.id.viewPager_Fragment);

                // On the list page the right button exports the points. On the preview page it
                // opens a file picker offering only a JPG map format with a typed file name, and
                // its result returns as request 262.
                if (coordinateListFragment == fragmentAdapter.getItem(mViewPager.getCurrentItem())) {
                    exportPoints();
                    return;
                }

                ArrayList<String> listFormat = new ArrayList<String>();
                listFormat.add(TextUtil.format2("%s(*.jpg)", getString(R.string.stakeout_map_preview))); // 地图-jpg

                Intent intent = new Intent();
                // The starting folder depends on the app configuration: one config uses the
                // project export path, all others the general export path.
                if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_FOR_GEO) {
                    intent.putExtra("RootPath", ProjectManager.getInstance().getProjectExportPath());
                } else {
                    intent.putExtra("RootPath", ProjectManager.getInstance().getExportPath());
                }

                intent.putStringArrayListExtra("FileFormatList", listFormat);
                intent.putExtra("InputNameEnable", true);
                intent.setClass(ToolsAreaCalculateActivity.this, FileSelectActivity.class);
                startActivityForResult(intent, 262);
            }
        });
    }

    // 计算面积
    private void calculateArea()
    {
        // At least three coordinates are needed to form a polygon; with fewer, a spoken prompt is
        // given and no dialog appears.
        ArrayList<PointEntity> listFormatSrc = coordinateListFragment.getCoordinates();

        if (listFormatSrc.size() < 3) {
            speakResource(R.string.toast_calculate_area_point_must_more_than_three);
            return;
        }

        CadPolygon cadPolygon = new CadPolygon();

        for (int i = 0; i < listFormatSrc.size(); i++) {
            Point3D point3D = new Point3D();

            // List x goes to northing, y to easting and z to elevation, in list order, so the
            // polygon's vertex order follows the list.
            point3D.northing = listFormatSrc.get(i).x;
            point3D.easting = listFormatSrc.get(i).y;
            point3D.elevation = listFormatSrc.get(i).z;

            cadPolygon.addElement(point3D);
        }

        // The ring is closed before length and area are read from it.
        cadPolygon.closePolygon();

        UnitType unitCurrent = ProjectManager.getInstance().getLengthUnit();

        // Perimeter is converted from metres into the project length unit, and the square-metre
        // area into the matching area unit, so each result is shown with its own suffix.
        double dPerimeter = unitCurrent.fromMeters(cadPolygon.getTotalLength());
        double dAreaMeters = cadPolygon.getArea();
        double dArea = unitCurrent.toAreaUnits(dAreaMeters);

        String strMessage = "";
        String strTips = getResources().getString(R.string.string_area);

        strMessage += TextUtil.format2("%s:%.3f%s\r\n", getResources().getString(R.string.string_perimeter), dPerimeter, unitCurrent.getSuffix());
        // The factor 0.0001 applies to the polygon area in square metres, so 25000 becomes 2.5 ha.
        strMessage += TextUtil.format2("%s:%.6f%s\r\n%s:%.6f%s\r\n", strTips, dArea, unitCurrent.getAreaSuffix(), strTips, dAreaMeters * 0.0001, AppHelper.isChineseLanguage() ? "公顷" : "ha");

        if (AppHelper.isChineseLanguage()) {
            // Only in Chinese is the mu line added, at 0.0015 mu per square metre. For a 100 m by
            // 100 m square, the 10000 m² area gives 15 mu and 1 ha, and the perimeter shows 400 m
            // when the unit is metres.
            strMessage += TextUtil.format2("%s:%.6f亩\r\n", strTips, dAreaMeters * 0.0015);
        }

        // 初始化AlertDialog
        MessageDialog dialog = new MessageDialog(ToolsAreaCalculateActivity.this, getString(R.string.button_result), strMessage, getString(R.string.button_ok),
                null);
        dialog.setListener(new MessageDialog.OnButtonClickListener() {

            @Override
            public void onPositiveClick(View v, DialogInterface dialog, int which)
            {
            }

            @Override
            public void onNegativeClick(View v, DialogInterface dialog, int which)
            {
            }
        });
        dialog.show();
    }

    // 导出坐标
    private void exportPoints()
    {
        // An empty list is reported as a failed export, and no format screen opens.
        if (coordinateListFragment.getCoordinates().size() < 1) {
            speakResource(R.string.string_prompt_export_file_failed);
            return;
        }

        // The shared format singleton takes the points before the format screen opens. The worker
        // for request 225 hands them to it again before checking.
        PointFileFormat2.getInstance().setPoints(coordinateListFragment.getCoordinates());

        Intent intent = new Intent();
        intent.putExtra("DataFormatType", PointFileFormat2.getInstance().getFormatType().getCode());
        // The choice of V2 export screen depends on the app config. Either screen returns with
        // request code 225.
        if (AppHelper.getConfig().isNotMiniSurvey()) {
            intent.setClass(ToolsAreaCalculateActivity.this, DataFormatExportActivityV2.class);
        } else {
            intent.setClass(ToolsAreaCalculateActivity.this, DataFormatExportActivity.class);
        }
        startActivityForResult(intent, 225);
    }

    // 显示或隐藏等待界面
    @Override
    public void onBatchModeChanged(boolean bBatchSelected)
    {
        // Entering batch mode sends 1, which shows the overlay. Leaving it sends 2, which hides
        // the overlay and reloads the list.
        handler.sendEmptyMessage(bBatchSelected ? 1 : 2);
    }

    // 完成操作
    @Override
    public void onDone()
    {
        // Message 3 hides the overlay and clears batch mode on the list.
        handler.sendEmptyMessage(3);
    }

    @Override
    public void finish()
    {
        // The back path works in steps: first hide a visible input view, then on the list page let
        // an active batch mode be cleared, then block while the waiting overlay shows. Each step
        // that acts stops the activity from closing.
        View viewCustomInput = findViewById(R.id.inputViewCustom);
        if (null != viewCustomInput && viewCustomInput.getVisibility() == View.VISIBLE) {
            viewCustomInput.setVisibility(View.GONE);
            return;
        }

        ViewPager mViewPager = (ViewPager) findViewById(R.id.viewPager_Fragment);
        if (coordinateListFragment == fragmentAdapter.getItem(mViewPager.getCurrentItem())) {
            // A true return from clearBatchMode means batch mode was consumed by this back press,
            // so the activity stays open.
            if (coordinateListFragment.clearBatchMode()) {
                return;
            }
        }

        // While a worker thread runs, the overlay is visible, so leaving is refused until the
        // handler hides it.
        if (((CustomWaittingLayout) findViewById(R.id.waittingLayout)).getVisibility() == View.VISIBLE) {
            return;
        }

        super.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        ViewPager mViewPager = (ViewPager) findViewById(R.id.viewPager_Fragment);
        // The page now shown receives every result first, including request 237 from the point
        // library, which this switch does not handle. Masking keeps the low 16 bits, so codes
        // carrying fragment bits above them still match the plain constants.
        fragmentAdapter.getItem(mViewPager.getCurrentItem()).onActivityResult(requestCode & 0xFFFF, resultCode, data);

        // Only result code 998 with returned data goes on to the import, export or image jobs.
        if (998 != resultCode || data == null) {
            return;
        }

        switch (requestCode & 0xFFFF) {
            case 225: {
                final int formatKeyId = data.getIntExtra("FormatKeyId", -1);
                final String textPath = data.getStringExtra("RootPath");
                // The overlay is shown before the thread starts, so finish is blocked for the
                // whole export.
                handler.sendEmptyMessage(1);

                // 创建新线程并启动，处理导出数据
                Thread threadExportCad = new Thread(new Runnable() {

                    @Override
                    public void run()
                    {
                        // 更新列表
                        PointFileFormat2 customFormat = PointFileFormat2.getInstance();

                        customFormat.setPoints(coordinateListFragment.getCoordinates());

                        // checkValue's boolean result chooses message 7, success with a share
                        // prompt for the path, or 8, failure.
                        boolean isSucceed = customFormat.checkValue(formatKeyId, textPath);

                        Bundle bundle = new Bundle();
                        bundle.putString("FileSharePath", textPath);
                        Message message = new Message();
                        message.what = isSucceed ? 7 : 8;
                        message.setData(bundle);
                        handler.sendMessage(message);
                    }
                });
                threadExportCad.start();
                break;
            }

            // 导入数据完成
            case 234: {
                final int formatKeyId = data.getIntExtra("FormatKeyId", -1);
                final String textPath = data.getStringExtra("RootPath");
                handler.sendEmptyMessage(1);

                // 创建新线程并启动，处理导入数据
                Thread threadImportCad = new Thread(new Runnable() {

                    @Override
                    public void run()
                    {
                        // 更新列表
                        CadRangeFormat.getInstance().importFile(formatKeyId, textPath);

                        // The list is replaced only when the import produced at least one point.
                        // An empty import leaves the existing coordinates untouched and sends
                        // message 6.
                        final ArrayList<PointEntity> dataList = CadRangeFormat.getInstance().getPoints();

                        if (null != coordinateListFragment && dataList.size() > 0) {
                            coordinateListFragment.clearCoordinates();
                            coordinateListFragment.addCoordinates(dataList);
                        }

                        // Message 5 announces success and reloads the list page so the new
                        // coordinates show.
                        handler.sendEmptyMessage(dataList.size() > 0 ? 5 : 6);
                    }
                });
                threadImportCad.start();
                break;
            }

            case 262: {
                data.getIntExtra("FormatKeyId", -1);
                final String textPath = data.getStringExtra("RootPath");
                handler.sendEmptyMessage(1);

                // 创建新线程并启动，保存地图图片
                Thread threadSaveToJpg = new Thread(new Runnable() {

                    @Override
                    public void run()
                    {
                        // The preview fragment writes its bitmap to the chosen path, and the
                        // returned flag picks message 7 or 8 the same way as the point export.
                        boolean isSucceed = rangePreviewFragment.saveBitmapToFile(textPath);

                        Bundle bundle = new Bundle();
                        bundle.putString("FileSharePath", textPath);
                        Message message = new Message();
                        message.what = isSucceed ? 7 : 8;
                        message.setData(bundle);
                        handler.sendMessage(message);
                    }
                });
                threadSaveToJpg.start();
                break;
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId()) {
            case R.id.button_OK:
                calculateArea();
                break;

            case R.id.button_Library: {
                // The static selection is cleared before the library opens in list-select mode, so
                // no earlier selection carries over. Its result, request 237, goes only to the
                // current page.
                PointLibraryActivityV2.selectedPointIds = null;

                Intent intent = new Intent();
                intent.putExtra("PointLibraryMode", PointMode.MODE_SELECT_POINT_LIST.getValue());
                intent.setClass(ToolsAreaCalculateActivity.this, PointLibraryActivityV2.class);

                startActivityForResult(intent, 237);
            } break;

            case R.id.button_Add:
                if (null != coordinateListFragment) {
                    coordinateListFragment.launchCoordinateInput();
                }

                break;

            case R.id.button_Import: {
                Intent intent = new Intent();
                // Import passes the range format's type code, and either import screen returns
                // with request code 234.
                intent.putExtra("DataFormatType", CadRangeFormat.getInstance().getFormatType().getCode());
                if (AppHelper.getConfig().isNotMiniSurvey()) {
                    intent.setClass(ToolsAreaCalculateActivity.this, DataFormatImportActivityV2.class);
                } else {
                    intent.setClass(ToolsAreaCalculateActivity.this, DataFormatImportActivityV2.class);
                }

                startActivityForResult(intent, 234);
            } break;

            case R.id.button_Export:
                exportPoints();
                break;

            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        CustomInputView inputView = (CustomInputView) findViewById(R.id.inputViewCustom);
        if (null != inputView && SystemConfig.getInstance().isReady()) {
            inputView.setVisibility(View.GONE);

            // Fragments keep the input view only when getScreenOrientation returns 2; for any
            // other value they are given null. The view itself is hidden either way.
            inputView = AppHelper.getScreenOrientation() == 2 ? inputView : null;

            for (int i = 0; i < fragmentAdapter.getCount(); i++) {
                fragmentAdapter.getItem(i).setInputView(inputView);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_survey_range_setting);

        setTitleText(getString(R.string.main_menu_tools_area));

        initViews();
    }

    @Override
    public void onPageScrollStateChanged(int arg0)
    {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2)
    {
        // Page state is refreshed on each scroll callback rather than in onPageSelected, which is
        // left empty.
        final NoScrollViewPager mViewPager = (NoScrollViewPager) findViewById(R.id.viewPager_Fragment);
        CommonV4Fragment fragment = fragmentAdapter.getItem(mViewPager.getCurrentItem());

        final boolean isListPage = (fragment == coordinateListFragment);

        // The add, library, import and calculate button bar is shown only on the list page.
        setVisibilityById(R.id.linearLayout_Button, isListPage ? View.VISIBLE : View.GONE);

        // Swiping is switched off while the preview page is current and switched back on for the
        // list page.
        mViewPager.setNoScroll(fragment == rangePreviewFragment);

        // 图片显示
        if (fragment == rangePreviewFragment) {
            // The preview is reloaded from the list's current coordinates on each callback while
            // it is shown, so edits made on the list page appear there.
            rangePreviewFragment.setPreviewData(coordinateListFragment.getCoordinates());
            rangePreviewFragment.loadData();
        }

        CustomActivityTitle customActivityTitle = (CustomActivityTitle) findViewById(R.id.customActivityTitle);
        // The title button reads Save on the preview, where it saves the JPG, and Export on the
        // list, where it exports points.
        customActivityTitle.setRightButtonText(getString((fragment == rangePreviewFragment) ? R.string.button_save : R.string.button_export));
    }

    @Override
    public void onPageSelected(int arg0)
    {
    }

    /**
     * Built with the no-argument constructor while the activity is created, so messages sent from
     * worker threads are handled on that creating thread, where views can be changed. The codes
     * used are 1, 2, 3, 5, 6, 7 and 8.
     */
    private Handler handler = new Handler() {

        // 重写消息处理函数
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what) {
                // 显示Loading图标
                case 1:
                    ((CustomWaittingLayout) findViewById(R.id.waittingLayout)).setVisibility(View.VISIBLE);
                    break;

                // 隐藏Loading图标
                case 2:
                    ((CustomWaittingLayout) findViewById(R.id.waittingLayout)).setVisibility(View.GONE);

                    // After batch mode ends, the list reloads so it shows the current coordinates.
                    if (coordinateListFragment != null) {
                        coordinateListFragment.loadData();
                    }
                    break;

                // 操作完成
                case 3:
                    ((CustomWaittingLayout) findViewById(R.id.waittingLayout)).setVisibility(View.GONE);

                    if (coordinateListFragment != null) {
                        // Ending batch mode here is what onDone relies on to reset the list after
                        // its operation.
                        coordinateListFragment.clearBatchMode();
                    }
                    break;

                // 文件导入成功
                case 5:
                    speakResource(R.string.string_prompt_import_file_succeed);
                    ((CustomWaittingLayout) findViewById(R.id.waittingLayout)).setVisibility(View.GONE);

                    if (coordinateListFragment != null) {
                        coordinateListFragment.loadData();
                    }
                    break;

                // 文件导入失败
                case 6:
                    speakResource(R.string.note_import_fail);
                    ((CustomWaittingLayout) findViewById(R.id.waittingLayout)).setVisibility(View.GONE);
                    break;

                // 保存文件成功
                case 7: {
                    ((CustomWaittingLayout) findViewById(R.id.waittingLayout)).setVisibility(View.GONE);

                    Bundle data = msg.getData();
                    final String sharePath = data.getString("FileSharePath");
                    // With no shared path, success is only spoken and no share dialog opens.
                    if (null == sharePath || sharePath.length() <= 0) {
                        speakResource(R.string.string_prompt_export_file_succeed);
                        break;
                    }

                    LinearLayout linearLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_custom_affirm_dialog, null);

                    TextView textMessage = (TextView) linearLayout.findViewById(R.id.textView_Message);
                    textMessage.setText(R.string.string_prompt_export_file_and_share);

                    final CheckBox checkBoxNoAsk = (CheckBox) linearLayout.findViewById(R.id.checkBox_Affirm);
                    // The checkbox starts from the saved share setting and is persisted in the Yes
                    // handler only when the user changed it.
                    checkBoxNoAsk.setChecked(SystemConfig.getInstance().isExportShareApp());
                    checkBoxNoAsk.setText(getString(R.string.string_share_third_party_software));

                    // 初始化AlertDialog
                    MessageDialog dialog = new MessageDialog(ToolsAreaCalculateActivity.this, linearLayout, ToolsAreaCalculateActivity.this.getString(R.string.string_prompt),
                            getString(R.string.button_yes), getString(R.string.button_no));
                    dialog.setListener(new MessageDialog.OnButtonClickListener() {

                        @Override
                        public void onPositiveClick(View v, DialogInterface dialog, int which)
                        {
                            // Saving happens only on a change, so pressing Yes without touching
                            // the box writes nothing.
                            if (SystemConfig.getInstance().isExportShareApp() != checkBoxNoAsk.isChecked()) {
                                SystemConfig.getInstance().setExportShareApp(checkBoxNoAsk.isChecked());
                                SystemConfig.getInstance().saveConfig();
                            }

                            // 保存分享设置
                            if (SystemConfig.getInstance().isExportShareApp() != checkBoxNoAsk.isChecked()) {
                                SystemConfig.getInstance().setExportShareApp(checkBoxNoAsk.isChecked());
                                SystemConfig.getInstance().saveConfig();
                            }

                            // When the share setting is off, the file goes to the in-app upload
                            // screen as a file-type share. When it is on, the system share chooser
                            // opens.
                            if (!SystemConfig.getInstance().isExportShareApp()) {
                                // 分享数据
                                Intent intent = new Intent();
                                intent.setClass(ToolsAreaCalculateActivity.this, ShareDataUploadActivity.class);
                                intent.putExtra("ShareFunctionType", FunctionType.TYPE_FUNCTION_FILE.getCode());
                                intent.putExtra("ShareFilePath", sharePath);
                                startActivity(intent);
                            } else {
                                // Android自带的
                                Intent intent = new Intent(Intent.ACTION_SEND);
                                // A path ending in .jpg is sent as an image type; any other path
                                // uses a wildcard type.
                                intent.setType(sharePath.endsWith(".jpg") ? "image/*" : "*/*");
                                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.button_share));
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // The file is passed as a URI built by AppHelper from the share
                                // path, so the receiving app reads it through that URI.
                                intent.putExtra(Intent.EXTRA_STREAM, AppHelper.getFileUri(ToolsAreaCalculateActivity.this, new File(sharePath)));
                                ToolsAreaCalculateActivity.this.startActivity(Intent.createChooser(intent, getTitle()));
                            }
                        }

                        @Override
                        public void onNegativeClick(View v, DialogInterface dialog, int which)
                        {
                        }
                    });
                    dialog.show();
                    break;
                }

                // 文件导出失败
                case 8:
                    // A failed point export or image save is spoken before the overlay is hidden,
                    // which lets the activity close again.
                    speakResource(R.string.string_prompt_export_file_failed);
                    ((CustomWaittingLayout) findViewById(R.id.waittingLayout)).setVisibility(View.GONE);
                    break;

                default:
                    break;
            }
        }

    };
}
