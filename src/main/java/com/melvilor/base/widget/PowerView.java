/*
 * Draws a battery gauge from a text value passed to setBatteryInfo and opens a one-button message
 * dialog with the same value when tapped. getBatteryLevel packs the text into one int: a plain "N"
 * or "N%" gives N, and "A|B" gives A + B * 1000. onDraw reads that number to pick a layout: one
 * vertical battery, two side-by-side batteries, or, in new display mode, one horizontal battery
 * showing their average. While charging, each redraw moves animFrame through 0 to 4 so the fill
 * climbs from the current level to full. onDraw never requests another frame itself; the animation
 * advances only when something redraws the view, such as setBatteryInfo.
 */
package com.melvilor.base.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.NumberParser;
import com.melvilor.base.TextUtil;
import com.melvilor.device.command.DeviceCommand;
import com.melvilor.device.command.CommandType;

public class PowerView extends View
{
    /**
     * Either a single level, optionally ending in %, or two levels separated by |; an empty string
     * draws nothing and makes a tap do nothing.
     */
    private String batteryInfo = "";
    private boolean charging = false;
    /**
     * Selects the single horizontal gauge; changed only through setNewDisplay.
     */
    private boolean newDisplayMode = false;

    private Context context = null;
    private Paint paint = null;
    private BitmapFactory.Options bitmapOptions = null;
    /**
     * Charging animation step, cycling 0 to 4 once per onDraw call.
     */
    private int animFrame;
    /**
     * Colour for the percentage labels; each branch switches the paint back to it after drawing
     * the fill.
     */
    private int textColor = Color.parseColor("#ffffff");

    public PowerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        animFrame = 0;
        this.context = context;
        // Called from both constructors so a tap always opens the battery dialog, whichever
        // constructor inflation uses.
        initClickListener();
    }

    public PowerView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        animFrame = 0;
        this.context = context;
        initClickListener();
    }

    private void initClickListener()
    {
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                showBatteryDialog();
            }
        });
    }

    /**
     * Returns 0 for null or empty text, which onDraw treats as nothing to draw. For "35|80" it
     * returns 35 + 80 * 1000 = 80035, and for "75%" it returns 75.
     */
    private int getBatteryLevel()
    {
        if (batteryInfo == null || batteryInfo.isEmpty())
        {
            return 0;
        }
        // two batteries are encoded as A + B * 1000
        if (batteryInfo.contains("|"))
        {
            // split takes a regex, so the pipe is escaped to mean the literal separator.
            String[] battery = batteryInfo.split("\\|");

            int p1 = battery != null && battery.length > 0 ? NumberParser.parseInt(battery[0]) : 0;
            int p2 = battery != null && battery.length > 1 ? NumberParser.parseInt(battery[1]) : 0;
            // Packing B in the thousands keeps both values in one int as long as A stays below
            // 1000.
            return p1 + p2 * 1000;
        }

        return NumberParser.parseInt(batteryInfo.replace("%", ""));
    }

    /**
     * Shows nothing when no battery text is set. The dialog is attached to
     * AppHelper.currentActivity, while its strings come from this view's context. The OK text is
     * passed in the negative slot with a null positive text, so only the cancel-side button
     * appears and no positive key handling is installed.
     */
    public void showBatteryDialog()
    {
        if (batteryInfo != null && !batteryInfo.isEmpty())
        {
            String content;
            if (batteryInfo.contains("|"))
            {
                String[] battery = batteryInfo.split("\\|");

                int p1 = battery != null && battery.length > 0 ? NumberParser.parseInt(battery[0]) : 0;
                int p2 = battery != null && battery.length > 1 ? NumberParser.parseInt(battery[1]) : 0;
                // For "35|80" this gives the power label followed by " A:35%,B:80%"; the percent
                // signs are passed as arguments so the format string needs no escaping.
                content =
                        TextUtil.format2(
                                "  %s A:%d%s,B:%d%s",
                                context.getString(R.string.toast_battery_power),
                                p1,
                                "%",
                                p2,
                                "%");
            }
            else
            {
                // Strips any % and appends one, so "75" and "75%" both read 75%.
                content =
                        TextUtil.format2(
                                "  %s: %s%s",
                                context.getString(R.string.toast_battery_power),
                                batteryInfo.replace("%", ""),
                                "%");
            }

            MessageDialog messageDialog =
                    new MessageDialog(
                            AppHelper.currentActivity,
                            context.getString(R.string.label_detail_device_info_battery_power),
                            content,
                            null,
                            context.getString(R.string.button_ok));
            // Both callbacks are empty: MessageDialog's own button handler already dismisses the
            // dialog and reapplies immersive flags.
            messageDialog.setListener(
                    new MessageDialog.OnButtonClickListener() {
                        @Override
                        public void onPositiveClick(
                                View customView, DialogInterface dialog, int which)
                        {}

                        @Override
                        public void onNegativeClick(
                                View customView, DialogInterface dialog, int which)
                        {}
                    });
            messageDialog.show();
        }
    }

    /**
     * Redraws right away, which is also what advances the charging animation one frame.
     */
    public void setBatteryInfo(String strBatteryInfo, boolean isCharging)
    {
        batteryInfo = strBatteryInfo;
        charging = isCharging;

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // The paint is created on the first draw and reused afterwards. The quarter-height text
        // size set here is overwritten in every branch before any text is drawn.
        if (paint == null)
        {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setTextSize(canvas.getHeight() * 2 / 8);
            paint.setColor(this.textColor);
        }

        if (this.bitmapOptions == null)
        {
            bitmapOptions = new BitmapFactory.Options();
            bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        }

        float width = this.getWidth();
        float height = this.getHeight();

        // Advances on every draw, charging or not, so the animation resumes wherever the counter
        // happens to be.
        animFrame = (animFrame + 1) % 5;
        boolean bCharging = charging;
        int batteryLevel = getBatteryLevel();

        // Values at or below zero, including "0" and "0%", leave the view blank.
        if (batteryLevel <= 0)
        {
            return;
        }
        // "50|0" packs to only 50, so the | test is what still selects two batteries; a plain
        // value above 100 such as 150 is also split, into A = 150 and B = 0.
        boolean twoBatteries = batteryLevel > 100 || batteryInfo.contains("|");

        if (newDisplayMode)
        {
            if (twoBatteries)
            {
                // Shows the integer average of the two halves: 80035 gives (35 + 80) / 2 = 57.
                batteryLevel = (batteryLevel % 1000 + batteryLevel / 1000) / 2;
            }

            // while charging, the fill animates from the current level up to full
            int fillLevel = batteryLevel;
            if (bCharging)
            {
                // The fill steps a quarter of the remaining gap per frame: at level 60, frames 0
                // to 4 give 60, 70, 80, 90 and 100. The label below still shows the real level.
                fillLevel = batteryLevel + (100 - batteryLevel) * animFrame / 4;
                paint.setColor(Color.GREEN);
            }
            else
            {
                //画笔颜色
                if (batteryLevel <= 20)
                {
                    paint.setColor(Color.RED);
                }
                else
                {
                    paint.setColor(Color.WHITE);
                }
            }
            // The horizontal body spans 10% to 90% of the width and 20% to 50% of the height,
            // leaving the lower half for the label.
            RectF rect =
                    new RectF(
                            width / 10,
                            height / 5,
                            width * 9 / 10,
                            height / 2);
            // This stroke scaling applies only to the body outline; the nub line below uses its
            // own 4 dp width.
            paint.setStrokeWidth(AppHelper.dpToPx(getContext(), 2) * 0.75f);
            paint.setStyle(Paint.Style.STROKE);
            //画电池
            canvas.drawRoundRect(rect, rect.height() / 6, rect.height() / 6, paint);

            //画电池的小头
            paint.setStrokeWidth(AppHelper.dpToPx(getContext(), 4));
            // The terminal nub sits 2 dp right of the body and covers its middle half vertically.
            canvas.drawLine(
                    rect.right + AppHelper.dpToPx(getContext(), 2),
                    rect.top + (rect.height() / 4),
                    rect.right + AppHelper.dpToPx(getContext(), 2),
                    rect.bottom - (rect.height() / 4),
                    paint);
            //**************电量**************//

            //设置为填充模式
            paint.setStyle(Paint.Style.FILL);
            // The order matters: the right edge is pulled in before the width is read, so the fill
            // is a fraction of the inner width. With a 100 px inner width and a fill of 80, right
            // becomes left + 80.
            rect.left += AppHelper.dpToPx(getContext(), 2);
            rect.right -= AppHelper.dpToPx(getContext(), 2);
            rect.right = rect.left + ((rect.width() * fillLevel) / 100);
            rect.top += AppHelper.dpToPx(getContext(), 2);
            rect.bottom -= AppHelper.dpToPx(getContext(), 2);
            //画矩形内的电量
            canvas.drawRoundRect(rect, 0, rect.width() / 6, paint);

            // The label is centred on the filled part, not on the whole body, so it moves sideways
            // as the level changes.
            paint.setColor(this.textColor);
            float textWigth = AppHelper.dpToPx(getContext(), 13);
            paint.setTextSize(textWigth);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(
                    TextUtil.format2("%d", batteryLevel) + "%",
                    (rect.left + rect.right) / 2,
                    height - textWigth / 2,
                    paint);
            // Returns so the vertical layouts below are not drawn on top of the horizontal one.
            return;
        }

        // Any value above 100, or any A|B value, is drawn as two batteries using % 1000 for A and
        // / 1000 for B.
        if (!twoBatteries)
        {
            // Single vertical battery, used when the value is at most 100 and has no |.
            int fillLevel = batteryLevel;
            if (bCharging)
            {
                fillLevel = batteryLevel + (100 - batteryLevel) * animFrame / 4;
                paint.setColor(Color.GREEN);
            }
            else
            {
                //画笔颜色
                if (batteryLevel <= 20)
                {
                    paint.setColor(Color.RED);
                }
                else if (batteryLevel < 25
                        && DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_NMEA_GIM_MINI)
                {
                    // For the TYPE_COMMAND_NMEA_GIM_MINI command type the warning threshold rises,
                    // so 21 to 24 are also drawn red.
                    paint.setColor(Color.RED);
                }
                else
                {
                    paint.setColor(Color.WHITE);
                }
            }

            // The body spans the middle quarter of the width and runs from 10% of the height down
            // to two thirds of it.
            RectF rect =
                    new RectF(
                            width * 3 / 8,
                            height / 10,
                            width * 5 / 8,
                            height - height / 3);
            paint.setStrokeWidth(AppHelper.dpToPx(getContext(), 1));
            paint.setStyle(Paint.Style.STROKE);
            //画电池
            canvas.drawRoundRect(rect, rect.width() / 6, rect.width() / 6, paint);

            //画电池的小头
            paint.setStrokeWidth(AppHelper.dpToPx(getContext(), 2));
            // The cap is drawn 1 dp above the body and covers the middle half of its width.
            canvas.drawLine(
                    rect.left + rect.width() / 4,
                    rect.top - AppHelper.dpToPx(getContext(), 1),
                    rect.right - rect.width() / 4,
                    rect.top - AppHelper.dpToPx(getContext(), 1),
                    paint);
            //**************电量**************//
            //设置为填充模式
            paint.setStyle(Paint.Style.FILL);
            // Fills upward from the bottom: with a body 60 px tall and a fill of 50, top becomes
            // bottom - 30.
            rect.top = rect.bottom - ((rect.height() * fillLevel) / 100);
            //画矩形内的电量
            canvas.drawRoundRect(rect, 0, rect.width() / 6, paint);

            paint.setColor(this.textColor);
            float textWigth = AppHelper.dpToPx(getContext(), 12);
            paint.setTextSize(textWigth);
            paint.setTextAlign(Paint.Align.CENTER);
            // The baseline sits five sixths of the way down plus half the text size, below the
            // body.
            canvas.drawText(
                    TextUtil.format2("%d", batteryLevel) + "%",
                    (rect.left + rect.right) / 2,
                    height - height / 6 + textWigth / 2,
                    paint);
        }
        else
        {
            // Unpacks the two levels: 80035 gives A = 35 and B = 80.
            int batteryLevelA = batteryLevel % 1000;
            int batteryLevelB = batteryLevel / 1000;

            // batteryLevel2 holds the animated fill for whichever battery is being drawn and is
            // reused for B below.
            int batteryLevel2 = batteryLevelA;
            if (bCharging)
            {
                batteryLevel2 = batteryLevel2 + (100 - batteryLevel2) * animFrame / 4;
                paint.setColor(Color.GREEN);
            }
            else
            {
                //画笔颜色
                if (batteryLevelA <= 20)
                {
                    paint.setColor(Color.RED);
                }
                else
                {
                    paint.setColor(Color.WHITE);
                }
            }

            //第一个电池
            RectF rect =
                    new RectF(
                            width / 8,
                            height / 10,
                            width * 3 / 8,
                            height - height / 3);
            // The first battery spans width 1/8 to 3/8 and the second 5/8 to 7/8, with the same
            // heights as the single-battery layout.
            paint.setStrokeWidth(AppHelper.dpToPx(getContext(), 1));
            paint.setStyle(Paint.Style.STROKE);
            //画电池
            canvas.drawRoundRect(rect, rect.width() / 6, rect.width() / 6, paint);

            //画电池的小头
            paint.setStrokeWidth(AppHelper.dpToPx(getContext(), 2));
            canvas.drawLine(
                    rect.left + rect.width() / 4,
                    rect.top - AppHelper.dpToPx(getContext(), 1),
                    rect.right - rect.width() / 4,
                    rect.top - AppHelper.dpToPx(getContext(), 1),
                    paint);
            //**************电量**************//
            //设置为填充模式
            paint.setStyle(Paint.Style.FILL);
            // Same bottom-up fill as the single battery, driven by A's animated value.
            rect.top = rect.bottom - ((rect.height() * batteryLevel2) / 100);
            //画矩形内的电量
            canvas.drawRoundRect(rect, 0, rect.width() / 6, paint);

            paint.setColor(this.textColor);
            float textWigth = AppHelper.dpToPx(getContext(), 10);
            paint.setTextSize(textWigth);
            paint.setTextAlign(Paint.Align.CENTER);
            // The label shows A's real level, not the animated fill.
            canvas.drawText(
                    TextUtil.format2("%d", batteryLevelA) + "%",
                    (rect.left + rect.right) / 2,
                    height - height / 6 + textWigth / 2,
                    paint);

            //第二个电池
            batteryLevel2 = batteryLevelB;
            // B animates from its own level, using the same frame as A.
            if (bCharging)
            {
                batteryLevel2 = batteryLevel2 + (100 - batteryLevel2) * animFrame / 4;
                paint.setColor(Color.GREEN);
            }
            else
            {
                //画笔颜色
                if (batteryLevelB <= 20)
                {
                    paint.setColor(Color.RED);
                }
                else
                {
                    paint.setColor(Color.WHITE);
                }
            }

            // The second body replaces rect; B = 0 still draws an empty outline labelled 0%.
            rect =
                    new RectF(
                            width * 5 / 8,
                            height / 10,
                            width * 7 / 8,
                            height - height / 3);
            paint.setStrokeWidth(AppHelper.dpToPx(getContext(), 1));
            paint.setStyle(Paint.Style.STROKE);
            //画电池
            canvas.drawRoundRect(rect, rect.width() / 6, rect.width() / 6, paint);

            //画电池的小头
            paint.setStrokeWidth(AppHelper.dpToPx(getContext(), 2));
            canvas.drawLine(
                    rect.left + rect.width() / 4,
                    rect.top - AppHelper.dpToPx(getContext(), 1),
                    rect.right - rect.width() / 4,
                    rect.top - AppHelper.dpToPx(getContext(), 1),
                    paint);
            //**************电量**************//
            //设置为填充模式
            paint.setStyle(Paint.Style.FILL);
            rect.top = rect.bottom - ((rect.height() * batteryLevel2) / 100);
            //画矩形内的电量
            canvas.drawRoundRect(rect, 0, rect.width() / 6, paint);

            paint.setColor(this.textColor);
            textWigth = AppHelper.dpToPx(getContext(), 10);
            paint.setTextSize(textWigth);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(
                    TextUtil.format2("%d", batteryLevelB) + "%",
                    (rect.left + rect.right) / 2,
                    height - height / 6 + textWigth / 2,
                    paint);
        }
    }

    /**
     * Does not redraw by itself; the new mode appears on the next onDraw.
     */
    public void setNewDisplay(boolean newDisplay)
    {
        this.newDisplayMode = newDisplay;
    }
}
