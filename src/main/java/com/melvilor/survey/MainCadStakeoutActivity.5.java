package com.melvilor.survey;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.NumberParser;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.CustomStakeoutCompass;
import com.melvilor.base.widget.ToolMenuClickListener;
import com.melvilor.cad.mxcad.MxCadDrawPanelView;
import com.melvilor.cad.mxcad.MxCadEventBaseActivity;
import com.melvilor.lineroadlib.RoadStakeType;
import com.melvilor.lineroadlib.tagSectionStakeResult;
import com.melvilor.lineroadlib.tagStakeNode;
import com.melvilor.lineroadlib.tagStakeResult;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.config.DefaultValueType;
import com.melvilor.project.config.PointSurveyConfig;
import com.melvilor.project.config.RoadStakeoutConfig;
import com.melvilor.software.settings.StakeoutSettings;
import com.melvilor.survey.curve.StakeoutCurveController;
import com.melvilor.survey.display.DisplayItemFormatter;
import com.melvilor.survey.display.FunctionDispatcher;
import com.melvilor.survey.display.FunctionType;
import com.melvilor.survey.record.RecordViewCallback;
import com.melvilor.survey.road.RoadManager;
import com.melvilor.survey.road.RoadSectionItem;
import com.melvilor.survey.stakeout.LineStakeout;
import com.melvilor.survey.stakeout.StakeoutController2;
import java.util.ArrayList;

/**
 * Main CAD stakeout screen: a CAD draw panel with a stakeout compass, delta readouts and a record
 * button the user can drag. The readouts switch between two layouts (icon mode and text mode) and
 * between section results and point results.
 */
public class MainCadStakeoutActivity extends MxCadEventBaseActivity implements View.OnClickListener,
ToolMenuClickListener, FunctionDispatcher.FunctionActionListener, RecordViewCallback, DrawPanelView.DrawPanelListener
{
    private boolean m_autoRecord = false;

	protected boolean m_bBusy = false;
	
	private ArrayList<WorkMode> m_optionWorkModeList = new ArrayList<>();

    private MxCadDrawPanelView drawPanel = null;
	
	private boolean m_bElectronBubbleOff = false;
    private long m_buttonLastTime = 0;
    
    // 当前作业功能类型
    private FunctionType functionType = FunctionType.FUNCTION_TYPE_NULL;
    
    /**
     * Refreshes the compass and delta readouts from the current stake result. With no result, the
     * compass target is zeroed and the three icon-mode values show "?". The text-mode fields are
     * left as they were.
     */
    private void updateStakeoutDisplay()
    {
        tagStakeResult stake = DisplayItemFormatter.getInstance().getCurrentStakeResult();
        if(null == stake)
        {
            ((CustomStakeoutCompass) findViewById(R.id.compassStakeout)).setTarget(0.0f, 0.0);
            setViewText(R.id.text_des_deltaX, "?");
            setViewText(R.id.text_des_deltaY, "?");
            setViewText(R.id.text_des_deltaH, "?");
            return;
            
        }

        // 设置放样点里程或桩号
        DefaultValueType defaultValueType = PointSurveyConfig.getInstance().getCurrentCodeType();
        // The code field follows the target mileage of the active work mode. Object mode writes it
        // only when the stake type is point. Any other mode, or a null node or section, leaves the
        // field unchanged.
        if(defaultValueType == DefaultValueType.DEFAULT_TYPE_TARGET_MILEAGE)
        {
            if(getWorkMode() == WorkMode.WORK_MODE_STAKEOUT_ROAD)
            {
                RoadSectionItem item = RoadManager.getInstance().getSelectedSection();
                if(null != item)
                {
                    setViewText(R.id.editText_Code, TextUtil.formatDouble(ProjectManager.getInstance().getUnitType().fromMeters(item.index)));
                }
            }
            else if(getWorkMode() == WorkMode.WORK_MODE_STAKEOUT_LINE)
            {
                LineStakeout lineStakeout = LineStakeout.getInstance();
                tagStakeNode stakeNode = lineStakeout.getCurrentNode();
                
                if(null != stakeNode)
                {
                    setViewText(R.id.editText_Code, TextUtil.formatDouble(ProjectManager.getInstance().getUnitType().fromMeters(stakeNode.getMileage())));
                }
            }
            else if(getWorkMode() == WorkMode.WORK_MODE_STAKEOUT_CURVE)
            {
                tagStakeNode stakeNode = StakeoutCurveController.getInstance().getCurrentStakeNode();
                
                if(null != stakeNode)
                {
                    setViewText(R.id.editText_Code, TextUtil.formatDouble(ProjectManager.getInstance().getUnitType().fromMeters(stakeNode.getMileage())));
                }
            }
            else if(getWorkMode() == WorkMode.WORK_MODE_STAKEOUT_OBJECT)
            {
                if (StakeoutController2.getInstance().getStakeType() == RoadStakeType.ROAD_STAKE_TYPE_POINT)
                {
                    tagStakeNode stakeNode = StakeoutController2.getInstance().getCurrentStakeNode();
                    
                    if(null != stakeNode)
                    {
                        setViewText(R.id.editText_Code, TextUtil.formatDouble(ProjectManager.getInstance().getUnitType().fromMeters(stakeNode.getMileage())));
                    }
                }
            }            
        }
        else if(defaultValueType == DefaultValueType.DEFAULT_TYPE_STAKE_MILEAGE)
        {
            // Stake-mileage mode takes the mileage of the stake result itself, not of the selected
            // target.
            setViewText(R.id.editText_Code, TextUtil.formatDouble(ProjectManager.getInstance().getUnitType().fromMeters(stake.getMileage())));
        }
        
        // All distances are kept in meters and converted with fromMeters only for display.
        // Direction comes from the label or icon, so each shown value is the absolute value.
        UnitType unitType = ProjectManager.getInstance().getUnitType();

        // When the draw panel has section stakeout active, the readouts come from a section
        // result. Only object and road modes supply one. In other modes it stays null and the
        // values show "?".
        if (drawPanel.isStakeoutActive())
        {
            tagSectionStakeResult sectionResult = null;

            WorkMode workMode = SurveyManager.getInstance().getWorkMode();
            switch (workMode)
            {
            case WORK_MODE_STAKEOUT_OBJECT:
                sectionResult = StakeoutController2.getInstance().getSectionStakeResult();
                break;
            case WORK_MODE_STAKEOUT_ROAD:
                sectionResult = RoadManager.getInstance().getSectionStakeResult();
                break;
            default:
                break;
            }
            
            if (StakeoutSettings.getInstance().isDisplayStakeIconMode())
            {
                // With no section result, sectionUp stays 0. The up-move label and icon are then
                // shown next to a "?" value.
                double sectionUp = 0.0f;
                if (null != sectionResult)
                {
                    sectionUp = sectionResult.getDetalUp();
                }

                ImageView ivLoc = (ImageView) findViewById(R.id.img_direction_north);
                if (sectionUp >= 0.0f)
                {
                    ivLoc.setImageResource(R.drawable.icon_to_north);
                    setViewText(R.id.text_des_titleX, getString(R.string.string_display_bar_to_up_move));
                }
                else
                {
                    ivLoc.setImageResource(R.drawable.icon_to_south);
                    setViewText(R.id.text_des_titleX, getString(R.string.string_display_bar_to_down_move));
                }
                if (null != sectionResult)
                {
                    setViewText(R.id.text_des_deltaX,
                            TextUtil.format2("%s%s", TextUtil.formatDouble(unitType.fromMeters(Math.abs(sectionUp))), unitType.getSuffix()));
                }
                else
                {
                    setViewText(R.id.text_des_deltaX, "?");
                }

                ivLoc = (ImageView) findViewById(R.id.img_direction_east);

                // bCut selects between the two icon sets for fill/cut. It stays true unless a fill
                // result exists and its angle falls strictly inside 0–90 or 180–270. An angle of
                // exactly 0, 90, 180 or 270 keeps bCut true.
                boolean bCut = true;
                // 无填挖结果时沿用上下偏差的方向
                double sectionFill = sectionUp;

                if (null != sectionResult && sectionResult.getFillIndex() > 0)
                {
                    // The angle is the azimuth from the origin to the point (DetalH, DetalR) as
                    // computed by calcAzimuth. Only its quadrant is used here.
                    double angle = NumberParser.calcAzimuth(0.0f, 0.0f, sectionResult.getDetalH(), sectionResult.getDetalR());
                    if ((angle > 0.0f && angle < 90.0f) || (angle > 180.0f && angle < 270.0f))
                    {
                        bCut = false;
                    }
                    sectionFill = sectionResult.getDetalFill();
                }
                // Only the icon depends on bCut. The title text depends only on the sign of
                // sectionFill. For example, sectionFill = 0.2 with bCut false shows
                // icon_to_cut_more under the cut-more title.
                if (sectionFill >= 0.0f)
                {
                    ivLoc.setImageResource(bCut ? R.drawable.icon_to_fill_less : R.drawable.icon_to_cut_more);
                    setViewText(R.id.text_des_titleY, getString(R.string.string_display_bar_to_cut_more));
                }
                else
                {
                    ivLoc.setImageResource(bCut ? R.drawable.icon_to_fill_more : R.drawable.icon_to_cut_less);
                    setViewText(R.id.text_des_titleY, getString(R.string.string_display_bar_to_cut_less));
                }

                // A fill index of 0 or less means no fill value. The icon still follows the sign
                // of sectionUp, but the value shows "?".
                if (null != sectionResult && sectionResult.getFillIndex() > 0)
                {
                    setViewText(R.id.text_des_deltaY,
                            TextUtil.format2("%s%s", TextUtil.formatDouble(unitType.fromMeters(Math.abs(sectionFill))), unitType.getSuffix()));
                }
                else
                {
                    setViewText(R.id.text_des_deltaY, "?");
                }

                // A missing section result counts as 0, which shows the right-move icon and title.
                // The value is still "?" because the right index is also checked.
                double sectionRight = (null == sectionResult) ? 0.0 : sectionResult.getDetalRight();
                ivLoc = (ImageView) findViewById(R.id.img_direction_height);
                if (sectionRight >= 0.0f)
                {
                    ivLoc.setImageResource(R.drawable.icon_to_east);
                    setViewText(R.id.text_des_titleH, getString(R.string.string_display_bar_right_move));
                }
                else
                {
                    ivLoc.setImageResource(R.drawable.icon_to_west);
                    setViewText(R.id.text_des_titleH, getString(R.string.string_display_bar_left_move));
                }

                // The right value is shown only when a right index exists (greater than 0).
                // Otherwise the value shows "?".
                if (null != sectionResult && sectionResult.getRightIndex() > 0)
                {
                    setViewText(R.id.text_des_deltaH, TextUtil.format2("%s%s", TextUtil.formatDouble(unitType.fromMeters(Math.abs(sectionRight))), unitType.getSuffix()));
                }
                else
                {
                    setViewText(R.id.text_des_deltaH, "?");
                }
            }
            else
            {
                double sectionUp = 0.0f;
                if (null != sectionResult)
                {
                    sectionUp = sectionResult.getDetalUp();
                }
                String strDesH = TextUtil.format2("%s:%s", getString(sectionUp >= 0.0f ? R.string.string_display_bar_to_up_move : R.string.string_display_bar_to_down_move),
                        (null != sectionResult) ? TextUtil.formatDouble(unitType.fromMeters(Math.abs(sectionUp))) : "?");
                setViewText(R.id.text_des_deltaNorth, strDesH);

                // Unlike icon mode, the text-mode fill label defaults to 0 and does not fall back
                // to sectionUp. When the fill index is 0 or less, the value is "?".
                double sectionFill = 0.0f;
                if (null != sectionResult)
                {
                    sectionFill = sectionResult.getDetalFill();
                }
                setViewText(R.id.text_des_deltaEast, TextUtil.format2("%s:%s",
                        getString(sectionFill >= 0.0f ? R.string.string_display_bar_to_cut_more : R.string.string_display_bar_to_cut_less),
                        (null != sectionResult && sectionResult.getFillIndex() > 0) ? TextUtil.formatDouble(unitType.fromMeters(Math.abs(sectionFill))) : "?"));

                double sectionRight = 0.0f;
                if (null != sectionResult)
                {
                    sectionRight = sectionResult.getDetalRight();
                }
                String strDesHeight = TextUtil.format2("%s:%s",
                        getString(sectionRight >= 0.0f ? R.string.string_display_bar_right_move : R.string.string_display_bar_left_move),
                        (null != sectionResult && sectionResult.getRightIndex() > 0) ? TextUtil.formatDouble(unitType.fromMeters(Math.abs(sectionRight))) : "?");
                setViewText(R.id.text_des_deltaHeight, strDesHeight);
            }
        }
        else
        {
            // Point stakeout (no active section). Icon mode writes the title and value views. Text
            // mode writes the combined label:value views.
            if (StakeoutSettings.getInstance().isDisplayStakeIconMode())
            {
                // A non-negative height delta is shown as fill, a negative one as cut. The value
                // is the absolute height delta.
                double delta = stake.getHeightDelta();
                
                ImageView ivLoc = (ImageView) findViewById(R.id.img_direction_height);
                if (delta >= 0.0f)
                {
                    ivLoc.setImageResource(R.drawable.icon_to_fill);
                    setViewText(R.id.text_des_titleH, getString(R.string.string_display_bar_to_fill));
                }
                else
                {
                    ivLoc.setImageResource(R.drawable.icon_to_cut);
                    setViewText(R.id.text_des_titleH, getString(R.string.string_display_bar_to_cut));
                }
                setViewText(R.id.text_des_deltaH, TextUtil.format2("%s%s", TextUtil.formatDouble(unitType.fromMeters(Math.abs(delta))), unitType.getSuffix()));
                
                // Road point stakeout on a non-TPS device shows mileage and offset deltas instead
                // of direction deltas. Both are negated when stakeout is set to forward. For
                // example, a mileage delta of 1.5 with forward set becomes -1.5, which shows
                // "backward 1.5".
                if(getWorkMode() == WorkMode.WORK_MODE_STAKEOUT_ROAD && RoadManager.getInstance().getRoadStakeType() == RoadStakeType.ROAD_STAKE_TYPE_POINT
                        && !AppHelper.isTpsDevice())
                {
                    delta = stake.getMileageDelta() * (RoadStakeoutConfig.getInstance().isStakeoutForward() ? -1 : 1);
                    
                    ivLoc = (ImageView) findViewById(R.id.img_direction_north);
                    if (delta >= 0.0f)
                    {
                        ivLoc.setImageResource(R.drawable.icon_to_front);
                        setViewText(R.id.text_des_titleX, getString(R.string.string_display_bar_forward));
                    }
                    else
                    {
                        ivLoc.setImageResource(R.drawable.icon_to_back);
                        setViewText(R.id.text_des_titleX, getString(R.string.string_display_bar_backward));
                    }
                    setViewText(R.id.text_des_deltaX, TextUtil.format2("%s%s",  TextUtil.formatDouble(unitType.fromMeters(Math.abs(delta))), unitType.getSuffix()));
                    
                    delta = stake.getOffsetDelta() * (RoadStakeoutConfig.getInstance().isStakeoutForward() ? -1 : 1);
                    
                    ivLoc = (ImageView) findViewById(R.id.img_direction_east);
                    if (delta >= 0.0f)
                    {
                        ivLoc.setImageResource(R.drawable.icon_to_right);
                        setViewText(R.id.text_des_titleY, getString(R.string.string_display_bar_right));
                    }
                    else
                    {
                        ivLoc.setImageResource(R.drawable.icon_to_left);
                        setViewText(R.id.text_des_titleY, getString(R.string.string_display_bar_left));
                    }
                    setViewText(R.id.text_des_deltaY, TextUtil.format2("%s%s", TextUtil.formatDouble(unitType.fromMeters(Math.abs(delta))), unitType.getSuffix()));
                }
                else
                {
                    // 导航提示样式
                    if(StakeoutSettings.getInstance().shouldPromptDirection())
                    {
                        // On TPS devices the forward/back and left/right icons are swapped, but
                        // the titles are not. Keep the title text tied to the sign of the delta,
                        // not to the icon.
                        delta = stake.getForwardDelta();
                        
                        ivLoc = (ImageView) findViewById(R.id.img_direction_north);
                        
                        if (delta >= 0.0f)
                        {
                            if(AppHelper.isTpsDevice())
                            {
                                ivLoc.setImageResource(R.drawable.icon_to_back);
                            }
                            else
                            {
                                ivLoc.setImageResource(R.drawable.icon_to_front);
                            }
                            
                            setViewText(R.id.text_des_titleX, getString(R.string.string_display_bar_forward));
                        }
                        else
                        {
                            if(AppHelper.isTpsDevice())
                            {

                                ivLoc.setImageResource(R.drawable.icon_to_front);
                            }
                            else
                            {
                                ivLoc.setImageResource(R.drawable.icon_to_back);
                            }
                            setViewText(R.id.text_des_titleX, getString(R.string.string_display_bar_backward));
                        }
                        
                        setViewText(R.id.text_des_deltaX, TextUtil.format2("%s%s", TextUtil.formatDouble(unitType.fromMeters(Math.abs(delta))), unitType.getSuffix()));
                        
                        delta = stake.getRightDelta();
                        
                        ivLoc = (ImageView) findViewById(R.id.img_direction_east);

                        if (delta >= 0.0f)
                        {
                            if(AppHelper.isTpsDevice())
                            {
                                ivLoc.setImageResource(R.drawable.icon_to_left);
                            }
                            else
                            {
                                ivLoc.setImageResource(R.drawable.icon_to_right);
                            }
                            setViewText(R.id.text_des_titleY, getString(R.string.string_display_bar_right));
                        }
                        else
                        {
                            if(AppHelper.isTpsDevice())
                            {
                                ivLoc.setImageResource(R.drawable.icon_to_right);
                            }
                            else
                            {
                                ivLoc.setImageResource(R.drawable.icon_to_left);
                            }
                            setViewText(R.id.text_des_titleY, getString(R.string.string_display_bar_left));
                        }
                        setViewText(R.id.text_des_deltaY, TextUtil.format2("%s%s", TextUtil.formatDouble(unitType.fromMeters(Math.abs(delta))), unitType.getSuffix()));
                    }
                    else
                    {
                        // The corrected-azimuth setting chooses both the north/east deltas here
                        // and the compass azimuth below. Changing one without the other would make
                        // the arrows and the compass disagree.
                        delta = StakeoutSettings.getInstance().isCorrectedAzimuth() ? stake.getCorrectedNorthDelta() : stake.getNorthDelta();
                        
                        ivLoc = (ImageView) findViewById(R.id.img_direction_north);
                        if (delta >= 0.0f)
                        {
                            ivLoc.setImageResource(R.drawable.icon_to_north);
                            setViewText(R.id.text_des_titleX, getString(R.string.string_display_bar_to_north));
                        }
                        else
                        {
                            ivLoc.setImageResource(R.drawable.icon_to_south);
                            setViewText(R.id.text_des_titleX, getString(R.string.string_display_bar_to_south));
                        }
                        setViewText(R.id.text_des_deltaX, TextUtil.format2("%s%s", TextUtil.formatDouble(unitType.fromMeters(Math.abs(delta))), unitType.getSuffix()));
                        
                        delta = StakeoutSettings.getInstance().isCorrectedAzimuth() ? stake.getCorrectedEastDelta() : stake.getEastDelta();
                        
                        ivLoc = (ImageView) findViewById(R.id.img_direction_east);
                        if (delta >= 0.0f)
                        {
                            ivLoc.setImageResource(R.drawable.icon_to_east);
                            setViewText(R.id.text_des_titleY, getString(R.string.string_display_bar_to_east));
                        }
                        else
                        {
                            ivLoc.setImageResource(R.drawable.icon_to_west);
                            setViewText(R.id.text_des_titleY, getString(R.string.string_display_bar_to_west));
                        }
                        setViewText(R.id.text_des_deltaY, TextUtil.format2("%s%s", TextUtil.formatDouble(unitType.fromMeters(Math.abs(delta))), unitType.getSuffix()));
                    }
                }
            }
            else
            {
                // Text mode uses the same sign rules as icon mode: height non-negative is fill,
                // forward/right non-negative, north/east non-negative. Here the label and the
                // value are joined as "label:value".
                double delta = stake.getHeightDelta();
                
                setViewText(R.id.text_des_deltaHeight,
                        TextUtil.format2("%s:%s", getString(delta >= 0.0f ? R.string.string_display_bar_to_fill : R.string.string_display_bar_to_cut),
                        TextUtil.formatDouble(unitType.fromMeters(Math.abs(delta)))));
                
                // 导航提示样式
                if(StakeoutSettings.getInstance().shouldPromptDirection())
                {
                    delta = stake.getForwardDelta();
                    setViewText(R.id.text_des_deltaNorth,
                            TextUtil.format2("%s:%s", delta >= 0.0f ? getString(R.string.string_display_bar_forward) : getString(R.string.string_display_bar_backward),
                            TextUtil.formatDouble(unitType.fromMeters(Math.abs(delta)))));
                    
                    delta = stake.getRightDelta();
                    setViewText(R.id.text_des_deltaEast,
                            TextUtil.format2("%s:%s", delta >= 0.0f ? getString(R.string.string_display_bar_right) : getString(R.string.string_display_bar_left),
                            TextUtil.formatDouble(unitType.fromMeters(Math.abs(delta)))));
                }
                else
                {
                    delta = StakeoutSettings.getInstance().isCorrectedAzimuth() ? stake.getCorrectedNorthDelta() : stake.getNorthDelta();
                    setViewText(R.id.text_des_deltaNorth,
                            TextUtil.format2("%s:%s", delta >= 0.0f ? getString(R.string.string_display_bar_to_north) : getString(R.string.string_display_bar_to_south),
                            TextUtil.formatDouble(unitType.fromMeters(Math.abs(delta)))));
                    
                    delta = StakeoutSettings.getInstance().isCorrectedAzimuth() ? stake.getCorrectedEastDelta() : stake.getEastDelta();
                    setViewText(R.id.text_des_deltaEast,
                            TextUtil.format2("%s:%s", delta >= 0.0f ? getString(R.string.string_display_bar_to_east) : getString(R.string.string_display_bar_to_west),
                            TextUtil.formatDouble(unitType.fromMeters(Math.abs(delta)))));
                }
            }
            
            // The compass is updated only in point stakeout. While section stakeout is active it
            // keeps its last target.
            CustomStakeoutCompass compass = (CustomStakeoutCompass) findViewById(R.id.compassStakeout);
            if (StakeoutSettings.getInstance().isCorrectedAzimuth())
            {
                compass.setTarget((float) stake.getCorrectedAzimuth(), stake.getDistance());
            }
            else
            {
                compass.setTarget((float) stake.getAzimuth(), stake.getDistance());
            }
        }
    }
    
    private WorkMode getWorkMode()
    {
        return SurveyManager.getInstance().getWorkMode();
    }

    /**
     * Makes the record button draggable inside its parent. The listener consumes every touch
     * event, so a press that never becomes a drag is turned into onClick on ACTION_UP.
     */
    private void setupRecordButtonDrag()
    {
        final ImageButton recordButton = (ImageButton) findViewById(R.id.imageButton_Record);
        recordButton.setOnTouchListener(new View.OnTouchListener()
        {
            // Raw screen coordinates of the last accepted move. Deltas are measured from these.
            float lastRawX;
            float lastRawY;
            // Current centre of the button in the parent's coordinates.
            float buttonX;
            float buttonY;
            final int buttonSize = getResources().getDimensionPixelSize(R.dimen.main_record_button_size);
            final int buttonHalfSize = buttonSize / 2;
            // One layout-params object is reused for every move and reset through setMargins.
            final RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
            boolean dragged = false;

            @Override
            public boolean onTouch(View view, android.view.MotionEvent event)
            {
                final View parent = (View) recordButton.getParent();
                
                switch (event.getAction())
                {
                case android.view.MotionEvent.ACTION_DOWN:
                {
                    lastRawX = event.getRawX();
                    lastRawY = event.getRawY();
                    dragged = false;
                    // The sum of two ints is halved with integer division before it is widened to
                    // float, so an odd sum loses 0.5.
                    buttonX = (recordButton.getLeft() + recordButton.getRight()) / 2;
                    buttonY = (recordButton.getTop() + recordButton.getBottom()) / 2;
                    // Pressed state is set by hand because the consumed events never reach the
                    // default click handling.
                    recordButton.setPressed(true);
                    break;
                }
                case android.view.MotionEvent.ACTION_MOVE:
                {
                    float dx = event.getRawX() - lastRawX;
                    float dy = event.getRawY() - lastRawY;
                    // Movement must exceed 8 raw pixels on either axis before a drag starts. The
                    // reference point is reset at that moment, so the 8-pixel slop does not jump
                    // the button.
                    if (!dragged && (Math.abs(dx) > 8 || Math.abs(dy) > 8))
                    {
                        dragged = true;
                        lastRawX = event.getRawX();
                        lastRawY = event.getRawY();
                    }
                    // Below the threshold the touch is swallowed, and it can still end as a click.
                    if (!dragged)
                    {
                        return true;
                    }
                    
                    // 不允许超出左右上下边界
                    if(buttonX + dx < buttonHalfSize)
                    {
                        return true;
                    }
                    
                    if(parent.getWidth() - (buttonX + dx) < buttonHalfSize)
                    {
                        return true;
                    }
                    
                    if(buttonY + dy < buttonHalfSize)
                    {
                        return true;
                    }
                    
                    if(parent.getHeight() - (buttonY + dy) < buttonHalfSize)
                    {
                        return true;
                    }
                    
                    buttonY += dy;
                    buttonX += dx;
                    
                    // buttonSize / 2 is integer division, so an odd size puts the left edge half a
                    // pixel off the centre.
                    float marginLeft = buttonX - buttonSize / 2;
                    float marginTop = 0;
                    float marginRight = 0;
                    float marginBottom = 0;

                    // If a margin would be negative, the opposite margin is set so that the
                    // remaining span is centred on buttonX: marginRight = width - 2 * buttonX
                    // leaves a span of 2 * buttonX. The vertical branch does the same with
                    // buttonY.
                    if (marginLeft < 0)
                    {
                        marginLeft = 0;
                        marginRight = parent.getWidth() - (buttonX) * 2;
                    }
                    else
                    {
                        marginRight = parent.getWidth() - (buttonX + buttonSize / 2);
                        if (marginRight < 0)
                        {
                            marginRight = 0;
                            marginLeft = parent.getWidth() - (parent.getWidth() - buttonX) * 2;
                        }
                    }

                    marginTop = buttonY - buttonSize / 2;
                    if (marginTop < 0)
                    {
                        marginTop = 0;
                        marginBottom = parent.getHeight() - (buttonY) * 2;
                    }
                    else
                    {
                        marginBottom = parent.getHeight() - (buttonY + buttonSize / 2);
                        if (marginBottom < 0)
                        {
                            marginBottom = 0;
                            marginTop = parent.getHeight() - (parent.getHeight() - buttonY) * 2;
                        }
                    }

                    // If the horizontal and vertical spans differ, both are cut to the smaller one
                    // and centred on (buttonX, buttonY), which keeps the button square. For
                    // example, parent 1000x600, size 60, centre (500, 300) gives margins
                    // 470/270/470/270 and spans of 60 and 60.
                    if ((parent.getWidth() - marginLeft - marginRight) != (parent.getHeight() - marginTop - marginBottom))
                    {
                        float minSize = Math.min((parent.getWidth() - marginLeft - marginRight), (parent.getHeight() - marginTop - marginBottom));
                        float radius = minSize / 2.0f;
                        marginLeft = buttonX - radius;
                        marginRight = parent.getWidth() - (buttonX + radius);
                        marginTop = buttonY - radius;
                        marginBottom = parent.getHeight() - (buttonY + radius);
                    }

                    buttonLayoutParams.setMargins((int) marginLeft, (int) marginTop, (int) marginRight, (int) marginBottom);
                    recordButton.setLayoutParams(buttonLayoutParams);

                    // The reference point is advanced only after a move has been applied.
                    lastRawX = event.getRawX();
                    lastRawY = event.getRawY();
                    break;
                }
                case android.view.MotionEvent.ACTION_UP:
                {
                    // Release without a drag counts as a tap on the record button.
                    if (!dragged)
                    {
                        // 未拖动时按点击处理
                        onClick(recordButton);
                    }
                    recordButton.setPressed(false);
                    break;
                }
                default:
                    break;
                }
                return true;
            }
        });
    }

}
