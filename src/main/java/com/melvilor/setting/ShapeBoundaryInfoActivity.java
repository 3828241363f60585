/*
 * Shows the extent of a map layer, taken from extras on the launching intent. For shapefile or WFS
 * layers it fills the shape extent either as latitude/longitude angles or as X/Y distances,
 * depending on the BLHCoord flag. For any other layer type it hides the shape section. The local
 * extent fields are filled in every case.
 */
package com.melvilor.setting;

import android.os.Bundle;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.layer.LayerDataType;

public class ShapeBoundaryInfoActivity extends CommonBaseActivity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shape_boundary_info);

		// A missing MapDataType extra is read as code 0. Any type other than the two file types
		// hides the shape section.
		LayerDataType layerDataType = LayerDataType.fromCode(this.getIntent().getIntExtra("MapDataType", 0));		
		if (layerDataType == LayerDataType.DATA_TYPE_FILE_SHP
				||  layerDataType == LayerDataType.DATA_TYPE_FILE_WFS)
		{
			boolean isLocalBLH = this.getIntent().getBooleanExtra("BLHCoord", false);
			
			// In the angle case, the ShapeMinx/ShapeMaxx extras fill the latitude fields and
			// ShapeMiny/ShapeMaxy fill the longitude fields, while the X/Y fields are hidden.
			if (isLocalBLH)
			{
				setVisibilityById(R.id.editTextShapeMinX, View.GONE);
				setVisibilityById(R.id.editTextShapeMaxX, View.GONE);
				setVisibilityById(R.id.editTextShapeMinY, View.GONE);
				setVisibilityById(R.id.editTextShapeMaxY, View.GONE);

				setVisibilityById(R.id.editTextShapeMinLat, View.VISIBLE);
				setVisibilityById(R.id.editTextShapeMaxLat, View.VISIBLE);
				setVisibilityById(R.id.editTextShapeMinLon, View.VISIBLE);
				setVisibilityById(R.id.editTextShapeMaxLon, View.VISIBLE);

				setAngleValue(R.id.editTextShapeMinLat, this.getIntent().getDoubleExtra("ShapeMinx", 0.0));
				setAngleValue(R.id.editTextShapeMaxLat, this.getIntent().getDoubleExtra("ShapeMaxx", 0.0));
				setAngleValue(R.id.editTextShapeMinLon, this.getIntent().getDoubleExtra("ShapeMiny", 0.0));
				setAngleValue(R.id.editTextShapeMaxLon, this.getIntent().getDoubleExtra("ShapeMaxy", 0.0));
			}
			else
			{
				setDistanceValue(R.id.editTextShapeMinX, this.getIntent().getDoubleExtra("ShapeMinx", 0.0));
				setDistanceValue(R.id.editTextShapeMaxX, this.getIntent().getDoubleExtra("ShapeMaxx", 0.0));
				setDistanceValue(R.id.editTextShapeMinY, this.getIntent().getDoubleExtra("ShapeMiny", 0.0));
				setDistanceValue(R.id.editTextShapeMaxY, this.getIntent().getDoubleExtra("ShapeMaxy", 0.0));
			}
		}
		else
		{
			setVisibilityById(R.id.linearLayout_Shp, View.GONE);
		}		
		
		// Any missing extra shows as 0.0.
		setDistanceValue(R.id.editTextLocalMinX, this.getIntent().getDoubleExtra("LocalMinx", 0.0));
		setDistanceValue(R.id.editTextLocalMaxX, this.getIntent().getDoubleExtra("LocalMaxx", 0.0));
		setDistanceValue(R.id.editTextLocalMinY, this.getIntent().getDoubleExtra("LocalMiny", 0.0));
		setDistanceValue(R.id.editTextLocalMaxY, this.getIntent().getDoubleExtra("LocalMaxy", 0.0));
	}

}
