package com.melvilor.survey;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import com.MxDraw.MxDrawActivity;
import com.MxDraw.MxFunction;
import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CustomInputActivity;
import com.melvilor.base.widget.CustomEditTextCodeSpinner;
import com.melvilor.base.widget.CustomSurveyTitle;
import com.melvilor.base.widget.ToolMenuClickListener;
import com.melvilor.cad.mxcad.CadSettings;
import com.melvilor.cad.mxcad.MxCadDrawPanelView;
import com.melvilor.cad.mxcad.MxCadEventBaseActivity;
import com.melvilor.cad.sketch.PhotoSketchActivity;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.device.tps.setting.TpsSetupPointSaveActivity;
import com.melvilor.lineroadlib.RoadStakeType;
import com.melvilor.project.data.CadDataManager;
import com.melvilor.project.data.ControlPointEditActivity;
import com.melvilor.project.data.OffsetPointEditActivity;
import com.melvilor.project.data.PointLibraryPointAddActivity;
import com.melvilor.project.data.SaveBasePointActivity;
import com.melvilor.project.data.StakeoutPointManager;
import com.melvilor.project.data.SurveyPointEditActivity;
import com.melvilor.project.data.TpsPointEditActivity;
import com.melvilor.setting.correct.CorrectFileManager;
import com.melvilor.software.SoftwareAuthorization;
import com.melvilor.splash.MenuType;
import com.melvilor.survey.display.FunctionDispatcher;
import com.melvilor.survey.display.FunctionType;
import com.melvilor.survey.record.RecordViewCallback;
import com.melvilor.survey.record.TpsSurveyRecorder;
import com.melvilor.survey.road.RoadManager;
import com.melvilor.survey.section.CrossSectionTemplate;
import com.melvilor.survey.section.CustomSlopeSectionManager;
import com.melvilor.survey.stakeout.StakeoutController;
import com.melvilor.survey.stakeout.StakeoutController2;
import com.melvilor.survey.stakeout.StakeoutManager;
import com.melvilor.tools.ToolsCalculatePointSaveActivity;
import app.cad.entity.DrawableElement;
import app.cad.entity.EntityRecord;
import app.cad.entity.Point3D;
import app.cad.entity.PointEntity;
import app.cad.entity.PointEntity2;
import java.util.ArrayList;

/**
 * Map stakeout screen on top of the CAD view. The work-mode stack keeps the chain of modes
 * entered, with the base mode at index 0, so a temporary mode can be popped to get back to the one
 * beneath it.
 */
public class MainCadStakeoutActivity extends MxCadEventBaseActivity
		implements View.OnClickListener, ToolMenuClickListener, FunctionDispatcher.FunctionActionListener, RecordViewCallback,
		DrawPanelView.DrawPanelCallback {
	private boolean			autoRecordEnabled			= false;

	private CompassSensorListener	orientationListener	= null;

	protected boolean busy = false;

	private ArrayList<WorkMode>		workModeStack = new ArrayList<WorkMode>();

	private MxCadDrawPanelView drawPanel = null;

	/**
	 * Handles CAD engine lifecycle messages. On app init it configures the engine, then marks CAD
	 * as ready. On scene start it only sets the cursor rect width.
	 */
	@Override
	public void mcrxEntryPoint(int msgId) {
		super.mcrxEntryPoint(msgId);
		if (msgId == MxDrawActivity.kInitAppMsg)// 初始化应用程序.最基本的一条消息
		{
			// 初始化CAD和图库
			initCadLibrary();
			// 设置画面刷新周期
			MxFunction.setAnimationInterval(0.05f);
			// 空闲时停止刷新
			MxFunction.enableIdleStopRefresh(true);
			// 禁用自动创建注释图层
			MxFunction.setAutoCreateCommentLayer(false);

			// 上下工具栏设置不显示
			MxFunction.setShowUpToolBar(false);
			MxFunction.setShowDownToolBar(false);
			// 不显示返回按钮
			MxFunction.setShowReturnButton(false);

			// 允许选择实体
			MxFunction.enableSelect(true);
			// 禁用网格编辑
			MxFunction.enableGridEdit(false);
			// 不显示提示信息
			MxFunction.setShowTip(false);

			// 启用块实例
			MxFunction.enableBlockInstance(true);

			// 最大绘制文字数量
			MxFunction.setMaxDrawTextNum(600000);
			// 设置背景颜色
			int color = getDrawPanelView().getScreenMapConvert().getBackgroundColor();
			// Splits the packed panel colour into its red, green and blue bytes; alpha is dropped.
			// For example, 0xFF336699 gives 0x33, 0x66 and 0x99.
			MxFunction.setViewColor((color >> 16) & 0xff,
					(color >> 8) & 0xff,
					color & 0xff);
			// 禁用弹出工具栏
			MxFunction.enablePopToolbar(false);
			// 禁用内置命令行工具条
			MxFunction.disabledCommandToolbar(true);
			// 设置读取文件内容选项
			MxFunction.setReadFileContent(68432);
			// 不显示标题
			MxFunction.setShowTitle(false);
			// 捕捉时使用 Z 值
			MxFunction.setOsnapZValue(true);
			// 保存时保留 Z 值
			MxFunction.setSaveZValue(true);
			// 导出 DWG 文件版本
			MxFunction.setSaveDwgVersion(27);
			// 非中文环境下使用 TTF 字体
			if (!AppHelper.isChineseLanguage())
			{
				MxFunction.enableTTF(true);
				MxFunction.useUtf8StringFormat(true);
				MxFunction.useTTFReplaceShx(true);
			}

			MxFunction.is64Bit();
			MxFunction.setAutoRegen(true);

			// 启用异步模式
			MxFunction.setAsyncMode(true);
			// 禁用高精度选择
			MxFunction.setHighPrecisionSelect(false);
			// 触摸抬起后再判断实体选取
			MxFunction.setTouchReleaseSelect(true);
			MxFunction.setAuditDatabase(false);

            // Set only after every engine option above has been applied, so code reading the flag
            // sees a fully configured engine.
            CadSettings.cadInitialized = true;

			if (messageHandler != null)
			{
				// Message 48 follows init by 500 ms and is skipped entirely when no handler
				// exists.
				messageHandler.sendEmptyMessageDelayed(48, 500);
			}
		}
		else if (msgId == MxDrawActivity.kStartScene)
		{
			MxFunction.setCursorRectWidth(1.8);
		}
	}

	private FunctionType	functionType								= FunctionType.FUNCTION_TYPE_NULL;

	private boolean			electronBubbleOff	= false;

	private long			lastClickTime				= 0;

	private float	currentScale				= 0.0f;

	private double	currentCoordinate			= 0.0;

	private boolean flagM = false;

	private int counter = 0;


	/**
	 * Routes each sub-screen result. Most outcomes are posted to messageHandler as numbered
	 * messages rather than handled here. Every send checks the handler for null, so a missing
	 * handler silently drops the result.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Leaving the angle entry without result 998 and data ends the pending TPS recording. A
		// confirmed entry leaves it running.
		if (requestCode == FunctionType.FUNCTION_TYPE_TPS_OFFLINE_ENTER_ANGLE.getId())
		{
			if (resultCode != 998 || data == null)
			{
				TpsSurveyRecorder.getInstance().stopRecording();
			}
			return;
		}
		else if (requestCode == FunctionType.FUNCTION_TYPE_TPS_OFFLINE_ENTER_DISTANCE.getId())
		{
			if (resultCode != 998 || data == null)
			{
				TpsSurveyRecorder.getInstance().stopRecording();
			}
			return;
		}
		else if (requestCode == MenuType.MENU_TYPE_DEVICE_COMMUNICATION.getId())
		{
			((CustomSurveyTitle)findViewById(R.id.customActivityTitle)).setDeviceMode(AppHelper.isTpsDevice());
			updateRecordButton();

			handleEvent(FunctionDispatcher.EventType.EVENT_TYPE_REFRESH_MENU);
			handleEvent(FunctionDispatcher.EventType.EVENT_TYPE_REFRESH_DISPLAY);

			if (messageHandler != null)
			{
				messageHandler.sendEmptyMessage(18);
			}

			// A non-zero answer from the authorization check for the current mode's function code
			// sends the user back through returnStart.
			if (0 != SoftwareAuthorization.getInstance().getAllowedFunctions(getWorkMode().getFunctionCode()))
			{
				returnStart();
			}
			return;
		}
		else if (requestCode == FunctionType.FUNCTION_TYPE_MX_SAVE_SA.getId())
		{
			if (resultCode == 998 && data != null)
			{
				Message msg = new Message();
				msg.what = 60;
				Bundle b = new Bundle();
				b.putString("RootPath",
						data.getStringExtra("RootPath"));
				msg.setData(b);
				if (messageHandler != null)
				{
					messageHandler.sendMessage(msg);
				}
			}
			return;
		}
		else
		{
			// Only codes not handled above reach the superclass; the earlier branches return
			// without calling it.
			super.onActivityResult(requestCode, resultCode, data);

			// 取请求码的低 16 位
			final int requestIndex = requestCode & 0x0ffff;
			if (233 == requestIndex)
			{
				PhotoSketchActivity.currentRecord = null;
				return;
			}

			// Result 100 from the point library switches to point stakeout and refreshes the name,
			// code and display bar.
			if (requestCode == FunctionType.FUNCTION_TYPE_POINT_LIBRARY.getId())
			{
				if (resultCode == 100)
				{
					applyWorkMode(WorkMode.WORK_MODE_STAKEOUT_POINT);
					refreshNameAndCode();
					updateDisplayBar();
				}

				return;
			}
			else if (requestCode == FunctionType.FUNCTION_TYPE_POINT_SEARCH.getId())
			{
				if (null != data)
				{
					final ArrayList<PointEntity> results = StakeoutPointManager.getInstance()
							.searchPoints(data.getIntExtra("FindMode", 0), data.getStringExtra("FindValue"));
					// An empty search result shows no list and changes nothing.
					if (results.size() > 0)
					{
						drawPanel.showSelectList(results,
								new CustomInputActivity.ResultListener() {

									@Override
									public void onResult(	String result,
															int index) {
										// The index refers to the captured results list, in the
										// same order it was shown.
										PointEntity point = results.get(index);

										tagNEhCoord centerPoint = new tagNEhCoord();
										centerPoint.setNorth(point.x);
										centerPoint.setEast(point.y);
										centerPoint.setHeight(point.z);

										drawPanel.moveToCoord(centerPoint);

										if (getWorkMode() == WorkMode.WORK_MODE_STAKEOUT_POINT)
										{
											// PointEntity2 items are selected as objects; other
											// points are looked up by id.
											if (point instanceof PointEntity2) {
												StakeoutPointManager.getInstance().selectStakePoint((PointEntity2) point);
											} else {
												StakeoutPointManager.getInstance().selectPointById(point.getId());
											}
										}
										else if (getWorkMode() == WorkMode.WORK_MODE_CAD_FUNCTION
												|| (getWorkMode() == WorkMode.WORK_MODE_STAKEOUT_MOUNTAIN && StakeoutController.getInstance()
														.getMode() < 0))
										{
											// Wraps the found point as a clicked entity so it goes
											// through the normal click path. The screen position
											// is passed as 0,0.
											final EntityRecord entityRecord = new EntityRecord();
											entityRecord.geometry = StakeoutPointManager.getInstance();
											entityRecord.bounds = point;

											onEntityClicked(entityRecord, 0.0f, 0.0f);
										}
									}
								});
					}
				}
				return;
			}
			else if (requestCode == FunctionType.FUNCTION_TYPE_NETWORK_MAP_DISPLAY.getId())
			{
				if (resultCode == 998 && data != null)
				{
					WorkMode workModeNew = WorkMode.fromId(data.getIntExtra("SurveyWordModeId", WorkMode.WORK_MODE_NULL.getId()));

					if (workModeNew != WorkMode.WORK_MODE_NULL)
					{
						if (getWorkMode() == WorkMode.WORK_MODE_SELECT_MAP_POINT || getWorkMode() == WorkMode.WORK_MODE_SELECT_POINT)
						{
							// When the current mode is a temporary selection, it is removed first
							// so the new mode replaces it rather than stacking on top. This
							// assumes the stack is not empty.
							workModeStack.remove(workModeStack.size() - 1);
						}

						applyWorkMode(workModeNew);

						functionType = FunctionType.FUNCTION_TYPE_NETWORK_MAP_DISPLAY;
					}
				}
				else
				{
					functionType = FunctionType.FUNCTION_TYPE_NULL;
					// Keeps the base mode. For example, the stack [A, B] becomes [A] and A is
					// applied; a single-entry stack is left unchanged.
					if (workModeStack.size() > 1)
					{
						workModeStack.remove(workModeStack.size() - 1);
						applyWorkMode(workModeStack.get(workModeStack.size() - 1));
					}
				}

				handleEvent(FunctionDispatcher.EventType.EVENT_TYPE_REDRAW_MAP);
				return;
			}
			else if (requestCode == FunctionType.FUNCTION_TYPE_MX_CAD_UCS.getId())
			{
				if (resultCode == 998 && data != null)
				{
					WorkMode workModeNew = WorkMode.fromId(data.getIntExtra("SurveyWordModeId", WorkMode.WORK_MODE_NULL.getId()));

					if (workModeNew != WorkMode.WORK_MODE_NULL)
					{
						applyWorkMode(workModeNew);

						functionType = FunctionType.FUNCTION_TYPE_MX_CAD_UCS;
					}

					handleEvent(FunctionDispatcher.EventType.EVENT_TYPE_REDRAW_MAP);
				}
				else
				{
					setButtonText(R.id.button_selected_stakeout, getString(R.string.button_stakeout));

					functionType = FunctionType.FUNCTION_TYPE_NULL;
					if (workModeStack.size() > 1)
					{
						workModeStack.remove(workModeStack.size() - 1);
						applyWorkMode(workModeStack.get(workModeStack.size() - 1));
					}

					// Even without a confirmed new mode, result 100 means the UCS changed. The
					// matrix is stored and the view is rebuilt after the previous mode is
					// restored.
					if (resultCode == 100)
					{
						CadSettings.ucsMatrix = MxFunction.getUcsMatrix();

						drawPanel.updateViewFromSelection();
					}
				}

				handleEvent(FunctionDispatcher.EventType.EVENT_TYPE_REDRAW_MAP);
				return;
			}
			else if (requestCode == FunctionType.FUNCTION_TYPE_TPS_REMOTE_VIEW.getId())
			{
				handleEvent(FunctionDispatcher.EventType.EVENT_TYPE_REFRESH_MENU);
			}
			else if (1486 == requestIndex)
			{
				((CustomSurveyTitle)findViewById(R.id.customActivityTitle)).setWordModeVisibility(View.VISIBLE);

				return;
			}

			if (1111 == requestIndex)
			{
				((CustomEditTextCodeSpinner) findViewById(R.id.editText_Code)).reloadCodes();

				if (data != null)
				{
					Message msg = new Message();
					msg.what = 17;
					Bundle b = new Bundle();
					b.putString("resultValue",
							data.getStringExtra("resultValue"));
					b.putBoolean("addCode",
							data.getBooleanExtra("addCode", false));
					msg.setData(b);
					if (messageHandler != null)
					{
						messageHandler.sendMessage(msg);
					}
				}

				return;
			}
			else if (1421 == requestIndex)
			{
				if (messageHandler != null)
				{
					messageHandler.sendEmptyMessage(18);
				}
				return;
			}
			else if (213 == requestIndex && resultCode == 100)
			{
				if (messageHandler != null)
				{
					messageHandler.sendEmptyMessage(19);
				}
				return;
			}
			else if (194 == requestIndex && resultCode == 998)
			{
				if (messageHandler != null)
				{
					messageHandler.sendEmptyMessage(20);
				}
				return;
			}
			else if (FunctionType.FUNCTION_TYPE_CAD_LAYER.getId() == requestCode && getWorkMode() == WorkMode.WORK_MODE_CAD_EDIT
					&& getWorkMode() == WorkMode.WORK_MODE_CAD_FUNCTION && getWorkMode() == WorkMode.WORK_MODE_STAKEOUT_CATCH_POINT)
			{
				if (messageHandler != null)
				{
					messageHandler.sendEmptyMessage(21);
				}
				return;
			}
			else if (FunctionType.FUNCTION_TYPE_MX_CAD_OPEN.getId() == requestCode && resultCode == 998)
			{
				Message msg = new Message();
				msg.what = 49;
				Bundle b = new Bundle();
				b.putString("RootPath",
						data.getStringExtra("RootPath"));
				msg.setData(b);
				if (messageHandler != null)
				{
					messageHandler.sendMessage(msg);
				}
				return;
			}
			else if (FunctionType.FUNCTION_TYPE_CAD_DRAW_SETTING.getId() == requestCode)
			{
				if (messageHandler != null)
				{
					messageHandler.sendEmptyMessage(24);
				}
				return;
			}
			else if (requestCode == FunctionType.FUNCTION_TYPE_SURVEY_SETTING.getId())
			{
				if (resultCode == 100 || resultCode == 998)
				{
					if (messageHandler != null)
					{
						messageHandler.sendEmptyMessage(22);
					}

					if (drawPanel.isScreenCatchCadPoint())
					{
						drawPanel.setScreenCatchCadPoint(false);
					}
				}

				// Rebuilds the view only when a correction file name is set.
				if (resultCode == 998 && !CorrectFileManager.getInstance().getFileName().isEmpty())
				{
					drawPanel.updateViewFromSelection();
				}
				return;
			}
			else if (requestCode == FunctionType.FUNCTION_TYPE_POINT_LIBRARY_SELECT.getId() && resultCode == 998)
			{
				Message msg = new Message();
				msg.what = 23;
				Bundle b = new Bundle();
				b.putLong("ObjectID",
						data.getLongExtra("ObjectID", -1));
				msg.setData(b);
				if (messageHandler != null)
				{
					messageHandler.sendMessage(msg);
				}
				return;
			}
			else if (requestCode == FunctionType.FUNCTION_TYPE_TEXT_POINT_SURVEY.getId())
			{
				// 刷新界面上的点名和编码
				refreshNameAndCode();

				if (resultCode == 998)
				{
					Message msg = new Message();
					msg.what = 23;
					Bundle b = new Bundle();
					b.putLong("ObjectID",
							data.getLongExtra("ObjectID", -1));
					msg.setData(b);
					if (messageHandler != null)
					{
						messageHandler.sendMessage(msg);
					}
				}
				return;
			}

			// Request codes from 512 to 767 and from 896 to 1023 are treated like point survey
			// results. This block does not return, so the result handling below still runs.
			if (requestCode == FunctionType.FUNCTION_TYPE_POINT_SURVEY.getId() || requestCode == FunctionType.FUNCTION_TYPE_CONTROL_POINT_SURVEY.getId()
					|| (requestCode >= 512 && requestCode < 768) || requestCode == FunctionType.FUNCTION_TYPE_TPS_SURVEY.getId()
					|| (requestCode >= 896 && requestCode < 1024))
			{
				// 刷新界面上的点名和编码
				refreshNameAndCode();
			}
			else if (requestCode == FunctionType.FUNCTION_TYPE_AR_STAKEOUT.getId())
			{
				if (messageHandler != null)
				{
					messageHandler.sendEmptyMessage(22);
				}
			}

			// Only result 998 with data reaches the per-request handling. Any other outcome goes
			// to the clearing branch below.
			if (resultCode == 998 && data != null)
			{
				// Either updates the selected CAD point in place with the returned values, or
				// forwards the point type as message 25.
				if (requestIndex == 222)
				{
					if (data.getBooleanExtra("StakePoint", false))
					{
						EntityRecord selected = CadDataManager.getInstance().getSelectedPoint();
						if (selected != null)
						{
							DrawableElement element = selected.bounds;
							if (element instanceof PointEntity)
							{
								((PointEntity) element).name = data.getStringExtra("PointName");
								((PointEntity) element).blockName = data.getStringExtra("PointCode");

								((PointEntity) element).x = data.getDoubleExtra("PointNorth", 0.0);
								((PointEntity) element).y = data.getDoubleExtra("PointEast", 0.0);
								((PointEntity) element).z = data.getDoubleExtra("PointHeight", 0.0);
							}
						}
					}
					else
					{
						Message msg = new Message();
						msg.what = 25;
						Bundle b = new Bundle();
						b.putInt("PointType", data.getIntExtra("PointType", 0));
						msg.setData(b);
						if (messageHandler != null)
						{
							messageHandler.sendMessage(msg);
						}
					}
				}
				else if (requestCode == FunctionType.FUNCTION_TYPE_STAKE_ROAD.getId())
				{
					Message msg = new Message();
					msg.what = 32;
					Bundle b = new Bundle();
					b.putBoolean("AutoSelected",
							data.getBooleanExtra("AutoSelected", false));
					b.putInt("SelectedPosition",
							data.getIntExtra("SelectedPosition",
									-1));
					b.putInt("RoadStakeMode",
							data.getIntExtra("RoadStakeMode",
									RoadStakeType.ROAD_STAKE_TYPE_WAY.getValue()));
					msg.setData(b);
					if (messageHandler != null)
					{
						messageHandler.sendMessage(msg);
					}
				}
				else if (requestCode == FunctionType.FUNCTION_TYPE_STAKE_OBJECT.getId())
				{
					DrawableElement drawable = CadDataManager.getInstance().getSelectedObject();

					resetBottomMenu();

					// With no selected object, the reset menu is redrawn and nothing is staked.
					if (drawable == null)
					{
						drawPanel.invalidate();
						return;
					}

					if (data.getBooleanExtra("StakeCentrePoint", false))
					{
						Point3D point3D = drawable.getAnchorPoint();
						if (null != point3D)
						{
							// The anchor point is staked as a single point named "C".
							PointEntity point = new PointEntity();
							point.name = "C";
							point.x = point3D.easting;
							point.y = point3D.northing;
							point.z = point3D.elevation;

							StakeoutManager.getInstance().setStakePoint(point);
							applyWorkMode(WorkMode.WORK_MODE_STAKEOUT_CATCH_POINT);
						}
					}
					else
					{
						// Line data must be set before the node is selected, because the node
						// index from "Position" refers to that line. The index defaults to 0.
						StakeoutController2.getInstance().setLineData(drawable);
						StakeoutController2.getInstance().setStakeType(RoadStakeType.ROAD_STAKE_TYPE_POINT);
						StakeoutController2.getInstance().setStakeMode(2);
						StakeoutController2.getInstance().setOffsetValue(0.0);
						StakeoutController2.getInstance().selectNode(data.getIntExtra("Position", 0));
						applyWorkMode(WorkMode.WORK_MODE_STAKEOUT_OBJECT);
					}
				}
				else if (requestCode == FunctionType.FUNCTION_TYPE_STAKE_ADD_PEG.getId())
				{
					Message msg = new Message();
					msg.what = 34;
					Bundle b = new Bundle();
					b.putDouble("Mileage",
							data.getDoubleExtra("Mileage",
									0.0));
					b.putDouble("Offset", data.getDoubleExtra("Offset", 0.0));
					b.putString("PointName",
							data.getStringExtra("PointName"));
					b.putInt("RoadStakeMode",
							data.getIntExtra("RoadStakeMode",
									RoadStakeType.ROAD_STAKE_TYPE_WAY.getValue()));
					b.putBoolean("AfterMileage",
							data.getBooleanExtra("AfterMileage",
									false));
					b.putDouble("OffsetAngle",
							data.getDoubleExtra("OffsetAngle",
									0.0));
					b.putBoolean("SaveToList",
							data.getBooleanExtra("SaveToList",
									false));
					msg.setData(b);
					if (messageHandler != null)
					{
						messageHandler.sendMessage(msg);
					}
				}
				else if (requestCode == FunctionType.FUNCTION_TYPE_STAKE_CUSTOM_CROSS_SECTION_LIBRARY.getId())
				{
					WorkMode workMode = WorkMode.fromId(data.getIntExtra("SurveyWorkMode", getWorkMode().getId()));

					int position = data.getIntExtra("Position", -1);

					CrossSectionTemplate template = CustomSlopeSectionManager.getInstance().getItem(position);

					// Only object and road stakeout use the chosen template; other modes ignore
					// it.
					switch (workMode)
					{
					case WORK_MODE_STAKEOUT_OBJECT:
						StakeoutController2.getInstance().setSection(template);
						break;
					case WORK_MODE_STAKEOUT_ROAD:
						RoadManager.getInstance().setCrossSection(template);
						break;
					default:
						break;
					}

					handleEvent(FunctionDispatcher.EventType.EVENT_TYPE_REFRESH_MENU);
					handleEvent(FunctionDispatcher.EventType.EVENT_TYPE_REFRESH_DISPLAY);
				}
			}
			else
			{
				// This branch compares the full request code, not the masked index. On a cancelled
				// or data-less return, it clears every static point holder used by the editing
				// screens, so the next editor does not start from a leftover point.
				if (222 == requestCode)
				{
					ControlPointEditActivity.controlPointData = null;
					SaveBasePointActivity.editingPoint = null;
					OffsetPointEditActivity.editingPoint = null;
					TpsPointEditActivity.pointData = null;
					TpsSetupPointSaveActivity.pendingPoint = null;

					// 测绘
					SurveyPointEditActivity.editingPoint = null;

					// 点库
					PointLibraryPointAddActivity.editPoint = null;

					// 工具集
					ToolsCalculatePointSaveActivity.pendingPoint = null;
				}
			}
			return;
		}
	}
}
