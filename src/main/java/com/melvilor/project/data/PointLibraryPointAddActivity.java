/*
 * Screen for creating or editing one survey point: a name, a code, and a position entered either
 * as local north/east/elevation or as latitude/longitude/altitude. onCreate builds the form with
 * initViews, then fills it with loadInitialData from one of three sources: the static editPoint
 * record, intent extras for a stake point, or intent extras plus a clipboard string for a new
 * point. The OK button or a known device key runs confirmInput, which validates the fields and
 * checks for duplicate names. It then either returns stake-point values in a result intent or goes
 * through saveAndFinish, which stores both coordinate forms on the record. The static editPoint is
 * shared with the caller: null means a new point, and after a save it holds the saved record.
 */
package com.melvilor.project.data;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.alpha.surpro.R;
import com.melvilor.base.AngleFormat;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.PointType;
import com.melvilor.base.TextUtil;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.coordconvert.CoordType;
import com.melvilor.coordconvert.tagBLHCoord;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.nmeaparse.tagDateTime;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.software.setting.ShortcutManager;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.survey.display.FunctionDispatcher;
import com.melvilor.survey.display.FunctionType;
import com.melvilor.survey.record.PointRecord3;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PointLibraryPointAddActivity extends CommonBaseActivity implements View.OnClickListener {
  /**
   * Set by the caller before this screen starts. When it is non-null the screen edits that record
   * in place, and saveAndFinish replaces it with the record it just saved.
   */
  public static PointRecord3 editPoint = null;

  /**
   * Copies name, code, coordinate type, both coordinate forms and the timestamp from editPoint
   * into the form. It requires editPoint to be non-null.
   */
  private void fillFormFromPoint() {
    setTextById(R.id.editText_Name, editPoint.name);
    setTextById(R.id.editText_Code, editPoint.code);

    ((CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_Coord_Type)).selectById(editPoint.getCoordType().getValue());

    tagNEhCoord coordNEH = editPoint.getNehCoord();
    tagBLHCoord coordBLH = editPoint.getCoord();

    setDistanceValue(R.id.editText_North, coordNEH.getNorth());
    setDistanceValue(R.id.editText_East, coordNEH.getEast());
    setDistanceValue(R.id.editText_Elevation, coordNEH.getHeight());
    setAngleValueWithUnit(R.id.editText_Latitude, coordBLH.getLatitude(), AngleFormat.AXIS_NORTH_SOUTH);
    setAngleValueWithUnit(R.id.editText_Longitude, coordBLH.getLongitude(), AngleFormat.AXIS_EAST_WEST);
    setDistanceValue(R.id.editText_Altitude, coordBLH.getHeight());
    setTextById(R.id.editText_DateTime, editPoint.getDateTime().toString());

    PointType pointType = editPoint.getPointType();
    CustomTextViewLayoutSelect selectViewPropertyType = (CustomTextViewLayoutSelect) findViewById(R.id.viewLayoutSelect_Property_Type);
    selectViewPropertyType.selectById(pointType.getValue());
    // Only manually entered points (input or input-control) may change their property type, so the
    // selector is hidden for every other type. That also stops confirmInput from overwriting their
    // type, because it only applies the selector while it is visible.
    if (pointType != PointType.POINT_TYPE_INPUT && pointType != PointType.POINT_TYPE_INPUT_CONTROL) selectViewPropertyType.setVisibility(View.GONE);

    // Surveyed points keep their measured position, so every coordinate field and the
    // coordinate-type switch are disabled. Name and code stay editable.
    if (pointType.isSurvey()) {
      setViewEnabled(R.id.editText_North, false);
      setViewEnabled(R.id.editText_East, false);
      setViewEnabled(R.id.editText_Elevation, false);
      setViewEnabled(R.id.editText_Latitude, false);
      setViewEnabled(R.id.editText_Longitude, false);
      setViewEnabled(R.id.editText_Altitude, false);
      setViewEnabled(R.id.layoutSelect_Coord_Type, false);
    }
  }

  /**
   * Wires the click listeners, attaches the custom on-screen input panel when it exists, and fills
   * both selectors. It also installs the listener that converts coordinates between the two forms
   * when the user switches coordinate type.
   */
  private void initViews() {
    setClickListenerById(R.id.button_OK, this);
    setClickListenerById(R.id.button_ImageNote, this);
    setClickListenerById(R.id.imageButton_CodeSelect, this);

    CustomInputView inputViewCustom = (CustomInputView) findViewById(R.id.inputViewCustom);
    // The input panel is bound only when the layout provides it and the system configuration
    // reports ready; otherwise the fields keep their default input.
    if (inputViewCustom != null && SystemConfig.getInstance().isReady()) {
      bindInputView(R.id.editText_Name, inputViewCustom);
      bindInputView(R.id.editText_Code, inputViewCustom);
      bindInputView(R.id.editText_North, inputViewCustom);
      bindInputView(R.id.editText_East, inputViewCustom);
      bindInputView(R.id.editText_Elevation, inputViewCustom);
      bindInputView(R.id.editText_Latitude, inputViewCustom);
      bindInputView(R.id.editText_Longitude, inputViewCustom);
      bindInputView(R.id.editText_Altitude, inputViewCustom);
    }

    CustomTextViewLayoutSelect selectViewCoordType = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_Coord_Type);
    selectViewCoordType.addLabelWithId(getString(R.string.label_coord_type_local), CoordType.TYPE_COORD_NEH.getValue());
    selectViewCoordType.addLabelWithId(getString(R.string.label_coord_type_geodetic), CoordType.TYPE_COORD_BLH.getValue());
    selectViewCoordType.setOnItemSelectListener(new CustomTextViewLayoutSelect.OnItemSelectListener() {

      @Override
      public void onItemSelected(View view, String value, int param) {
        // Shows only the three fields of the chosen form and carries over any values already typed
        // in the other form, using the coordinate system manager's conversion.
        CoordType type = CoordType.fromValue(param);
        boolean isNEH = (type == CoordType.TYPE_COORD_NEH);

        setVisibilityById(R.id.editText_North, (isNEH ? View.VISIBLE : View.GONE));
        setVisibilityById(R.id.editText_East, (isNEH ? View.VISIBLE : View.GONE));
        setVisibilityById(R.id.editText_Elevation, (isNEH ? View.VISIBLE : View.GONE));

        setVisibilityById(R.id.editText_Latitude, (isNEH ? View.GONE : View.VISIBLE));
        setVisibilityById(R.id.editText_Longitude, (isNEH ? View.GONE : View.VISIBLE));
        setVisibilityById(R.id.editText_Altitude, (isNEH ? View.GONE : View.VISIBLE));

        if (isNEH) {
          // Converting to NEH needs a latitude and a longitude that are both filled and valid, and
          // a sum of absolute values above 1e-10. A blank or all-zero geodetic entry (0°, 0°, 0 m)
          // is therefore not converted, so it cannot overwrite the local fields with a meaningless
          // position.
          if (!isTextEmpty(R.id.editText_Latitude) && !isTextEmpty(R.id.editText_Longitude)) {
            if (isAngleValid(R.id.editText_Latitude) && isAngleValid(R.id.editText_Longitude)
                && (Math.abs(getAngleValue(R.id.editText_Latitude)) + Math.abs(getAngleValue(R.id.editText_Longitude)) + Math.abs(getConvertedValueById(R.id.editText_Altitude)) > 1e-10)) {
              tagNEhCoord coordNEH =
                  CoordSystemManager2.getInstance().blhToNeh(getAngleValue(R.id.editText_Latitude), getAngleValue(R.id.editText_Longitude), getConvertedValueById(R.id.editText_Altitude));
              setDistanceValue(R.id.editText_North, coordNEH.getNorth());
              setDistanceValue(R.id.editText_East, coordNEH.getEast());
              setDistanceValue(R.id.editText_Elevation, coordNEH.getHeight());
            }
          }
        } else {
          tagBLHCoord coordBLH = CoordSystemManager2.getInstance().nehToBlh(getConvertedValueById(R.id.editText_North), getConvertedValueById(R.id.editText_East), getConvertedValueById(R.id.editText_Elevation));
          // The conversion above runs on whatever the fields hold, but its result is written back
          // only when North and East both have text; elevation may be blank.
          if (!isTextEmpty(R.id.editText_North) && !isTextEmpty(R.id.editText_East)) {

            setAngleValueWithUnit(R.id.editText_Latitude, coordBLH.getLatitude(), AngleFormat.AXIS_NORTH_SOUTH);
            setAngleValueWithUnit(R.id.editText_Longitude, coordBLH.getLongitude(), AngleFormat.AXIS_EAST_WEST);
            setDistanceValue(R.id.editText_Altitude, coordBLH.getHeight());
          }
        }
      }
    });
    // Local coordinates are the default form. loadInitialData may later select another form from
    // editPoint or from the CoordinateType extra.
    selectViewCoordType.selectById(CoordType.TYPE_COORD_NEH.getValue());

    CustomTextViewLayoutSelect selectViewPropertyType = (CustomTextViewLayoutSelect) findViewById(R.id.viewLayoutSelect_Property_Type);
    // In stake-point mode the type is fixed to input-stake and locked. The coordinate-type switch
    // and the date field are hidden, so stake points are entered in local coordinates only.
    boolean bInsertStakePoint = getIntent().getBooleanExtra("StakePoint", false);
    if (bInsertStakePoint) {
      selectViewPropertyType.addLabelWithId(PointType.POINT_TYPE_INPUT_STAKE.getLabel(), PointType.POINT_TYPE_INPUT_STAKE.getValue());
      selectViewPropertyType.selectById(PointType.POINT_TYPE_INPUT_STAKE.getValue());
      selectViewPropertyType.setEnabled(false);
      selectViewCoordType.setVisibility(View.GONE);
      setVisibilityById(R.id.editText_DateTime, View.GONE);
    } else {
      selectViewPropertyType.addLabelWithId(PointType.POINT_TYPE_INPUT.getLabel(), PointType.POINT_TYPE_INPUT.getValue());
      selectViewPropertyType.addLabelWithId(PointType.POINT_TYPE_INPUT_CONTROL.getLabel(), PointType.POINT_TYPE_INPUT_CONTROL.getValue());
      selectViewPropertyType.selectById(PointType.POINT_TYPE_INPUT.getValue());
    }

    // When this configuration call returns false, the property selector is hidden in every mode.
    // confirmInput then leaves an edited point's type unchanged.
    if (!AppHelper.getConfig().getSoftwareExpireDate()) selectViewPropertyType.setVisibility(View.GONE);
  }

  /**
   * Chooses one of three sources for the form. editPoint takes priority, then a stake point opened
   * with EditMode, and otherwise a new point built from extras, the current time and, if one is
   * found, an encoded point string.
   */
  private void loadInitialData() {
    if (editPoint != null) {
      setTitleText(getString(R.string.string_edit_point));
      fillFormFromPoint();

      setVisibilityById(R.id.button_ImageNote, View.VISIBLE);
      // A badge is added to the image-note button text when the database already holds an image
      // for this record.
      if (ProjectDatabase.getInstance().hasPointImage(editPoint.recordId)) {
        Button buttonImageNote = (Button) findViewById(R.id.button_ImageNote);
        buttonImageNote.setText(TextUtil.appendNewBadge(buttonImageNote.getText().toString()));
      }

    } else if (getIntent().getBooleanExtra("StakePoint", false) && getIntent().getBooleanExtra("EditMode", false)) {
      setTitleText(getString(R.string.string_edit_point));

      // Missing extras default to zero, written as a float literal that widens to 0.0 as a double.
      double N = getIntent().getDoubleExtra("PointNorth", 0.0f);
      double E = getIntent().getDoubleExtra("PointEast", 0.0f);
      double H = getIntent().getDoubleExtra("PointHeight", 0.0f);

      setDistanceValue(R.id.editText_North, N);
      setDistanceValue(R.id.editText_East, E);
      setDistanceValue(R.id.editText_Elevation, H);

      setTextById(R.id.editText_Name, getIntent().getStringExtra("PointName"));
      setTextById(R.id.editText_Code, getIntent().getStringExtra("PointCode"));
    } else {
      // Latitude and longitude are always written, but altitude is left blank when all three
      // extras are zero. For example, Lat=0, Lon=0, Alt=0 gives a sum of 0, which is not above
      // 1e-8, so the altitude field stays empty.
      double Lat = getIntent().getDoubleExtra("Latitude", 0.0f);
      double Lon = getIntent().getDoubleExtra("Longitude", 0.0f);
      double Alt = getIntent().getDoubleExtra("Altitude", 0.0f);

      setAngleValueWithUnit(R.id.editText_Latitude, Lat, AngleFormat.AXIS_NORTH_SOUTH);
      setAngleValueWithUnit(R.id.editText_Longitude, Lon, AngleFormat.AXIS_EAST_WEST);
      if (Math.abs(Lat) + Math.abs(Lon) + Math.abs(Alt) > 1e-8) setDistanceValue(R.id.editText_Altitude, Alt);

      double N = getIntent().getDoubleExtra("PointNorth", 0.0f);
      double E = getIntent().getDoubleExtra("PointEast", 0.0f);
      double H = getIntent().getDoubleExtra("PointHeight", 0.0f);
      // The same zero test keeps the local fields blank when no NEH position was passed, instead
      // of showing 0, 0, 0.
      if (Math.abs(N) + Math.abs(E) + Math.abs(H) > 1e-8) {
        setDistanceValue(R.id.editText_North, N);
        setDistanceValue(R.id.editText_East, E);
        setDistanceValue(R.id.editText_Elevation, H);
      }

      ((CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_Coord_Type))
          .selectById(getIntent().getIntExtra("CoordinateType", CoordType.TYPE_COORD_NEH.getValue()));
      setTextById(R.id.editText_Name, getIntent().getStringExtra("PointName"));

      // A new point is stamped with the current local time in year-month-day hour:minute:second
      // form.
      setTextById(R.id.editText_DateTime, TextUtil.formatDate("yyyy-MM-dd HH:mm:ss", Calendar.getInstance().getTime()));

      // Paste clipboard points info to the controls
      String strClipBoard = getIntent().getStringExtra("PointEncodeString");
      // An explicit PointEncodeString extra wins. The clipboard is searched only when that extra
      // is absent or empty.
      if (strClipBoard == null || strClipBoard.isEmpty()) {
        try {
          ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

          ClipData clipData = clipboard.getPrimaryClip();
          if (clipData != null) {
            // The whole text must match, for example "Name:P1,Code:,N:100.5,E:-20.3,H:3". The code
            // may be empty, while each number group only allows digits, dots and minus signs.
            String regex = "Name:(.+),Code:(.*),N:([-\\d\\.]+),E:([-\\d\\.]+),H:([-\\d\\.]+)";

            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher("");

            // Items are tried in order and the first full match is taken. Items with no text make
            // the inner catch leave tStr empty, and an empty string never matches because the name
            // needs at least one character.
            for (int i = 0; i < clipData.getItemCount(); ++i) {
              String tStr = "";

              try {
                tStr = clipData.getItemAt(i).getText().toString();
              } catch (Exception e) {
              }

              matcher.reset(tStr);
              if (!matcher.matches()) {
                continue;
              }

              // After a match the user sees a prompt and the clipboard is replaced with empty
              // text, so the same point is not pasted again the next time the screen opens.
              try {
                showPromptById(R.string.toast_initial_using_clipboard);
                // clear clipboard
                ClipData mClipData = ClipData.newPlainText(null, "");
                clipboard.setPrimaryClip(mClipData);
              } catch (Exception e) {
              }
              strClipBoard = tStr;
              break;
            }
          }
        } catch (Exception e) {
        }
      }

      // The regex is matched again because the string may have come from the extra rather than
      // from the clipboard loop. Any parse failure is swallowed and leaves the form as it was.
      if (strClipBoard != null && strClipBoard.isEmpty() == false) {
        String regex = "Name:(.+),Code:(.*),N:([-\\d\\.]+),E:([-\\d\\.]+),H:([-\\d\\.]+)";

        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher("");
        matcher.reset(strClipBoard);

        if (matcher.matches()) {
          try {
            String strName = matcher.group(1);
            String strCode = matcher.group(2);

            // The digit classes allow text such as "1.2.3" to match, and then parseDouble throws.
            // The catch discards the whole paste, so the name and code are not set either.
            double dN = Double.parseDouble(matcher.group(3));
            double dE = Double.parseDouble(matcher.group(4));
            double dH = Double.parseDouble(matcher.group(5));

            setTextById(R.id.editText_Name, strName);
            setTextById(R.id.editText_Code, strCode);
            // Unlike the other paths, the numbers are written as Double text, not through
            // setDistanceValue. For example, 100.5 shows as "100.5".
            setTextById(R.id.editText_North, "" + dN);
            setTextById(R.id.editText_East, "" + dE);
            setTextById(R.id.editText_Elevation, "" + dH);
          } catch (Exception e) {
          }
        }
      }
    }
  }

  /**
   * Validation runs in this order, and each failure shows a prompt and returns: name present, name
   * without illegal characters, then the coordinates for the selected form. In NEH only North and
   * East are required, while in BLH latitude and longitude must be present and parse as valid
   * angles.
   */
  private void confirmInput() {
    String pointName = this.getTextById(R.id.editText_Name);
    if (pointName == null || pointName.isEmpty()) {
      showPromptById(R.string.string_prompt_input_name_null);
      return;
    }

    if (TextUtil.containsIllegalChar(pointName)) {
      showPromptById(R.string.string_prompt_name_error);
      return;
    }

    CoordType coordType = CoordType.fromValue(((CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_Coord_Type)).getSelectedId());
    if (coordType == CoordType.TYPE_COORD_NEH) {
      if (isTextEmpty(R.id.editText_North) || isTextEmpty(R.id.editText_East)) {
        showPromptById(R.string.string_prompt_point_set_error);
        return;
      }
    } else {
      if (isTextEmpty(R.id.editText_Latitude) || isTextEmpty(R.id.editText_Longitude)) {
        showPromptById(R.string.string_prompt_point_set_error);
        return;
      }

      if (!isAngleValid(R.id.editText_Latitude) || !isAngleValid(R.id.editText_Longitude)) {
        showPromptById(R.string.string_prompt_input_value_error);
        return;
      }
    }

    // Stake points are never written here. Their values go back to the caller in the result
    // intent.
    if (getIntent().getBooleanExtra("StakePoint", false)) {
      boolean bHasExistInAllStakePoints = false;
      // The duplicate-name check for stake points applies only when adding; EditMode skips it, so
      // a point can keep its own name.
      if (!getIntent().getBooleanExtra("EditMode", false) && StakeoutPointManager.getInstance().containsStakePointName(pointName)) {
        bHasExistInAllStakePoints = true;
      }

      if (bHasExistInAllStakePoints) {
        MessageDialog dialog = new MessageDialog(AppHelper.currentActivity, R.string.string_prompt, R.string.string_prompt_point_name_repetition_prompt,
            R.string.button_continue, R.string.button_cancel);

        dialog.setListener(new MessageDialog.OnButtonClickListener() {
          @Override
          public void onPositiveClick(View v, DialogInterface dialog, int which) {
          }

          @Override
          public void onNegativeClick(View v, DialogInterface dialog, int which) {
          }
        });
        dialog.show();
      } else {
        // The input panel is hidden before finish because the overridden finish would otherwise
        // only close the panel and keep the screen open.
        setVisibilityById(R.id.inputViewCustom, View.GONE);
        Intent intentValue = new Intent();

        intentValue.putExtra("Position", getIntent().getIntExtra("Position", -1));
        intentValue.putExtra("StakePoint", getIntent().getBooleanExtra("StakePoint", false));
        intentValue.putExtra("PointType", PointType.POINT_TYPE_INPUT_STAKE.getValue());

        intentValue.putExtra("PointName", getTextById(R.id.editText_Name));
        intentValue.putExtra("PointNorth", getConvertedValueById(R.id.editText_North));
        intentValue.putExtra("PointEast", getConvertedValueById(R.id.editText_East));
        intentValue.putExtra("PointHeight", getConvertedValueById(R.id.editText_Elevation));
        intentValue.putExtra("PointCode", getTextById(R.id.editText_Code));
        // The caller receives the original Position (-1 if none was passed) and the point values
        // converted through getConvertedValueById.
        setResult(998, intentValue);
        PointLibraryPointAddActivity.this.finish();
      }
    } else {
      CustomTextViewLayoutSelect selectViewPropertyType = (CustomTextViewLayoutSelect) findViewById(R.id.viewLayoutSelect_Property_Type);

      // A new record gets its type from the selector and is checked against existing point names.
      // An edited record skips the name check and changes type only while the selector is visible.
      boolean bHasExist = false;
      PointRecord3 tempPointRecord = PointLibraryPointAddActivity.editPoint;
      if (tempPointRecord == null) {
        tempPointRecord = new PointRecord3();
        tempPointRecord.setPointType(PointType.fromValue(selectViewPropertyType.getSelectedId()));
        if (StakeoutPointManager.getInstance().containsPointName(pointName)) bHasExist = true;
      } else {
        if (selectViewPropertyType.getVisibility() == View.VISIBLE) {
          tempPointRecord.setPointType(PointType.fromValue(selectViewPropertyType.getSelectedId()));
        }
      }
      // Coordinate type, name and code are set before the dialog, so a confirmed duplicate saves
      // the same prepared record.
      tempPointRecord.setCoordType(coordType);
      tempPointRecord.name = pointName;
      tempPointRecord.code = getTextById(R.id.editText_Code);

      if (bHasExist) {
        MessageDialog dialog = new MessageDialog(AppHelper.currentActivity, R.string.string_prompt, R.string.string_prompt_point_name_repetition_prompt,
            R.string.button_continue, R.string.button_cancel);

        // Confirming the duplicate prompt saves anyway, while cancelling leaves the screen open
        // for editing.
        final PointRecord3 pointToSave = tempPointRecord;
        dialog.setListener(new MessageDialog.OnButtonClickListener() {
          @Override
          public void onPositiveClick(View v, DialogInterface dialog, int which) {
            saveAndFinish(pointToSave);
          }

          @Override
          public void onNegativeClick(View v, DialogInterface dialog, int which) {
          }
        });
        dialog.show();
      } else {
        saveAndFinish(tempPointRecord);
      }
    }
  }

  /**
   * Publishes the record through editPoint, then fills both of its coordinate forms from the
   * fields of the selected form. The conversion is dated with the record's own year, month and
   * day.
   */
  private void saveAndFinish(PointRecord3 pointRecord) {
    PointLibraryPointAddActivity.editPoint = pointRecord;

    if (PointLibraryPointAddActivity.editPoint.getCoordType() == CoordType.TYPE_COORD_NEH) {
      tagNEhCoord nehCoord = new tagNEhCoord();
      double N = getConvertedValueById(R.id.editText_North);
      double E = getConvertedValueById(R.id.editText_East);
      double H = getConvertedValueById(R.id.editText_Elevation);

      nehCoord.setNorth(N);
      nehCoord.setEast(E);
      nehCoord.setHeight(H);

      tagDateTime dateTime = PointLibraryPointAddActivity.editPoint.getDateTime();
      tagBLHCoord blhCoord = new tagBLHCoord();
      // The entered NEH values are the source, and geodetic coordinates are derived from them so
      // the record holds both forms.
      CoordSystemManager2.getInstance().nehToBlh(nehCoord, blhCoord, dateTime.getYear(), dateTime.getMonth(), dateTime.getDay());

      PointLibraryPointAddActivity.editPoint.setCoord(blhCoord);
      PointLibraryPointAddActivity.editPoint.setNehCoord(nehCoord);
    } else if (PointLibraryPointAddActivity.editPoint.getCoordType() == CoordType.TYPE_COORD_BLH) {
      double Lat = getAngleValue(R.id.editText_Latitude);
      double Lon = getAngleValue(R.id.editText_Longitude);
      double Alt = getConvertedValueById(R.id.editText_Altitude);

      tagBLHCoord blhCoord = new tagBLHCoord();
      blhCoord.setLatitude(Lat);
      blhCoord.setLongitude(Lon);
      blhCoord.setHeight(Alt);

      tagDateTime dateTime = PointLibraryPointAddActivity.editPoint.getDateTime();
      tagNEhCoord nehCoord = new tagNEhCoord();
      // In the geodetic case the direction is reversed: the fields give BLH, and NEH is derived
      // from it.
      CoordSystemManager2.getInstance().blhToNeh(blhCoord, nehCoord, dateTime.getYear(), dateTime.getMonth(), dateTime.getDay());

      PointLibraryPointAddActivity.editPoint.setNehCoord(nehCoord);
      PointLibraryPointAddActivity.editPoint.setCoord(blhCoord);
    }

    // The point is inserted into the project database only when the PointLibrary extra is
    // explicitly false, because a missing extra defaults to true.
    if (!getIntent().getBooleanExtra("PointLibrary", true)) {
      ProjectDatabase.getInstance().insertPoint(editPoint);
    }

    setVisibilityById(R.id.inputViewCustom, View.GONE);
    Intent intentValue = new Intent();

    intentValue.putExtra("Position", getIntent().getIntExtra("Position", -1));
    intentValue.putExtra("PointType", PointType.POINT_TYPE_INPUT.getValue());
    // The same result code as the stake path is used; the PointType extra tells the caller which
    // kind of point came back.
    setResult(998, intentValue);
    PointLibraryPointAddActivity.this.finish();
  }

  /**
   * Back and every finish call first close a visible input panel; only a call made while the panel
   * is hidden closes the screen.
   */
  @Override
  public void finish() {
    View view = findViewById(R.id.inputViewCustom);
    if (view != null && view.getVisibility() == View.VISIBLE) {
      view.setVisibility(View.GONE);
    } else {
      super.finish();
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // The image screen is started with the button id as its request code. On return the badge is
    // refreshed from the database, and the record handed to that screen is cleared in every case.
    if (R.id.button_ImageNote == requestCode) {
      if (100 == resultCode) {
        Button buttonImageNote = (Button) findViewById(R.id.button_ImageNote);
        boolean hasImage = ProjectDatabase.getInstance().hasPointImage(editPoint.recordId);
        if (hasImage) {
          buttonImageNote.setText(TextUtil.appendNewBadge(getString(R.string.button_image_note)));
        } else {
          buttonImageNote.setText(getString(R.string.button_image_note));
        }
      }

      com.melvilor.cad.sketch.PhotoSketchActivity.currentRecord = null;
    } else if ((requestCode & 0xFFFF) == 1111 && data != null) {
      // This branch compares only the low 16 bits of the request code. A result without
      // resultValue leaves the code field unchanged.
      String resultValue = data.getStringExtra("resultValue");
      if (resultValue != null) {
        // With addCode set, the new code is appended after a slash. For example, "A1" and "B2"
        // give "A1/B2", while an empty field simply becomes "B2".
        boolean appendResult = data.getBooleanExtra("addCode", false);
        if (appendResult) {
          String codeText = getTextById(R.id.editText_Code);
          if (!codeText.isEmpty()) resultValue = codeText + "/" + resultValue;
        }

        setTextById(R.id.editText_Code, resultValue);
      }
    }
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.button_OK) {
      confirmInput();
    } else if (v.getId() == R.id.button_ImageNote) {
      Intent intentImagePage = new Intent(PointLibraryPointAddActivity.this, com.melvilor.cad.sketch.PhotoSketchActivity.class);
      // The image screen reads the record through this static field, which onActivityResult resets
      // to null.
      com.melvilor.cad.sketch.PhotoSketchActivity.currentRecord = editPoint;

      startActivityForResult(intentImagePage, R.id.button_ImageNote);
    } else if (R.id.imageButton_CodeSelect == v.getId()) {
      // The code library is opened through the function dispatcher; its result comes back through
      // onActivityResult.
      FunctionDispatcher.getInstance().executeFunction(FunctionType.FUNCTION_TYPE_CODE_LIBRARY.getId());
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    // The locale is reapplied and the layout rebuilt, which drops the previous views. The form is
    // therefore set up and refilled from its sources again, and values typed but not saved are not
    // carried over.
    SystemConfig.getInstance().getLanguageType().applyLocale(this);
    this.setContentView(R.layout.activity_point_library_add);

    initViews();

    // The North and East views are swapped here after initViews, while onCreate swaps them before
    // initViews.
    exchangeViewsById(R.id.editText_North, R.id.editText_East);
    loadInitialData();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.activity_point_library_add);

    exchangeViewsById(R.id.editText_North, R.id.editText_East);
    initViews();
    loadInitialData();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // A recognised device key acts as the OK button and consumes the event.
    if (AppHelper.isKnownDeviceCode(keyCode)) {
      confirmInput();
      return true;
    }

    // Only the antenna-setting and code-library shortcuts are active on this screen; any other key
    // goes to the default handling.
    ArrayList<FunctionType> functionTypes = new ArrayList<FunctionType>();
    functionTypes.add(FunctionType.FUNCTION_TYPE_ANTENNA_SETTING);
    functionTypes.add(FunctionType.FUNCTION_TYPE_CODE_LIBRARY);

    FunctionType function = ShortcutManager.getInstance().findFunctionByKey(keyCode, functionTypes);
    if (function != FunctionType.FUNCTION_TYPE_NULL) {
      FunctionDispatcher.getInstance().executeFunction(function.getId());
      return true;
    }

    return super.onKeyDown(keyCode, event);
  }
}
