/*
 * Shows a list screen for road cross-section items, built on CommonListActivity, with Add, Edit,
 * Delete and OK buttons that all go through one click handler. onCreate reads an edit-mode flag
 * from the launching Intent, sets up the buttons and title, and then refreshes the list. Add and
 * Edit both open RoadSectionItemEditActivity with the current selection index, but Edit first
 * checks that a row is selected. Each row is shown through four text columns that getRowViews
 * hands back to the base class.
 */
package com.melvilor.survey.road;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.base.custom.CommonListActivity;
import com.melvilor.project.ProjectManager;

import java.util.ArrayList;

public class EditCrossSectItemActivity extends CommonListActivity implements OnClickListener{

    /**
     * Set in onCreate from the "EditMode" extra before initViews runs; it only decides which title
     * is shown.
     */
    private boolean isEditMode = false;
    
    private void closeActivity()
    {
        super.finish();
    }
    
    private void initViews()
    {
        setClickListenerById(R.id.button_Add, this);
        setClickListenerById(R.id.button_Delete, this);
        setClickListenerById(R.id.button_Edit, this);
        setClickListenerById(R.id.button_OK, this);
        
        if (isEditMode)
        {
            setTitleText(getString(R.string.title_road_cross_sect_edit));
        }
        else
        {
            setTitleText(getString(R.string.title_road_cross_sect_add));
        }
    }

    
    /**
     * Sends the current selection as "Position", which is negative when no row is selected. The
     * Add button id is the request code for both the Add and the Edit paths.
     */
    private void openItemEditor()
    {
        Intent intent = new Intent(this, RoadSectionItemEditActivity.class);
        intent.putExtra("Position", getSelectedIndex());
        startActivityForResult(intent, R.id.button_Add);        
    }
    
    
    /**
     * Guards the Edit path: with no row selected, a prompt string is shown instead of opening the
     * editor.
     */
    private void checkItemSelected()
    {
        if (getSelectedIndex() < 0)
        {
            clearTextById(R.string.string_prompt_select_item);
        }
        else
        {
            openItemEditor();
        }
    }
    
    
    @Override
    public ArrayList<String> getRowData(int nIndex)
    {
        ProjectManager.getInstance().getFileDatabase();
        
        ArrayList<String> listStrings = new ArrayList<>();
        
        return listStrings;
    }


    @Override
    public void deleteItem(int nIndex)
    {
        refreshList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view)
    {
        int id = view.getId();
        
        switch (id)
        {
        case R.id.button_Add:
            {
                openItemEditor();
            }
            break;
            
        case R.id.button_Edit:
            {
                checkItemSelected();
            }
            break;

        case R.id.button_Delete:
            deleteSelected();
            break;
            
        // OK only closes the screen; nothing is written back at this point.
        case R.id.button_OK:
            {
                closeActivity();
            }
            break;

        default:
            break;
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The extras are read before initViews, because the title it sets depends on isEditMode.
        Intent intent = getIntent();
        super.onCreate(savedInstanceState);
        
        isEditMode = intent.getBooleanExtra("EditMode", false);
        intent.getIntExtra("Position", -1);
        
        initViews();
        
        refreshList();
    }
    
    
    /**
     * The columns come back in a fixed order (ID, Name, Offset, Height), so any row data built for
     * them must follow the same order.
     */
    @Override
    public ArrayList<TextView> getRowViews(View view)
    {
        ArrayList<TextView> listTextView = new ArrayList<TextView>();
                
        listTextView.add((TextView)(view.findViewById(R.id.textView_ID)));
        listTextView.add((TextView)(view.findViewById(R.id.textView_Name)));
        listTextView.add((TextView)(view.findViewById(R.id.textView_Offset)));
        listTextView.add((TextView)(view.findViewById(R.id.textView_Height)));
        
        return listTextView;
    }

    

    /**
     * A position of -1 means nothing is selected and the button reads "Add"; any other value, such
     * as 2, makes it read "Insert".
     */
    @Override
    public void updateAddButtonText(int pos)
    {
        setTextById(R.id.button_Add, getString(-1 == pos ? R.string.button_add : R.string.button_insert));
    }


    @Override
    public int getHeaderLayoutId()
    {
        return R.layout.header_road_cross_sect_edit;
    }


    @Override
    public int getLayoutId()
    {
        return R.layout.activity_road_slope_fragment;
    }


    @Override
    public int getDataSize()
    {
        return 0;
    }

}
