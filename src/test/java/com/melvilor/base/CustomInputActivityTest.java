package com.melvilor.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.alpha.surpro.R;
import com.melvilor.testutil.Finger;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The input dialog's pick lists, by finger on a 720x1280 phone. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CustomInputActivityTest
{
	@Test
	public void theCustomRowOfAListWithARowSelectedOpensTheEditor()
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomInputActivity.class)
				.putExtra("title", "Antenna")
				.putExtra("mode", 3)
				.putExtra("selectedIndex", 0)
				.putStringArrayListExtra("valueList", new ArrayList<>(Arrays.asList("Pole", "Tripod")));
		CustomInputActivity input = Robolectric.buildActivity(CustomInputActivity.class, intent).setup().visible().get();
		shadowOf(Looper.getMainLooper()).idle();

		Finger.tap(input.getWindow().getDecorView(), Finger.find(input.findViewById(R.id.list_items), "Custom"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

		// the dialog stays open with the editor and its OK to type the custom value
		assertFalse(input.isFinishing());
		assertTrue(input.findViewById(R.id.editText_Value).isShown());
		assertTrue(input.findViewById(R.id.button_OK).isShown());
	}

	static String picked;

	@Test
	public void aRowPickedAfterTheDialogIsRotatedReachesTheCallersListener()
	{
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		picked = null;
		new CustomInputActivity.InputIntentBuilder(caller).title("Antenna")
				.valueList(new ArrayList<>(Arrays.asList("Pole", "Tripod")))
				.listener(new CustomInputActivity.ResultListener()
				{
					@Override
					public void onResult(String value, int index)
					{
						picked = value;
					}
				}).show();
		ActivityController<CustomInputActivity> dialog = Robolectric.buildActivity(CustomInputActivity.class,
				shadowOf(caller).getNextStartedActivity()).setup().visible();

		// the phone is turned while the dialog is open, then the user picks a row
		dialog.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		CustomInputActivity input = dialog.get();
		Finger.tap(input.getWindow().getDecorView(), Finger.find(input.findViewById(R.id.list_items), "Tripod"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

		assertEquals("Tripod", picked);
	}
}
