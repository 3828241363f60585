package com.melvilor.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.software.settings.SystemConfig;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.CloudShareServer;

@RunWith(RobolectricTestRunner.class)
public class ShareDataUploadActivityTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void sharedTextComesBackByItsShareCode() throws Exception
	{
		CloudShareServer server = new CloudShareServer(folder.getRoot());
		server.start(0);
		try {
			SystemConfig.getInstance().setCloudServerIndex(-1);
			SystemConfig.getInstance().setCloudServerAddress("127.0.0.1:" + server.getPort());
			String content = "K1,WALL,3400020.500,500010.250,12.750";
			Intent share = new Intent(RuntimeEnvironment.getApplication(), ShareDataUploadActivity.class)
					.putExtra("ShareFunctionType", FunctionType.TYPE_FUNCTION_TEXT.getCode())
					.putExtra("ShareContent", content);
			ShareDataUploadActivity upload = Robolectric.buildActivity(ShareDataUploadActivity.class, share).setup().get();
			TextView codeView = upload.findViewById(R.id.textView_ShareCode);
			waitFor(() -> codeView.getVisibility() == View.VISIBLE);
			String shown = codeView.getText().toString();
			String code = shown.substring(shown.lastIndexOf(':') + 1).trim();
			assertTrue(shown, code.length() >= 6);

			// the code typed on the receive screen opens the import screen with the shared text
			Application app = RuntimeEnvironment.getApplication();
			while (shadowOf(app).getNextStartedActivity() != null) {
			}
			Intent receive = new Intent(app, InputShareCodeActivity.class).putExtra("ShareCode", code);
			InputShareCodeActivity input = Robolectric.buildActivity(InputShareCodeActivity.class, receive).setup().get();
			Intent[] opened = new Intent[1];
			waitFor(() -> (opened[0] = shadowOf(app).getNextStartedActivity()) != null);
			assertNotNull(opened[0]);
			assertEquals(ImportShareDataActivity.class.getName(), opened[0].getComponent().getClassName());
			assertEquals(FunctionType.TYPE_FUNCTION_TEXT.getCode(), opened[0].getIntExtra("ShareFunctionType", 0));
			assertEquals(content, opened[0].getStringExtra("DataContent"));
			assertTrue(input.isFinishing());
		} finally {
			server.stop();
		}
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException
	{
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}
}
