/*
 * Hosts a tabbed pager of point-list fragments, choosing which pages to build from the integer
 * "PointLibraryMode" intent extra, and acts as their PointProgressCallback. Each callback either
 * touches a view directly or is packed into a Message for messageHandler, which does the UI work:
 * the waiting overlay, the display-mode toggle, spoken prompts, the duplicate-name dialog and the
 * follow-up activities. The processing flag is shared by both sides: tapping the overlay during a
 * progress run sets it, and updateProgress then returns false. onCreate must run first, since it
 * builds fragmentAdapter, wires the pager and tabs, and posts the delayed message that picks the
 * starting tab.
 */
package com.melvilor.project.data;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;

import androidx.viewpager.widget.ViewPager;

import com.alpha.surpro.R;
import com.google.android.material.tabs.TabLayout;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonBaseFragmentActivity;
import com.melvilor.base.CommonFragmentAdapter;
import com.melvilor.base.CommonV4Fragment;
import com.melvilor.base.TextUtil;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomWaittingLayout;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.base.widget.NoScrollViewPager;
import com.melvilor.cloud.FunctionType;
import com.melvilor.cloud.ShareDataUploadActivity;
import com.melvilor.project.format.PointDataImportPreviewActivity;
import com.melvilor.project.format.PointFileFormat;
import com.melvilor.software.settings.SystemConfig;

import java.util.ArrayList;

public class PointLibraryActivityV2 extends CommonBaseFragmentActivity
        implements PointCommonFragment.PointProgressCallback {

    /**
     * What-codes for messageHandler; INITIAL is posted once, delayed, from onCreate, and the
     * callbacks below each post one of the others, sometimes with a Bundle of extras.
     */
    private static final int MESSAGE_CODE_INITIAL = -1;
    private static final int MESSAGE_CODE_FINISH_IMPORT = 0;
    private static final int MESSAGE_CODE_IMPORT_FAILED = 1;
    private static final int MESSAGE_CODE_FINISH_EXPORT = 2;
    private static final int MESSAGE_CODE_EXPORT_FAILED = 3;
    private static final int MESSAGE_CODE_RESTORE_COMPLETE = 4;
    private static final int MESSAGE_CODE_WAIT_START = 5;
    private static final int MESSAGE_CODE_WAIT_PROGESS = 6;
    private static final int MESSAGE_CODE_RELOAD = 7;
    private static final int MESSAGE_CODE_EMPTY = 8;
    private static final int MESSAGE_CODE_NOTIFY_DATA_CHANGED = 9;
    private static final int MESSAGE_CODE_SHARE_READY = 10;

    public static ArrayList<Long> selectedPointIds;

    /**
     * Replaced in onCreate from the intent extra; it decides both which pages onCreate builds and
     * which page the INITIAL message selects.
     */
    private PointMode mode = PointMode.MODE_NULL;

    /**
     * Null until onCreate builds it; notifyListChanged and onActivityResult return early, and
     * finish skips its page checks, while it is null.
     */
    private CommonFragmentAdapter fragmentAdapter;

    /**
     * Only MODE_POINT_STAKEOUT sets this; while it is null the page listener never locks swiping
     * or pushes stake points.
     */
    private StakePointPreviewFragment stakePointPreviewFragment = null;

    /**
     * Last percentage forwarded by updateProgress, with -1 meaning none yet; onFinished resets it
     * so the next run's first value is not dropped as a repeat.
     */
    private int progress = -1;

    /**
     * Set to true only by tapping the waiting overlay when WAIT_START asked for progress; it makes
     * updateProgress return false, stops SHARE_READY from opening the share screen, and most
     * handler cases clear it again.
     */
    protected boolean processing = false;

    /**
     * Hands the change to messageHandler as WAIT_START, carrying the flag in the Bundle so the
     * handler decides whether a tap on the overlay should set processing.
     */
    @Override
    public void onBatchModeChanged(boolean showProgress) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("ShowProgress", showProgress);

        Message message = new Message();
        message.what = MESSAGE_CODE_WAIT_START;
        message.setData(bundle);
        this.messageHandler.sendMessage(message);
    }

    /**
     * Deferred to the handler, which ends batch mode on the visible page, hides the overlay and
     * re-enables the display-mode toggle.
     */
    @Override
    public void notifyDataChanged() {
        messageHandler.sendEmptyMessage(MESSAGE_CODE_NOTIFY_DATA_CHANGED);
    }

    /**
     * The input view is hidden first because finish returns early and only hides it while it is
     * visible; without this step the activity would stay open.
     */
    @Override
    public void onClear() {
        setVisibilityById(R.id.inputViewCustom, View.GONE);

        finish();
    }

    /**
     * Marks every page except the visible one with markReloadPending; the visible page is left
     * alone, so a caller that wants it refreshed must reload it itself, as the FINISH_IMPORT case
     * does. With three pages and page 1 shown, pages 0 and 2 are marked.
     */
    @Override
    public void notifyListChanged() {
        if (fragmentAdapter == null) {
            return;
        }

        ViewPager viewPager = findViewById(R.id.viewPager_Fragment);
        for (int i = 0; i < fragmentAdapter.getCount(); i++) {
            if (i == viewPager.getCurrentItem()) {
                continue;
            }

            // Pages that are not PointCommonFragment instances are skipped.
            CommonV4Fragment commonFragment = (CommonV4Fragment) fragmentAdapter.getItem(i);
            if (commonFragment instanceof PointCommonFragment) {
                ((PointCommonFragment) commonFragment).markReloadPending();
            }
        }
    }

    /**
     * progress goes back to -1 so a new run starting at the same percentage is still forwarded;
     * the result then maps to FINISH_IMPORT or IMPORT_FAILED.
     */
    @Override
    public void onFinished(boolean success) {
        progress = -1;

        messageHandler.sendEmptyMessage(
                success ? MESSAGE_CODE_FINISH_IMPORT : MESSAGE_CODE_IMPORT_FAILED);
    }

    /**
     * Back-out happens in layers, one per call: a visible waiting overlay blocks closing outright,
     * a visible input view is hidden, and a visible page that leaves batch mode keeps the activity
     * open. Only when none of these apply are stake points saved, PointFileFormat's points cleared
     * and the activity closed.
     */
    @Override
    public void finish() {
        View view = findViewById(R.id.waittingLayout);
        if (view != null && (view.getVisibility() == View.VISIBLE)) {
            return;
        }

        view = findViewById(R.id.inputViewCustom);
        if (view != null && (view.getVisibility() == View.VISIBLE)) {
            view.setVisibility(View.GONE);
            return;
        }

        if (this.fragmentAdapter != null) {
            ViewPager viewPager = findViewById(R.id.viewPager_Fragment);

            boolean isPointListFragment =
                    fragmentAdapter.getItem(viewPager.getCurrentItem())
                            instanceof PointCommonFragment;

            // When clearBatchMode returns true the call stops here and the activity stays open; on
            // false the check below runs on the same page.
            if (isPointListFragment
                    && ((PointCommonFragment) fragmentAdapter.getItem(viewPager.getCurrentItem()))
                            .clearBatchMode()) {
                return;
            }

            // onVisible reaches the visible page only on the path that goes on to close the
            // activity.
            if (isPointListFragment) {
                ((PointCommonFragment) fragmentAdapter.getItem(viewPager.getCurrentItem()))
                        .onVisible();
            }
        }

        // Runs on every real close, whatever the mode, and before the PointFileFormat buffer is
        // cleared.
        StakeoutPointManager.getInstance().saveStakePoints();

        // Drops the points held by PointFileFormat, which the RESTORE_COMPLETE case checks with
        // hasPreviewPoints.
        PointFileFormat.getInstance().clearPoints();

        super.finish();
    }

    /**
     * Every result, including those for codes 196 and 272 started by this activity, goes only to
     * the visible page, and super is not called. The support library puts a fragment index into
     * the upper 16 bits of codes that fragments start, so masking with 0xFFFF gives back the
     * fragment's own code: 79458 becomes 13922.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (fragmentAdapter == null) {
            return;
        }

        ViewPager viewPager = findViewById(R.id.viewPager_Fragment);

        ((CommonV4Fragment) fragmentAdapter.getItem(viewPager.getCurrentItem()))
                .onActivityResult(requestCode & 0xFFFF, resultCode, data);
    }

    /**
     * Each page's state is cleared on a change; in landscape every page then gets the input view,
     * while in portrait each gets null, unlike onCreate, which hands the view over in any
     * orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        for (int i = 0; i < fragmentAdapter.getCount(); i++) {
            CommonV4Fragment commonFragment =
                    (CommonV4Fragment) fragmentAdapter.getItem(i);

            commonFragment.clearState();
        }

        CustomInputView inputView = findViewById(R.id.inputViewCustom);
        if (inputView != null && SystemConfig.getInstance().isReady()) {
            // The view is hidden in both orientations before pages are given it or null.
            inputView.setVisibility(View.GONE);
            if (AppHelper.getScreenOrientation() != Configuration.ORIENTATION_LANDSCAPE) {
                inputView = null;
            }

            for (int i = 0; i < fragmentAdapter.getCount(); i++) {
                CommonV4Fragment commonFragment = (CommonV4Fragment) fragmentAdapter.getItem(i);

                commonFragment.setInputView(inputView);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_point_library_v2);

        Intent intent = getIntent();
        // A missing extra gives -1, which PointMode.fromValue maps to a mode.
        this.mode = PointMode.fromValue(intent.getIntExtra("PointLibraryMode", -1));

        // Toggles the visible page between list and grid. isListMode holds the state before the
        // flip, so the icon and the linearLayout_Display row follow the old state: leaving list
        // mode shows icon_point_mode_list and, on a PointLibraryFragment, shows the row, which
        // matches the page listener's !isListViewVisible() test after the flip.
        setClickListenerById(
                R.id.linearLayout_DisplayMode,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ViewPager viewPager = findViewById(R.id.viewPager_Fragment);
                        CommonV4Fragment commonFragment =
                                (CommonV4Fragment)
                                        fragmentAdapter.getItem(viewPager.getCurrentItem());
                        if (commonFragment instanceof PointListCommonFragment) {

                            PointListCommonFragment pointCommonFragment =
                                    (PointListCommonFragment) commonFragment;
                            boolean isListMode = pointCommonFragment.isListViewVisible();

                            pointCommonFragment.setListMode(!isListMode);

                            ImageView imageMode = findViewById(R.id.imageButton_Mode);
                            imageMode.setImageResource(
                                    isListMode
                                            ? R.drawable.icon_point_mode_list
                                            : R.drawable.icon_point_mode_grid);

                            setVisibilityById(
                                    R.id.linearLayout_Display,
                                    isListMode && (commonFragment instanceof PointLibraryFragment)
                                            ? View.VISIBLE
                                            : View.GONE);
                        }
                    }
                });

        // The checked state reaches only a visible PointLibraryFragment; on other pages the change
        // is ignored.
        RadioButton radioButtonBLH = findViewById(R.id.radioButtonBLH);
        radioButtonBLH.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean selectable) {
                        ViewPager viewPager = findViewById(R.id.viewPager_Fragment);
                        CommonV4Fragment commonFragment =
                                (CommonV4Fragment)
                                        fragmentAdapter.getItem(viewPager.getCurrentItem());
                        if (commonFragment instanceof PointLibraryFragment) {
                            ((PointLibraryFragment) commonFragment).setSelectable(selectable);
                        }
                    }
                });

        // The order of addFragment calls fixes the page indexes that the INITIAL case selects: in
        // stakeout mode page 0 is the library, 1 the stake points and 2 the preview, so the pager
        // opens on page 1.
        fragmentAdapter = new CommonFragmentAdapter(getSupportFragmentManager());
        switch (mode) {
            case MODE_NULL:
                // MODE_NULL and the default branch build the same single library page, so the tab
                // bar is hidden in both.
                fragmentAdapter.addFragment(new PointLibraryFragment(this));
                break;
            case MODE_POINT_STAKEOUT:
                {
                    setTitleText(getString(R.string.title_point_stakeout));

                    // The same ReturnToSurveyMain flag configures both the library page and the
                    // stake-point page.
                    boolean fromSurveyMain = intent.getBooleanExtra("ReturnToSurveyMain", false);

                    PointLibraryFragment fragment = new PointLibraryFragment(this);
                    fragment.setStakeoutMode(fromSurveyMain);
                    PointLibraryStakePointFragment stakeoutPointFragment =
                            new PointLibraryStakePointFragment(this);
                    stakeoutPointFragment.setReturnResult(fromSurveyMain);
                    fragmentAdapter.addFragment(fragment);
                    fragmentAdapter.addFragment(stakeoutPointFragment);

                    // The only mode with a preview page; the page listener keys its swipe lock on
                    // this field.
                    stakePointPreviewFragment = new StakePointPreviewFragment();
                    fragmentAdapter.addFragment(stakePointPreviewFragment);
                }
                break;

            case MODE_POINT_PILING:
                {
                    setTitleText(getString(R.string.title_point_piling));

                    PointLibraryPilingPointFragment pointLibraryPilingPointFragment =
                            new PointLibraryPilingPointFragment(this);
                    fragmentAdapter.addFragment(pointLibraryPilingPointFragment);
                }
                break;

            // Builds the same two pages as MODE_SELECT_INPUT_POINT, but the INITIAL case leaves
            // this mode on page 0, while that one opens on page 1.
            case MODE_SELECT_POINT:
                {
                    setTitleText(getString(R.string.title_coordinate_select));

                    PointLibraryFragment pointListFragment = new PointLibraryFragment(this);
                    pointListFragment.setSelectForResult(true);
                    fragmentAdapter.addFragment(pointListFragment);

                    PointLibraryInputFragment fragment = new PointLibraryInputFragment(this);
                    fragmentAdapter.addFragment(fragment);
                }
                break;
            case MODE_SELECT_STAKE_POINT:
                {
                    setTitleText(getString(R.string.title_coordinate_select));

                    PointLibraryFragment pointListFragment = new PointLibraryFragment(this);
                    pointListFragment.setSelectForResult(true);
                    fragmentAdapter.addFragment(pointListFragment);

                    PointLibraryStakePointFragment stakeoutPointFragment =
                            new PointLibraryStakePointFragment(this);
                    stakeoutPointFragment.setSelectMode(true);
                    fragmentAdapter.addFragment(stakeoutPointFragment);
                }
                break;
            case MODE_SELECT_SURVEY_POINT:
                {
                    setTitleText(getString(R.string.title_coordinate_select));
                    PointLibraryFragment pointListFragment = new PointLibraryFragment(this);
                    pointListFragment.setSelectForResult(true);
                    fragmentAdapter.addFragment(pointListFragment);

                    PointLibrarySurveyFragment pointLibrarySurveyFragment =
                            new PointLibrarySurveyFragment(this);
                    fragmentAdapter.addFragment(pointLibrarySurveyFragment);
                }
                break;
            case MODE_SELECT_INPUT_POINT:
                {
                    setTitleText(getString(R.string.title_coordinate_select));

                    PointLibraryFragment pointListFragment = new PointLibraryFragment(this);
                    pointListFragment.setSelectForResult(true);
                    fragmentAdapter.addFragment(pointListFragment);

                    PointLibraryInputFragment fragment = new PointLibraryInputFragment(this);
                    fragmentAdapter.addFragment(fragment);
                }
                break;
            case MODE_SELECT_CONTROL_POINT:
                {
                    setTitleText(getString(R.string.title_coordinate_select));

                    PointLibraryFragment pointListFragment = new PointLibraryFragment(this);
                    pointListFragment.setSelectForResult(true);
                    fragmentAdapter.addFragment(pointListFragment);

                    PointLibraryInputFragment fragmentInput = new PointLibraryInputFragment(this);
                    fragmentAdapter.addFragment(fragmentInput);

                    // The control tab is added only when enabled, so the INITIAL case checks the
                    // same setting before selecting index 2.
                    if (AppHelper.getConfig().isControlPointEnabled()) {
                        PointLibraryControlFragment fragment =
                                new PointLibraryControlFragment(this);
                        fragmentAdapter.addFragment(fragment);
                    }
                }
                break;

            case MODE_SELECT_STAKE_POINT_LIST:
                {
                    setTitleText(getString(R.string.title_coordinate_batch_select));

                    PointLibrarySelectStakeListFragment fragment =
                            new PointLibrarySelectStakeListFragment(this);
                    fragmentAdapter.addFragment(fragment);
                }
                break;

            case MODE_SELECT_PILING_POINT_LIST:
                {
                    setTitleText(getString(R.string.title_coordinate_batch_select));

                    PointLibrarySelectPilingListFragment fragment =
                            new PointLibrarySelectPilingListFragment(this);

                    fragmentAdapter.addFragment(fragment);
                }
                break;

            case MODE_SELECT_POINT_LIST:
                {
                    setTitleText(getString(R.string.title_coordinate_batch_select));

                    PointLibrarySelectListFragment fragment =
                            new PointLibrarySelectListFragment(this);
                    fragmentAdapter.addFragment(fragment);
                }
                break;

            case MODE_SELECT_RESTORE_DELETE_POINT:
                {
                    setTitleText(getString(R.string.title_restore_data));

                    PointLibraryRestoreDeletePointFragment fragment =
                            new PointLibraryRestoreDeletePointFragment(this);
                    fragmentAdapter.addFragment(fragment);
                }
                break;

            default:
                {
                    fragmentAdapter.addFragment(new PointLibraryFragment(this));
                }
                break;
        }

        ViewPager viewPager = findViewById(R.id.viewPager_Fragment);
        viewPager.setAdapter(fragmentAdapter);

        TabLayout tabLayout = findViewById(R.id.tabLayout_Fragment);
        tabLayout.setupWithViewPager(viewPager);
        // With a single page the tab bar has nothing to switch, so it is hidden.
        if (fragmentAdapter.getCount() <= 1) {
            tabLayout.setVisibility(View.GONE);
        }

        // All the work sits in onPageScrolled, not onPageSelected, so it runs on every scroll
        // callback and reads getCurrentItem instead of the position argument; loadData on the
        // current page is called each time.
        viewPager.addOnPageChangeListener(
                new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        NoScrollViewPager viewPager = findViewById(R.id.viewPager_Fragment);
                        CommonV4Fragment commonFragment =
                                (CommonV4Fragment) fragmentAdapter.getItem(viewPager.getCurrentItem());

                        // In stakeout mode swiping is disabled while the preview page is current,
                        // and that page gets the manager's current stake points each time.
                        if (stakePointPreviewFragment != null) {
                            viewPager.setNoScroll(commonFragment == stakePointPreviewFragment);

                            if (commonFragment == stakePointPreviewFragment) {
                                stakePointPreviewFragment.setStakePoints(
                                        StakeoutPointManager.getInstance().getStakePoints());
                            }
                        }

                        // The display-mode button appears only for list-capable pages, and the
                        // linearLayout_Display row only for a PointLibraryFragment in grid mode.
                        if (commonFragment instanceof PointListCommonFragment) {
                            boolean isListMode =
                                    ((PointListCommonFragment) commonFragment).isListViewVisible();
                            setVisibilityById(R.id.linearLayout_DisplayMode, View.VISIBLE);
                            setVisibilityById(
                                    R.id.linearLayout_Display,
                                    (!isListMode && (commonFragment instanceof PointLibraryFragment))
                                            ? View.VISIBLE
                                            : View.GONE);
                        } else {
                            setVisibilityById(R.id.linearLayout_DisplayMode, View.GONE);
                            setVisibilityById(R.id.linearLayout_Display, View.GONE);
                        }

                        commonFragment.loadData();
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {}

                    @Override
                    public void onPageSelected(int position) {}
                });

        // Every page gets the input view at creation, but only if the view exists and SystemConfig
        // reports ready.
        CustomInputView inputView = findViewById(R.id.inputViewCustom);
        if (inputView != null && SystemConfig.getInstance().isReady()) {
            for (int i = 0; i < fragmentAdapter.getCount(); i++) {
                CommonV4Fragment commonFragment = (CommonV4Fragment) fragmentAdapter.getItem(i);

                commonFragment.setInputView(inputView);
            }
        }

        // The starting page is chosen 100 ms later through the handler instead of directly here.
        messageHandler.sendEmptyMessageDelayed(MESSAGE_CODE_INITIAL, 100);
    }

    /**
     * Deferred so the handler can hide the overlay and then open the import preview or reload the
     * list.
     */
    @Override
    public void onRestoreDone() {
        messageHandler.sendEmptyMessage(MESSAGE_CODE_RESTORE_COMPLETE);
    }

    /**
     * The handler answers this by closing the overlay and asking how to treat duplicate point
     * names.
     */
    @Override
    public void onEmpty() {
        messageHandler.sendEmptyMessage(MESSAGE_CODE_EMPTY);
    }

    /**
     * Runs on the calling thread and only hides the overlay; unlike the handler cases, it leaves
     * processing and the display-mode toggle as they are.
     */
    @Override
    public void onUpdate() {
        CustomWaittingLayout waittingLayout = findViewById(R.id.waittingLayout);
        waittingLayout.setVisibility(View.GONE);
    }

    /**
     * FunctionType travels as its integer code, and the SHARE_READY case copies all three values
     * into the share intent.
     */
    @Override
    public void onShareReady(FunctionType functionType, String shareContext, String shareFilePath) {
        Bundle bundle = new Bundle();
        bundle.putInt("ShareFunctionType", functionType.getCode());
        bundle.putString("ShareContent", shareContext);
        bundle.putString("ShareFilePath", shareFilePath);

        Message message = new Message();
        message.what = MESSAGE_CODE_SHARE_READY;
        message.setData(bundle);
        this.messageHandler.sendMessage(message);
    }

    /**
     * Returns false once the overlay has been tapped, true otherwise. A repeated value returns
     * true without posting, so 10, 10, 11 posts 10 and then 11; the field changes before the
     * message is sent, so a repeat is dropped even before the handler has shown the last value.
     */
    @Override
    public boolean updateProgress(int i) {
        if (this.processing) {
            return false;
        }

        if (this.progress == i) {
            return true;
        }
        this.progress = i;

        Bundle bundle = new Bundle();
        bundle.putInt("Progress", i);
        Message message = new Message();
        message.what = MESSAGE_CODE_WAIT_PROGESS;
        message.setData(bundle);
        this.messageHandler.sendMessage(message);
        return true;
    }

    /**
     * The handler reloads only the visible page and then closes the overlay.
     */
    @Override
    public void onReload() {
        messageHandler.sendEmptyMessage(MESSAGE_CODE_RELOAD);
    }

    /**
     * A Handler built without a Looper binds to the looper of the thread that creates the
     * activity, so every case runs there in posting order. Most cases end the same way: re-enable
     * the display-mode toggle, hide the overlay and clear processing.
     */
    @SuppressLint("HandlerLeak")
    Handler messageHandler =
            new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        // The indexes match the addFragment order in onCreate; modes not listed
                        // stay on page 0.
                        case MESSAGE_CODE_INITIAL:
                            {
                                ViewPager viewPager = findViewById(R.id.viewPager_Fragment);

                                switch (mode) {
                                    case MODE_POINT_STAKEOUT:
                                    case MODE_SELECT_STAKE_POINT:
                                    case MODE_SELECT_SURVEY_POINT:
                                    case MODE_SELECT_INPUT_POINT:
                                        viewPager.setCurrentItem(1);
                                        break;

                                    case MODE_SELECT_CONTROL_POINT:
                                        if (AppHelper.getConfig().isControlPointEnabled()) {
                                            // Index 2 exists only when the control tab was added
                                            // in onCreate.
                                            viewPager.setCurrentItem(2);
                                        } else {
                                            viewPager.setCurrentItem(1);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                            break;

                        // On success the visible page is marked reload-pending and its loadData is
                        // called directly, and notifyListChanged then marks every other page.
                        case MESSAGE_CODE_FINISH_IMPORT:
                            speakResource(R.string.string_prompt_import_file_succeed);

                            setEnabledById(R.id.linearLayout_DisplayMode, true);
                            setVisibilityById(R.id.waittingLayout, View.GONE);

                            processing = false;

                            // 重新载入点数据
                            {
                                ViewPager viewPager = findViewById(R.id.viewPager_Fragment);

                                CommonV4Fragment commonFragment =
                                        (CommonV4Fragment)
                                                fragmentAdapter.getItem(viewPager.getCurrentItem());

                                if (commonFragment instanceof PointCommonFragment) {
                                    ((PointCommonFragment) commonFragment).markReloadPending();
                                }

                                commonFragment.loadData();
                            }

                            // 同步其他点列表
                            notifyListChanged();
                            break;

                        // A failed import speaks its prompt and closes the overlay, but reloads no
                        // page.
                        case MESSAGE_CODE_IMPORT_FAILED:
                            speakResource(R.string.string_prompt_import_file_failed);

                            setEnabledById(R.id.linearLayout_DisplayMode, true);
                            setVisibilityById(R.id.waittingLayout, View.GONE);

                            processing = false;
                            break;

                        case MESSAGE_CODE_FINISH_EXPORT:
                            speakResource(R.string.string_prompt_export_file_succeed);

                            setEnabledById(R.id.linearLayout_DisplayMode, true);
                            setVisibilityById(R.id.waittingLayout, View.GONE);

                            processing = false;
                            break;
                        case MESSAGE_CODE_EXPORT_FAILED:
                            speakResource(R.string.string_prompt_export_file_failed);

                            setEnabledById(R.id.linearLayout_DisplayMode, true);
                            setVisibilityById(R.id.waittingLayout, View.GONE);
                            processing = false;
                            break;

                        // A new run clears processing and disables the toggle. The tap listener is
                        // set only when ShowProgress is true, and is otherwise removed so a
                        // listener from an earlier run cannot set processing.
                        case MESSAGE_CODE_WAIT_START:
                            {
                                setEnabledById(R.id.linearLayout_DisplayMode, false);
                                processing = false;

                                CustomWaittingLayout waittingLayout =
                                        findViewById(R.id.waittingLayout);

                                waittingLayout.setLabel(getString(R.string.toast_wait));
                                waittingLayout.setVisibility(View.VISIBLE);

                                Bundle bundle = msg.getData();
                                if (bundle.getBoolean("ShowProgress")) {
                                    waittingLayout.setOnClickListener(
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    processing = true;
                                                }
                                            });
                                } else {
                                    waittingLayout.setOnClickListener(null);
                                }
                            }
                            break;

                        case MESSAGE_CODE_RELOAD:
                            {
                                ViewPager viewPager = findViewById(R.id.viewPager_Fragment);

                                CommonV4Fragment commonFragment =
                                        (CommonV4Fragment)
                                                fragmentAdapter.getItem(viewPager.getCurrentItem());

                                commonFragment.loadData();

                                setEnabledById(R.id.linearLayout_DisplayMode, true);
                                setVisibilityById(R.id.waittingLayout, View.GONE);
                                processing = false;
                            }
                            break;

                        // The overlay is closed before the dialog opens, so the pages cannot be
                        // switched to a wrong state behind it; the dialog asks how to treat
                        // imported points whose names repeat.
                        case MESSAGE_CODE_EMPTY:
                            {
                                setEnabledById(R.id.linearLayout_DisplayMode, true);
                                setVisibilityById(R.id.waittingLayout, View.GONE);

                                processing = false;

                                View view =
                                        LayoutInflater.from(AppHelper.currentActivity)
                                                .inflate(
                                                        R.layout
                                                                .layout_import_name_repetition_prompt,
                                                        null,
                                                        false);

                                final CheckBox checkBoxReplace =
                                        view.findViewById(R.id.checkBox_Replace);
                                final CheckBox checkBoxIgnore =
                                        view.findViewById(R.id.checkBox_Ignore);
                                final CheckBox checkBoxRename =
                                        view.findViewById(R.id.checkBox_Rename);

                                // The three listeners make the boxes mutually exclusive: checking
                                // one unchecks the other two, though all three may be left
                                // unchecked.
                                checkBoxReplace.setOnCheckedChangeListener(
                                        new CompoundButton.OnCheckedChangeListener() {

                                            @Override
                                            public void onCheckedChanged(
                                                    CompoundButton buttonView, boolean isChecked) {
                                                if (isChecked) {
                                                    checkBoxIgnore.setChecked(false);
                                                    checkBoxRename.setChecked(false);
                                                }
                                            }
                                        });

                                checkBoxIgnore.setOnCheckedChangeListener(
                                        new CompoundButton.OnCheckedChangeListener() {

                                            @Override
                                            public void onCheckedChanged(
                                                    CompoundButton buttonView, boolean isChecked) {
                                                if (isChecked) {
                                                    checkBoxReplace.setChecked(false);
                                                    checkBoxRename.setChecked(false);
                                                }
                                            }
                                        });

                                checkBoxRename.setOnCheckedChangeListener(
                                        new CompoundButton.OnCheckedChangeListener() {

                                            @Override
                                            public void onCheckedChanged(
                                                    CompoundButton buttonView, boolean isChecked) {
                                                if (isChecked) {
                                                    checkBoxReplace.setChecked(false);
                                                    checkBoxIgnore.setChecked(false);
                                                }
                                            }
                                        });

                                MessageDialog messageDialog =
                                        new MessageDialog(
                                                AppHelper.currentActivity,
                                                view,
                                                getString(R.string.string_prompt),
                                                getString(R.string.button_continue),
                                                getString(R.string.button_cancel));
                                messageDialog.setListener(
                                        new MessageDialog.OnButtonClickListener() {

                                            @Override
                                            public void onPositiveClick(
                                                    View v,
                                                    DialogInterface dialog,
                                                    int whichButton) {
                                                // Replace gives 1, Ignore 2 and Rename 3; with all
                                                // unchecked the value stays 0. Because the boxes
                                                // exclude each other, at most one of the checks
                                                // below matches.
                                                int importActions = 0;
                                                if (((CheckBox)
                                                                view.findViewById(
                                                                        R.id.checkBox_Replace))
                                                        .isChecked()) {
                                                    importActions = 1;
                                                }
                                                if (((CheckBox)
                                                                view.findViewById(
                                                                        R.id.checkBox_Ignore))
                                                        .isChecked()) {
                                                    importActions = 2;
                                                }
                                                if (((CheckBox)
                                                                view.findViewById(
                                                                        R.id.checkBox_Rename))
                                                        .isChecked()) {
                                                    importActions = 3;
                                                }

                                                ViewPager viewPager =
                                                        findViewById(R.id.viewPager_Fragment);

                                                CommonV4Fragment commonFragment =
                                                        (CommonV4Fragment)
                                                                fragmentAdapter.getItem(
                                                                        viewPager
                                                                                .getCurrentItem());

                                                // The choice goes only to the visible page, and only
                                                // if it is a PointCommonFragment; Cancel does
                                                // nothing, as the overlay is already hidden.
                                                if (commonFragment instanceof PointCommonFragment) {
                                                    ((PointCommonFragment) commonFragment)
                                                            .processPoints(importActions);
                                                }
                                            }

                                            @Override
                                            public void onNegativeClick(
                                                    View v,
                                                    DialogInterface dialog,
                                                    int whichButton) {}
                                        });

                                messageDialog.show();
                            }
                            break;

                        // Ends batch mode on the visible page before the overlay is closed and the
                        // toggle re-enabled.
                        case MESSAGE_CODE_NOTIFY_DATA_CHANGED:
                            {
                                ViewPager viewPager = findViewById(R.id.viewPager_Fragment);

                                CommonV4Fragment commonFragment =
                                        (CommonV4Fragment)
                                                fragmentAdapter.getItem(viewPager.getCurrentItem());
                                if (commonFragment instanceof PointCommonFragment) {
                                    ((PointCommonFragment) commonFragment).clearBatchMode();
                                }

                                setEnabledById(R.id.linearLayout_DisplayMode, true);
                                setVisibilityById(R.id.waittingLayout, View.GONE);

                                processing = false;
                            }
                            break;

                        case MESSAGE_CODE_RESTORE_COMPLETE:
                            {
                                setVisibilityById(R.id.waittingLayout, View.GONE);
                                setEnabledById(R.id.linearLayout_DisplayMode, true);

                                processing = false;

                                // If PointFileFormat still holds preview points, the preview
                                // screen opens with code 196, and its result comes back through
                                // onActivityResult to the visible page; otherwise only that page's
                                // list is reloaded.
                                if (PointFileFormat.getInstance().hasPreviewPoints()) {
                                    Intent intent =
                                            new Intent(
                                                    PointLibraryActivityV2.this,
                                                    PointDataImportPreviewActivity.class);
                                    startActivityForResult(intent, 196);
                                } else {
                                    ViewPager viewPager = findViewById(R.id.viewPager_Fragment);

                                    CommonV4Fragment commonFragment =
                                            (CommonV4Fragment)
                                                    fragmentAdapter.getItem(
                                                            viewPager.getCurrentItem());
                                    if (commonFragment instanceof PointCommonFragment) {
                                        ((PointCommonFragment) commonFragment).reloadList();
                                    }
                                }
                            }
                            break;

                        case MESSAGE_CODE_SHARE_READY:
                            {
                                // The share screen opens only if the overlay was not tapped during
                                // the run; the overlay is closed either way.
                                if (!processing) {
                                    Intent intent = new Intent();
                                    intent.setClass(
                                            PointLibraryActivityV2.this, ShareDataUploadActivity.class);
                                    intent.putExtra(
                                            "ShareFunctionType",
                                            msg.getData().getInt("ShareFunctionType"));
                                    intent.putExtra(
                                            "ShareContent", msg.getData().getString("ShareContent"));
                                    intent.putExtra(
                                            "ShareFilePath",
                                            msg.getData().getString("ShareFilePath"));
                                    startActivityForResult(intent, 272);
                                }

                                setEnabledById(R.id.linearLayout_DisplayMode, true);
                                setVisibilityById(R.id.waittingLayout, View.GONE);

                                processing = false;
                            }
                            break;

                        // Only the label changes, for example the wait text, then 42, then "%";
                        // visibility and processing are left as they are.
                        case MESSAGE_CODE_WAIT_PROGESS:
                            {
                                Bundle bundle = msg.getData();
                                int nProgress = bundle.getInt("Progress");

                                CustomWaittingLayout waittingLayout =
                                        findViewById(R.id.waittingLayout);
                                waittingLayout.setLabel(
                                        TextUtil.format2(
                                                        "%s%d",
                                                        getString(R.string.toast_wait),
                                                        nProgress)
                                                + "%");
                            }
                            break;

                        default:
                            break;
                    }
                }
            };
}
