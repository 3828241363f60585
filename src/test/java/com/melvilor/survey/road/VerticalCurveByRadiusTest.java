package com.melvilor.survey.road;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.GridView;

import com.alpha.surpro.R;
import com.melvilor.layer.BackgroundFileLayersTest;
import com.melvilor.lineroadlib.DesignType;
import com.melvilor.lineroadlib.MakeType;
import com.melvilor.lineroadlib.tagElementItem;
import com.melvilor.lineroadlib.tagStakeNode;
import com.melvilor.project.config.RoadStakeoutConfig;
import com.melvilor.survey.DrawRoadDesignView;
import com.melvilor.splash.MenuType;
import com.melvilor.testutil.Finger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** A vertical curve typed by its radius lies on the circle that touches both grades. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class VerticalCurveByRadiusTest
{
	/** The page's Add, the PVI editor typed on its keypad (space-separated keys) and OK'd, the PVI handed back to the page. */
	private static void addPvi(DesignVerticalCurveActivity design, String mileage, String height, String radius)
	{
		Finger.tapText(design, "Add");
		Intent add = shadowOf(design).getNextStartedActivityForResult().intent;
		EditVerticalCurveItemActivity edit = Robolectric.buildActivity(EditVerticalCurveItemActivity.class, add).setup().visible().windowFocusChanged(true).get();
		Finger.type(edit, edit.findViewById(R.id.editText_Mileage), "C " + mileage);
		Finger.type(edit, edit.findViewById(R.id.editText_Height), "C " + height);
		Finger.type(edit, edit.findViewById(R.id.editText_Radius), "C " + radius);
		Finger.tapText(edit, "OK");
		shadowOf(design).receiveResult(add, 998, shadowOf(edit).getResultIntent());
	}

	/** A new project; the menu's road design, New file, a straight road 120 m long, and its vertical curve page. */
	private static DesignVerticalCurveActivity openVerticalCurve(String project)
	{
		BackgroundFileLayersTest.openProject(project);
		Intent menu = new Intent(RuntimeEnvironment.getApplication(), RoadLibraryActivity.class).putExtra("Name", MenuType.MENU_TYPE_SURVEY_ROAD_DESIGN.getTitle());
		RoadLibraryActivity library = Robolectric.buildActivity(RoadLibraryActivity.class, menu).setup().visible().get();
		Finger.tapText(library, "New file");
		RoadDesignActivity road = Robolectric.buildActivity(RoadDesignActivity.class, shadowOf(library).getNextStartedActivityForResult().intent).setup().visible().get();
		StakeRoadManager.getInstance().setRoadDesignType(DesignType.DESIGN_TYPE_ELEMENT);
		RoadStakeoutTest.addElement(StakeRoadManager.getInstance(), tagElementItem.ElementType.ELEMENT_TYPE_POINT, 0, 0, 0);
		RoadStakeoutTest.addElement(StakeRoadManager.getInstance(), tagElementItem.ElementType.ELEMENT_TYPE_LINE, 120, 0, 0);
		Finger.tap(road.getWindow().getDecorView(), road.findViewById(R.id.linearLayout_VerticalCurve));
		return Robolectric.buildActivity(DesignVerticalCurveActivity.class, shadowOf(road).getNextStartedActivityForResult().intent).setup().visible().get();
	}

	@Test
	public void aRadiusTypedInTheEditorGivesACircleMeetingBothGrades() throws Exception
	{
		DesignVerticalCurveActivity design = openVerticalCurve("VerticalRadius");

		// PVIs 0/100, 60/103 with R 600, 120/101: grades +5 % and -3.333 %, T = 600 * 0.08333 / 2 = 25, curve 35..85
		addPvi(design, "0", "1 0 0", "");
		addPvi(design, "6 0", "1 0 3", "6 0 0");
		addPvi(design, "1 2 0", "1 0 1", "");

		// pegs every 5 m on the page the design's Calculate opens
		RoadStakeoutConfig.getInstance().setMakeType(MakeType.MAKE_TYPE_INTEGRAL_MARK);
		RoadStakeoutConfig.getInstance().setMileageInterval(5);
		Finger.tapText(design, "Calculate");
		RoadCheckCalculateActivity check = Robolectric.buildActivity(RoadCheckCalculateActivity.class, shadowOf(design).getNextStartedActivity()).setup().visible().get();
		GridView grid = null;
		for (androidx.fragment.app.Fragment page : check.getSupportFragmentManager().getFragments())
		{
			if (page instanceof RoadCheckVerticalCoordinateListFragment)
			{
				grid = (GridView) page.getView().findViewById(R.id.gridView_DataList);
			}
		}
		GridView nodes = grid;
		RoadDesignScreensTest.waitFor(() -> nodes.getAdapter().getCount() == 25
				&& check.findViewById(R.id.waittingLayout).getVisibility() == View.GONE);

		// the circle touching both grade lines: centre at mileage mc = 60 + 600 (sqrt(1.0025) - sqrt(1 + 1/900)) / (1/12)
		// = 64.99549, height hc = 103 + 0.05 * 4.99549 - 600 sqrt(1.0025) = -497.49976; H = hc + sqrt(600^2 - (m - mc)^2)
		double[][] expected = { { 35, 101.75 }, { 60, 102.479447 }, { 80, 102.312601 }, { 85, 103 - 25 / 30.0 } };
		for (double[] at : expected)
		{
			tagStakeNode node = (tagStakeNode) nodes.getAdapter().getItem((int) at[0] / 5);
			assertEquals(at[0], node.getMileage(), 1e-9);
			assertEquals("" + at[0], at[1], node.getHeight(), 1e-5);
		}
	}

	/** Whether the line colour (black, smoothed to grey) lies in columns x - 3 .. x + 3 between rows top and bottom. */
	private static boolean lineAt(Bitmap bitmap, int x, int top, int bottom)
	{
		for (int j = top; j <= bottom; j++)
		{
			for (int i = x - 3; i <= x + 3; i++)
			{
				int pixel = bitmap.getPixel(i, j);
				if (Color.red(pixel) < 0xc0 && Color.red(pixel) == Color.green(pixel) && Color.green(pixel) == Color.blue(pixel))
				{
					return true;
				}
			}
		}
		return false;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theMapPageShowsTheWholeProfile() throws Exception
	{
		DesignVerticalCurveActivity design = openVerticalCurve("VerticalMap");
		// a crest: 0/100 up to 60/103, down to 120/101
		addPvi(design, "0", "1 0 0", "");
		addPvi(design, "6 0", "1 0 3", "");
		addPvi(design, "1 2 0", "1 0 1", "");

		// the Map tab; the pager scrolls to it over the next frames
		Finger.tapText(design, "Map");
		View window = design.getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		for (int frame = 0; frame < 60; frame++)
		{
			window.draw(new Canvas(screen));
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
		}
		DrawRoadDesignView view = design.findViewById(R.id.drawRoadDesignView);
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));

		// the profile, mileage 0..120 across and height 100..103 up, fills the view but a margin:
		// 0/100 low at the left, 60/103 at the top in the middle, 120/101 at the right, half way down
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		assertTrue(lineAt(bitmap, (int) (0.1 * w), h / 2, (int) (0.95 * h)));
		assertTrue(lineAt(bitmap, w / 2, (int) (0.06 * h), h / 5));
		assertTrue(lineAt(bitmap, (int) (0.9 * w), (int) (0.4 * h), (int) (0.8 * h)));
	}
}
