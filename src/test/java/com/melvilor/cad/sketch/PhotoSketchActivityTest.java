package com.melvilor.cad.sketch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.alpha.surpro.R;
import com.melvilor.base.PointType;
import com.melvilor.survey.display.FunctionType;
import com.melvilor.survey.record.PointRecord3;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PhotoSketchActivityTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void pointInfoWrittenOnThePhotoIsSavedBack() throws Exception
	{
		File photo = folder.newFile("P9.jpg");
		try (FileOutputStream out = new FileOutputStream(photo))
		{
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}

		// As a GIS photo attribute starts it: the record shared, the photo's path passed.
		PointRecord3 record = new PointRecord3(PointType.POINT_TYPE_INPUT);
		record.name = "P9";
		record.code = "TREE";
		PhotoSketchActivity.currentRecord = record;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoSketchActivity.class).putExtra("RootPath", photo.getPath());
		PhotoSketchActivity activity = Robolectric.buildActivity(PhotoSketchActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		// The point's name and code are written on the photo as a text item.
		activity.onToolMenuClick(null, FunctionType.FUNCTION_TYPE_SKETCH_POINT_INTO.getId());
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The first OK only lets go of the new text item, the second saves over the photo and closes.
		activity.findViewById(R.id.button_OK).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(!activity.isFinishing());
		activity.findViewById(R.id.button_OK).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(100, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
		assertTrue(photo.exists() && photo.length() > 0);
	}

	@Test
	public void undoTakesBackTheLastItemAndRedoBringsItBack() throws Exception
	{
		File photo = folder.newFile("P7.jpg");
		try (FileOutputStream out = new FileOutputStream(photo))
		{
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}

		PointRecord3 record = new PointRecord3(PointType.POINT_TYPE_INPUT);
		record.name = "P7";
		PhotoSketchActivity.currentRecord = record;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoSketchActivity.class).putExtra("RootPath", photo.getPath());
		PhotoSketchActivity activity = Robolectric.buildActivity(PhotoSketchActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		DrawPhotoSketchView drawView = activity.findViewById(R.id.custom_photo_sketch_view);

		// The point's name is written on the photo as a text item, which stays selected.
		activity.onToolMenuClick(null, FunctionType.FUNCTION_TYPE_SKETCH_POINT_INTO.getId());
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		SketchEntity text = drawView.getSelectObject();
		assertTrue(text instanceof TextItem);

		activity.onToolMenuClick(null, FunctionType.FUNCTION_TYPE_SKETCH_UNDO.getId());
		assertNotSame(text, drawView.getSelectObject());
		activity.onToolMenuClick(null, FunctionType.FUNCTION_TYPE_SKETCH_REDO.getId());
		assertSame(text, drawView.getSelectObject());
	}
}
