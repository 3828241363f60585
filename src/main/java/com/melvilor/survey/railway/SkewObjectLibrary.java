package com.melvilor.survey.railway;

import com.melvilor.project.ProjectManager;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * The skew objects of the project, one a line in SkewObjectLibrary.txt of the project config
 * folder.
 */
public class SkewObjectLibrary {
  private static SkewObjectLibrary instance = null;
  private final ArrayList<SkewObject> objects = new ArrayList<>();

  public static SkewObjectLibrary getInstance() {
    if (instance == null) {
      instance = new SkewObjectLibrary();
      instance.load();
    }
    return instance;
  }

  private static String path() {
    return ProjectManager.getInstance().getProjectConfigPath() + "/SkewObjectLibrary.txt";
  }

  public int getCount() {
    return objects.size();
  }

  public SkewObject getObject(int index) {
    return objects.get(index);
  }

  public void addObject(SkewObject object) {
    objects.add(object);
    save();
  }

  public void setObject(int index, SkewObject object) {
    objects.set(index, object);
    save();
  }

  public void removeObject(int index) {
    if (index >= 0 && index < objects.size()) {
      objects.remove(index);
      save();
    }
  }

  public boolean load() {
    objects.clear();
    try (BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(path()), StandardCharsets.UTF_8))) {
      String line;
      while ((line = r.readLine()) != null) {
        if (!line.trim().isEmpty()) {
          SkewObject object = new SkewObject();
          object.parse(line);
          objects.add(object);
        }
      }
      return true;
    } catch (IOException e) {
      return false;
    }
  }

  public boolean save() {
    try (PrintWriter w = new PrintWriter(new OutputStreamWriter(new FileOutputStream(path()), StandardCharsets.UTF_8))) {
      for (SkewObject object : objects) {
        w.println(object.toString());
      }
      return !w.checkError();
    } catch (IOException e) {
      return false;
    }
  }
}
