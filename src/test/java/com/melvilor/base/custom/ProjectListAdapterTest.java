package com.melvilor.base.custom;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.melvilor.project.FileEntry;

@RunWith(RobolectricTestRunner.class)
public class ProjectListAdapterTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private FileEntry entry(String name, long modified) throws Exception {
        File file = folder.newFile(name + ".db");
        file.setLastModified(modified);
        FileEntry entry = new FileEntry();
        entry.name = name;
        entry.filePath = file.getPath();
        return entry;
    }

    @Test
    public void sortsByTimeNewestFirstOrByName() throws Exception {
        ArrayList<FileEntry> projects = new ArrayList<>();
        projects.add(entry("beta", 1000000000000L));
        projects.add(entry("Alpha", 1300000000000L));
        projects.add(entry("gamma", 1200000000000L));
        ProjectListAdapter adapter = new ProjectListAdapter(RuntimeEnvironment.getApplication(), null, projects);

        adapter.sortBy(0);
        assertEquals("Alpha", projects.get(0).name);
        assertEquals("gamma", projects.get(1).name);
        assertEquals("beta", projects.get(2).name);

        // The name order ignores case, and the list the screen holds is the one sorted.
        adapter.sortBy(1);
        assertEquals("Alpha", ((FileEntry) adapter.getItem(0)).name);
        assertEquals("beta", projects.get(1).name);
        assertEquals("gamma", projects.get(2).name);
    }
}
