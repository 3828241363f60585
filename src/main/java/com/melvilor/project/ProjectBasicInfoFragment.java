/*
 * Shows and collects the basic settings of a project, both when a new project is created and when
 * the open project is edited. onCreateView inflates the layout once and runs initViews, which
 * fills the selectors from enums and ProjectManager defaults, picks a project name that is not yet
 * taken, and shows or hides options according to AppHelper's configuration. Two child activities,
 * started with request codes 1280 and 1276, report a coordinate system and a code library back
 * through onActivityResult into fields of this object. The getters and validateProjectInput read
 * the widget state back, and where the view is not built yet the getters fall back to
 * ProjectManager. existingProjectMode can be set before or after inflation, and initViews and
 * setExistingProjectMode both act on it.
 */
package com.melvilor.project;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.AppId;
import com.melvilor.base.AngleFormat;
import com.melvilor.base.CommonV4Fragment;
import com.melvilor.base.NumberParser;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.CustomCheckButton;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.base.widget.CustomTextViewLayoutSelectEdit;
import com.melvilor.base.widget.CustomTextViewListLayout;
import com.melvilor.coordconvert.tagCoordinateSystemParameter;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.nmeaparse.tagDateTime;
import com.melvilor.setting.coordsystem.CoordinateSystemManageActivity;
import com.melvilor.setting.coordsystem.CoordinateSystemManager;
import com.melvilor.setting.coordsystem.SystemType;
import com.melvilor.software.settings.BaseCorrectConfig;
import com.melvilor.software.settings.SystemConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ProjectBasicInfoFragment extends CommonV4Fragment
{
	/**
	 * Starts as the local type and changes only when a request 1280 result arrives;
	 * getCoordinateSystemType hands it out unchanged.
	 */
	private SystemType					coordinateSystemType = SystemType.SYSTEM_TYPE_LOCAL;
    /**
     * Stays null until a local-system result brings a non-empty parameter string, and is reset to
     * null when an RTCM system is chosen.
     */
    private tagCoordinateSystemParameter coordinateSystemParameter = null;

    /**
     * Stays -1 until a request 1276 result arrives, and is also -1 when that result carries no
     * SelectIndex extra.
     */
    private int							codeLibraryIndex = -1;
    
    /**
     * May be set through setExistingProjectMode before rootView exists; initViews reads it to
     * choose between filling new-project defaults and loading the open project.
     */
    private boolean         			existingProjectMode = false;

	public ProjectBasicInfoFragment()
	{

	}

	// 控件加载
	private void initViews()
	{
		// The path is filled first because the unique-name loop below builds candidate folders
		// from this field's text.
		setTextValue(R.id.editText_ProjectPath, ProjectManager.getInstance().getProjectsPath());

        // The extra parameter panel stays collapsed behind a "more" row until that row is tapped;
        // the tap hides the row and shows the panel.
        if(AppHelper.getConfig().hasMoreProjectParams())
        {
            View moreButton = rootView.findViewById(R.id.linearLayout_More);
            moreButton.setVisibility(View.VISIBLE);
            moreButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    setViewVisibility(R.id.linearLayout_More, View.GONE);
                    setViewVisibility(R.id.linearLayout_MoreParam, View.VISIBLE);
                }
            });

            // When editing an existing project, the panel opens at once with no tap needed.
            if(this.existingProjectMode)
            {
                setViewVisibility(R.id.linearLayout_More, View.GONE);
                setViewVisibility(R.id.linearLayout_MoreParam, View.VISIBLE);
            }
        }

        {
            CustomTextViewLayoutSelect viewSelectLengthUnit = (CustomTextViewLayoutSelect) rootView.findViewById(R.id.layoutSelect_Length_Unit);
            viewSelectLengthUnit.clearItems();
            // Every UnitType constant is listed under its getValue id, so getLengthUnit can map
            // the selected id back with UnitType.fromValue.
            for (UnitType unitType : UnitType.class.getEnumConstants())
            {
                viewSelectLengthUnit.addLabelWithId(unitType.getDisplayName(), unitType.getValue());
            }
            viewSelectLengthUnit.selectById(ProjectManager.getInstance().getLengthUnit().getValue());
        }

        {
            CustomTextViewLayoutSelect viewSelectAngleFormat = (CustomTextViewLayoutSelect) rootView.findViewById(R.id.layoutSelect_Angle_Format);
            viewSelectAngleFormat.clearItems();
            for(AngleFormat angleFormat : AngleFormat.class.getEnumConstants())
            {
                // Skips every format whose code is at or above the gon code when gon is hidden, so
                // this relies on those formats having the highest codes in AngleFormat.
                if (angleFormat.getCode() >= AngleFormat.FORMAT_ANGLE_G.getCode() && AppHelper.isGonFormatHidden())
                {
                    continue;
                }

                viewSelectAngleFormat.addLabelWithId(angleFormat.getFormatName(), angleFormat.getCode());
            }
            viewSelectAngleFormat.selectById(ProjectManager.getInstance().getAngleFormat().getCode());
        }

        {
            // Latitude and longitude offer only these four degree formats. The ids are AngleFormat
            // codes, which getLatLonFormat turns back with fromCode.
            CustomTextViewLayoutSelect viewSelectLatLonFormat = (CustomTextViewLayoutSelect) rootView.findViewById(R.id.layoutSelect_LatLon_Format);
            viewSelectLatLonFormat.clearItems();
            viewSelectLatLonFormat.addLabelWithId(AngleFormat.FORMAT_ANGLE_DECIMAL_DU.getFormatName(), AngleFormat.FORMAT_ANGLE_DECIMAL_DU.getCode());
            viewSelectLatLonFormat.addLabelWithId(AngleFormat.FORMAT_ANGLE_DU_FEN_MIAO_UNIT.getFormatName(), AngleFormat.FORMAT_ANGLE_DU_FEN_MIAO_UNIT.getCode());
            viewSelectLatLonFormat.addLabelWithId(AngleFormat.FORMAT_ANGLE_DU_FENMIAO.getFormatName(), AngleFormat.FORMAT_ANGLE_DU_FENMIAO.getCode());
            viewSelectLatLonFormat.addLabelWithId(AngleFormat.FORMAT_ANGLE_DU_FEN_MIAO_COLON.getFormatName(), AngleFormat.FORMAT_ANGLE_DU_FEN_MIAO_COLON.getCode());
            viewSelectLatLonFormat.selectById(ProjectManager.getInstance().getLatLonFormat().getCode());
        }

        {
            CustomTextViewLayoutSelectEdit editTextViewDefaultPointName = (CustomTextViewLayoutSelectEdit) rootView.findViewById(R.id.layoutSelectEdit_Default_Point_Name);
            // Preset names the user can pick from; acceptText then puts in the project's current
            // default, which may be none of these presets.
            editTextViewDefaultPointName.addValueArray(new String[]{"Pt1", "P1", "1", "Pt999", "P999", "999"});
            editTextViewDefaultPointName.acceptText(ProjectManager.getInstance().getDefaultPointName());
        }

        // The coordinate-system option shows only when the configuration enables new-project
        // options and the app is not in restricted mode. The template branch below and
        // setExistingProjectMode can still hide it afterwards.
        if(AppHelper.getConfig().showsNewProjectOptions() && !AppHelper.isRestrictedMode())
        {
            setViewVisibility(R.id.checkButtonCoordinateSystemParam, View.VISIBLE);
        }
        else
        {
            setViewVisibility(R.id.checkButtonCoordinateSystemParam, View.GONE);
        }
		
        if(!this.existingProjectMode)
        {
            // A ProjectName extra on the hosting activity's intent fixes the name and locks the
            // field. Without that extra, a date-based name is generated.
            String projectName = getActivity().getIntent().getStringExtra("ProjectName");
            if (projectName == null)
            {
                setTextValue(R.id.editText_ProjectName, TextUtil.formatDate("yyyyMMdd", Calendar.getInstance().getTime()));

                String filePath = TextUtil.format2("%s/%s", getTextValue(R.id.editText_ProjectPath), getTextValue(R.id.editText_ProjectName));
                File file = new File(filePath);
                // 名称已存在时追加序号
                for (int index = 0; file.exists(); ++index)
                {
                    // Each pass tries the next suffix: if D is taken, index 0 gives D_1, then D_2,
                    // and so on until no folder of that name exists under the path. The date is
                    // formatted again on every pass.
                    setTextValue(R.id.editText_ProjectName, TextUtil.format2("%s_%d", TextUtil.formatDate("yyyyMMdd", Calendar.getInstance().getTime()), index + 1));
                    filePath = TextUtil.format2("%s/%s", getTextValue(R.id.editText_ProjectPath), getTextValue(R.id.editText_ProjectName));
                    file = new File(filePath);
                }
            } else
            {
                setTextValue(R.id.editText_ProjectName, projectName);
                setViewEnabled(R.id.editText_ProjectName, false);
            }
            setTextValue(R.id.editText_Operator, ProjectManager.getInstance().getOperator());
            // The stored remark is filled in only for this one app id; other configurations leave
            // the remark field as the layout sets it.
            if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_FOR_GEO)
            {
                setTextValue(R.id.editText_Remark, ProjectManager.getInstance().getRemark());
            }
            setTextValue(R.id.editText_CreateTime, TextUtil.formatDate("yyyy-MM-dd HH:mm:ss", Calendar.getInstance().getTime()));

            this.requestFieldFocus(R.id.editText_ProjectName);


            // In template mode a selector lists the existing projects. Id -1 means "none"; any
            // other id is that project's index in getProjectList, which getSelectedProjectIndex
            // returns.
            if (AppHelper.getConfig().supportsProjectTemplate())
            {
                CustomTextViewLayoutSelect projectSelectView = (CustomTextViewLayoutSelect) rootView.findViewById(R.id.layoutSelect_Project);
                projectSelectView.addLabelWithId(getString(R.string.string_none), -1);

                ArrayList<FileEntry> fileList = ProjectManager.getInstance().getProjectList();
                for (int i = 0; i < fileList.size(); i++)
                {
                    projectSelectView.addLabelWithId(fileList.get(i).name, i);
                }

                projectSelectView.setOnItemSelectListener(new CustomTextViewLayoutSelect.OnItemSelectListener()
                {
                    @Override
                    public void onItemSelected(View view, String text, int id)
                    {
                        // Picking a template project hides the coordinate-system and code-library
                        // pickers. They show again only when "none" (-1) is selected.
                        setViewVisibility(R.id.layoutSelect_CoordSystem, (id == -1) ? View.VISIBLE : View.GONE);
                        setViewVisibility(R.id.layoutSelect_CodeLibrary, (id == -1) ? View.VISIBLE : View.GONE);

                    }
                });
                projectSelectView.selectById(-1);
                // The template selector shows only when at least one project exists.
                setViewVisibility(R.id.layoutSelect_Project, (fileList.size() > 0) ? View.VISIBLE : View.GONE);

                setClickListener(R.id.layoutSelect_CoordSystem, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // 坐标系管理
                        Intent intent = new Intent(getContext(), CoordinateSystemManageActivity.class);
                        intent.putExtra("NewProject", true);
                        // The result comes back in onActivityResult under case 1280, which stores
                        // the system type and its parameters.
                        getActivity().startActivityForResult(intent, 1280);
                    }
                });

                setClickListener(R.id.layoutSelect_CodeLibrary, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // 编码库文件管理页面
                        Intent intent = new Intent(AppHelper.appContext, EntityCodeFileManageActivity.class);

                        intent.putExtra("NewProject", true);
                        // The result comes back in onActivityResult under case 1276, which stores
                        // the chosen library index and shows its name.
                        getActivity().startActivityForResult(intent, 1276);
                    }
                });

                // In template mode the pickers above take the place of both check buttons, so the
                // isChecked queries report false for them while they are hidden.
                setViewVisibility(R.id.checkButtonCoordinateSystemParam, View.GONE);
                setViewVisibility(R.id.checkButtonCodeLibrary, View.GONE);

            }
            else
            {
                // These configurations never tick the coordinate-system option by default.
                if (AppHelper.getConfig() == AppId.APP_ID_PILING_SUNNAV || AppHelper.getConfig().skipsDefaultProjectParams() || AppHelper.getConfig() == AppId.APP_ID_SURVEY_ZX_KPL_SURVEY)
                {
                    setCheckedValue(R.id.checkButtonCoordinateSystemParam, false);
                }
                else
                {
                    // Otherwise the option is ticked only when the coordinate system index saved
                    // in SystemConfig does not resolve to a stored parameter set.
                    setCheckedValue(R.id.checkButtonCoordinateSystemParam, CoordinateSystemManager.getInstance().findParameterById(SystemConfig.getInstance().getCoordinateSystemIndex()) == null);
                }

                // The code-library option shows only if a current library exists. Since this
                // branch runs only without template support, its ticked state depends on the other
                // two configuration tests.
                if (CodeLibraryManager.getInstance().getCurrentLibrary() != null)
                {
                    setCheckedValue(R.id.checkButtonCodeLibrary, (!AppHelper.getConfig().supportsProjectTemplate() && AppHelper.getConfig() != AppId.APP_ID_SURVEY_ZX_KPL_SURVEY && !AppHelper.getConfig().skipsDefaultProjectParams()));
                    setViewVisibility(R.id.checkButtonCodeLibrary, View.VISIBLE);
                }
            }

            // 初始化基站改正参数
            if (BaseCorrectConfig.getInstance().hasCorrection() && !BaseCorrectConfig.getInstance().isApplyAllProject())
            {
                if(AppHelper.getConfig().showsNewProjectOptions() && !AppHelper.isRestrictedMode())
                {
                    setViewVisibility(R.id.checkButtonBaseCorrectParam, View.VISIBLE);
                }
                else
                {
                    setViewVisibility(R.id.checkButtonBaseCorrectParam, View.GONE);
                }

                CustomCheckButton viewState = (CustomCheckButton) rootView.findViewById(R.id.checkButtonBaseCorrectParam);
                viewState.setOnCheckedChangeListener(new CustomCheckButton.OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(Button buttonView, boolean isChecked)
                    {
                        // The correction detail list shows only while the option is ticked and the
                        // configuration enables new-project options.
                        setViewVisibility(R.id.linearLayout_CorrectParam, (AppHelper.getConfig().showsNewProjectOptions() && isChecked) ? View.VISIBLE : View.GONE);
                    }
                });


                if (!AppHelper.getConfig().supportsProjectTemplate())
                {
                    tagDateTime sDataTime = NumberParser.parseDateTime(BaseCorrectConfig.getInstance().displayTime);

                    Calendar now = Calendar.getInstance();
                    now.setTime(new Date(Calendar.getInstance().getTime().getTime()));

                    // Calendar.MONTH counts from zero, hence the +1. The option is pre-ticked when
                    // the correction's displayTime falls on today's month and day; the year is not
                    // compared.
                    viewState.setChecked(sDataTime.getMonth() == (now.get(Calendar.MONTH) + 1) && sDataTime.getDay() == now.get(Calendar.DAY_OF_MONTH));
                }
                else
                {
                    viewState.setChecked(false);
                }

                // The correction values are held in meters and are shown converted to the
                // project's length unit, so a 0.5 m north offset in feet shows about 1.64.
                UnitType projectLengthUnit = ProjectManager.getInstance().getLengthUnit();
                tagNEhCoord correctorValue = BaseCorrectConfig.getInstance().getCorrection();
                CustomTextViewListLayout linearLayoutCorrectParam = (CustomTextViewListLayout) this.rootView.findViewById(R.id.linearLayout_CorrectParam);
                linearLayoutCorrectParam.clearValues();
                linearLayoutCorrectParam.addTextView(AppHelper.getStringById(R.string.label_adjustment_time), BaseCorrectConfig.getInstance().displayTime);
                // The order of north and east follows the system-wide display setting, and height
                // always comes last.
                if (SystemConfig.getInstance().isDisplayNorthFirst())
                {
                    linearLayoutCorrectParam.addTextView(AppHelper.getStringById(R.string.label_adjustment_value_north), TextUtil.formatDouble(projectLengthUnit.fromMeters(correctorValue.getNorth())));
                    linearLayoutCorrectParam.addTextView(AppHelper.getStringById(R.string.label_adjustment_value_east), TextUtil.formatDouble(projectLengthUnit.fromMeters(correctorValue.getEast())));
                }
                else
                {
                    linearLayoutCorrectParam.addTextView(AppHelper.getStringById(R.string.label_adjustment_value_east), TextUtil.formatDouble(projectLengthUnit.fromMeters(correctorValue.getEast())));
                    linearLayoutCorrectParam.addTextView(AppHelper.getStringById(R.string.label_adjustment_value_north), TextUtil.formatDouble(projectLengthUnit.fromMeters(correctorValue.getNorth())));
                }
                linearLayoutCorrectParam.addTextView(AppHelper.getStringById(R.string.label_adjustment_value_height), TextUtil.formatDouble(projectLengthUnit.fromMeters(correctorValue.getHeight())));
            }
        }
        else
        {
            // An existing project skips all new-project defaults; setExistingProjectMode hides
            // those options and loads the open project's values.
            setExistingProjectMode(true);
        }
	}

    /**
     * Returns -1 before the view exists or when "none" is selected; otherwise it returns an index
     * into ProjectManager's project list.
     */
    public int getSelectedProjectIndex()
    {
        if(rootView == null)
        {
            return -1;
        }

        CustomTextViewLayoutSelect projectSelectView = (CustomTextViewLayoutSelect) rootView.findViewById(R.id.layoutSelect_Project);
        return projectSelectView.getSelectedId();
    }

    /**
     * onCreateView calls this again after inflation with the stored inputView, so the three text
     * fields get bound once the views exist.
     */
    @Override
	public void setInputView(CustomInputView view)
	{
		super.setInputView(view);
		
		this.bindInputView(R.id.editText_ProjectName, view);
		this.bindInputView(R.id.editText_Operator, view);
        this.bindInputView(R.id.editText_Remark, view);
    }

    /**
     * Holds the index returned by the code-library activity, or -1 if none was returned.
     */
    public int getCodeLibraryIndex()
	{
		return this.codeLibraryIndex;
	}

    // 是否启用基站改正参数
    public boolean isCorrectParamChecked()
    {
        if(rootView == null)
        {
            return false;
        }

        // A hidden option counts as off whatever its checked state is, because initViews hides it
        // when it does not apply.
        final CustomCheckButton viewCheckRadio = (CustomCheckButton) rootView.findViewById(R.id.checkButtonBaseCorrectParam);
        if (viewCheckRadio.getVisibility() != View.VISIBLE)
        {
            return false;
        }

        return viewCheckRadio.isChecked();
    }

    // 是否启用编码库
    public boolean isCodeLibraryChecked()
    {
        if(rootView == null)
        {
            return false;
        }

        // Same rule as the correction option: the ticked state counts only while the button is
        // visible.
        final CustomCheckButton viewCheckRadio = (CustomCheckButton) rootView.findViewById(R.id.checkButtonCodeLibrary);
        if (viewCheckRadio.getVisibility() != View.VISIBLE)
        {
            return false;
        }

        return viewCheckRadio.isChecked();
    }

    // 是否新建坐标系参数
    public boolean isCoordinateSystemParamChecked()
    {
        if(rootView == null)
        {
            return false;
        }

        // Hidden in existing-project mode, in template mode and under restricted configurations,
        // so in those cases this always returns false.
        final CustomCheckButton viewCheckRadio = (CustomCheckButton) rootView.findViewById(R.id.checkButtonCoordinateSystemParam);
        if (viewCheckRadio.getVisibility() != View.VISIBLE)
        {
            return false;
        }

        return viewCheckRadio.isChecked();
    }

    /**
     * The flag is stored even before inflation so that initViews can act on it; the view changes
     * are applied only once rootView exists.
     */
    public void setExistingProjectMode(boolean exist)
    {
        this.existingProjectMode = exist;

        if(rootView == null)
        {
            return;
        }

        // The path of an open project cannot be changed, while a new project's path stays
        // editable.
        setViewEnabled(R.id.editText_ProjectPath, !exist);
        if(exist)
        {
            // Existing-project mode hides every creation-only option and the correction details,
            // so the isChecked queries return false.
            setViewVisibility(R.id.checkButtonCoordinateSystemParam, View.GONE);
            setViewVisibility(R.id.layoutSelect_Project, View.GONE);
            setViewVisibility(R.id.layoutSelect_CoordSystem, View.GONE);
            setViewVisibility(R.id.checkButtonCoordinateSystemParam, View.GONE);
            setViewVisibility(R.id.checkButtonCodeLibrary, View.GONE);
            setViewVisibility(R.id.checkButtonBaseCorrectParam, View.GONE);
            setViewVisibility(R.id.linearLayout_CorrectParam, View.GONE);

            // Fills the fields from the open project, replacing any generated name and creation
            // time.
            setTextValue(R.id.editText_ProjectName, ProjectManager.getInstance().getOpenProjectName());
            setTextValue(R.id.editText_Operator, ProjectManager.getInstance().getOperator());
            setTextValue(R.id.editText_Remark, ProjectManager.getInstance().getRemark());
            setTextValue(R.id.editText_CreateTime, ProjectManager.getInstance().getCreateDateTime());
            setTextValue(R.id.layoutSelectEdit_Default_Point_Name, ProjectManager.getInstance().getDefaultPointName());
        }
    }

    // 检查是否能新建/更新项目，允许更改项目的信息
    public boolean validateProjectInput()
    {
        // The checks run in order: illegal characters, empty name, path existence for a new
        // project, then an unchanged name for an existing one, and finally whether the name is
        // free. The first failure calls resetField with its message.
        String filePath = getTextValue(R.id.editText_ProjectPath);
        String projectName = getTextValue(R.id.editText_ProjectName).trim();
        if (TextUtil.containsIllegalChar(projectName))
        {
            resetField(R.string.string_prompt_name_error);
            return false;
        }
        if (projectName.equals(""))
        {
            resetField(R.string.string_prompt_input_name_null);
            return false;
        }

        // 判断路径是否存在
        if (!this.existingProjectMode && !new File(filePath).exists())
        {
            resetField(R.string.string_prompt_project_path_null);
            return false;
        }
        else if (this.existingProjectMode && ProjectManager.getInstance().getOpenProjectName().equalsIgnoreCase(projectName))
        {
            return true;
        }
        else
        {
            // A new project or a renamed one must not collide with an existing folder under the
            // same path.
            String newPath = filePath + "/" + projectName;
            if (new File(newPath).exists())
            {
                resetField(R.string.string_prompt_project_name_exist);
                return false;
            }
        }

        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only the low 16 bits are compared, so a request code that arrives with higher bits set
        // still matches its case.
        switch(requestCode & 0xFFFF)
        {
            case 1280:

                // Both child activities report a usable result with code 998 and a non-null
                // intent; anything else leaves the stored choices as they were.
                if ((resultCode == 998) && (data != null))
                {
                    // A missing CoordinateSystemType extra counts as a local system.
                    coordinateSystemType = SystemType.fromCode(data.getIntExtra("CoordinateSystemType", SystemType.SYSTEM_TYPE_LOCAL.getCode()));
                    if (SystemType.SYSTEM_TYPE_LOCAL == coordinateSystemType)
                    {
                        String parameterString = data.getStringExtra("CoordinateSystemParameter");
                        if (parameterString != null && !parameterString.isEmpty())
                        {
                            // The parameter object is created on first use and then refilled in
                            // place on later results.
                            if (null == this.coordinateSystemParameter)
                            {
                                this.coordinateSystemParameter = new tagCoordinateSystemParameter();
                            }
                            this.coordinateSystemParameter.fromString(parameterString);

                            setTextValue(R.id.layoutSelect_CoordSystem, this.coordinateSystemParameter.getName());
                        }
                    }
                    else if (SystemType.SYSTEM_TYPE_RTCM == coordinateSystemType)
                    {
                        // An RTCM system carries no local parameters, so the parameters are
                        // cleared and a fixed label is shown instead.
                        coordinateSystemParameter = null;
                        setTextValue(R.id.layoutSelect_CoordSystem, this.getContext().getString(R.string.string_coordinate_system_type_rtcm1021_1027));
                    }
                }

                break;

            case 1276:
                if ((resultCode == 998) && (data != null))
                {
                    codeLibraryIndex = data.getIntExtra("SelectIndex", -1);

                    // An index with no library behind it, such as -1, clears the shown name, but
                    // the index is kept in codeLibraryIndex anyway.
                    CodeLibrary codeLibrary = CodeLibraryManager.getInstance().getLibrary(codeLibraryIndex);
                    if(codeLibrary != null)
                    {
                        setTextValue(R.id.layoutSelect_CodeLibrary, codeLibrary.name);
                    }
                    else
                    {
                        setTextValue(R.id.layoutSelect_CodeLibrary, "");
                    }
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            Bundle savedInstanceState)
	{
        // The inflated view is reused when the fragment's view is created again, so the values
        // already entered survive and initViews does not run twice.
        if (rootView != null)
        {
            return rootView;
        }

		rootView = inflater.inflate(R.layout.layout_project_basic_info, container, false);

		// initViews must run after inflation because every step looks up widgets in rootView; the
		// input view is bound only after that.
		this.initViews();
		
		this.setInputView(this.inputView);
		
		return rootView;
	}

	@Override
	public boolean isInputValid()
	{
		// Always reports valid; the real checks of name and path are done in validateProjectInput.
		return true;
	}

	@Override
	public void loadData()
	{

	}

	/**
	 * Before inflation this returns the project's current format; afterwards it maps the selected
	 * id back through AngleFormat.fromCode.
	 */
	public AngleFormat getAngleFormat()
    {
        if(rootView == null)
        {
            return ProjectManager.getInstance().getAngleFormat();
        }

        CustomTextViewLayoutSelect viewSelectAngleFormat = (CustomTextViewLayoutSelect) rootView.findViewById(R.id.layoutSelect_Angle_Format);
        return AngleFormat.fromCode(viewSelectAngleFormat.getSelectedId());
    }

    public tagCoordinateSystemParameter getCoordinateSystemParameter()
	{
	    return coordinateSystemParameter;
	}

    public SystemType getCoordinateSystemType()
    {
        return coordinateSystemType;
    }

    @Override
	public String getTitle()
	{
		return AppHelper.getStringById(R.string.label_info);
	}

	public String getCreateTime()
	{
		return getTextValue(R.id.editText_CreateTime);
	}

	/**
	 * Returns the text in the editable selector, which may be a typed value and not one of the
	 * presets.
	 */
	public String getDefaultPointName()
	{
		return getTextValue(R.id.layoutSelectEdit_Default_Point_Name);
	}

	/**
	 * Same fallback as getAngleFormat, but it reads the latitude and longitude selector.
	 */
	public AngleFormat getLatLonFormat()
    {
        if(rootView == null)
        {
            return ProjectManager.getInstance().getLatLonFormat();
        }

        CustomTextViewLayoutSelect viewSelectAngleFormat = (CustomTextViewLayoutSelect) rootView.findViewById(R.id.layoutSelect_LatLon_Format);
        return AngleFormat.fromCode(viewSelectAngleFormat.getSelectedId());
    }

    /**
     * Falls back to the project's unit before inflation; otherwise it maps the selected id back
     * with UnitType.fromValue.
     */
    public UnitType getLengthUnit()
	{
        if(rootView == null)
        {
            return ProjectManager.getInstance().getLengthUnit();
        }

        CustomTextViewLayoutSelect viewSelectLengthUnit = (CustomTextViewLayoutSelect) rootView.findViewById(R.id.layoutSelect_Length_Unit);
        return UnitType.fromValue(viewSelectLengthUnit.getSelectedId());

	}

	public String getOperator()
	{
		return getTextValue(R.id.editText_Operator);
	}

	public String getProjectName()
	{
		// Trimmed in the same way as in validateProjectInput, so the name that was checked is the
		// name returned.
		return getTextValue(R.id.editText_ProjectName).trim();
	}

	public String getProjectPath()
	{
		return getTextValue(R.id.editText_ProjectPath);
	}

	public String getRemark()
	{
		return getTextValue(R.id.editText_Remark);
	}


}
