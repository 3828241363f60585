/*
 * Edits one excavation line item passed in as the "ExcavationLineItem" string, using a name field,
 * a settings page for three numeric parameters and a coordinate list page. initViews parses the
 * item and builds the coordinate page first, so the settings page can be given its coordinates,
 * then places them as tabs 0 and 1. Import and export run on worker threads that report to a
 * handler by message code; the handler toggles a waiting overlay and reloads the list. OK
 * validates, serializes the item back and returns it with result 998. finish blocks leaving during
 * batch edit, while waiting, or with unsaved changes.
 */
package com.melvilor.survey.stakeout;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.alpha.surpro.R;
import com.google.android.material.tabs.TabLayout;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonBaseFragmentActivity;
import com.melvilor.base.CommonFragmentAdapter;
import com.melvilor.base.CommonV4Fragment;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.base.widget.NoScrollViewPager;
import com.melvilor.project.data.PointLibraryActivityV2;
import com.melvilor.project.data.PointMode;
import com.melvilor.project.format.DataFormatExportActivity;
import com.melvilor.project.format.DataFormatExportActivityV2;
import com.melvilor.project.format.DataFormatImportActivityV2;
import com.melvilor.project.format.DataFormatImportActivityV2;
import com.melvilor.project.format.PointFileFormat2;
import com.melvilor.project.format.CadRangeFormat;
import com.melvilor.setting.CoordinateListFragment;

import app.cad.entity.PointEntity;

import java.util.ArrayList;

public class EditExcavationLineItemActivity extends CommonBaseFragmentActivity
        implements View.OnClickListener, ViewPager.OnPageChangeListener, CoordinateListFragment.ProcessListener
{
    /**
     * Tabs in order: settings page at 0, coordinate page at 1. The page jumps in onClick rely on
     * this order.
     */
    private CommonFragmentAdapter fragmentAdapter;

    /**
     * Both pages are created in initViews and kept here so callbacks can compare the current page
     * to them by identity.
     */
    private ExcavationLineSettingFragment excavationSettingFragment = null;
    private CoordinateListFragment coordinateFragment = null;;

    private void initViews()
    {
        setClickListenerById(R.id.button_OK, this);
        setClickListenerById(R.id.button_Library, this);
        setClickListenerById(R.id.button_Add, this);
        setClickListenerById(R.id.button_Import, this);
        setClickListenerById(R.id.button_Export, this);
        // Export starts hidden; only Add, Library and Import are toggled when the page changes.
        setVisibilityById(R.id.button_Export, View.GONE);

        StakeoutSetting stakeoutSetting = new StakeoutSetting();
        // The incoming string fills name, points, scale, tolerance and angle; the same class turns
        // them back into a string on OK.
        stakeoutSetting.parseSettings(getIntent().getStringExtra("ExcavationLineItem"));

        setTextById(R.id.editText_Name, stakeoutSetting.name);

        // Built before the settings page because that page is handed this page's coordinates.
        coordinateFragment = new CoordinateListFragment(this, 1);
        coordinateFragment.setShareEnabled(true);
        coordinateFragment.replaceCoordinates(stakeoutSetting.points);

        // 设置项设置项面板
        fragmentAdapter = new CommonFragmentAdapter(getSupportFragmentManager());

        // The settings page receives the coordinate list now, and again each time it becomes
        // current (see onPageScrolled).
        excavationSettingFragment = new ExcavationLineSettingFragment(this);
        excavationSettingFragment.setPoints(coordinateFragment.getCoordinates());
        excavationSettingFragment.setParameters(stakeoutSetting.scale, stakeoutSetting.tolerance,
                stakeoutSetting.angle);

        fragmentAdapter.addFragment(excavationSettingFragment);

        fragmentAdapter.addFragment(coordinateFragment);

        NoScrollViewPager viewPager = findViewById(R.id.viewPager_Fragment);
        viewPager.setAdapter(fragmentAdapter);
        viewPager.addOnPageChangeListener(this);
        viewPager.setCurrentItem(0);

        // Add, Library and Import apply only to the coordinate list, so they start hidden while
        // page 0, the settings page, is shown.
        setVisibilityById(R.id.button_Add, View.GONE);
        setVisibilityById(R.id.button_Library, View.GONE);
        setVisibilityById(R.id.button_Import, View.GONE);

        TabLayout tabLayout = findViewById(R.id.tabLayout_Fragment);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Needs at least one coordinate; otherwise it only reports the failure prompt. The points are
     * staged in the shared PointFileFormat2 instance and the export screen is opened with request
     * 225. The chosen format then comes back through onActivityResult, which runs the export.
     */
    private void exportExcavationLines()
    {
        if (coordinateFragment.getCoordinates().size() < 1)
        {
            speakResource(R.string.string_prompt_export_file_failed);
            return;
        }

        PointFileFormat2.getInstance().setPoints(coordinateFragment.getCoordinates());

        Intent dataFormatActivity = new Intent();
        dataFormatActivity.putExtra("DataFormatType", PointFileFormat2.getInstance().getFormatType().getCode());
        if (AppHelper.getConfig().isNotMiniSurvey())
        {
            dataFormatActivity.setClass(this, DataFormatExportActivityV2.class);
        }
        else
        {
            dataFormatActivity.setClass(this, DataFormatExportActivity.class);
        }

        startActivityForResult(dataFormatActivity, 225);
    }


    /**
     * Runs UI work by message code on the thread that created the activity. 1 shows the waiting
     * overlay; 2 and 5 hide it and reload the list, and 5 also reports import success. 3 hides it
     * and leaves batch mode. 6, 7 and 8 hide it after reporting import failure, export success or
     * export failure.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    findViewById(R.id.waittingLayout).setVisibility(View.VISIBLE);
                    break;

                case 2:
                    findViewById(R.id.waittingLayout).setVisibility(View.GONE);

                    if (coordinateFragment != null)
                    {
                        coordinateFragment.loadData();
                    }
                    break;

                case 3:
                    findViewById(R.id.waittingLayout).setVisibility(View.GONE);

                    if (coordinateFragment != null)
                    {
                        coordinateFragment.clearBatchMode();
                    }
                    break;

                case 5:
                    speakResource(R.string.string_prompt_import_file_succeed);

                    findViewById(R.id.waittingLayout).setVisibility(View.GONE);

                    if (coordinateFragment != null)
                    {
                        coordinateFragment.loadData();
                    }
                    break;

                case 6:
                    // 操作失败
                    speakResource(R.string.note_import_fail);

                    findViewById(R.id.waittingLayout).setVisibility(View.GONE);

                    break;

                case 7:
                    speakResource(R.string.string_prompt_export_file_succeed);

                    findViewById(R.id.waittingLayout).setVisibility(View.GONE);
                    break;

                case 8:
                    speakResource(R.string.string_prompt_export_file_failed);

                    findViewById(R.id.waittingLayout).setVisibility(View.GONE);
                    break;

            }
        }
    };

    // ListFragment批量编辑模式变化
    @Override
    public void onBatchModeChanged(boolean batchMode){
        // Entering batch mode shows the overlay (1); leaving it hides the overlay and reloads the
        // list (2).
        handler.sendEmptyMessage(batchMode ? 1 : 2);
    }

    // ListFragment批量编辑结束
    @Override
    public void onDone(){
        // Batch editing finished: hide the overlay and leave batch mode (3).
        handler.sendEmptyMessage(3);
    }


    /**
     * Checks run in this order. On the coordinate page, when clearBatchMode reports it ended batch
     * mode, that is all this call does. While the waiting overlay shows, nothing happens. With
     * modified coordinates, a save prompt opens. Otherwise finishActivity closes directly.
     */
    @Override
    public void finish()
    {
        NoScrollViewPager viewPager = findViewById(R.id.viewPager_Fragment);
        if (coordinateFragment == fragmentAdapter.getItem(viewPager.getCurrentItem()))
        {
            if(coordinateFragment.clearBatchMode()){
                return;
            }
        }

        // 弹出窗口
        if (findViewById(R.id.waittingLayout).getVisibility() == View.VISIBLE)
        {
            return;
        }

        // 数据有变化
        if (coordinateFragment.isModified())
        {
            MessageDialog dialog = new MessageDialog(this, R.string.string_prompt, R.string.string_prompt_data_change_cinfirm_save, R.string.button_save, R.string.button_no);
            dialog.setListener(new MessageDialog.OnButtonClickListener() {
                @Override
                public void onPositiveClick(View v, DialogInterface dialog, int which) {
                    // Save runs the OK handler, which validates and ends by calling finish again.
                    onClick(findViewById(R.id.button_OK));
                }

                @Override
                public void onNegativeClick(View v, DialogInterface dialog, int which) {
                    finishActivity();
                }
            });
            dialog.show();
            return;
        }

        finishActivity();
    }


    /**
     * Closes without any of the checks in finish; used by the No answer and when nothing blocks
     * leaving.
     */
    protected void finishActivity()
    {
        super.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        NoScrollViewPager viewPager = findViewById(R.id.viewPager_Fragment);
        CommonV4Fragment fragment = fragmentAdapter.getItem(viewPager.getCurrentItem());

        // Keeps only the low 16 bits, dropping the fragment index packed above them; e.g. 0x10000
        // | 234 becomes 234. The current page always gets the result first, and import and export
        // are handled after it.
        int requestCodeNew = 0xffff & requestCode;
        fragment.onActivityResult(requestCodeNew, resultCode, data);

        // Only a 998 result with data starts work here; 234 is the import request and 225 the
        // export request this activity starts.
        if (998 == resultCode
                && data != null)
        {
            if (requestCodeNew == 234)
            {
                final int formatKeyId = data.getIntExtra("FormatKeyId", -1);
                final String rootPath = data.getStringExtra("RootPath");

                handler.sendEmptyMessage(1);

                // Import runs off the UI thread; the overlay shown by message 1 stays until
                // message 5 or 6 arrives.
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        CadRangeFormat.getInstance().importFile(formatKeyId, rootPath);
                        ArrayList<PointEntity> lstPoint = CadRangeFormat.getInstance().getPoints();
                        if (coordinateFragment != null)
                        {
                            // An empty import keeps the existing coordinates and reports failure
                            // (6) instead of clearing the list.
                            if(lstPoint.size() > 0)
                            {
                                coordinateFragment.clearCoordinates();
                                coordinateFragment.addCoordinates(lstPoint);
                            }
                        }

                        handler.sendEmptyMessage(lstPoint.size() > 0 ? 5 : 6);
                    }
                }).start();
            } // end import
            else if (requestCodeNew == 225)
            {
                final int formatKeyId = data.getIntExtra("FormatKeyId", -1);
                final String rootPath = data.getStringExtra("RootPath");

                handler.sendEmptyMessage(1);

                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Points are staged again from the current list before checkValue runs;
                        // its boolean picks message 7 or 8.
                        PointFileFormat2.getInstance().setPoints(coordinateFragment.getCoordinates());
                        boolean bResult = PointFileFormat2.getInstance().checkValue(formatKeyId, rootPath);

                        handler.sendEmptyMessage(bResult ? 7 : 8);
                    }
                }).start();
            } // end export
        }
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
        case R.id.button_Add:
        {
            if (null != coordinateFragment)
            {
                coordinateFragment.launchCoordinateInput();
            }
            break;
        }

        case R.id.button_Library:
        {
            // The static selection is cleared before each launch. The library opens in
            // MODE_SELECT_POINT_LIST with request 237, whose result is only forwarded to the
            // current page.
            PointLibraryActivityV2.selectedPointIds = null;
            Intent intentPointLibraryActivity  = new Intent();
            intentPointLibraryActivity.putExtra("PointLibraryMode", PointMode.MODE_SELECT_POINT_LIST.getValue());
            intentPointLibraryActivity.setClass(this, PointLibraryActivityV2.class);
            startActivityForResult(intentPointLibraryActivity, 237);
            break;
        }

        case R.id.button_Import:
        {
            Intent dataFormatActivity = new Intent();
            dataFormatActivity.putExtra("DataFormatType", CadRangeFormat.getInstance().getFormatType().getCode());
            if (AppHelper.getConfig().isNotMiniSurvey())
            {
                dataFormatActivity.setClass(this, DataFormatImportActivityV2.class);
            }
            else
            {
                dataFormatActivity.setClass(this, DataFormatImportActivityV2.class);
            }

            startActivityForResult(dataFormatActivity, 234);
            break;
        }

        case R.id.button_Export:
        {
            exportExcavationLines();
            break;
        }

            case R.id.button_OK:
            {
                // Checks run in order: a name, then at least three coordinates (else jump to the
                // coordinate tab, 1), then valid settings (else jump to the settings tab, 0). Each
                // failure returns without closing.
                if (isTextEmpty(R.id.editText_Name))
                {
                    speakResource(R.string.string_prompt_input_name_error);
                    return;
                }

                if (coordinateFragment.getCoordinates().size() < 3)
                {
                    speakResource(R.string.string_prompt_input_value_error);
                    NoScrollViewPager viewPager = findViewById(R.id.viewPager_Fragment);
                    viewPager.setCurrentItem(1);
                    return;
                }

                if (!excavationSettingFragment.isInputValid())
                {
                    NoScrollViewPager viewPager = findViewById(R.id.viewPager_Fragment);
                    viewPager.setCurrentItem(0);
                    return;
                }

                // 数据有修改
                if (coordinateFragment.isModified())
                {
                    // Replacing the list with its own contents happens before finish(), which
                    // shows the save prompt while isModified() is true.
                    coordinateFragment.replaceCoordinates(coordinateFragment.getCoordinates());
                }

                StakeoutSetting stakeoutSetting = new StakeoutSetting();
                stakeoutSetting.name = getViewText(R.id.editText_Name);
                // Field mapping: scale holds getOffset, tolerance holds getSlope and angle holds
                // getHeight; initViews hands the same three fields to setParameters in that order.
                stakeoutSetting.scale = excavationSettingFragment.getOffset();
                stakeoutSetting.tolerance = excavationSettingFragment.getSlope();
                stakeoutSetting.angle = excavationSettingFragment.getHeight();

                stakeoutSetting.points.addAll(coordinateFragment.getCoordinates());

                Intent intent = new Intent();
                // The caller's Position is echoed unchanged, or -1 when none was sent.
                intent.putExtra("Position", getIntent().getIntExtra("Position", -1));
                intent.putExtra("ExcavationLineItem", stakeoutSetting.toString());
                setResult(998, intent);
                finish();
                break;
            }

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey_range_setting);
        setTitleText(getString(R.string.string_excavation_line));

        setVisibilityById(R.id.editText_Name, View.VISIBLE);

        // Runs after the layout and title are set, since it fills views found by id.
        initViews();
    }


    /**
     * Button and swipe state is refreshed on every scroll callback, not on selection. The list
     * buttons show only on the coordinate page, and setNoScroll gets true while the settings page
     * is current. The settings page is then given the latest coordinates and reloaded.
     */
    @Override
    public void onPageScrolled(int i, float v, int i1)
    {
        NoScrollViewPager viewPager = findViewById(R.id.viewPager_Fragment);
        CommonV4Fragment fragment = fragmentAdapter.getItem(viewPager.getCurrentItem());

        setVisibilityById(R.id.button_Add, fragment == coordinateFragment ? View.VISIBLE : View.GONE);
        setVisibilityById(R.id.button_Library, fragment == coordinateFragment ? View.VISIBLE : View.GONE);
        setVisibilityById(R.id.button_Import, fragment == coordinateFragment ? View.VISIBLE : View.GONE);

        viewPager.setNoScroll(fragment == excavationSettingFragment);

        if (fragment == excavationSettingFragment)
        {
            excavationSettingFragment.setPoints(coordinateFragment.getCoordinates());
            excavationSettingFragment.loadData();
        }

    }

    @Override
    public void onPageSelected(int i)
    {

    }

    @Override
    public void onPageScrollStateChanged(int i)
    {

    }
}
