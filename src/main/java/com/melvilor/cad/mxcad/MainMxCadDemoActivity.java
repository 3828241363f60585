/*
 * Hosts the MxDraw CAD engine in a test activity and answers its callbacks. The constructor sets
 * the work directory and package name before the activity is created. onCreate sets layoutReady
 * before calling super.onCreate, because createInterfaceLayout refuses to build the view until
 * that flag is set. onCreate then copies sample files and opens any file passed in the "file"
 * extra. On the engine's kInitAppMsg, mcrxEntryPoint applies the engine settings. commandEvent and
 * onKeyReleased map numeric ids to file and command actions.
 */
package com.melvilor.cad.mxcad;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.MxDraw.MxDrawActivity;
import com.MxDraw.MxDrawDragEntity;
import com.MxDraw.MxDrawWorldDraw;
import com.MxDraw.MxFunction;
import com.alpha.surpro.R;

import org.cocos2dx.lib.Cocos2dxEditBox;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.ResizeLayout;

public class MainMxCadDemoActivity extends MxCADBaseActivity{	

    public static String getWorkDirPath()
    {
        // Work directory: the external storage root plus "/TestMxLib".
        return  Environment.getExternalStorageDirectory()+"/TestMxLib" ;
    }
   
    public MainMxCadDemoActivity() {
        // Set in the constructor, so the work directory is in place before onCreate runs.
        MxDrawActivity.initWorkDir(getWorkDirPath());
        MxDrawActivity.setPackageName("com.MxDraw");
    }
    
    protected boolean layoutReady = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
    	// Must be true before super.onCreate runs, or createInterfaceLayout returns false and no
    	// layout is built.
    	layoutReady = true;
    	
        super.onCreate(savedInstanceState);
        
        copyeSampleFile();
        
        copyAssetsFileToSdcard("fm.dwg");
        copyAssetsFileToSdcard("test.dwg");
        copyAssetsFileToSdcard("draw.json");
        
        Bundle bundle = getIntent().getExtras();
        
        if (bundle != null) {
        	String strFile = bundle.getString("file");
        	
        	if (strFile != null && !strFile.isEmpty()) {
        		// The file opens asynchronously, so this call returns before the drawing is
        		// loaded.
        		MxFunction.asyncOpenBufferFile(strFile);
        	}
        }

    }


    @Override
    public boolean showMxCAD() {
        Log.d("showMxCAD", "showMxCAD");
        return true;
    }

    @Override
    public boolean hideMxCAD() {
        Log.d("hideMxCAD", "hideMxCAD");
        return true;
    }

    @Override
    public void initComplete() {
    	Log.e("initComplete", "initComplete");
    }

    @Override
    public void openComplete(boolean success) {
    	
    }
    
    @Override
    public boolean returnStart() {
	    // Repaint invalidation and finish() are posted to the UI thread. The method reports true
	    // at once, without waiting for them.
	    runOnUiThread(new Runnable() {	
	        @Override
	        public void run() {		
	            MxFunction.inValidPaint();		
	            finish();
	        }		
	    });            
	    return true;
    }

    @Override
	public int touchesEvent(int type,double x,double y)
	{
		return 0;
	}

    @Override
    public void regenStart() {
        Log.d("Test", "regenStart");
    }

    @Override
    public void regenComplete() {
        Log.d("Test", "regenComplete");
    }

    @Override
    public void commandEvent(int cmdId) { 
    	// Command 1 writes the drawing to its current file name. Command 2 opens a fixed file in
    	// the work directory through openFileEx with argument 2048. Command 3 calls openFile with
    	// an empty path.
    	if (1 == cmdId)
    	{
			String currentFileName = MxFunction.currentFileName();
    		String fileName = MxFunction.getWorkDir() + "/empty.dwg";
    		MxFunction.writeFile(currentFileName);
    	}
        else if (2 == cmdId)
        {
        	String fileName = MxFunction.getWorkDir() + "/总图.dwg";
        	MxFunction.openFileEx(fileName, 2048);
        }
        else if (3 == cmdId) {
    		MxFunction.openFile("");
    	}
    }

    @Override
    public void commandEnded(String commandName) {

    }

    @Override
    public void savePreviewFileComplete(boolean flag) {
    	Log.e("savePreviewFileComplete", "");
    }

    @Override
    public void idleTimeCall() {

    }
    
    @Override
    public boolean createInterfaceLayout() {
    	// Returns false until onCreate has set layoutReady. No content view or engine views are
    	// created before that.
    	if (!layoutReady) {
    		return false;
    	}
    	
    	setContentView(R.layout.activity_mxcad_demo);
        
		ResizeLayout viewRoot = (ResizeLayout) findViewById(R.id.mxdrawResizeLayout);
    	Cocos2dxEditBox editControl = (Cocos2dxEditBox) findViewById(R.id.mxdrawEditText);
    	Cocos2dxGLSurfaceView surfaceView = (Cocos2dxGLSurfaceView)findViewById(R.id.mxdrawSurfaceView);
		
    	// Hands the resize root, edit box and GL surface from the layout to the base class.
    	initInterfaceLayout(viewRoot, editControl, surfaceView);
		
    	return true;
    }

	@Override
	public void mcrxEntryPoint(int nMsg) {
		super.mcrxEntryPoint(nMsg);
		
		// The engine is configured on the init message. The start-scene message is only logged.
		if(nMsg == kInitAppMsg){
			MxFunction.setAnimationInterval(0.05f);
			MxFunction.enableIdleStopRefresh(true);
			
			// Copies the named font file for the engine before the settings below are applied.
			copyShxFile("aaa.shx");
			
			MxFunction.setShowUpToolBar(true);
			MxFunction.setShowDownToolBar(true);
			MxFunction.setShowReturnButton(true);
			
			MxFunction.enableSelect(true);
			MxFunction.enableGridEdit(true);
			MxFunction.enablePopToolbar(false);
			MxFunction.disabledCommandToolbar(false);
			
			MxFunction.setToolFile("mxtool.json");
			MxFunction.setMenuFile("mxmenu.json");
			MxFunction.setReadFileContent(0x10B50);
			MxFunction.addSupportAppName("*");
			MxFunction.enableUndo();
			MxFunction.setShowTitle(true);
			MxFunction.setSaveZValue(true);
			MxFunction.setSaveDwgVersion(27);
			
			MxFunction.clearDefaultFavorite();
			// Replaces the default favorites with a single entry pointing at the fonts folder in
			// the work directory.
			MxFunction.addDefaultFavorite("MyFavorite", MxFunction.getWorkDir() + "/fonts");
			MxFunction.is64Bit();
			MxFunction.setPointSize(0.1);
			MxFunction.setHighPrecisionSelect(true);
			MxFunction.setTouchReleaseSelect(true);
			MxFunction.setNewModeSavePreview(true);
			MxFunction.enableThreadSafety();
			MxFunction.enablePartialUpdate();
			MxFunction.enableBlockInstance(true);
			MxFunction.setMaxDrawTextNum(600000L);
			MxFunction.setInputOffsetDistance(14);
			MxFunction.setShowFileBrowse(true);
			MxFunction.enableTTF(true);
			MxFunction.useUtf8StringFormat(true);
			MxFunction.useTTFReplaceShx(true);
			MxFunction.setSystemDefaultCodePage(40);
			MxFunction.setAutoRegen(true);
			MxFunction.setShowDrawParamToolBar(true);
			// initReserve is the last step and receives this activity.
			MxFunction.initReserve(this);
		}else if(nMsg == kStartScene){
		    Log.e("mxdraw", "Start Scene");
		}
	}

	@Override
	public boolean dynWorldDraw(MxDrawWorldDraw mxWorlddraw, MxDrawDragEntity dragEntity) {
		// Always returns false, so no dynamic drawing is added during drags.
		return false;
	}

	@Override
	public void fastDrawComplete(boolean  success, String filename, String width) {		
		Log.d("fastDraw", filename);
	}

	@Override
	public void selectModified(long lId){
		
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void displayOutOfRange(){
    	
    }
    
    @Override
	public void objectGripEdit(long lId, int nType) {
    	Log.e("objectGripEdit", String.format(" lId:%d,%d", lId, nType));
	}
    
    @Override
    public void onKeyReleased(int keyCode)
    {
        // Key code 6 runs the "Mx_StartPage" command string to show the start page.
        if (keyCode == 6)  // 按键6时打开起始页
        {
            MxFunction.sendStringToExecute("Mx_StartPage");
        }
    }
    
    @Override
    public void displayScaleChange() {
    	
    }
    
    @Override
    public String onCustomEvent(String key, String param) {
    	Log.d("onCustomEvent", key + new String(",") + param);
    	// Each custom event is logged as "key,param" and answered with an empty string.
    	return "";
    }
}
