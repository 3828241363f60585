package com.melvilor.setting.coordsystem;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import com.alpha.surpro.R;
import com.melvilor.coordconvert.tagEllipsoidParameter;

@RunWith(RobolectricTestRunner.class)
public class EllipsoidManageActivityTest {
    /** Ellipsoid library: a user ellipsoid is added through the editor, kept, and applied; built-in ones stay. */
    @Test
    public void userEllipsoidAddedKeptAndPicked() {
        ActivityController<EllipsoidManageActivity> controller = Robolectric.buildActivity(EllipsoidManageActivity.class).setup();
        EllipsoidManageActivity library = controller.get();
        int builtIn = EllipsoidData.getInstance().getCount();

        EditEllipsoidActivity editor = Robolectric.buildActivity(EditEllipsoidActivity.class).setup().get();
        ((EditText) editor.findViewById(R.id.editText_Ellipsoid_Name)).setText("Airy 1830");
        ((EditText) editor.findViewById(R.id.editText_EllipsoidA)).setText("6377563.396");
        ((EditText) editor.findViewById(R.id.editText_EllipsoidF)).setText("299.3249646");
        editor.findViewById(R.id.button_OK).performClick();
        assertEquals(998, shadowOf(editor).getResultCode());
        library.onActivityResult(R.id.button_Add, 998, shadowOf(editor).getResultIntent());

        // a built-in ellipsoid can't be replaced or deleted
        Intent replace = new Intent().putExtra("Position", 0).putExtra("EllipsoidParam", shadowOf(editor).getResultIntent().getStringExtra("EllipsoidParam"));
        library.onActivityResult(R.id.button_Edit, 998, replace);
        EllipsoidData.getInstance().remove(0);
        assertEquals(builtIn + 1, EllipsoidData.getInstance().getCount());
        assertEquals(6378245, EllipsoidData.getInstance().get(0).getSemiMajorAxis(), 0);

        // the row is picked, then its apply hands the ellipsoid to the calling page
        GridView grid = library.findViewById(R.id.gridView_DataList);
        grid.getAdapter().getView(builtIn, null, grid).findViewById(R.id.grid_item_layout).performClick();
        grid.getAdapter().getView(builtIn, null, grid).findViewById(R.id.button_Apply).performClick();
        assertEquals(998, shadowOf(library).getResultCode());
        tagEllipsoidParameter picked = new tagEllipsoidParameter();
        picked.parseString(shadowOf(library).getResultIntent().getStringExtra("EllipsoidParameter"));
        assertEquals(6377563.396, picked.getSemiMajorAxis(), 1e-6);
        assertEquals(299.3249646, picked.getInverseFlattening(), 1e-7);

        // the library is written when the screen closes, and read back with the built-in ones
        controller.pause().stop().destroy();
        EllipsoidData stored = new EllipsoidData();
        assertEquals(builtIn + 1, stored.getCount());
        assertEquals("Airy 1830", stored.get(builtIn).getName());
    }
}
