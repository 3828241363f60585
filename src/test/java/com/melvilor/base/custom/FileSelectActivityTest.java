package com.melvilor.base.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.melvilor.layer.BackgroundFileLayersTest.openProject;
import static com.melvilor.layer.BackgroundFileLayersTest.waitFor;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.project.format.DataFormatImportActivityV2;
import com.melvilor.project.format.FormatCategory;
import com.melvilor.project.format.FormatType;
import com.melvilor.survey.record.PointRecord3;
import com.melvilor.testutil.Finger;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class FileSelectActivityTest
{
	/** The data import's file picker on a phone: its list has room, a finger picks the file and OK imports it. */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void aFingerPicksThePointFileOfTheDataImport() throws Exception
	{
		openProject("Picker");
		// the survey data import with the CASS format (name,code,east,north,height) last chosen
		RuntimeEnvironment.getApplication().getSharedPreferences("Format_Config", Context.MODE_PRIVATE).edit()
				.putInt("DataFormatType", FormatCategory.FORMAT_TYPE_SURVEY_DATA_IMPORT.getCode())
				.putInt("ImportFormatKeyId" + FormatCategory.FORMAT_TYPE_SURVEY_DATA_IMPORT.getCode(), FormatType.FormatType_CASS.getCode()).commit();

		// the menu's import entry (MENU_TYPE_PROJECT_IMPORT starts the screen with no extra); its OK opens the picker
		DataFormatImportActivityV2 screen = Robolectric.buildActivity(DataFormatImportActivityV2.class,
				new Intent(RuntimeEnvironment.getApplication(), DataFormatImportActivityV2.class)).setup().get();
		screen.findViewById(R.id.button_OK).performClick();
		ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(FileSelectActivity.class.getName(), request.intent.getComponent().getClassName());
		// the file in the folder the picker opens, with the format's first extension
		String format = request.intent.getStringArrayListExtra("FileFormatList").get(0);
		String extension = format.substring(format.lastIndexOf("(*") + 2).split("[,)]")[0];
		File folder = new File(request.intent.getStringExtra("RootPath"));
		folder.mkdirs();
		Files.write(new File(folder, "site" + extension).toPath(),
				"A1,WALL,500010.25,3400020.5,12.75\r\nA2,,500030,3400000,-1.5\r\n".getBytes(StandardCharsets.US_ASCII));

		FileSelectActivity picker = Robolectric.buildActivity(FileSelectActivity.class, request.intent).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		View list = picker.findViewById(R.id.listView_FilePath);
		assertTrue("list " + list.getHeight() + " px", list.isShown() && list.getHeight() > 640);
		Finger.tapText(picker, "site" + extension);
		// the list performs a row's click once the pressed state has shown
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals("site" + extension, ((TextView) picker.findViewById(R.id.editText_Name)).getText().toString());
		Finger.tapText(picker, "OK");
		assertEquals(998, shadowOf(picker).getResultCode());

		shadowOf(screen).receiveResult(request.intent, 998, shadowOf(picker).getResultIntent());
		waitFor(screen::isFinishing);
		ArrayList<PointRecord3> points = ProjectDatabase.getInstance().getAllNonDeletedPoints();
		assertEquals(2, points.size());
		PointRecord3 first = points.get(0).name.equals("A1") ? points.get(0) : points.get(1);
		assertEquals("WALL", first.code);
		assertEquals(3400020.5, first.getNehCoord().getNorth(), 1e-6);
		assertEquals(500010.25, first.getNehCoord().getEast(), 1e-6);
		assertEquals(12.75, first.getNehCoord().getHeight(), 1e-6);
	}

	/** A picker left with Back keeps no caller's callback for the next picker, whose list shows a file once though both patterns fit it. */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void aPickerLeftWithBackHandsNoCallbackToTheNext() throws Exception
	{
		openProject("Callback");
		File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "pick");
		folder.mkdirs();
		Files.write(new File(folder, "site.txt").toPath(), "A1,,1,2,3\r\n".getBytes(StandardCharsets.US_ASCII));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileSelectActivity.class);
		intent.putExtra("RootPath", folder.getPath());
		intent.putStringArrayListExtra("FileFormatList", new ArrayList<>(Arrays.asList("Text(*.txt,*.TXT)")));

		// a GIS attribute's file field sets its callback and opens the picker; the user goes Back
		ArrayList<String> attached = new ArrayList<>();
		FileSelectActivity.setPathCallback(attached::add);
		Robolectric.buildActivity(FileSelectActivity.class, intent).setup().get().finish();

		// another job's picker: its file is listed once, and picking it attaches nothing
		FileSelectActivity picker = Robolectric.buildActivity(FileSelectActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		ListAdapter rows = ((ListView) picker.findViewById(R.id.listView_FilePath)).getAdapter();
		int shown = 0;
		for (int i = 0; i < rows.getCount(); i++) {
			shown += ((FileItem) rows.getItem(i)).name.equals("site.txt") ? 1 : 0;
		}
		assertEquals(1, shown);
		Finger.tapText(picker, "site.txt");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		Finger.tapText(picker, "OK");
		assertEquals(998, shadowOf(picker).getResultCode());
		assertEquals("[]", attached.toString());
	}
}
