/*
 * Captures a single photo with the legacy android.hardware.Camera API and returns its file path to
 * the caller. The preview surface's callbacks drive the camera's lifetime: creation opens the
 * default camera and starts a preview, and destruction stops and releases it. The OK button
 * triggers a JPEG capture whose bytes go to the path in the "output" extra, or to a timestamped
 * file in the project images folder. The activity then finishes with a result.
 */
package com.melvilor.cad.sketch;

import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

import com.alpha.surpro.R;
import com.melvilor.base.CommonAppCompatActivity;
import com.melvilor.base.TextUtil;
import com.melvilor.project.ProjectManager;
import com.melvilor.software.settings.SystemConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class PhotoCameraActivityV1 extends CommonAppCompatActivity
{
	/**
	 * Maps display rotation to the preview rotation in degrees passed to setDisplayOrientation.
	 */
	private static final SparseIntArray displayOrientations = new SparseIntArray();

	static 
	{
	    displayOrientations.append(Surface.ROTATION_0, 90);
	    displayOrientations.append(Surface.ROTATION_90, 0);
	    displayOrientations.append(Surface.ROTATION_180, 270);
	    displayOrientations.append(Surface.ROTATION_270, 180);
	}

	private SurfaceView		previewView;
	
	private Camera	camera = null;

	/**
	 * Must run after every setContentView, because the surface callback and click listener belong
	 * to the newly inflated views.
	 */
	private void initViews() {
		previewView = (SurfaceView) findViewById(R.id.previewCameraView);
		previewView.getHolder().addCallback(surfaceCallback);
	
		Button buttonOK = (Button)findViewById(R.id.button_OK);
		buttonOK.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						
						takePicture();
						
					}
				});
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
		
		SystemConfig.getInstance().getLanguageType().applyLocale(this);
		
		// Re-inflating creates a fresh SurfaceView, so initViews runs again to attach the callback
		// that restarts the preview on it.
		setContentView(R.layout.activity_photo_camera_v1);
		
		initViews();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_photo_camera_v1);
		
		initViews (); 
	}
	
	/**
	 * Returns the file's absolute path, or an empty string if opening or writing throws, which
	 * takePicture treats as failure; try-with-resources closes the stream either way.
	 */
	private String saveImage(String strFileName, byte[] btData)
	{
		try
		{
			File	file = new File(strFileName);
			
	        try (FileOutputStream		outStream = new FileOutputStream(file))
	        {
	            outStream.write(btData);
	            outStream.flush();
	        }
	        
	        return file.getAbsolutePath();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}

		return "";
	}
	
	private void startPreview()
	{
        // Opens the default camera; the holder is attached before startPreview so frames appear on
        // previewView.
        camera = Camera.open();
        try 
        {
            camera.setPreviewDisplay(previewView.getHolder());
        	
        	Camera.Parameters params=camera.getParameters();
        	params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        	camera.setParameters(params);
        	
            // Orientation comes from the current display rotation, e.g. ROTATION_90 gives 0
            // degrees.
            int rotation = getWindowManager().getDefaultDisplay().getRotation();
            camera.setDisplayOrientation(displayOrientations.get(rotation));
            camera.startPreview();
        } 
        catch (IOException e) 
        {
        	e.printStackTrace();
        }
	}
	
	/**
	 * Releases the camera and clears the field, so a later surfaceCreated opens it again.
	 */
	private void stopPreview()
    {
        camera.stopPreview();
        camera.release();
        camera = null;
    }
	
	private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback()
	{
		@Override
		public void surfaceDestroyed(SurfaceHolder holder) 
		{
			stopPreview();
		}
		
		@Override
		public void surfaceCreated(SurfaceHolder holder) 
		{
			startPreview();
		}
		
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,	int height) {
			
		}
	};
	
	private void takePicture()
	{
        camera.takePicture(null, null, new Camera.PictureCallback() 
        {	
			@Override
			public void onPictureTaken(byte[] data, Camera camera) 
			{
				// The caller may name the target file in the "output" extra; otherwise a
				// yyyyMMdd_HHmmss.jpg name under the project images path is built from the current
				// time.
				String	strFileName = getIntent().getStringExtra("output");
				if(null == strFileName)
				{
					Date	date = new Date(System.currentTimeMillis());
					
					strFileName = TextUtil.format2("%s/%s.jpg", ProjectManager.getInstance().getProjectImagesPath(), TextUtil.formatDate("yyyyMMdd_HHmmss", date));
				}
				
				File file = new File(strFileName);
				// An existing file at the target path is deleted before writing.
				if (file.exists())
				{
					file.delete();
				}

				if (saveImage(strFileName, data).isEmpty())
				{
					// 0 is Activity.RESULT_CANCELED. No image was written.
					setResult(0);
					finish();
					return;
				}
				
				Intent intent = new Intent();
				intent.putExtra("output", strFileName);
				// -1 is Activity.RESULT_OK; the saved path is returned in the "output" extra.
				setResult(-1, intent);
				
		    	finish();
			}
		});
	}
}
