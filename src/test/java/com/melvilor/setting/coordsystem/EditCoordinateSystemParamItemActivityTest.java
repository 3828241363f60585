package com.melvilor.setting.coordsystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.alpha.surpro.R;
import com.melvilor.base.widget.CustomAngleEditTextLayout;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.coordconvert.CCoordinateSystemManage;
import com.melvilor.coordconvert.DatumType;
import com.melvilor.coordconvert.HorizontalTransformType;
import com.melvilor.coordconvert.ProjectType;
import com.melvilor.coordconvert.VerticalTransformType;
import com.melvilor.coordconvert.tagCorrectParameter;
import com.melvilor.coordconvert.tagCoordinateSystemParameter;
import com.melvilor.coordconvert.tagDatumTransformParameter;
import com.melvilor.coordconvert.tagHorizontalTransformParameter;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.coordconvert.tagVerticalTransformParameter;
import com.melvilor.project.ProjectManageActivity;
import com.melvilor.project.ProjectManager;

@RunWith(RobolectricTestRunner.class)
public class EditCoordinateSystemParamItemActivityTest {
    private static final String BNG = "OSGB36,UK,;Airy 1830,6377563.396,299.3249646;121,-2,-100000,400000,0.9996012717,0,49,0,0,0,0,0;"
            + "0,0,0,0,0,0,0,0,0,0,0;0,0,0,0,0,0,0,;0,0,0,0,0,0,0,0,0,0,;0,0,0;0,2000,0,0,0,0;;";

    private static tagCoordinateSystemParameter bng() {
        tagCoordinateSystemParameter system = new tagCoordinateSystemParameter();
        assertTrue(system.fromString(BNG));
        return system;
    }

    private static String createProject(String name, tagCoordinateSystemParameter system) {
        ProjectManager manager = ProjectManager.getInstance();
        new File(manager.getProjectsPath()).mkdirs();
        Robolectric.buildActivity(ProjectManageActivity.class).setup();
        assertTrue(manager.createProject(manager.getProjectsPath(), name, "", "", "2026-01-02 03:04:05", SystemType.SYSTEM_TYPE_LOCAL, system));
        return manager.getProjectPath() + "/coordparam.sys";
    }

    /** Projection page of the project's system: the edited meridian is saved into coordparam.sys and read back on open. */
    @Test
    public void projectionEditedSavedAndReadBack() throws Exception {
        String path = createProject("Pages", bng());
        EditCoordinateSystemParamItemActivity activity = Robolectric.buildActivity(EditCoordinateSystemParamItemActivity.class,
                new Intent().putExtra("EditProjectParameter", true).putExtra("FragmentType", 1)
                        .putExtra("ProjectParameter", CoordSystemManager2.getInstance().getProjectParameter().toString())).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((CustomAngleEditTextLayout) activity.findViewById(R.id.editText_CentralMeridian)).setValue(-3);
        activity.findViewById(R.id.button_OK).performClick();
        for (int i = 0; i < 300 && !activity.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(100, shadowOf(activity).getResultCode());

        CCoordinateSystemManage file = new CCoordinateSystemManage();
        assertTrue(file.loadFile(path));
        assertEquals(-3, file.getCoordinateSystemParameter().getProjectParameter().getCentralMeridian(), 1e-9);
        assertEquals(400000, file.getCoordinateSystemParameter().getProjectParameter().getFalseEasting(), 1e-6);
        CoordSystemManager2.getInstance().setSystemType(SystemType.SYSTEM_TYPE_LOCAL);
        assertEquals(-3, CoordSystemManager2.getInstance().getProjectParameter().getCentralMeridian(), 1e-9);
    }

    /** Projection page: UTM chosen over a system whose hidden scale, false origin and origin latitude are not UTM's. */
    @Test
    public void utmConvertsWithItsOwnNumbers() throws Exception {
        // British National Grid's projection numbers on WGS84
        tagCoordinateSystemParameter system = new tagCoordinateSystemParameter();
        assertTrue(system.fromString(BNG.replace("Airy 1830,6377563.396,299.3249646", "WGS84,6378137,298.257223563")));
        createProject("Utm", system);
        EditCoordinateSystemParamItemActivity activity = Robolectric.buildActivity(EditCoordinateSystemParamItemActivity.class,
                new Intent().putExtra("EditProjectParameter", true).putExtra("FragmentType", 1)
                        .putExtra("ProjectParameter", CoordSystemManager2.getInstance().getProjectParameter().toString())).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((CustomTextViewLayoutSelect) activity.findViewById(R.id.viewLayoutSelect_Project_Type)).selectById(ProjectType.PRJ_UTM.getValue());
        // zone 50, central meridian 117
        ((CustomTextViewLayoutSelect) activity.findViewById(R.id.layoutSelect_CentralMeridian)).selectById(117);
        activity.findViewById(R.id.button_OK).performClick();
        for (int i = 0; i < 300 && !activity.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());

        // Snyder's series (Map Projections, 8-9/8-10) on WGS84 with k0 0.9996, false easting
        // 500000, origin on the equator about 117E, for 30.5N 114.3E: N 3377291.909, E 240859.736
        tagNEhCoord neh = CoordSystemManager2.getInstance().blhToNeh(30.5, 114.3, 0);
        assertEquals(3377291.909, neh.getNorth(), 0.01);
        assertEquals(240859.736, neh.getEast(), 0.01);
    }

    /** Datum, horizontal, vertical and correction pages: the edited values go back to the calling page under result 998. */
    @Test
    public void datumAndCorrectionPagesReturnEdits() {
        tagDatumTransformParameter datum = new tagDatumTransformParameter();
        datum.setType(DatumType.TYPE_DATUM_BURSA);
        datum.setDx(-446.448);
        EditCoordinateSystemParamItemActivity page = Robolectric.buildActivity(EditCoordinateSystemParamItemActivity.class,
                new Intent().putExtra("FragmentType", 2).putExtra("DatumTransformParameter", datum.toString())).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) page.findViewById(R.id.editText_Dy)).setText("125.157");
        ((EditText) page.findViewById(R.id.editText_Rz)).setText("-0.8421");
        page.findViewById(R.id.button_OK).performClick();
        assertEquals(998, shadowOf(page).getResultCode());
        tagDatumTransformParameter edited = new tagDatumTransformParameter();
        edited.parseString(shadowOf(page).getResultIntent().getStringExtra("DatumTransformParameter"));
        assertEquals(DatumType.TYPE_DATUM_BURSA, edited.getType());
        assertEquals(-446.448, edited.getDx(), 1e-9);
        assertEquals(125.157, edited.getDy(), 1e-9);
        assertEquals(-0.8421 / 3600, edited.getRz(), 1e-12);

        tagHorizontalTransformParameter horizontal = new tagHorizontalTransformParameter();
        horizontal.setType(HorizontalTransformType.TYPE_HORIZONTAL_FOUR);
        horizontal.setScale(1);
        page = Robolectric.buildActivity(EditCoordinateSystemParamItemActivity.class,
                new Intent().putExtra("FragmentType", 3).putExtra("HorizontalTransformParameter", horizontal.toString())).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) page.findViewById(R.id.editText_Cx)).setText("100");
        ((EditText) page.findViewById(R.id.editText_K)).setText("1.0002");
        page.findViewById(R.id.button_OK).performClick();
        assertEquals(998, shadowOf(page).getResultCode());
        tagHorizontalTransformParameter four = new tagHorizontalTransformParameter();
        four.parseString(shadowOf(page).getResultIntent().getStringExtra("HorizontalTransformParameter"));
        assertEquals(HorizontalTransformType.TYPE_HORIZONTAL_FOUR, four.getType());
        assertEquals(100, four.getNorthOffset(), 1e-6);
        assertEquals(1.0002, four.getScale(), 1e-12);

        tagVerticalTransformParameter vertical = new tagVerticalTransformParameter();
        vertical.setMode(VerticalTransformType.TYPE_VERTUCAL_FIX_HEIGHT);
        page = Robolectric.buildActivity(EditCoordinateSystemParamItemActivity.class,
                new Intent().putExtra("FragmentType", 4).putExtra("VerticalTransformParameter", vertical.toString())).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) page.findViewById(R.id.editText_A0)).setText("-1.5");
        page.findViewById(R.id.button_OK).performClick();
        assertEquals(998, shadowOf(page).getResultCode());
        tagVerticalTransformParameter fixed = new tagVerticalTransformParameter();
        fixed.parseString(shadowOf(page).getResultIntent().getStringExtra("VerticalTransformParameter"));
        assertEquals(VerticalTransformType.TYPE_VERTUCAL_FIX_HEIGHT, fixed.getMode());
        assertEquals(-1.5, fixed.getHeightFit().getA0(), 1e-9);

        tagCorrectParameter correct = new tagCorrectParameter();
        correct.setNorth(0.3);
        page = Robolectric.buildActivity(EditCoordinateSystemParamItemActivity.class,
                new Intent().putExtra("FragmentType", 5).putExtra("CorrectParameter", correct.toString())).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) page.findViewById(R.id.editText_Height)).setText("-0.25");
        page.findViewById(R.id.button_OK).performClick();
        assertEquals(998, shadowOf(page).getResultCode());
        tagCorrectParameter back = new tagCorrectParameter();
        back.parseString(shadowOf(page).getResultIntent().getStringExtra("CorrectParameter"));
        assertEquals(0.3, back.getNorth(), 1e-6);
        assertEquals(-0.25, back.getHeight(), 1e-6);
    }

    /** An encrypted project system stays closed without its password, device and date; the next project is not encrypted by it. */
    @Test
    public void encryptedProjectSystemRefused() {
        String path = createProject("Locked", bng());
        CCoordinateSystemManage writer = new CCoordinateSystemManage();
        writer.setParameter(bng());
        writer.setEncrypt(true);
        writer.setLimitDate(2026, 6, 30);
        writer.setPassword("secret");
        writer.setDeviceList("SN001");
        assertTrue(writer.save(path));

        CoordSystemManager2 manager = CoordSystemManager2.getInstance();
        assertFalse(ProjectManager.getInstance().isCoordSystemValid("wrong"));
        manager.setSystemType(SystemType.SYSTEM_TYPE_LOCAL);
        assertFalse("OSGB36".equals(manager.getName()));
        assertTrue(ProjectManager.getInstance().isCoordSystemValid("secret"));
        assertEquals("OSGB36", manager.getName());
        assertFalse(manager.isDeviceAllowed());
        assertTrue(manager.checkDate(2026, 6, 30));
        assertFalse(manager.checkDate(2026, 7, 1));

        String next = createProject("Open", bng());
        CCoordinateSystemManage plain = new CCoordinateSystemManage();
        assertTrue(plain.loadFile(next));
        assertFalse(plain.isEncrypt());
    }
}
