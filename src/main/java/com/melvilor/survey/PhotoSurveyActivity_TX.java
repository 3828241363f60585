/*
 * Runs a photo survey screen in which a laser range and the device attitude fix a target point,
 * which is drawn on a live MJPEG camera view and recorded with a marked picture. onCreate sets the
 * laser to shoot automatically, loads the lens, laser and antenna offsets into VisualSurvey,
 * builds the tool menu and frame listener, and posts message 16, which requests the camera aim
 * mode and starts the stream. Each successful MeasurementEvent turns the phase-centre position,
 * attitude and range into a target position, shows its N/E/h, stores its image pixel in
 * imageX/imageY and re-initializes the recorder. Pressing record validates the link, coordinate
 * system, tilt state, name and code, then sets the static CameraFloatLayout.captureNextFrame so
 * the next frame is marked and saved as JPEG before handler case 0 takes the record. Recorder
 * callbacks reach the views through handler messages, and finish undoes the laser and camera modes
 * that were set.
 */
package com.melvilor.survey;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.prirara.mjpegviewer.MjpegView;
import com.prirara.mjpegviewer.MjpegViewError;
import com.prirara.mjpegviewer.MjpegViewStateChangeListener;
import com.prirara.visual.surveying.VisualSurvey;
import com.prirara.visual.surveying.bean.VideoSurveyData;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonEventBaseActivity;
import com.melvilor.base.StringSplitter;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.CustomCommandWaittingLayout;
import com.melvilor.base.widget.CustomEditText;
import com.melvilor.base.widget.CustomEditTextCodeSpinner;
import com.melvilor.base.widget.CustomSurveyTitle;
import com.melvilor.base.widget.CustomTimerView;
import com.melvilor.base.widget.CustomToolMenu;
import com.melvilor.base.widget.ToolMenuClickListener;
import com.melvilor.coordconvert.tagBLHCoord;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.device.command.DeviceManager;
import com.melvilor.device.command.CommandItem;
import com.melvilor.device.command.DeviceCommand;
import com.melvilor.device.command.CommandType;
import com.melvilor.device.command.DeviceLinkManager;
import com.melvilor.device.command.DeviceSettingCommand;
import com.melvilor.device.command.NtripCommandSender;
import com.melvilor.device.laser.CameraFloatLayout;
import com.melvilor.device.location.LiveLocationCache;
import com.melvilor.device.setting.DeviceSettings;
import com.melvilor.nmeaparse.FixType;
import com.melvilor.nmeaparse.tagDateTime;
import com.melvilor.project.ProjectDetailsActivity;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.CodeLibrary;
import com.melvilor.project.CodeLibraryManager;
import com.melvilor.project.config.PointSurveyConfig;
import com.melvilor.project.data.StakeoutPointManager;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.setting.coordsystem.SystemType;
import com.melvilor.software.settings.BaseCorrectData;
import com.melvilor.software.settings.DeviceConnectConfig;
import com.melvilor.software.settings.SensorMode;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.survey.display.FunctionDispatcher;
import com.melvilor.survey.display.FunctionType;
import com.melvilor.survey.record.RecordViewCallback;
import com.melvilor.survey.record.SmoothSurveyRecord;

import app.device.link.ConnectListener;
import app.event.DisconnectEvent;
import app.event.MeasurementEvent;
import app.event.ShowEvent;
import app.survey.config.TiltMode;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class PhotoSurveyActivity_TX extends CommonEventBaseActivity implements RecordViewCallback, View.OnClickListener, ToolMenuClickListener
{
	/**
	 * Single recorder for the screen; onCreate sets this activity as its view callback and finish
	 * clears it.
	 */
	private SmoothSurveyRecord	recorder = new SmoothSurveyRecord();
	
	/**
	 * Last tilt state whose INS status text was written, so updateRecordButtonIcon rewrites the
	 * text only when the state changes.
	 */
	private int	mLastTiltState = 0;
    /**
     * Drawable resource currently on the record button; -1 never equals a resource id, so the
     * first icon update always sets a drawable.
     */
    private int currentIconRes = -1;

    /**
     * Set once the record button has been made visible; onConfigurationChanged clears it so the
     * next showRecordButton call runs again.
     */
    private boolean buttonLaidOut = false;
	
	/**
	 * Returns true only when the device link reports SUCCESS; any other state shows a toast and
	 * returns false, which makes startRecord stop at its first device check.
	 */
	private boolean isCommandConnected() {
    	if(ConnectListener.ConnectState.SUCCESS != DeviceLinkManager.getInstance().getConnectState())
    	{
    		AppHelper.showToast(AppHelper.getStringById(R.string.string_prompt_communication_not_connected));
    		return false;
    	}
    	return true;
    }

    /**
     * Lets the record button be dragged inside its parent and still act as a button: a touch that
     * never moves more than 8 px is passed to onClick on release, while a drag moves the button by
     * rewriting its margins. Every event returns true, so the button's own click handling never
     * runs.
     */
    private void setupRecordButtonDrag() {
        final ImageButton recordButton = findViewById(R.id.imageButton_Record);
        recordButton.setOnTouchListener(new View.OnTouchListener() {
            final int buttonSize = getResources().getDimensionPixelSize(R.dimen.main_record_button_size);
            final int halfButtonSize = buttonSize / 2;
            // One LayoutParams of the fixed button size is made once and reused for every accepted
            // move, replacing the params the button had from its layout.
            final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(buttonSize,buttonSize);
            // dX/dY are the raw screen position of the last accepted pointer point;
            // centerX/centerY are the button centre in parent coordinates.
            float dX, dY;
            float centerX, centerY;
            boolean isDragging = false;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                View parent = (View) v.getParent();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        dX = event.getRawX();
                        dY = event.getRawY();
                        isDragging = false;
                        // The centre is read from the button's current bounds at each touch down,
                        // so a new drag continues from wherever the last one left it.
                        centerX = (recordButton.getLeft() + recordButton.getRight()) / 2;
                        centerY = (recordButton.getTop() + recordButton.getBottom()) / 2;
                        v.setPressed(true);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Movement is measured from the last accepted point; once it passes 8 px
                        // on either axis the touch becomes a drag, and the move that crossed the
                        // threshold is applied in the same event.
                        float moveX = event.getRawX() - dX;
                        float moveY = event.getRawY() - dY;
                        // 检测是否为有效拖动（避免误触）
                        if (!isDragging && (Math.abs(moveX) > 8 || Math.abs(moveY) > 8)) {
                            isDragging = true;
                            dX = event.getRawX();
                            dY = event.getRawY();
                        }
                        if (isDragging) {
                            // A move is dropped if the new centre would come within half a button
                            // of any parent edge. Because dX/dY are not updated, the next event
                            // measures from the last accepted point. Example: button 100 px,
                            // centre at x=60, moveX=-20 gives 40 < 50, so nothing moves.
                            if (centerX + moveX < halfButtonSize) {
                                return true;
                            }
                            if (parent.getWidth()-(centerX + moveX) < halfButtonSize) {
                                break;
                            }
                            if(centerY + moveY < halfButtonSize)
                            {
                                break;
                            }
                            if(parent.getHeight()-(centerY + moveY) < halfButtonSize)
                            {
                                break;
                            }
                            centerY += moveY;
                            centerX += moveX;
                            // 计算新位置
                            float newLeft = centerX - buttonSize/2;
                            // The margins are chosen so the box left between them is the button's
                            // size around the new centre. Example: parent 1000x800, button 100,
                            // centre (500,400) gives left 450, right 450, top 350, bottom 350, a
                            // 100x100 box.
                            float newRight = 0;
                            float newTop = 0;
                            float newBottom = 0;
                            // If the left margin would be negative it is set to 0 and the right
                            // margin grows so the box stays centred on centerX; centre 30 in a
                            // 1000 px parent gives left 0, right 940, a 60 px wide box.
                            if( newLeft < 0)
                            {
                                newRight = parent.getWidth()-centerX*2;
                                newLeft = 0;
                            }
                            else
                            {
                                newRight = parent.getWidth()-(centerX + buttonSize/2);
                                if(newRight<0)
                                {
                                    newLeft = parent.getWidth()-(parent.getWidth()-centerX)*2;
                                    newRight = 0;
                                }
                            }
                            newTop = centerY - buttonSize/2;
                            if(newTop<0)
                            {
                                newBottom = parent.getHeight()-centerY*2;
                                newTop = 0;
                            }
                            else
                            {
                                newBottom = parent.getHeight()-(centerY + buttonSize/2);
                                if(newBottom <0)
                                {
                                    newTop = parent.getHeight()-(parent.getHeight()-centerY)*2;
                                    newBottom = 0;
                                }
                            }
                            // When clamping has made the box non-square, both sides are shrunk to
                            // the smaller of the width and height around the same centre, so the
                            // button stays square.
                            if((parent.getWidth()-newLeft-newRight) != (parent.getHeight()-newTop-newBottom))
                            {
                                float wh = Math.min(parent.getWidth()-newLeft-newRight,parent.getHeight()-newTop-newBottom);
                                newRight = parent.getWidth()-(centerX + wh/2);
                                newTop = centerY - wh/2;
                                newBottom = parent.getHeight()-(centerY + wh/2);
                                newLeft = centerX - wh/2;
                            }
                            // 更新布局参数
                            layoutParams.setMargins((int)newLeft,(int)newTop,(int)newRight,(int)newBottom);
                            // Margins are truncated to int when applied; the raw reference point
                            // is reset only after a move is actually applied.
                            v.setLayoutParams(layoutParams);
                            dX = event.getRawX();
                            dY = event.getRawY();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // A release that never became a drag counts as a tap and is routed to
                        // onClick with the record button, giving the same result as a normal
                        // click.
                        if (!isDragging) {
                            // 处理点击事件
                            PhotoSurveyActivity_TX.this.onClick((ImageButton) findViewById(R.id.imageButton_Record));
                        }
                        v.setPressed(false);
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Makes the record button visible once per layout pass; it is called from onWindowFocusChanged
     * and onConfigurationChanged, and the flag stops repeated focus changes from doing the work
     * again.
     */
    private void showRecordButton() {
        if (!buttonLaidOut) {
            int recordSurveyButtonSize = getResources().getDimensionPixelSize(R.dimen.main_record_button_size);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(recordSurveyButtonSize, recordSurveyButtonSize);

            ImageButton imageButton = (ImageButton) findViewById(R.id.imageButton_Record);
            Rect rect = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

            imageButton.setVisibility(View.VISIBLE);
            buttonLaidOut = true;
        }
    }

    /**
     * Hooks the Continue button and fills the left tool menu with point library, electronic bubble
     * (only in tilt survey mode) and antenna setting. For the TX command type it also installs the
     * stream frame listener. It ends by enabling dragging and posting message 16 to start the
     * camera mode and stream.
     */
    private void initToolMenu()
    {
        View viewButtonContinue = findViewById(R.id.button_Continue);
        viewButtonContinue.setOnClickListener(this);

        CustomToolMenu viewLeftTool = findViewById(R.id.tool_menu_left);
        viewLeftTool.setToolMenuClickListener(this);
        viewLeftTool.addFunction(FunctionType.FUNCTION_TYPE_POINT_LIBRARY);
        if(DeviceManager.getInstance().getTiltMode() == TiltMode.TiltSurvey)
            viewLeftTool.addFunction(FunctionType.FUNCTION_TYPE_ELECTRON_BUBBLE);
        viewLeftTool.addFunction(FunctionType.FUNCTION_TYPE_ANTENNA_SETTING);
        viewLeftTool.updateView();

        if(DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_TX)
        {
            MjpegView jpegView =  findViewById(R.id.jpegView_PhotoImage);
            jpegView.setStateChangeListener(new MjpegViewStateChangeListener() {
                @Override
                public void onServerConnected() {

                }
                @Override
                public void onNewFrame(Bitmap frame) {
                    // When startRecord has set the capture flag, the next frame is marked in red
                    // at the last measured pixel (imageX/imageY, -1 before any measurement),
                    // compressed to JPEG at quality 100 and stored in capturedJpeg. Clearing the
                    // flag first lets handler case 0 go on to take the record and stops later
                    // frames from overwriting the picture.
                    if(CameraFloatLayout.captureNextFrame) {
                        CameraFloatLayout.captureNextFrame = false; // 重置标志
                        Bitmap markedBitmap  = DeviceSettings.drawMark(frame, Color.RED, imageX,imageY);

                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        markedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                        CameraFloatLayout.capturedJpeg = stream.toByteArray();
                        // Only the marked copy is recycled after its bytes are taken; the incoming
                        // frame is still used below.
                        markedBitmap.recycle();
                    }

                    // Every frame passes its pixel size to the overlay panel, which also receives
                    // the measured point's image coordinates from the measurement handler.
                    DrawPanelPhotoSurveyView v = findViewById(R.id.drawPanelPhotoView);
                    v.setImageSize(frame.getWidth(), frame.getHeight());
                }

                @Override
                public void onError(MjpegViewError error) {
                    // A stream error clears the capture flag so a pending record does not wait out
                    // the full delay; the record is then taken with capturedJpeg still null, as
                    // startRecord left it.
                    CameraFloatLayout.captureNextFrame = false;
                }

                @Override
                public void onStreamDownloadStart() {

                }

                @Override
                public void onStreamDownloadStop() {

                }

                @Override
                public void onScaleChanged(float scale) {

                }

                @Override
                public void onOffsetChanged(float x, float y) {

                }

                @Override
                public void onMeasurementChanged(Rect rect) {


                }
            });
        }

        setupRecordButtonDrag();
        // Queued rather than called directly, so the camera command and stream start run from the
        // handler after the current setup work has finished.
        handler.sendEmptyMessage(16);
    }
    /**
     * Time of the last accepted camera command, used for a 3 s throttle.
     */
    private long sendCommandTime = 0;
    /**
     * Camera mode last requested (1 stakeout, 2 aim, 0 none); finish reads it to choose which OFF
     * command to send.
     */
    private int currentSendSurvey = 0;
    /**
     * Sends a camera mode change through the command waiting layout. A call is ignored if one was
     * accepted less than 3 s ago, if the same mode is already requested, or if the waiting layout
     * is showing. Example: aim (2) accepted at t=0, a call at t=1 s fails the time check, and a
     * call with 2 at t=5 s fails the same-mode check.
     */
    private void sendCameraCommand(int nSurvey)
    {
        long nowTime = System.currentTimeMillis();
        if(nowTime - sendCommandTime <3000)
            return;
        if(currentSendSurvey == nSurvey)
            return;
        // The timestamp is taken before the waiting-layout check, so a call rejected because a
        // command is already running still restarts the 3 s window; currentSendSurvey changes only
        // once the command will really be sent.
        sendCommandTime = System.currentTimeMillis();

        CustomCommandWaittingLayout commandWaittingLayout = findViewById(R.id.commandWaittingLayout);
        if(commandWaittingLayout.getVisibility() == View.VISIBLE)
        {
            return;
        }
        currentSendSurvey = nSurvey;

        ArrayList<CommandItem> lstCommandItems = new ArrayList<>();

        CommandItem commandItem = new CommandItem();
        // Only modes 1 and 2 set a command string here.
        switch(nSurvey)
        {
            case 1:
                commandItem.command = "SET,CAMERA,STAKEOUT,ON";
                break;
            case 2:
                commandItem.command = "SET,CAMERA,AIM,ON";
                break;
        }

        // The expected reply is the command wrapped as "#<command>,OK", for example
        // "#SET,CAMERA,AIM,ON,OK"; each item allows 5 retries with a timeout value of 9.
        commandItem.response = TextUtil.format2("#%s,OK", commandItem.command);
        commandItem.description = getString(R.string.SYS_BASE_INITIALIZE);
        commandItem.retryCount = 5;
        commandItem.timeout = 9;
        lstCommandItems.add(commandItem);

        // A second item with the same command, reply, retry count and timeout is queued after the
        // first.
        commandItem = new CommandItem();
        switch(nSurvey)
        {
            case 1:
                commandItem.command = "SET,CAMERA,STAKEOUT,ON";
                break;
            case 2:
                commandItem.command = "SET,CAMERA,AIM,ON";
                break;
        }
        commandItem.response = TextUtil.format2("#%s,OK", commandItem.command);
        commandItem.description = getString(R.string.SYS_BASE_INITIALIZE);
        commandItem.retryCount = 5;
        commandItem.timeout = 9;
        lstCommandItems.add(commandItem);

        if(lstCommandItems.size() > 0)
        {
            // The list is handed to NtripCommandSender and the waiting layout is started; both
            // listener methods are empty, so neither success nor cancel changes currentSendSurvey.
            NtripCommandSender.getInstance().setCommands(lstCommandItems);
            commandWaittingLayout.setOnCommandListener(new CustomCommandWaittingLayout.CommandListener()
            {
                @Override
                public void onCancel() {
                }

                @Override
                public void onCommandFinished(boolean isOk)
                {

                }
            });
            commandWaittingLayout.start();
        }
    }

    /**
     * Main-thread handler that turns recorder callbacks and setup steps into view changes: 0 after
     * a record is saved, 1 when recording finishes, 3 for prompt text, 4 for progress, 5 to show
     * Continue, 16 and 17 for camera mode and stream start.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            case 0:    //记录数据
            {
                // The record is taken only after onNewFrame has stored the marked JPEG. Until the
                // capture flag clears, the check repeats every 500 ms, for at most 5 s; then the
                // record is taken without a picture.
                if(CameraFloatLayout.captureNextFrame && msg.arg1 < 10)
                {
                    // Each re-post carries its count in arg1 and onRecordSaved starts at 0, so
                    // after ten re-posts arg1 is 10 and the else branch runs even if no frame
                    // arrived.
                    handler.sendMessageDelayed(handler.obtainMessage(0, msg.arg1 + 1, 0), 500);
                }
                else
                {
                    // The flag is cleared here too, so a frame arriving after the wait gave up
                    // does not capture a picture for a record already taken.
                    CameraFloatLayout.captureNextFrame = false;
                    // After the record is taken the button and progress are reset and the name and
                    // code fields are refilled from SurveyManager.
                    recorder.getRecord();
                    ((ImageButton) findViewById(R.id.imageButton_Record)).setSelected(false);
                    updateRecordButtonIcon();
                    setVisibilityById(R.id.linearLayout_Progress, View.GONE);
                    loadNameAndCode();

                    final CustomSurveyTitle title = findViewById(R.id.customActivityTitle);
                    title.setEnabled(true);
                }
            }
            break;
            case 1:
            {
                ((ImageButton) findViewById(R.id.imageButton_Record)).setSelected(false);
                updateRecordButtonIcon();
                setVisibilityById(R.id.linearLayout_Progress, View.GONE);
            }
            break;
            case 3: {
                ((CustomTimerView) findViewById(R.id.timerView)).setPromptTextString(msg.getData().getString("Error"));
                // The Valid flag from showMessage decides whether Continue is offered alongside
                // the prompt.
                setVisibilityById(R.id.button_Continue, msg.getData().getBoolean("Valid") ? View.VISIBLE : View.GONE);
            }
            break;
            case 4: {    //更新窗口
                CustomTimerView customTimerView = (CustomTimerView) findViewById(R.id.timerView);
                customTimerView.setPosValue(msg.getData().getInt("Index"));
                customTimerView.setPromptTextString(msg.getData().getString("Message"));
            }
            break;
            case 5: {
                setVisibilityById(R.id.button_Continue, View.VISIBLE);
            }
            break;
            case 16:
            {
                // Requests aim mode (2) and then starts the stream in a separate message, whether
                // or not the camera command was accepted or throttled.
                sendCameraCommand(2);
                handler.sendEmptyMessage(17);
            }
            break;
            case 17:
            {
                MjpegView jpegView =  findViewById(R.id.jpegView_PhotoImage);
                // A second start first stops the running stream; the same flag tells finish
                // whether there is a stream to stop.
                if(streamStarted) {
                    jpegView.stopStream();
                }
                streamStarted = true;
                jpegView.setMode(1);
                jpegView.setAdjustHeight(true);
                jpegView.setSupportPinchZoomAndPan(true);
                // The stream address is built from the configured device IP, so it changes with
                // the connection settings.
                jpegView.setUrl("http://" + DeviceConnectConfig.getInstance().getTcpIp() + ":8080/stream.mjpeg", 25000);
                jpegView.startStream();
                jpegView.setUseGestureZoom(false);
            }
            break;
            default:
                break;
            }
        }
    };
	
	/**
	 * Recorder position updates are ignored; the coordinates shown come from the DisconnectEvent
	 * and MeasurementEvent handlers.
	 */
	@Override
	public void updatePosition(long timestamp, double dX, double dY, double dZ)
	{
	}
	
	/**
	 * Forwards a recorder prompt to handler case 3 as a Bundle with the text under "Error" and the
	 * Continue decision under "Valid".
	 */
	@Override
	public void showMessage(boolean valid, String strMessage)
	{
		Message toMain = new Message();
		toMain.what = 3;
		
		Bundle bundle = new Bundle();
		bundle.putBoolean("Valid", valid);
		bundle.putString("Error", strMessage);
		toMain.setData(bundle);
		
		if (null != handler)
		{
			handler.sendMessage(toMain);
		}
	}
	
	/**
	 * Resets the view directly, without going through the handler: progress hidden and record
	 * button deselected, which makes the icon leave the stop state.
	 */
	@Override
	public void refreshView()
	{
		setVisibilityById(R.id.linearLayout_Progress, View.GONE);
		((ImageButton) findViewById(R.id.imageButton_Record)).setSelected(false);
		updateRecordButtonIcon();
	}
	
	/**
	 * Marks the button selected, so updateRecordButtonIcon shows the stop icon, hides Continue and
	 * sets up the timer view with the recorder's mode and nCount as its maximum.
	 */
	@Override
	public void updateProgress(int nMode, int nCount)
	{
		((ImageButton) findViewById(R.id.imageButton_Record)).setSelected(true);
        updateRecordButtonIcon();
		setVisibilityById(R.id.button_Continue, View.GONE);
		setVisibilityById(R.id.linearLayout_Progress, View.VISIBLE);
		
		CustomTimerView customTimerView = (CustomTimerView) findViewById(R.id.timerView);
		customTimerView.setDrawBackground(Color.WHITE);
		customTimerView.setMode(nMode);
		customTimerView.setMaxValue(nCount);
		customTimerView.setPromptTextString(AppHelper.getStringById(R.string.string_start_collect));
	}
    /**
     * Sets text on a TextView by id; a missing view or a view that is not a TextView is ignored,
     * and null text becomes an empty string.
     */
    protected void setViewText(int nLayoutId, String strText)
    {
        View localView = findViewById(nLayoutId);
        if(null == localView)
        {
            return;
        }
        if(null == strText)
        {
            strText = "";
        }
        if(localView instanceof TextView)
        {
            ((TextView)localView).setText(strText);
        }
    }
	
	/**
	 * Sends the collection index and prompt to handler case 4, which moves the timer view to that
	 * position.
	 */
	@Override
	public void showCollecting(int nIndex, String strPromptMessage)
	{
		Message toMain = new Message();
		toMain.what = 4;
		
		Bundle bundle = new Bundle();
		bundle.putInt("Index", nIndex);
		bundle.putString("Message", strPromptMessage);
		toMain.setData(bundle);
		
		if (null != handler)
		{
			handler.sendMessage(toMain);
		}
	}
	
	/**
	 * Posts message 5, whose handler only makes the Continue button visible.
	 */
	@Override
	public void hideProgress()
	{
		Message toMain = new Message();
		toMain.what = 5;

		if (null != handler)
		{
			handler.sendMessage(toMain);
		}
	}
	
	/**
	 * Posts message 1, which resets the button and progress but, unlike message 0, does not reload
	 * the name and code.
	 */
	@Override
	public void onRecordFinished()
	{
		Message message = new Message();
		message.what = 1;
		if (null != handler)
		{
			handler.sendMessage(message);
		}
	}

	/**
	 * While the recorder is in any state other than RECORD_STATE_NULL, finish returns without
	 * closing the screen, so back or close does nothing during a record.
	 */
	@Override
	public void finish()
	{
		if(recorder != null)
		{
			if(recorder.getRecordState() != RecordState.RECORD_STATE_NULL)
				return;

			recorder.setViewCallback(null);
			recorder.discardRecords();
		}

		// Teardown mirrors onCreate and the camera setup. It stops the stream, turns off the
		// camera mode that was sent, sets the laser to OFF (onCreate set it to AUTO) and clears
		// the laser flag.
		if(streamStarted) {
			MjpegView jpegView = findViewById(R.id.jpegView_PhotoImage);
			jpegView.stopStream();
		}
		streamStarted = false;

		// Only the camera mode that was actually sent gets its OFF command; with 0 no camera
		// command is sent.
		if (currentSendSurvey == 1) {
			DeviceLinkManager.getInstance().sendCommand("SET,CAMERA,STAKEOUT,OFF\r\n");
		} else if (currentSendSurvey == 2) {
			DeviceLinkManager.getInstance().sendCommand("SET,CAMERA,AIM,OFF\r\n");
		}
		DeviceLinkManager.getInstance().sendCommand("SET,LASER,SHOT,OFF\r\n");
		DeviceSettings.laserEnabled = false;

		super.finish();
	}

    /**
     * Runs the chosen tool function; after the electronic bubble it rebuilds the menu in the same
     * order as initToolMenu, so the bubble entry again matches the current tilt mode.
     */
    @Override
    public void onToolMenuClick(View v, int nItemId) {
        FunctionDispatcher.getInstance().executeFunction(nItemId);
        if (nItemId == FunctionType.FUNCTION_TYPE_ELECTRON_BUBBLE.getId()) {
            CustomToolMenu viewLeftTool = findViewById(R.id.tool_menu_left);
            viewLeftTool.setToolMenuClickListener(this);
            viewLeftTool.clearFunctions();
            viewLeftTool.addFunction(FunctionType.FUNCTION_TYPE_POINT_LIBRARY);
            if(DeviceManager.getInstance().getTiltMode() == TiltMode.TiltSurvey)
                viewLeftTool.addFunction(FunctionType.FUNCTION_TYPE_ELECTRON_BUBBLE);
            viewLeftTool.addFunction(FunctionType.FUNCTION_TYPE_ANTENNA_SETTING);
            viewLeftTool.updateView();
        }
    }
	
	@Override
	public void onRecordReset()
	{
		Message message = new Message();
		message.what = 2;
		
		if (null != handler)
		{
			handler.sendMessage(message);
		}
	}

	/**
	 * Posts message 0 with arg1 0, starting the wait for the marked frame before the record is
	 * taken.
	 */
	@Override
	public void onRecordSaved()
	{
		Message message = new Message();
		message.what = 0;

		if (null != handler)
		{
			handler.sendMessage(message);
		}
	}

	/**
	 * Handles the code picker result (request 1111). Only the low 16 bits are compared, because
	 * requests started from fragments carry extra bits in the upper half.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if ((requestCode & 0x0000FFFF) == 1111)
		{
	        CustomEditTextCodeSpinner viewEditTextCode = (CustomEditTextCodeSpinner)findViewById(R.id.editText_Code);
			// The code list is reloaded before the result is applied, so codes added in the picker
			// are available even when no result comes back.
			viewEditTextCode.reloadCodes();
	        if (null != data)
	        {
	        	String strCode = data.getStringExtra("resultValue");
	        	if (null != strCode)
        		{
	        		// With "addCode" set, the picked code is appended to the existing text with a
	        		// slash, for example "TREE" plus "POLE" gives "TREE/POLE"; otherwise it
	        		// replaces the text.
	        		if (data.getBooleanExtra("addCode", false))
	        		{
	        			String strText = viewEditTextCode.getText();
	        			
	        			if (!strText.isEmpty())
	        			{
	        				strCode = strText + "/" + strCode; 
	        			}
	        		}

                    viewEditTextCode.setText(strCode);
        		}        		
	        }
		}
	}

	/**
	 * The record button acts as a toggle: in any recorder state other than NULL a press discards
	 * the records in progress, otherwise it starts a new record; Continue resumes a paused record.
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.imageButton_Record:
				if (recorder.getRecordState() != RecordState.RECORD_STATE_NULL)
				{
					// 正在记录进度, 取消记录
					recorder.discardRecords();
				}
				else
				{
					startRecord();
				}
				break;
			
			case R.id.button_Continue:
				if (recorder != null)
				{
					recorder.resumeRecording();
				}
				break;
			
			default:
				break;
		}
	}


    /**
     * Clears the laid-out flag so the record button is shown again after rotation or another
     * configuration change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        buttonLaidOut = false; // 重置状态
        showRecordButton();
    }

	/**
	 * Time of the last record press, for a 500 ms debounce.
	 */
	private long lastClickTime = 0;
	/**
	 * Checks run in order and any failure ends the attempt: debounce, device link, a valid
	 * coordinate system when the project uses the RTCM type (otherwise project details open for
	 * editing), tilt readiness, point name rules and code. Only after all of them does it request
	 * a marked frame and reset the recorder.
	 */
	public void startRecord()
	{
		if(System.currentTimeMillis() - lastClickTime < 500)
			return;
		// The time is stored before the other checks, so a press rejected later still blocks
		// presses for the next 500 ms.
		lastClickTime = System.currentTimeMillis();

		if(!isCommandConnected())
		{
			return;
		}

		if (ProjectManager.getInstance().getUseCoordSystemType() == SystemType.SYSTEM_TYPE_RTCM
				&& !CoordSystemManager2.getInstance().getCoordinateSystemParameter().isValid())
		{
			Intent intent = new Intent(this, ProjectDetailsActivity.class);
			intent.putExtra("CoordinateSystemEdit", true);
			startActivity(intent);

			return;
		}

		// A tilt state of 0 while NMEA is running stops the record with an INS not ready prompt.
		if(LiveLocationCache.getInstance().getTiltState() == 0 && DeviceLinkManager.getInstance().isNmeaRunning())
		{
			showPromptById(R.string.string_ins_status_not_Ready);
			return;
		}

		// When bit 0x8000 of the tilt state is set the 0x405 check is skipped; otherwise any of
		// the 0x405 bits opens tilt initialization instead of recording.
		if((LiveLocationCache.getInstance().getTiltState() & 0x8000) > 0)
		{
		}
		else
		{
			if((LiveLocationCache.getInstance().getTiltState() & 0x405) > 0)
			{
				FunctionDispatcher.getInstance().startTiltInitActivity();
				return;
			}
		}

		String strName = "";
		TextView viewEditTextName = (TextView) findViewById(R.id.editText_Name);
		if (viewEditTextName != null)
		{
			strName = viewEditTextName.getText().toString();
			if (null == strName || strName.isEmpty())
			{
				AppHelper.showToast(AppHelper.getStringById(R.string.string_prompt_input_name_null));
				return;
			}

			if (TextUtil.containsIllegalChar(strName))
			{
				AppHelper.showToast(AppHelper.getStringById(R.string.string_prompt_name_error));
				return;
			}
		}
		// Duplicate names are rejected only when the survey config asks for it, and only against
		// names held by StakeoutPointManager.
		if (viewEditTextName != null && PointSurveyConfig.getInstance().isNameRepetition())
		{
			if (StakeoutPointManager.getInstance().containsPointName(strName))
			{
				AppHelper.showToast(AppHelper.getStringById(R.string.string_prompt_name_repetition));
				return;
			}
		}
		recorder.setPointName(strName);

		String strCode = "";
		CustomEditTextCodeSpinner viewEditTextCode = (CustomEditTextCodeSpinner)findViewById(R.id.editText_Code);
		if (viewEditTextCode != null)
		{
			strCode = viewEditTextCode.getText();
		}
		// A non-empty code missing from the current library, or entered when there is no library,
		// is added to the code library before the record starts.
		if (!strCode.isEmpty())
		{
			CodeLibrary library = CodeLibraryManager.getInstance().getCurrentLibrary();
			if (null == library || null == library.findCode(strCode))
			{
				CodeLibraryManager.getInstance().addCode(strCode);
			}
		}
		recorder.setPointCode(strCode);

		recorder.setDirty(false);

        // The old picture is cleared and a capture is requested before resetRecord, so the frame
        // listener stores a new marked JPEG that handler case 0 waits for once the record is
        // saved.
        CameraFloatLayout.capturedJpeg = null;
        CameraFloatLayout.captureNextFrame = true;
		recorder.resetRecord();
	}

    /**
     * Image pixel of the last measured point, set by the measurement handler and used by the frame
     * listener to place the mark; -1 until the first successful range.
     */
    private int imageX = -1;
    private int imageY = -1;
    /**
     * True once the stream has been started, so handler case 17 and finish stop it only when it is
     * running.
     */
    private boolean streamStarted = false;
    private Bitmap frameBitmap = null;
	/**
	 * Picks the record button icon. A selected button shows stop. Otherwise, with a recent valid
	 * fix, a positive tilt state chooses by bit 0x8000 first and then bit 2; with no tilt state
	 * and NMEA not running the fix type chooses fixed, float or single; NMEA running shows the
	 * ins_false icon. Without a recent valid fix the icon is invalid and the INS panel is hidden.
	 */
	private void updateRecordButtonIcon() {
        ImageButton iconButton = (ImageButton) findViewById(R.id.imageButton_Record);
        int newIconRes;
        if (iconButton.isSelected())
        {
            newIconRes = R.drawable.main_menu_survey_record_stop;
        }
        else
        {
            int nCurrentStatus = LiveLocationCache.getInstance().getTiltState();
            setVisibilityById(R.id.linearLayout_ins_state, (nCurrentStatus > 0) ? View.VISIBLE : View.GONE);
            if(mLastTiltState != nCurrentStatus) {
                mLastTiltState = nCurrentStatus;
                setViewText(R.id.text_ins_state, LiveLocationCache.getInstance().getInsStatusText(nCurrentStatus));
            }
            if(LiveLocationCache.getInstance().isFixRecent() && LiveLocationCache.getInstance().getSolutionType() != FixType.FIX_TYPE_INVALID)
            {
                FixType solutionType = LiveLocationCache.getInstance().getSolutionType();
                if(nCurrentStatus > 0)
                {
                    if((nCurrentStatus & 0x8000)> 0)
                    {
                        newIconRes = R.drawable.main_menu_survey_ins_center;
                    }
                    else if((nCurrentStatus & 2)> 0)
                    {
                        newIconRes = R.drawable.main_menu_survey_ins_true;
                    }
                    else
                    {
                        newIconRes = R.drawable.main_menu_survey_ins_false;
                    }
                }
                else if(!DeviceLinkManager.getInstance().isNmeaRunning()) {
                    // Fixed, PPP and fixed TAP share the fix icon; float RTK, float TAP and DGPS
                    // share the float icon; any other type gets the single icon.
                    if (solutionType == FixType.FIX_TYPE_FIXED || solutionType == FixType.FIX_TYPE_PPP || solutionType == FixType.FIX_TYPE_FIXED_TAP) {
                        newIconRes = R.drawable.main_menu_survey_record_fix;
                    } else if (solutionType == FixType.FIX_TYPE_FRTK || solutionType == FixType.FIX_TYPE_FRTK_TAP || solutionType == FixType.FIX_TYPE_DGPS) {
                        newIconRes = R.drawable.main_menu_survey_record_float;
                    } else {
                        newIconRes = R.drawable.main_menu_survey_record_sigle;
                    }
                }
                else {
                    newIconRes = R.drawable.main_menu_survey_ins_false;
                }
            }
            else
            {
                setVisibilityById(R.id.linearLayout_ins_state, View.GONE);
                newIconRes = R.drawable.main_menu_survey_record_invalid;
            }
        }
        // The drawable is replaced only when the chosen resource changes, so frequent events do
        // not reload the same image.
        if(currentIconRes != newIconRes) {
            currentIconRes = newIconRes;
            iconButton.setImageDrawable(getDrawable(currentIconRes));
        }
	}

	/**
	 * Shows the record button once the window gains focus; the flag keeps later focus changes from
	 * repeating this.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);

		showRecordButton();
	}

	/**
	 * Setup order: layout, recorder callback, laser in auto mode, offsets and video parameters
	 * into VisualSurvey, tool menu and stream, INS sensor mode, data saving, and finally the name,
	 * code and icon.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_photo_survey_tx);

		recorder.setViewCallback(this);

        // the laser shoots on its own: its distances are taken while the laser flag is set
        DeviceSettings.laserEnabled = true;
		DeviceLinkManager.getInstance().sendCommand("SET,LASER,SHOT,AUTO\r\n");

		StringSplitter stringSpliter = new StringSplitter();
		// The laser extrinsic string is split on "|" into nine numbers: the lens offsets in Z, X,
		// Y order at positions 0 to 2, then the laser X, Y, Z and the antenna X, Y, Z; they are
		// passed on in that order. Both fields are read by casting the DeviceManager instance to
		// DeviceSettingCommand.
		stringSpliter.split(((DeviceSettingCommand) DeviceManager.getInstance()).laserExtrinsicParam, "\\|");
		double lensOffsetZ = stringSpliter.getDouble(0);
		double lensOffsetX = stringSpliter.getDouble(1);
		double lensOffsetY = stringSpliter.getDouble(2);

		double laserOffsetX = stringSpliter.getDouble(3);
		double laserOffsetY = stringSpliter.getDouble(4);
		double laserOffsetZ = stringSpliter.getDouble(5);

		double antennaOffsetX = stringSpliter.getDouble(6);
		double antennaOffsetY = stringSpliter.getDouble(7);
		double antennaOffsetZ = stringSpliter.getDouble(8);


		String videoSurveyParam = ((DeviceSettingCommand) DeviceManager.getInstance()).videoSurveyParam;

		VisualSurvey.getInstance().setLaserConfig(lensOffsetZ, lensOffsetX, lensOffsetY, laserOffsetX, laserOffsetY, laserOffsetZ, antennaOffsetX, antennaOffsetY, antennaOffsetZ);
        VisualSurvey.getInstance().setVideoSurvey(videoSurveyParam);

		initToolMenu();
		
		// The coordinate sensor mode is forced to INS for this screen.
		if(SystemConfig.getInstance().getCoordinateSensorMode() != SensorMode.MODE_SENSOR_INS)
		{
			SystemConfig.getInstance().setCoordinateSensorMode(SensorMode.MODE_SENSOR_INS);
		}
		
        DeviceLinkManager.getInstance().setSaveEnabled(true);

        loadNameAndCode();
        updateRecordButtonIcon();
	}

	/**
	 * Fills the name and code fields from SurveyManager; it runs at startup and after each saved
	 * record.
	 */
	private void loadNameAndCode() {
        CustomEditText viewEditTextName = (CustomEditText) findViewById(R.id.editText_Name);
        viewEditTextName.setText(SurveyManager.getInstance().getPointName());

        CustomEditTextCodeSpinner viewEditTextCode = (CustomEditTextCodeSpinner) findViewById(R.id.editText_Code);

        viewEditTextCode.setText(SurveyManager.getInstance().getPointCode());
    }

	@Override
	public void onResume()
	{
		super.onResume();
		
	}
	
	@Override
	public void onPause()
	{
		super.onPause();		
	}

    /**
     * Pending handler messages, including the case 0 re-posts and the stream start, are removed so
     * none of them run against a destroyed screen.
     */
    @Override
	protected void onDestroy()
    {
        if (frameBitmap != null) {
            frameBitmap.recycle();
            frameBitmap = null;
        }

        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

	/**
	 * Refreshes the power display in the title on each ShowEvent.
	 */
	public void onEventMainThread(ShowEvent event)
	{
		CustomSurveyTitle title = (CustomSurveyTitle)findViewById(R.id.customActivityTitle);
		title.updatePowerView();
	}

    /**
     * Refreshes title status and the record icon. Live N/E/h are shown only while bit 0x0002 of
     * the tilt state is clear (the measurement handler shows its target only while it is set); the
     * distance to the reference station is always shown. Each value is converted from metres to
     * the project unit, for example "N:" plus the converted value plus the unit suffix.
     */
    public void onEventMainThread(DisconnectEvent event)
	{
		if (null == event)
        {
            return;
        }

		CustomSurveyTitle title = (CustomSurveyTitle)findViewById(R.id.customActivityTitle);
		title.updateStatusInfo();

        updateRecordButtonIcon();

		UnitType unitType = ProjectManager.getInstance().getLengthUnit();

		boolean bGgaValid = ((LiveLocationCache.getInstance().getTiltState() & 0x0002) == 0);

		if (bGgaValid)
		{
            tagNEhCoord coord = LiveLocationCache.getInstance().getNeCoord();
            setViewText(R.id.editText_North, TextUtil.format2("%s:%s", getString(R.string.string_n), TextUtil.formatDouble(unitType.fromMeters(coord.getNorth())))+unitType.getSuffix());
            setViewText(R.id.editText_East, TextUtil.format2("%s:%s", getString(R.string.string_e), TextUtil.formatDouble(unitType.fromMeters(coord.getEast()))) + unitType.getSuffix());
            setViewText(R.id.editText_Height, TextUtil.format2("%s:%s", getString(R.string.string_h), TextUtil.formatDouble(unitType.fromMeters(coord.getHeight()))) + unitType.getSuffix());
		}
		
		setViewText(R.id.editText_Distance, TextUtil.format2("%s:%s", getString(R.string.string_base_distance), TextUtil.formatDouble(unitType.fromMeters(LiveLocationCache.getInstance().getRefStationDistance()))) + unitType.getSuffix());
	}

    /**
     * 显示测量数据
     */
    public void onEventMainThread(MeasurementEvent event)
    {
        // Handled only for the TX command type. Kind 0 (successful range) computes and shows the
        // target point; kinds 1 to 9 and 15 show their own laser error prompt, and every other
        // kind shows the generic error prompt.
        if (null == event)
        {
            return;
        }
        if(DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_TX) {
            switch (event.getKind()) {
                case 0: /*测距成功*/
                {
                    // A successful range is ignored unless bit 2 of the tilt state is set, so
                    // nothing is shown and the recorder is not re-initialized.
                    if ((LiveLocationCache.getInstance().getTiltState() & 2) == 0)
                        return;

                    {
                        // The sensor position is the phase-centre latitude, longitude and
                        // altitude, shifted by the antenna correction offset when a correction is
                        // present.
                        tagBLHCoord sensorCoord = new tagBLHCoord();
                        sensorCoord.setLatitude(LiveLocationCache.getInstance().getPhaseLatitude());
                        sensorCoord.setLongitude(LiveLocationCache.getInstance().getPhaseLongitude());
                        sensorCoord.setHeight(LiveLocationCache.getInstance().getPhaseAltitude());

                        BaseCorrectData baseCorrectData = LiveLocationCache.getInstance().getAntenna();
                        if (baseCorrectData != null && baseCorrectData.hasCorrection()) {
                            sensorCoord.setLatitude(sensorCoord.getLatitude() + baseCorrectData.correctOffset.getLatitude());
                            sensorCoord.setLongitude(sensorCoord.getLongitude() + baseCorrectData.correctOffset.getLongitude());
                            sensorCoord.setHeight(sensorCoord.getHeight() + baseCorrectData.correctOffset.getHeight());
                        }

                        // Attitude angles are converted from degrees to radians and passed in
                        // pitch, roll, azimuth order along with the range value.
                        double dRoll = LiveLocationCache.getInstance().getSensorRoll() * Math.PI / 180;
                        double dPitch = LiveLocationCache.getInstance().getSensorPitch() * Math.PI / 180;
                        double dAz = LiveLocationCache.getInstance().getSensorAzimuth() * Math.PI / 180;

                        tagBLHCoord locationBLH = new tagBLHCoord();
                        // VisualSurvey returns both the target's geodetic position and its pixel
                        // in the camera image.
                        VideoSurveyData videoSurveyData = VisualSurvey.getInstance().calculateVideoLocation(sensorCoord.getLatitude(),sensorCoord.getLongitude(), sensorCoord.getHeight(), dPitch, dRoll, dAz, event.getValue());

                        locationBLH.setLatitude(videoSurveyData.getLat());
                        locationBLH.setLongitude(videoSurveyData.getLon());
                        locationBLH.setHeight(videoSurveyData.getHgt());
                        UnitType unitType = ProjectManager.getInstance().getLengthUnit();

                        tagNEhCoord location = new tagNEhCoord();
                        tagDateTime dateTime = LiveLocationCache.getInstance().getDateTime();
                        // The target is converted to local N/E/h using the receiver's current
                        // date.
                        CoordSystemManager2.getInstance().blhToNeh(locationBLH, location, dateTime.getYear(), dateTime.getMonth(), dateTime.getDay());
                        setViewText(R.id.editText_North, TextUtil.format2("%s:%s", getString(R.string.string_n), TextUtil.formatDouble(unitType.fromMeters(location.getNorth()))) + unitType.getSuffix());
                        setViewText(R.id.editText_East, TextUtil.format2("%s:%s", getString(R.string.string_e), TextUtil.formatDouble(unitType.fromMeters(location.getEast()))) + unitType.getSuffix());
                        setViewText(R.id.editText_Height, TextUtil.format2("%s:%s", getString(R.string.string_h), TextUtil.formatDouble(unitType.fromMeters(location.getHeight()))) + unitType.getSuffix());


                        // The pixel is kept for the frame listener's mark and also drawn at once
                        // on the overlay panel.
                        imageX = videoSurveyData.getImageX();
                        imageY = videoSurveyData.getImageY();
                        DrawPanelPhotoSurveyView view = (DrawPanelPhotoSurveyView)findViewById(R.id.drawPanelPhotoView);
                        view.setPointPosition(videoSurveyData.getImageX(), videoSurveyData.getImageY());
                        view.invalidate();

                        // The range value goes in as the first antenna offset component with the
                        // others zero, and initRecord runs, so each successful range
                        // re-initializes the recorder with the latest range.
                        recorder.setAntennaOffset(event.getValue(), 0, 0, 0);
                        recorder.initRecord();
                    }

                    break;
                }

                case 1:
                    showPromptById(R.string.string_laser_error_203);
                    break;
                case 2:
                    showPromptById(R.string.string_laser_error_404);
                    break;
                case 3:
                    showPromptById(R.string.string_laser_error_302);
                    break;
                case 4:
                    showPromptById(R.string.string_laser_error_301);
                    break;
                case 5:
                    showPromptById(R.string.string_laser_error_405);
                    break;
                case 6:
                    showPromptById(R.string.string_laser_error_406);
                    break;
                case 7:
                    showPromptById(R.string.string_laser_error_201);
                    break;
                case 8:
                    showPromptById(R.string.string_laser_error_101);
                    break;
                case 9:
                    showPromptById(R.string.string_laser_error_102);
                    break;
                case 15:
                    showPromptById(R.string.string_laser_error_407);
                    break;
                default:
                    showPromptById(R.string.string_laser_error_401);
                    break;
            }
        }
    }
}
