/*
 * Keeps the list of control points used to calculate local transformation parameters and shows it
 * in a grid whose column order follows the north-first display setting. Points are loaded from and
 * saved back to a ControlPointListEditor, which also runs the datum, horizontal and vertical
 * calculations and returns a residual for each point. Pressing calculate opens the settings screen
 * first; its result starts the calculation and the result screen, and accepting that result writes
 * the parameters to the raw data log and stores them in the coordinate system manager. Import and
 * export run on worker threads and report back through numbered messages on a main-thread handler.
 * Leaving the screen saves the point list.
 */
package com.melvilor.setting.correct;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.base.AngleFormat;
import com.melvilor.base.AppHelper;
import com.melvilor.base.AppId;
import com.melvilor.base.CommonGridListBaseActivity;
import com.melvilor.base.TextFileAccess;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.custom.PointListAdapter2;
import com.melvilor.base.widget.CustomLabelLayout;
import com.melvilor.base.widget.CustomWaittingLayout;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.cloud.FunctionType;
import com.melvilor.cloud.ShareDataUploadActivity;
import com.melvilor.coordconvert.DatumType;
import com.melvilor.coordconvert.HorizontalTransformType;
import com.melvilor.coordconvert.ProjectType;
import com.melvilor.coordconvert.VerticalTransformType;
import com.melvilor.coordconvert.tagControlPointItem;
import com.melvilor.coordconvert.tagCoordinateSystemParameter;
import com.melvilor.coordconvert.tagCorrectParameter;
import com.melvilor.coordconvert.tagDatumTransformParameter;
import com.melvilor.coordconvert.tagHorizontalTransformParameter;
import com.melvilor.coordconvert.tagVerticalBalancingParameter;
import com.melvilor.coordconvert.tagVerticalTransformParameter;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.config.ConvertConfig;
import com.melvilor.project.data.RawDataWriter;
import com.melvilor.project.format.ControlPointFormat;
import com.melvilor.project.format.DataFormatExportActivity;
import com.melvilor.project.format.DataFormatExportActivityV2;
import com.melvilor.project.format.DataFormatImportActivityV2;
import com.melvilor.project.format.DataFormatImportActivityV2;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.setting.coordsystem.EditCoordinateSystemActivity;
import com.melvilor.setting.coordsystem.EditCoordinateSystemParamItemActivity;
import com.melvilor.setting.coordsystem.SystemType;
import com.melvilor.software.settings.SystemConfig;

import app.event.LevelEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class TransformParameterActivity extends CommonGridListBaseActivity implements CoordSystemManager2.CoordinateSystemListener
{
	/**
	 * Working copy of the points shown in the grid. The adapter is bound to this same list, so
	 * each change is followed by refreshList. It is copied into calculator before each
	 * calculation, before the preview and on finish.
	 */
	ArrayList<tagControlPointItem>	controlPoints = new ArrayList<tagControlPointItem>();
	
	/**
	 * Holds points and parameters for the calculation. It is also handed by static field to the
	 * preview and result screens, so those screens work on this same instance.
	 */
	private ControlPointListEditor calculator = new ControlPointListEditor();
	/**
	 * Set once a calculation finishes and cleared when the result is saved or declined. While it
	 * is set and the list is not empty, finish asks whether to apply the result instead of
	 * closing.
	 */
	private boolean calculated = false;
	
	/**
	 * Makes the central meridian warning in confirmSelection appear only once per activity
	 * instance, so a second calculate press goes ahead even if the mismatch remains.
	 */
	private boolean centralMeridianPrompted = false;
	
	//消息逻辑
	private Handler messageHandler  = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message codes: 1 shows the waiting overlay, 2 hides it and closes the screen, 3
			// updates the progress label, 5 and 6 end an import, 7 and 8 end an export. Worker
			// threads send these so that all view changes happen on the thread that owns the
			// handler.
			switch (msg.what) {
			case 1:
				setViewEnabled(R.id.linearLayout_DisplayMode, false);
				((CustomWaittingLayout) findViewById(R.id.waittingLayout)).setLabel(getString(R.string.toast_wait));
				((CustomWaittingLayout) findViewById(R.id.waittingLayout)).setVisibility(View.VISIBLE);
				break;
			case 2:
				setViewEnabled(R.id.linearLayout_DisplayMode, true);
				((CustomWaittingLayout) findViewById(R.id.waittingLayout)).setVisibility(View.GONE);
				// The overlay is hidden before this call because finish returns early while the
				// overlay is visible.
				finish();
				break;
			case 3:
				((CustomWaittingLayout) findViewById(R.id.waittingLayout)).setLabel(TextUtil.format2("%s%d", getString(R.string.toast_wait), msg.getData().getInt("Progress")) + "%");
				break;
			case 5:
				setViewEnabled(R.id.linearLayout_DisplayMode, true);
				((CustomWaittingLayout) findViewById(R.id.waittingLayout)).setVisibility(View.GONE);
				// The import thread posted the list replacement before sending this message, so
				// this refresh shows the imported points.
				refreshList();
				// In the K_PAD configuration, a successful import goes straight into a calculation
				// with no retained groups instead of only reporting success.
				if(AppHelper.getConfig() == AppId.APP_ID_SURVEY_K_PAD)
				{
					calculateAndShowResult(false, false, false);
				}
				else
				{
					clearTextById(R.string.string_prompt_import_file_succeed);
				}
				break;
			case 6:
				setViewEnabled(R.id.linearLayout_DisplayMode, true);
				clearTextById(R.string.note_import_fail);
				((CustomWaittingLayout) findViewById(R.id.waittingLayout)).setVisibility(View.GONE);
				break;
			case 7:
				setViewEnabled(R.id.linearLayout_DisplayMode, true);
				clearTextById(R.string.string_prompt_export_file_succeed);
				((CustomWaittingLayout) findViewById(R.id.waittingLayout)).setVisibility(View.GONE);
				break;
			case 8:
				setViewEnabled(R.id.linearLayout_DisplayMode, true);
				clearTextById(R.string.string_prompt_export_file_failed);
				((CustomWaittingLayout) findViewById(R.id.waittingLayout)).setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Shown by finish while a calculation result is pending. Accepting saves the result and clears
	 * the flag but leaves the screen open. Declining clears the flag and calls finish again, which
	 * now gets past the pending-result check.
	 */
	private void showApplyCalculatedDialog()
	{
		MessageDialog dialog = new MessageDialog(this, R.string.string_prompt, R.string.string_prompt_message_apply_calculated_parameter, R.string.button_ok,
				R.string.button_cancel);
		dialog.setListener(new MessageDialog.OnButtonClickListener() {
			@Override
			public void onPositiveClick(View v, DialogInterface dlg, int which) {

				saveCalculatedParameter();
				calculated = false;
			}
			@Override
			public void onNegativeClick(View v, DialogInterface dlg, int which) {

				calculated = false;
				finish();
			}
		});
		dialog.show();
	}
	
	/**
	 * The three flags tell the calculation which parameter groups to keep from the current system.
	 * They are passed on unchanged to the result screen, even when the datum step below forces
	 * seven-parameter retention for the calculation itself.
	 */
	private void calculateAndShowResult(boolean bRetainSeven, boolean bRetainHorizontal, boolean bRetainVertical)
	{
		// Refills the calculator from the list and the current system parameters. If the system
		// has no parameters, the calculator keeps the points it already held.
		loadCalculatorFromSystem();

		// With no points, nothing is calculated and the calculated flag keeps its previous value.
		if (this.calculator.getPointCount() < 1)
		{
			clearTextById(R.string.string_prompt_control_point_empty);
    		return;
		}
		
		//计算初步校正参数
		this.calculator.setConvertConfig(ConvertConfig.getInstance());		
		
		// 七参数计算成功时按保留七参数计算
		boolean bCalcRetainSeven = bRetainSeven;
		// The datum step runs only when a datum type is set; its argument says whether a
		// horizontal transform is also configured. On success, the resulting parameter is stored
		// back and the later calculate keeps the seven parameters whatever bRetainSeven was.
		if((ConvertConfig.getInstance().getDatumType() != DatumType.TYPE_DATUM_NULL) && this.calculator.calculateDatumParameter(ConvertConfig.getInstance().getHorizontalType() != HorizontalTransformType.TYPE_HORIZONTAL_NULL))
		{
			this.calculator.setParameter(this.calculator.getParameter());
			bCalcRetainSeven = true;
		}

		// The combined step is skipped when neither a horizontal nor a vertical transform is
		// configured, so residuals then reflect only the datum result.
		if ((ConvertConfig.getInstance().getHorizontalType() != HorizontalTransformType.TYPE_HORIZONTAL_NULL) || (ConvertConfig.getInstance().getVerticalType() != VerticalTransformType.TYPE_VERTUCAL_NULL))
		{
	        this.calculator.calculate(bCalcRetainSeven, bRetainHorizontal, bRetainVertical);

		}
		
		// Residuals are computed even when no transformation step ran above.
		this.calculator.calculateResiduals();
		
    	// 更新控制点残差信息到列表区域
		tagControlPointItem item = new tagControlPointItem();
    	// Residuals are copied by index and bounded by the shorter of the two lists. This relies
    	// on the calculator holding the points in controlPoints order, as loadCalculatorFromSystem
    	// added them.
    	for (int i = 0; i < this.calculator.getPointCount() && i < controlPoints.size(); i++)
    	{
    		if (this.calculator.getPoint(i, item))
    		{
        		controlPoints.get(i).setHorizontalResidual(item.getHorizontalResidual());
        		controlPoints.get(i).setVerticalResidual(item.getVerticalResidual());
    		}
    	}
    	
    	refreshList();
    	calculated = true;
    	
    	//显示残差结果
    	TransformParameterResultActivity.calculator = calculator;
		
    	// The result screen reads the calculator through the static field set above. When it
    	// returns result code 100, onActivityResult saves the parameters.
    	Intent intent = new Intent();	
    	intent.setClass(this, TransformParameterResultActivity.class);
		intent.putExtra("RetainSeven", bRetainSeven);  
		intent.putExtra("RetainHorizontal", bRetainHorizontal);
		intent.putExtra("RetainVertical", bRetainVertical);	
		startActivityForResult(intent, R.id.button_Calculate);	
	}
	
	/**
	 * Passes the item as a string together with its position. onActivityResult parses the edited
	 * string and writes it back at that same position. Negative indexes are ignored.
	 */
	private void editControlPoint(int nIndex)
	{
		if (nIndex < 0)
		{
			return;
		}
		// The adapter is bound to controlPoints, so this is the same object as
		// controlPoints.get(nIndex).
		tagControlPointItem item = (tagControlPointItem) selectionManager.getItem(nIndex);

		Intent intent = new Intent();
		intent.putExtra("Position", nIndex);
		intent.putExtra("ControlPointItem", item.toString());
		intent.setClass(this, EditTransformParameterPointActivity.class);
		startActivityForResult(intent, R.id.button_Edit);	
	}	
	
	/**
	 * Called only from calculateAndShowResult. The points are added before the system parameters
	 * are set, so the calculator starts from the current list plus the current coordinate system.
	 */
	private void loadCalculatorFromSystem()
	{
		//从系统参数中读取参数
		tagCoordinateSystemParameter parameterCoordSystem = CoordSystemManager2.getInstance().getCoordinateSystemParameter();
		
		if (parameterCoordSystem == null)
		{
			return;
		}
		//更新控制点数据
		calculator.clearPoints();
		for (int i = 0; i < controlPoints.size(); i++)
		{
			calculator.addPoint(controlPoints.get(i));
		}
    	
		//更新初步校正参数
		calculator.setParameter(parameterCoordSystem);
	}
	
    /**
     * Writes the calculated parameters and the residual of each point to the raw data log, one
     * record per write. It then names the parameters and stores them as the current coordinate
     * system.
     */
    private void saveCalculatedParameter()
    {
    	tagCoordinateSystemParameter parameterLocalTransformation;
    	parameterLocalTransformation = calculator.getParameter();
    	
    	//记录转换参数计算结果
    	String strLine = TextUtil.format2("--Local Transformation\r\n");
    	
    	// The header goes out as its own record, before the parameter line below is built up.
    	RawDataWriter.getInstance().writeRawData(strLine);
    	
    	
    	//记录转换参数计算结果
    	strLine = TextUtil.format2("--  Similarity: Calculate=Yes,");
    	
    	//七参数
		tagDatumTransformParameter datumParameter;

		datumParameter = parameterLocalTransformation.getDatumParameter();
		
    	// Seven parameters are logged only for the two Bursa variants. Rotations are multiplied by
    	// 3600 and scale by 1e6 to match the (s) and ppm labels, so Rx 0.001 is written as 3.6 and
    	// a scale of 2.5e-6 as 2.5.
    	if (datumParameter.getType() == DatumType.TYPE_DATUM_BURSA || datumParameter.getType() == DatumType.TYPE_DATUM_BURSA_STRICT)
        {
    		strLine += TextUtil.format2("CalcSevenParam=Yes,\u0394X=%.10f,\u0394Y=%.10f,\u0394Z=%.10f,\u0394α(s)=%.10f,\u0394β(s)=%.10f,\u0394γ(s)=%.10f,Scale(ppm)%.10f,", 
					datumParameter.getDx(), 
					datumParameter.getDy(), 
					datumParameter.getDz(), 
					datumParameter.getRx() * 3600.0, 
					datumParameter.getRy() * 3600.0, 
					datumParameter.getRz() * 3600.0,
					datumParameter.getScale() * 1e6);
        }
        
		//四参数
		tagHorizontalTransformParameter horizontalParameter;

		horizontalParameter = parameterLocalTransformation.getHorizontalParameter();
		
    	// The horizontal group is logged whenever any horizontal type is set. Rotation is written
    	// in degree-minute-second form.
    	if (horizontalParameter.getType() != HorizontalTransformType.TYPE_HORIZONTAL_NULL)
        {
    		strLine += TextUtil.format2("CalcSlope=Yes,OriginX=%.4fm,OriginY=%.4fm,TransX=%.4fm,TransY=%.4fm,Rotation=%s,Scale=%.10f,", 
					horizontalParameter.getOriginNorth(),horizontalParameter.getOriginEast(),
					horizontalParameter.getNorthOffset(),horizontalParameter.getEastOffset(),
					AngleFormat.FORMAT_ANGLE_DU_FEN_MIAO_UNIT.formatWithMode(horizontalParameter.getRotation()),horizontalParameter.getScale());
        }
        
		//校正
		tagCorrectParameter correctParameter;
		correctParameter = parameterLocalTransformation.getCorrectParameter();
    	if (correctParameter.isValid())
        {
    		strLine += TextUtil.format2("CalcCorrectParam=Yes,TransX=%.4fm,TransY=%.4fm,TransZ=%.4fm,", 
					correctParameter.getNorth(),
					correctParameter.getEast(),correctParameter.getHeight());
        }
    	
    	//高程
		tagVerticalTransformParameter verticalParameter;

		verticalParameter = parameterLocalTransformation.getVerticalParameter();
		
    	// TGO mode writes the balancing origin, height offset and slopes. Any other mode that has
    	// a geoid file writes the same record with zeros. When neither case applies, the line has
    	// no trailing line break.
    	if (verticalParameter.getMode() == VerticalTransformType.TYPE_VERTUCAL_TGO)
        {
    		tagVerticalBalancingParameter verticalBalanceParameter = verticalParameter.getVerBalancing();
    		String grid = verticalParameter.getGeoidFile();// 格网文件
    		// Keeps only the file name, so "/sdcard/geoid/model.bin" becomes "model.bin". A path
    		// whose only slash is at index 0 is kept whole, because the test is > 0.
    		if (grid.lastIndexOf('/') > 0)
			{
    			grid = grid.substring(grid.lastIndexOf('/') + 1);
			}
    		
    		// Grid file mode 1 blanks the name, so the GN field is written empty.
    		if (parameterLocalTransformation.getProjectParameter().getGridFileMode() == 1)
    		{
    			grid = "";
    		}
    		
    		strLine += TextUtil.format2("VA,PV3,N %.4f,E %.4f,LZ%.4f,SO%.4f,SA%.4f,GN%s\r\n",
					verticalBalanceParameter.getOriginNorth(), verticalBalanceParameter.getOriginEast(), verticalBalanceParameter.getDh(), verticalBalanceParameter.getNorthSlope(), verticalBalanceParameter.getEastSlope(), grid);
        }
        else if (!verticalParameter.getGeoidFile().isEmpty())
        {				
    		String grid = verticalParameter.getGeoidFile();// 格网文件
    		
    		if (grid.lastIndexOf('/') > 0)
			{
    			grid = grid.substring(grid.lastIndexOf('/') + 1);
			}
    		
    		if (parameterLocalTransformation.getProjectParameter().getGridFileMode() == 1)
    		{
    			grid = "";
    		}
    		
    		strLine += TextUtil.format2("VA,PV3,N %.4f,E %.4f,LZ%.4f,SO%.4f,SA%.4f,GN%s\r\n",0.0, 0.0, 0.0, 0.0, 0.0, grid);
        }
    	
    	RawDataWriter.getInstance().writeRawData(strLine);
    	
    	
    	//保存各控制点残差值
    	for (int j = 0; j< calculator.getPointCount(); j++)
    	{
    		tagControlPointItem item = new tagControlPointItem();
    		calculator.getPoint(j, item);	//获取校正点残差值
        	
        	// Plane GNSS points log their global values as North/East/Height lengths. Other points
        	// log latitude and longitude in degree-minute-second form.
        	if (item.isPlaneGnss())
        	{
        		strLine =  TextUtil.format2("--  Control: ID=%s,Horz=%s,Vert=%s,ResidualX=%.4fm,ResidualY=%.4fm,ResidualZ=%.4fm,LocalX=%.4fm,LocalY=%.4fm,LocalZ=%.4f,", 
	        			item.getName(), 
	        			item.isHorizontalUsed() ? "Yes" : "No", 
	        			item.isVerticalUsed() ? "Yes" : "No",
	        			item.getHorizontalResidual(), item.getHorizontalResidual(), item.getVerticalResidual(),
	        			item.getLocalNorth(),
	        			item.getLocalEast(),
	        			item.getLocalHeight()
	        			);
	        	
	        	strLine += TextUtil.format2("North=%.4fm,East=%.4f,Height=%.4fm\r\n", item.getGlobalLatitude(),item.getGlobalLongitude(),item.getGlobalHeight());
        	}
        	else
        	{
        		strLine =  TextUtil.format2("--  Control: ID=%s,Horz=%s,Vert=%s,ResidualX=%.4fm,ResidualY=%.4fm,ResidualZ=%.4fm,LocalX=%.4fm,LocalY=%.4fm,LocalZ=%.4f,",
	        			item.getName(), 
	        			item.isHorizontalUsed() ? "Yes" : "No", 
	        			item.isVerticalUsed() ? "Yes" : "No",
	        			item.getHorizontalResidual(), item.getHorizontalResidual(), item.getVerticalResidual(),
	        			item.getLocalNorth(),
	        			item.getLocalEast(),
	        			item.getLocalHeight()
	        			);
	        	String strLatitude = AngleFormat.FORMAT_ANGLE_DU_FEN_MIAO_UNIT.formatWithMode(item.getGlobalLatitude());
	        	String strLongitude = AngleFormat.FORMAT_ANGLE_DU_FEN_MIAO_UNIT.formatWithMode(item.getGlobalLongitude());
	        	strLine += TextUtil.format2("Lat=%s,Lon=%s,Hgt=%.4fm\r\n",strLatitude,strLongitude,item.getGlobalHeight());
        	}
        	
        	RawDataWriter.getInstance().writeRawData(strLine);
    	}
    	
    	// 保存坐标系统
    	if (CoordSystemManager2.getInstance().getSystemType() == SystemType.SYSTEM_TYPE_LOCAL)
    	{
    		// 自定义坐标系统中,使用自定义系统名称
    		parameterLocalTransformation.setName(CoordSystemManager2.getInstance().getName());
    		
    		// K_PAD 程序模式 使用当前工程名称
    		if(AppHelper.getConfig() == AppId.APP_ID_SURVEY_K_PAD)
    		{
    			// In a local system the system's own name is kept, except in the K_PAD
    			// configuration, where the project name replaces it. Every other system type uses
    			// the project name.
    			parameterLocalTransformation.setName(ProjectManager.getInstance().getOpenProjectName());
    		}
    	}
    	else
    	{
    		// 使用当前工程名称
    		parameterLocalTransformation.setName(ProjectManager.getInstance().getOpenProjectName());
    	}
    	
		//高程
		tagVerticalTransformParameter verticalTransform;

		verticalTransform = parameterLocalTransformation.getVerticalParameter();

		// Strip mode is stored as plane mode in the saved parameters.
		if (verticalTransform.getMode() == VerticalTransformType.TYPE_VERTUCAL_STRIP)
		{
			verticalTransform.setMode(VerticalTransformType.TYPE_VERTUCAL_PLANE);
			parameterLocalTransformation.setVerticalParameter(verticalTransform);
		}    	
    	
    	// 保存校正参数到系统参数
    	CoordSystemManager2.getInstance().setCoordinateSystemParameter(parameterLocalTransformation);
    	// The parameter is set on the manager first, so this save persists the calculated values.
    	CoordSystemManager2.getInstance().save();
    }	
	
	@Override
	public ArrayList<String> getRowValues(int position)
	{
		// Positions outside the list yield an empty row rather than throwing.
		if (position < 0 || position >= getDataSize())
		{
			return new ArrayList<String>();
		}
		
		tagControlPointItem item = controlPoints.get(position);
		
		ArrayList<String> valueList = new ArrayList<String>();
		
		valueList.add(item.getName());
    	
		// Lengths are stored in meters and converted to the project length unit for display.
		UnitType unit = ProjectManager.getInstance().getLengthUnit();
		AngleFormat angleFormat = ProjectManager.getInstance().getAngleFormat();
		
    	// Column order here must match findTextViews, which branches on the same north-first
    	// setting.
    	if(SystemConfig.getInstance().isDisplayNorthFirst())
    	{
    		valueList.add(TextUtil.formatDouble(unit.fromMeters(item.getLocalNorth())));
    		valueList.add(TextUtil.formatDouble(unit.fromMeters(item.getLocalEast())));
    	}
    	else
    	{
    		valueList.add(TextUtil.formatDouble(unit.fromMeters(item.getLocalEast())));
    		valueList.add(TextUtil.formatDouble(unit.fromMeters(item.getLocalNorth())));
    	}
    	
    	valueList.add(TextUtil.formatDouble(unit.fromMeters(item.getLocalHeight())));
    	
    	// Plane GNSS points hold planar global coordinates, so they go through the length unit.
    	// Other points are geographic and use the directed angle format.
    	if (item.isPlaneGnss())
    	{
        	if(SystemConfig.getInstance().isDisplayNorthFirst())
        	{
        		valueList.add(TextUtil.formatDouble(unit.fromMeters(item.getGlobalLatitude())));
        		valueList.add(TextUtil.formatDouble(unit.fromMeters(item.getGlobalLongitude())));
        	}
        	else
        	{
        		valueList.add(TextUtil.formatDouble(unit.fromMeters(item.getGlobalLongitude())));
        		valueList.add(TextUtil.formatDouble(unit.fromMeters(item.getGlobalLatitude())));
        	}
    	}
		else
		{
			if(SystemConfig.getInstance().isDisplayNorthFirst())
			{
				valueList.add(angleFormat.formatDirected(item.getGlobalLatitude(), AngleFormat.AXIS_NORTH_SOUTH));
				valueList.add(angleFormat.formatDirected(item.getGlobalLongitude(), AngleFormat.AXIS_EAST_WEST));
			}
			else
			{
				valueList.add(angleFormat.formatDirected(item.getGlobalLongitude(), AngleFormat.AXIS_EAST_WEST));
				valueList.add(angleFormat.formatDirected(item.getGlobalLatitude(), AngleFormat.AXIS_NORTH_SOUTH));
			}
		}
		
    	valueList.add(TextUtil.formatDouble(unit.fromMeters(item.getGlobalHeight())));
    	valueList.add(TextUtil.formatDouble(unit.fromMeters(item.getHorizontalResidual())));
    	valueList.add(TextUtil.formatDouble(unit.fromMeters(item.getVerticalResidual())));

    	// Used flags are shown as text labels rather than 1/0.
    	valueList.add(item.isHorizontalUsed() ? getString(R.string.string_use) : getString(R.string.string_not_use));
    	valueList.add(item.isVerticalUsed() ? getString(R.string.string_use) : getString(R.string.string_not_use));
    	
    	return valueList;
	}
	
	@Override
	public void setWaitingVisible(boolean bVisible)
	{
		// true sends message 1. false sends message 2, which also closes the screen.
		messageHandler.sendEmptyMessage(bVisible ? 1: 2);
	}	
	
	@Override
	public void onActiveItemChanged(int rowIndex)
	{
		// In selection mode a tap toggles the row; otherwise it opens the point editor.
		if (selectionManager.isSelectionMode())
		{
			selectionManager.toggleSelection(rowIndex);
		}
		else
		{
			editControlPoint(rowIndex);
		}
	}

	@Override
	protected void setupAdapter()
	{
        shareEnabled = true;
        setTitleText(getString(R.string.string_calibrate_parameter));
        setVisibilityById(R.id.button_Import, View.VISIBLE);
        setVisibilityById(R.id.button_Export, View.VISIBLE);
        
        setTextById(R.id.button_OK, getString(R.string.button_calculate));

        CustomLabelLayout customLabel = (CustomLabelLayout) findViewById(R.id.labelList);
		customLabel.setRightBackground(R.drawable.icon_edit_display);
		// The preview copies the current list into the calculator without loading system
		// parameters and hands it over through a static field.
		customLabel.setOnRightClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//加载当前的输入数据
				calculator.clearPoints();
				for (int i = 0; i < controlPoints.size(); i++)
				{
					calculator.addPoint(controlPoints.get(i));
				}
				
				TransformParameterPreviewActivity.previewPoints = calculator;
				Intent intent = new Intent();
				intent.setClass(TransformParameterActivity.this, TransformParameterPreviewActivity.class);
				TransformParameterActivity.this.startActivity(intent);
			}
		});	
		
        // Registers for coordinate system callbacks; finish removes this listener.
        CoordSystemManager2.getInstance().setListener(this);        

		// Saved points are loaded into the calculator, then each is copied into a new item, so
		// controlPoints holds its own objects.
		calculator.loadPoints();
		
		controlPoints.clear();
		
    	for (int i = 0; i < calculator.getPointCount(); i++)
    	{
    		tagControlPointItem item = new tagControlPointItem();
        	calculator.getPoint(i, item);
        	controlPoints.add(item);
    	}

    	try
		{
    		// The adapter is created once and bound to controlPoints. Later loads clear and refill
    		// the same list, so the binding stays valid. If construction throws, the method
    		// returns before attaching the adapter or refreshing.
    		if(selectionManager == null)
        	{
        		selectionManager = new PointListAdapter2(this,this,controlPoints);	//与数据源绑定，并且设定在本对话框中绘制
        	}
        }
		catch (Exception e)
		{
			e.printStackTrace();
			return;
		}
		gridView.setAdapter(selectionManager);

		refreshList();
	}
	
	@Override
	protected void onAddItem()
	{
		// Tells the edit screen whether the list already holds a plane GNSS point.
		boolean bNearGNSS = false;
		for(int i = 0; i < controlPoints.size(); i++)
		{
			if(controlPoints.get(i).isPlaneGnss())
			{
				bNearGNSS = true;
				break;
			}
		}
		Intent intent = new Intent();
		intent.putExtra("PlaneGnss", bNearGNSS);
		intent.setClass(this, EditTransformParameterPointActivity.class);
		
		startActivityForResult(intent, R.id.button_Add);
	}
	
	@Override
	public void onDataChanged()
	{

	}
	
	@Override
	protected void deleteItem(int position)
	{
		// Position must be in range, since ArrayList.remove throws otherwise.
		controlPoints.remove(position);
		
		refreshList();
	}
	
	@Override
	public void onItemEdit()
	{
		int nSelectPosition = selectionManager.getSelectedPosition();
		if (nSelectPosition < 0)
		{
			return;
		}
		
		editControlPoint(nSelectPosition);
	}
	
	@Override
	protected void deleteItems(ArrayList<Integer> itemsPositions)
	{
		//从底下开始删除
		for (int i = itemsPositions.size() - 1; i >= 0; i--)
		{
			// intValue makes this call remove(int) by index; passing the Integer itself would call
			// remove(Object). Going from the end keeps earlier indexes valid: for positions [1,
			// 3], 3 is removed first, then 1.
			controlPoints.remove(itemsPositions.get(i).intValue());
		}
		
		refreshList();
	}
	
	@Override
	public void openItem(int index)
	{

	}	

	@Override
	public void finish()
	{
		// Leaving batch mode uses up this close request.
		if (clearBatchMode()) return;
		
		// A pending calculation result is offered for saving before the screen can close.
		if (calculated && controlPoints.size() > 0)
		{
			showApplyCalculatedDialog();

			return;
		}

		// While the waiting overlay is visible (import, export or message 1), close requests are
		// ignored.
		View layoutWaitting = super.findViewById(R.id.waittingLayout);
		if (null != layoutWaitting && View.VISIBLE == layoutWaitting.getVisibility())
		{
			return;
		}
		
		//关闭窗口前恢复系统数据
		calculator.clearPoints();
		for (int i = 0; i < controlPoints.size(); i++)
		{
			calculator.addPoint(controlPoints.get(i));
		}

		// Saving here is what setupAdapter reloads the next time the screen opens.
		calculator.savePoints();
		

		// The listener is cleared before the activity goes away.
		CoordSystemManager2.getInstance().setListener(null);
		super.finish();
	}	
	
	@Override
	public int getDataSize()
	{
		return controlPoints.size();
	}
	
	@Override
	public void toggleBatchMode()
	{  

	}	
	
	@Override
	protected void exportItems()
	{
		// An empty list is refused before any export screen opens.
		if (this.controlPoints.size() < 1)
		{
			clearTextById(R.string.string_prompt_control_point_empty);
    		return;
		}
		
		ArrayList<tagControlPointItem> exportPoints = new ArrayList<tagControlPointItem>();
    	
    	// The format singleton gets its own copy of the list.
    	exportPoints.addAll(controlPoints);
		ControlPointFormat.getInstance().setControlPoints(exportPoints);
		
		Intent intent = new Intent();	
		// The export screen receives the format type code of the control point format.
		intent.putExtra("DataFormatType", ControlPointFormat.getInstance().getFormatType().getCode());
		if(AppHelper.getConfig().isNotMiniSurvey())
		{
			intent.setClass(this,DataFormatExportActivityV2.class);
		}
		else
		{
			intent.setClass(this,DataFormatExportActivity.class);
		}
		startActivityForResult(intent, R.id.button_Export);
	}

	@Override
	protected void importItems()
	{
		Intent intent = new Intent();	
		intent.putExtra("DataFormatType", ControlPointFormat.getInstance().getFormatType().getCode());
		if(AppHelper.getConfig().isNotMiniSurvey())
		{
			intent.setClass(this,DataFormatImportActivityV2.class);
		}
		else
		{
			intent.setClass(this,DataFormatImportActivityV2.class);
		}
		startActivityForResult(intent, R.id.button_Import);
	}

	@Override
	protected void confirmSelection()
	{
		if (this.controlPoints.size() < 1)
		{
			clearTextById(R.string.string_prompt_control_point_empty);
    		return;
		}

		//判断是否存在Plane点
		boolean bPlanePoint = false;
		double dAverageLongitude = 0;
		for (int i = 0; i < controlPoints.size(); i++)
		{
			tagControlPointItem item = controlPoints.get(i);
			
			if (item.isPlaneGnss())
			{
				bPlanePoint = true;	
			}
			else
			{
				// This divides by the total count. The prompt below requires no plane points, so
				// in that case every point contributes and the sum is the true mean.
				dAverageLongitude += item.getGlobalLongitude() / controlPoints.size();
			}
		}
		
		
		// Example: central meridian 117 with points averaging 120.5 gives a difference of 3.5,
		// which is over 3, so a transverse Mercator, UTM or Gauss projection triggers the prompt.
		if (!centralMeridianPrompted && !bPlanePoint &&
				Math.abs(CoordSystemManager2.getInstance().getProjectParameter().getCentralMeridian() - dAverageLongitude) > 3.0 &&
				(ProjectType.PRJ_UTM == CoordSystemManager2.getInstance().getProjectParameter().getProjectType() 
				|| ProjectType.PRJ_TRANSVERSE_MERCATOR == CoordSystemManager2.getInstance().getProjectParameter().getProjectType() 
				|| ProjectType.PRJ_TRANSVERSE_MERCATOR_SOUTH == CoordSystemManager2.getInstance().getProjectParameter().getProjectType()
				|| ProjectType.ProjectType_Gauss_3 == CoordSystemManager2.getInstance().getProjectParameter().getProjectType()
				|| ProjectType.ProjectType_Gauss_6 == CoordSystemManager2.getInstance().getProjectParameter().getProjectType()))
		{
			AppHelper.showToast(AppHelper.getStringById(R.string.string_prompt_setting_central_meridian));
			centralMeridianPrompted = true;
			
			Intent intent = new Intent();
	    	// The full editor opens with no extras. Otherwise the item editor is opened on the
	    	// projection fragment with the current projection parameters as a string.
	    	if (AppHelper.getConfig().useFullCoordinateSystemEditor())
	    	{
				intent.setClass(AppHelper.currentActivity, EditCoordinateSystemActivity.class);
	    	}
	    	else
	    	{
		    	intent.putExtra("EditProjectParameter", true);
				intent.putExtra("FragmentType", 1);
				intent.putExtra("ProjectParameter", CoordSystemManager2.getInstance().getProjectParameter().toString());
				intent.setClass(AppHelper.currentActivity, EditCoordinateSystemParamItemActivity.class);
	    	}
	    	AppHelper.startActivity(intent);	
	    	
			// No calculation starts on this press; the next press skips the prompt.
			return;
		}
		
		
		// The calculator gets the current list before the settings screen opens.
		this.calculator.clearPoints();
		
		for (int i = 0; i < controlPoints.size(); i++)
		{
			calculator.addPoint(controlPoints.get(i));
		}
		
		Intent intent = new Intent();	
		intent.setClass(this, TransformParameterSettingActivity.class);
		intent.putExtra("PlaneGnss", bPlanePoint);
		
		int nPointCount = 0;
		int nPointCountH = 0;
		int nPointCountV = 0;
		// Counts exclude plane GNSS points, and a point with both flags counts in all three. For
		// example, 4 points with 3 horizontal, 2 vertical and 2 both give 3, 2 and 2.
		for (int i = 0; i < controlPoints.size(); i++)
		{
			tagControlPointItem item = controlPoints.get(i);
			
			if (item.isPlaneGnss())
			{
				continue;
			}
			
			if (item.isHorizontalUsed()) nPointCountH++;
			
			if (item.isVerticalUsed()) nPointCountV++;
			
			if (item.isHorizontalUsed() && item.isVerticalUsed()) nPointCount++;
		}		
		
		intent.putExtra("PlanePointCount", nPointCountH);
		intent.putExtra("HeightPointCount", nPointCountV);
		intent.putExtra("PointCount", nPointCount);
		
		// A result of 998 from this screen starts calculateAndShowResult with the retain flags it
		// returns.
		startActivityForResult(intent, R.id.button_Setting);
	}
	
	@Override
	protected void shareItems()
	{
		ArrayList<Integer> itemsPositions = selectionManager.getSelectedPositions();
		
		String strSharePath = "";
		//拼装分享的内容
		String strSharedContent = "";
		for (int i = 0; i < itemsPositions.size(); i++)
		{
			// The length check runs before each point is appended. Once the text passes 256
			// characters, a cache path named by the MD5 of that partial text is set and the loop
			// stops. If the limit is first crossed by the last point, no file is made and the
			// whole text is shared.
			if (strSharedContent.length() > 256)
			{
				String strMd5 = TextUtil.md5Hex(strSharedContent);
				strSharePath = TextUtil.format2("%s/%s", ProjectManager.getInstance().getCachePath(), strMd5);
				
				break;
			}
			
			tagControlPointItem controlPoint = controlPoints.get(itemsPositions.get(i).intValue());
			
			String strContent;
			//分享文本文件格式
			if (controlPoint.isPlaneGnss())
			{
				// Plane GNSS records carry a flag of 1 as the second field and four decimals.
				// Geographic records have no flag field and use ten decimals for latitude and
				// longitude.
				strContent = TextUtil.format2("%s,%d,%.4f,%.4f,%.4f,%.4f,%.4f,%.4f,%d,%d", 
					controlPoint.getName(),
					controlPoint.isPlaneGnss() ? 1 : 0, 
					controlPoint.getLocalNorth(),controlPoint.getLocalEast(),
					controlPoint.getLocalHeight(),			
					controlPoint.getGlobalLatitude(),controlPoint.getGlobalLongitude(),
					controlPoint.getGlobalHeight(), 
					controlPoint.isHorizontalUsed() ? 1 : 0,
					controlPoint.isVerticalUsed() ? 1 : 0			
					);
			}
			else
			{
				strContent = TextUtil.format2("%s,%.4f,%.4f,%.4f,%.10f,%.10f,%.4f,%d,%d", 
					controlPoint.getName(),
					controlPoint.getLocalNorth(),controlPoint.getLocalEast(),
					controlPoint.getLocalHeight(),			
					controlPoint.getGlobalLatitude(),controlPoint.getGlobalLongitude(),
					controlPoint.getGlobalHeight(), 
					controlPoint.isHorizontalUsed() ? 1 : 0,
					controlPoint.isVerticalUsed() ? 1 : 0			
					);
			}
			if(!strSharedContent.isEmpty())
			{
				strSharedContent += "\r\n";
			}
			strSharedContent += strContent;
		}
		
		// The file gets every selected point, one per line. The shared text gets two "......"
		// lines marking that it was cut short.
		if(strSharePath.length() > 0)
		{
			TextFileAccess writeTextFile = new TextFileAccess(strSharePath);
			if(writeTextFile.openForWrite())
			{
				strSharedContent += "\r\n......\r\n......";
				
				for (int i = 0; i < itemsPositions.size(); i++)
				{
					tagControlPointItem controlPoint = controlPoints.get(itemsPositions.get(i).intValue());
					
					String strContent;
					//分享文本文件格式
					if (controlPoint.isPlaneGnss())
					{
						strContent = TextUtil.format2("%s,%d,%.4f,%.4f,%.4f,%.4f,%.4f,%.4f,%d,%d\r\n", 
							controlPoint.getName(),
							controlPoint.isPlaneGnss() ? 1 : 0, 
							controlPoint.getLocalNorth(),controlPoint.getLocalEast(),
							controlPoint.getLocalHeight(),			
							controlPoint.getGlobalLatitude(),controlPoint.getGlobalLongitude(),
							controlPoint.getGlobalHeight(), 
							controlPoint.isHorizontalUsed() ? 1 : 0,
							controlPoint.isVerticalUsed() ? 1 : 0			
							);
					}
					else
					{
						strContent = TextUtil.format2("%s,%.4f,%.4f,%.4f,%.10f,%.10f,%.4f,%d,%d\r\n", 
							controlPoint.getName(),
							controlPoint.getLocalNorth(),controlPoint.getLocalEast(),
							controlPoint.getLocalHeight(),			
							controlPoint.getGlobalLatitude(),controlPoint.getGlobalLongitude(),
							controlPoint.getGlobalHeight(), 
							controlPoint.isHorizontalUsed() ? 1 : 0,
							controlPoint.isVerticalUsed() ? 1 : 0			
							);
					}

					writeTextFile.writeString(strContent);
				}
			
				writeTextFile.closeStreams();
			}
			else
			{
				// If the file cannot be opened, the path is cleared and only the shortened text is
				// shared.
				strSharePath = "";
			}
		}

		Intent intent = new Intent();
		intent.setClass(this, ShareDataUploadActivity.class);
		intent.putExtra("ShareFunctionType", FunctionType.TYPE_FUNCTION_CONTROL_POINT_LIST.getCode());
		intent.putExtra("ShareContent", strSharedContent);
		if(strSharePath.length() > 0)
		{
			intent.putExtra("ShareFilePath", strSharePath);
		}
		
		startActivityForResult(intent, R.id.button_Share);
	}

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// The result screen returns 100 to save. Any other code only refreshes the residuals
		// shown.
		if (requestCode == R.id.button_Calculate)
		{
	    	refreshList();
	    	
			//保存校正参数
			if (100 == resultCode)
			{
				saveCalculatedParameter();
				calculated = false;
				
				return;
			}
		}
		else if (requestCode == R.id.button_Setting)
		{	
			// A missing data intent means no parameter group is retained.
			if (998 == resultCode)
			{
				calculateAndShowResult(data == null ? false : data.getBooleanExtra("RetainSeven", false)
						, data == null ? false : data.getBooleanExtra("RetainHorizontal", false)
						, data == null ? false : data.getBooleanExtra("RetainVertical", false));

				return;
			}
		}	
		else if(998 == resultCode  && data != null)
		{
			// The remaining results are handled only with code 998 and non-null data. The mask
			// keeps the low 16 bits, so 0x100EA matches 234.
			int nShortRequestCode = requestCode & 0xFFFF;
			if(nShortRequestCode == 234)
			{
		    	final int formatKeyId = data.getIntExtra("FormatKeyId", -1);
		    	final String strFileName = data.getStringExtra("RootPath");
		    	
				Thread thread = new Thread(new Runnable()
		    	{
	            	@Override
					public void run()
		            {
	            		// Runs on the worker thread; the overlay is shown through the handler
	            		// first.
	            		messageHandler.sendEmptyMessage(1);
	            		
	            		ControlPointFormat.getInstance().loadFile(formatKeyId, strFileName);
	            		
	            		final ArrayList<tagControlPointItem> importedPoints = ControlPointFormat.getInstance().getControlPoints();

	            		// The list is replaced on the main thread before message 5 or 6 is handled, so
	            		// the refresh on the main thread sees the imported points.
	            		messageHandler.post(new Runnable()
	            		{
	            			@Override
	            			public void run()
	            			{
	            				controlPoints.clear();
	            				controlPoints.addAll(importedPoints);
	            			}
	            		});

	            		// An import that yields no points still replaces the list with the empty
	            		// result and reports failure.
	            		messageHandler.sendEmptyMessage(importedPoints.size() > 0 ? 5 : 6);
		            }
		    	});
		    	thread.start();
			}
			else if(nShortRequestCode == 225)
			{			
		    	final int formatKeyId = data.getIntExtra("FormatKeyId", -1);
		    	final String strFileName = data.getStringExtra("RootPath");
		    	
				Thread thread = new Thread(new Runnable()
		    	{
	            	@Override
					public void run()
		            {
	            		messageHandler.sendEmptyMessage(1);
	            		
	            		// The copy of the list is taken on the worker thread, then checked and
	            		// written by the format singleton; the outcome selects message 7 or 8.
	            		ArrayList<tagControlPointItem> exportPoints = new ArrayList<tagControlPointItem>();
	            		exportPoints.addAll(controlPoints);
	            		ControlPointFormat.getInstance().setControlPoints(exportPoints);
	            		boolean ret = ControlPointFormat.getInstance().checkValue(formatKeyId, strFileName);
	            		messageHandler.sendEmptyMessage(ret ? 7 : 8);
		            }
		    	});
		    	thread.start();
			}
			else if (requestCode == R.id.button_Add)
			{
				// Add and edit results reach this code only through the 998 branch above. The new
				// point arrives as a string and is parsed into a new item.
				String strPointItem = data.getStringExtra("ControlPointItem");
				
				tagControlPointItem item = new tagControlPointItem();
				item.parseString(strPointItem);
				
				controlPoints.add(item);
				
		        refreshList();
			}
			else if (requestCode == R.id.button_Edit)
			{
				// The position comes back from the edit screen as sent by editControlPoint and
				// replaces that entry.
				int nPosition = data.getIntExtra("Position", -1);
				String strPointItem = data.getStringExtra("ControlPointItem");
				
				tagControlPointItem item = new tagControlPointItem();  
				item.parseString(strPointItem);
				
				controlPoints.set(nPosition, item);
				
		        refreshList();
			}	
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Registers for LevelEvent progress updates; onDestroy unregisters.
		EventBus.getDefault().register(this);
	}
	
	@Override
	protected void onDestroy()
	{
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
	
	/**
	 * Each progress level is forwarded as message 3 and becomes part of the waiting label.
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

	@Override
	public ArrayList<TextView> findTextViews(View view)
	{
		// Returns 11 views in the same order as the values from getRowValues; both branch on the
		// same north-first setting.
		ArrayList<TextView> textViewList = new ArrayList<TextView>();
		
		// 获取控件
		textViewList.add((TextView) view.findViewById(R.id.textView_Name));
		
		if(SystemConfig.getInstance().isDisplayNorthFirst())
		{
			textViewList.add((TextView) view.findViewById(R.id.textView_North));
			textViewList.add((TextView) view.findViewById(R.id.textView_East));
		}
		else
		{
			textViewList.add((TextView) view.findViewById(R.id.textView_East));
			textViewList.add((TextView) view.findViewById(R.id.textView_North));
		}
		
		textViewList.add((TextView) view.findViewById(R.id.textView_Height));
		
		if(SystemConfig.getInstance().isDisplayNorthFirst())
		{
			textViewList.add((TextView) view.findViewById(R.id.textView_Latitude));
			textViewList.add((TextView) view.findViewById(R.id.textView_Longitude));
		}
		else
		{
			textViewList.add((TextView) view.findViewById(R.id.textView_Longitude));
			textViewList.add((TextView) view.findViewById(R.id.textView_Latitude));
		}
		
		textViewList.add((TextView) view.findViewById(R.id.textView_Altitude));
		
		textViewList.add((TextView) view.findViewById(R.id.textView_HRMS));
		textViewList.add((TextView) view.findViewById(R.id.textView_VRMS));
		textViewList.add((TextView) view.findViewById(R.id.textView_Horizontal));
		textViewList.add((TextView) view.findViewById(R.id.textView_Vertical));
		
		return textViewList;
	}
	
	@Override
	public int getContentLayoutId()
	{
		// Row layout whose text view ids are looked up in findTextViews.
		return R.layout.header_control_point_view;
	}
}
