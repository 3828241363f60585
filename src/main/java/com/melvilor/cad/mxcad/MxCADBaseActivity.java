/*
 * Base activity over MxDrawActivity that lets subclasses read and write widget state by resource
 * id, picking the call by the view's runtime type. It also converts lengths between meters and the
 * project's length unit, and manages window setup, a waiting overlay and a background service
 * across the lifecycle. onCreate applies orientation, locale and fullscreen settings before the
 * superclass runs. onPause sets the shared paused flag, which onStop reads to decide whether to
 * start SoftwareService, and onStart stops that service again. finish first hides a visible
 * waiting overlay instead of closing, and deletes small temporary files only on a real finish.
 */
package com.melvilor.cad.mxcad;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.MxDraw.MxDrawActivity;
import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.NumberParser;
import com.melvilor.base.TextUtil;
import com.melvilor.base.widget.CustomAngleEditTextLayout;
import com.melvilor.base.widget.CustomCheckButton;
import com.melvilor.base.widget.CustomEditCodeLayout;
import com.melvilor.base.widget.CustomEditText;
import com.melvilor.base.widget.CustomEditTextCodeSpinner;
import com.melvilor.base.widget.CustomEditTextLayout;
import com.melvilor.base.widget.CustomEventLayout;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomLabelLayout;
import com.melvilor.base.widget.CustomPasswordEditText;
import com.melvilor.base.widget.CustomTextView;
import com.melvilor.base.widget.CustomTextViewLayout;
import com.melvilor.base.widget.CustomValueView;
import com.melvilor.base.widget.CustomValueView48;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.project.ProjectManager;
import com.melvilor.software.SoftwareService;
import com.melvilor.software.settings.SystemConfig;

import java.io.File;
import java.io.FileFilter;

public class MxCADBaseActivity extends MxDrawActivity {

  /**
   * Deletes regular files in the external storage root whose names start with the given prefix and
   * are under 2800 bytes; the loop re-tests the same condition before each delete, and each delete
   * result is ignored.
   */
  private void clearTempFiles() {
    File f = new File(Environment.getExternalStorageDirectory().toString());
    if (f.isDirectory()) {
      // listFiles returns null when the directory cannot be listed, which is why the array is
      // null-checked before the loop.
      File[] fs = f.listFiles(new FileFilter() {
        @Override
        public boolean accept(File file) {
          return file.getName().startsWith("etilqs_") && file.isFile() && file.length() < 2800;
        }
      });
      // 删除子文件
      if (fs != null) {
        for (int i = 0; i < fs.length; i++) {
          if (fs[i].getName().startsWith("etilqs_") && fs[i].isFile() && fs[i].length() < 2800) {
            fs[i].delete();
          }
        }
      }
    }
  }

  /**
   * Handles four checkable types; an unknown id or any other view type gives false.
   */
  protected Boolean getViewChecked(int nViewId)
  {
      Boolean bCheck = false;
      View view = findViewById(nViewId);
      if (view == null)
          return bCheck;

      if (view instanceof CheckBox)
          return ((CheckBox) view).isChecked();

    if (view instanceof CustomCheckButton)
      return ((CustomCheckButton) view).isChecked();

      if (view instanceof RadioButton)
          return ((RadioButton) view).isChecked();

      if (view instanceof ToggleButton)
          return ((ToggleButton) view).isChecked();

      return bCheck;
  }

  /**
   * Parses whatever getViewText returns, so an unknown id or an unsupported view hands an empty
   * string to NumberParser.
   */
  protected double getViewDouble(int nViewId){
      return NumberParser.parseDouble(getViewText(nViewId));
  }

  /**
   * The first matching instanceof branch wins, so the custom layouts are tested before the general
   * TextView branch; an unknown id or an unmatched type gives an empty string.
   */
  protected String getViewText(int nViewId) {
      View view = findViewById(nViewId);
      if (view == null)
          return "";

      if (view instanceof CustomEditTextLayout)
          return ((CustomEditTextLayout) view).getText().toString();

      if (view instanceof CustomTextViewLayout)
          return ((CustomTextViewLayout) view).getText();

      if (view instanceof CustomPasswordEditText)
          return ((CustomPasswordEditText) view).getText().toString();

      if (view instanceof CustomAngleEditTextLayout)
          return ((CustomAngleEditTextLayout) view).getText().toString();

      // Every TextView subclass, EditText included, is read here, so the branches below only apply
      // to views that are not TextViews.
      if (view instanceof TextView)
          return ((TextView) view).getText().toString();

      if (view instanceof CustomValueView)
          return ((CustomValueView) view).getText();

      if (view instanceof CustomValueView48)
          return ((CustomValueView48) view).getText();

      if (view instanceof CustomLabelLayout)
          return ((CustomLabelLayout) view).getText();

      if (view instanceof CustomEditCodeLayout)
          return ((CustomEditCodeLayout) view).getText().toString();

      return "";
  }

  /**
   * Inverse of setViewUnitValue: the field holds a number in the project's length unit, and
   * fromMeters/toMeters convert between that unit and the meters used in code.
   */
  protected double getViewUnitValue(int nViewId){
      return ProjectManager.getInstance().getLengthUnit().toMeters(getViewDouble(nViewId));
  }

  /**
   * A missing view is reported as GONE, so callers treat it as hidden.
   */
  protected int getViewVisibility(int nViewId)
  {
      View view = findViewById(nViewId);
      if (view == null )
          return View.GONE;

    return view.getVisibility();
  }

  protected void setViewClickListener(int nViewId, View.OnClickListener onClickListener)
  {
    View view = findViewById(nViewId);
    if (view == null )
      return;

    view.setOnClickListener(onClickListener);
  }

  /**
   * While the waiting overlay is visible, a finish call only hides it and keeps the activity open;
   * the next call deletes temp files and really finishes.
   */
  @Override
  public void finish() {
    View view = findViewById(R.id.waittingLayout);
    if (view != null && view.getVisibility() == View.VISIBLE) {
      hideWaitingLayout();
      return;
    }

    //清除临时文件
    clearTempFiles();

    super.finish();
  }

  protected void setTitleText(String title)
  {
    setViewText(R.id.custom_title_text_title, title);
  }

  /**
   * Uses the configured distance decimals, so callers pass meters and the field shows the project
   * unit rounded to that precision.
   */
  protected void setViewUnitValue(int nViewId, double dValue){
      setViewValueWithUnit(nViewId, dValue, SystemConfig.getInstance().getDistanceDecimal());
  }

  /**
   * dValue is in meters; it is converted to the project unit before formatting to nDecimal places
   * through setViewDecimal.
   */
  protected void setViewValueWithUnit(int nViewId, double dValue, int nDecimal){
      setViewDecimal(nViewId, ProjectManager.getInstance().getLengthUnit().fromMeters(dValue), nDecimal);
  }

  protected void setViewVisibility(int nViewId, int nVisible)
  {
      View view = findViewById(nViewId);
      if (view == null )
          return;

    view.setVisibility(nVisible);
  }

  protected void hideWaitingLayout() 
  {
    setWaitingVisible(false);
  }


  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // This return runs before the result-code check, so a result delivered without an Intent never
    // reaches a field, even with code 998.
    if (null == data) {
      return;
    }

      // Only result code 998 is handled: the request code is mapped back to a view id through
      // CustomTextViewLayout.lookupMappedValue, and that view takes the Intent if it is one of the
      // two supported layouts.
      switch (resultCode) {
          case 998:
              View view = findViewById(CustomTextViewLayout.lookupMappedValue(requestCode));
              if (view != null && view instanceof CustomTextViewLayout) {
                  ((CustomTextViewLayout) view).onIntentResult(data);
              } else if (view != null && view instanceof CustomAngleEditTextLayout) {
                  ((CustomAngleEditTextLayout) view).onIntentResult(data);
              }
              break;
      }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {

    // Both steps run before super.onCreate, because requestWindowFeature has to be called before
    // any content is set, and the orientation, locale and fullscreen settings should apply from
    // the start.
    applyScreenSettings();
    
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    requestWindowFeature(Window.FEATURE_NO_TITLE);

    super.onCreate(savedInstanceState);
  }
  @Override
  protected void onPause() {

    // The paused flag set here is static and shared with CommonBaseActivity; onStop uses it to
    // tell a real trip to the background from other stops.
    setViewVisibility(R.id.inputViewCustom, View.GONE);

    CommonBaseActivity.paused = true;

    super.onPause();
  }

  @Override
  protected void onResume() {

    CommonBaseActivity.paused = false;

    super.onResume();

    // isContextBound returns false unless a subclass overrides it, so by default each resumed
    // activity registers itself as AppHelper.currentActivity.
    if (!isContextBound()) AppHelper.currentActivity = this;

    setViewVisibility(R.id.inputViewCustom, View.GONE);

    MessageDialog.applyImmersive(this);
  }  

  @Override
  protected void onStart() {
      // Stop the background service started when the app left the foreground
      if (CommonBaseActivity.serviceIntent != null) {
          // The intent is static, so it is cleared after stopping; otherwise a later onStart from
          // any activity would stop the service again.
          stopService(CommonBaseActivity.serviceIntent);
          CommonBaseActivity.serviceIntent = null;
      }

      super.onStart();
  }

  @Override
  protected void onStop() {

    // Keep working in a background service while the app is not in the foreground
    if (CommonBaseActivity.paused && CommonBaseActivity.isServiceEnabled()) {
      // If startService throws, the intent is cleared so that onStart does not try to stop a
      // service that never started.
      try {
        CommonBaseActivity.serviceIntent = new Intent(this, SoftwareService.class);
        startService(CommonBaseActivity.serviceIntent);
      } catch (Exception e) {
          CommonBaseActivity.serviceIntent = null;
      }
    }

    super.onStop();
  }

    /**
     * bChecked is unboxed by setChecked, so it must be non-null whenever the id names one of the
     * four supported views.
     */
    protected void setViewChecked(int nViewId, Boolean bChecked)
    {
        View view = findViewById(nViewId);
        if (view == null)
            return;

        if (view instanceof CheckBox) {
            ((CheckBox) view).setChecked(bChecked);
        } else if (view instanceof CustomCheckButton) {
          ((CustomCheckButton) view).setChecked(bChecked);
        } else if (view instanceof RadioButton) {
            ((RadioButton) view).setChecked(bChecked);
        } else if (view instanceof ToggleButton) {
            ((ToggleButton) view).setChecked(bChecked);
        }
    }

    protected void setViewDecimal(int nViewId, double dValue, int nDecimal)
    {
        setViewText(nViewId, TextUtil.formatFixed(dValue, nDecimal, true));
    }

  /**
   * Toggles the same waiting layout that finish checks before closing.
   */
  protected void setWaitingVisible(boolean bWaitting)
  {
    setViewVisibility(R.id.waittingLayout, (bWaitting) ? View.VISIBLE : View.GONE);
  }

  protected void setViewEnabled(int resId, boolean bEnable)
  {
    View view = findViewById(resId);
    if (view == null )
      return;

    view.setEnabled(bEnable);
  }

  /**
   * Composite widgets pass focus to their inner edit field; every other view takes focus itself.
   */
  protected void requestViewFocus(int resId)
  {
    View view = findViewById(resId);
    if (view == null )
      return;

    if (view instanceof CustomAngleEditTextLayout) {
      ((CustomAngleEditTextLayout) view).requestEditFocus();
    } else if (view instanceof CustomEditTextCodeSpinner) {
      ((CustomEditTextCodeSpinner) view).focusEditText();
    } else {
      view.requestFocus();
    }
  }

  protected void  setViewText(int nViewId, String strText)
  {
    setViewTextEx(nViewId, strText, false);
  }

  /**
   * Null text becomes empty; the custom edit types are tested before EditText, and EditText before
   * TextView, because a subclass would otherwise be caught by its parent's branch. isAppend only
   * reaches the three custom edit types.
   */
  protected void  setViewTextEx(int nViewId, String strText, boolean isAppend)
  {
    View view = findViewById(nViewId);
    if (view == null )
      return;

    if (null == strText) {
      strText = "";
    }

    if (view instanceof CustomEditText) {
      CustomEditText cutomEdit = (CustomEditText) view;
      cutomEdit.setText(strText);
      cutomEdit.moveCursorToEnd(isAppend);
    } else if (view instanceof CustomEditTextCodeSpinner) {
      CustomEditTextCodeSpinner customEditTextCodeSpinner = (CustomEditTextCodeSpinner)view;
      customEditTextCodeSpinner.setText(strText);
      customEditTextCodeSpinner.moveCursor(isAppend);
    } else if (view instanceof CustomEditTextLayout) {
      CustomEditTextLayout cutomEdit = (CustomEditTextLayout) view;
      cutomEdit.setTextSafely(strText);
      cutomEdit.moveCursorToEnd(isAppend);
    } else if (view instanceof CustomTextView) {
        ((CustomTextView) view).setText(strText);
    } else if (view instanceof CustomTextViewLayout) {
        ((CustomTextViewLayout) view).acceptText(strText);
    } else if (view instanceof CustomPasswordEditText) {
      ((CustomPasswordEditText) view).setPassword(strText);
    } else if (view instanceof CustomEditCodeLayout) {
      ((CustomEditCodeLayout) view).setCodeText(strText, false);
    } else if (view instanceof EditText) {
      EditText textEdit = (EditText) view;
      textEdit.setText(strText);
      // Puts the cursor after the last character; for "12.5" the selection goes to index 4.
      textEdit.setSelection(strText.length());
    } else if (view instanceof TextView) {
      ((TextView) view).setText(strText);
    } else if (view instanceof CustomValueView) {
      ((CustomValueView) view).setText(strText);
    } else if (view instanceof CustomValueView48) {
      ((CustomValueView48) view).setText(strText);
    } else if (view instanceof CustomLabelLayout) {
        ((CustomLabelLayout) view).setLabelText(strText);
    } else if (view instanceof CustomEventLayout) {
      ((CustomEventLayout) view).setTitleText(strText);
    }
  }

  /**
   * A subclass that returns true keeps applyScreenSettings and onResume from replacing
   * AppHelper.currentActivity.
   */
  public boolean isContextBound() {
    return false;
  }

    /**
     * Called from onCreate before the superclass; the fullscreen flag is set or cleared on each
     * call, so a changed setting takes effect the next time this runs.
     */
    protected void applyScreenSettings() {
        if (!isContextBound()) AppHelper.currentActivity = this;

        setRequestedOrientation(SystemConfig.getInstance().getOrientationScreen());
        SystemConfig.getInstance().getLanguageType().applyLocale(this);

        //是否全屏显示
        if (SystemConfig.getInstance().isFullScreen()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Only the editable custom widgets get the input view; any other view type is left unchanged.
     */
    protected void bindInputView(int resId, CustomInputView customInputView) {
        View view = findViewById(resId);
        if (view == null)
            return;

        if (view instanceof CustomEditText) {
            ((CustomEditText)view).setInputView(customInputView);
        } else if (view instanceof CustomEditTextLayout) {
            ((CustomEditTextLayout)view).setInputView(customInputView);
        } else if (view instanceof CustomAngleEditTextLayout) {
            ((CustomAngleEditTextLayout)view).setInputView(customInputView);
        } else if (view instanceof CustomEditTextCodeSpinner) {
            ((CustomEditTextCodeSpinner)view).setInputView(customInputView);
        } else if (view instanceof CustomEditCodeLayout) {
          ((CustomEditCodeLayout)view).setInputView(customInputView);
        } else if (view instanceof CustomPasswordEditText) {
            ((CustomPasswordEditText)view).setInputView(customInputView);
        }
    }

    protected void showInputById(int rid)
    {
        showInputText(AppHelper.getStringById(rid));
    }

    protected void showInputText(String text)
    {
        AppHelper.showToastMessage(text, true);
    }
}
