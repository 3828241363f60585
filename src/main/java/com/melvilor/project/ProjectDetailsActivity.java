/*
 * Shows and edits the open project's details in a tabbed pager: a basic-info page, left out when
 * the intent extra "CoordinateSystemEdit" is true, and a coordinate-system page seeded from
 * CoordSystemManager2 with either local or RTCM parameters. OK validates the info page, then
 * saveProject writes name, operator, units and formats to ProjectManager and pushes the chosen
 * system type and parameters back to CoordSystemManager2. Share, Save As and Load are shown only
 * on the coordinate page, depending on its system type; Save As and Share launch other activities
 * whose results come back through onActivityResult. Background work reports through
 * messageHandler, whose message codes show, update or hide a waiting overlay. onCreate registers
 * this activity as the coordinate-system listener and locks DeviceLinkManager, and finish undoes
 * both.
 */
package com.melvilor.project;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.alpha.surpro.R;
import com.google.android.material.tabs.TabLayout;
import com.melvilor.base.AppHelper;
import com.melvilor.base.AppId;
import com.melvilor.base.CommonEventBaseFragmentActivity;
import com.melvilor.base.CommonFragmentAdapter;
import com.melvilor.base.CommonV4Fragment;
import com.melvilor.base.TextFileAccess;
import com.melvilor.base.TextUtil;
import com.melvilor.base.custom.FileSelectActivity;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomWaittingLayout;
import com.melvilor.cloud.FunctionType;
import com.melvilor.cloud.ShareDataUploadActivity;
import com.melvilor.coordconvert.CCoordinateSystemManage;
import com.melvilor.coordconvert.DatumType;
import com.melvilor.coordconvert.HorizontalTransformType;
import com.melvilor.coordconvert.ItrfType;
import com.melvilor.coordconvert.ProjectType;
import com.melvilor.coordconvert.VerticalTransformType;
import com.melvilor.coordconvert.tagCoordinateSystemParameter;
import com.melvilor.coordconvert.tagCorrectParameter;
import com.melvilor.coordconvert.tagDatumTransformParameter;
import com.melvilor.coordconvert.tagEllipsoidParameter;
import com.melvilor.coordconvert.tagHeightFitParameter;
import com.melvilor.coordconvert.tagHorizontalTransformParameter;
import com.melvilor.coordconvert.tagItrfParameter;
import com.melvilor.coordconvert.tagProjectParameter;
import com.melvilor.coordconvert.tagRtcmCoordinateSystemParameter;
import com.melvilor.coordconvert.tagVerticalBalancingParameter;
import com.melvilor.coordconvert.tagVerticalTransformParameter;
import com.melvilor.device.command.DeviceLinkManager;
import com.melvilor.project.backup.BackupType;
import com.melvilor.project.backup.ProjectBackup;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.setting.coordsystem.SystemType;
import com.melvilor.software.settings.SystemConfig;

import app.event.LevelEvent;
import app.event.ShutdownEvent;

import java.util.ArrayList;

/**
 * Acts as click, page-change and coordinate-system listener at once; the fields below are built in
 * initViews, which onCreate calls after setContentView, so they are null before that.
 */
public class ProjectDetailsActivity extends CommonEventBaseFragmentActivity 
		implements View.OnClickListener, ViewPager.OnPageChangeListener, CoordSystemManager2.CoordinateSystemListener
{
	/**
	 * Null when the launching intent sets "CoordinateSystemEdit" to true; initViews, saveProject
	 * and onClick all check for null, and in that case the coordinate page is the only page.
	 */
	private ProjectBasicInfoFragment basicInfoFragment = null;
	
	/**
	 * Always created in initViews, so the null checks elsewhere only matter before onCreate has
	 * run.
	 */
	private ProjectCoordinateSystemFragment coordSystemFragment = null;

	/**
	 * Holds the pages in insertion order, basic info at index 0 when present and then the
	 * coordinate page; getItem with the pager's current index maps back to the page fragment.
	 */
	private CommonFragmentAdapter pagerAdapter;

	/**
	 * Needs setContentView to have run first, since it finds the buttons, the pager and the tab
	 * bar by id.
	 */
	private void initViews()
	{
		setClickListenerById(R.id.button_OK, this);
		setClickListenerById(R.id.button_Share, this);
		setClickListenerById(R.id.button_Load, this);
		setClickListenerById(R.id.button_Save_As, this);
		setClickListenerById(R.id.button_Cancel, this);
		
        // Fixes the button bar for this screen: Next and Pre are hidden, OK and Cancel shown;
        // Share, Save As and Load are toggled later by onSystemTypeChanged and onPageScrolled.
        setVisibilityById(R.id.button_Cancel, View.VISIBLE);
        setVisibilityById(R.id.button_Next, View.GONE);
        setVisibilityById(R.id.button_Pre, View.GONE);
        setVisibilityById(R.id.button_OK, View.VISIBLE);
        setTextById(R.id.button_Save_As, getString(R.string.button_save_as));

		pagerAdapter = new CommonFragmentAdapter(getSupportFragmentManager());

        // With "CoordinateSystemEdit" true only the coordinate page is built; otherwise the info
        // page is put in existing-project mode.
        if (!getIntent().getBooleanExtra("CoordinateSystemEdit", false))
        {
            basicInfoFragment = new ProjectBasicInfoFragment();
            basicInfoFragment.setExistingProjectMode(true);
        }
		coordSystemFragment = new ProjectCoordinateSystemFragment();

		// Seeds the page from the project's system type; only the parameter set matching that type
		// is copied from CoordSystemManager2, so for any other type the page gets neither set.
		coordSystemFragment.setSystemType(ProjectManager.getInstance().getUseCoordSystemType());
		if (coordSystemFragment.getSystemType() == SystemType.SYSTEM_TYPE_LOCAL)
		{
			coordSystemFragment.setCoordinateSystemParameter(CoordSystemManager2.getInstance().getCoordinateSystemParameter());
		}
		else if(coordSystemFragment.getSystemType() == SystemType.SYSTEM_TYPE_RTCM)
		{
			coordSystemFragment.setRtcmCoordinateSystemParameter(CoordSystemManager2.getInstance().getRtcmCoordinateSystemParameter());
		}
		// Re-runs the page visibility rule when the user switches system type on the page, so the
		// buttons follow the new type without waiting for a swipe.
		coordSystemFragment.setChangeListener(new ProjectCoordinateSystemFragment.CoordinateSystemChangeListener()
		{
			@Override
			public void onSystemTypeChanged()
			{
				ViewPager mViewPager = (ViewPager) findViewById(R.id.viewPager_Fragment);
				CommonV4Fragment fragment = pagerAdapter.getItem(mViewPager.getCurrentItem());

				// Share and Save As need the coordinate page and a local system, Load needs the
				// coordinate page and RTCM; e.g. on the info page all three are GONE whatever the
				// type.
				setVisibilityById(R.id.button_Share, fragment == coordSystemFragment && coordSystemFragment.getSystemType() == SystemType.SYSTEM_TYPE_LOCAL ? View.VISIBLE : View.GONE);
				setVisibilityById(R.id.button_Save_As, fragment == coordSystemFragment && coordSystemFragment.getSystemType() == SystemType.SYSTEM_TYPE_LOCAL ? View.VISIBLE : View.GONE);
				setVisibilityById(R.id.button_Load, fragment == coordSystemFragment && coordSystemFragment.getSystemType() == SystemType.SYSTEM_TYPE_RTCM ? View.VISIBLE : View.GONE);
			}
		});

		// Adding in this order keeps the info page at index 0, which the OK handler relies on when
		// it jumps back to an invalid project name.
		if (null != basicInfoFragment)
		{
			pagerAdapter.addFragment(basicInfoFragment);
		}

		if (null != coordSystemFragment)
		{
			pagerAdapter.addFragment(coordSystemFragment);
		}

		ViewPager mViewPager = (ViewPager) findViewById(R.id.viewPager_Fragment);
		mViewPager.setAdapter(pagerAdapter);
		// Registering this activity makes onPageScrolled apply the button rule while the user
		// swipes between pages.
		mViewPager.addOnPageChangeListener(this);

		TabLayout mTabLayout = (TabLayout) findViewById(R.id.tabLayout_Fragment);
		mTabLayout.setupWithViewPager(mViewPager);

		// A single page means coordinate-only mode: the tab bar is hidden, Cancel is hidden, Share
		// and Save As are shown at once without a scroll callback, and the page title becomes the
		// screen title.
		if (pagerAdapter.getCount() <= 1)
		{
			mTabLayout.setVisibility(View.GONE);
			
            if (null != coordSystemFragment)
            {
                setVisibilityById(R.id.button_Cancel, View.GONE);
                setVisibilityById(R.id.button_Share, View.VISIBLE);
                setVisibilityById(R.id.button_Save_As, View.VISIBLE);
                setTitleText(coordSystemFragment.getTitle());
            }
		}

        // The custom input view is handed to every page only when SystemConfig reports ready;
        // otherwise no page receives it here.
        CustomInputView inputView = findViewById(R.id.inputViewCustom);
        if (null != inputView && SystemConfig.getInstance().isReady())
        {
            for (int i = 0; i < pagerAdapter.getCount(); i++)
            {
                pagerAdapter.getItem(i).setInputView(inputView);
            }
        }
	}

	/**
	 * Returns true when the caller may close the screen. Info fields are saved only if the name is
	 * unchanged ignoring case or the rename succeeds; a failed rename returns false before any
	 * coordinate-system change is written.
	 */
	private boolean saveProject()
	{
		if (null != basicInfoFragment)
		{
			String newName = basicInfoFragment.getProjectName();
			String operator = basicInfoFragment.getOperator();
			String remark = basicInfoFragment.getRemark();
			// Example: with open project "Site1", the new name "SITE1" skips renameProject
			// entirely, while "Site2" needs renameProject to return true.
			if (newName.equalsIgnoreCase(ProjectManager.getInstance().getOpenProjectName())
					|| ProjectManager.getInstance().renameProject(newName))
			{
				ProjectManager.getInstance().setOperator(operator);
				ProjectManager.getInstance().setDefaultPointName(basicInfoFragment.getDefaultPointName());
				ProjectManager.getInstance().setRemark(remark);
				ProjectManager.getInstance().setLengthUnit(basicInfoFragment.getLengthUnit());
				ProjectManager.getInstance().setAngleFormat(basicInfoFragment.getAngleFormat());
				ProjectManager.getInstance().setLatLonFormat(basicInfoFragment.getLatLonFormat());

                // Records the info update in the project backup log only after all the setters
                // have run.
                ProjectBackup.getInstance().writeRecord(BackupType.TYPE_BACKUP_PROJECT_INFO_UPDATE);
			}
			else
			{
				return false;
			}
		}

		if (null != coordSystemFragment)
		{
			// The system type is stored first, then only the parameter set for that type is pushed
			// to CoordSystemManager2.
			SystemType newType = coordSystemFragment.getSystemType();
			ProjectManager.getInstance().setUseCoordSystemType(newType);

			// The local branch applies the project changes and reloads the config itself, then
			// returns false, so onClick does not set a result or finish; the other path in this
			// class that sets result 100 and finishes is message 2, sent by
			// setWaitingVisible(false).
			if (newType == SystemType.SYSTEM_TYPE_LOCAL)
			{
				CoordSystemManager2.getInstance().setCoordinateSystemParameter(coordSystemFragment.getCoordinateSystemParameter());
				CoordSystemManager2.getInstance().applyProjectChanges();
                ProjectManager.getInstance().reloadConfig();
				return false;
			}
			else if (newType == SystemType.SYSTEM_TYPE_RTCM)
			{
				CoordSystemManager2.getInstance().setRtcmCoordinateSystemParameter(coordSystemFragment.getRtcmCoordinateSystemParameter());
			}
		}
        // Reached for RTCM, for any other type and for an info-only save, so the project config is
        // reloaded after each of these saves as well.
        ProjectManager.getInstance().reloadConfig();

		return true;
	}
	
	/**
	 * Writes the local parameter set as a hand-built XML text file with CRLF line ends, used for
	 * the .sp export. Returns false only for a null parameter or a failed open; once the file is
	 * open it writes every section and returns true.
	 */
	private boolean exportCoordSystemFile(String strFileName, tagCoordinateSystemParameter parameter)
	{
		if (null == parameter)
		{
			return false;
		}
		
		TextFileAccess f = new TextFileAccess(strFileName);
		
		// Any existing file at the path is deleted first, so the export replaces an old file of
		// the same name.
		if(f.fileExists())
		{
			f.deleteFile();
		}
		
		if (!f.openForWrite())
		{
			return false;
		}

		f.writeString("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\r\n");
		f.writeString("<HEAD>\r\n");
		f.writeString("\t<CoordinateSystem>\r\n");
		f.writeString("\t\t<Ver>1.0.1.1</Ver>\r\n");
		
		f.writeString(TextUtil.format2("\t\t<Name>%s</Name>\r\n", parameter.getName()));  //坐标系名称
		
		tagEllipsoidParameter ellipsoid = parameter.getEllipsoidParameter();
		f.writeString("\t\t<CoordinateSystem_EllipsoidParameter>\r\n");
		f.writeString(TextUtil.format2("\t\t\t<Name>%s</Name>\r\n", ellipsoid.getName()));  //椭球名称
		f.writeString(TextUtil.format2("\t\t\t<Axis>%.12f</Axis>\r\n", ellipsoid.getSemiMajorAxis()));  //坐标系椭球长半径
		f.writeString(TextUtil.format2("\t\t\t<ReciprocalofFlatRate>%.12f</ReciprocalofFlatRate>\r\n", ellipsoid.getInverseFlattening()));  //坐标系椭球长扁率
		f.writeString("\t\t</CoordinateSystem_EllipsoidParameter>\r\n");
		
		tagProjectParameter project = parameter.getProjectParameter();
		f.writeString("\t\t<CoordinateSystem_ProjectParameter>\r\n");
		// Maps the projection type to a numeric code; UTM picks one of two codes by whether false
		// northing equals 10,000,000 within 0.0001, and any type not listed writes 0. Example: UTM
		// with false northing 10000000.00005 gives 229, with 0 gives 228.
		f.writeString(TextUtil.format2("\t\t\t<Type>%d</Type>\r\n",
				(project.getProjectType() == ProjectType.PRJ_UTM) ? ((Math.abs(project.getFalseNorthing() - 10000000) < 0.0001) ? 229 : 228) :
				((project.getProjectType() == ProjectType.PRJ_TRANSVERSE_MERCATOR) ? 221 : 
				((project.getProjectType() == ProjectType.PRJ_TRANSVERSE_MERCATOR_SOUTH) ? 222 : 
				((project.getProjectType() == ProjectType.PRJ_LAMBERT_CONFORMAL_CONIC_1SP) ? 161 : 
				((project.getProjectType() == ProjectType.PRJ_LAMBERT_CONFORMAL_CONIC_2SP) ? 162 : 
				((project.getProjectType() == ProjectType.PRJ_STEREA) ? 215 : 
				((project.getProjectType() == ProjectType.ProjectType_Romania_30) ? 8 : 
				((project.getProjectType() == ProjectType.ProjectType_Romania_70) ? 9 : 
				((project.getProjectType() == ProjectType.PRJ_CASSINI) ? 112 : 
				((project.getProjectType() == ProjectType.PRJ_STERE) ? 213 : 
				((project.getProjectType() == ProjectType.PRJ_OMERC) ? 191 : 
				((project.getProjectType() == ProjectType.PRJ_KROVAK) ? 151 : 0)))))))))))));  //投影方式
		// Angles are held in degrees and written in radians as degrees times PI / 180; e.g. a
		// central meridian of 120 is written as 2.094395102393.
		f.writeString(TextUtil.format2("\t\t\t<CentralMeridian>%.12f</CentralMeridian>\r\n", project.getCentralMeridian()*Math.PI / 180));  //中央子午线
		f.writeString(TextUtil.format2("\t\t\t<Tx>%.12f</Tx>\r\n", project.getFalseNorthing()));  //东向加值
		f.writeString(TextUtil.format2("\t\t\t<Ty>%.12f</Ty>\r\n", project.getFalseEasting()));  //北向加值
		f.writeString(TextUtil.format2("\t\t\t<TK>%.12f</TK>\r\n", project.getScale()));  //中央子午线缩放系数
		f.writeString(TextUtil.format2("\t\t\t<ProjectionHeight>%.12f</ProjectionHeight>\r\n", project.getProjectionHeight()));  //投影面高程
		f.writeString(TextUtil.format2("\t\t\t<ReferenceLatitude>%.12f</ReferenceLatitude>\r\n", project.getOriginLatitude()*Math.PI / 180));  //参考纬线(赤道纬度)
		f.writeString(TextUtil.format2("\t\t\t<Parallel1>%.12f</Parallel1>\r\n", project.getStandardParallel1()*Math.PI / 180));  //投影底点的度数1
		f.writeString(TextUtil.format2("\t\t\t<Parallel2>%.12f</Parallel2>\r\n", project.getStandardParallel2()*Math.PI / 180));  //投影底点的度数2
		f.writeString(TextUtil.format2("\t\t\t<Azimuth>%.12f</Azimuth>\r\n", project.getAzimuth()*Math.PI / 180));  //初始线方位角
		f.writeString(TextUtil.format2("\t\t\t<GridAngle>%.12f</GridAngle>\r\n", project.getGridAngle()*Math.PI / 180));  //初始纬线交角
		f.writeString(TextUtil.format2("\t\t\t<South>%d</South>\r\n", 0));  //是否为南半球
		f.writeString(TextUtil.format2("\t\t\t<AverageLatitude>%.12f</AverageLatitude>\r\n", 0.0));  //平均纬度
		f.writeString("\t\t</CoordinateSystem_ProjectParameter>\r\n");

		tagDatumTransformParameter sevenPara = parameter.getDatumParameter();
		f.writeString("\t\t<CoordinateSystem_SevenParameter>\r\n");
		// Use is 1 for every datum type except TYPE_DATUM_NULL.
		f.writeString(TextUtil.format2("\t\t\t<Use>%d</Use>\r\n", (sevenPara.getType() != DatumType.TYPE_DATUM_NULL) ? 1 : 0));  //是否使用
		// Maps six datum types to the codes 0 to 5, and any other type, TYPE_DATUM_NULL included,
		// falls back to 3, the same code as TYPE_DATUM_BURSA_STRICT.
		f.writeString(TextUtil.format2("\t\t\t<Mode>%d</Mode>\r\n", (sevenPara.getType() == DatumType.TYPE_DATUM_BURSA) ? 0 :
				(sevenPara.getType() == DatumType.TYPE_DATUM_BURSA_ORIGIN ? 1 :
				(sevenPara.getType() == DatumType.TYPE_DATUM_HELMERT ? 2 :
				(sevenPara.getType() == DatumType.TYPE_DATUM_BURSA_STRICT ? 3 :
				(sevenPara.getType() == DatumType.TYPE_DATUM_MOLODENSKY ? 4 :
				(sevenPara.getType() == DatumType.TYPE_DATUM_HELMERT_ORIGIN ? 5 : 3)))))));  //类型
		f.writeString(TextUtil.format2("\t\t\t<DX>%.12f</DX>\r\n", sevenPara.getDx()));  //X方向的位移
		f.writeString(TextUtil.format2("\t\t\t<DY>%.12f</DY>\r\n", sevenPara.getDy()));  //Y方向的位移
		f.writeString(TextUtil.format2("\t\t\t<DZ>%.12f</DZ>\r\n", sevenPara.getDz()));  //Z方向的位移
		// Rotations go out in radians; e.g. 0.5 degrees is written as 0.008726646260, while
		// shifts, scale and origins pass through unchanged.
		f.writeString(TextUtil.format2("\t\t\t<RX>%.12f</RX>\r\n", sevenPara.getRx() * Math.PI / 180));  //X方向的旋转角
		f.writeString(TextUtil.format2("\t\t\t<RY>%.12f</RY>\r\n", sevenPara.getRy() * Math.PI / 180));  //Y方向的旋转角
		f.writeString(TextUtil.format2("\t\t\t<RZ>%.12f</RZ>\r\n", sevenPara.getRz() * Math.PI / 180));  //Z方向的旋转角
		f.writeString(TextUtil.format2("\t\t\t<K>%.12f</K>\r\n", sevenPara.getScale()));  //尺度因子
		f.writeString(TextUtil.format2("\t\t\t<X0>%.12f</X0>\r\n", sevenPara.getX0()));  //供改正的X0
		f.writeString(TextUtil.format2("\t\t\t<Y0>%.12f</Y0>\r\n", sevenPara.getY0()));  //供改正的Y0
		f.writeString(TextUtil.format2("\t\t\t<Z0>%.12f</Z0>\r\n", sevenPara.getZ0()));  //供改正的Z0
		f.writeString("\t\t</CoordinateSystem_SevenParameter>\r\n");

		tagHorizontalTransformParameter fourPara = parameter.getHorizontalParameter();
		f.writeString("\t\t<CoordinateSystem_FourParameter>\r\n");
		f.writeString(TextUtil.format2("\t\t\t<Use>%d</Use>\r\n", (fourPara.getType() != HorizontalTransformType.TYPE_HORIZONTAL_NULL) ? 1 : 0));  //是否使用
		f.writeString(TextUtil.format2("\t\t\t<Cx>%.12f</Cx>\r\n", fourPara.getNorthOffset()));  //X方向的位移
		f.writeString(TextUtil.format2("\t\t\t<Cy>%.12f</Cy>\r\n", fourPara.getEastOffset()));  //Y方向的位移
		// The four-parameter rotation is converted to radians like the datum rotations; offsets
		// and scale are written as stored.
		f.writeString(TextUtil.format2("\t\t\t<Ca>%.12f</Ca>\r\n", fourPara.getRotation() * Math.PI / 180));  //角度因子万4
		f.writeString(TextUtil.format2("\t\t\t<Ck>%.12f</Ck>\r\n", fourPara.getScale()));  //尺度因子
		// The rotation origin is written only for TYPE_HORIZONTAL_TGO; every other horizontal type
		// writes 0.0 for both Orgx and Orgy.
		f.writeString(TextUtil.format2("\t\t\t<Orgx>%.12f</Orgx>\r\n", (fourPara.getType() == HorizontalTransformType.TYPE_HORIZONTAL_TGO) ? fourPara.getOriginNorth() : 0.0));  //旋转中心N坐标
		f.writeString(TextUtil.format2("\t\t\t<Orgy>%.12f</Orgy>\r\n", (fourPara.getType() == HorizontalTransformType.TYPE_HORIZONTAL_TGO) ? fourPara.getOriginEast() : 0.0));  //旋转中心E坐标
		f.writeString("\t\t</CoordinateSystem_FourParameter>\r\n");
		
		tagVerticalTransformParameter tagVertical = parameter.getVerticalParameter();
		tagHeightFitParameter tagHeight = tagVertical.getHeightFit();

		f.writeString("\t\t<CoordinateSystem_HeightFittingParameter>\r\n");
		// Height fitting and the vertical block below exclude each other: fitting Use is 1 for any
		// mode other than NULL and TGO, VerticalParameter Use is 1 only for TGO, so a NULL mode
		// leaves both at 0.
		f.writeString(TextUtil.format2("\t\t\t<Use>%d</Use>\r\n", (tagVertical.getMode()!= VerticalTransformType.TYPE_VERTUCAL_NULL 
				&& tagVertical.getMode() != VerticalTransformType.TYPE_VERTUCAL_TGO) ? 1 : 0));  //是否使用
		f.writeString(TextUtil.format2("\t\t\t<a0>%.12f</a0>\r\n", tagHeight.getA0()));  //拟合方程的a0
		f.writeString(TextUtil.format2("\t\t\t<a1>%.12f</a1>\r\n", tagHeight.getA1()));  //拟合方程的a1
		f.writeString(TextUtil.format2("\t\t\t<a2>%.12f</a2>\r\n", tagHeight.getA2()));  //拟合方程的a2
		f.writeString(TextUtil.format2("\t\t\t<a3>%.12f</a3>\r\n", tagHeight.getA3()));  //拟合方程的a3
		f.writeString(TextUtil.format2("\t\t\t<a4>%.12f</a4>\r\n", tagHeight.getA4()));  //拟合方程的a4
		f.writeString(TextUtil.format2("\t\t\t<a5>%.12f</a5>\r\n", tagHeight.getA5()));  //拟合方程的a5
		f.writeString(TextUtil.format2("\t\t\t<x0>%.12f</x0>\r\n", tagHeight.getOriginNorth()));  //供改正的N0(若是4参数改正，有该值)
		f.writeString(TextUtil.format2("\t\t\t<y0>%.12f</y0>\r\n", tagHeight.getOriginEast()));  //供改正的E0(若是4参数改正，有该值)
		f.writeString(TextUtil.format2("\t\t\t<StrictMode>0</StrictMode>\r\n", 0));
		f.writeString("\t\t</CoordinateSystem_HeightFittingParameter>\r\n");

		tagVerticalBalancingParameter verticalParam = tagVertical.getVerBalancing();
		f.writeString("\t\t<VerticalParameter>\r\n");
		f.writeString(TextUtil.format2("\t\t\t<Use>%d</Use>\r\n", (tagVertical.getMode()== VerticalTransformType.TYPE_VERTUCAL_TGO) ? 1 : 0));  //是否使用
		f.writeString(TextUtil.format2("\t\t\t<Mode>%d</Mode>\r\n", 0));
		f.writeString(TextUtil.format2("\t\t\t<Orgx>%.12f</Orgx>\r\n", verticalParam.getOriginNorth()));  //N中心点
		f.writeString(TextUtil.format2("\t\t\t<Orgy>%.12f</Orgy>\r\n", verticalParam.getOriginEast()));  //E中心点
		f.writeString(TextUtil.format2("\t\t\t<DH>%.12f</DH>\r\n", verticalParam.getDh()));  //高差改正
		// Slopes are scaled by 1,000,000 on output; e.g. a stored slope of 0.000025 is written as
		// 25.000000000000.
		f.writeString(TextUtil.format2("\t\t\t<NorthSlope>%.12f</NorthSlope>\r\n", verticalParam.getNorthSlope() * 1000000));  //北向纵坡
		f.writeString(TextUtil.format2("\t\t\t<EastSlope>%.12f</EastSlope>\r\n", verticalParam.getEastSlope() * 1000000));  //东向纵坡
		f.writeString("\t\t</VerticalParameter>\r\n");

		tagCorrectParameter corrPara = parameter.getCorrectParameter();
		f.writeString("\t\t<CoordinateSystem_CorrectParameter>\r\n");
		// Use is 1 only when the summed absolute corrections exceed 0.0001; e.g. north 0.00005
		// with east and height at 0 gives 0, while north 0.0002 gives 1.
		f.writeString(TextUtil.format2("\t\t\t<Use>%d</Use>\r\n", ((Math.abs(corrPara.getNorth()) + Math.abs(corrPara.getEast()) + Math.abs(corrPara.getHeight()) > 0.0001) ? 1 : 0)));  //是否使用
		f.writeString(TextUtil.format2("\t\t\t<Dx>%.12f</Dx>\r\n", corrPara.getNorth()));  //X方向改正值
		f.writeString(TextUtil.format2("\t\t\t<Dy>%.12f</Dy>\r\n", corrPara.getEast()));  //Y方向改正值
		f.writeString(TextUtil.format2("\t\t\t<Dh>%.12f</Dh>\r\n", corrPara.getHeight()));  //Z方向改正值
		f.writeString("\t\t</CoordinateSystem_CorrectParameter>\r\n");
		
		f.writeString("\t\t<GeoidPar>\r\n");  //是否使用GEOID模型
		// Geoid and grid blocks are marked as used exactly when their file name is non-empty, and
		// the name is written as stored.
		f.writeString(TextUtil.format2("\t\t\t<Use>%d</Use>\r\n", (tagVertical.getGeoidFile().isEmpty() ? 0 : 1)));  //是否使用
		f.writeString(TextUtil.format2("\t\t\t<Mode>%d</Mode>\r\n", 1));  //表面类型-指标改正
		f.writeString(TextUtil.format2("\t\t\t<GeoidFile>%s</GeoidFile>\r\n", tagVertical.getGeoidFile()));
		f.writeString("\t\t</GeoidPar>\r\n");

		f.writeString("\t\t<GridPar>\r\n");  //是否使用网格模型
		f.writeString(TextUtil.format2("\t\t\t<Use>%d</Use>\r\n", (fourPara.getGridFile().isEmpty() ? 0 : 1)));  //是否使用
		f.writeString(TextUtil.format2("\t\t\t<GridFile>%s</GridFile>\r\n", fourPara.getGridFile()));
		f.writeString("\t\t</GridPar>\r\n");

		tagItrfParameter itrfParam = parameter.getItrfParameter();
        
		f.writeString("\t\t<ITRF>\r\n");
		// ITRF Use is 0 only for TYPE_ITRF_NULL; the epoch and velocities are written with four
		// decimals instead of twelve.
		f.writeString(TextUtil.format2("\t\t\t<Use>%d</Use>\r\n", (itrfParam.getType() == ItrfType.TYPE_ITRF_NULL) ? 0 : 1));  //是否使用
		f.writeString(TextUtil.format2("\t\t\t<Type>%d</Type>\r\n", itrfParam.getType().getValue()));  //ITRF类型
		f.writeString(TextUtil.format2("\t\t\t<SrcEph>%.4f</SrcEph>\r\n", itrfParam.getEpoch()));  // ITRF源历元
		f.writeString(TextUtil.format2("\t\t\t<InputVelocity>%d</InputVelocity>\r\n", itrfParam.isInputVelocity() ? 1 : 0));  //是否输入速度
		f.writeString(TextUtil.format2("\t\t\t<VelocityX>%.4f</VelocityX>\r\n", itrfParam.getVelocityX()));  //X轴方向速度
		f.writeString(TextUtil.format2("\t\t\t<VelocityY>%.4f</VelocityY>\r\n", itrfParam.getVelocityY()));  //Y轴方向速度
		f.writeString(TextUtil.format2("\t\t\t<VelocityZ>%.4f</VelocityZ>\r\n", itrfParam.getVelocityZ()));  //Z轴方向速度
		f.writeString("\t\t</ITRF>\r\n");

		f.writeString("\t</CoordinateSystem>\r\n");
		f.writeString("</HEAD>\r\n");

		// Streams are closed after the last tag, so the file holds the whole document once this
		// method returns true.
		f.closeStreams();
		
		return true;
	}

	/**
	 * Posts a message instead of touching views, so callers on any thread can toggle the overlay;
	 * true sends message 1, false sends message 2, which also sets result 100 and closes the
	 * screen.
	 */
	@Override
	public void setWaitingVisible(boolean bWaiting)
	{
		messageHandler.sendEmptyMessage(bWaiting ? 1 : 2);
	}

	/**
	 * Created with the activity on the main thread, so its messages run there; 1 shows the
	 * overlay, 2 hides it and closes the screen, 3 updates the progress label, 7 and 8 report
	 * export success or failure and hide the overlay without closing.
	 */
	private Handler messageHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 1:  // ON
			{
				CustomWaittingLayout v = (CustomWaittingLayout) findViewById(R.id.waittingLayout);
				v.setLabel(getString(R.string.toast_wait));
				v.setVisibility(View.VISIBLE);
				break;
			}
			case 2: //OFF
			{				
				// The overlay must be hidden before finish, because finish returns early while it
				// is visible.
				CustomWaittingLayout v = (CustomWaittingLayout) findViewById(R.id.waittingLayout);
				v.setVisibility(View.GONE);
				
				ProjectDetailsActivity.this.setResult(100);  // return updated
				finish();
				break;
			}
			case 3: //Progress
			{
				CustomWaittingLayout v = (CustomWaittingLayout) findViewById(R.id.waittingLayout);
				// The label is the wait text followed by the Progress extra and a percent sign;
				// e.g. Progress 45 shows the wait text then "45%".
				v.setLabel(TextUtil.format2("%s%d", getString(R.string.toast_wait), msg.getData().getInt("Progress")) + "%");
				break;
			}
            case 7: // export succeeded
            {                
                showPromptById(R.string.string_prompt_export_file_succeed);
                ((CustomWaittingLayout) findViewById(R.id.waittingLayout)).setVisibility(View.GONE);
                break;
            }
            case 8: // export failed
            {                
                showPromptById(R.string.string_prompt_export_file_failed);
                ((CustomWaittingLayout) findViewById(R.id.waittingLayout)).setVisibility(View.GONE);
                break;
            }
			default:
				break;
			}
		}
	};

    /**
     * Called by Cancel, OK, message 2 and the default back action, and acts as a guard: while the
     * waiting overlay is up it does nothing, and a visible input view is closed instead of leaving
     * the screen.
     */
    @Override
    public void finish()
    {
        View waittingLayout = findViewById(R.id.waittingLayout);
        if (null != waittingLayout && waittingLayout.getVisibility() == View.VISIBLE)
        {
            return;
        }

        CustomInputView inputView = findViewById(R.id.inputViewCustom);
        if (null != inputView && inputView.getVisibility() == View.VISIBLE)
        {
            inputView.setVisibility(View.GONE);
            return;
        }

        // Undoes onCreate: drops this activity as the coordinate-system listener and unlocks
        // DeviceLinkManager, which onCreate locked.
        CoordSystemManager2.getInstance().setListener(null);

        DeviceLinkManager.getInstance().setLocked(false);
        
        super.finish();
    }

	/**
	 * Only local systems can be exported; the file picker gets a format list and a root path and
	 * answers under request code 225.
	 */
	public void openExportFileSelector()
	{
		if (null == coordSystemFragment)
		{
			return;
		}
		if( coordSystemFragment.getSystemType() == SystemType.SYSTEM_TYPE_LOCAL )
		{
			ArrayList<String> listFormat = new ArrayList<String>();
            // The .sys format is always offered; .sp is added only when the app config is in the
            // Zx family.
            listFormat.add(TextUtil.format2("%s(*.%s)", getString(R.string.label_format_name_coord_system), "sys"));
            if (AppHelper.getConfig().isZxFamily())
            {
                listFormat.add(TextUtil.format2("%s(*.%s)", getString(R.string.label_format_name_coord_system), "sp"));
            }
			Intent intent = new Intent();
            // Only APP_ID_SURVEY_FOR_GEO starts the picker in the project export folder; every
            // other app id starts in the general export path.
            if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_FOR_GEO)
            {
                intent.putExtra("RootPath", ProjectManager.getInstance().getProjectExportPath());
            }
            else
            {
                intent.putExtra("RootPath", ProjectManager.getInstance().getExportPath());
            }
			intent.putStringArrayListExtra("FileFormatList", listFormat);
            intent.putExtra("InputNameEnable", true);
			intent.setClass(this, FileSelectActivity.class);
			startActivityForResult(intent, 225);
		}
	}

	/**
	 * Only local systems are shared; the parameter set's string form goes to
	 * ShareDataUploadActivity under request code 272, whose result onActivityResult forwards to
	 * the current page.
	 */
	public void shareCoordSystem()
	{
		if (null == coordSystemFragment)
		{
			return ;
		}

		if( coordSystemFragment.getSystemType() == SystemType.SYSTEM_TYPE_LOCAL )
		{
			String shareContent = coordSystemFragment.getCoordinateSystemParameter().toString();

			String shareFilePath = "";
			// Strings over 256 characters go through a cache file named by the MD5 hex of the
			// content, so equal content maps to the same file name; e.g. a 300-character string is
			// written there and ShareContent is sent empty with ShareFilePath set.
			if (shareContent.length() > 256)
			{
                shareFilePath = TextUtil.format2("%s/%s",
                        ProjectManager.getInstance().getCachePath(), TextUtil.md5Hex(shareContent));
				TextFileAccess textFileAccess = new TextFileAccess(shareFilePath);
				if (textFileAccess.openForWrite())
				{
					textFileAccess.writeString(shareContent);
					textFileAccess.closeStreams();
                    
                    // clear share content string
                    shareContent = "";
				}
				else
				{
                    // share string content directlly
                    shareFilePath = "";
				}
			}

			Intent intent = new Intent();
			intent.setClass(this, ShareDataUploadActivity.class);
			intent.putExtra("ShareFunctionType", FunctionType.TYPE_FUNCTION_COORDINATE_SYSTEM.getCode());
			intent.putExtra("ShareContent", shareContent);
			// ShareFilePath is added only when the cache file was written; if opening it failed
			// the path was reset and the full string is sent instead.
			if (shareFilePath.length() > 0)
			{
				intent.putExtra("ShareFilePath", shareFilePath);
			}
			startActivityForResult(intent, 272);
		}
		else if( coordSystemFragment.getSystemType() == SystemType.SYSTEM_TYPE_RTCM )
		{
			// RTCM coordinate systems are not shared
		}
	}

	/**
	 * Handles only the export picker result here; every other request, share results included,
	 * goes on to the page shown in the pager.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (resultCode == 998 && data != null)
		{
			// Keeps the low 16 bits, since the support FragmentActivity stores a fragment index in
			// the upper bits when a fragment starts the request; 225 then matches from either
			// source.
			switch (requestCode & 0xFFFF)
			{
			case 225: // 导出坐标系名称
			{
				// RootPath comes back as the full chosen file path, and its extension picks the
				// writer.
				final String rootPath = data.getStringExtra("RootPath");

				// Exporting runs on a worker thread, and every view change goes through
				// messageHandler, since views may only be touched on the main thread.
				new Thread(new Runnable() {
	                public void run()
	                {
	                	boolean bExported = false;
	                	messageHandler.sendEmptyMessage(1);
	                	if (null != coordSystemFragment)
	            		{
	            			// A path ending in neither ".sys" nor ".sp", including upper-case
	            			// ".SYS", leaves bExported false, so the user sees the failure prompt.
	            			if (rootPath.endsWith(".sys"))
	            			{
	            				CCoordinateSystemManage system = new CCoordinateSystemManage();
	            				system.setParameter(coordSystemFragment.getCoordinateSystemParameter());
	            				bExported = system.save(rootPath);
	            			}
	            			else if (rootPath.endsWith(".sp"))
	            			{
	            				bExported = exportCoordSystemFile(rootPath, coordSystemFragment.getCoordinateSystemParameter());
	            			}
	            		}
	                	
	                	messageHandler.sendEmptyMessage(bExported ? 7 : 8);
	                }
				}).start();
								
				// Returns so the picker result is not also handed to a page.
				return;
			}
			default:
				break;
			}
		}

		// Pages receive the same masked request code, so they compare against their own plain
		// codes.
		ViewPager mViewPager = (ViewPager) findViewById(R.id.viewPager_Fragment);
		pagerAdapter.getItem(mViewPager.getCurrentItem()).onActivityResult(requestCode & 0xFFFF, resultCode, data);
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.button_OK:
		{
			if (null != basicInfoFragment)
			{
				// An invalid info page switches to the first tab and focuses the project name
				// field, and nothing is saved.
				if (!basicInfoFragment.validateProjectInput())
				{
					// locate first tab
					ViewPager mViewPager = (ViewPager) findViewById(R.id.viewPager_Fragment);
					mViewPager.setCurrentItem(0);

					// focus to invalidate control
					basicInfoFragment.requestFieldFocus(R.id.editText_ProjectName);
					
					return;
				}
			}

			if (saveProject())
			{
				// The input view is hidden first because finish returns early while it is visible,
				// which would keep the screen open.
				setVisibilityById(R.id.inputViewCustom, View.GONE);
				setResult(100);  // return updated
				finish();
			}

			break;
		}
		case R.id.button_Cancel:
		{
			finish();
			break;
		}
		case R.id.button_Save_As:
		{
			openExportFileSelector();
			break;
		}
		case R.id.button_Share:
		{
			shareCoordSystem();
			break;
		}
		case R.id.button_Load:
		{
			if (null != coordSystemFragment)
			{
				// Load replaces the page's RTCM parameters with the set parsed from
				// ProjectDatabase.getRtcmParam(-1L) and reloads the page; nothing reaches
				// CoordSystemManager2 until OK.
				tagRtcmCoordinateSystemParameter rtcmParam = new tagRtcmCoordinateSystemParameter();
				rtcmParam.parseString(ProjectDatabase.getInstance().getRtcmParam(-1L));
				coordSystemFragment.setRtcmCoordinateSystemParameter(rtcmParam);
				coordSystemFragment.loadData();
			}
			break;
		}
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The listener registration and device lock taken here are released in finish; initViews
		// must follow setContentView because it finds views by id.
		CoordSystemManager2.getInstance().setListener(this);

        DeviceLinkManager.getInstance().setLocked(true);
        
		setContentView(R.layout.activity_project_create);
		setTitleText(getString(R.string.title_project_details));

		initViews();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

        CustomInputView inputView = findViewById(R.id.inputViewCustom);
        if (null != inputView && SystemConfig.getInstance().isReady())
        {
            inputView.setVisibility(View.GONE);  // close inputView
            // Outside landscape the pages are given null, so the custom input view is used only in
            // landscape; it is closed first in either orientation.
            if (AppHelper.getScreenOrientation() != Configuration.ORIENTATION_LANDSCAPE)
            {
                inputView = null;
            }
            for (int i = 0; i < pagerAdapter.getCount(); i++)
            {
                pagerAdapter.getItem(i).setInputView(inputView);
            }
        }
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{
	}

	/**
	 * Runs on every scroll step, so the button rule is applied continuously while swiping, using
	 * the pager's current page rather than the position argument.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
        ViewPager mViewPager = (ViewPager) findViewById(R.id.viewPager_Fragment);
		CommonV4Fragment fragment = pagerAdapter.getItem(mViewPager.getCurrentItem());

		setVisibilityById(R.id.button_Share, fragment == coordSystemFragment && coordSystemFragment.getSystemType() == SystemType.SYSTEM_TYPE_LOCAL ? View.VISIBLE : View.GONE);
		setVisibilityById(R.id.button_Save_As, fragment == coordSystemFragment && coordSystemFragment.getSystemType() == SystemType.SYSTEM_TYPE_LOCAL ? View.VISIBLE : View.GONE);
		setVisibilityById(R.id.button_Load, fragment == coordSystemFragment && coordSystemFragment.getSystemType() == SystemType.SYSTEM_TYPE_RTCM ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onPageSelected(int position)
	{
	}
    
    /**
     * Refreshes the RTCM page from the manager's current RTCM set: for each part whose use-RTCM
     * flag is set on the page's copy (source ellipsoid, target ellipsoid, projection,
     * seven-parameter datum, grid), the validity flag and values come from the manager, and other
     * parts keep the page's edits.
     */
    public void onEventMainThread(ShutdownEvent event)
    {
        if (null == coordSystemFragment)
        {
            return ;
        }
        
        tagRtcmCoordinateSystemParameter rtcmParam = coordSystemFragment.getRtcmCoordinateSystemParameter();
        tagRtcmCoordinateSystemParameter rtcmParamOrigin = CoordSystemManager2.getInstance().getRtcmCoordinateSystemParameter();
        
        if(rtcmParam.isUseSrcEllipsoidRtcm())
        {
            rtcmParam.setSrcEllipsoidValid(rtcmParamOrigin.isSrcEllipsoidValid());
            rtcmParam.setSrcEllipsoidParam(rtcmParamOrigin.getSrcEllipsoidParam());
        }
        if(rtcmParam.isUseTargetEllipsoidRtcm())
        {
            rtcmParam.setTargetEllipsoidValid(rtcmParamOrigin.isTargetEllipsoidValid());
            rtcmParam.setTargetEllipsoidParam(rtcmParamOrigin.getTargetEllipsoidParam());
        }
        if(rtcmParam.isUseProjectRtcm())
        {
            rtcmParam.setProjectValid(rtcmParamOrigin.isProjectValid());
            rtcmParam.setProjectParam(rtcmParamOrigin.getProjectParam());
        }
        if(rtcmParam.isUseServenRtcm())
        {
            rtcmParam.setServenValid(rtcmParamOrigin.isServenValid());
            rtcmParam.setDatumParam(rtcmParamOrigin.getDatumParam());
        }
        if(rtcmParam.isUseGridRtcm())
        {
            rtcmParam.setGridValid(rtcmParamOrigin.isGridValid());
            rtcmParam.setGridParam(rtcmParamOrigin.getGridParam());
        }
        
        // Pushes the merged set back and reloads the page so the copied parts show.
        coordSystemFragment.setRtcmCoordinateSystemParameter(rtcmParam);
        coordSystemFragment.loadData();
    }

    /**
     * Turns a level event into message 3, so the progress label is updated through the handler;
     * the level is shown with a percent sign.
     */
    public void onEventMainThread(LevelEvent event)
    {
        Bundle bundle = new Bundle();
        bundle.putInt("Progress", event.getLevel());
        Message msg = new Message();
        msg.what = 3;
        msg.setData(bundle);
        messageHandler.sendMessage(msg);
    }

}
