package com.melvilor.gis.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.map.shapelib.CDbfWriter;
import com.melvilor.coordconvert.tagCoordinateSystemParameter;
import com.melvilor.project.ProjectManageActivity;
import com.melvilor.project.ProjectManager;
import com.melvilor.setting.coordsystem.SystemType;

import app.dict.io.CodeTable;
import app.dict.io.CoordinateManager;
import app.dict.io.DictionaryFile;
import app.gis.layer.GisLayerManager;
import app.gis.layer.dict.DicLibraryItem;
import app.shape.writer.ShapeBuilder;
import app.shape.writer.ShapeFileWriter;
import app.shape.writer.ShapePoint;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GisDictionaryScreensTest
{
	private static void openProject(String name)
	{
		ProjectManager manager = ProjectManager.getInstance();
		String root = manager.getProjectsPath();
		new File(root).mkdirs();
		Robolectric.buildActivity(ProjectManageActivity.class).setup();
		assertTrue(manager.createProject(root, name, "", "", "2026-01-02 03:04:05", SystemType.SYSTEM_TYPE_LOCAL, new tagCoordinateSystemParameter()));
	}

	private static void setText(android.app.Activity screen, int id, String text)
	{
		((TextView) screen.findViewById(id)).setText(text);
	}

	@Test
	public void dictionaryMadeOnTheScreensIsSavedAndAppliedToTheProject() throws Exception
	{
		openProject("GisDic");
		// dictionary manager: new dictionary
		DicManageActivity manage = Robolectric.buildActivity(DicManageActivity.class).setup().get();
		manage.findViewById(R.id.button_Add).performClick();
		Intent newDic = shadowOf(manage).getNextStartedActivityForResult().intent;
		DicEntityManageActivity dic = Robolectric.buildActivity(DicEntityManageActivity.class, newDic).setup().get();
		setText(dic, R.id.editText_Name, "Utilities");
		// a dictionary without layers is not saved
		dic.findViewById(R.id.button_OK).performClick();
		assertFalse(dic.isFinishing());

		// a new layer: the form starts with a required name and a remark
		ShadowActivity dicShadow = shadowOf(dic);
		dic.findViewById(R.id.button_Add).performClick();
		Intent newLayer = dicShadow.getNextStartedActivityForResult().intent;
		DicEntityEditActivity edit = Robolectric.buildActivity(DicEntityEditActivity.class, newLayer).setup().get();
		setText(edit, R.id.editText_Name, "Well");
		edit.findViewById(R.id.button_OK).performClick();
		assertTrue(edit.isFinishing());
		dicShadow.receiveResult(newLayer, 998, shadowOf(edit).getResultIntent());
		dic.findViewById(R.id.button_OK).performClick();
		assertTrue(dic.isFinishing());
		assertEquals(100, dicShadow.getResultCode());

		CoordinateManager libraries = CoordinateManager.getInstance();
		int index = libraries.getLibraryCount() - 1;
		DicLibraryItem item = libraries.getLibrary(index);
		assertEquals("Utilities", item.name);
		assertEquals(1, item.entityCount);
		DictionaryFile saved = new DictionaryFile();
		assertTrue(saved.load(item.getFilePath()));
		assertEquals("Utilities", saved.getDicName());
		assertEquals("Well", saved.getEntity(0).getName());
		assertEquals(2, saved.getEntity(0).getFieldCount());

		// the project's layer screen takes the dictionary as its template
		DicEntityManageActivity project = Robolectric.buildActivity(DicEntityManageActivity.class).setup().get();
		project.findViewById(R.id.button_OK).performClick();
		Intent picker = shadowOf(project).getNextStartedActivityForResult().intent;
		assertEquals(DicManageActivity.class.getName(), picker.getComponent().getClassName());
		DicManageActivity pick = Robolectric.buildActivity(DicManageActivity.class, picker).setup().get();
		pick.openItem(index);
		shadowOf(project).receiveResult(picker, 998, shadowOf(pick).getResultIntent());
		GisLayerManager layers = GisLayerManager.getInstance();
		assertEquals(1, layers.getEntityCount());
		assertEquals("Well", layers.getEntity(0).getName());
		assertEquals(2, layers.getEntity(0).getFieldCount());
		// the template leaves the library entry as it was
		assertEquals("Utilities", item.name);
		assertEquals(1, item.entityCount);
	}

	private static void collectEditTexts(View view, ArrayList<EditText> found)
	{
		if (view instanceof EditText) {
			found.add((EditText) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectEditTexts(((ViewGroup) view).getChildAt(i), found);
			}
		}
	}

	@Test
	public void featureDetailFormSavesTheEditedAttributes() throws Exception
	{
		openProject("GisFeatures");
		File in = new File(ProjectManager.getInstance().getImportPath());
		in.mkdirs();
		String base = new File(in, "wells").getPath();
		ShapeFileWriter writer = new ShapeFileWriter(11);
		ShapeBuilder shape = new ShapeBuilder(writer.getShapeType());
		shape.addPoint(new ShapePoint(500010.0, 3400020.0, 12.5));
		writer.addShape(shape);
		writer.write(base);
		CDbfWriter dbf = new CDbfWriter();
		assertTrue(dbf.create(base + ".dbf"));
		dbf.addField("NAME".getBytes(StandardCharsets.US_ASCII), 4, 0, 10, 0);
		dbf.writeStringAttribute(0, 0, "W1".getBytes(StandardCharsets.US_ASCII), 2);
		dbf.close();
		GisLayerManager layers = GisLayerManager.getInstance();
		assertTrue(layers.importShapefile(base + ".shp"));
		CodeTable layer = layers.getEntity(layers.getEntityCount() - 1);

		// the feature library opens the detail of its item
		Intent open = new Intent(RuntimeEnvironment.getApplication(), GisEntityItemDetailActivity.class)
				.putExtra("IndexDetailEntity", layers.getEntityCount() - 1)
				.putExtra("IndexDetailShpObject", 0);
		GisEntityItemDetailActivity detail = Robolectric.buildActivity(GisEntityItemDetailActivity.class, open).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ArrayList<EditText> inputs = new ArrayList<>();
		collectEditTexts(detail.findViewById(R.id.viewPager_Fragment), inputs);
		assertEquals("W1", inputs.get(0).getText().toString().trim());
		inputs.get(0).setText("W1b");
		detail.findViewById(R.id.button_OK).performClick();
		assertTrue(detail.isFinishing());
		assertEquals(998, shadowOf(detail).getResultCode());
		long id = layers.findEntry(layer).getItem(0).getEntityId();
		assertEquals("W1b", layers.loadAttributeValues(layer, id).get(0).trim());
	}
}
