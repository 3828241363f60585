package com.melvilor.layer.wms;

import com.melvilor.project.ProjectManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * The saved map-server configurations, kept as a JSON list in Config/ConfigWmsLayer.json. The same
 * text is what a shared list carries.
 */
public class WmsLayerManager {

    private static WmsLayerManager instance = null;

    public static WmsLayerManager getInstance() {
        if (instance == null) {
            instance = new WmsLayerManager();
            instance.load();
        }
        return instance;
    }

    private final ArrayList<WmsLayerConfig> configs = new ArrayList<>();

    private String getFilePath() {
        return ProjectManager.getInstance().getConfigPath() + "/ConfigWmsLayer.json";
    }

    public int size() {
        return configs.size();
    }

    /** The config at the index, or null outside the list. */
    public WmsLayerConfig get(int index) {
        if (index < 0 || index >= configs.size()) {
            return null;
        }
        return configs.get(index);
    }

    public void add(WmsLayerConfig config) {
        configs.add(config);
    }

    public void removeAt(int index) {
        if (index >= 0 && index < configs.size()) {
            configs.remove(index);
        }
    }

    public String toText() {
        JSONArray array = new JSONArray();
        try {
            for (WmsLayerConfig config : configs) {
                JSONObject object = new JSONObject();
                object.put("name", config.name);
                object.put("remark", config.remark);
                object.put("baseUrl", config.baseUrl);
                object.put("configUrl", config.configUrl);
                object.put("enabled", config.enabled);
                object.put("selected", config.selected);
                array.put(object);
            }
        } catch (JSONException e) {
            return "[]";
        }
        return array.toString();
    }

    /** Adds the configs of a list's text; false when the text is not such a list. */
    public boolean importFromText(String text) {
        if (text == null || text.trim().isEmpty()) {
            return false;
        }
        try {
            JSONArray array = new JSONArray(text.trim());
            ArrayList<WmsLayerConfig> parsed = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                WmsLayerConfig config = new WmsLayerConfig();
                config.name = object.optString("name", "");
                config.remark = object.optString("remark", "");
                config.baseUrl = object.optString("baseUrl", "");
                config.configUrl = object.optString("configUrl", "");
                config.enabled = object.optBoolean("enabled", true);
                config.selected = object.optBoolean("selected", false);
                parsed.add(config);
            }
            configs.addAll(parsed);
        } catch (JSONException e) {
            return false;
        }
        return true;
    }

    private void load() {
        try (InputStream is = new FileInputStream(getFilePath())) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = is.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            importFromText(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } catch (IOException e) {
        }
    }

    public boolean saveToFile(String filePath) {
        try (OutputStream os = new FileOutputStream(filePath)) {
            os.write(toText().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    public boolean save() {
        return saveToFile(getFilePath());
    }
}
