/*
 * Hosts the layer settings pages for one of three modes chosen by intent extras, and saves the
 * matching data when the screen closes. onCreate picks the pages: MxCadLayer gives the MxCad page
 * plus, if enabled in config, the CAD layer page; BgLayer gives the background layer page; neither
 * gives the CAD layer page. Every page reports back through the BatchListener methods, which post
 * numbered messages to messageHandler so the wait overlay and prompts change on the thread that
 * created the handler. finish then saves CAD entities or background layers depending on the same
 * extras.
 */
package com.melvilor.layer;

import android.annotation.SuppressLint;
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
import com.melvilor.base.CommonGridBaseFragment;
import com.melvilor.base.widget.CustomWaittingLayout;
import com.melvilor.cad.mxcad.MxCadLayerSettingFragment;
import com.melvilor.project.data.CadDataManager;

public class LayerSettingActivity  extends CommonBaseFragmentActivity implements CommonGridBaseFragment.BatchListener
{    
    private CommonFragmentAdapter fragmentAdapter;
    
    /**
     * Message codes: 0 speaks success, hides the wait overlay and reloads the current page; 1
     * speaks failure and hides the overlay; 2 shows it; 3 hides it; 4 sets its label from the
     * "Message" string in the message data. Other codes are ignored.
     */
    @SuppressLint("HandlerLeak")
    Handler messageHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 0:
                    speakResource(R.string.string_prompt_import_file_succeed);                    
                    setVisibilityById(R.id.waittingLayout, View.GONE);
                    final ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager_Fragment);
                    (fragmentAdapter.getItem(viewPager.getCurrentItem())).loadData();
                    break;
                case 1:
                    speakResource(R.string.string_prompt_import_file_failed);
                    setVisibilityById(R.id.waittingLayout, View.GONE);
                    break;
                case 2:
                    setVisibilityById(R.id.waittingLayout, View.VISIBLE);
                    break;
                case 3:
                    setVisibilityById(R.id.waittingLayout, View.GONE);
                    break;
                case 4:
                    CustomWaittingLayout waittingLayout = (CustomWaittingLayout)findViewById(R.id.waittingLayout);
                    waittingLayout.setLabel(msg.getData().getString("Message"));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * A data change closes the screen, which goes through finish and so saves the edited data.
     */
    @Override
    public void onDataChanged()
    {
        finish();
    }

    @Override
    public void onSelectAllChanged(boolean selected)
    {
        // Selected true posts code 0 and false posts code 1, so this triggers the success or
        // failure handling above.
        messageHandler.sendEmptyMessage(!selected ? 1 : 0);
    }

    @Override
    public void onBatchModeChanged(boolean started)
    {
        // Starting a batch shows the wait overlay (code 2), and ending one hides it (code 3).
        messageHandler.sendEmptyMessage(started ? 2 : 3);
    }

    @Override
    public void onMessageShown(String message, boolean success)
    {
        
    }

    @Override
    public void onCancelled()
    {
        
    }
    
    /**
     * Saving depends on the mode: with MxCadLayer set nothing is saved here, even if BgLayer is
     * also set; with only BgLayer the layers are saved; with neither, the CAD entities are saved.
     * The save runs before the activity finishes.
     */
    @Override
    public void finish()
    {
        if (!getIntent().getBooleanExtra("MxCadLayer", false))
        {
            if (!getIntent().getBooleanExtra("BgLayer", false))
            {
                CadDataManager.getInstance().saveEntities();
            }
            else
            {
                LayerManager.getInstance().saveLayers();
            }
        }
        super.finish();
    }

    @Override
    public void onTitleChanged(String strTitle)
    {
        // The title text travels in a Bundle under "Message", the key that code 4 reads in the
        // handler.
        Message message = new Message();
        message.what = 4;
        Bundle bundle = new Bundle();
        bundle.putString("Message", strTitle);
        message.setData(bundle);
        if (null != messageHandler)
        {
            messageHandler.sendMessage(message);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        // Only the page currently shown gets the result. Example: a request code of 0x10005
        // reaches the page as 5.
        final ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager_Fragment);
        // pass the fragment's own request code (lower 16 bits) to the current page
        fragmentAdapter.getItem(viewPager.getCurrentItem()).onActivityResult(requestCode &0xFFFF, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_layer_setting);
        
        fragmentAdapter  = new CommonFragmentAdapter(getSupportFragmentManager());
        setTitleText(getString(R.string.title_cad_layer));
        
        // MxCadLayer is checked before BgLayer, in the same order as in finish, so when both are
        // set the MxCad pages are shown.
        if (getIntent().getBooleanExtra("MxCadLayer", false))
        {
            CommonGridBaseFragment pointLayerSettingFragment = new MxCadLayerSettingFragment();
            pointLayerSettingFragment.setBatchListener(this);
            fragmentAdapter.addFragment(pointLayerSettingFragment);

            if (AppHelper.getConfig().isCadLayerEnabled())
            {
                CommonGridBaseFragment layerSettingFragment = new CADLayerSettingFragment();
                layerSettingFragment.setBatchListener(this);
                fragmentAdapter.addFragment(layerSettingFragment);
            }
        }
        else if (getIntent().getBooleanExtra("BgLayer", false))
        {
            setTitleText(getString(R.string.title_bg_layer));
            CommonGridBaseFragment pointLayerSettingFragment = new BgLayerSettingFragment();
            pointLayerSettingFragment.setBatchListener(this);
            fragmentAdapter.addFragment(pointLayerSettingFragment);
        }
        else
        {
            CommonGridBaseFragment layerSettingFragment = new CADLayerSettingFragment();
            layerSettingFragment.setBatchListener(this);
            fragmentAdapter.addFragment(layerSettingFragment);
        }
        
        
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager_Fragment);
        viewPager.setAdapter(fragmentAdapter);
        
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout_Fragment);
        tabLayout.setupWithViewPager(viewPager);
  
        // The tab strip is hidden when there is at most one page, so single-page modes show only
        // the title.
        if (1 >= fragmentAdapter.getCount())
        {
            tabLayout.setVisibility(View.GONE);
        }
    }
}
