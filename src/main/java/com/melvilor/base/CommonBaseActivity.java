/*
 * Base activity that lets screens read and write widgets by resource id without knowing their
 * concrete type: setters and getters dispatch through instanceof chains over the custom widgets
 * and the platform views, and a missing id is ignored or reads as empty, zero, false or GONE. It
 * also holds process-wide state shared with CommonAppCompatActivity: the paused flag and the
 * SoftwareService intent, started in onStop after the app is left and stopped in onStart. A static
 * NfcDeviceConnector, when set, is rebound to the foreground activity on create and resume and
 * gets its new intents and pause and resume calls; device info it reports can switch the Bluetooth
 * link and open ConnectWarningActivity. Subclasses override isServiceRequired and isStandaloneMode
 * to opt out of the shared settings, the service and current-activity registration.
 */
package com.melvilor.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alpha.surpro.R;
import com.melvilor.base.widget.CustomAngleEditTextLayout;
import com.melvilor.base.widget.CustomCheckButton;
import com.melvilor.base.widget.CustomEditCodeLayout;
import com.melvilor.base.widget.CustomEditText;
import com.melvilor.base.widget.CustomEditTextCodeSpinner;
import com.melvilor.base.widget.CustomEditTextLayout;
import com.melvilor.base.widget.CustomEventLayout;
import com.melvilor.base.widget.CustomHexInputView;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomLabelLayout;
import com.melvilor.base.widget.CustomPasswordEditText;
import com.melvilor.base.widget.CustomTextView;
import com.melvilor.base.widget.CustomTextViewLayout;
import com.melvilor.base.widget.CustomTextViewListLayout;
import com.melvilor.base.widget.CustomValueView;
import com.melvilor.base.widget.CustomValueView48;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.device.command.DeviceLinkManager;
import com.melvilor.device.command.DeviceLinkType;
import com.melvilor.device.command.DeviceModel;
import com.melvilor.device.command.NtripCommandSender;
import com.melvilor.device.connect.ConnectWarningActivity;
import com.melvilor.device.connect.NfcDeviceConnector;
import com.melvilor.project.ProjectManager;
import com.melvilor.software.SoftwareService;
import com.melvilor.software.settings.DeviceConnectConfig;
import com.melvilor.software.settings.SystemConfig;

import app.device.link.ConnectListener;

public class CommonBaseActivity extends Activity implements NfcDeviceConnector.DeviceInfoListener {
  /**
   * Set in every onPause and cleared in every onResume of both base classes. When moving between
   * screens the next activity's onResume runs before the previous one's onStop, so onStop sees
   * true only when no activity of the app came forward.
   */
  public static boolean paused = false;

  /**
   * Non-null only while an onStop has started SoftwareService; onStart stops the service and
   * resets this to null.
   */
  public static Intent serviceIntent = null;

  /**
   * Attaches the input view only to the six editable custom widget types; other view types and
   * missing ids are left untouched.
   */
  protected void bindInputView(int id, CustomInputView inputView) {
    View view = findViewById(id);
    if (view == null) {
      return;
    }

    if (view instanceof CustomEditText) {
      ((CustomEditText) view).setInputView(inputView);
    } else if (view instanceof CustomEditTextLayout) {
      ((CustomEditTextLayout) view).setInputView(inputView);
    } else if (view instanceof CustomAngleEditTextLayout) {
      ((CustomAngleEditTextLayout) view).setInputView(inputView);
    } else if (view instanceof CustomEditTextCodeSpinner) {
      ((CustomEditTextCodeSpinner) view).setInputView(inputView);
    } else if (view instanceof CustomEditCodeLayout) {
      ((CustomEditCodeLayout) view).setInputView(inputView);
    } else if (view instanceof CustomPasswordEditText) {
      ((CustomPasswordEditText) view).setInputView(inputView);
    }
  }

  /**
   * A missing id or an unhandled view type reads as empty text and therefore counts as empty.
   */
  protected boolean isTextEmpty(int id) {
    return getTextById(id).isEmpty();
  }

  public static boolean isServiceEnabled() {
    return SystemConfig.getInstance().isLocationServerEnabled();
  }

  /**
   * Both the subclass opt-in and the location server setting must hold; onStop uses this to decide
   * whether to start the background service.
   */
  protected boolean isSoftwareAndServiceReady() {
    if (!isServiceRequired()) {
      return false;
    }
    return isServiceEnabled();
  }

  /**
   * True when the configured model needs the special RTK connection; this gates binding the
   * activity to connectManager.
   */
  protected boolean hasCommandReady() {
    return DeviceConnectConfig.getInstance().getModelType().isSpecialConnectionRtk();
  }

  /**
   * Looks up the string resource and shows it as a toast; no view text is changed.
   */
  protected void clearTextById(int id) {
    String str = AppHelper.getStringById(id);
    AppHelper.showToast(str);
  }

  protected void clearText(String str) {
    AppHelper.showToast(str);
  }

  protected void setAngleValue(int id, double value) {
    setAngleValueWithUnit(id, value, AngleFormat.MODE_DEFAULT);
  }

  /**
   * Only CustomAngleEditTextLayout accepts an angle value; any other view with this id is ignored.
   */
  protected void setAngleValueWithUnit(int id, double value, int unit) {
    View view = findViewById(id);
    if (view == null) {
      return;
    }

    if (view instanceof CustomAngleEditTextLayout) {
      ((CustomAngleEditTextLayout) view).setValue(value, unit);
    }
  }

  /**
   * Handles the four checkable types; any other view type is left unchanged.
   */
  protected void setCheckedById(int id, Boolean bChecked) {
    View view = findViewById(id);
    if (view == null) {
      return;
    }

    if (view instanceof CheckBox) {
      CheckBox checkBox = (CheckBox) view;
      checkBox.setChecked(bChecked);
    } else if (view instanceof CustomCheckButton) {
      CustomCheckButton checkBox = (CustomCheckButton) view;
      checkBox.setChecked(bChecked);
    } else if (view instanceof RadioButton) {
      RadioButton radioButton = (RadioButton) view;
      radioButton.setChecked(bChecked);
    } else if (view instanceof ToggleButton) {
      ToggleButton toggleButton = (ToggleButton) view;
      toggleButton.setChecked(bChecked);
    }
  }

  /**
   * Formats the value as given, with no length-unit conversion (unlike setDistanceValue), using
   * the configured distance decimals.
   */
  protected void setDistanceById(int id, double value) {
    setFormattedValue(id, value, SystemConfig.getInstance().getDistanceDecimal());
  }

  /**
   * Formats with TextUtil and writes through setTextById, so it works on every view type that
   * method handles.
   */
  protected void setFormattedValue(int id, double value, int decimal) {
    setTextById(id, TextUtil.formatFixed(value, decimal, true));
  }

  protected void setViewEnabled(int id, boolean enable) {
    View view = findViewById(id);
    if (view == null) {
      return;
    }
    view.setEnabled(enable);
  }

  protected void setIntValue(int id, int value) {
    setTextById(id, TextUtil.formatInt(value));
  }

  /**
   * Angle layouts pass focus to their inner editor; other views take focus themselves.
   */
  protected void focusView(int id) {
    View view = findViewById(id);
    if (view == null) {
      return;
    }

    if (view instanceof CustomAngleEditTextLayout) {
      ((CustomAngleEditTextLayout) view).requestEditFocus();
    } else {
      view.requestFocus();
    }
  }

  protected void setTextById(int id, String str) {
    setTextWithMode(id, str, false);
  }

  /**
   * Types are tested in order and the first match wins, so a listed type that extends another
   * listed type must stay above it; EditText must come before TextView so the cursor is moved to
   * the end.
   */
  protected void setTextWithMode(int id, String str, boolean bSelected) {
    View view = findViewById(id);
    if (view == null) {
      return;
    }

    // Null is written as empty text so every branch, including the EditText selection by length,
    // gets a usable string.
    if (null == str) {
      str = "";
    }

    if (view instanceof CustomEditText) {
      ((CustomEditText) view).setText(str);
      ((CustomEditText) view).moveCursorToEnd(bSelected);
    } else if (view instanceof CustomEditTextCodeSpinner) {
      ((CustomEditTextCodeSpinner) view).setText(str);
      ((CustomEditTextCodeSpinner) view).moveCursor(bSelected);
    } else if (view instanceof CustomEditTextLayout) {
      ((CustomEditTextLayout) view).setTextSafely(str);
      ((CustomEditTextLayout) view).moveCursorToEnd(bSelected);
    } else if (view instanceof CustomTextView) {
      ((CustomTextView) view).setText(str);
    } else if (view instanceof CustomTextViewLayout) {
      ((CustomTextViewLayout) view).acceptText(str);
    } else if (view instanceof CustomPasswordEditText) {
      ((CustomPasswordEditText) view).setPassword(str);
    } else if (view instanceof CustomEditCodeLayout) {
      ((CustomEditCodeLayout) view).setCodeText(str, bSelected);
    } else if (view instanceof EditText) {
      ((EditText) view).setText(str);
      ((EditText) view).setSelection(str.length());
    } else if (view instanceof TextView) {
      ((TextView) view).setText(str);
    } else if (view instanceof CustomValueView) {
      ((CustomValueView) view).setText(str);
    } else if (view instanceof CustomValueView48) {
      ((CustomValueView48) view).setText(str);
    } else if (view instanceof CustomLabelLayout) {
      ((CustomLabelLayout) view).setLabelText(str);
    } else if (view instanceof CustomEventLayout) {
      ((CustomEventLayout) view).setTitleText(str);
    } else if (view instanceof CustomTextViewListLayout) {
      ((CustomTextViewListLayout) view).setText(str);
    } else if (view instanceof CustomHexInputView) {
      ((CustomHexInputView) view).setText(str);
    }
  }

  /**
   * Writes into the shared title text view; does nothing when the layout lacks it.
   */
  protected void setTitleText(String text) {
    setTextById(R.id.custom_title_text_title, text);
  }

  /**
   * Takes a value in meters and shows it in the project's length unit, the inverse of
   * getConvertedValueById.
   */
  protected void setDistanceValue(int id, double value) {
    setConvertedValue(id, value, SystemConfig.getInstance().getDistanceDecimal());
  }

  protected void setConvertedValue(int id, double value, int decimal) {
    setFormattedValue(id, ProjectManager.getInstance().getLengthUnit().fromMeters(value), decimal);
  }

  protected void setVisibilityById(int id, int visibility) {
    View view = findViewById(id);
    if (view == null) {
      return;
    }
    view.setVisibility(visibility);
  }

  /**
   * While non-null, it is rebound in onCreate and onResume to a foreground activity needing the
   * special RTK connection, and it receives that activity's new intents and its pause and resume
   * calls.
   */
  public static NfcDeviceConnector connectManager = null;

  // Show prompt message
  protected void showPromptDialog(String strPrompt) {
    MessageDialog dialog = new MessageDialog(this, getString(R.string.string_prompt), strPrompt, getString(R.string.button_ok), null);
    dialog.setCancelable(true);
    dialog.show();
  }

  protected void showPromptById(int nTextId) {
    AppHelper.showToastMessage(AppHelper.getStringById(nTextId), true);
  }

  protected void showPrompt(String strPrompt) {
    AppHelper.showToastMessage(strPrompt, true);
  }

  protected void hideWaiting() {
    setWaitingVisible(false);
  }

  protected void setWaitingVisible(boolean visible) {
    setVisibilityById(R.id.waittingLayout, visible ? View.VISIBLE : View.GONE);
  }

  @Override
  public void finish() {
    View commandWaitingView = findViewById(R.id.waittingLayout);
    if (commandWaitingView == null || commandWaitingView.getVisibility() != View.VISIBLE) {
      super.finish();
    } else {
      hideWaiting();
    }
  }

  // exchange two views when their order does not match the north-first display setting
  public static void exchangeViewsIfAllowed(View menuViewA, View menuViewB) {
    if (menuViewA == null || menuViewB == null) {
      return;
    }

    ViewGroup parentA;
    ViewGroup parentB;
    // getParent may return a parent that is not a ViewGroup; the failed cast is caught and treated
    // as nothing to swap.
    try {
      parentA = ((ViewGroup) menuViewA.getParent());
      parentB = ((ViewGroup) menuViewB.getParent());
      if (parentA == null || parentB == null) {
        return;
      }
    } catch (Exception e) {
      return;
    }

    int IndexA = parentA.indexOfChild(menuViewA);
    int IndexB = parentB.indexOfChild(menuViewB);

    // In one parent the current order decides: north-first ends with A before B, otherwise B
    // before A. Example: A at 2 and B at 0 with north-first on, remove 2 then 0, add A at 0 then B
    // at 2. Removals go from the higher index down and insertions from the lower index up, so each
    // saved index still points at the intended slot.
    if (parentA == parentB) {
      if (IndexB < IndexA) {
        if (SystemConfig.getInstance().isDisplayNorthFirst()) {
          parentA.removeViewAt(IndexA);
          parentB.removeViewAt(IndexB);

          parentB.addView(menuViewA, IndexB);
          parentA.addView(menuViewB, IndexA);
        }
      } else {
        if (!SystemConfig.getInstance().isDisplayNorthFirst()) {
          parentB.removeViewAt(IndexB);
          parentA.removeViewAt(IndexA);

          parentA.addView(menuViewB, IndexA);
          parentB.addView(menuViewA, IndexB);
        }
      }
    } else {
      // With different parents there is no order to compare; the views are swapped only when
      // north-first is off.
      if (!SystemConfig.getInstance().isDisplayNorthFirst()) {
        parentA.removeViewAt(IndexA);
        parentB.removeViewAt(IndexB);

        parentB.addView(menuViewA, IndexB);
        parentA.addView(menuViewB, IndexA);
      }
    }
  }

  // exchange two views
  public static void exchangeViews(View menuViewA, View menuViewB) {
    if (menuViewA == null || menuViewB == null) {
      return;
    }

    ViewGroup parentA;
    ViewGroup parentB;
    try {
      parentA = ((ViewGroup) menuViewA.getParent());
      parentB = ((ViewGroup) menuViewB.getParent());
      if (parentA == null || parentB == null) {
        return;
      }
    } catch (Exception e) {
      return;
    }

    // Both indexes are read before any removal; each view is then put at the other's former index,
    // with no setting checked.
    int IndexA = parentA.indexOfChild(menuViewA);
    int IndexB = parentB.indexOfChild(menuViewB);

    parentA.removeView(menuViewA);
    parentB.removeView(menuViewB);

    parentA.addView(menuViewB, IndexA);
    parentB.addView(menuViewA, IndexB);
  }

  @Override
  public void onDeviceInfo(DeviceModel deviceModel, String strName, String strAdr) {
    // Acts only for special-RTK models, while the warning screen is not active and
    // NtripCommandSender has no pending commands.
    if (deviceModel.isSpecialConnectionRtk() && !ConnectWarningActivity.isActive && NtripCommandSender.getInstance().getCommandCount() <= 0) {
      // During a reconnect, a report for the configured address is ignored unless the link state
      // is FAIL; any other address or a failed state drops the current link before switching.
      if (DeviceLinkManager.getInstance().isReconnect()) {
        if (DeviceLinkManager.getInstance().getConnectState() != ConnectListener.ConnectState.FAIL && strAdr.equals(DeviceConnectConfig.getInstance().getBluetoothAddress())) {
          return;
        }
        else {
          DeviceLinkManager.getInstance().disconnect();
        }
      }

      // Persists the reported device as a Bluetooth link with Bluetooth type 0 and saves it before
      // DeviceLinkManager is pointed at it.
      DeviceConnectConfig.getInstance().setModelType(deviceModel);
      DeviceConnectConfig.getInstance().setLinkerType(DeviceLinkType.BLUETOOTH);
      DeviceConnectConfig.getInstance().setBluetoothName(strName);
      DeviceConnectConfig.getInstance().setBluetoothAddress(strAdr);
      DeviceConnectConfig.getInstance().setBluetoothType(0);
      DeviceConnectConfig.getInstance().save();

      DeviceLinkManager.getInstance().setDeviceType(deviceModel);
      DeviceLinkManager.getInstance().setConnectionType(DeviceLinkType.BLUETOOTH);
      // Name and address are joined by a bar, e.g. "Rover" and "AA:BB" give "Rover|AA:BB".
      String strInfo = TextUtil.format2("%s|%s", strName, strAdr);
      DeviceLinkManager.getInstance().sendSetting(strInfo);

      // While that screen's isActive flag is set, further reports are skipped by the check above.
      Intent intent = new Intent(this, ConnectWarningActivity.class);
      startActivity(intent);
    }
  }

  protected void exchangeViewsById(int menuViewA, int menuViewB) {
    // Both ids are looked up in this layout, and the swap still follows the north-first setting.
    exchangeViewsIfAllowed(findViewById(menuViewA), findViewById(menuViewB));
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Results without data are ignored, even for code 998.
    if (data == null) return;

    // Result code 998 marks a reply for a widget: the request code is mapped back to a view id,
    // and the data goes to that view if it is a text view layout or an angle layout.
    if (resultCode == 998) {
      View view = findViewById(CustomTextViewLayout.lookupMappedValue(requestCode));
      if (view != null && view instanceof CustomTextViewLayout) {
        ((CustomTextViewLayout) view).onIntentResult(data);
      } else if (view != null && view instanceof CustomAngleEditTextLayout) {
        ((CustomAngleEditTextLayout) view).onIntentResult(data);
      }
    }
  }

  /**
   * Applies orientation, locale and full-screen settings before the layout is created
   */
  protected void applyWindowSettings() {
    // Standalone activities are not registered as AppHelper.currentActivity.
    if (!isStandaloneMode()) {
      AppHelper.currentActivity = this;
    }

    // Activities that opt out keep the system defaults for orientation, locale and full screen.
    if (!isServiceRequired()) {
      return;
    }

    setRequestedOrientation(SystemConfig.getInstance().getOrientationScreen());
    SystemConfig.getInstance().getLanguageType().applyLocale(this);

    // Full screen is set or cleared every time, so a changed setting takes effect on the next
    // screen.
    if (SystemConfig.getInstance().isFullScreen()) {
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    } else {
      getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
  }

  /**
   * whether the shared screen settings and the background service apply to this activity
   */
  protected boolean isServiceRequired() {
    return true;
  }

  /**
   * whether this activity stays out of the shared current activity reference
   */
  public boolean isStandaloneMode() {
    return false;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Runs before super.onCreate so orientation, locale and window flags apply before the content
    // view is set.
    applyWindowSettings();
    super.onCreate(savedInstanceState);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    requestWindowFeature(Window.FEATURE_NO_TITLE);

    // Only activities for special-RTK models become the connector's activity and device info
    // listener.
    if (connectManager != null && hasCommandReady()) {
      connectManager.setActivity(this);
      connectManager.setDeviceInfoListener(this);
    }
  }

  @Override
  protected void onNewIntent(Intent intent) {
    // Non-standalone activities hand the connector the configured model together with the new
    // intent.
    if (connectManager != null && !isStandaloneMode()) {
      DeviceModel deviceModelType = DeviceConnectConfig.getInstance().getModelType();
      connectManager.handleIntent(this, deviceModelType, intent);
    }
  }

  @Override
  protected void onPause() {
    // Hides the custom input panel so it is not left open when the screen returns.
    setVisibilityById(R.id.inputViewCustom, View.GONE);

    CommonBaseActivity.paused = true;

    super.onPause();

    if (connectManager != null) {
      connectManager.onActivityPause(this);
    }
  }

  @Override
  protected void onResume() {
    CommonBaseActivity.paused = false;

    // Rebinds only when another activity holds the connector, e.g. after coming back from a screen
    // that took it over.
    if (connectManager != null && connectManager.getActivity() != this && hasCommandReady()) {
      connectManager.setActivity(this);
      connectManager.setDeviceInfoListener(this);
    }

    super.onResume();
    if (!isStandaloneMode()) {
      AppHelper.currentActivity = this;
    }

    setVisibilityById(R.id.inputViewCustom, View.GONE);

    // Immersive mode is re-applied on every resume, only for activities using the shared settings.
    if (isServiceRequired()) {
      MessageDialog.applyImmersive(this);
    }

    if (connectManager != null) {
      connectManager.onActivityResume(this);
    }
  }

  @Override
  protected void onStart() {
    // stop the background service started when the app was left
    if (serviceIntent != null) {
      stopService(serviceIntent);
      serviceIntent = null;
    }
    super.onStart();
  }

  @Override
  protected void onStop() {
    // start the background service when the app is left
    if (paused && isSoftwareAndServiceReady()) {
      try {
        serviceIntent = new Intent(this, SoftwareService.class);
        startService(serviceIntent);
      } catch (Exception e) {
        // On failure no intent is kept, so onStart will not try to stop a service that never
        // started.
        serviceIntent = null;
      }
    }

    super.onStop();
  }

  /**
   * Missing ids and views other than angle layouts count as valid, so callers need only check
   * angle fields.
   */
  protected boolean isAngleValid(int id) {
    View view = findViewById(id);
    if (view != null && view instanceof CustomAngleEditTextLayout) {
      return ((CustomAngleEditTextLayout) view).isValueValid();
    }

    return true;
  }

  /**
   * Missing ids and non-angle views read as 0, which cannot be told apart from a real zero angle;
   * check isAngleValid first.
   */
  protected double getAngleValue(int id) {
    View view = findViewById(id);
    if (view == null) {
      return 0;
    }

    if (view instanceof CustomAngleEditTextLayout) {
      return ((CustomAngleEditTextLayout) view).getValue();
    }

    return 0;
  }

  /**
   * Missing or non-checkable views read as unchecked.
   */
  protected Boolean getCheckedById(int id) {
    View view = findViewById(id);
    if (view == null) {
      return false;
    }

    if (view instanceof CheckBox) {
      return ((CheckBox) view).isChecked();
    } else if (view instanceof CustomCheckButton) {
      return ((CustomCheckButton) view).isChecked();
    } else if (view instanceof RadioButton) {
      return ((RadioButton) view).isChecked();
    } else if (view instanceof ToggleButton) {
      return ((ToggleButton) view).isChecked();
    }

    return false;
  }

  protected double getDoubleValueById(int id) {
    // Reads the text through getTextById and parses it with NumberParser.
    return NumberParser.parseDouble(getTextById(id));
  }

  protected int getIntValueById(int id) {
    return NumberParser.parseInt(getTextById(id));
  }

  /**
   * The first matching type wins, so a listed type that extends another listed type must stay
   * above it; the hex view is read through getValue(false).
   */
  protected String getTextById(int id) {
    View view = findViewById(id);
    if (view == null) {
      return "";
    }

    if (view instanceof CustomEditTextLayout) {
      return ((CustomEditTextLayout) view).getText().toString();
    } else if (view instanceof CustomEditTextCodeSpinner) {
      return ((CustomEditTextCodeSpinner) view).getText();
    } else if (view instanceof CustomTextViewLayout) {
      return ((CustomTextViewLayout) view).getText();
    } else if (view instanceof CustomPasswordEditText) {
      return ((CustomPasswordEditText) view).getText().toString();
    } else if (view instanceof CustomAngleEditTextLayout) {
      return ((CustomAngleEditTextLayout) view).getText().toString();
    } else if (view instanceof TextView) {
      return ((TextView) view).getText().toString();
    } else if (view instanceof CustomValueView) {
      return ((CustomValueView) view).getText();
    } else if (view instanceof CustomValueView48) {
      return ((CustomValueView48) view).getText();
    } else if (view instanceof CustomLabelLayout) {
      return ((CustomLabelLayout) view).getText();
    } else if (view instanceof CustomEditCodeLayout) {
      return ((CustomEditCodeLayout) view).getText().toString();
    } else if (view instanceof CustomHexInputView) {
      return ((CustomHexInputView) view).getValue(false);
    }

    return "";
  }

  protected double getConvertedValueById(int id) {
    // Inverse of setConvertedValue: parses the number shown in the project's length unit and
    // converts it back to meters.
    return ProjectManager.getInstance().getLengthUnit().toMeters(getDoubleValueById(id));
  }

  protected int getVisibilityById(int id) {
    View view = findViewById(id);
    if (view == null) {
      // A missing view reports GONE, so callers treat it as hidden.
      return View.GONE;
    }
    return view.getVisibility();
  }

  protected void setClickListenerById(int id, View.OnClickListener listener) {
    View view = findViewById(id);
    if (view == null) {
      return;
    }
    view.setOnClickListener(listener);
  }
}
