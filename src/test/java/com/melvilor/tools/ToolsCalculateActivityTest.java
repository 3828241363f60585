package com.melvilor.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.base.widget.CustomAngleEditTextLayout;
import com.melvilor.software.settings.SoftwareSettings;
import com.melvilor.software.settings.SystemConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ToolsCalculateActivityTest
{
	private static void type(Activity activity, int id, String text)
	{
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static void typeAngle(Activity activity, int id, double degrees)
	{
		((CustomAngleEditTextLayout) activity.findViewById(id)).setValue(degrees);
	}

	private static void typePoints(Activity activity, String... values)
	{
		int[] ids = { R.id.editText_StartNorth, R.id.editText_StartEast, R.id.editText_StartElevation, R.id.editText_EndNorth,
				R.id.editText_EndEast, R.id.editText_EndElevation };
		for (int i = 0; i < values.length; i++)
		{
			type(activity, ids[i], values[i]);
		}
	}

	/** The values the result list shows after Calculate, in order (titles left out). */
	private static List<String> calculate(Activity activity)
	{
		return calculate(activity, R.id.viewListLayoutResult);
	}

	private static List<String> calculate(Activity activity, int resultId)
	{
		activity.findViewById(R.id.button_Calculate).performClick();
		List<String> shown = new ArrayList<>();
		collect(activity.findViewById(resultId), shown);
		List<String> values = new ArrayList<>();
		for (int i = 1; i < shown.size(); i += 2)
		{
			values.add(shown.get(i));
		}
		return values;
	}

	private static void collect(View view, List<String> texts)
	{
		if (view instanceof TextView)
		{
			if (view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0)
			{
				texts.add(((TextView) view).getText().toString());
			}
		}
		else if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	@Test
	public void azimuthAndDistanceBetweenTwoPoints()
	{
		Activity activity = Robolectric.buildActivity(ToolsAzimuthAngleActivity.class).setup().get();
		typePoints(activity, "100", "100", "10", "97", "104", "22");
		// South-east: azimuth 126°52'11.6", 5 m across, 13 m along the slope.
		assertEquals(Arrays.asList("126°52′11.6315″", "5.000m", "13.000m", "12.000m"), calculate(activity));

		// Heights left empty count as 0; a missing end point shows nothing.
		typePoints(activity, "0", "0", "", "0", "-2", "");
		assertEquals(Arrays.asList("270°00′00″", "2.000m", "2.000m", "0.000m"), calculate(activity));
		type(activity, R.id.editText_EndEast, "");
		assertEquals(0, calculate(activity).size());
	}

	@Test
	public void spaceDistanceBetweenGeodeticPoints()
	{
		SoftwareSettings.getInstance().setStartManualInput(true);
		SoftwareSettings.getInstance().setEndManualInput(true);
		Activity activity = Robolectric.buildActivity(ToolsSpaceDistanceActivity.class).setup().get();
		typeAngle(activity, R.id.editText_StartLatitude, 30.0);
		typeAngle(activity, R.id.editText_StartLongitude, 114.0);
		type(activity, R.id.editText_StartAltitude, "10");
		typeAngle(activity, R.id.editText_EndLatitude, 30.0);
		typeAngle(activity, R.id.editText_EndLongitude, 114.001);
		type(activity, R.id.editText_EndAltitude, "10");
		// 0.001 degree of longitude at latitude 30 on the WGS84 ellipsoid.
		assertEquals(Arrays.asList("96.486m"), calculate(activity, R.id.linearLayout_Result));

		// Straight up: the height difference alone.
		typeAngle(activity, R.id.editText_EndLongitude, 114.0);
		type(activity, R.id.editText_EndAltitude, "40");
		assertEquals(Arrays.asList("30.000m"), calculate(activity, R.id.linearLayout_Result));
	}

	@Test
	public void equalDivisionOfALine()
	{
		SoftwareSettings.getInstance().setStartMeasurePoint(true);
		SoftwareSettings.getInstance().setEndMeasurePoint(true);
		Activity activity = Robolectric.buildActivity(ToolsEqualPointCalculateActivity.class).setup().get();
		typePoints(activity, "0", "0", "0", "100", "40", "8");
		type(activity, R.id.editText_Count, "4");
		List<String> shown = calculate(activity, R.id.linearLayout_Result);
		boolean northFirst = SystemConfig.getInstance().isDisplayNorthFirst();
		// Three inner points; chainage is the plan distance from the start.
		assertEquals(Arrays.asList("26.926m", northFirst ? "25.000m" : "10.000m", northFirst ? "10.000m" : "25.000m", "2.000m",
				"53.852m", northFirst ? "50.000m" : "20.000m", northFirst ? "20.000m" : "50.000m", "4.000m",
				"80.777m", northFirst ? "75.000m" : "30.000m", northFirst ? "30.000m" : "75.000m", "6.000m"), shown);
	}

	@Test
	public void angleOffsetPoint()
	{
		Activity activity = Robolectric.buildActivity(ToolsOffSetAngleActivity.class).setup().get();
		type(activity, R.id.editText_StartNorth, "100");
		type(activity, R.id.editText_StartEast, "100");
		type(activity, R.id.editText_StartElevation, "10");
		typeAngle(activity, R.id.editText_Azimuth, 30.0);
		type(activity, R.id.editText_Distance, "10");
		type(activity, R.id.editText_HeightDiff, "2");
		assertEquals(Arrays.asList("108.660m", "105.000m", "12.000m"), calculate(activity));
	}

	@Test
	public void intersectionAngleTurnsClockwiseFromStartToEnd()
	{
		Activity activity = Robolectric.buildActivity(ToolsIncludedAngleActivity.class).setup().get();
		type(activity, R.id.editText_VertexNorth, "0");
		type(activity, R.id.editText_VertexEast, "0");
		type(activity, R.id.editText_StartNorth, "10");
		type(activity, R.id.editText_StartEast, "0");
		type(activity, R.id.editText_EndNorth, "0");
		type(activity, R.id.editText_EndEast, "10");
		assertEquals(Arrays.asList("0°00′00″", "90°00′00″", "90°00′00″"), calculate(activity));

		// The other way round the angle is 270, never negative.
		type(activity, R.id.editText_StartNorth, "0");
		type(activity, R.id.editText_StartEast, "10");
		type(activity, R.id.editText_EndNorth, "10");
		type(activity, R.id.editText_EndEast, "0");
		assertEquals("270°00′00″", calculate(activity).get(2));
	}

	@Test
	public void fourKnownPointIntersection()
	{
		Activity activity = Robolectric.buildActivity(ToolsFourKnownPointCalculateActivity.class).setup().get();
		int[] ids = { R.id.editText_ANorth, R.id.editText_AEast, R.id.editText_AElevation, R.id.editText_BNorth, R.id.editText_BEast,
				R.id.editText_BElevation, R.id.editText_CNorth, R.id.editText_CEast, R.id.editText_CElevation, R.id.editText_DNorth,
				R.id.editText_DEast, R.id.editText_DElevation };
		String[] values = { "0", "0", "0", "10", "10", "10", "0", "10", "0", "10", "0", "0" };
		for (int i = 0; i < ids.length; i++)
		{
			type(activity, ids[i], values[i]);
		}
		// Height taken along A→B.
		assertEquals(Arrays.asList("5.000m", "5.000m", "5.000m"), calculate(activity));

		// Parallel lines do not meet.
		type(activity, R.id.editText_DNorth, "10");
		type(activity, R.id.editText_DEast, "20");
		assertEquals(0, calculate(activity).size());
	}

	@Test
	public void twoPointsTwoLines()
	{
		Activity activity = Robolectric.buildActivity(ToolsTwoPointTwoLineCalculateActivity.class).setup().get();
		typePoints(activity, "0", "0", "0", "0", "8", "8");
		type(activity, R.id.editText_Value1, "5");
		type(activity, R.id.editText_Value2, "5");
		// On the right of A→B (east), so to the south.
		assertEquals(Arrays.asList("-3.000m", "4.000m", "4.000m"), calculate(activity));

		// Distances too short to reach each other.
		type(activity, R.id.editText_Value1, "3");
		type(activity, R.id.editText_Value2, "3");
		assertEquals(0, calculate(activity).size());
	}

	@Test
	public void twoPointsTwoAngles()
	{
		Activity activity = Robolectric.buildActivity(ToolsTwoPointTwoAngleCalculateActivity.class).setup().get();
		typePoints(activity, "0", "0", "0", "10", "0", "0");
		typeAngle(activity, R.id.editText_Angle1, 45.0);
		typeAngle(activity, R.id.editText_Angle2, 45.0);
		assertEquals(Arrays.asList("5.000m", "5.000m", "0.000m"), calculate(activity));
	}

	@Test
	public void twoPointsLineAngle()
	{
		Activity activity = Robolectric.buildActivity(ToolsTwoPointLineAngleCalculateActivity.class).setup().get();
		typePoints(activity, "0", "0", "0", "10", "0", "0");
		type(activity, R.id.editText_Value1, "10");
		typeAngle(activity, R.id.editText_Angle1, 90.0);
		assertEquals(Arrays.asList("0.000m", "10.000m", "0.000m"), calculate(activity));
	}

	@Test
	public void offsetPointByMileageAndOffset()
	{
		Activity activity = Robolectric.buildActivity(ToolsOffsetPointCalculateActivity.class).setup().get();
		typePoints(activity, "0", "0", "0", "10", "0", "10");
		type(activity, R.id.editText_Value1, "5");
		type(activity, R.id.editText_Value2, "2");
		// Positive offsets lie on the right of A→B.
		assertEquals(Arrays.asList("5.000m", "2.000m", "5.000m"), calculate(activity));

		// A and B coincide: no line to measure along.
		typePoints(activity, "0", "0", "0", "0", "0", "0");
		assertEquals(0, calculate(activity).size());
	}

	@Test
	public void extendPointBeyondB()
	{
		Activity activity = Robolectric.buildActivity(ToolsExtendPointCalculateActivity.class).setup().get();
		typePoints(activity, "0", "0", "0", "10", "0", "1");
		type(activity, R.id.editText_Value1, "5");
		assertEquals(Arrays.asList("15.000m", "0.000m", "1.500m"), calculate(activity));
	}

	private static Intent surveyedPoint(double north, double east, double height)
	{
		return new Intent().putExtra("PointNorth", north).putExtra("PointEast", east).putExtra("PointHeight", height);
	}

	@Test
	public void averageOfSurveyedPoints()
	{
		ToolsAverageCalculateActivity activity = Robolectric.buildActivity(ToolsAverageCalculateActivity.class).setup().get();
		assertEquals(0, calculate(activity).size());
		activity.onActivityResult(R.id.button_Survey, 998, surveyedPoint(10, 20, 1));
		activity.onActivityResult(R.id.button_Survey, 998, surveyedPoint(12, 22, 2));
		// A cancelled survey adds nothing.
		activity.onActivityResult(R.id.button_Survey, 0, surveyedPoint(100, 100, 100));
		assertEquals(Arrays.asList("11.000m", "21.000m", "1.500m"), calculate(activity));
	}

	@Test
	public void circleCentreOfThreePoints()
	{
		ToolsCircleCenterCalculateActivity activity = Robolectric.buildActivity(ToolsCircleCenterCalculateActivity.class).setup().get();
		activity.onActivityResult(R.id.button_Survey, 998, surveyedPoint(10, 0, 3));
		activity.onActivityResult(R.id.button_Survey, 998, surveyedPoint(0, 10, 3));
		activity.onActivityResult(R.id.button_Survey, 998, surveyedPoint(-10, 0, 3));
		assertEquals(Arrays.asList("0.000m", "0.000m", "3.000m", "10.000m"), calculate(activity));

		// Three points on one line have no centre.
		activity.findViewById(R.id.button_Clear).performClick();
		activity.onActivityResult(R.id.button_Survey, 998, surveyedPoint(0, 0, 0));
		activity.onActivityResult(R.id.button_Survey, 998, surveyedPoint(1, 1, 0));
		activity.onActivityResult(R.id.button_Survey, 998, surveyedPoint(2, 2, 0));
		assertEquals(0, calculate(activity).size());
	}

	private static String press(Activity activity, int... keys)
	{
		activity.findViewById(R.id.button_Clear).performClick();
		for (int key : keys)
		{
			activity.findViewById(key).performClick();
		}
		activity.findViewById(R.id.button_Equal).performClick();
		return ((TextView) activity.findViewById(R.id.textView_Result)).getText().toString();
	}

	@Test
	public void calculatorKeepsPrecedenceAndRefusesWhatItCannotEvaluate()
	{
		Activity activity = Robolectric.buildActivity(ToolsCalculatorActivity.class).setup().get();
		// 2+3×(4-1.5)
		assertEquals("9.5", press(activity, R.id.button_2, R.id.button_Add, R.id.button_3, R.id.button_Multiply, R.id.button_BracketLeft,
				R.id.button_4, R.id.button_Sub, R.id.button_1, R.id.button_Point, R.id.button_5, R.id.button_BracketRight));
		// √16 + sin 30 (degrees)
		assertEquals("4.5", press(activity, R.id.button_Sqrt, R.id.button_1, R.id.button_6, R.id.button_Add, R.id.button_Sin,
				R.id.button_3, R.id.button_0));
		// Delete takes back the last digit: 12 ⌫ 5 → 15.
		assertEquals("15", press(activity, R.id.button_1, R.id.button_2, R.id.button_Delete, R.id.button_5));
		// 1÷0 and a dangling operator are errors.
		assertEquals("ERROR", press(activity, R.id.button_1, R.id.button_Divide, R.id.button_0));
		assertEquals("ERROR", press(activity, R.id.button_1, R.id.button_Add));
	}
}
