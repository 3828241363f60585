package com.melvilor.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;

import com.melvilor.base.IniFile;
import com.melvilor.base.custom.CustomMenuGridAdapter;
import com.melvilor.project.ProjectManager;
import com.melvilor.software.AboutProgramActivity;
import com.melvilor.software.settings.MenuConfigManager;
import com.melvilor.software.setting.SettingSoftwareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainMenuControllerTest {

    @Test
    public void menuItemsOpenTheirScreensAndProjectItemsWaitForAProject() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        MainMenuController controller = new MainMenuController(activity);

        controller.loadMenuItems(MenuType.MENU_TYPE_MAIN_PROJECT);
        controller.launchMenuItem(MenuType.MENU_TYPE_SOFTWARE_ABOUT);
        Intent about = shadow.getNextStartedActivity();
        assertEquals(AboutProgramActivity.class.getName(), about.getComponent().getClassName());
        assertEquals(MenuType.MENU_TYPE_SOFTWARE_ABOUT.getTitle(), about.getStringExtra("Name"));

        // the settings come back to the menu under the menu's code, and only once
        controller.launchMenuItem(MenuType.MENU_TYPE_SOFTWARE_SETTING);
        assertEquals(MenuType.MENU_TYPE_SOFTWARE_SETTING.getCode(), shadow.peekNextStartedActivityForResult().requestCode);
        assertEquals(SettingSoftwareActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertNull(shadow.getNextStartedActivity());

        // no project opened (an earlier test of this sandbox may have left one open): a data item opens nothing
        ProjectManager.getInstance().closeProject();
        controller.launchMenuItem(MenuType.MENU_TYPE_PROJECT_FILE);
        assertNull(shadow.getNextStartedActivity());

        // the whole grid (all four groups) still finds the project group's items
        controller.loadMenuItems(MenuType.MENU_TYPE_NULL);
        controller.launchMenuItem(MenuType.MENU_TYPE_SOFTWARE_ABOUT);
        assertEquals(AboutProgramActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSecondClickOnTheSameItemWithinTheWindowIsRepeated() throws Exception {
        MainMenuController controller = new MainMenuController(Robolectric.buildActivity(Activity.class).setup().get());
        assertFalse(controller.isRepeatedClick(MenuType.MENU_TYPE_SOFTWARE_ABOUT));
        Thread.sleep(5);
        assertTrue(controller.isRepeatedClick(MenuType.MENU_TYPE_SOFTWARE_ABOUT));
        assertFalse(controller.isRepeatedClick(MenuType.MENU_TYPE_PROJECT_FILE));
    }

    @Test
    public void aDraggedTileKeepsItsPlaceInItsGroupAndTheOrderIsSharedAsText() {
        MainMenuController controller = new MainMenuController(Robolectric.buildActivity(Activity.class).setup().get());
        ArrayList<MenuType> project = controller.buildProjectMenu();
        ArrayList<MenuType> tools = new ArrayList<>();
        tools.add(MenuType.MENU_TYPE_TOOLS_COORD_CONVERSION);
        tools.add(MenuType.MENU_TYPE_TOOLS_ANGLE_CONVERSION);
        CustomMenuGridAdapter adapter = controller.loadMenuItems(MenuType.MENU_TYPE_MAIN_PROJECT);
        adapter.moveItem(0, 2);

        ArrayList<MenuType> moved = new ArrayList<>(project);
        moved.add(2, moved.remove(0));
        MenuConfigManager config = MenuConfigManager.getInstance();
        assertEquals(moved, config.applyOrder(project));
        assertEquals(tools, config.applyOrder(tools));
        IniFile ini = new IniFile();
        assertTrue(ini.load(ProjectManager.getInstance().getConfigPath() + "/ConfigMenu.ini"));
        assertEquals(config.toString(), ini.getString("[MenuOrder]"));

        // a shared order is taken over; a text without menu codes is refused
        assertFalse(config.importConfig("no codes"));
        ArrayList<MenuType> reversed = new ArrayList<>(project);
        Collections.reverse(reversed);
        MenuConfigManager other = MenuConfigManager.exportConfig();
        assertTrue(config.importConfig(MenuType.joinCodes(reversed)));
        assertEquals(reversed, other.applyOrder(project));
        // the menu of later tests of this sandbox starts in its own order again
        config.saveOrder(project);
    }
}
