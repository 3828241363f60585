package com.melvilor.survey.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.base.PointType;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.coordconvert.tagCoordinateSystemParameter;
import com.melvilor.custom.GnssMetrologyVerificationActivity;
import com.melvilor.custom.TpsMetrologyVerificationActivity;
import com.melvilor.custom.TpsVerificationAddActivity;
import com.melvilor.custom.TpsVerificationPreViewActivity;
import com.melvilor.project.ProjectManageActivity;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.data.PointLibraryActivityV2;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.setting.coordsystem.SystemType;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MetrologyVerificationTest
{
	private static long point(String name, double north, double east, double height)
	{
		PointRecord3 point = new PointRecord3(PointType.POINT_TYPE_INPUT);
		point.name = name;
		point.plainRecord.neh.setNorth(north);
		point.plainRecord.neh.setEast(east);
		point.plainRecord.neh.setHeight(height);
		return ProjectDatabase.getInstance().insertPoint(point);
	}

	private static boolean containsText(View view, String text)
	{
		if (view instanceof TextView)
		{
			return ((TextView) view).getText().toString().contains(text);
		}
		if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				if (containsText(((ViewGroup) view).getChildAt(i), text))
				{
					return true;
				}
			}
		}
		return false;
	}

	/** Two end points picked in the point library's list mode, as the library hands them back. */
	private static void pick(GnssMetrologyVerificationActivity screen, Long... ids)
	{
		screen.findViewById(R.id.button_Library).performClick();
		ShadowActivity.IntentForResult library = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(PointLibraryActivityV2.class.getName(), library.intent.getComponent().getClassName());
		PointLibraryActivityV2.selectedPointIds = new ArrayList<>(Arrays.asList(ids));
		shadowOf(screen).receiveResult(library.intent, 998, new Intent());
	}

	@Test
	public void gnssVerificationComparesTheMeasuredBaselineWithTheKnownOne()
	{
		ProjectManager manager = ProjectManager.getInstance();
		new File(manager.getProjectsPath()).mkdirs();
		Robolectric.buildActivity(ProjectManageActivity.class).setup();
		assertTrue(manager.createProject(manager.getProjectsPath(), "Verify", "", "", "2026-01-02 03:04:05", SystemType.SYSTEM_TYPE_LOCAL, new tagCoordinateSystemParameter()));
		long a = point("A", 0, 0, 10);
		long b = point("B", 30, 40, 10);
		long d = point("D", -0.0048, -0.0064, 10);

		GnssMetrologyVerificationActivity screen = Robolectric.buildActivity(GnssMetrologyVerificationActivity.class).setup().get();
		// without a known length the library does not open
		screen.findViewById(R.id.button_Library).performClick();
		assertNull(shadowOf(screen).getNextStartedActivityForResult());

		((TextView) screen.findViewById(R.id.editText_KnownDistance)).setText("50.003");
		// one point alone is no baseline
		pick(screen, a);
		GridView list = screen.findViewById(R.id.gridView_DataList);
		assertEquals(0, list.getAdapter().getCount());
		// A-B is 50 m, D-B 50.008 m: two readings of one baseline
		pick(screen, a, b);
		pick(screen, d, b);
		assertEquals(1, list.getAdapter().getCount());

		// their mean, 50.004 m, is 1 mm longer than the known length
		screen.findViewById(R.id.button_Calculate).performClick();
		View result = screen.findViewById(R.id.viewListLayoutResult);
		assertTrue(containsText(result, "1.00mm"));
		assertTrue(containsText(result, "50.0030"));
	}

	/** One baseline typed in the add screen the Add button opens, handed back as it answers. */
	private static void addBaseline(TpsMetrologyVerificationActivity screen, String known, String tpsPrism, String... readings)
	{
		screen.findViewById(R.id.button_Add).performClick();
		ShadowActivity.IntentForResult add = shadowOf(screen).getNextStartedActivityForResult();
		TpsVerificationAddActivity form = Robolectric.buildActivity(TpsVerificationAddActivity.class, add.intent).setup().get();
		((TextView) form.findViewById(R.id.editText_KnownDistance)).setText(known);
		// the first prism of the list, constant -35.8 mm
		((CustomTextViewLayoutSelect) form.findViewById(R.id.linearLayout_Prism)).onIntentResult(new Intent().putExtra("selectedIndex", 0));
		((TextView) form.findViewById(R.id.editText_PrismValue)).setText(tpsPrism);
		int[] fields = { R.id.editText_Value1, R.id.editText_Value2, R.id.editText_Value3 };
		for (int i = 0; i < readings.length; i++)
		{
			((TextView) form.findViewById(fields[i])).setText(readings[i]);
		}
		form.findViewById(R.id.button_OK).performClick();
		assertEquals(998, shadowOf(form).getResultCode());
		shadowOf(screen).receiveResult(add.intent, 998, shadowOf(form).getResultIntent());
	}

	@Test
	public void tpsVerificationFitsTheAdditionAndScaleConstants()
	{
		TpsMetrologyVerificationActivity screen = Robolectric.buildActivity(TpsMetrologyVerificationActivity.class).setup().get();
		// the instrument was set to -30 mm while the prism's constant is -35.8 mm: each mean
		// reading is 5.8 mm long; the true readings are short by 2 mm + 3 mm/km
		addBaseline(screen, "100.0023", "-30", "100.0048", "0068");
		addBaseline(screen, "300.0029", "-30", "300.0058");
		// two baselines give no fit
		shadowOf(screen).clearNextStartedActivities();
		screen.findViewById(R.id.button_Calculate).performClick();
		assertNull(shadowOf(screen).getNextStartedActivity());

		addBaseline(screen, "600.0038", "-30", "600.0058");
		shadowOf(screen).clearNextStartedActivities();
		screen.findViewById(R.id.button_Calculate).performClick();
		Intent shown = shadowOf(screen).getNextStartedActivity();
		assertEquals(TpsVerificationPreViewActivity.class.getName(), shown.getComponent().getClassName());
		assertEquals(2.0, shown.getDoubleExtra("ResultK", 0), 1e-3);
		assertEquals(3.0, shown.getDoubleExtra("ResultR", 0), 1e-3);
		assertEquals(0.0, shown.getDoubleExtra("ResultM0", 1), 1e-3);
		assertTrue(shown.getBooleanExtra("trueK", false));
		Robolectric.buildActivity(TpsVerificationPreViewActivity.class, shown).setup();
	}
}
