// Stand-in for the MxDraw CAD engine's activity base: builds the app's layout, then calls the app's
// start-up callbacks in the engine's order (kInitAppMsg, kStartScene, initComplete); other callbacks
// are empty methods the app overrides.
package com.MxDraw;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxEditBox;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.ResizeLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class MxDrawActivity extends Cocos2dxActivity {
  public static final int kInitAppMsg = 1;
  public static final int kStartScene = 2;

  static volatile MxDrawActivity current;
  static String workDir = "";

  public static void initWorkDir(String dir) {
    workDir = dir;
  }

  public static void setPackageName(String name) {
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    current = this;
    if (!createInterfaceLayout()) {
      return;
    }
    new Handler(Looper.getMainLooper()).post(() -> {
      mcrxEntryPoint(kInitAppMsg);
      mcrxEntryPoint(kStartScene);
      initComplete();
    });
  }

  @Override
  protected void onResume() {
    super.onResume();
    current = this;
  }

  @Override
  protected void onDestroy() {
    if (current == this) {
      current = null;
    }
    super.onDestroy();
  }

  public void initInterfaceLayout(ResizeLayout layout, Cocos2dxEditBox editBox, Cocos2dxGLSurfaceView view) {
    MxFunction.attachView(view);
  }

  public void setEnableVirtualButton(boolean enable) {
  }

  /** Copies an asset file into the work directory. */
  public void copyAssetsFileToSdcard(String name) {
    File out = new File(workDir, name);
    if (out.exists()) {
      return;
    }
    out.getParentFile().mkdirs();
    try (InputStream in = getAssets().open(name); OutputStream os = new FileOutputStream(out)) {
      byte[] buf = new byte[8192];
      int n;
      while ((n = in.read(buf)) > 0) {
        os.write(buf, 0, n);
      }
    } catch (Exception e) {
      out.delete();
    }
  }

  public void copyShxFile(String name) {
    copyAssetsFileToSdcard(name);
  }

  public void copyeSampleFile() {
  }

  public void mcrxEntryPoint(int msg) {
  }

  public boolean createInterfaceLayout() {
    return false;
  }

  public void initComplete() {
  }

  public void openComplete(boolean success) {
  }

  public boolean returnStart() {
    return false;
  }

  public int touchesEvent(int type, double x, double y) {
    return 0;
  }

  public void commandEvent(int id) {
  }

  public void commandEnded(String name) {
  }

  public void regenStart() {
  }

  public void regenComplete() {
  }

  public void displayScaleChange() {
  }

  public void displayOutOfRange() {
  }

  public void selectModified(long id) {
  }

  public void onKeyReleased(int keyCode) {
  }

  public boolean showMxCAD() {
    return false;
  }

  public boolean hideMxCAD() {
    return false;
  }

  public void savePreviewFileComplete(boolean success) {
  }

  public void idleTimeCall() {
  }

  public void fastDrawComplete(boolean success, String fileName, String width) {
  }

  public boolean dynWorldDraw(MxDrawWorldDraw worldDraw, MxDrawDragEntity dragEntity) {
    return false;
  }

  public void objectGripEdit(long id, int type) {
  }

  public String onCustomEvent(String key, String param) {
    return "";
  }
}
