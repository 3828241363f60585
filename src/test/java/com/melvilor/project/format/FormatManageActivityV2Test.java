package com.melvilor.project.format;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.melvilor.layer.BackgroundFileLayersTest.waitFor;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.base.PointType;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.coordconvert.tagCoordinateSystemParameter;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.setting.coordsystem.SystemType;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.survey.record.PointRecord3;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class FormatManageActivityV2Test
{
	@Test
	public void userFormatIsSavedReadBackAppliedFromItsRowAndDrivesTheExport() throws Exception
	{
		// the format screen of the export menu adds a user format from the format editor's result
		Intent start = new Intent().putExtra("DataFormatType", FormatCategory.FORMAT_TYPE_SURVEY_DATA_EXPORT.getCode()).putExtra("ExportFormat", true);
		ActivityController<FormatManageActivityV2> controller = Robolectric.buildActivity(FormatManageActivityV2.class, start).setup();
		FormatManageActivityV2 screen = controller.get();
		ShadowActivity shadow = shadowOf(screen);
		screen.onAddItem();
		Intent editor = shadow.getNextStartedActivityForResult().intent;
		assertEquals(UserCustomFileFormatActivity.class.getName(), editor.getComponent().getClassName());
		FormatConfig typed = new FormatConfig();
		typed.title = "NameCodeNE";
		typed.fieldIds = FormatConfig.joinFieldIds(new ArrayList<>(Arrays.asList(FormatField.FORMAT_FIELD_NAME,
				FormatField.FORMAT_FIELD_CODE, FormatField.FORMAT_FIELD_NORTH, FormatField.FORMAT_FIELD_EAST, FormatField.FORMAT_FIELD_ELEVATION)));
		typed.separator = FormatSeparator.TYPE_0;
		typed.fileType = FileType.TYPE_CSV;
		shadow.receiveResult(editor, 998, new Intent().putExtra("FileFormatDefineString", typed.toString()));
		controller.pause().stop().destroy();

		// read back from ConfigFormatDefined.ini as the next screen does
		FormatFieldList formats = FormatFieldList.getInstance();
		assertTrue(formats.loadDefinitions());
		FormatConfig item = null;
		for (int i = 0; i < formats.getItemCount(); i++) {
			if ("NameCodeNE".equals(formats.getItem(i).title)) {
				item = formats.getItem(i);
			}
		}
		assertNotNull(item);
		assertTrue(item.formatId >= 256);
		assertEquals(FormatCategory.FORMAT_TYPE_SURVEY_DATA_EXPORT, item.category);
		assertEquals(Arrays.asList(FormatField.FORMAT_FIELD_NAME, FormatField.FORMAT_FIELD_CODE, FormatField.FORMAT_FIELD_NORTH,
				FormatField.FORMAT_FIELD_EAST, FormatField.FORMAT_FIELD_ELEVATION), item.parseFields());
		assertEquals(FileType.TYPE_CSV, item.fileType);
		assertEquals(5, item.getPlainText().split(",").length);

		// a project with two points
		ProjectManager manager = ProjectManager.getInstance();
		String root = manager.getProjectsPath();
		new File(root).mkdirs();
		assertTrue(manager.createProject(root, "Formats", "", "", "2026-01-02 03:04:05", SystemType.SYSTEM_TYPE_LOCAL, new tagCoordinateSystemParameter()));
		insert("K1", "WALL", 3400020.5, 500010.25, 12.75);
		insert("K2", "", 3400000.0, 500030.0, -1.5);

		// the export menu's screen: its format row opens the format list, where the user format's
		// row is selected and applied
		Intent menu = new Intent(RuntimeEnvironment.getApplication(), DataFormatExportActivityV2.class)
				.putExtra("DataFormatType", FormatCategory.FORMAT_TYPE_SURVEY_DATA_EXPORT.getCode());
		DataFormatExportActivityV2 export = Robolectric.buildActivity(DataFormatExportActivityV2.class, menu).setup().get();
		export.findViewById(R.id.linearLayout_FormatParam).performClick();
		Intent list = shadowOf(export).getNextStartedActivityForResult().intent;
		FormatManageActivityV2 formatList = Robolectric.buildActivity(FormatManageActivityV2.class, list).setup().get();
		GridView grid = formatList.findViewById(R.id.gridView_DataList);
		int row = -1;
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if ("NameCodeNE".equals(((FormatConfig) grid.getAdapter().getItem(i)).title)) {
				row = i;
			}
		}
		grid.getAdapter().getView(row, null, grid).findViewById(R.id.grid_item_layout).performClick();
		grid.getAdapter().getView(row, null, grid).findViewById(R.id.button_Apply).performClick();
		assertTrue(formatList.isFinishing());
		assertEquals(998, shadowOf(formatList).getResultCode());
		assertEquals(item.formatId, shadowOf(formatList).getResultIntent().getIntExtra("FormatKeyId", -1));
		shadowOf(export).receiveResult(list, 998, shadowOf(formatList).getResultIntent());

		// no prefix, the name typed, OK: both points are written in the user format
		((CustomTextViewLayoutSelect) export.findViewById(R.id.layoutSelectCustom_Prefix)).selectById(0);
		((TextView) export.findViewById(R.id.editText_FileName)).setText("points");
		File out = new File(((TextView) export.findViewById(R.id.editText_FilePath)).getText().toString(), "points.csv");
		out.delete();
		export.findViewById(R.id.button_OK).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		waitFor(() -> out.length() > 0 && export.findViewById(R.id.waittingLayout).getVisibility() != View.VISIBLE);
		List<String> lines = Files.readAllLines(out.toPath(), Charset.forName(SystemConfig.getInstance().getEffectiveTextEncoding()));
		assertTrue(lines.toString(), lines.contains("K1,WALL,3400020.500,500010.250,12.750"));
		assertTrue(lines.toString(), lines.contains("K2,,3400000.000,500030.000,-1.500"));
		// an existing file is never overwritten
		assertFalse(formats.checkValue(item.formatId, out.getPath()));
	}

	private static long insert(String name, String code, double north, double east, double height)
	{
		PointRecord3 point = new PointRecord3(PointType.POINT_TYPE_INPUT);
		point.name = name;
		point.code = code;
		point.plainRecord.neh.setNorth(north);
		point.plainRecord.neh.setEast(east);
		point.plainRecord.neh.setHeight(height);
		return ProjectDatabase.getInstance().insertPoint(point);
	}
}
