package com.melvilor.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alpha.surpro.R;
import com.melvilor.splash.MenuType;
import com.melvilor.testutil.Finger;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The code library: a selected code row's Edit, reached by finger. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CodeRowButtonsTest
{
	/** The library's Add, its code editor filled and OK'd, the code handed back. */
	private static void addCode(EntityCodeLibraryActivity library, String name, String code)
	{
		Finger.tapText(library, "Add");
		Intent add = shadowOf(library).getNextStartedActivityForResult().intent;
		CodeEditActivity editor = Robolectric.buildActivity(CodeEditActivity.class, add).setup().get();
		((TextView) editor.findViewById(R.id.editText_Name)).setText(name);
		((TextView) editor.findViewById(R.id.editText_Code)).setText(code);
		editor.findViewById(R.id.button_OK).performClick();
		shadowOf(library).receiveResult(add, 998, shadowOf(editor).getResultIntent());
	}

	@Test
	public void aFingerOnACodeRowsEditOpensTheCodeEditorWithThatCode()
	{
		// a project made in the wizard, which gives it its own code library (openProject's has none: read-only)
		new File(ProjectManager.getInstance().getProjectsPath()).mkdirs();
		Robolectric.buildActivity(ProjectManageActivity.class).setup();
		ProjectCreateActivity wizard = Robolectric.buildActivity(ProjectCreateActivity.class).setup().visible().get();
		((TextView) wizard.findViewById(R.id.editText_ProjectName)).setText("CodeRows");
		Finger.tapText(wizard, "Next");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		((ViewPager) wizard.findViewById(R.id.viewPager_Fragment)).computeScroll();
		shadowOf(Looper.getMainLooper()).idle();
		Finger.tapText(wizard, "OK");
		assertTrue(wizard.isFinishing());
		Intent menu = new Intent(RuntimeEnvironment.getApplication(), EntityCodeLibraryActivity.class).putExtra("Name", MenuType.MENU_TYPE_PROJECT_CODE_LIBRARY.getTitle());
		EntityCodeLibraryActivity library = Robolectric.buildActivity(EntityCodeLibraryActivity.class, menu).setup().visible().get();
		addCode(library, "Tree", "TR");
		addCode(library, "Pole", "PL");
		GridView grid = library.findViewById(R.id.gridView_DataList);
		assertEquals(2, grid.getAdapter().getCount());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

		// a finger on Pole's row, then on its Edit: the code editor opens on Pole, PL
		View window = library.getWindow().getDecorView();
		Finger.tap(window, Finger.find(grid, "Pole"));
		Finger.tap(window, Finger.find(grid, "Edit"));
		Intent edit = shadowOf(library).getNextStartedActivityForResult().intent;
		assertEquals(CodeEditActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(1, edit.getIntExtra("Position", -1));
		CodeEditActivity editor = Robolectric.buildActivity(CodeEditActivity.class, edit).setup().get();
		assertEquals("Pole", ((TextView) editor.findViewById(R.id.editText_Name)).getText().toString());
		assertEquals("PL", ((TextView) editor.findViewById(R.id.editText_Code)).getText().toString());
	}
}
