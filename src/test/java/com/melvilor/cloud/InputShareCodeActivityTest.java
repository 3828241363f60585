package com.melvilor.cloud;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.alpha.surpro.R;
import com.melvilor.base.widget.CustomShareCodeInputView;
import com.melvilor.testutil.Finger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class InputShareCodeActivityTest
{
	/** The share-code keys type their character into the code's cells, left to right. */
	@Test
	public void keysTypeTheCode()
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InputShareCodeActivity.class);
		InputShareCodeActivity screen = Robolectric.buildActivity(InputShareCodeActivity.class, intent).setup().visible().get();
		Finger.tapText(screen, "A");
		Finger.tapText(screen, "3");
		Finger.tapText(screen, "F");
		assertEquals("A3F", ((CustomShareCodeInputView) screen.findViewById(R.id.edit_share_code_input)).getText());
	}
}
