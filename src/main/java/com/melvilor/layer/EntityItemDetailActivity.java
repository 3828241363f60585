/*
 * Shows the details of the CAD entity currently selected in CadDataManager on two tab pages, a
 * basic-info page and the coordinate page. Its Save and Stakeout buttons forward to the coordinate
 * page. onCreate must build both fragments before bindEntityData runs, since binding passes the
 * entity's linked items and the entity itself straight to them. The button bar is shown only while
 * the coordinate page is the current page.
 */
package com.melvilor.layer;

import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.alpha.surpro.R;
import com.google.android.material.tabs.TabLayout;
import com.melvilor.base.CommonBaseFragmentActivity;
import com.melvilor.base.CommonFragmentAdapter;
import com.melvilor.base.widget.CustomTextViewLayoutColor;
import com.melvilor.base.widget.NoScrollViewPager;
import com.melvilor.project.data.CadDataManager;

import app.cad.entity.BoundedEntity;
import app.cad.entity.EntityRecord;

public class EntityItemDetailActivity extends CommonBaseFragmentActivity implements ViewPager.OnPageChangeListener
{
    private CommonFragmentAdapter pagerAdapter;
    
    private EntityBasicInfoFragment basicInfoFragment = null;
    private EntityCoordinateInfoFragment coordinateInfoFragment = null;
    
    /**
     * Closes the screen when no record is selected or its bounds are not a BoundedEntity;
     * otherwise fills the read-only header fields and feeds both fragments.
     */
    public void bindEntityData()
    {
        EntityRecord entityRecord = CadDataManager.getInstance().getSelectedPoint();
        if (null == entityRecord || null ==entityRecord.bounds || !(entityRecord.bounds instanceof BoundedEntity))
        {
            finish();
            return;
        }
       
        setClickListenerById(R.id.button_Save, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (null != coordinateInfoFragment)
                {
                    coordinateInfoFragment.confirmSave();
                }
            }
        });

        setClickListenerById(R.id.button_Stakeout, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (null != coordinateInfoFragment)
                {
                    coordinateInfoFragment.returnStakeoutResult();
                }
            }
        });
        
        // The colour and layer fields are disabled so they only display values: the colour field's
        // title is the entity type name, and the layer field shows the geometry type name.
        setEnabledById(R.id.layoutColor_EntityColor, false);
        setEnabledById(R.id.layoutSelect_LayerName, false);
        
        CustomTextViewLayoutColor labelColor = (CustomTextViewLayoutColor)findViewById(R.id.layoutColor_EntityColor);
        labelColor.setTitle(entityRecord.bounds.getEntityType().getName());
        
        setTextById(R.id.layoutSelect_LayerName, entityRecord.geometry.getTypeName());

        BoundedEntity boundedEntity = (BoundedEntity) entityRecord.bounds;
        int nColor = boundedEntity.getColor();
        // A colour of 0 is replaced by the geometry's type code before it is shown as text.
        if (0 == nColor)
        {
            nColor = entityRecord.geometry.getTypeCode();        
        }
        
        setTextById(R.id.layoutColor_EntityColor, String.valueOf(nColor));

        basicInfoFragment.setEntityInfos(boundedEntity.getLinkedItems());
        coordinateInfoFragment.buildStakeNodes(boundedEntity);
}
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entity_item_detail);

        basicInfoFragment = new EntityBasicInfoFragment();
        coordinateInfoFragment = new EntityCoordinateInfoFragment();
        
        pagerAdapter  = new CommonFragmentAdapter(getSupportFragmentManager());
        pagerAdapter.addFragment(basicInfoFragment);
        pagerAdapter.addFragment(coordinateInfoFragment);
        
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager_Fragment);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);
        
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout_Fragment);
        tabLayout.setupWithViewPager(viewPager);
        
        // When there is at most one page, the tab strip is hidden and the screen title is taken
        // from that page instead.
        if (1 >= pagerAdapter.getCount())
        {
            tabLayout.setVisibility(View.GONE);
            setTitleText(pagerAdapter.getItem(viewPager.getCurrentItem()).getTitle());
        }
        
        // Must come after the fragments are created and added, since binding calls into both of
        // them.
        bindEntityData();
    }

    @Override
    public void onPageScrollStateChanged(int arg0)
    {
        
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2)
    {
        // Checked on every scroll callback so the Save and Stakeout bar appears only while the
        // coordinate page is current and hides on any other page.
        final NoScrollViewPager viewPager = (NoScrollViewPager) findViewById(R.id.viewPager_Fragment);
        setVisibilityById(R.id.linearLayout_Button, (pagerAdapter.getItem(viewPager.getCurrentItem()) == coordinateInfoFragment) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPageSelected(int arg0)
    {
        
    }
}
