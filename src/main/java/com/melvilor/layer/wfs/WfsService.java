package com.melvilor.layer.wfs;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A WFS server address split into its base and query parameters (keys upper-cased; the server's
 * own ones such as a key or an output format are kept in every request), the requests built from
 * it and the feature types its capabilities list.
 */
public class WfsService {

    private static final String[] REQUEST_KEYS = {"SERVICE", "VERSION", "REQUEST", "TYPENAME", "MAXFEATURES"};

    private String baseUrl = "";
    private final Map<String, String> params = new LinkedHashMap<>();
    private final ArrayList<WfsFeatureType> layers = new ArrayList<>();

    public void parseUrl(String url) {
        params.clear();
        int index = url.indexOf('?');
        baseUrl = index < 0 ? url : url.substring(0, index);
        if (index < 0) {
            return;
        }
        for (String pair : url.substring(index + 1).split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = (eq < 0 ? pair : pair.substring(0, eq)).toUpperCase(Locale.ROOT);
            params.put(key, eq < 0 ? "" : pair.substring(eq + 1));
        }
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /** The value of a query parameter (key in any case), or "" when it is absent. */
    public String getParam(String key) {
        String value = params.get(key.toUpperCase(Locale.ROOT));
        return value == null ? "" : value;
    }

    private StringBuilder buildUrl(String request) {
        StringBuilder builder = new StringBuilder(baseUrl);
        builder.append('?');
        for (Map.Entry<String, String> entry : params.entrySet()) {
            boolean requestKey = false;
            for (String key : REQUEST_KEYS) {
                requestKey |= key.equals(entry.getKey());
            }
            if (!requestKey) {
                builder.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
            }
        }
        String version = getParam("VERSION");
        builder.append("SERVICE=WFS&VERSION=").append(version.isEmpty() ? "1.1.0" : version);
        builder.append("&REQUEST=").append(request);
        return builder;
    }

    public String getCapabilitiesUrl() {
        return buildUrl("GetCapabilities").toString();
    }

    /** The GetFeature request for the comma-separated type names; at most maxFeatures when above 0. */
    public String getFeatureUrl(String typeNames, int maxFeatures) {
        StringBuilder builder = buildUrl("GetFeature");
        builder.append("&TYPENAME=").append(typeNames);
        if (maxFeatures > 0) {
            builder.append("&MAXFEATURES=").append(maxFeatures);
        }
        return builder.toString();
    }

    /** Reads the FeatureType entries (Name, Title) of a capabilities document. */
    public void parseCapabilities(InputStream inputStream) throws XmlPullParserException, IOException {
        layers.clear();
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        parser.setInput(inputStream, null);
        WfsFeatureType current = null;
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            String tag = parser.getName();
            if (tag != null && tag.indexOf(':') >= 0) {
                tag = tag.substring(tag.indexOf(':') + 1);
            }
            if (eventType == XmlPullParser.START_TAG) {
                if ("FeatureType".equals(tag)) {
                    current = new WfsFeatureType();
                } else if (current != null && "Name".equals(tag)) {
                    current.setName(parser.nextText().trim());
                } else if (current != null && "Title".equals(tag)) {
                    current.setTitle(parser.nextText().trim());
                }
            } else if (eventType == XmlPullParser.END_TAG && "FeatureType".equals(tag) && current != null) {
                if (!current.getName().isEmpty()) {
                    layers.add(current);
                }
                current = null;
            }
            eventType = parser.next();
        }
    }

    public List<WfsFeatureType> getLayers() {
        return layers;
    }

    public List<WfsFeatureType> getLayersByTitle(String title) {
        ArrayList<WfsFeatureType> result = new ArrayList<>();
        for (WfsFeatureType type : layers) {
            if (type.getTitle().equals(title)) {
                result.add(type);
            }
        }
        return result;
    }
}
