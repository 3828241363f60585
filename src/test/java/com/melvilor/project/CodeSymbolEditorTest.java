package com.melvilor.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.cad.symbol.SymbolView;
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

/** Code library → a code's Point style → the symbol list → the symbol editor, by finger. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CodeSymbolEditorTest
{
	private CodeEditActivity code;
	private Intent list;
	private CodeSymbolManageActivity symbols;
	private Intent add;
	/** The drawing's size when first drawn: its middle is the origin, the empty symbol fitted to it. */
	private int w, h;

	/**
	 * Code library → Add → Point style → symbol list → Add → Draw → Polyline by finger in a new
	 * project: the symbol editor, its drawing drawn once (which fits the empty symbol to w, h).
	 */
	private SymbolEntityEditActivity openPolylineEditor(String project)
	{
		// a new project with its own code library, as the project wizard gives it
		BackgroundFileLayersTest.openProject(project);
		CodeLibraryManager.getInstance().reset();
		Intent menu = new Intent(RuntimeEnvironment.getApplication(), EntityCodeLibraryActivity.class).putExtra("Name", MenuType.MENU_TYPE_PROJECT_CODE_LIBRARY.getTitle());
		EntityCodeLibraryActivity library = Robolectric.buildActivity(EntityCodeLibraryActivity.class, menu).setup().get();
		Finger.tapText(library, "Add");
		code = Robolectric.buildActivity(CodeEditActivity.class, shadowOf(library).getNextStartedActivityForResult().intent).setup().get();

		// the code's Point style row opens the symbol list, whose first row is None with no count
		Finger.tapText(code, "Point style");
		list = shadowOf(code).getNextStartedActivityForResult().intent;
		assertEquals(CodeSymbolManageActivity.class.getName(), list.getComponent().getClassName());
		symbols = Robolectric.buildActivity(CodeSymbolManageActivity.class, list).setup().get();
		View none = (View) Finger.find(symbols.findViewById(R.id.gridView_DataList), "None").getParent();
		assertEquals("", ((TextView) none.findViewById(R.id.textView_Label)).getText().toString());

		// its Add opens the symbol editor; the draw tool, whose menu lies between the Name/Color
		// rows and the Draw bar, its Polyline
		Finger.tapText(symbols, "Add");
		add = shadowOf(symbols).getNextStartedActivityForResult().intent;
		SymbolEntityEditActivity editor = Robolectric.buildActivity(SymbolEntityEditActivity.class, add).setup().windowFocusChanged(true).get();
		SymbolEntityView drawing = editor.findViewById(R.id.symbolEntityView);
		w = drawing.getWidth();
		h = drawing.getHeight();
		drawing.draw(new Canvas(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)));
		Finger.tapText(editor, "Draw");
		int[] menuAt = new int[2], rowsAt = new int[2], barAt = new int[2];
		View drawMenu = editor.findViewById(R.id.layout_menu_content), rows = (View) editor.findViewById(R.id.editText_Name).getParent();
		drawMenu.getLocationInWindow(menuAt);
		rows.getLocationInWindow(rowsAt);
		editor.findViewById(R.id.tool_menu_bottom).getLocationInWindow(barAt);
		assertTrue(drawMenu.getBackground() != null && menuAt[1] >= rowsAt[1] + rows.getHeight() && menuAt[1] + drawMenu.getHeight() <= barAt[1]);
		Finger.tapText(editor, "Polyline");
		return editor;
	}

	/** A finger on the drawing, {@code x} px right of and {@code y} px below its top left corner. */
	private static void tapDrawing(SymbolEntityView drawing, float x, float y)
	{
		int[] at = new int[2];
		drawing.getLocationInWindow(at);
		View window = drawing.getRootView();
		long now = SystemClock.uptimeMillis();
		window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + x, at[1] + y, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at[0] + x, at[1] + y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aVertexTappedInTheSymbolEditorIsStoredAndDrawnWhereTheFingerWas()
	{
		SymbolEntityEditActivity editor = openPolylineEditor("Symbols");
		SymbolEntityView drawing = editor.findViewById(R.id.symbolEntityView);
		Bitmap shown = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

		// a finger 90 px right of and 60 px above the drawing's middle (its origin), which the
		// empty symbol fits at 2 units over 0.9 of its smaller side
		float x = w / 2f + 90, y = h / 2f - 60;
		tapDrawing(drawing, x, y);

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

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aPolylineEndedInTheSymbolEditorStaysInTheSymbolAndItsCode()
	{
		// three fingers on the drawing, 40 and 200 px right of and 140 and 60 px above its middle
		// (the origin); End
		SymbolEntityEditActivity editor = openPolylineEditor("SymbolLine");
		SymbolEntityView drawing = editor.findViewById(R.id.symbolEntityView);
		int[][] taps = {{40, -140}, {200, -140}, {200, -60}};
		for (int[] tap : taps)
		{
			tapDrawing(drawing, w / 2f + tap[0], h / 2f + tap[1]);
		}
		Finger.tapText(editor, "End");

		// the symbol keeps the polyline, each vertex north first as the finger put it
		double unit = 2.0 / (0.9 * Math.min(w, h));
		assertEquals(1, editor.entityCadBlock.getElementCount());
		for (int i = 0; i < taps.length; i++)
		{
			Point3D vertex = (Point3D) editor.entityCadBlock.getChild(0).getElement(i);
			assertEquals(-taps[i][1] * unit, vertex.easting, 1e-9);
			assertEquals(taps[i][0] * unit, vertex.northing, 1e-9);
		}

		// it is drawn along both legs, and the mirror spots (north and east exchanged) stay empty
		Bitmap shown = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		drawing.draw(new Canvas(shown));
		int empty = shown.getPixel(w / 2 - 100, h / 2 + 100);
		assertNotEquals(empty, shown.getPixel(w / 2 + 120, h / 2 - 140));
		assertNotEquals(empty, shown.getPixel(w / 2 + 200, h / 2 - 100));
		assertEquals(empty, shown.getPixel(w / 2 + 140, h / 2 - 120));
		assertEquals(empty, shown.getPixel(w / 2 + 100, h / 2 - 200));

		// named and saved: the symbol list counts it, its name under its picture
		Finger.type(editor, editor.findViewById(R.id.editText_Name), "ABC H Y D");
		Finger.tapText(editor, "OK");
		shadowOf(symbols).receiveResult(add, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		TextView name = Finger.find(symbols.findViewById(R.id.gridView_DataList), "HYD");
		View cell = (View) name.getParent().getParent();
		assertEquals("Count:1", ((TextView) cell.findViewById(R.id.textView_Label)).getText().toString());
		assertTrue(((View) name.getParent()).getTop() >= cell.findViewById(R.id.symbolView_Symbol).getBottom());

		// picked, the code's Point style shows it, as its Line style shows its line
		Finger.tap(symbols.getWindow().getDecorView(), name);
		Finger.tapText(symbols, "OK");
		shadowOf(code).receiveResult(list, shadowOf(symbols).getResultCode(), shadowOf(symbols).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		View symbol = code.findViewById(R.id.textView_PointStyle).findViewById(R.id.textView_Value);
		assertEquals(1, ((SymbolView) symbol).getEntityCadBlock().getElementCount());
		assertTrue(symbol.getHeight() > 0);
		View line = code.findViewById(R.id.textView_LineStyle).findViewById(R.id.textView_Value);
		assertTrue(line.getHeight() > 0 && line.getBottom() <= ((View) line.getParent()).getHeight());
	}
}
