package com.melvilor.project.format;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.melvilor.layer.BackgroundFileLayersTest.openProject;
import static com.melvilor.layer.BackgroundFileLayersTest.waitFor;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.base.PointType;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.survey.record.PointRecord3;
import com.melvilor.testutil.Finger;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class DataFormatExportActivityV2Test
{
	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void aFingerChoosesTheFormatOnItsRowAndExportsThePoint() throws Exception
	{
		openProject("Fence");
		PointRecord3 point = new PointRecord3(PointType.POINT_TYPE_INPUT);
		point.name = "P7";
		point.code = "POST";
		point.plainRecord.neh.setNorth(3400020.5);
		point.plainRecord.neh.setEast(500010.25);
		point.plainRecord.neh.setHeight(12.75);
		ProjectDatabase.getInstance().insertPoint(point);

		// the data export entry's Intent, as the menu builds it
		Intent menu = new Intent(RuntimeEnvironment.getApplication(), DataFormatExportActivityV2.class)
				.putExtra("DataFormatType", FormatFieldList.getInstance().getFormatType().getCode());
		DataFormatExportActivityV2 export = Robolectric.buildActivity(DataFormatExportActivityV2.class, menu).setup().visible().get();
		Finger.tap(export.getWindow().getDecorView(), export.findViewById(R.id.textView_Format_Name));
		ShadowActivity shadow = shadowOf(export);
		Intent list = shadow.getNextStartedActivityForResult().intent;
		FormatManageActivityV2 formats = Robolectric.buildActivity(FormatManageActivityV2.class, list).setup().visible().get();
		// the format list opens the row the finger taps; its result handed back as the app does
		Finger.tapText(formats, "wsp");
		assertTrue(formats.isFinishing());
		shadow.receiveResult(list, shadowOf(formats).getResultCode(), shadowOf(formats).getResultIntent());

		// the project-name prefix names the file: Fence.txt
		File out = new File(((TextView) export.findViewById(R.id.editText_FilePath)).getText().toString(), "Fence.txt");
		Finger.tapText(export, "Export");
		shadowOf(Looper.getMainLooper()).idle();
		waitFor(() -> out.length() > 0 && export.findViewById(R.id.waittingLayout).getVisibility() != View.VISIBLE);
		// wsp: name, north, east, height, code, three decimals
		assertEquals(Arrays.asList("P7 3400020.500 500010.250 12.750 POST"),
				Files.readAllLines(out.toPath(), Charset.forName(SystemConfig.getInstance().getEffectiveTextEncoding())));
	}
}
