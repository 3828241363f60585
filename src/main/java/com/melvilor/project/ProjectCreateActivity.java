/*
 * Runs a paged wizard that creates a new project. It always has a basic-info page, and adds a
 * coordinate-system page only outside simple mode and on non-TPS devices. The Pre, Next, OK and
 * Cancel buttons move between the pages, and their visibility is recomputed from the pager
 * position. Moving onto the coordinate page refills it from the current project or from a default
 * system. On OK, createProject takes the coordinate system from the coordinate page, from a
 * selected existing project or from the basic page, snapshots several global settings, asks
 * ProjectManager to create the project and then writes those settings and backup records into it.
 */
package com.melvilor.project;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.alpha.surpro.R;
import com.google.android.material.tabs.TabLayout;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonEventBaseFragmentActivity;
import com.melvilor.base.CommonFragmentAdapter;
import com.melvilor.base.TextUtil;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.coordconvert.CCoordinateSystemManage;
import com.melvilor.coordconvert.tagCoordinateSystemParameter;
import com.melvilor.coordconvert.tagEllipsoidParameter;
import com.melvilor.coordconvert.tagProjectParameter;
import com.melvilor.coordconvert.tagRtcmCoordinateSystemParameter;
import com.melvilor.device.location.LiveLocationCache;
import com.melvilor.nmeaparse.FixType;
import com.melvilor.nmeaparse.tagGnssRefStationItem;
import com.melvilor.project.backup.BackupType;
import com.melvilor.project.backup.ProjectBackup;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.project.config.PointSurveyConfig;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.setting.coordsystem.CoordinateSystemManager;
import com.melvilor.setting.coordsystem.SystemType;
import com.melvilor.software.settings.Backsight;
import com.melvilor.software.settings.BaseCorrectConfig;
import com.melvilor.software.settings.BaseCorrectData;
import com.melvilor.software.settings.OffsetPointCorrectConfig;
import com.melvilor.software.settings.PointPairRecord;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.software.settings.TpsOrientationSettings;

import app.event.ShutdownEvent;

import java.util.ArrayList;

public class ProjectCreateActivity extends CommonEventBaseFragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
	
	private ProjectBasicInfoFragment basicInfoFragment = null;
	/**
	 * Stays null when the second page is not built. Every use is null-checked, and the null also
	 * selects the non-coordinate-page branches in createProject.
	 */
	private ProjectCoordinateSystemFragment coordinateSystemFragment = null;
	
	/**
	 * The adapter's order is the pager index: 0 is the basic-info page and 1, when present, the
	 * coordinate-system page.
	 */
	private CommonFragmentAdapter fragmentAdapter;
	
	private void initViews() {
        setClickListenerById(R.id.button_OK, this);
        setClickListenerById(R.id.button_Pre, this);
        setClickListenerById(R.id.button_Next, this);
        setClickListenerById(R.id.button_Cancel, this);

        fragmentAdapter = new CommonFragmentAdapter(getSupportFragmentManager());
        
        basicInfoFragment = new ProjectBasicInfoFragment();
        // The coordinate page is skipped in simple mode and on TPS devices, which leaves the
        // wizard with a single page.
        if (!AppHelper.getConfig().isSimpleMode() && !AppHelper.isTpsDevice()) {
			coordinateSystemFragment = new ProjectCoordinateSystemFragment();
		}
        
        fragmentAdapter.addFragment(basicInfoFragment);
        if (null != coordinateSystemFragment) {
        	fragmentAdapter.addFragment(coordinateSystemFragment);
		}
        
        ViewPager viewPagerSoftFunction = (ViewPager)findViewById(R.id.viewPager_Fragment);
        viewPagerSoftFunction.setAdapter(fragmentAdapter);
        
        viewPagerSoftFunction.addOnPageChangeListener(this);

        final TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout_Fragment);
        tabLayout.setupWithViewPager(viewPagerSoftFunction);
        
		// With only the basic page there is nothing to page to, so the tabs are hidden and Cancel
		// and OK are shown from the start in place of Next.
		if (fragmentAdapter.getCount() <= 1) {
			tabLayout.setVisibility(View.GONE);
			setVisibilityById(R.id.button_Cancel, View.VISIBLE);
			setVisibilityById(R.id.button_Next, View.GONE);
			setVisibilityById(R.id.button_OK, View.VISIBLE);
		}
        
        final CustomInputView inputViewCustom = (CustomInputView)findViewById(R.id.inputViewCustom);
		// The custom keyboard is attached to every page only in landscape; onConfigurationChanged
		// updates this when the orientation changes.
		if (null != inputViewCustom && SystemConfig.getInstance().isReady() && AppHelper.getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
			for (int i = 0; i < fragmentAdapter.getCount(); i++) {
				fragmentAdapter.getItem(i).setInputView(inputViewCustom);
			}
		}
	}

	@Override
	public void finish() {
		View viewInputView = (View)findViewById(R.id.inputViewCustom);
		// A visible custom keyboard takes the first back or finish request: it is only hidden and
		// the activity stays open until finish is called again.
		if (null != viewInputView && viewInputView.getVisibility() == View.VISIBLE) {
			viewInputView.setVisibility(View.GONE);
			return;
		}
		
		super.finish();
	}
	
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, Intent data) {
		ViewPager viewPagerSoftFunction = (ViewPager)findViewById(R.id.viewPager_Fragment);
		
		// Keeps only the low 16 bits of the request code, so 0x00010005 reaches the fragment as 5.
		// The result always goes to the page currently shown and is not passed to super.
		fragmentAdapter.getItem(viewPagerSoftFunction.getCurrentItem()).onActivityResult((requestCode & 0x0000ffff), resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_Pre:
			{
				ViewPager viewPagerSoftFunction = (ViewPager)findViewById(R.id.viewPager_Fragment);
				viewPagerSoftFunction.setCurrentItem(viewPagerSoftFunction.getCurrentItem() - 1);
			}
			break;
		case R.id.button_Next:
			{
				ViewPager viewPagerSoftFunction = (ViewPager)findViewById(R.id.viewPager_Fragment);
				// Only leaving the basic page is validated; moving on from later pages is not
				// checked.
				if (viewPagerSoftFunction.getCurrentItem() == 0 && !basicInfoFragment.validateProjectInput()) {
					return;
				}
				viewPagerSoftFunction.setCurrentItem(viewPagerSoftFunction.getCurrentItem() + 1);
			}
			break;

		case R.id.button_Cancel:
            setVisibilityById(R.id.inputViewCustom, View.GONE);
            finish();
			break;
		case R.id.button_OK:
			// A failed check jumps back to the basic page and focuses the project-name field,
			// whichever page OK was pressed on.
			if (!basicInfoFragment.validateProjectInput()) {
                ViewPager viewPagerSoftFunction = (ViewPager)findViewById(R.id.viewPager_Fragment);
                viewPagerSoftFunction.setCurrentItem(0);
                basicInfoFragment.requestFieldFocus(R.id.editText_ProjectName);
				return;
			}
			
			// If creation fails the wizard stays open; createProject has already shown any prompt
			// of its own.
			if (!createProject()) {
				return;
			}
			
            setVisibilityById(R.id.inputViewCustom, View.GONE);
            // Result code 100 tells the caller a project was created; Cancel finishes without
            // setting a result.
            setResult(100);
            finish();
			
			break;
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		// With two pages, position 0 shows Cancel and Next, and position 1 shows Pre and OK. With
		// one page, count - 1 is 0, so OK shows at position 0.
		setVisibilityById(R.id.button_Cancel, position == 0 ? View.VISIBLE : View.GONE);
        setVisibilityById(R.id.button_Next, position < fragmentAdapter.getCount() - 1 ? View.VISIBLE : View.GONE);
		setVisibilityById(R.id.button_Pre, position > 0 ? View.VISIBLE : View.GONE);
        setVisibilityById(R.id.button_OK, position == fragmentAdapter.getCount() - 1 ? View.VISIBLE : View.GONE);
        
        if (null != basicInfoFragment && null != coordinateSystemFragment) {
        	// This runs on each scroll callback that reports position 1, so the coordinate page is
        	// refilled every time it is reached, from one of two sources.
        	if (position == 1) {
        		// When the basic page asks to reuse the current coordinate system, the page takes
        		// the current system type and either its local parameters or its RTCM parameters.
        		if (basicInfoFragment.isCoordinateSystemParamChecked()) {
        			coordinateSystemFragment.setSystemType(ProjectManager.getInstance().getUseCoordSystemType());
        			if (coordinateSystemFragment.getSystemType() == SystemType.SYSTEM_TYPE_LOCAL) {
                		coordinateSystemFragment.setCoordinateSystemParameter(CoordSystemManager2.getInstance().getCoordinateSystemParameter());
        			}
        			else if (coordinateSystemFragment.getSystemType() == SystemType.SYSTEM_TYPE_RTCM) {
                		coordinateSystemFragment.setRtcmCoordinateSystemParameter(CoordSystemManager2.getInstance().getRtcmCoordinateSystemParameter());
        			}
				}
        		else{
        			coordinateSystemFragment.setSystemType(SystemType.SYSTEM_TYPE_LOCAL);
                	
        			// Otherwise the page gets a local system, looked up by the index stored in
        			// SystemConfig.
        			tagCoordinateSystemParameter param = CoordinateSystemManager.getInstance().findParameterById(SystemConfig.getInstance().getCoordinateSystemIndex());
                	// If no system is stored under the configured name, a new one is built:
                	// CGCS2000 ellipsoid values in the China region, otherwise one named
                	// "Default" on WGS84.
                	if (null == param) {
                		param = new tagCoordinateSystemParameter();
                		if (AppHelper.isChineseLanguage()) {
                    		param.setName("CGCS2000");
                    		tagEllipsoidParameter ellipsoidParameter = new tagEllipsoidParameter();
                            ellipsoidParameter.setName("CGCS2000");
                            ellipsoidParameter.setInverseFlattening(298.257222101);
                            ellipsoidParameter.setSemiMajorAxis(6378137);
                            param.setEllipsoidParameter(ellipsoidParameter);
						}
                		else {
                    		param.setName("Default");
                    		// WGS84, the ellipsoid of the receiver's positions
                    		tagEllipsoidParameter ellipsoidParameter = new tagEllipsoidParameter();
                    		ellipsoidParameter.setName("WGS84");
                    		ellipsoidParameter.setInverseFlattening(298.257223563);
                    		ellipsoidParameter.setSemiMajorAxis(6378137);
                    		param.setEllipsoidParameter(ellipsoidParameter);
						}
                		
                		// Every new system is transverse Mercator at scale 1 with false easting
                		// 500000, as the presets, about the meridian below. (This stood under a
                		// simple-mode check, which never holds here: the page exists only outside
                		// simple mode.)
                            {
                            	tagProjectParameter projectParameter = param.getProjectParameter();
                            	projectParameter.setScale(1);
                            	projectParameter.setFalseEasting(500000);
                                // Central meridian of the 3-degree zone containing the current position
                                if (LiveLocationCache.getInstance().isFixRecent() && LiveLocationCache.getInstance().getSolutionType() != FixType.FIX_TYPE_INVALID)
                                {
                                	// Rounds to the nearest multiple of 3 degrees. For example,
                                	// 116.4 gives (116.4 + 1.5) / 3 = 39.3, truncated to 39, times
                                	// 3 = 117. A west longitude is mirrored first so truncation
                                	// still rounds away from zero: -74.0 gives -(25) * 3 = -75.
                                	if (LiveLocationCache.getInstance().getLongitude() < 0)
                                	{
                                		projectParameter.setCentralMeridian(-(int)((-LiveLocationCache.getInstance().getLongitude() + 1.5) / 3) * 3);
                                	}
                                	else{
                                		projectParameter.setCentralMeridian((int)((LiveLocationCache.getInstance().getLongitude() + 1.5) / 3) * 3);
    								}
                                }
                                else{
                                	// Without a recent fix of a valid type, the meridian falls
                                	// back to 114.
                                	projectParameter.setCentralMeridian(114);
                                }
                                
                                param.setProjectParameter(projectParameter);
							}
					}
                	
                	coordinateSystemFragment.setCoordinateSystemParameter(param);
				}
        	}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageSelected(int position) {
		
	}
	
	private boolean createProject(){
		String strProjectPath = basicInfoFragment.getProjectPath();
        String strProjectName = basicInfoFragment.getProjectName();
        String strOperator = basicInfoFragment.getOperator();
        String strRemark = basicInfoFragment.getRemark();
        String strCreateTime = basicInfoFragment.getCreateTime();
        
        SystemType systemType = SystemType.SYSTEM_TYPE_LOCAL;
        tagCoordinateSystemParameter coordinateSystemParam = null;

        tagRtcmCoordinateSystemParameter coordinateSystemRtcmParam = null;

        boolean bProjectConfigNeedBuild = true;
        int nCodeLibraryIndex = -1;
        
        // The coordinate system comes from one of three sources: the coordinate page, a selected
        // existing project, or the basic page's own choice.
        if (coordinateSystemFragment != null) {
        	systemType = coordinateSystemFragment.getSystemType();
        	coordinateSystemParam = coordinateSystemFragment.getCoordinateSystemParameter();
		}
        else{
        	ArrayList<FileEntry> projectList = ProjectManager.getInstance().getProjectList();
        	// An index within the project list means the new project copies that project's
        	// settings.
        	int i = basicInfoFragment.getSelectedProjectIndex();
        	if (i >= 0 && i < projectList.size()) {
        		FileEntry fileInfo = projectList.get(i);
        		
        		ProjectSettings projectSettings = new ProjectSettings();
        		projectSettings.load(fileInfo.filePath);
        		
                systemType = projectSettings.getUseCoordSystemType();
                if (systemType == SystemType.SYSTEM_TYPE_LOCAL) {
                	// For a local system the parameters are read from coordparam.sys inside the
                	// source project's folder. For other system types coordinateSystemParam stays
                	// null.
                	String strCoordinateSystemPath = TextUtil.format2("%s/%s/coordparam.sys", fileInfo.parentPath(), fileInfo.name);
                    
                    CCoordinateSystemManage coordSysteManage = new CCoordinateSystemManage();
                    coordSysteManage.loadFile(strCoordinateSystemPath);
                    coordinateSystemParam = coordSysteManage.getCoordinateSystemParameter();
				}
                
                String strFromProject = TextUtil.format2("%s/%s/Config", fileInfo.parentPath(), fileInfo.name);
                // The code library is not rebuilt from the current one; its index is taken from
                // the source project's Config folder.
                bProjectConfigNeedBuild = false;
                nCodeLibraryIndex = CodeLibraryManager.getLibraryIndex(strFromProject);
			}
        	else{
				if (AppHelper.isTpsDevice()) {
					// On a TPS device, with no selection, the project gets an empty parameter
					// object and keeps the LOCAL type.
					coordinateSystemParam = new tagCoordinateSystemParameter();
				}
				else {
	        		systemType = basicInfoFragment.getCoordinateSystemType();
	        		coordinateSystemParam = basicInfoFragment.getCoordinateSystemParameter();
	        		
	        		// A local system requires chosen parameters; other types may pass null. Both
	        		// accepted cases use the basic page's code library index and skip the rebuild.
	        		if (systemType != SystemType.SYSTEM_TYPE_LOCAL || coordinateSystemParam != null) {
	        			bProjectConfigNeedBuild = false;
	        			nCodeLibraryIndex = basicInfoFragment.getCodeLibraryIndex();
					}
	        		else{
		        		showPromptById(R.string.string_prompt_select_coordinate_system);
	        			
		        		return false;
					}
				}
			}
		}
        
        tagGnssRefStationItem refStationItem = null;
        BaseCorrectData baseCorrectData = new BaseCorrectData();
        // When correction is not checked, baseCorrectData stays empty. The reference station is
        // looked up by the correction's remark before the project is created and inserted after
        // it.
        if (basicInfoFragment.isCorrectParamChecked())
        {
        	baseCorrectData.copyFrom(BaseCorrectConfig.getInstance());
        	
        	refStationItem = ProjectDatabase.getInstance().getRefStation(baseCorrectData.remark);
        }
        
        // The offset-point and TPS orientation settings, and the quick-code lists below, are
        // snapshotted before createProject. They are written back only after creation, and only
        // when their checks below hold.
        PointPairRecord offsetPointCorrectData = new PointPairRecord();
        offsetPointCorrectData.copyFrom(OffsetPointCorrectConfig.getInstance());

        Backsight setupData = new Backsight();
        setupData.copyFrom(TpsOrientationSettings.getInstance());

        String strQuickCodeList = PointSurveyConfig.getInstance().getQuickCodeList();
        String strTextQuickCodeList = PointSurveyConfig.getInstance().getTextQuickCodeList();
        
        if (ProjectManager.getInstance().createProject(strProjectPath, strProjectName, strOperator, strRemark, strCreateTime, systemType, coordinateSystemParam))
        {
			// A rebuild either saves the current code library together with any non-empty
			// quick-code lists, or resets the library when the code library option is unchecked.
			if (bProjectConfigNeedBuild) {
				if (basicInfoFragment.isCodeLibraryChecked()) {
					CodeLibraryManager.getInstance().save();
					
					if (!strQuickCodeList.isEmpty()) {
						PointSurveyConfig.getInstance().setQuickCodeList(strQuickCodeList);
					}
					if (!strTextQuickCodeList.isEmpty()) {
						PointSurveyConfig.getInstance().setTextQuickCodeList(strTextQuickCodeList);
					}
					
					PointSurveyConfig.getInstance().saveConfig();
				}
				else{
					CodeLibraryManager.getInstance().reset();
				}
	        }
			else {
				// Reuses the library index taken from the source project or from the basic page.
				CodeLibraryManager.getInstance().setLibraryIndex(nCodeLibraryIndex);
				CodeLibraryManager.getInstance().save();
			}
			
            ProjectManager.getInstance().setDefaultPointName(basicInfoFragment.getDefaultPointName());
            ProjectManager.getInstance().setLengthUnit(basicInfoFragment.getLengthUnit());
            ProjectManager.getInstance().setAngleFormat(basicInfoFragment.getAngleFormat());
            ProjectManager.getInstance().setLatLonFormat(basicInfoFragment.getLatLonFormat());

            // Reloads after the four format setters have run.
            ProjectManager.getInstance().reloadConfig();

            ProjectBackup.getInstance().writeRecord(BackupType.TYPE_BACKUP_PROJECT_INFO_UPDATE);

            // An RTCM project takes the coordinate page's RTCM parameters, or a new default
            // parameter object when there is no such page.
            if (systemType == SystemType.SYSTEM_TYPE_RTCM)
            {
            	if (null != coordinateSystemFragment) {
                    coordinateSystemRtcmParam = coordinateSystemFragment.getRtcmCoordinateSystemParameter();
                    
                    CoordSystemManager2.getInstance().setRtcmCoordinateSystemParameter(coordinateSystemRtcmParam);
				}
                else{
                	coordinateSystemRtcmParam = new tagRtcmCoordinateSystemParameter();
                    CoordSystemManager2.getInstance().setRtcmCoordinateSystemParameter(coordinateSystemRtcmParam);
				}
            }
            
            if (refStationItem != null) {
				ProjectDatabase.getInstance().insertRefStation(refStationItem);
			}

            // Unless correction applies to all projects, the global config is replaced by this
            // project's snapshot. If the box was unchecked, that snapshot is empty.
            if (!BaseCorrectConfig.getInstance().isApplyAllProject()) {
            	BaseCorrectConfig.getInstance().copyFrom(baseCorrectData);
            	BaseCorrectConfig.getInstance().save();
			}

            // Only a snapshot with an actual correction is stored in the project database and
            // logged as a backup record.
            if (baseCorrectData.hasCorrection()) {
            	ProjectDatabase.getInstance().insertBaseChangeCorrect(baseCorrectData);

				ProjectBackup.getInstance().writeRecord(BackupType.TYPE_BACKUP_BASE_CORRECT_CHANGE);
			}

            if (offsetPointCorrectData.isValid())
            {
            	OffsetPointCorrectConfig.getInstance().copyFrom(offsetPointCorrectData);
            	OffsetPointCorrectConfig.getInstance().saveToFile();
            	
            	ProjectBackup.getInstance().writeRecord(BackupType.TYPE_BACKUP_OFFSET_POINT_CORRECT_CHANGE);
            }

            if (null != setupData.getCoord())
            {
            	TpsOrientationSettings.getInstance().copyFrom(setupData);
            	TpsOrientationSettings.getInstance().save();

				ProjectBackup.getInstance().writeRecord(BackupType.TYPE_BACKUP_TPS_SETUP_CHANGE);
            }
			
			return true;
		}
		
		// Returning false leaves the wizard open; onClick does not finish on this path.
		return false;
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        setContentView(R.layout.activity_project_create);

        initViews();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
        final CustomInputView inputViewCustom = (CustomInputView)findViewById(R.id.inputViewCustom);
		// Whenever the orientation changes, the keyboard is hidden and then attached to every page
		// in landscape, or detached with null otherwise.
		if (null != inputViewCustom && SystemConfig.getInstance().isReady()) {
			inputViewCustom.setVisibility(View.GONE);
			
			// The custom input view is only used in landscape orientation
			CustomInputView inputView = AppHelper.getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE ? inputViewCustom : null;
			for (int i = 0; i < fragmentAdapter.getCount(); i++) {
				fragmentAdapter.getItem(i).setInputView(inputView);
			}
		}
    }
	
    public void onEventMainThread(ShutdownEvent event) {
    	// Without a coordinate page there is no view to update, so the event is ignored.
    	if (null == coordinateSystemFragment) {
			return;
		}
    	tagRtcmCoordinateSystemParameter viewCoordinateSystemRtcmParam = coordinateSystemFragment.getRtcmCoordinateSystemParameter();
    	tagRtcmCoordinateSystemParameter coordinateSystemRtcmParam = CoordSystemManager2.getInstance().getRtcmData().getParameter();
    	
    	// Each RTCM component the page is set to take from RTCM gets both its valid flag and its
    	// parameters from the data held by CoordSystemManager2. Components whose flag is off keep
    	// the page's own values.
    	if (viewCoordinateSystemRtcmParam.isUseSrcEllipsoidRtcm()) {
    		viewCoordinateSystemRtcmParam.setSrcEllipsoidValid(coordinateSystemRtcmParam.isSrcEllipsoidValid());
    		viewCoordinateSystemRtcmParam.setSrcEllipsoidParam(coordinateSystemRtcmParam.getSrcEllipsoidParam());
		}
    	if (viewCoordinateSystemRtcmParam.isUseTargetEllipsoidRtcm()) {
    		viewCoordinateSystemRtcmParam.setTargetEllipsoidValid(coordinateSystemRtcmParam.isTargetEllipsoidValid());
    		viewCoordinateSystemRtcmParam.setTargetEllipsoidParam(coordinateSystemRtcmParam.getTargetEllipsoidParam());
		}
    	if (viewCoordinateSystemRtcmParam.isUseProjectRtcm()) {
    		viewCoordinateSystemRtcmParam.setProjectValid(coordinateSystemRtcmParam.isProjectValid());
    		viewCoordinateSystemRtcmParam.setProjectParam(coordinateSystemRtcmParam.getProjectParam());
		}
    	if (viewCoordinateSystemRtcmParam.isUseServenRtcm()) {
    		viewCoordinateSystemRtcmParam.setServenValid(coordinateSystemRtcmParam.isServenValid());
    		viewCoordinateSystemRtcmParam.setDatumParam(coordinateSystemRtcmParam.getDatumParam());
		}
    	if (viewCoordinateSystemRtcmParam.isUseGridRtcm()) {
    		viewCoordinateSystemRtcmParam.setGridValid(coordinateSystemRtcmParam.isGridValid());
    		viewCoordinateSystemRtcmParam.setGridParam(coordinateSystemRtcmParam.getGridParam());
		}
    	
    	// The merged parameter is pushed back into the page, and loadData then redraws it.
    	coordinateSystemFragment.setRtcmCoordinateSystemParameter(viewCoordinateSystemRtcmParam);
    	coordinateSystemFragment.loadData();
	}
}
