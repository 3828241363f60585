/*
 * Captures a single JPEG with the camera2 API for camera id "0", returns its path to the caller,
 * and lets the user pick the capture size. onCreate starts a background HandlerThread, lists the
 * output sizes and restores the saved size index. When the preview surface is created, startCamera
 * builds a JPEG ImageReader and opens the camera, and onOpened builds a session feeding both
 * preview and reader. takePhoto sends a still request, the reader's listener saves the bytes on
 * the background thread, and messageHandler then hides the waiting indicator and finishes. finish
 * persists the index, closes the camera and stops the thread.
 */
package com.melvilor.cad.sketch;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Size;
import android.util.SparseIntArray;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonAppCompatActivity;
import com.melvilor.base.CustomInputActivity;
import com.melvilor.base.TextUtil;
import com.melvilor.base.widget.CustomSurfaceView;
import com.melvilor.project.ProjectManager;
import com.melvilor.software.settings.SystemConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class PhotoCameraActivityV2 extends CommonAppCompatActivity
{
	/**
	 * Maps display rotation to the JPEG_ORIENTATION degrees set on each still capture.
	 */
	private static final SparseIntArray orientationMap = new SparseIntArray();
	
	static 
	{
	    orientationMap.append(Surface.ROTATION_0, 90);
	    orientationMap.append(Surface.ROTATION_90, 0);
	    orientationMap.append(Surface.ROTATION_180, 270);
	    orientationMap.append(Surface.ROTATION_270, 180);
	}

	/**
	 * Camera callbacks, session requests and the image listener run on backgroundHandler, which
	 * exists from onCreate until finish stops the thread.
	 */
	private HandlerThread       backgroundThread = null;
	private Handler 			backgroundHandler;
	
	private CameraDevice 		cameraDevice;
	
	private ImageReader         imageReader;
	
	/**
	 * Set in onConfigured once the session is ready; takePhoto submits still captures through it.
	 */
	private CameraCaptureSession	captureSession;
	
	/**
	 * Output sizes reported for SurfaceTexture by camera "0", in the order returned; sizeIndex
	 * indexes this list.
	 */
	private ArrayList<Size>		previewSizes = new ArrayList<Size>();
	
	/**
	 * Index of the chosen capture size, persisted under CameraSizeIndex; -1 or any out-of-range
	 * value means fall back to chooseBestSize.
	 */
	private int					sizeIndex = -1;
	
	/**
	 * Returns the stored choice when the index is valid, otherwise the best fit for the preview
	 * view's measured size.
	 */
	private Size getSelectedSize()
	{
		if (sizeIndex >= 0 && sizeIndex < previewSizes.size())
		{
			return previewSizes.get(sizeIndex);
		}
		
		SurfaceView previewView = (SurfaceView)findViewById(R.id.previewCameraView);
		
		return chooseBestSize(previewView.getMeasuredWidth(), previewView.getMeasuredHeight());
	}
	
	/**
	 * Keeps sizes strictly larger than the view in both dimensions, comparing against swapped
	 * dimensions when the view is not wider than tall, and returns the smallest by area. For a
	 * 1080x1920 view a size must exceed 1920 wide and 1080 high, so 2048x1536 qualifies but
	 * 1920x1080 does not. With no candidate, the requested dimensions are returned, which need not
	 * be a size the camera lists.
	 */
	private Size chooseBestSize(int nWidth, int nHeight)
	{
		List<Size> list= new ArrayList<Size>();
		
		for (Size option : previewSizes) 
		{
			if (nWidth > nHeight)
			{
				if (option.getWidth() > nWidth && option.getHeight() > nHeight) 
				{
					list.add(option);
				}
			}
			else
			{
				if (option.getWidth() > nHeight && option.getHeight() > nWidth) 
				{
					list.add(option);
				}
			}
		}
		if (list.size() > 0) 
		{
			return Collections.min(list, new Comparator<Size>() 
			{
				@Override
				public int compare(Size lhs, Size rhs) 
				{
					// Orders by pixel area through the sign of the area difference.
					return Long.signum(lhs.getWidth() * lhs.getHeight() - rhs.getWidth() * rhs.getHeight());
				}
			});
		} 
		else 
		{
			return new Size(nWidth, nHeight);
		}
	}
	
	/**
	 * The reader must exist before the camera opens, because onOpened at once builds a session
	 * that uses its surface.
	 */
	private void startCamera()
	{
		setupImageReader();
		
		openCamera2();
	}
	
	private void setupListeners()
	{
		Button buttonOK = (Button)findViewById(R.id.button_OK);
		buttonOK.setOnClickListener(new View.OnClickListener() 
		{
					
					@Override
					public void onClick(View arg0) 
					{
						takePhoto();
					}
				});
		
		findViewById(R.id.linearLayout_Back).setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				finish();
			}
		});
		
		findViewById(R.id.linearLayout_Setting).setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				showSizeSettings();
			}
		});
		
		SurfaceView previewView = (SurfaceView)findViewById(R.id.previewCameraView);
		
		SurfaceHolder previewSurfaceHolder = previewView.getHolder();
		
		// Keeps the screen on while the preview surface is shown.
		previewSurfaceHolder.setKeepScreenOn(true);	

		// Ties the camera's lifetime to the preview surface: opened when created, closed when
		// destroyed.
		previewSurfaceHolder.addCallback(new SurfaceHolder.Callback() 
		{
			@Override
			public void surfaceDestroyed(SurfaceHolder holder) 
			{
				closeCamera();
			}
			
			@Override
			public void surfaceCreated(SurfaceHolder holder) 
			{
				startCamera();
			}
			
			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width,	int height) 
			{
				
			}
		});
	}
	
	/**
	 * Lists sizes as W*H labels in a chooser. The highlighted entry is the current index or, if
	 * that is invalid, the listed size equal to chooseBestSize's result; it stays invalid when
	 * that size is not in the list.
	 */
	private void showSizeSettings()
	{
		ArrayList<String> list = new ArrayList<String>();
		
		for (int i = 0; i < previewSizes.size(); ++i)
		{
			Size s = previewSizes.get(i);
			
			list.add(TextUtil.format2("%d*%d", s.getWidth(), s.getHeight()));
		}
    	
		int selectIndex = sizeIndex;
		if (selectIndex < 0 || selectIndex >= previewSizes.size())
		{
			SurfaceView previewView = (SurfaceView)findViewById(R.id.previewCameraView);

			Size s = chooseBestSize(previewView.getMeasuredWidth(), previewView.getMeasuredHeight());
			
			for (int i = 0; i < previewSizes.size(); ++i)
			{
				Size option = previewSizes.get(i);
				
				if (s.getWidth() == option.getWidth() && s.getHeight() == option.getHeight())
				{
					selectIndex = i;
					break;
				}
			}
		}
		
        CustomInputActivity.ResultListener resultListener = new CustomInputActivity.ResultListener() 
        {
            @Override
            public void onResult(String resultText, int nCode) 
            {
            	// The chosen code becomes the new index; closing and restarting the camera
            	// rebuilds the ImageReader and session at that size.
            	sizeIndex = nCode;
            	
                closeCamera();
                
                startCamera();
            }
        };
		
        new CustomInputActivity.InputIntentBuilder(AppHelper.currentActivity)
	    .title(AppHelper.getStringById(R.string.title_parameter_settings))
	    .mode(2)
	    .valueList(list)
	    .selectedIndex(selectIndex)
	    .listener(resultListener)
	    .show();
	}
	
	private void openCamera2() {
        try 
	    {
	        CameraManager cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
	        // The result arrives asynchronously in deviceStateCallback on the background thread.
	        cameraManager.openCamera("0", deviceStateCallback, backgroundHandler);
	    } 
	    catch (Exception ex) 
	    {
	    	
	    }
	}
	
	/**
	 * Only the device is closed and cleared; takePhoto checks this field, so it does nothing
	 * afterwards.
	 */
	private void closeCamera()
	{
        if (null != cameraDevice)
        {
        	cameraDevice.close();
        	
        	cameraDevice = null;
        }
	}
	
	/**
	 * Copies the buffer's remaining bytes, writes them and returns the given name unchanged, or an
	 * empty string if any step throws; the finally block closes the stream even when the write
	 * fails.
	 */
	private String saveBuffer(String strFileName, ByteBuffer buffer)
	{
		try
		{
			byte[] btData = new byte[buffer.remaining()];
			buffer.get(btData);
			
			File	file = new File(strFileName);
			
	        FileOutputStream		outStream = new FileOutputStream(file); 
	        try
	        {
	        	outStream.write(btData);
	        	outStream.flush();
	        }
	        finally
	        {
	        	outStream.close();
	        }
	        
	        return strFileName;
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}

		return "";
	}	
	
	private void setupImageReader() 
    {
        Size selectedSize = getSelectedSize();
        
        SurfaceView previewView = (SurfaceView)findViewById(R.id.previewCameraView);
        // A CustomSurfaceView preview is handed the capture size through adjustSizeToRatio before
        // the reader is built.
        if(previewView instanceof CustomSurfaceView)
        {
        	((CustomSurfaceView)previewView).adjustSizeToRatio(selectedSize.getWidth(), selectedSize.getHeight());
        }
        
        int iWidth = selectedSize.getWidth();
        int iHeight = selectedSize.getHeight();

		// A previous reader is closed before being replaced when the camera restarts with a new
		// size.
		if (null != imageReader)
		{
			imageReader.close();
		}
		// With maxImages of 1 only one JPEG can be held at a time; the listener closes it after
		// saving.
		imageReader = ImageReader.newInstance(iWidth, iHeight, ImageFormat.JPEG, /*maxImages*/1);
		imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() 
		{
			@Override
			public void onImageAvailable(ImageReader reader)
			{
				// Runs on backgroundHandler; plane 0 of a JPEG image holds the whole compressed
				// file.
				Image mImage = reader.acquireLatestImage();
				
				ByteBuffer buffer = mImage.getPlanes()[0].getBuffer();
				
				// Target is the "output" extra or a timestamped file under the project images
				// path; an existing file there is deleted first.
				String	strFileName = getIntent().getStringExtra("output");
				
				if(null == strFileName)
				{
					Date	date = new Date(System.currentTimeMillis());
					
					strFileName = TextUtil.format2("%s/%s.jpg", ProjectManager.getInstance().getProjectImagesPath(), TextUtil.formatDate("yyyyMMdd_HHmmss", date));
				}
				
				File file = new File(strFileName);
				if (file.exists())
				{
					file.delete();
				}
				
				strFileName = saveBuffer(strFileName, buffer);
				
				mImage.close();

				// RESULT_OK with the path is set only after a successful save; otherwise no result
				// is set before finishing.
				if (null != strFileName && !strFileName.isEmpty()) 
				{
					Intent intent = new Intent();
					intent.putExtra("output", strFileName);
					setResult(RESULT_OK, intent);
				}
				
				// Posting message 1 moves hiding the indicator and finish onto messageHandler's
				// thread instead of the background thread.
				messageHandler.sendEmptyMessage(1);
			}
		}, backgroundHandler);
    }
	
	private void startBackgroundThread() 
	{
		backgroundThread = new HandlerThread("CameraBackground");
		backgroundThread.start();

		backgroundHandler = new Handler(backgroundThread.getLooper());
	}
	
	/**
	 * quitSafely lets already queued work run and join waits for the thread to end; the fields are
	 * cleared afterwards.
	 */
	private void stopBackgroundThread()
	{
		try 
		{
			backgroundThread.quitSafely();
			backgroundThread.join();
			backgroundThread = null;
			backgroundHandler = null;
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Built with the no-argument Handler constructor, so it uses the looper of the thread that
	 * constructs the activity. Message 0 shows the waiting indicator, 1 hides it and finishes, 2
	 * takes a photo.
	 */
	private Handler  messageHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 0:
					setWaitingVisible(true);
					break;
				case 1:
					{
						setWaitingVisible(false);

						finish();
					}
					break;

				case 2:
					{
						takePhoto ();
					}
					break;
			}
		}
	};
	
	private void takePhoto() 
	{
		// Ignored until onOpened stores the device; the indicator shown next stays until message 1
		// after the image is saved.
		if(null == cameraDevice)
			return;
		
		messageHandler.sendEmptyMessage(0);
		
		// Set JPEG orientation from the display rotation
		try  
		{
			CaptureRequest.Builder captureBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
			// The target must be the reader surface configured in the session, or camera2 rejects
			// the capture.
			captureBuilder.addTarget(imageReader.getSurface());
			
			captureBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
			captureBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);
			int rotation = getWindowManager().getDefaultDisplay().getRotation();
			// JPEG orientation follows the current display rotation, e.g. ROTATION_0 writes 90.
			captureBuilder.set(CaptureRequest.JPEG_ORIENTATION, orientationMap.get(rotation));

			CaptureRequest mCaptureRequest = captureBuilder.build();

			captureSession.capture(mCaptureRequest, null, backgroundHandler);
		} 
		catch (Exception ex) 
		{
		  ex.printStackTrace();
		  // On failure the pending show message is removed and the indicator hidden, so the user
		  // can try again.
		  messageHandler.removeMessages(0);
		  setWaitingVisible(false);
		}
	 }
  
	private CameraDevice.StateCallback deviceStateCallback = new CameraDevice.StateCallback() 
	{
		
		@Override
		public void onOpened(CameraDevice camera) 
		{
			cameraDevice = camera;
			
			createPreviewSession();
			
			// With the AutoFinish extra, the waiting indicator is shown and takePhoto is posted
			// 500 ms later without a button press.
			if (getIntent().getBooleanExtra("AutoFinish", false))
			{
				messageHandler.sendEmptyMessage(0);
				
				messageHandler.sendEmptyMessageDelayed(2, 500);
			}
			
		}
		
		@Override
		public void onError(CameraDevice camera, int error) 
		{
			// The callback's device is closed directly because cameraDevice is still null if this
			// comes before onOpened; closeCamera then clears any stored device.
			camera.close();
			closeCamera();
		}
		
		@Override
		public void onDisconnected(CameraDevice camera) 
		{
			camera.close();
			closeCamera();
		}
	};
	
	private void createPreviewSession() 
	{
		final CaptureRequest.Builder previewBuilder;
		try {
			SurfaceView previewView = (SurfaceView)findViewById(R.id.previewCameraView);
			SurfaceHolder previewSurfaceHolder = previewView.getHolder();

			previewBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
			previewBuilder.addTarget(previewSurfaceHolder.getSurface());
			
			// Both surfaces must be in the session: the repeating preview targets the holder
			// surface and still captures target the reader.
			cameraDevice.createCaptureSession(
					Arrays.asList(previewSurfaceHolder.getSurface(), imageReader.getSurface()), 
					new CameraCaptureSession.StateCallback() {
						@Override
						public void onConfigured(CameraCaptureSession session) {
							// If the camera was closed while the session was configuring, the
							// session is not stored or used.
							if (null == cameraDevice) {
								return;
							}
							captureSession = session;
							// When the session is ready, we start displaying the preview.
							try{
								previewBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
								previewBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);
								CaptureRequest previewRequest = previewBuilder.build();
								// The repeating request keeps the preview running with continuous
								// autofocus and auto-flash exposure until the camera closes.
								captureSession.setRepeatingRequest(previewRequest, null, backgroundHandler);
							}
							catch(CameraAccessException e)
							{
								e.printStackTrace();
							}
						}
						
						@Override
						public void onConfigureFailed(CameraCaptureSession session) {
						}
					}, backgroundHandler);
		}
		catch(CameraAccessException e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_photo_camera_v2);

		startBackgroundThread();
		
		// 获取摄像头管理器
		CameraManager cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);

        try
        {
        	// Only camera "0" is queried; any failure leaves previewSizes empty, so chooseBestSize
        	// returns the view size.
        	CameraCharacteristics characteristics=cameraManager.getCameraCharacteristics("0");
        	
            StreamConfigurationMap map=characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            
            Size[] previewSizs = map.getOutputSizes(SurfaceTexture.class);
            
            previewSizes.clear();
                    	
        	if (previewSizs != null)
        	{
        		for(int i=0;i<previewSizs.length; ++i)
            	{
        			previewSizes.add(previewSizs[i]);
            	}
        	}
        }
        catch (Exception ex)
        {
        	
        }
        
        // With no saved index, the first listed size equal to one of three fixed dimensions is
        // preselected; if none matches, sizeIndex stays -1 and the best-fit rule applies.
        sizeIndex = getSharedPreferences("Camera_Config", MODE_PRIVATE).getInt("CameraSizeIndex", -1);
        
        if (sizeIndex < 0)
        {
        	for (int i = 0; i < previewSizes.size(); ++i)
        	{
        		Size m = previewSizes.get(i);
        		if((m.getWidth() == 1920 && m.getHeight() == 1440)
        			|| (m.getWidth() == 2048 && m.getHeight() == 1536)
        			|| (m.getWidth() == 1600 && m.getHeight() == 1200))
        		{
        			sizeIndex = i;
        			break;
        		}
        	}
        }

		setupListeners();
	}
	
	@Override
	public void finish()
	{
  		// The index is written synchronously with commit before finishing, including -1 when no
  		// size was chosen.
  		SharedPreferences sharedPreferences= getSharedPreferences("Camera_Config", MODE_PRIVATE);
		SharedPreferences.Editor	editor = sharedPreferences.edit();
		
		editor.putInt("CameraSizeIndex", sizeIndex);
		
		editor.commit();
		
		super.finish();
		
        // Teardown follows super.finish: the device is closed, then the background thread is
        // joined.
        closeCamera();
        
        stopBackgroundThread();
	}
	
	@Override
    public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		
        SystemConfig.getInstance().getLanguageType().applyLocale(this);

		// The re-inflated layout has a new SurfaceView, so setupListeners attaches a fresh surface
		// callback and button handlers; the camera restarts when that surface is created.
		setContentView(R.layout.activity_photo_camera_v2);
		
		setupListeners();
	}
	
}
