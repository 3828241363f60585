package com.melvilor.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QrCodeHelperTest
{
	@Test
	public void scannedTextOpensTheScreenItIsFor()
	{
		// The scan is handled on the screen that started it.
		Activity activity = Robolectric.buildActivity(ToolsCalculatorActivity.class).setup().get();
		QrCodeHelper helper = QrCodeHelper.getInstance();

		// A share code: only the first item of the body is the code.
		assertTrue(helper.handleScanResult("XSDHFF:AB12CD,extra"));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals("AB12CD", next.getStringExtra("ShareCode"));

		// A link to a file is downloaded from its folder; a link to a site is not ours.
		assertTrue(helper.handleScanResult("http://localhost/share/points.csv"));
		next = shadowOf(activity).getNextStartedActivity();
		assertEquals("http://localhost/share", next.getStringExtra("filePath"));
		assertEquals("points.csv", next.getStringExtra("fileName"));
		assertFalse(helper.handleScanResult("http://www.example.com"));

		// An activation code wrapped in stars goes to activation without them.
		assertTrue(helper.handleScanResult("*ABCDEFGHIJKLMNOPQRSTUVWXYZ12*"));
		assertEquals("ABCDEFGHIJKLMNOPQRSTUVWXYZ12", shadowOf(activity).getNextStartedActivity().getStringExtra("ActivateCode"));

		// Anything else, or nothing, is refused and opens nothing.
		assertFalse(helper.handleScanResult("hello"));
		assertFalse(helper.handleScanResult(null));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void linkWithoutSlashIsRefused()
	{
		Activity activity = Robolectric.buildActivity(ToolsCalculatorActivity.class).setup().get();

		// No folder and no file name: nothing to download.
		assertFalse(QrCodeHelper.getInstance().handleScanResult("http:localhost"));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
