package com.melvilor.survey.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.melvilor.coordconvert.tagCoordinateSystemParameter;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.layer.NetworkMapType;
import com.melvilor.project.ProjectManageActivity;
import com.melvilor.project.ProjectManager;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.setting.coordsystem.SystemType;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.survey.MainPointSurveyActivity;
import com.melvilor.survey.WorkMode;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OsmMapAdapterTest
{
	@Test
	public void osmBaseMapFollowsTheDrawingCentreAndZoom() throws Exception
	{
		ProjectManager manager = ProjectManager.getInstance();
		new File(manager.getProjectsPath()).mkdirs();
		Robolectric.buildActivity(ProjectManageActivity.class).setup();
		assertTrue(manager.createProject(manager.getProjectsPath(), "Base", "", "", "2026-01-02 03:04:05", SystemType.SYSTEM_TYPE_LOCAL, new tagCoordinateSystemParameter()));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainPointSurveyActivity.class);
		intent.putExtra("SurveyWordModeId", WorkMode.WORK_MODE_SURVEY.getCode());
		MainPointSurveyActivity screen = Robolectric.buildActivity(MainPointSurveyActivity.class, intent).setup().get();

		// the OSM base map, as the drawing panel drives it
		SystemConfig.getInstance().setNetworkMapType(NetworkMapType.NETWORK_MAP_TYPE_OSM_NORMAL);
		MapView mapView = new MapView(screen);
		mapView.layout(0, 0, 800, 600);
		OsmMapAdapter adapter = new OsmMapAdapter(mapView);

		// the drawing centre (latitude, longitude) moves the map there
		adapter.moveCenter(30.5, 114.25);
		assertEquals(30.5, mapView.getMapCenter().getLatitude(), 1e-5);
		assertEquals(114.25, mapView.getMapCenter().getLongitude(), 1e-5);

		// moving to a grid coordinate at a zoom level: the map shows its latitude/longitude at that zoom
		tagNEhCoord centre = CoordSystemManager2.getInstance().blhToNeh(30.4, 114.1, 0.0);
		adapter.moveTo(centre, 18);
		assertEquals(18.0, mapView.getZoomLevelDouble(), 1e-9);
		assertEquals(30.4, mapView.getMapCenter().getLatitude(), 1e-5);
		assertEquals(114.1, mapView.getMapCenter().getLongitude(), 1e-5);

		// a move of less than 0.2 m at the same zoom is left out
		mapView.getController().setZoom(12.0);
		tagNEhCoord near = new tagNEhCoord();
		near.copyFrom(centre);
		near.setNorth(centre.getNorth() + 0.1);
		adapter.moveTo(near, 18);
		assertEquals(12.0, mapView.getZoomLevelDouble(), 1e-9);
	}
}
