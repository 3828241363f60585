/*
 * Shows a list of name/value pairs in a CustomTextViewListLayout. setEntityInfos stores the pairs
 * and redraws them only if the view already exists; otherwise onCreateView fills the list from the
 * stored pairs. setEntityInfos must therefore be called before the view is first created, because
 * onCreateView iterates the stored list.
 */
package com.melvilor.layer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonV4Fragment;
import com.melvilor.base.widget.CustomTextViewListLayout;
import com.melvilor.project.NamePair;

import java.util.ArrayList;

public class EntityBasicInfoFragment extends CommonV4Fragment
{
	private ArrayList<NamePair> entityInfos	= null;
    
    public void setEntityInfos(ArrayList<NamePair> entitys)
    {
    	entityInfos = entitys;
        // Before the view is inflated, the pairs are only stored, and onCreateView draws them
        // later.
        if(rootView == null)
        {
            return;
        }
        
    	CustomTextViewListLayout customTextViewListLayout = (CustomTextViewListLayout) rootView.findViewById(R.id.listLayout_EntityInfo);

    	// Clearing first means a repeated call replaces the shown pairs instead of adding to them.
    	customTextViewListLayout.clearValues();
        
        for(NamePair pair : entitys)
        {
        	customTextViewListLayout.addTextView(pair.key, pair.value);
        }
    }
		
    @Override
    public String getTitle()
    {
    	return AppHelper.getStringById(R.string.label_info);
    }
    
    @Override
    public void loadData() 
    {
    }
    
    /**
     * 判断输入是否有效
     *
     * @return 输入是否有效
     */
    @Override
	public boolean isInputValid()
    {    	                  
        return false;
    }           

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, Bundle savedInstanceState)
	{
		// An existing rootView is returned as it is, so re-creating the view neither inflates
		// again nor redraws from entityInfos.
		if (rootView != null) 
        {  
        	return rootView; 
        }

		rootView = inflater.inflate(R.layout.fragment_entity_basic_info, container, false);

    	CustomTextViewListLayout customTextViewListLayout = (CustomTextViewListLayout) rootView.findViewById(R.id.listLayout_EntityInfo);
    	customTextViewListLayout.hideTitle();
    	customTextViewListLayout.clearValues();
        
        for(NamePair pair : entityInfos)
        {
        	customTextViewListLayout.addTextView(pair.key, pair.value);
        }        
        
		return rootView;
	}
}
