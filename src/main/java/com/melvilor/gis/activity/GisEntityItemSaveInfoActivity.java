/*
 * Edits the attribute values of the feature currently being collected on the current layer. The
 * values are stored in GisLayerManager's display values, not in a saved layer record. With
 * FinishEntity set, saving commits the edits, and cancelling on a point feature removes the last
 * collected element; both cases return result 998. finish is overridden so that back or cancel
 * first hides the custom input panel if it is open. The panel is bound to the name and code fields
 * and to each fragment when SystemConfig is ready, and it is rebound after rotation in landscape
 * only.
 */
package com.melvilor.gis.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.alpha.surpro.R;
import com.google.android.material.tabs.TabLayout;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonBaseFragmentActivity;
import com.melvilor.base.CommonFragmentAdapter;
import com.melvilor.base.CommonV4Fragment;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.NoScrollViewPager;
import com.melvilor.software.settings.SystemConfig;

import app.gis.layer.GisLayerManager;
import app.gis.attr.input.TextAttrPanel;
import app.dict.io.CodeTable;
import app.draw.feature.DrawFeature;
import app.draw.feature.PointFeature;

import java.util.ArrayList;

public class GisEntityItemSaveInfoActivity extends CommonBaseFragmentActivity
        implements ViewPager.OnPageChangeListener {
    /**
     * From the FinishEntity extra; decides whether save commits and whether cancel discards the
     * last point.
     */
    private boolean finishEntity = false;

    private CodeTable entity = null;

    private CommonFragmentAdapter fragmentAdapter;

    private GisEntityItemInfoFragment infoFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_common_fragment);

        // With no current layer there is nothing to edit, so the screen closes.
        entity = GisLayerManager.getInstance().getCurrentLayer();
        if (entity == null) {
            finish();
            return;
        }

        setTitleText(entity.getName());

        finishEntity = getIntent().getBooleanExtra("FinishEntity", false);

        initViews();
    }

    public void initViews() {
        // 放弃按钮
        setClickListenerById(R.id.button_Cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel is hidden first, so the overridden finish gets past its panel check
                // and closes on the first press.
                setVisibilityById(R.id.inputViewCustom, View.GONE);

                finish();
            }
        });

        // 保存按钮
        setClickListenerById(R.id.button_OK, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAndFinish();
            }
        });

        fragmentAdapter = new CommonFragmentAdapter(getSupportFragmentManager());

        infoFragment = new GisEntityItemInfoFragment();
        infoFragment.setEntity(entity);
        fragmentAdapter.addFragment(infoFragment);

        // Values come from the manager's display values, not from a stored feature record.
        infoFragment.setValues(GisLayerManager.getInstance().getDisplayValues());

        DrawFeature shpObject = GisLayerManager.getInstance().getCurrentEntities();
        // The same single-vertex point rule as in the detail screen, applied to the feature being
        // collected.
        if (shpObject != null && shpObject instanceof PointFeature && shpObject.getElementCount() == 1) {
            infoFragment.setCoordinate(shpObject.getElement(0));
        } else {
            infoFragment.setCoordinate(null);
        }

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager_Fragment);
        viewPager.setAdapter(fragmentAdapter);
        viewPager.addOnPageChangeListener(this);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout_Fragment);
        tabLayout.setupWithViewPager(viewPager);
        if (fragmentAdapter.getCount() <= 1) {
            tabLayout.setVisibility(View.GONE);
        }

        CustomInputView customInputView = (CustomInputView) findViewById(R.id.inputViewCustom);
        // The panel is bound only when it exists in the layout and the system configuration is
        // ready.
        if (customInputView != null && SystemConfig.getInstance().isReady()) {
            bindInputView(R.id.editText_Name, customInputView);
            bindInputView(R.id.editText_Code, customInputView);

            for (int i = 0; i < fragmentAdapter.getCount(); ++i) {
                CommonV4Fragment v4Fragment = fragmentAdapter.getItem(i);
                v4Fragment.setInputView(customInputView);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        com.google.zxing.integration.android.IntentResult scanResult = com.google.zxing.integration.android.IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (scanResult != null) {
            TextAttrPanel.setPendingText(scanResult.getContents());
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);

        ViewPager m_viewPager = (ViewPager) findViewById(R.id.viewPager_Fragment);
        fragmentAdapter.getItem(m_viewPager.getCurrentItem()).onActivityResult(requestCode & 0xFFFF, resultCode, data);
    }

    @Override
    public void finish() {
        View view = findViewById(R.id.inputViewCustom);
        // While the panel is showing, a back press only hides it; a second press closes the
        // screen.
        if (view != null && view.getVisibility() == View.VISIBLE) {
            view.setVisibility(View.GONE);
            return;
        }

        // 完成了采集操作
        if (finishEntity && GisLayerManager.getInstance().getCurrentEntities() instanceof PointFeature) {
            GisLayerManager.getInstance().removeLastElement();
            setResult(998);
        }

        super.finish();
    }

    private void saveAndFinish() {
        // Same validation as the detail screen: any view error keeps the screen open.
        if (!infoFragment.isAllEmpty()) {
            speakText(getString(R.string.string_prompt_input_value_error));
            return;
        }

        ArrayList<String> values = infoFragment.getValues();
        // Values are always stored as display values; they are committed only when FinishEntity is
        // set.
        GisLayerManager.getInstance().setDisplayValues(values);

        // 完成了采集操作
        if (finishEntity) {
            GisLayerManager.getInstance().commitEdits();
            setResult(998);
        }

        // super.finish skips the overridden finish, so the panel check and the point removal do
        // not run after a save.
        super.finish();
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
        NoScrollViewPager viewPager = (NoScrollViewPager) findViewById(R.id.viewPager_Fragment);
        CommonV4Fragment v4Fragment = fragmentAdapter.getItem(viewPager.getCurrentItem());

        // Swiping is disabled while the preview page is current.
        viewPager.setNoScroll(v4Fragment instanceof GisEntityItemPreViewFragment);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageSelected(int arg0) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        CustomInputView customInputView = (CustomInputView) findViewById(R.id.inputViewCustom);
        if (customInputView != null && SystemConfig.getInstance().isReady()) {
            customInputView.setVisibility(View.GONE);

            // In landscape every fragment gets the panel; in portrait each gets null, which
            // detaches them from it.
            CustomInputView _inputView = AppHelper.getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE
                    ? customInputView : null;
            for (int i = 0; i < fragmentAdapter.getCount(); ++i) {
                CommonV4Fragment v4Fragment = fragmentAdapter.getItem(i);
                v4Fragment.setInputView(_inputView);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Recognised device keys save and close like the OK button.
        if (AppHelper.isKnownDeviceCode(keyCode)) {
            saveAndFinish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
