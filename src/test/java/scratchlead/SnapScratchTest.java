package scratchlead;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.melvilor.layer.BackgroundFileLayersTest;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SnapScratchTest
{
	static void snap(String name, Class<? extends Activity> c) throws Exception
	{
		Activity a = Robolectric.buildActivity(c).setup().visible().windowFocusChanged(true).get();
		shadowOf(Looper.getMainLooper()).idle();
		View root = a.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		new java.io.File("target/snap").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/snap/" + name + ".png"))
		{
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void snaps() throws Exception
	{
		BackgroundFileLayersTest.openProject("Snap");
		snap("filemanage", com.melvilor.project.FileManageActivity.class);
		snap("pointadd", com.melvilor.project.data.PointLibraryPointAddActivity.class);
		snap("basemode", com.melvilor.device.setting.BaseModeSettingActivity.class);
		snap("surveysetting", com.melvilor.survey.setting.SurveySettingActivity.class);
	}
}
