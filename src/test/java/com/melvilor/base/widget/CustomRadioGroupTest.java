package com.melvilor.base.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.melvilor.testutil.Finger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A radio group of two buttons, by finger on a 720x1280 phone. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CustomRadioGroupTest
{
	private static RadioButton button(Activity screen, String label, int id)
	{
		RadioButton button = new RadioButton(screen);
		button.setText(label);
		button.setId(id);
		return button;
	}

	@Test
	public void aTappedButtonIsTheSelection()
	{
		Activity screen = Robolectric.buildActivity(Activity.class).setup().visible().get();
		CustomRadioGroup group = new CustomRadioGroup(screen, null);
		ViewGroup.MarginLayoutParams size = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		RadioButton north = button(screen, "North", 11);
		RadioButton south = button(screen, "South", 22);
		group.addView(north, new ViewGroup.MarginLayoutParams(size));
		group.addView(south, new ViewGroup.MarginLayoutParams(size));
		String[] reported = new String[1];
		group.setOnCheckedChangeListener(new CustomRadioGroup.OnSelectListener()
		{
			@Override
			public void onSelected(View buttonView, String label, int value)
			{
				reported[0] = label + "=" + value;
			}
		});
		screen.setContentView(group);
		shadowOf(Looper.getMainLooper()).idle();

		Finger.tapText(screen, "South");

		assertEquals("South=22", reported[0]);
		assertEquals(22, group.getSelectedId());
		assertEquals("South", group.getSelectedLabel());
		assertTrue(south.isChecked());
		assertFalse(north.isChecked());
	}
}
