/*
 * Edits one broken-chain item made of a before mileage and an after mileage. The form is prefilled
 * from the "BrokenChainItem" string extra, and the item is sent back with result code 998 together
 * with its "Position" and a "NextItem" flag. The Next button is shown only for a new item, where
 * Position is absent or negative. Back first hides the custom input keyboard when it is showing,
 * then closes the activity.
 */
package com.melvilor.survey.road;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.lineroadlib.tagBrokenChainItem;
import com.melvilor.software.settings.SystemConfig;

public class EditBrokenChainItemActivity extends CommonBaseActivity implements View.OnClickListener
{

    /**
     * Also called after a configuration change, so listeners, keyboard binding and the prefill
     * from the intent are applied again to the newly inflated layout.
     */
    private void initViews() {
        setClickListenerById(R.id.button_Next, this); //下一个 
        setClickListenerById(R.id.button_OK, this);
        
        CustomInputView customInputView = (CustomInputView)findViewById(R.id.inputViewCustom);
        if (null != customInputView){
            // Mileage fields are bound to the in-app keyboard only when the system configuration
            // is ready.
            if(SystemConfig.getInstance().isReady()){
                bindInputView(R.id.editText_BeforeMileage, customInputView); //断链前里程
                bindInputView(R.id.editText_AfterMileage, customInputView); //断链后里程
            }
        }
        
        //初始化数据
        String brokenchain = getIntent().getStringExtra("BrokenChainItem");
        if (brokenchain != null && !brokenchain.isEmpty()) {
            tagBrokenChainItem item = new tagBrokenChainItem();
            item.parseString(brokenchain);
            
            setDistanceValue(R.id.editText_BeforeMileage, item.getBeforeMileage());
            setDistanceValue(R.id.editText_AfterMileage, item.getAfterMileage());
        }
        
        //控制显示下一个
        int position = getIntent().getIntExtra("Position", -1);
        setVisibilityById(R.id.button_Next, position < 0 ? View.VISIBLE : View.GONE);
    }    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_broken_chain_item);
        
        initViews();
    }

    /**
     * The first call with the keyboard visible only hides it, and a second call closes the
     * activity.
     */
    @Override
    public void finish() 
    {
        // 关闭输入软键盘
        View pInputView = findViewById(R.id.inputViewCustom);
        if (pInputView != null && pInputView.getVisibility() == View.VISIBLE) {
            pInputView.setVisibility(View.GONE);
        }
        else {
            super.finish();
        }
    }
    
    @Override
    public void onClick(View v) 
    {
        if (R.id.button_OK == v.getId() || R.id.button_Next == v.getId()) {
            // Either mileage field empty makes the click do nothing, with no message.
            if (isTextEmpty(R.id.editText_BeforeMileage)) {
                return;
            }
            
            if (isTextEmpty(R.id.editText_AfterMileage)) {
                return;
            }
            tagBrokenChainItem item = new tagBrokenChainItem();
            
            item.setBeforeMileage(getConvertedValueById(R.id.editText_BeforeMileage));
            item.setAfterMileage(getConvertedValueById(R.id.editText_AfterMileage));
            
            Intent intent = new Intent();
            intent.putExtra("Position", getIntent().getIntExtra("Position", -1));
            intent.putExtra("BrokenChainItem", item.toString());
            intent.putExtra("NextItem", R.id.button_Next == v.getId());
            
            // The keyboard is hidden before finish so that the overridden finish closes the
            // activity instead of only hiding it.
            setResult(998, intent);
            setVisibilityById(R.id.inputViewCustom, View.GONE);
            finish();
        }
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) 
    {
        super.onConfigurationChanged(newConfig);
        
        // The locale is reapplied before inflating so that the new layout's strings use the
        // configured language.
        SystemConfig.getInstance().getLanguageType().applyLocale(this);

        setContentView(R.layout.activity_broken_chain_item);

        initViews();
    }
}
