package com.melvilor.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.layer.BackgroundFileLayersTest;
import com.melvilor.splash.MenuType;
import com.melvilor.testutil.Finger;

import app.cad.entity.Point3D;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Issue 57.2: code library → a code's Point style → the symbol list → the symbol editor, by finger. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CodeSymbolEditorTest
{
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aVertexTappedInTheSymbolEditorIsStoredAndDrawnWhereTheFingerWas()
	{
		// a new project with its own code library, as the project wizard gives it
		BackgroundFileLayersTest.openProject("Symbols");
		CodeLibraryManager.getInstance().reset();
		Intent menu = new Intent(RuntimeEnvironment.getApplication(), EntityCodeLibraryActivity.class).putExtra("Name", MenuType.MENU_TYPE_PROJECT_CODE_LIBRARY.getTitle());
		EntityCodeLibraryActivity library = Robolectric.buildActivity(EntityCodeLibraryActivity.class, menu).setup().get();
		Finger.tapText(library, "Add");
		CodeEditActivity code = Robolectric.buildActivity(CodeEditActivity.class, shadowOf(library).getNextStartedActivityForResult().intent).setup().get();

		// the code's Point style row opens the symbol list, whose first row is None with no count
		Finger.tapText(code, "Point style");
		Intent list = shadowOf(code).getNextStartedActivityForResult().intent;
		assertEquals(CodeSymbolManageActivity.class.getName(), list.getComponent().getClassName());
		CodeSymbolManageActivity symbols = Robolectric.buildActivity(CodeSymbolManageActivity.class, list).setup().get();
		View none = (View) Finger.find(symbols.findViewById(R.id.gridView_DataList), "None").getParent();
		assertEquals("", ((TextView) none.findViewById(R.id.textView_Label)).getText().toString());

		// its Add opens the symbol editor; the draw tool, its Polyline
		Finger.tapText(symbols, "Add");
		SymbolEntityEditActivity editor = Robolectric.buildActivity(SymbolEntityEditActivity.class, shadowOf(symbols).getNextStartedActivityForResult().intent).setup().get();
		View window = editor.getWindow().getDecorView();
		SymbolEntityView drawing = editor.findViewById(R.id.symbolEntityView);
		int w = drawing.getWidth(), h = drawing.getHeight();
		Bitmap shown = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		drawing.draw(new Canvas(shown));
		Finger.tapText(editor, "Draw");
		Finger.tapText(editor, "Polyline");

		// a finger 90 px right of and 60 px above the drawing's middle (its origin), which the
		// empty symbol fits at 2 units over 0.9 of its smaller side
		int[] at = new int[2];
		drawing.getLocationInWindow(at);
		float x = w / 2f + 90, y = h / 2f - 60;
		long now = SystemClock.uptimeMillis();
		window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + x, at[1] + y, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at[0] + x, at[1] + y, 0));

		// stored north first, as the drawing and the CAD screen read it: north 60 units, east 90
		double unit = 2.0 / (0.9 * Math.min(w, h));
		Point3D vertex = (Point3D) drawing.getEditEntityObject().getElement(0);
		assertEquals(60 * unit, vertex.easting, 1e-9);
		assertEquals(90 * unit, vertex.northing, 1e-9);

		// its handle is drawn under the finger, and the mirror spot (north and east exchanged) is empty
		drawing.draw(new Canvas(shown));
		int empty = shown.getPixel(w / 2 + 150, h / 2 - 150);
		assertNotEquals(empty, shown.getPixel((int) x, (int) y));
		assertEquals(empty, shown.getPixel(w / 2 + 60, h / 2 - 90));
	}
}
