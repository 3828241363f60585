package com.melvilor.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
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

/** The code editor's Code is a plain field typed on the app's keypad. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CodeEditKeypadTest
{
	@Test
	public void aCodeTypedOnTheKeypadIsStoredInTheProjectsCodeLibrary()
	{
		// a project made in the wizard, which gives it its own code library
		new File(ProjectManager.getInstance().getProjectsPath()).mkdirs();
		Robolectric.buildActivity(ProjectManageActivity.class).setup();
		ProjectCreateActivity wizard = Robolectric.buildActivity(ProjectCreateActivity.class).setup().visible().get();
		((TextView) wizard.findViewById(R.id.editText_ProjectName)).setText("CodeKeys");
		Finger.tapText(wizard, "Next");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		((ViewPager) wizard.findViewById(R.id.viewPager_Fragment)).computeScroll();
		shadowOf(Looper.getMainLooper()).idle();
		Finger.tapText(wizard, "OK");
		assertTrue(wizard.isFinishing());

		// the menu's code library, its Add: the code editor from the Intent the library starts
		Intent menu = new Intent(RuntimeEnvironment.getApplication(), EntityCodeLibraryActivity.class).putExtra("Name", MenuType.MENU_TYPE_PROJECT_CODE_LIBRARY.getTitle());
		EntityCodeLibraryActivity library = Robolectric.buildActivity(EntityCodeLibraryActivity.class, menu).setup().visible().get();
		Finger.tapText(library, "Add");
		Intent add = shadowOf(library).getNextStartedActivityForResult().intent;
		CodeEditActivity editor = Robolectric.buildActivity(CodeEditActivity.class, add).setup().windowFocusChanged(true).get();

		// Code is a plain field: no Code library button, whose pick this editor never takes
		assertNull(editor.findViewById(R.id.imageButton_CodeSelect));
		// a finger on Name and on Code, each typed on the keypad, then OK
		Finger.type(editor, editor.findViewById(R.id.editText_Name), "ABC P O L E");
		Finger.type(editor, editor.findViewById(R.id.editText_Code), "P L");
		Finger.tapText(editor, "OK");
		shadowOf(library).receiveResult(add, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		Finger.tapText(library, "OK");
		assertTrue(library.isFinishing());

		// the project's code library holds the one code, as the survey screens' code box reads it
		CodeLibrary codes = CodeLibraryManager.getInstance().getCurrentLibrary();
		assertEquals(1, codes.getItemCount());
		assertEquals("PL", codes.getItem(0).code);
		assertEquals("POLE", codes.getItem(0).name);
	}
}
