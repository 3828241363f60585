package com.melvilor.setting.correct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.alpha.surpro.R;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.testutil.Finger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Adjust offset point (issue 40.3): the angle's Refresh, reached by finger on a phone. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OffsetPointAngleRefreshTest
{
	@Test
	public void aFingerOnRefreshTakesTheAngleFromTheReceiver()
	{
		// the Project menu's "Adjust offset point" entry (MainMenuController, no TPS device)
		Intent menu = new Intent(RuntimeEnvironment.getApplication(), OffsetPointCorrectCalculateActivity.class);
		OffsetPointCorrectCalculateActivity screen = Robolectric.buildActivity(OffsetPointCorrectCalculateActivity.class, menu).setup().get();
		assertEquals(0, ((CustomTextViewLayoutSelect) screen.findViewById(R.id.linearLayout_OrientationType)).getSelectedId());
		assertNull(ShadowToast.getTextOfLatestToast());

		// orientation by the receiver's heading, and no receiver: refreshAngle says there is no GNSS data
		Finger.tapText(screen, screen.getString(R.string.button_refresh));
		assertEquals(screen.getString(R.string.string_prompt_no_gnss_data), ShadowToast.getTextOfLatestToast());
	}
}
