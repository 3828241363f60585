/*
 * Draws a road slope cross-section as connected segments on a pannable, zoomable canvas, marking
 * the selected segment. The setters store the slope items, the two side offsets and the draw
 * options, then call updateScale. updateScale fits the drawer's view range to the area
 * computeBounds finds. onDraw then calls drawSlope, which runs each point through
 * slopeDrawer.coordsToScreen. The right branch starts at (rightHeight, rightWidth) and the left
 * branch at (leftHeight, -leftWidth), and both add the same item steps. Touch drags and pinches
 * reach slopeDrawer through touchHandler and touchListener.
 */
package com.melvilor.survey.road;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import app.map.ColoredLayer;
import app.map.GestureHandler;
import app.map.MapTouchListener;
import app.map.MapTransform;
import app.map.VisibilityListener;

import com.melvilor.base.AppHelper;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.lineroadlib.SectionNodeType;
import com.melvilor.lineroadlib.tagSlopeItem;
import com.melvilor.project.ProjectManager;

import java.util.ArrayList;

public class DrawSlopeItemView extends View
{
    
// 绘制几何图元
    private MapTransform slopeDrawer = new ColoredLayer();
    /**
     * Set as this view's touch listener in initListeners; it passes touches on to touchListener.
     */
    private MapTouchListener        touchHandler = new MapTouchListener();
    
    /**
     * Owned list that setSlopeItems fills by copying the caller's elements into it, so later
     * changes to the caller's list do not reach the drawing.
     */
    private ArrayList<tagSlopeItem> slopeItems = new ArrayList<>();

    /**
     * Index into slopeItems of the highlighted segment; -1 means none is highlighted.
     */
    private int selectPosition = -1;

    /**
     * Offsets of the dashed lead-in lines from the origin to the first slope point on each side;
     * values within 0.0001 of zero count as absent.
     */
    private double leftWidth = 0.0;
    private double leftHeight = 0.0;

    private double rightWidth = 0.0;
    private double rightHeight = 0.0;
    
    /**
     * mirrored negates each item's x step (slope height); forward negates each y step (width) and
     * the start point's x.
     */
    private boolean mirrored = false;
    private boolean forward = true;
    
    /**
     * Drawer callbacks that only invalidate, so any change the drawer signals is repainted.
     */
    protected VisibilityListener slopeListener = new VisibilityListener() {
        @Override
        public void onShow() {
            DrawSlopeItemView.this.invalidate();
        }

        @Override
        public void onHide() {
            DrawSlopeItemView.this.invalidate();
        }

    };
    
    /**
     * Gesture callbacks: a drag (isInRect) pans the drawer by the given offset and a pinch
     * (isInCircle) zooms about the given point by factor s. None of these callbacks picks a
     * segment.
     */
    GestureHandler touchListener = new GestureHandler() {
        @Override
        public boolean onDown(float x, float y) {
            invalidate();
            return true;
        }

        @Override
        public boolean isHit(float x, float y) {
            return false;
        }

        @Override
        public void onDrag(float toX, float toY) {
        }

        @Override
        public boolean isInRect(float dx, float dy, float toX, float toY) {
        	slopeDrawer.panBy(toX, toY);
            return true;
        }

        @Override
        public boolean isInCircle(float x, float y, float s) {
        	slopeDrawer.zoomAt(x, y, s);
            return true;
        }

        @Override
        public boolean onUp(float dropX, float dropY) {
            return false;
        }
    };

    public DrawSlopeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initListeners();
    }

    /**
     * Fills element 0 of each array with the model-space box to fit, returning false only when
     * there are no items. The box starts with the origin and the right start point, then grows
     * with each right-side vertex. When the loop reaches selectPosition, it replaces the whole box
     * with that one segment and returns, so the view zooms to the selected segment. Example:
     * rightWidth 2, rightHeight 1, forward, not mirrored, one item of width 3 and slope height 1.5
     * gives x 0..2.5 and y 0..5. With that item selected, the box is x 1..2.5 and y 2..5.
     */
    private boolean computeBounds(double[] startX, double[] endX, double[] startY,
                                  double[] endY) // 计算边坡几何图形的坐标范围
    {
        if (this.slopeItems.size() <= 0) {
            return false;
        }

        // Only the right side is measured; the left branch is not included in the fitted box.
        double height  = this.rightWidth;
        double width = this.rightHeight * (this.forward ? 1 : -1);

        startX[0] = Math.min(0.0, width);
        endX[0] = Math.max(0.0, width);

        startY[0] = Math.min(0.0, height);
        endY[0] = Math.max(0.0, height);

        for (int i = 0; i < this.slopeItems.size(); i++) {
            tagSlopeItem pItem = this.slopeItems.get(i);

            double differenceWidth = pItem.getValueSlopeHeight() * (this.mirrored ? -1 : 1);
            double differenceHeight = pItem.getValueWidth() * (this.forward ? 1 : -1);

            // selectPosition -1 or any value past the end never matches, so the box then covers
            // the whole right branch.
            if (this.selectPosition < 0 || this.selectPosition != i) {
                width = width + differenceWidth;
                height = height + differenceHeight;
            } else {
                startX[0] = Math.min(width + differenceWidth, width);
                endX[0] = Math.max(width + differenceWidth, width);

                startY[0] = Math.min(height + differenceHeight, height);
                endY[0] = Math.max(height + differenceHeight, height);
                return true;
            }
            startX[0] = Math.min(startX[0], width);
            endX[0] = Math.max(endX[0], width);

            startY[0] = Math.min(startY[0], height);
            endY[0] = Math.max(endY[0], height);
        }
        return true;
    }

    /**
     * Called from the constructor, so gestures and drawer change notifications are wired before
     * the first draw.
     */
    private void initListeners() {
    	slopeDrawer.setListener(slopeListener);

        touchHandler.setListener(touchListener);
        this.setOnTouchListener(touchHandler);
    }

    // 绘制边坡几何图形
    private void drawSlope(Canvas canvas) {
        // With no items nothing is drawn, not even the dashed lead-in lines.
        if (this.slopeItems.size() <= 0) {
            return;
        }

        // Text size is scaled in proportion to the canvas width, with 240 as the reference width.
        float fScale = canvas.getWidth() / 240;
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(AppHelper.dpToPx(1));
        paint.setTextSize(8.0F * fScale);

        float[] arrayScreenPosition;
        double[] arrayPositionD = new double[4];

        // Chooses which single side gets labels. It stays true (right side) when all four offsets
        // are zero; otherwise it follows where the origin lands on screen.
        boolean isLabel = true;
        if (Math.abs(this.leftWidth) > 0.0001 || Math.abs(this.leftHeight) > 0.0001
            || Math.abs(this.rightWidth) > 0.0001 || Math.abs(this.rightHeight) > 0.0001) {
            arrayPositionD[0] = 0;
            arrayPositionD[1] = 0;
            arrayPositionD[2] = this.rightHeight * (this.forward ? 1 : -1);
            arrayPositionD[3] = this.rightWidth;
            // coordsToScreen converts both points of the segment at once: x0, y0, x1, y1.
            arrayScreenPosition = this.slopeDrawer.coordsToScreen(arrayPositionD);

            paint.setPathEffect(new DashPathEffect(new float[]{8.0F, 8.0F}, 0.0F));
            canvas.drawLine(arrayScreenPosition[0], arrayScreenPosition[1], arrayScreenPosition[2], arrayScreenPosition[3], paint);
            // The dash effect is cleared at once because the shared Paint is reused for the solid
            // segments.
            paint.setPathEffect(null);
            
            //绘制折点
            if (Math.abs(this.rightWidth) > 0.0001 || Math.abs(this.rightHeight) > 0.0001) {
                // The origin dot is drawn here only when a right offset exists; the left branch
                // draws it when the right offset is zero, so it is never drawn twice.
                canvas.drawCircle(arrayScreenPosition[0], arrayScreenPosition[1], AppHelper.dpToPx(2), paint);
            }

            //绘制标注
            isLabel = arrayScreenPosition[0] > canvas.getWidth() / 2 ? false : true;
            if (isLabel) {
                // The save/restore pair keeps the translate and rotate local to this label.
                canvas.save();
    
                canvas.translate((arrayScreenPosition[0] + arrayScreenPosition[2]) / 2,
                                  (arrayScreenPosition[1] + arrayScreenPosition[3])/2);
                
                // The text is rotated to the segment's screen angle. When not forward, the
                // reversed vector is used, which turns the text 180 degrees.
                if (this.forward) {
                    canvas.rotate((float)(Math.atan2(arrayScreenPosition[3] - arrayScreenPosition[1], arrayScreenPosition[2] - arrayScreenPosition[0]) * 180 / Math.PI));
                }else {
                    canvas.rotate((float)(Math.atan2(arrayScreenPosition[1] - arrayScreenPosition[3], arrayScreenPosition[0] - arrayScreenPosition[2]) * 180 / Math.PI));
                }
    
                String valueAdd;
                UnitType unit = ProjectManager.getInstance().getLengthUnit();
    
                if (Math.abs(this.rightWidth) > 0.0001) {
                    valueAdd = TextUtil.formatDoubleAuto(unit.fromMeters(Math.abs(rightWidth)), true);
                    canvas.drawText(
                                    "w=" + valueAdd + unit.getSuffix(), 0.0F, paint.getTextSize(), paint);
                }
    
                if (Math.abs(this.rightHeight) > 0.0001) {
                    valueAdd = TextUtil.formatDoubleAuto(unit.fromMeters(Math.abs(this.rightHeight)), true);
                    canvas.drawText(
                                    "h=" + valueAdd+ unit.getSuffix(), 0.0F, -paint.getTextSize() * 0.4F, paint);
                }
                canvas.restore();
            }
        }

        // 绘制坡点-正
        double height = this.rightWidth;
        double width = this.rightHeight * (this.forward ? 1 : -1);

        // Each segment starts where the previous one ended. width and height are advanced inside
        // the array assignments, so the running point and the segment end stay the same value.
        for (int i = 0; i < this.slopeItems.size(); i++) {
            tagSlopeItem pItem = this.slopeItems.get(i);
            
            //计算高低、宽面位移
            double differenceHeight = pItem.getValueWidth() * (this.forward ? 1 : -1);
            double differenceWidth = pItem.getValueSlopeHeight() * (this.mirrored ? -1 : 1);

            arrayPositionD[0] = width;
            arrayPositionD[1] = height;
            arrayPositionD[2] = width = width + differenceWidth;
            arrayPositionD[3] = height = height + differenceHeight;

            arrayScreenPosition = this.slopeDrawer.coordsToScreen(arrayPositionD);

            String pValue;
            // 绘制边线
            if (this.selectPosition == i) {
                // The selected segment is drawn red at double stroke width, and the stroke and
                // colour are then restored for later segments.
                float strokeWidth = paint.getStrokeWidth();

                paint.setColor(Color.RED);
                paint.setStrokeWidth(strokeWidth * 2.0F);
                canvas.drawLine(arrayScreenPosition[0], arrayScreenPosition[1], arrayScreenPosition[2], arrayScreenPosition[3], paint);
                paint.setStrokeWidth(strokeWidth);
                paint.setColor(Color.BLACK);
            }else {
                canvas.drawLine(arrayScreenPosition[0], arrayScreenPosition[1], arrayScreenPosition[2], arrayScreenPosition[3], paint);
            }
            
            // 绘制顶点
            canvas.drawCircle(arrayScreenPosition[2], arrayScreenPosition[3], AppHelper.dpToPx(3), paint);
            // The first item's start vertex is marked red to show where the chain begins.
            if (i == 0) {
                paint.setColor(Color.RED);
                canvas.drawCircle(arrayScreenPosition[0], arrayScreenPosition[1], AppHelper.dpToPx(3), paint);
                paint.setColor(Color.BLACK);
            }
            
            //绘制标注
            if (isLabel) {
                canvas.save();
    
                canvas.translate((arrayScreenPosition[0] + arrayScreenPosition[2]) / 2,
                                  (arrayScreenPosition[1] + arrayScreenPosition[3])/2);
    
                if (this.forward) {
                    canvas.rotate((float)(Math.atan2(arrayScreenPosition[3] - arrayScreenPosition[1], arrayScreenPosition[2] - arrayScreenPosition[0]) * 180 / Math.PI));
                }else {
                    canvas.rotate((float)(Math.atan2(arrayScreenPosition[1] - arrayScreenPosition[3], arrayScreenPosition[0] - arrayScreenPosition[2]) * 180 / Math.PI));
                }
    
                // Zero-length segments get no ratio label. Platform items show the ratio as a
                // percentage: 0.02 is multiplied to 2 before the percent sign is appended. Other
                // items show it as "1:" followed by the ratio.
                if (Math.abs(differenceHeight) > 0.0001 || Math.abs(differenceWidth) > 0.0001) {
                    if (pItem.getMode() == SectionNodeType.TYPE_PLATFORM) {
                        canvas.drawText(TextUtil.formatDoubleAuto(pItem.getSlopeRatio() * 100.0, true) + "%", 0.0F, -paint
                                .getTextSize() * 0.4F, paint);
                    }
                    else {
                        canvas.drawText("1:" + TextUtil.formatDoubleAuto(pItem.getSlopeRatio(), true), 0.0F, -paint.getTextSize() * 0.4F, paint);
                    }
                }
    
                pValue = "";
                UnitType unit = ProjectManager.getInstance().getLengthUnit();
                // Values are shown in the project length unit and as absolute values, so negated
                // steps still read as positive lengths.
                if (Math.abs(differenceHeight) > 0.0001) {
                    pValue = "w=" + TextUtil.formatDoubleAuto(unit.fromMeters(Math.abs(pItem.getValueWidth())), true) + unit.getSuffix();
                }
    
                if (Math.abs(differenceWidth) > 0.0001){
                    pValue += " h=" + TextUtil.formatDoubleAuto(unit.fromMeters(Math.abs(pItem.getValueSlopeHeight())), true) + unit.getSuffix();
                }
    
                canvas.drawText(pValue, 0.0F, paint.getTextSize(), paint);
                canvas.restore();
            }
        }

        // 绘制坡点-负
        if (Math.abs(this.leftWidth) > 0.0001 || Math.abs(this.leftHeight) > 0.0001) {
            arrayPositionD[0] = 0.0;
            arrayPositionD[1] = 0.0;
            arrayPositionD[2] = this.leftHeight * (this.forward ? 1 : -1);
            // Left widths are negated, so this branch extends toward negative y from the origin.
            arrayPositionD[3] = -this.leftWidth;
            arrayScreenPosition = this.slopeDrawer.coordsToScreen(arrayPositionD);
            paint.setPathEffect(new DashPathEffect(new float[]{8.0F, 8.0F}, 0.0F));
            canvas.drawLine(arrayScreenPosition[0], arrayScreenPosition[1], arrayScreenPosition[2], arrayScreenPosition[3], paint);
            paint.setPathEffect(null);

            //绘制折点
            if (Math.abs(this.rightWidth) < 0.0001 && Math.abs(this.rightHeight) < 0.0001) {
                canvas.drawCircle(arrayScreenPosition[0], arrayScreenPosition[1], AppHelper.dpToPx(2), paint);
            }
            
            // 绘制标注
            if (!isLabel) {
                canvas.save();
    
                canvas.translate((arrayScreenPosition[0] + arrayScreenPosition[2]) / 2,
                                  (arrayScreenPosition[1] + arrayScreenPosition[3])/2);
    
                // The rotation choice is inverted compared with the right branch, keeping the text
                // upright for the branch running the other way.
                if (!this.forward) {
                    canvas.rotate((float)(Math.atan2(arrayScreenPosition[3] - arrayScreenPosition[1], arrayScreenPosition[2] - arrayScreenPosition[0]) * 180 / Math.PI));
                }else {
                    canvas.rotate((float)(Math.atan2(arrayScreenPosition[1] - arrayScreenPosition[3], arrayScreenPosition[0] - arrayScreenPosition[2]) * 180 / Math.PI));
                }
    
                String valueAdd;
                UnitType unit = ProjectManager.getInstance().getLengthUnit();
                if (Math.abs(this.leftWidth) > 0.0001) {
                    valueAdd = TextUtil.formatDoubleAuto(unit.fromMeters(Math.abs(leftWidth)), true);
                    canvas.drawText(
                                    "w=" + valueAdd + unit.getSuffix(), 0.0F, paint.getTextSize(), paint);
                }
    
                if (Math.abs(this.leftHeight) > 0.0001) {
                    valueAdd = TextUtil.formatDoubleAuto(unit.fromMeters(Math.abs(this.leftHeight)), true);
                    canvas.drawText(
                                    "h=" + valueAdd + unit.getSuffix(), 0.0F, -paint.getTextSize() * 0.4F, paint);
                }
                canvas.restore();
            }
            // 绘制坡点
            double height_L = -this.leftWidth;
            double width_L = this.leftHeight * (this.forward ? 1 : -1);

            for (int i = 0; i < this.slopeItems.size(); i++) {
                tagSlopeItem pItem = this.slopeItems.get(i);
                
                // Each item's width step is negated again, so the left branch mirrors the right
                // one across the x axis. The selection colour, vertex dots and labels below follow
                // the right-side rules.
                double differenceHeight = -pItem.getValueWidth() * (this.forward ? 1 : -1);
                double differenceWidth = pItem.getValueSlopeHeight() * (this.mirrored ? -1 : 1);

                arrayPositionD[0] = width_L;
                arrayPositionD[1] = height_L;
                arrayPositionD[2] = width_L = width_L + differenceWidth;
                arrayPositionD[3] = height_L = height_L + differenceHeight;

                arrayScreenPosition = this.slopeDrawer.coordsToScreen(arrayPositionD);
                
                //绘制边线
                String pValue;
                if (this.selectPosition == i) {
                    float strokeWidth = paint.getStrokeWidth();
    
                    paint.setColor(Color.RED);
                    paint.setStrokeWidth(strokeWidth * 2.0F);
                    canvas.drawLine(arrayScreenPosition[0], arrayScreenPosition[1], arrayScreenPosition[2], arrayScreenPosition[3], paint);
                    paint.setStrokeWidth(strokeWidth);
                    paint.setColor(Color.BLACK);
                }else {
                    canvas.drawLine(arrayScreenPosition[0], arrayScreenPosition[1], arrayScreenPosition[2], arrayScreenPosition[3], paint);
                }

                // 绘制顶点
                canvas.drawCircle(arrayScreenPosition[2], arrayScreenPosition[3], AppHelper.dpToPx(3), paint);
                if (i == 0) {
                    paint.setColor(Color.RED);
                    canvas.drawCircle(arrayScreenPosition[0], arrayScreenPosition[1], AppHelper.dpToPx(3), paint);
                    paint.setColor(Color.BLACK);
                }
                
                //绘制标注
                if (!isLabel) {
                    canvas.save();
                    canvas.translate((arrayScreenPosition[0] + arrayScreenPosition[2]) / 2,
                                      (arrayScreenPosition[1] + arrayScreenPosition[3])/2);

                    if (!this.forward) {
                        canvas.rotate((float)(Math.atan2(arrayScreenPosition[3] - arrayScreenPosition[1], arrayScreenPosition[2] - arrayScreenPosition[0]) * 180 / Math.PI));
                    }else {
                        canvas.rotate((float)(Math.atan2(arrayScreenPosition[1] - arrayScreenPosition[3], arrayScreenPosition[0] - arrayScreenPosition[2]) * 180 / Math.PI));
                    }

                    if (Math.abs(differenceHeight) > 0.0001 || Math.abs(differenceWidth) > 0.0001) {
                        if (pItem.getMode() == SectionNodeType.TYPE_PLATFORM) {
                            canvas.drawText(TextUtil.formatDoubleAuto(pItem.getSlopeRatio() * 100, true) + "%", 0.0F, -paint
                                    .getTextSize() * 0.4F, paint);
                        }
                        else {
                            canvas.drawText("1:" + TextUtil.formatDoubleAuto(pItem.getSlopeRatio(), true), 0.0F, -paint.getTextSize() * 0.4F, paint);
                        }
                    }

                    pValue = "";
                    UnitType unit = ProjectManager.getInstance().getLengthUnit();
                    if (Math.abs(differenceHeight) > 0.0001) {
                        pValue = "w=" + TextUtil.formatDoubleAuto(unit.fromMeters(Math.abs(pItem.getValueWidth())), true) + unit.getSuffix();
                    }

                    if (Math.abs(differenceWidth) > 0.0001){
                        pValue += " h=" + TextUtil.formatDoubleAuto(unit.fromMeters(Math.abs(pItem.getValueSlopeHeight())), true) + unit.getSuffix();
                    }

                    canvas.drawText(pValue, 0.0F, paint.getTextSize(), paint);
                    canvas.restore();
                }
            }
        }
    }

    /**
     * Uses the same offsets for both sides and refits the view.
     */
    public void setSlope(double width, double height) {
        this.leftWidth = width;
        this.leftHeight = height;
        this.rightWidth = width;
        this.rightHeight = height;
        this.updateScale();
    }
    
    public void setSlopeSizes(double leftWidth, double leftHeight,
                              double rightWidth, double rightHeight) 
    {
        this.leftWidth = leftWidth;
        this.leftHeight = leftHeight;
        this.rightWidth = rightWidth;
        this.rightHeight = rightHeight;
        this.updateScale();
    }
    
    /**
     * Only invalidates; the fitted range is recomputed on the next updateScale call, for example
     * from a setter.
     */
    public void setDrawOptions(boolean mirrored, boolean forward) 
    {
        this.mirrored = mirrored;
        this.forward = forward;
        this.invalidate();
    }
    
    /**
     * The one-element arrays act as output parameters for computeBounds. With no items the current
     * pan and zoom are left as they are.
     */
    public void updateScale()
    {
        double startX[] = new double[1], endX[] = new double[1], startY[] = new double[1], endY[] = new double[1];
        if (this.computeBounds(startX, endX, startY, endY)) {
            this.slopeDrawer.fitRangeDefault(startX[0], endX[0], startY[0], endY[0], false);
        }
    }
    
    @Override
    public void onDraw(Canvas canvas) {
        // Until the drawer has view bounds, it is given the canvas clip rectangle and the content
        // is fitted before the first paint.
        if (this.slopeDrawer.getViewBounds() == null) {
            Rect rectView = canvas.getClipBounds();
            this.slopeDrawer.setViewBounds(rectView);
            updateScale();
        }
        setBackgroundColor(slopeDrawer.getPointDigits());
        
        drawSlope(canvas);
    }

    /**
     * Refits, so the view zooms to the newly selected segment; -1 fits the whole right branch
     * again.
     */
    public void setSelectPosition(int position) {
        this.selectPosition = position;
        updateScale();
    }

    public void setSlopeItems(ArrayList<tagSlopeItem> listSlopeItems) {
        this.slopeItems.clear();
        this.slopeItems.addAll(listSlopeItems);
        updateScale();
    }
}
