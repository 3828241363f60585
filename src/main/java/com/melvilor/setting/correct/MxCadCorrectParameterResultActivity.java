/*
 * Shows the correction parameters loaded from CorrectFileManager. For each control point it also
 * shows the residual between its known north/east and its CAD coordinates mapped through those
 * parameters. OK applies the result as the CAD UCS matrix, saves the manager and returns result
 * 100, which the control point list screen answers by closing as well.
 */
package com.melvilor.setting.correct;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.MxDraw.McGeMatrix3d;
import com.MxDraw.MxFunction;
import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.TextUtil;
import com.melvilor.base.widget.CustomTextViewListLayout;

public class MxCadCorrectParameterResultActivity extends CommonBaseActivity
    implements View.OnClickListener {

  private CorrectParameters parameters = new CorrectParameters();

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.button_OK:
        {
          applyAndClose();
        }
        break;
      default:
        break;
    }
  }

  private void applyAndClose() {
    // With no control points, a newly constructed McGeMatrix3d is set as the UCS instead of the
    // manager's result.
    if (CorrectFileManager.getInstance().getCount() > 0) {
      CorrectFileManager.getInstance().applyUcs();
    } else {
      MxFunction.setUcsMatrix(new McGeMatrix3d());
    }
    CorrectFileManager.getInstance().save();
    setResult(100);
    finish();
  }

  public void showParameters() {
    // Called from onCreate after parameters has been loaded from the manager, so it shows the
    // saved values.
    setDistanceValue(R.id.editText_OffsetNorth, parameters.offsetNorth);
    setDistanceValue(R.id.editText_OffsetEast, parameters.offsetEast);

    setAngleValue(R.id.editText_Rotation, parameters.rotation);

    setFormattedValue(R.id.editText_Scale, parameters.scale, 10);

    CustomTextViewListLayout layoutPoints =
        (CustomTextViewListLayout) findViewById(R.id.linearLayout_ControlPoint);
    layoutPoints.clearValues();
    if (CorrectFileManager.getInstance().getCount() > 0) {
      layoutPoints.setVisibility(View.VISIBLE);
      for (int i = 0; i < CorrectFileManager.getInstance().getCount(); i++) {
        // Rotation is stored in degrees and converted to radians for the trig calls. Example:
        // offsets 0, scale 1, rotation 90 and CAD point north 1, east 0 give dNorth 0 and dEast 1.
        CorrectControlPoint controlPoint = CorrectFileManager.getInstance().getPoint(i);

        // 根據修正參數由CAD坐標計算北東坐標
        // 計算新坐標公式：X=XO+XI*SCALE * COS(ROTATION) -
        // YI*SCALE*SIN(ROTATION)
        // Y=YO + XI*SCALE * SIN(ROTATION) + YI*SCALE*COS(ROTATION)

        double dNorth =
            parameters.offsetNorth
                + parameters.scale * Math.cos(parameters.rotation * Math.PI / 180.0)
                    * controlPoint.mapNorth
                - parameters.scale * Math.sin(parameters.rotation * Math.PI / 180.0)
                    * controlPoint.mapEast;
        double dEast =
            parameters.offsetEast
                + parameters.scale * Math.sin(parameters.rotation * Math.PI / 180.0)
                    * controlPoint.mapNorth
                + parameters.scale * Math.cos(parameters.rotation * Math.PI / 180.0)
                    * controlPoint.mapEast;
        double dOffsetNorth = dNorth - controlPoint.knownNorth;
        double dOffsetEast = dEast - controlPoint.knownEast;
        int color = Color.BLACK;
        String strValue =
            TextUtil.format2(
                "ΔN:%s ΔE:%s",
                TextUtil.formatDouble(dOffsetNorth), TextUtil.formatDouble(dOffsetEast));
        // Points whose planar residual exceeds 0.02 are drawn red; ΔN 0.012 and ΔE 0.016 give
        // exactly 0.02, which stays black.
        if (Math.sqrt(dOffsetNorth * dOffsetNorth + dOffsetEast * dOffsetEast) > 0.02) {
          color = Color.RED;
        }

        // Rows are labelled from 1, so index 0 shows as known point 1.
        layoutPoints.addColoredTextView(
            TextUtil.format2(
                "%s:%s",
                AppHelper.getStringById(R.string.string_known_point),
                TextUtil.formatInt(i + 1)),
            strValue,
            color);
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_detail_mxcad_parameter);

    parameters.load(CorrectFileManager.getInstance().getParameters());
    showParameters();

    this.setClickListenerById(R.id.button_OK, this);
  }
}
