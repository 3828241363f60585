package com.melvilor.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.cloud.FunctionType;
import com.melvilor.cloud.ImportShareDataActivity;
import com.melvilor.cloud.ShareDataUploadActivity;
import com.melvilor.software.settings.MenuConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MainMenuEditTest {

    private static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static String title(View tile) {
        if (tile instanceof TextView) {
            return ((TextView) tile).getText().toString();
        }
        for (int i = 0; tile instanceof ViewGroup && i < ((ViewGroup) tile).getChildCount(); i++) {
            String text = title(((ViewGroup) tile).getChildAt(i));
            if (!text.isEmpty()) {
                return text;
            }
        }
        return "";
    }

    @Test
    public void aLongPressEditsTheMenuBackLeavesEditingThenAsksBeforeExit() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppStartRunner.startCodeServer(new File(app.getCacheDir(), "codeserver"));
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        MainNavigationActivity main = Robolectric.buildActivity(MainNavigationActivity.class).setup().get();
        AppStartRunner.run(4);
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        RecyclerView menu = main.findViewById(R.id.gridView_Menu);
        menu.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        menu.layout(0, 0, 720, 1000);
        assertEquals(View.VISIBLE, main.findViewById(R.id.button_Exit).getVisibility());

        // a long press on a tile starts editing (tiles are dragged into their order)
        assertTrue(menu.getChildAt(0).performLongClick());
        assertEquals(View.GONE, main.findViewById(R.id.button_Exit).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.button_MenuBack).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.linearLayout_Display).getVisibility());
        // while editing a long press on the grid does not offer to share the menu
        main.onLongPress(null);
        assertNull(shownDialog());

        // back ends editing
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(View.VISIBLE, main.findViewById(R.id.button_Exit).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.button_MenuBack).getVisibility());

        // a long press on the grid shares the menu order
        main.onLongPress(null);
        shownDialog().findViewById(R.id.dialog_button_ok).performClick();
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(ShareDataUploadActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(FunctionType.TYPE_FUNCTION_MENU_CONFIG.getCode(), share.getIntExtra("ShareFunctionType", -1));
        assertEquals(MenuConfigManager.exportConfig().toString(), share.getStringExtra("ShareContent"));

        // an order shared by another pad, opened from its share code or QR code, is taken over by the menu
        ArrayList<MenuType> reversed = new MainMenuController(main).buildProjectMenu();
        Collections.reverse(reversed);
        int code = FunctionType.TYPE_FUNCTION_MENU_CONFIG.getCode();
        AppHelper.startActivityForResult(new Intent(main, ImportShareDataActivity.class).putExtra("ShareFunctionType", code)
                .putExtra("DataContent", MenuType.joinCodes(reversed)), code);
        ShadowActivity.IntentForResult importing;
        do {
            importing = shadowOf(main).getNextStartedActivityForResult();
        } while (importing.requestCode != code);
        ImportShareDataActivity screen = Robolectric.buildActivity(ImportShareDataActivity.class, importing.intent).setup().get();
        screen.findViewById(R.id.button_Import).performClick();
        assertTrue(screen.isFinishing());
        shadowOf(main).receiveResult(importing.intent, shadowOf(screen).getResultCode(), null);
        main.findViewById(R.id.radioButton_Device).performClick();
        main.findViewById(R.id.radioButton_Project).performClick();
        AppStartRunner.run(1);
        menu.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        menu.layout(0, 0, 720, 1000);
        assertEquals(reversed.get(0).getTitle(), title(menu.getChildAt(0)));

        // back out of the menu, and the exit button, ask first; "no" keeps the app running
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        shownDialog().findViewById(R.id.dialog_button_cancel).performClick();
        assertNull(shownDialog());
        main.findViewById(R.id.button_Exit).performClick();
        shownDialog().findViewById(R.id.dialog_button_cancel).performClick();
        assertNull(shownDialog());
        assertFalse(main.isFinishing());
    }
}
