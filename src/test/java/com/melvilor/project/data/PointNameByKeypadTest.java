package com.melvilor.project.data;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static com.melvilor.layer.BackgroundFileLayersTest.openProject;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.project.EntityCodeLibraryActivity;
import com.melvilor.survey.record.PointRecord3;
import com.melvilor.testutil.Finger;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class PointNameByKeypadTest
{
	/** The keypad that the point's name and code are tied to types letters. */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void aPointNamedK1WithCodeFenceIsTypedOnTheKeypadAndSaved() throws Exception
	{
		openProject("Keypad");
		PointLibraryActivityV2 library = Robolectric.buildActivity(PointLibraryActivityV2.class,
				new Intent(RuntimeEnvironment.getApplication(), PointLibraryActivityV2.class)).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		Finger.tapText(library, "Add");
		Intent request = shadowOf(library).getNextStartedActivityForResult().intent;
		Activity add = Robolectric.buildActivity(PointLibraryPointAddActivity.class, request)
				.setup().windowFocusChanged(true).get();

		Finger.type(add, add.findViewById(R.id.editText_Name), "C ABC K 123 1");
		Finger.type(add, add.findViewById(R.id.editText_Code).findViewById(R.id.editText_CodeValue), "ABC F E N C E");
		Finger.type(add, add.findViewById(R.id.editText_North), "123 1 0");
		Finger.type(add, add.findViewById(R.id.editText_East), "2 0");
		// the code box's Code library opens the code library
		Finger.tapText(add, "Code library");
		assertEquals(EntityCodeLibraryActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
		Finger.tap(add.getWindow().getDecorView(), add.findViewById(R.id.button_OK));
		// the library stores the point that the add screen hands back
		shadowOf(library).receiveResult(request, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();

		ArrayList<PointRecord3> points = ProjectDatabase.getInstance().getAllNonDeletedPoints();
		assertEquals(1, points.size());
		assertEquals("K1", points.get(0).name);
		assertEquals("FENCE", points.get(0).code);
		assertEquals(10.0, points.get(0).getNehCoord().getNorth(), 1e-9);
		assertEquals(20.0, points.get(0).getNehCoord().getEast(), 1e-9);
	}

	/** After ⇧ on the letter pad, the digit pad's C still clears the field. */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void afterShiftAndBackToDigitsCClearsTheField() throws Exception
	{
		openProject("KeypadClear");
		PointLibraryActivityV2 library = Robolectric.buildActivity(PointLibraryActivityV2.class,
				new Intent(RuntimeEnvironment.getApplication(), PointLibraryActivityV2.class)).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		Finger.tapText(library, "Add");
		Activity add = Robolectric.buildActivity(PointLibraryPointAddActivity.class,
				shadowOf(library).getNextStartedActivityForResult().intent).setup().windowFocusChanged(true).get();

		TextView north = add.findViewById(R.id.editText_North);
		Finger.type(add, north, "2 5 0");
		assertEquals("250", north.getText().toString());
		Finger.type(add, north, "ABC ⇧ 123 C");
		assertEquals("", north.getText().toString());
	}
}
