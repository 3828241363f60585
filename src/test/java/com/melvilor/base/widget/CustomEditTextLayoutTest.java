package com.melvilor.base.widget;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.StateListDrawable;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CustomEditTextLayoutTest
{
	@Test
	public void aFieldRelabelledWhileShowingItsUnitStillShowsTheClearIconWhenTypedIn()
	{
		Activity screen = Robolectric.buildActivity(Activity.class).setup().visible().get();
		CustomEditTextLayout field = new CustomEditTextLayout(screen);
		screen.setContentView(field);
		field.setUnit("%");
		field.setLabel("Slope");
		shadowOf(Looper.getMainLooper()).idle();

		field.requestFocus();
		field.setTextSafely("12");

		// the right end holds the clear icon (the delete selector), not the "%" text
		assertTrue(field.getCompoundDrawables()[2] instanceof StateListDrawable);
	}
}
