package com.melvilor.software.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.alpha.surpro.R;
import com.melvilor.base.LanguageType;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.software.CustomFunctionEntityManageActivity;
import com.melvilor.software.CustomFunctionManageActivity;
import com.melvilor.software.CustomFunctionStore;
import com.melvilor.software.ProjectFile;
import com.melvilor.software.settings.SystemConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingPagesTest {

    private static View page(SettingSoftwareActivity activity, Class<?> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError(type.getSimpleName());
    }

    @Test
    public void languageAndDisplayChoicesAreSavedOnOk() {
        SystemConfig config = SystemConfig.getInstance();
        LanguageType language = config.getLanguageType();
        int background = config.getBackgroundColor();
        boolean northFirst = config.isDisplayNorthFirst();
        boolean name = config.isDisplayMapName();
        try {
            SettingSoftwareActivity activity = Robolectric.buildActivity(SettingSoftwareActivity.class).setup().get();
            View system = page(activity, SettingSystemFragment.class);
            CustomTextViewLayoutSelect languages = system.findViewById(R.id.layoutSelect_Language_Type);
            // the brand in force is no overseas build: the language is offered
            assertEquals(View.VISIBLE, languages.getVisibility());
            languages.selectById(LanguageType.LANGUAGE_TYPE_ENGLISH.getCode());

            View display = page(activity, SettingDisplayFragment.class);
            ((CustomTextViewLayoutSelect) display.findViewById(R.id.linearLayout_BackgroundColor)).selectById(1);
            ((CustomTextViewLayoutSelect) display.findViewById(R.id.linearLayout_DisplayOrder)).selectById(1);
            ((CheckBox) display.findViewById(R.id.checkButton_DisplayName)).setChecked(!name);
            activity.findViewById(R.id.button_OK).performClick();
            assertTrue(activity.isFinishing());

            config.loadConfig();
            assertEquals(LanguageType.LANGUAGE_TYPE_ENGLISH, config.getLanguageType());
            assertEquals(Color.GRAY, config.getBackgroundColor());
            assertFalse(config.isDisplayNorthFirst());
            assertEquals(!name, config.isDisplayMapName());
        } finally {
            config.setLanguageType(language);
            config.setBackgroundColor(background);
            config.setDisplayNorthFirst(northFirst);
            config.setDisplayMapName(name);
            config.saveConfig();
        }
    }

    @Test
    public void aShortcutTakesTheKeyPressedInTheEditorAndIsSavedOnOk() {
        ShortcutManager shortcuts = ShortcutManager.getInstance();
        int count = shortcuts.getCount();
        SettingSoftwareActivity activity = Robolectric.buildActivity(SettingSoftwareActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewPager_Fragment);
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        // the shortcuts page is the last tab
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_Add).getVisibility());
        activity.findViewById(R.id.button_Add).performClick();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult add = shadow.getNextStartedActivityForResult();
        assertEquals(EditShortCutsActivity.class.getName(), add.intent.getComponent().getClassName());
        assertEquals(194, add.requestCode & 0xFFFF);

        EditShortCutsActivity editor = Robolectric.buildActivity(EditShortCutsActivity.class, add.intent).setup().get();
        // no key chosen yet: OK does nothing
        editor.findViewById(R.id.button_OK).performClick();
        assertFalse(editor.isFinishing());
        assertTrue(editor.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        editor.findViewById(R.id.button_OK).performClick();
        assertTrue(editor.isFinishing());
        ShadowActivity editorShadow = shadowOf(editor);
        assertEquals(998, editorShadow.getResultCode());
        int function = editorShadow.getResultIntent().getIntExtra("FunctionType", -1);
        assertEquals(add.intent.getStringExtra("ValidSelectFunction").split(",")[0], String.valueOf(function));

        shadow.receiveResult(add.intent, 998, editorShadow.getResultIntent());
        activity.findViewById(R.id.button_OK).performClick();
        try {
            assertTrue(shortcuts.loadConfig());
            assertEquals(count + 1, shortcuts.getCount());
            ShortcutItem added = shortcuts.getShortcut(count);
            assertEquals(KeyEvent.KEYCODE_VOLUME_UP, added.key);
            assertEquals(function, added.function.getId());
        } finally {
            shortcuts.loadConfig();
            ShortcutItem[] kept = new ShortcutItem[count];
            for (int i = 0; i < count; i++) {
                kept[i] = shortcuts.getShortcut(i);
            }
            shortcuts.clear();
            for (ShortcutItem item : kept) {
                shortcuts.addShortcut(item);
            }
            shortcuts.saveConfig();
        }
    }

    @Test
    public void okWithoutOpeningTheShortcutsTabKeepsTheShortcuts() {
        ShortcutManager shortcuts = ShortcutManager.getInstance();
        shortcuts.loadConfig();
        ShortcutItem[] kept = new ShortcutItem[shortcuts.getCount()];
        for (int i = 0; i < kept.length; i++) {
            kept[i] = shortcuts.getShortcut(i);
        }
        ShortcutItem item = new ShortcutItem();
        item.function = com.melvilor.survey.display.FunctionType.FUNCTION_TYPE_POINT_SURVEY;
        item.key = KeyEvent.KEYCODE_VOLUME_DOWN;
        shortcuts.addShortcut(item);
        shortcuts.saveConfig();
        int count = shortcuts.getCount();
        try {
            SettingSoftwareActivity activity = Robolectric.buildActivity(SettingSoftwareActivity.class).setup().get();
            activity.findViewById(R.id.button_OK).performClick();
            assertTrue(activity.isFinishing());
            assertTrue(shortcuts.loadConfig());
            assertEquals(count, shortcuts.getCount());
        } finally {
            shortcuts.clear();
            for (ShortcutItem keptItem : kept) {
                shortcuts.addShortcut(keptItem);
            }
            shortcuts.saveConfig();
        }
    }

    @Test
    public void aCustomFunctionNeedsANameAndAnEntityAndAFreeName() {
        CustomFunctionStore store = CustomFunctionStore.getInstance();
        int count = store.getCount();
        CustomFunctionManageActivity manage = Robolectric.buildActivity(CustomFunctionManageActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(manage);
        manage.findViewById(R.id.button_Add).performClick();
        ShadowActivity.IntentForResult add = shadow.getNextStartedActivityForResult();
        assertEquals(CustomFunctionEntityManageActivity.class.getName(), add.intent.getComponent().getClassName());

        CustomFunctionEntityManageActivity editor = Robolectric.buildActivity(CustomFunctionEntityManageActivity.class, add.intent).setup().get();
        ShadowActivity editorShadow = shadowOf(editor);
        ShadowToast.reset();
        editor.findViewById(R.id.button_OK).performClick();
        assertEquals(editor.getString(R.string.string_prompt_input_name_null), ShadowToast.getTextOfLatestToast());
        ((TextView) editor.findViewById(R.id.editText_Name)).setText("Fence line");
        editor.findViewById(R.id.button_OK).performClick();
        assertEquals(editor.getString(R.string.string_prompt_input_can_not_none), ShadowToast.getTextOfLatestToast());

        // an entity as the entity editor returns it
        editor.findViewById(R.id.button_Add).performClick();
        ShadowActivity.IntentForResult entity = editorShadow.getNextStartedActivityForResult();
        editorShadow.receiveResult(entity.intent, 998, new Intent().putExtra("Name", "Post").putExtra("Note", "wooden")
                .putExtra("Label1", 0).putExtra("Label2", 1));
        editor.findViewById(R.id.button_OK).performClick();
        assertTrue(editor.isFinishing());
        assertEquals(998, editorShadow.getResultCode());

        shadow.receiveResult(add.intent, 998, editorShadow.getResultIntent());
        assertNull(CustomFunctionEntityManageActivity.pendingFunctionBytes);
        try {
            assertEquals(count + 1, store.getCount());
            ProjectFile made = store.getFunction(count);
            assertEquals("Fence line", made.description);
            assertEquals(1, made.getEntityCount());
            assertEquals("Post", made.getEntity(0).getName());

            // a second function of the same name is refused
            manage.findViewById(R.id.button_Add).performClick();
            CustomFunctionEntityManageActivity second = Robolectric.buildActivity(CustomFunctionEntityManageActivity.class,
                    shadow.getNextStartedActivityForResult().intent).setup().get();
            ((TextView) second.findViewById(R.id.editText_Name)).setText("Fence line");
            second.findViewById(R.id.button_Add).performClick();
            ShadowActivity.IntentForResult secondEntity = shadowOf(second).getNextStartedActivityForResult();
            shadowOf(second).receiveResult(secondEntity.intent, 998, new Intent().putExtra("Name", "Gate"));
            second.findViewById(R.id.button_OK).performClick();
            assertEquals(second.getString(R.string.string_function_name_existed), ShadowToast.getTextOfLatestToast());
            assertFalse(second.isFinishing());
        } finally {
            CustomFunctionEntityManageActivity.pendingFunctionBytes = null;
            while (store.getCount() > count) {
                store.removeFunction(store.getCount() - 1);
            }
        }
    }
}
