/*
 * Shows the attributes of one stored GIS feature and lets the user save edited values back through
 * GisLayerManager. The launching intent picks the feature by a layer index and a feature index.
 * The attribute page is always shown. For a non-point feature in full mode, a coordinate-list page
 * and a map-preview page are added, and the Add button saves every vertex as a project point. In
 * simple mode, the Add button instead reopens the feature for editing. Page scrolling locks
 * swiping on the preview page, reloads the attribute page, and shows Add only on the coordinate
 * page.
 */
package com.melvilor.gis.activity;

import android.content.DialogInterface;
import android.content.Intent;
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
import com.melvilor.base.PointType;
import com.melvilor.base.TextUtil;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.base.widget.NoScrollViewPager;
import com.melvilor.coordconvert.CoordType;
import com.melvilor.coordconvert.tagBLHCoord;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.project.data.RawDataWriter;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.survey.record.BaseRecord;
import com.melvilor.survey.record.CoordSystemRecord;
import com.melvilor.survey.record.PointRecord;
import com.melvilor.survey.record.PointRecord3;

import app.gis.layer.GisLayerManager;
import app.gis.attr.input.TextAttrPanel;
import app.dict.io.CodeTable;
import app.draw.feature.DrawFeature;
import app.draw.feature.GeometryLayer;
import app.draw.feature.PointFeature;
import app.cad.entity.IdPointElement;

import java.util.ArrayList;
import java.util.Calendar;

public class GisEntityItemDetailActivity extends CommonBaseFragmentActivity implements ViewPager.OnPageChangeListener
{
	/**
	 * Layer picked by IndexDetailEntity; stays null when onCreate closes the screen early.
	 */
	private CodeTable					entity				= null;

	/**
	 * Feature inside that layer, picked by IndexDetailShpObject.
	 */
	private DrawFeature shpObject		= null;

	private CommonFragmentAdapter fragmentAdapter;

	/**
	 * Kept so saveInfo can validate and read the typed values.
	 */
	private GisEntityItemInfoFragment 	infoFragment		= null;

	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_common_fragment);
	
		setTitleText(getString(R.string.button_details));
		
		// Read again from the intent in onPageScrolled, so both places see the same mode.
		boolean simpleDetail = getIntent().getBooleanExtra("SimpleDetail", false);
		
		int indexEntity = getIntent().getIntExtra("IndexDetailEntity", -1);
		int indexObject = getIntent().getIntExtra("IndexDetailShpObject", -1);
		// A missing extra defaults to -1, so an absent index closes the screen at once.
		if (indexEntity < 0 || indexObject < 0)
		{
			finish();
			return;
		}
		
		entity = GisLayerManager.getInstance().getEntity(indexEntity);
		
		// findEntry can return null, which leaves shpObject null; the check below then closes the
		// screen.
		GeometryLayer entry = GisLayerManager.getInstance().findEntry(entity);
		if (entry != null)
		{
			shpObject = entry.getItem(indexObject);
		}
		
		if (entity == null || shpObject == null)
		{
			finish();
			return;
		}
		
		fragmentAdapter = new CommonFragmentAdapter(getSupportFragmentManager());
		
		infoFragment = new GisEntityItemInfoFragment();
		infoFragment.setEntity(entity);
		fragmentAdapter.addFragment(infoFragment);
		
		// Values are loaded by the feature's entity id and copied into the fragment, which fills
		// its input views once they are built.
		infoFragment.setValues(GisLayerManager.getInstance().loadAttributeValues(entity, shpObject.getEntityId()));
		// A point feature with exactly one vertex shows that stored vertex as its coordinate; a
		// null coordinate makes the fragment fall back to the device's current position.
		if (shpObject != null && shpObject instanceof PointFeature && shpObject.getElementCount() == 1)
		{
			infoFragment.setCoordinate(shpObject.getElement(0));
		}
		else
		{
			infoFragment.setCoordinate(null);
		}
		
		// Non-point features get three pages in full mode and a continue-survey button in simple
		// mode; point features get only the attribute page and leave the Add button as the layout
		// has it.
		if (!simpleDetail && !(shpObject instanceof PointFeature))
		{
			GisEntityItemCoordinateFragment coordinateFragment = new GisEntityItemCoordinateFragment();
			coordinateFragment.addPoints(shpObject);
			fragmentAdapter.addFragment(coordinateFragment);
			
			GisEntityItemPreViewFragment preViewFragment = new GisEntityItemPreViewFragment();
			preViewFragment.setData(entity.getStyle(), shpObject);
			fragmentAdapter.addFragment(preViewFragment);
			
			// 更新button_Add显示
			setTextById(R.id.button_Add, getString(R.string.button_save));
			setClickListenerById(R.id.button_Add, new View.OnClickListener()	{
				@Override
				public void onClick(View v)
				{
					GisEntityItemDetailActivity.this.saveAllPoints();
				}
			});
		}
		else if (simpleDetail && !(shpObject instanceof PointFeature))
		{
			setVisibilityById(R.id.button_Add, View.VISIBLE);
			setTextById(R.id.button_Add, getString(R.string.button_continue_survey));
			setClickListenerById(R.id.button_Add, new View.OnClickListener()	{
				@Override
				public void onClick(View v)
				{
					// 设置当前编辑图层
					GisLayerManager.getInstance().setCurrentLayer(entity);
					
					GeometryLayer entry = GisLayerManager.getInstance().findEntry(entity);
					if (entry == null)
					{
						return;
					}
					
					GisLayerManager.getInstance().setCurrentLayer(entity);
					// Editing resumes on this feature; the caller receives result 998 and this
					// screen closes.
					GisLayerManager.getInstance().startEditing(entity, shpObject);
					
					GisEntityItemDetailActivity.this.setResult(998);
					GisEntityItemDetailActivity.this.finish();
				}
			});
		}
		
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager_Fragment);
		viewPager.setAdapter(fragmentAdapter);
		viewPager.addOnPageChangeListener(this);
		
		TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout_Fragment);
		tabLayout.setupWithViewPager(viewPager);
		// With a single page the tabs are hidden, and the page's own title, such as the property
		// title of the attribute page, replaces the screen title.
		if (fragmentAdapter.getCount() <= 1)
		{
			tabLayout.setVisibility(View.GONE);
			
			setTitleText(fragmentAdapter.getItem(viewPager.getCurrentItem()).getTitle());
		}
		
		bindButtons();
	}
	
	public void bindButtons()
	{
		// 放弃按钮
		setClickListenerById(R.id.button_Cancel, new View.OnClickListener()	{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		
		// 保存按钮
		setClickListenerById(R.id.button_OK, new View.OnClickListener()	{
			@Override
			public void onClick(View v)
			{
				saveInfo();
			}
		});
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A barcode scan result goes straight to TextAttrPanel's pending text and returns without
        // reaching any fragment.
        com.google.zxing.integration.android.IntentResult scanResult = com.google.zxing.integration.android.IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (scanResult != null) {
            TextAttrPanel.setPendingText(scanResult.getContents());
            return;
        }
		super.onActivityResult(requestCode, resultCode, data);
		
        ViewPager m_viewPager = (ViewPager) findViewById(R.id.viewPager_Fragment);
        // Only the low 16 bits are passed on, which is the request code a fragment supplied when
        // it started the activity.
        fragmentAdapter.getItem(m_viewPager.getCurrentItem())
                .onActivityResult(requestCode & 0xFFFF, resultCode, data);
    }
	
	/**
	 * isAllEmpty is true only when no input view reports an error message; otherwise the error
	 * prompt is spoken and the screen stays open.
	 */
	private void saveInfo()
	{
		// 检查是否有无效数据
		if (!infoFragment.isAllEmpty())
		{
			speakText(getString(R.string.string_prompt_input_value_error));
			
			return;
		}
		
		ArrayList<String> values = infoFragment.getValues();
		
		// 插入数据内容
		GisLayerManager.getInstance().saveEntity(entity, shpObject, values);
		
		setResult(998);
		
		finish();
	}
	
	/**
	 * Asks for confirmation first; on OK each vertex becomes a PointRecord3 named after the
	 * feature's first label plus a 1-based index, so label "A" with three vertices gives A1, A2
	 * and A3.
	 */
	private void saveAllPoints()
	{
		MessageDialog messageDialog = new MessageDialog(this, getString(R.string.string_prompt), getString(R.string.toast_save_all_point_data), getString(R.string.button_ok), getString(R.string.button_cancel));
		messageDialog.setListener(new MessageDialog.OnButtonClickListener()
		{
			@Override
			public void onPositiveClick(View v, DialogInterface dialog, int which)
			{
				for (int i = 0; i < shpObject.getElementCount(); ++i)
				{
					IdPointElement point = shpObject.getElement(i);
					
					// The record stored for the vertex sets the point type: CoordSystemRecord
					// gives a smoothed survey point, PointRecord gives a TPS point, and anything
					// else, null included, gives an input point built from the vertex coordinates.
					Object recordTag = GisLayerManager.getInstance().loadRecord(point.pointId);
					
					PointRecord3 pointRecord = new PointRecord3();
					pointRecord.name = String.format("%s%d", shpObject.getFirstLabel(), i + 1);
					pointRecord.code = "";
					
					if (recordTag != null && recordTag instanceof CoordSystemRecord)
					{
						pointRecord.setPointType(PointType.POINT_TYPE_SURVEY_SMOOTH);
						pointRecord.surveyRecord = (CoordSystemRecord) recordTag;
					}
					else if (recordTag != null && recordTag instanceof PointRecord)
					{
						pointRecord.setPointType(PointType.POINT_TYPE_TPS_SURVEY);
						pointRecord.tpsRecord = (BaseRecord) recordTag;
					}
					else
					{
						pointRecord.setPointType(PointType.POINT_TYPE_INPUT);
						pointRecord.plainRecord.coordType = CoordType.TYPE_COORD_NEH;
						pointRecord.plainRecord.neh.setNorth(point.easting);
						pointRecord.plainRecord.neh.setEast(point.northing);
						pointRecord.plainRecord.neh.setHeight(point.elevation);
						
						// The geodetic coordinates are derived from the same three vertex values
						// through the current coordinate system.
						tagBLHCoord blhCoord = CoordSystemManager2.getInstance().nehToBlh(point.easting, point.northing, point.elevation);
						pointRecord.plainRecord.blh.setLatitude(blhCoord.getLatitude());
						pointRecord.plainRecord.blh.setLongitude(blhCoord.getLongitude());
						pointRecord.plainRecord.blh.setHeight(blhCoord.getHeight());
					}
					
					// The point is inserted before the raw-data lines for it are written.
					ProjectDatabase.getInstance().insertPoint(pointRecord);
					
					// 写入原始数据
					String strTimeRecord = TextUtil.format2("--DT%s\r\n--TM%s\r\n",
							TextUtil.formatDate("MM-dd-yyyy", Calendar.getInstance().getTime()),
							TextUtil.formatDate("HH:mm:ss", Calendar.getInstance().getTime()));
					// The date and time header goes only to the RW5 stream; the point line below
					// goes to both streams, and the initialization line only to the raw stream.
					RawDataWriter.getInstance().writeRw5Data(strTimeRecord);
					
					// Coordinates are read back from the record, so survey and TPS points log what
					// their attached record yields.
					tagNEhCoord pointCoord = pointRecord.getNehCoord();
					String pointInfoSurvey = TextUtil.format2("GS,PN%s,N %.4f,E %.4f,EL%.4f,--%s\r\n",
							pointRecord.name, pointCoord.getNorth(), pointCoord.getEast(), pointCoord.getHeight(),
							pointRecord.getPointType().getLabel());
					RawDataWriter.getInstance().writeRawData(pointInfoSurvey);
					RawDataWriter.getInstance().writeRw5Data(pointInfoSurvey);
					
					// 初始化点信息
					RawDataWriter.getInstance().writeRawData("Initialization time 0,00s\r\n");
				}

				// Spoken once after all vertices are stored.
				speakResource(R.string.toast_save_succeed);
			}
			
			@Override
			public void onNegativeClick(View v, DialogInterface dialog, int which)
			{
			}
		});
		messageDialog.show();
	}
	
	
	/**
	 * The current item is read from the pager instead of using the callback arguments.
	 */
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		NoScrollViewPager viewPager = (NoScrollViewPager) findViewById(R.id.viewPager_Fragment);
		CommonV4Fragment v4Fragment = fragmentAdapter.getItem(viewPager.getCurrentItem());
		
		// Swiping between pages is disabled while the preview page is current.
		viewPager.setNoScroll(v4Fragment instanceof GisEntityItemPreViewFragment);
		
		if (v4Fragment instanceof GisEntityItemInfoFragment)
		{
			// Resets the attribute views to the value list last given through setValues.
			v4Fragment.loadData();
		}
		
		//按钮显示
		if (!getIntent().getBooleanExtra("SimpleDetail", false))
		{
			// In simple mode the Add button keeps the visibility set in onCreate.
			setVisibilityById(R.id.button_Add, (v4Fragment instanceof GisEntityItemCoordinateFragment) ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}
	
	@Override
	public void onPageSelected(int arg0) {
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Recognised device keys save the attributes just like the OK button.
		if (AppHelper.isKnownDeviceCode(keyCode))
		{
			saveInfo();
			return true;
		}
			
		return super.onKeyDown(keyCode, event);
	}
}
