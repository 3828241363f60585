package com.melvilor.setting.coordsystem;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.alpha.surpro.R;
import com.melvilor.base.AngleFormat;
import com.melvilor.project.ProjectManager;

@RunWith(RobolectricTestRunner.class)
public class GeoidFilePreviewActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    static void texts(View view, List<String> out) {
        if (view instanceof TextView)
            out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts(((ViewGroup) view).getChildAt(i), out);
    }

    /** Geoid file preview: the extent of a 2 x 3 grid from 50N 0E at 1 degree spacing. */
    @Test
    public void previewShowsGridExtent() throws Exception {
        File gtx = folder.newFile("small.gtx");
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(gtx))) {
            out.writeDouble(50.0);
            out.writeDouble(0.0);
            out.writeDouble(1.0);
            out.writeDouble(1.0);
            out.writeInt(2);
            out.writeInt(3);
            for (float v : new float[] { 40f, 42f, 46f, 44f, 46f, 45f })
                out.writeFloat(v);
        }
        GeoidFilePreviewActivity activity = Robolectric.buildActivity(GeoidFilePreviewActivity.class,
                new Intent().putExtra("FilePathName", gtx.getPath())).setup().get();
        View values = activity.findViewById(R.id.valueListLayout_Value);
        for (int i = 0; i < 200 && values.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<String> shown = new ArrayList<>();
        texts(values, shown);
        AngleFormat format = ProjectManager.getInstance().getLatLonFormat();
        assertTrue(shown.toString(), shown.contains(format.formatDirected(51.0, AngleFormat.AXIS_NORTH_SOUTH)));
        assertTrue(shown.toString(), shown.contains(format.formatDirected(2.0, AngleFormat.AXIS_EAST_WEST)));
    }
}
