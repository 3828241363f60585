/*
 * Shows settings fragments as tabbed pages of a ViewPager, and the FragmentType extra decides
 * which pages are shown. OK asks every page's isInputValid, then saves SystemConfig, sets result
 * 100 and closes. Cancel and OK both close through finish, which first lets the shortcuts page
 * leave its batch mode. Activity results are forwarded only to the page on screen, and the Add
 * button is shown only while the shortcuts page is current.
 */
package com.melvilor.software.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.alpha.surpro.R;
import com.google.android.material.tabs.TabLayout;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonBaseFragmentActivity;
import com.melvilor.base.CommonFragmentAdapter;
import com.melvilor.base.CommonV4Fragment;
import com.melvilor.software.settings.SystemConfig;

public class SettingSoftwareActivity extends CommonBaseFragmentActivity implements ViewPager.OnPageChangeListener {

    /**
     * Holds the pages in the order they were added; finish, onActivityResult and onPageScrolled
     * use it to find the current page.
     */
    private CommonFragmentAdapter pagerAdapter = null;

    /**
     * Stays null when only the TTS page is shown, so the Add handler checks for null and the
     * identity comparisons never match.
     */
    private SettingShortCutsFragment shortCutsFragment = null;

    private void trySaveAndExit() {
        // The first page that returns false stops the save and keeps the activity open. In the
        // fragments shown here, isInputValid also writes values into the configs, so pages checked
        // before that point have already applied their values.
        for (int i = 0; i < this.pagerAdapter.getCount(); i++) {
            CommonV4Fragment commonV4Fragment = this.pagerAdapter.getItem(i);
            if (commonV4Fragment != null && !commonV4Fragment.isInputValid()) {
                return;
            }
        }

        // Saved once, after every page has written its values into SystemConfig.
        SystemConfig.getInstance().saveConfig();

        setResult(100);

        finish();
    }

    @Override
    public void finish() {
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager_Fragment);

        CommonV4Fragment commonV4Fragment = (CommonV4Fragment) pagerAdapter.getItem(viewPager.getCurrentItem());
        // When the shortcuts page is current and clearBatchMode reports true, that call consumes
        // the request and the activity stays open. A second Cancel, or a second OK, is then needed
        // to close.
        if (commonV4Fragment == this.shortCutsFragment && this.shortCutsFragment.clearBatchMode()) {
            // batch mode was left instead of closing
        } else {
            super.finish();
        }
    }

    public void bindActionButtons() {
        // Cancel closes without saving; it still goes through the batch-mode check in finish.
        this.setClickListenerById(R.id.button_Cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        this.setClickListenerById(R.id.button_Add, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shortCutsFragment != null) {
                    shortCutsFragment.startAddShortCut();
                }
            }
        });

        this.setClickListenerById(R.id.button_OK, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trySaveAndExit();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes only to the page on screen, with the request code cut to its low 16
        // bits. Pages that are not current never see it.
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager_Fragment);

        CommonV4Fragment commonV4Fragment = (CommonV4Fragment) pagerAdapter.getItem(viewPager.getCurrentItem());
        commonV4Fragment.onActivityResult(requestCode & 0xFFFF, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_common_fragment);

        this.setTitleText(getString(R.string.main_menu_project_setting));

        // A value of 2 shows only the TTS page, and 3 shows only the shortcuts page with its Add
        // button. Any other value, including -1 when the extra is missing, shows the full set with
        // shortcuts last.
        int showIndex = this.getIntent().getIntExtra("FragmentType", -1);

        this.pagerAdapter = new CommonFragmentAdapter(getSupportFragmentManager());

        if (showIndex == 2) {
            // TTS fragment only
            this.pagerAdapter.addFragment(new SettingTTSFragment());
        } else if (showIndex == 3) {
            this.shortCutsFragment = new SettingShortCutsFragment();
            this.pagerAdapter.addFragment(shortCutsFragment);

            this.setVisibilityById(R.id.button_Add, View.VISIBLE);
        } else {
            // The V2 system page takes the place of both the system page and the display page.
            if (AppHelper.getConfig().isSystemSettingV2()) {
                this.pagerAdapter.addFragment(new SettingSystemFragmentV2());
            } else {
                this.pagerAdapter.addFragment(new SettingSystemFragment());
                this.pagerAdapter.addFragment(new SettingDisplayFragment());
            }

            // The cloud share page is added only when sharing is neither restricted nor
            // unavailable.
            if (!AppHelper.getConfig().isCloudShareRestricted() && !AppHelper.getConfig().isCloudShareUnavailable()) {
                this.pagerAdapter.addFragment(new SettingCloudShareFragment());
            }

            this.pagerAdapter.addFragment(new SettingTTSFragment());
            this.shortCutsFragment = new SettingShortCutsFragment();
            this.pagerAdapter.addFragment(shortCutsFragment);
        }

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager_Fragment);

        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout_Fragment);
        tabLayout.setupWithViewPager(viewPager);

        // With a single page the tabs serve no purpose and are hidden.
        if (pagerAdapter.getCount() <= 1) {
            tabLayout.setVisibility(View.GONE);
        }

        bindActionButtons();
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
        // Runs repeatedly while pages move, so the Add button follows the current item and is
        // visible only on the shortcuts page.
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager_Fragment);

        CommonV4Fragment commonV4Fragment = (CommonV4Fragment) pagerAdapter.getItem(viewPager.getCurrentItem());
        this.setVisibilityById(R.id.button_Add, (commonV4Fragment == this.shortCutsFragment) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPageSelected(int i) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }
}
