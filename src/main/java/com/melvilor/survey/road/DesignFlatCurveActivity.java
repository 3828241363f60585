/*
 * Hosts the flat curve design screen over the StakeRoadManager singleton as two pager pages, an
 * element editor and a road preview. The bottom buttons add an element, import a curve file or run
 * designCalculate. Long work runs on background threads that report through numbered messages to
 * handler, which toggles the waiting overlay and reloads the pages. While the overlay is visible,
 * finish does nothing; otherwise finish recalculates element mileages when the manager reports a
 * pending change. Activity results are first forwarded to the current page, then the activity
 * handles stake settings and curve imports itself.
 */
package com.melvilor.survey.road;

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
import com.melvilor.base.widget.CustomWaittingLayout;
import com.melvilor.base.widget.NoScrollViewPager;
import com.melvilor.lineroadlib.ErrorType;
import com.melvilor.lineroadlib.MakeType;
import com.melvilor.project.config.RoadStakeoutConfig;
import com.melvilor.project.format.DataFormatImportActivityV2;
import com.melvilor.project.format.DataFormatImportActivityV2;
import com.melvilor.project.format.FlatCurveImporter;

import java.io.File;

public class DesignFlatCurveActivity extends CommonBaseFragmentActivity
        implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private CommonFragmentAdapter pagerAdapter;


    private RoadFlatCurveFragment flatCurveFragment = null;

    private RoadPreviewFragment previewFragment = null;


    /**
     * Created without a looper argument, so it is bound to the looper of the thread that builds
     * the activity, and background threads only send message codes to it. 1 shows the overlay, 2
     * hides it and reloads the editor, 3 recalculates for the preview, 5 and 6 end an import, 7
     * and 8 announce an export result, 9 announces a calculation error, and 10 ends a calculation
     * by opening RoadCheckCalculateActivity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    ((CustomWaittingLayout)findViewById(R.id.waittingLayout)).setVisibility(View.VISIBLE);
                    break;
                case 2:
                    ((CustomWaittingLayout)findViewById(R.id.waittingLayout)).setVisibility(View.GONE);

                    // 这里更新面板的数据
                    if (null != flatCurveFragment) {
                        flatCurveFragment.loadData();
                    }

                    break;
                // Sent from onPageScrolled when the preview page is current and the manager
                // reports a change; element mileages are recomputed before the preview reloads.
                case 3:
                    //进入预览之后 重新绘制断面图
                {
                    ((CustomWaittingLayout)findViewById(R.id.waittingLayout)).setVisibility(View.VISIBLE);

                    //计算元素里程
                    StakeRoadManager.getInstance().calculateElement();

                    // 这里更新面板的数据
                    previewFragment.loadData();

                    ((CustomWaittingLayout)findViewById(R.id.waittingLayout)).setVisibility(View.GONE);
                }

                break;
                // After an import the design type selector is set from the manager before the
                // element list is reloaded.
                case 5:	//导入成功
                    // 更新折曲线类型面板

                    flatCurveFragment.selectDesignType(StakeRoadManager.getInstance().getRoadDesignType());

                    flatCurveFragment.loadData();
                    speakResource(R.string.string_prompt_import_file_succeed);
                    ((CustomWaittingLayout)findViewById(R.id.waittingLayout)).setVisibility(View.GONE);
                    break;
                case 6:	//导入失败
                    speakResource(R.string.note_import_fail);
                    ((CustomWaittingLayout)findViewById(R.id.waittingLayout)).setVisibility(View.GONE);
                    break;
                case 7:
                    speakResource(R.string.string_prompt_export_file_succeed);
                    ((CustomWaittingLayout)findViewById(R.id.waittingLayout)).setVisibility(View.GONE);
                    break;
                case 8:
                    speakResource(R.string.string_prompt_export_file_failed);
                    ((CustomWaittingLayout)findViewById(R.id.waittingLayout)).setVisibility(View.GONE);
                    break;

                // Only announces the error and reloads; the overlay is hidden by message 2 or 10,
                // which the calculation sends right after.
                case 9:
                    speakResource(R.string.string_prompt_line_calculate_error);

                    // 这里更新面板的数据
                    if (null != flatCurveFragment) {
                        flatCurveFragment.loadData();
                    }

                    break;

                // The FlatCurve extra tells the check screen it was opened from the flat curve
                // design.
                case 10:
                    // 这里更新面板的数据
                    if (null != flatCurveFragment) {
                        flatCurveFragment.loadData();
                    }

                    ((CustomWaittingLayout)findViewById(R.id.waittingLayout)).setVisibility(View.GONE);

                    Intent intentRoadChecker = new Intent();
                    intentRoadChecker.setClass(DesignFlatCurveActivity.this, RoadCheckCalculateActivity.class);
                    intentRoadChecker.putExtra("FlatCurve", true);
                    startActivity(intentRoadChecker);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * All bottom-button listeners route to onClick; OK is relabelled as calculate and the name
     * field is hidden.
     */
    private void setupViewPager() {
        //显示 添加按钮
        setVisibilityById(R.id.button_Add, View.VISIBLE);
        //显示 导入 按钮
        setVisibilityById(R.id.button_Import, View.VISIBLE);

        // 设置底部按钮监听
        setClickListenerById(R.id.button_OK, this);
        setClickListenerById(R.id.button_Add, this);
        setClickListenerById(R.id.button_Import, this);

        setVisibilityById(R.id.button_OK, View.VISIBLE);
        setTextById(R.id.button_OK, getString(R.string.button_calculate));
        setVisibilityById(R.id.editText_Name, View.GONE);

        pagerAdapter = new CommonFragmentAdapter(getSupportFragmentManager());

        flatCurveFragment = new RoadFlatCurveFragment();
        pagerAdapter.addFragment(flatCurveFragment);

        // 预览
        // 设置元素面板
        previewFragment = new RoadPreviewFragment();
        previewFragment.setViewType(0);
        // The preview is bound to the same StakeRoadManager singleton that the editor page works
        // on.
        previewFragment.setRoadDesign(StakeRoadManager.getInstance());

        pagerAdapter.addFragment(previewFragment);

        NoScrollViewPager viewPager = findViewById(R.id.viewPager_Fragment);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);

        viewPager.setCurrentItem(0);

        TabLayout tabLayout = findViewById(R.id.tabLayout_Fragment);
        tabLayout.setupWithViewPager(viewPager);

        // With a single page, the page title becomes the window title, swiping is locked and the
        // tabs are hidden; with both pages added, the tabs stay.
        if (pagerAdapter.getCount() <= 1) {
            setTitleText(pagerAdapter.getItem(0).getTitle());

            viewPager.setNoScroll(true);
            tabLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Runs designCalculate with MAKE_TYPE_INTEGRAL_MARK, -1.0 and 0.0 on a background thread.
     * Success sends 10; ERROR_TYPE_LENGTH_INVALID sends 9 and then 10; any other error sends 9 and
     * then 2. So the check screen opens in the first two cases only.
     */
    private void startCalculate() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                handler.sendEmptyMessage(1);

                //根据设计线位计算元素
                ErrorType nError = StakeRoadManager.getInstance().designCalculate(MakeType.MAKE_TYPE_INTEGRAL_MARK, -1.0, 0.0);

                if (ErrorType.SUCCEED != nError) {
                    handler.sendEmptyMessage(9);
                }

                if (ErrorType.SUCCEED == nError || ErrorType.ERROR_TYPE_LENGTH_INVALID == nError) {
                    handler.sendEmptyMessage(10);
                } else {
                    handler.sendEmptyMessage(2);
                }
            }
        }).start();
    }


    private void startImport() {
        Intent intent = new Intent();
        intent.putExtra("DataFormatType",
                FlatCurveImporter.getInstance().getFormatType().getCode());

        if (AppHelper.getConfig().isNotMiniSurvey()) {
            intent.setClass(this, DataFormatImportActivityV2.class);
        } else {
            intent.setClass(this, DataFormatImportActivityV2.class);
        }

        // Request code 234 routes the chosen file back to the import branch of onActivityResult.
        startActivityForResult(intent,234);
    }

    @Override
    public void finish() {
        //正在计算 点击返回没有反应
        if (((CustomWaittingLayout) findViewById(R.id.waittingLayout)).getVisibility() == View.VISIBLE) {
            // Back is ignored while the overlay shows that a background task is running.
            return;
        }

        //如果元素发生了改变 则需要重新计算
        if (StakeRoadManager.getInstance().isCalcChange()) {
            // Recomputes element mileages only when the manager flags a change, so leaving without
            // edits skips the work.
            StakeRoadManager.getInstance().calculateElement();
        }

        //关闭窗口
        super.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ViewPager viewPager = findViewById(R.id.viewPager_Fragment);
        CommonV4Fragment fragment = pagerAdapter.getItem(viewPager.getCurrentItem());
        // Requests started from a fragment carry extra bits above the low 16; masking leaves the
        // plain code, e.g. 250 or 234, before the current page sees it.
        requestCode = (requestCode & 0xFFFF);
        // Every result goes to the current page first, whatever its code.
        fragment.onActivityResult(requestCode,resultCode,data);
        if (998 == resultCode && null != data) {
            //桩号
            if (250 == requestCode) {
                // Stake settings from the result are saved to RoadStakeoutConfig before
                // recalculating, so they outlast this screen; a missing MakeType falls back to
                // MAKE_TYPE_INTEGRAL_MARK and a missing interval to 0.0.
                MakeType makeType = MakeType.fromValue(data.getIntExtra("MakeType",MakeType.MAKE_TYPE_INTEGRAL_MARK.getValue()));
                final double dInterval = data.getDoubleExtra("MileageInterval", 0.0);

                RoadStakeoutConfig.getInstance().setMakeType(makeType);
                RoadStakeoutConfig.getInstance().setMileageInterval(dInterval);
                RoadStakeoutConfig.getInstance().save();

                // Same calculation and message sequence as startCalculate, but with the chosen
                // make type and interval.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        handler.sendEmptyMessage(1);

                        //根据设计线位计算元素
                        ErrorType nError = StakeRoadManager.getInstance().designCalculate(makeType, dInterval, 0.0);

                        if (ErrorType.SUCCEED != nError) {
                            handler.sendEmptyMessage(9);
                        }

                        if (ErrorType.SUCCEED == nError || ErrorType.ERROR_TYPE_LENGTH_INVALID == nError) {
                            handler.sendEmptyMessage(10);
                        } else {
                            handler.sendEmptyMessage(2);
                        }
                    }
                }).start();
            }

            //平曲线（折曲线）导入
            else if (234 == requestCode) {
                int nFormtId = data.getIntExtra("FormatKeyId", -1);
                final String rootPath = data.getStringExtra("RootPath");
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        //根据根路径导入
                        if (!new File(rootPath).exists()) {
                            return;
                        }

                        // A path that RoadLibrary already holds is not imported again; this check
                        // and the missing-file check both return before the overlay is shown.
                        if (RoadLibrary.getInstance().findItem(rootPath) != null) {
                            return;
                        }

                        handler.sendEmptyMessage(1);
                        // Success sends 5, which reselects the design type and reloads the editor;
                        // failure sends 6.
                        boolean bSucceed = FlatCurveImporter.getInstance().importFileByFormat(nFormtId, rootPath);
                        if (bSucceed) {
                            handler.sendEmptyMessage(5);
                        } else {
                            handler.sendEmptyMessage(6);
                        }
                    }
                }).start();
            }

            else if (225 == requestCode) {
                data.getIntExtra("FormatKeyId", -1);
                data.getStringExtra("RootPath");
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                    }
                }).start();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.button_Add) {
            flatCurveFragment.addItem();
        } else if (id == R.id.button_Import) {
            startImport();
        } else if (id == R.id.button_OK) {
            startCalculate();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_common_fragment_library);

        setTitleText(getString(R.string.title_road_flat_curve));

        setupViewPager();
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
        NoScrollViewPager viewPager = findViewById(R.id.viewPager_Fragment);

        CommonV4Fragment fragment = pagerAdapter.getItem(viewPager.getCurrentItem());
        // Swiping is locked and the bottom button bar hidden while the preview page is current.
        viewPager.setNoScroll(fragment == previewFragment);

        setVisibilityById(R.id.linearLayout_Button, (fragment != previewFragment)?View.VISIBLE:View.GONE);

        // 显示预览
        if (fragment == previewFragment && StakeRoadManager.getInstance().isCalcChange()) {
            // Message 3 recomputes before the preview draws; it is sent on each scroll callback
            // while the preview is current and the manager reports a change.
            handler.sendEmptyMessage(3);
        }

        if (null != previewFragment) {
            // Drawing is enabled only while the preview page is current.
            previewFragment.setDrawEnabled((fragment == previewFragment)? true: false);
        }
    }

    @Override
    public void onPageSelected(int arg0) {

    }

    @Override
    public void onPageScrollStateChanged(int arg0) {


    }

}
