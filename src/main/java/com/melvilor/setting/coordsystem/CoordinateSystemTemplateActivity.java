/*
 * Searches projection templates in a ProjectionLibrary by country and keyword and returns the
 * chosen one as serialized coordinate system parameters with result 998. The library loads on a
 * background thread; handler message 0 shows the waiting overlay, and message 1 fills the country
 * list and restores the saved country. Country and keyword are saved to "Select_Config" in finish
 * and read back in setupAdapter. The detail screen gets its template through a static field.
 */
package com.melvilor.setting.coordsystem;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonGridBaseActivity;
import com.melvilor.base.custom.CoordinateSystemTemplateAdapter;
import com.melvilor.base.widget.CustomEditTextLayout;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.coordconvert.tagCoordinateSystemParameter;

import java.util.ArrayList;

public class CoordinateSystemTemplateActivity extends CommonGridBaseActivity
{
    /**
     * Filled by load on a worker thread; the country list reads it only after message 1.
     */
    ProjectionLibrary catalog = new ProjectionLibrary();
    
    /**
     * Backing list shared with the adapter and refilled in place by refreshTemplateList.
     */
    private ArrayList<CoordinateSystemTemplate>  templateList = new ArrayList<CoordinateSystemTemplate>();

    /**
     * Saved country, put into the combo box only once the catalog has loaded.
     */
    private String countryFilter = "";
    
    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_coord_system_template;
    }
    
    /**
     * Selected id below 0 (the "all" entry, id -1) searches by keyword only; otherwise by country
     * text and keyword. Runs on every country pick and keyword edit.
     */
    private void refreshTemplateList()
    {
        templateList.clear();
        selectionManager.setSelectedPosition(-1);

        CustomTextViewLayoutSelect layoutComboBox = (CustomTextViewLayoutSelect)findViewById(R.id.layoutSelect_Country);
        ArrayList<CoordinateSystemTemplate> templates = layoutComboBox.getSelectedId() < 0 ? catalog.findByName(getTextById(R.id.editText_Key)) : catalog.findByCodeAndName(layoutComboBox.getText(), getTextById(R.id.editText_Key));

        templateList.addAll(templates);

        selectionManager.setSelectedPosition(-1);
    }

    @Override
    protected void setupAdapter()
    {
        try
        {
            if (null == selectionManager)
            {
                selectionManager = new CoordinateSystemTemplateAdapter(this, this, templateList);
                selectionManager.setEditable(false);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            
            return;
        }
        gridView.setAdapter(selectionManager);
                
        SharedPreferences settings = getSharedPreferences("Select_Config", android.content.Context.MODE_PRIVATE);
        countryFilter = settings.getString("KeyCountry", "");
        String strGroupKeyValue = settings.getString("KeyValue", "");
        // With a Chinese custom language and no saved keyword, CHINA replaces the saved country.
        if (AppHelper.isChineseCustomLanguage() && strGroupKeyValue.isEmpty())
        {
            countryFilter = "CHINA";
        }
        
        CustomTextViewLayoutSelect layoutComboBox = (CustomTextViewLayoutSelect)findViewById(R.id.layoutSelect_Country);
        layoutComboBox.setOnItemSelectListener(new CustomTextViewLayoutSelect.OnItemSelectListener()
        {
            @Override
            public void onItemSelected(View view, String strText, int nId)
            {
                refreshTemplateList();
            }
        });
        
        CustomEditTextLayout editTextLayout = (CustomEditTextLayout) findViewById(R.id.editText_Key);
        // The saved keyword is set before the watcher is attached, so restoring it does not start
        // a search early.
        editTextLayout.setTextSafely(strGroupKeyValue);
        editTextLayout.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }
            
            @Override
            public void afterTextChanged(Editable s)
            {
                refreshTemplateList();
            }
        });

        // Posts 0 before loading and 1 after, so the overlay covers the load.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                if (messageHandler != null)
                {
                    messageHandler.sendEmptyMessage(0);
                }
                
                catalog.load();
                
                if (messageHandler != null)
                {
                    messageHandler.sendEmptyMessage(1);
                }
            }
        }).start();
    }
    
    private Handler messageHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            case 0:
                setWaitingVisible(true);
                break;
            case 1:
                setWaitingVisible(false);
                CustomTextViewLayoutSelect layoutComboBox = (CustomTextViewLayoutSelect)findViewById(R.id.layoutSelect_Country);
                layoutComboBox.clearItems();
                // The "all" entry gets id -1, which refreshTemplateList reads as no country
                // filter.
                layoutComboBox.addLabelWithId(getString(R.string.string_all), -1);
                layoutComboBox.addLabels(catalog.getNames());
                layoutComboBox.acceptText(countryFilter);
                
                break;
            default:
                break;
            }
        }
    };

    @Override
    protected void onAddItem()
    {
        
    }

    @Override
    protected void deleteItem(int nPosition)
    {
        
    }

    @Override
    public void onItemEdit()
    {
        if (selectionManager.getSelectedPosition() < 0)
        {
            return;
        }

        // The template goes through a static field, not the Intent; finish clears it.
        CoordinateSystemTemplateDetailActivity.template = (CoordinateSystemTemplate) selectionManager.getItem(selectionManager.getSelectedPosition());

        Intent intent = new Intent(this, CoordinateSystemTemplateDetailActivity.class);
        startActivity(intent);
    }

    @Override
    protected void deleteItems(ArrayList<Integer> nIndexlist)
    {

    }

    @Override
    public void finish()
    {
        CoordinateSystemTemplateDetailActivity.template = null;
        SharedPreferences.Editor editor = getSharedPreferences("Select_Config", android.content.Context.MODE_PRIVATE).edit();
        // Saves the current country text and keyword, restored next time in setupAdapter.
        editor.putString("KeyCountry", getTextById(R.id.layoutSelect_Country));
        editor.putString("KeyValue", getTextById(R.id.editText_Key));
        editor.commit();

        super.finish();
    }

    @Override
    protected void exportItems()
    {
        
    }

    @Override
    protected void importItems()
    {
        
    }

    @Override
    protected void confirmSelection()
    {
        // Closes without setting a result, so the caller ignores it.
        finish();
    }

    @Override
    public void openItem(int nPosition)
    {
        if (nPosition < 0)
        {
            return;
        }

        // A null item is ignored; otherwise the template is converted and returned under
        // "CoordinateSystemParameter".
        CoordinateSystemTemplate template = (CoordinateSystemTemplate) selectionManager.getItem(nPosition);
        if (template == null)
        {
            return;
        }

        tagCoordinateSystemParameter coordinateSystemItem = template.toCoordinateSystemParameter();

        Intent intent = new Intent();
        intent.putExtra("CoordinateSystemParameter", coordinateSystemItem.toString());
        this.setResult(998, intent);
        finish();
    }

    @Override
    protected void toggleBatchMode()
    {
        
    }

    @Override
    protected void shareItems()
    {

    }

    @Override
    public void onItemShare()
    {

    }
}
