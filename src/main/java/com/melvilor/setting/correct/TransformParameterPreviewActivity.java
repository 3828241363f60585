/*
 * Previews control points in DrawCoordinatePointView, switching between their local coordinates
 * and their global coordinates converted to north/east/height with the current coordinate system.
 * The points arrive through the static previewPoints, which the caller must set before starting
 * this screen, and finish clears it.
 */
package com.melvilor.setting.correct;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RadioButton;

import com.alpha.surpro.R;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.coordconvert.CCoordinateConvert;
import com.melvilor.coordconvert.tagBLHCoord;
import com.melvilor.coordconvert.tagControlPointItem;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.setting.coordsystem.CoordSystemManager2;

import app.cad.entity.PointEntity;

import java.util.ArrayList;

public class TransformParameterPreviewActivity extends CommonBaseActivity {

  /**
   * Null means there is nothing to show, and onCreate closes at once.
   */
  public static ControlPointListEditor previewPoints;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Returns before setContentView, so no views or listeners are set up in this case.
    if (previewPoints == null) {
      finish();
      return;
    }

    setContentView(R.layout.activity_transform_parameter_preview);

    initListeners();
  }

  protected void initListeners() {
    this.setClickListenerById(
        R.id.button_OK,
        new OnClickListener() {

          @Override
          public void onClick(View v) {

            finish();
          }
        });

    RadioButton radioButton = (RadioButton) this.findViewById(R.id.radioButton_KnownPoint);
    radioButton.setOnCheckedChangeListener(
        new OnCheckedChangeListener() {

          @Override
          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            ArrayList<PointEntity> nodes3d = new ArrayList<>();

            // One item is reused for every point, and each pass copies its values into a new
            // PointEntity.
            tagControlPointItem controlPointItem = new tagControlPointItem();

            // Checked shows the local north/east/height; unchecked shows the global coordinates.
            if (isChecked) {
              for (int i = 0; i < previewPoints.getPointCount(); i++) {
                previewPoints.getPoint(i, controlPointItem);
                PointEntity node3d = new PointEntity();
                node3d.name = controlPointItem.getName();
                node3d.x = controlPointItem.getLocalNorth();
                node3d.y = controlPointItem.getLocalEast();
                node3d.z = controlPointItem.getLocalHeight();
                nodes3d.add(node3d);
              }
            } else {
              // The converter takes both the coordinate system and its correction parameter from
              // CoordSystemManager2, so the preview follows the current settings.
              CCoordinateConvert coordinateConvert = new CCoordinateConvert();
              coordinateConvert.setCoordinateSystemParameter(CoordSystemManager2.getInstance().getCoordinateSystemParameter());
              coordinateConvert.setCorrectParameter(
                  CoordSystemManager2.getInstance().getCoordinateSystemParameter().getCorrectParameter());

              tagNEhCoord coordNEh = new tagNEhCoord();

              for (int i = 0; i < previewPoints.getPointCount(); i++) {
                previewPoints.getPoint(i, controlPointItem);
                PointEntity node3d = new PointEntity();
                node3d.name = controlPointItem.getName();
                // Points flagged isPlaneGnss keep their global values unchanged: latitude goes
                // into x, longitude into y and height into z.
                if (controlPointItem.isPlaneGnss()) {
                  node3d.x = controlPointItem.getGlobalLatitude();
                  node3d.y = controlPointItem.getGlobalLongitude();
                  node3d.z = controlPointItem.getGlobalHeight();
                } else {
                  // BLH to NEh
                  tagBLHCoord coordBLH = new tagBLHCoord();
                  coordBLH.setLatitude(controlPointItem.getGlobalLatitude());
                  coordBLH.setLongitude(controlPointItem.getGlobalLongitude());
                  coordBLH.setHeight(controlPointItem.getGlobalHeight());
                  coordinateConvert.blhToNeh(coordBLH, coordNEh);

                  node3d.x = coordNEh.getNorth();
                  node3d.y = coordNEh.getEast();
                  node3d.z = coordNEh.getHeight();
                }

                nodes3d.add(node3d);
              }
            }

            DrawCoordinatePointView view =
                (DrawCoordinatePointView) findViewById(R.id.drawCoordinatePointView);
            view.setDataList(nodes3d);
          }
        });

    // Checking the button after the listener is attached draws the known-point view at start when
    // the button begins unchecked. If it is already checked, no change fires.
    radioButton.setChecked(true);
  }

  @Override
  public void finish() {

    // Cleared so that a later start without a fresh handoff closes at once instead of showing old
    // points.
    previewPoints = null;

    super.finish();
  }
}
