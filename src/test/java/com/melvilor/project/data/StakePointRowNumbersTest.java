package com.melvilor.project.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Layout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.base.PointType;
import com.melvilor.base.UnitType;
import com.melvilor.layer.BackgroundFileLayersTest;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.survey.record.PointRecord3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class StakePointRowNumbersTest
{
	/** The shown text of {@code row} that holds {@code number}. */
	private static TextView holding(View view, String number)
	{
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(number))
		{
			return (TextView) view;
		}
		if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				TextView found = holding(((ViewGroup) view).getChildAt(i), number);
				if (found != null)
				{
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * The row shows "label:number" laid out on the screen with every digit of the number on one line
	 * and nothing cut off by an ellipsis.
	 */
	public static void assertReadable(View window, View row, String label, String number)
	{
		TextView text = holding(row, number);
		assertNotNull("no shown text with " + number, text);
		assertTrue(text.getText().toString(), text.getText().toString().contains(label + ":" + number));
		int[] at = new int[2];
		text.getLocationInWindow(at);
		assertTrue("not on the screen: " + at[1], text.getWidth() > 0 && text.getHeight() > 0 && at[1] + text.getHeight() <= window.getHeight());
		Layout layout = text.getLayout();
		for (int line = 0; line < layout.getLineCount(); line++)
		{
			assertEquals("cut off: " + text.getText(), 0, layout.getEllipsisCount(line));
		}
		int start = text.getText().toString().indexOf(number);
		assertEquals("the number is broken over two lines: " + text.getText(), layout.getLineForOffset(start),
				layout.getLineForOffset(start + number.length() - 1));
		assertTrue(layout.getLineBottom(layout.getLineCount() - 1) <= text.getHeight());
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aStakePointsCoordinatesAreReadableInItsRow() throws Exception
	{
		BackgroundFileLayersTest.openProject("Rows");
		PointRecord3 point = new PointRecord3(PointType.POINT_TYPE_INPUT_STAKE);
		point.name = "P7";
		point.extraType = 1;
		point.plainRecord.neh.setNorth(3400020.5);
		point.plainRecord.neh.setEast(500010.25);
		point.plainRecord.neh.setHeight(12.75);
		assertTrue(ProjectDatabase.getInstance().insertPoint(point) > 0);
		StakeoutPointManager.getInstance().loadStakePoints();

		// the menu's point stakeout with no point chosen: the library's stake-point page
		Intent menu = new Intent(RuntimeEnvironment.getApplication(), PointLibraryActivityV2.class)
				.putExtra("PointLibraryMode", PointMode.MODE_POINT_STAKEOUT.getValue());
		PointLibraryActivityV2 library = Robolectric.buildActivity(PointLibraryActivityV2.class, menu).setup().get();
		GridView grid = null;
		for (androidx.fragment.app.Fragment f : library.getSupportFragmentManager().getFragments())
		{
			if (f instanceof PointLibraryStakePointFragment)
			{
				grid = f.getView().findViewById(R.id.gridView_DataList);
			}
		}
		final GridView rows = grid;
		BackgroundFileLayersTest.waitFor(() -> rows.getChildCount() > 0 && holding(rows, "3400020.500") != null);

		View window = library.getWindow().getDecorView();
		View row = rows.getChildAt(0);
		assertReadable(window, row, library.getString(R.string.string_display_bar_north), "3400020.500");
		assertReadable(window, row, library.getString(R.string.string_display_bar_east), "500010.250");
		assertReadable(window, row, library.getString(R.string.string_display_bar_height), "12.750");
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void aStakePointsDetailsShowItsCoordinatesInTheProjectUnit() throws Exception
	{
		BackgroundFileLayersTest.openProject("DetailsFeet");
		PointRecord3 point = new PointRecord3(PointType.POINT_TYPE_INPUT_STAKE);
		point.name = "F1";
		point.extraType = 1;
		point.plainRecord.neh.setNorth(304.8);
		point.plainRecord.neh.setEast(609.6);
		point.plainRecord.neh.setHeight(30.48);
		assertTrue(ProjectDatabase.getInstance().insertPoint(point) > 0);
		StakeoutPointManager.getInstance().loadStakePoints();
		SystemConfig.getInstance().setLengthUnitType(UnitType.UNIT_TYPE_FEET_IOS);
		try
		{
			Intent menu = new Intent(RuntimeEnvironment.getApplication(), PointLibraryActivityV2.class)
					.putExtra("PointLibraryMode", PointMode.MODE_POINT_STAKEOUT.getValue());
			PointLibraryActivityV2 library = Robolectric.buildActivity(PointLibraryActivityV2.class, menu).setup().get();
			for (androidx.fragment.app.Fragment f : library.getSupportFragmentManager().getFragments())
			{
				if (f instanceof PointLibraryStakePointFragment)
				{
					final PointLibraryStakePointFragment page = (PointLibraryStakePointFragment) f;
					BackgroundFileLayersTest.waitFor(() -> page.pointList.size() > 0);
					page.editPoint(0);
				}
			}
			Intent opened = shadowOf(library).getNextStartedActivity();
			StakePointDetailsActivity details = Robolectric.buildActivity(StakePointDetailsActivity.class, opened).setup().get();

			// 304.8 m = 1000 ft, 609.6 m = 2000 ft, 30.48 m = 100 ft
			assertEquals("1000.000ft", ((TextView) details.findViewById(R.id.editText_North)).getText().toString());
			assertEquals("2000.000ft", ((TextView) details.findViewById(R.id.editText_East)).getText().toString());
			assertEquals("100.000ft", ((TextView) details.findViewById(R.id.editText_Height)).getText().toString());
		}
		finally
		{
			SystemConfig.getInstance().setLengthUnitType(UnitType.UNIT_TYPE_METER);
		}
	}
}
