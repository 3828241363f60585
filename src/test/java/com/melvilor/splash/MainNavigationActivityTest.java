package com.melvilor.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.recyclerview.widget.RecyclerView;

import com.alpha.surpro.R;
import com.melvilor.project.ProjectCreateActivity;
import com.melvilor.project.ProjectManageActivity;
import com.melvilor.project.ProjectManager;
import com.melvilor.coordconvert.tagCoordinateSystemParameter;
import com.melvilor.setting.coordsystem.SystemType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainNavigationActivityTest {

    @Test
    public void startShowsTheMenuAndEachEntryOpensItsScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppStartRunner.startCodeServer(new File(app.getCacheDir(), "codeserver"));
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        MainNavigationActivity main = Robolectric.buildActivity(MainNavigationActivity.class).setup().get();
        AppStartRunner.run(4);

        // no project yet: the first one is created
        Intent first = shadowOf(app).getNextStartedActivity();
        assertNotNull(first);
        assertEquals(ProjectCreateActivity.class.getName(), first.getComponent().getClassName());
        assertEquals(View.GONE, main.findViewById(R.id.linearLayout_Splash).getVisibility());

        // the project group lists its entries; the first opens the project manager
        RecyclerView menu = main.findViewById(R.id.gridView_Menu);
        menu.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        menu.layout(0, 0, 720, 1000);
        assertTrue(menu.getAdapter().getItemCount() > 5);
        menu.getChildAt(0).performClick();
        AppStartRunner.run(1);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(ProjectManageActivity.class.getName(), opened.getComponent().getClassName());

        // with a project open, every entry of the four groups opens a screen that starts
        ProjectManager manager = ProjectManager.getInstance();
        new File(manager.getProjectsPath()).mkdirs();
        assertTrue(manager.createProject(manager.getProjectsPath(), "Menu", "", "", "2026-01-02 03:04:05", SystemType.SYSTEM_TYPE_LOCAL, new tagCoordinateSystemParameter()));
        // the menu takes a second click on the same entry within 1.2 s (wall clock) as a bounce
        Thread.sleep(1200);
        for (int group : new int[] { R.id.radioButton_Project, R.id.radioButton_Device, R.id.radioButton_Survey, R.id.radioButton_Tools }) {
            main.findViewById(group).performClick();
            AppStartRunner.run(1);
            for (int i = 0; i < menu.getAdapter().getItemCount(); i++) {
                menu.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
                menu.layout(0, 0, 720, 4000);
                menu.getChildAt(i).performClick();
                AppStartRunner.run(2);
                Intent screen = shadowOf(app).getNextStartedActivity();
                assertNotNull("entry " + i, screen);
                Robolectric.buildActivity(Class.forName(screen.getComponent().getClassName()).asSubclass(Activity.class), screen).setup();
                while (shadowOf(app).getNextStartedActivity() != null) {
                }
            }
        }
    }

    @Test
    public void withoutATenantLogoTheSplashShowsTheAppLogo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppStartRunner.startCodeServer(new File(app.getCacheDir(), "codeserver"));
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // as on a device, a missing file decodes to no bitmap
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        MainNavigationActivity main = Robolectric.buildActivity(MainNavigationActivity.class).setup().get();
        ImageView logo = main.findViewById(R.id.imageView_logo);
        assertNotNull(((RoundedBitmapDrawable) logo.getDrawable()).getBitmap());
    }
}
