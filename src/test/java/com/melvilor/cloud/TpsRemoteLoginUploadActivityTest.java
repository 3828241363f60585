package com.melvilor.cloud;

import static org.junit.Assert.assertNotNull;

import android.content.res.Configuration;
import android.widget.ImageView;

import com.alpha.surpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.advert.TpsClient;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TpsRemoteLoginUploadActivityTest
{
	@Test
	public void qrCodeIsShownAgainAfterTheLayoutIsRebuilt()
	{
		// A code from an earlier login is shown as it is, so no login is sent.
		TpsClient.getInstance().setInfo("A1B2C3");
		TpsRemoteLoginUploadActivity activity = Robolectric.buildActivity(TpsRemoteLoginUploadActivity.class).setup().get();
		assertNotNull(((ImageView) activity.findViewById(R.id.imageView_QR)).getDrawable());

		// The screen turns: the layout is made anew and must show the same code.
		Configuration turned = new Configuration(activity.getResources().getConfiguration());
		turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
		activity.onConfigurationChanged(turned);
		assertNotNull(((ImageView) activity.findViewById(R.id.imageView_QR)).getDrawable());
	}
}
