package com.melvilor.setting.coordsystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import com.alpha.surpro.R;
import com.melvilor.base.custom.CoordSystemListAdapter;
import com.melvilor.base.custom.FileSelectActivity;
import com.melvilor.coordconvert.CGeoidFileConvert;
import com.melvilor.testutil.Finger;

@RunWith(RobolectricTestRunner.class)
public class GeoidGridFileManageTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A 2 x 2 GTX grid from 50N 0E at 1 degree spacing. */
    private File gtx(String name) throws IOException {
        File file = folder.newFile(name);
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeDouble(50.0);
            out.writeDouble(0.0);
            out.writeDouble(1.0);
            out.writeDouble(1.0);
            out.writeInt(2);
            out.writeInt(2);
            for (float v : new float[] { 40f, 42f, 46f, 44f })
                out.writeFloat(v);
        }
        return file;
    }

    private static void importFile(GeoidFileManageActivity activity, File file) {
        activity.onActivityResult(234, 998, new Intent().putExtra("FormatKeyId", 0).putExtra("RootPath", file.getPath()));
    }

    /** Geoid files: a GTX is registered in place, another format is converted into the geoid folder, a broken file is refused; delete removes file and entry. */
    @Test
    public void geoidFilesImportedOpenedAndDeleted() throws Exception {
        GeoidFileManageActivity activity = Robolectric.buildActivity(GeoidFileManageActivity.class).setup().get();
        int before = GeoidFileStore.getInstance().getCount();

        File inPlace = gtx("small.gtx");
        importFile(activity, inPlace);
        importFile(activity, inPlace);
        File other = gtx("model.bin");
        importFile(activity, other);
        File broken = folder.newFile("broken.gtx");
        importFile(activity, broken);
        assertEquals(before + 2, GeoidFileStore.getInstance().getCount());
        GridView grid = (GridView) activity.findViewById(R.id.gridView_DataList);
        assertEquals(before + 2, grid.getAdapter().getCount());

        CoordSystemChoice converted = GeoidFileStore.getInstance().getItem(before + 1);
        assertEquals("model", converted.displayName);
        assertEquals("@/model.ggf", converted.rawName);
        CGeoidFileConvert model = new CGeoidFileConvert();
        assertTrue(model.loadFile(converted.getResolvedName()));
        double[] height = new double[1];
        assertEquals(0, model.getGeoidHeight(0, 50.5, 0.5, height));
        assertEquals(43, height[0], 1e-6);

        // picking a file returns its path to the grid page
        activity.openItem(before);
        assertEquals(998, shadowOf(activity).getResultCode());
        assertEquals(inPlace.getPath(), shadowOf(activity).getResultIntent().getStringExtra("RootPath"));

        // the converted copy is deleted with its entry; the list is kept
        GeoidFileManageActivity again = Robolectric.buildActivity(GeoidFileManageActivity.class).setup().get();
        ((CoordSystemListAdapter) ((GridView) again.findViewById(R.id.gridView_DataList)).getAdapter()).setSelectedPosition(before + 1);
        again.onItemDelete();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
        assertFalse(new File(converted.getResolvedName()).exists());
        assertNull(GeoidFileStore.getInstance().find(converted.getResolvedName()));
        again.finish();
        GeoidFileStore.getInstance().reload();
        assertEquals(before + 1, GeoidFileStore.getInstance().getCount());
        assertEquals(inPlace.getPath(), GeoidFileStore.getInstance().getItem(before).getResolvedName());
    }

    /** A 2 x 2 NTv2 grid (little-endian) from 50N to 51N, 1W to 0E, shifts in arc seconds. */
    private File ntv2(String name) throws IOException {
        ByteBuffer buf = ByteBuffer.allocate(22 * 16 + 4 * 16).order(ByteOrder.LITTLE_ENDIAN);
        buf.put("NUM_OREC".getBytes(StandardCharsets.US_ASCII)).putInt(11);
        double[] sub = { 50 * 3600, 51 * 3600, 0, 3600, 3600, 3600 };
        for (int i = 0; i < sub.length; i++)
            buf.putDouble(11 * 16 + (4 + i) * 16 + 8, sub[i]);
        for (int node = 0; node < 4; node++) {
            buf.putFloat(22 * 16 + node * 16, 0.1f * (node + 1));
            buf.putFloat(22 * 16 + node * 16 + 4, -0.2f);
        }
        File file = folder.newFile(name);
        Files.write(file.toPath(), buf.array());
        return file;
    }

    /** Horizontal grid files: an NTv2 file is registered and picked, a broken one is refused. */
    @Test
    public void gridFilesImportedAndPicked() throws Exception {
        GridFileManageActivity activity = Robolectric.buildActivity(GridFileManageActivity.class).setup().get();
        int before = GridFileStore.getInstance().getCount();
        File grid = ntv2("shift.gsb");
        activity.onActivityResult(234, 998, new Intent().putExtra("FormatKeyId", 0).putExtra("RootPath", grid.getPath()));
        activity.onActivityResult(234, 998, new Intent().putExtra("FormatKeyId", 0).putExtra("RootPath", folder.newFile("broken.gsb").getPath()));
        assertEquals(before + 1, GridFileStore.getInstance().getCount());
        assertEquals("shift", GridFileStore.getInstance().getItem(before).displayName);

        activity.openItem(before);
        assertEquals(998, shadowOf(activity).getResultCode());
        assertEquals(grid.getPath(), shadowOf(activity).getResultIntent().getStringExtra("RootPath"));
        GridFileStore.getInstance().reload();
        assertEquals(before + 1, GridFileStore.getInstance().getCount());
    }

    /** Creating a grid file: a finger on the east and the north file path opens the file picker for each. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void gridFileCreatePathsOpenTheFilePicker() {
        GridFileCreateActivity activity = Robolectric.buildActivity(GridFileCreateActivity.class, new Intent()).setup().get();
        View window = activity.getWindow().getDecorView();

        Finger.tap(window, activity.findViewById(R.id.textView_EastFilePath));
        ShadowActivity.IntentForResult east = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("the east file path opens a picker", east);
        assertEquals(FileSelectActivity.class.getName(), east.intent.getComponent().getClassName());
        assertEquals(2163, east.requestCode);

        Finger.tap(window, activity.findViewById(R.id.textView_NorthFilePath));
        assertEquals(2235, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }
}
