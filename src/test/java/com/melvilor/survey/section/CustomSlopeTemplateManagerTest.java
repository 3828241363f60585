package com.melvilor.survey.section;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.melvilor.lineroadlib.SectionNodeType;
import com.melvilor.lineroadlib.tagCrossSectionItem;
import com.melvilor.lineroadlib.tagSlopeItem;
import com.melvilor.project.ProjectManager;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CustomSlopeTemplateManagerTest {

    private static tagSlopeItem slope(SectionNodeType mode, double height, double width) {
        tagSlopeItem item = new tagSlopeItem();
        item.setMode(mode);
        item.setSlopeHeight(height);
        item.setSlopeRatio(width / Math.abs(height));
        item.setWidth(width);
        return item;
    }

    @Test
    public void templatesKeepTheirSlopesWhenSavedAndBuildTheSection() {
        new File(ProjectManager.getInstance().getConfigPath()).mkdirs();
        SlopeSectionList template = new SlopeSectionList();
        template.name = "cut";
        template.items.add(slope(SectionNodeType.TYPE_SLOPE, -1, 1.5));
        template.items.add(slope(SectionNodeType.TYPE_PLATFORM, 0, 2));
        CustomSlopeTemplateManager templates = CustomSlopeTemplateManager.getInstance();
        templates.addTemplate(template);
        templates.save();
        assertTrue(templates.load());
        SlopeSectionList loaded = templates.getTemplate(templates.size() - 1);
        assertEquals("cut", loaded.name);
        assertEquals(2, loaded.items.size());
        assertEquals(1, loaded.countSlopes());
        assertEquals(1.5, loaded.items.get(0).getWidth(), 1e-12);
        assertEquals(-1.0, loaded.items.get(0).getSlopeHeight(), 1e-12);

        // A custom section: 3 m each side 0.5 below the design height of 100, then the two slopes.
        CrossSectionTemplate section = new CrossSectionTemplate();
        section.parse("s;0;;3;-0.5;2;" + loaded.items.get(0) + ";" + loaded.items.get(1) + ";");
        assertEquals(2, section.slopes.size());
        tagCrossSectionItem item = section.buildSection(120, true, 0, 100);
        assertEquals(7, item.getSectionCount());
        assertEquals(-6.5, item.getSectionNode(0).getOffset(), 1e-12);
        assertEquals(98.5, item.getSectionNode(0).getHeight(), 1e-12);
        assertEquals(-4.5, item.getSectionNode(1).getOffset(), 1e-12);
        assertEquals(98.5, item.getSectionNode(1).getHeight(), 1e-12);
        assertEquals(4.5, item.getSectionNode(5).getOffset(), 1e-12);
        assertEquals(99.5, item.getSectionNode(4).getHeight(), 1e-12);
    }
}
