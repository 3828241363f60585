package com.melvilor.base.widget;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.melvilor.survey.display.DisplayItemType;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CustomInfoViewTest
{
	@Test
	public void otherItemsOfTheSameCountAreDrawnAgain()
	{
		Activity screen = Robolectric.buildActivity(Activity.class).setup().visible().get();
		CustomInfoView view = new CustomInfoView(screen, null);
		screen.setContentView(view);
		view.setItems(new ArrayList<>(Arrays.asList(DisplayItemType.DISPLAY_ITEM_TYPE_NAME.getCode(), DisplayItemType.DISPLAY_ITEM_TYPE_CODE.getCode())));
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(view).clearWasInvalidated();

		// north and east in place of name and code: the two rows keep their size, their text changes
		view.setItems(new ArrayList<>(Arrays.asList(DisplayItemType.DISPLAY_ITEM_TYPE_NORTH.getCode(), DisplayItemType.DISPLAY_ITEM_TYPE_EAST.getCode())));
		assertTrue(shadowOf(view).wasInvalidated());
	}
}
