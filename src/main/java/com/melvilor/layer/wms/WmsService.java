/*
 * Models one WMS endpoint. It splits a user-entered URL into a base address, query parameters and
 * a protocol version, builds GetCapabilities and GetMap request URLs from them, and parses a
 * capabilities XML reply into a layer list and a GetMap address. buildCapabilitiesUrl needs the
 * baseUrl that parseUrl sets. buildGetMapUrl uses mapUrl once parseCapabilities has set it, and
 * parseUrl resets mapUrl to empty. GetMap URLs end in "&BBOX=", so the caller appends the string
 * from a TileBboxProjection formatter to finish each tile request.
 */
package com.melvilor.layer.wms;

import android.util.Log;

import com.melvilor.base.TextUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class WmsService {



    /**
     * The recognised protocol versions. parseUrl accepts only these exact strings, and with 1.3.0
     * TileBboxProjection.forCrs swaps the EPSG:4326 axes.
     */
    public static String VERSION_1_0_0 = "1.0.0";
    public static String VERSION_1_1_0 = "1.1.0";
    public static String VERSION_1_1_1 = "1.1.1";
    public static String VERSION_1_3_0 = "1.3.0";

    private String serviceName = "Default";
    private String baseUrl = "";
    /**
     * The GetMap address taken from the capabilities document; when it is empty, buildGetMapUrl
     * falls back to baseUrl.
     */
    private String mapUrl = "";

    private Map<String, String> customParams = new HashMap<>(); // 存储自定义参数
    /**
     * Stays 1.3.0 until parseUrl finds a version parameter with a known value.
     */
    private String version = VERSION_1_3_0;
    private ArrayList<WmsLayer> layers = new ArrayList<>();

    /**
     * Upper-cased keys that appendCustomParams never copies from the user URL; standardKeys and
     * featureInfoKeys extend this filter.
     */
    private Set<String> reservedKeys = new HashSet<>();

    public WmsService() {
        reservedKeys.add("service".toUpperCase());
        reservedKeys.add("version".toUpperCase());
        reservedKeys.add("request".toUpperCase());
        reservedKeys.add("namespace".toUpperCase());
        reservedKeys.add("format".toUpperCase());
        reservedKeys.add("rootLayer".toUpperCase());
    }

    /**
     * Appends each stored URL parameter whose upper-cased key is not reserved, standard or
     * feature-info, as &key=value with the value unchanged. HashMap iteration means the order of
     * the appended pairs is not fixed. For stored {map=x, LAYERS=a}, only "&map=x" is appended,
     * because LAYERS is a standard key.
     */
    private void appendCustomParams(StringBuilder urlBuilder) {
        for (String key : customParams.keySet()) {
            String str = key.toUpperCase();
            boolean b = reservedKeys.contains(str)
                    || standardKeys.contains(str)
                    || featureInfoKeys.contains(str);

            if (b) {
                continue;
            }

            logDebug("check get custom param = " + key + "=" + customParams.get(key));
            urlBuilder.append("&");
            urlBuilder.append(key);
            urlBuilder.append("=");
            urlBuilder.append(customParams.get(key));
        }
    }

    /**
     * Builds a GetMap URL prefix directly from a service URL, using no instance state. It writes
     * the base address, SERVICE=WMS, each other query pair except SERVICE and BBOX in first-seen
     * order, and a trailing BBOX= for the caller to fill. For base?service=WMS&layers=a&bbox=1,2
     * the result is base?SERVICE=WMS&layers=a&BBOX=.
     */
    public static String buildGetMapPrefix(String serviceUrl) {
        String url1 = serviceUrl;
        // Group 1 is the address from "http" up to the first ?, & or whitespace. Group 2 is
        // optional; it must start at a ? and takes the rest of the line, provided that contains an
        // =.
        String patternStr = "(http[^?\\s&]+)((?=\\?)(.+=.+))?";
        Pattern pattern = Pattern.compile(patternStr);
        Matcher matcher = pattern.matcher(url1);
        String baseUrl = "";
        ArrayList<String> keys = new ArrayList<>();
        ArrayList<String> values = new ArrayList<>();

        // If the text has no "http", baseUrl stays empty and the result begins with
        // "?SERVICE=WMS".
        if (matcher.find()) {
            baseUrl = matcher.group(1);

            // The pattern has three groups, so the count test always passes; the null check is
            // what skips URLs without a query part.
            if (matcher.groupCount() > 2 && matcher.group(2) != null) {
                String params = matcher.group(2);
                // A key is a run of characters other than =, &, ? and whitespace. The value may be
                // empty, so "a=&b=1" yields a with an empty value and b=1.
                String kvPatternStr = "([^=&\\s\\?]+)(=)([^=&\\s\\?]*)";
                Pattern kvPattern = Pattern.compile(kvPatternStr);
                Matcher kvMatcher = kvPattern.matcher(params);

                while (kvMatcher.find()) {
                    // A repeated key keeps its first value. The check is case-sensitive, so
                    // "layers" and "LAYERS" are both kept.
                    if (!keys.contains(kvMatcher.group(1))) {
                        keys.add(kvMatcher.group(1));
                        values.add(kvMatcher.group(3));
                    }
                }
            }
        }

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(baseUrl);
        stringBuilder.append("?");
        stringBuilder.append("SERVICE=WMS");

        for (int i = 0; i < keys.size(); ++i) {
            String str = keys.get(i);
            // SERVICE is already written as WMS and BBOX is left for the caller, so the URL's own
            // values for both are dropped, whatever their letter case.
            if (!str.equalsIgnoreCase("SERVICE") && !str.equalsIgnoreCase("BBOX")) {
                String t = TextUtil.format2("&%s=%s", keys.get(i), values.get(i));
                stringBuilder.append(t);
            }
        }
        stringBuilder.append("&BBOX=");

        return stringBuilder.toString();
    }

    private void logDebug(String s) {
        Log.i(WmsService.class.getName(), s);
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Produces base?version=V&service=wms&request=GetCapabilities followed by the user's
     * non-standard parameters. The user's own version, service and request keys are filtered out
     * so they do not appear twice.
     */
    public String buildCapabilitiesUrl() {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(baseUrl);
        urlBuilder.append("?version=");
        urlBuilder.append(version);
        urlBuilder.append("&service=wms&request=GetCapabilities");

        appendCustomParams(urlBuilder);

        return urlBuilder.toString();
    }

    /**
     * Searches the last parsed layers in order by exact, case-sensitive name. Returns null when no
     * layer matches, or before any parse has run.
     */
    public WmsLayer findLayerByName(String s) {
        Iterator<WmsLayer> iterator = layers.iterator();
        while (iterator.hasNext()) {
            WmsLayer wmsLayer = iterator.next();
            if (wmsLayer.getName().equals(s)) {
                return wmsLayer;
            }
        }

        return null;
    }

    /**
     * Returns the internal list itself. parseCapabilities clears and refills this same object, so
     * a held reference sees the new layers.
     */
    public List<WmsLayer> getLayers() {
        return layers;
    }

    public String getVersion() {
        return version;
    }

    /**
     * extraParams is inserted unchanged just before BBOX, so it must start with & (for example
     * "&LAYERS=a&CRS=EPSG:3857"). The URL ends in "&BBOX=" for the caller to append a formatted
     * tile box.
     */
    public String buildGetMapUrl(String extraParams) {
        StringBuilder urlBuilder = new StringBuilder();

        // Without a capabilities address, the base URL gets "?SERVICE=WMS&" so that REQUEST
        // continues the query.
        if (mapUrl.isEmpty()) {
            urlBuilder.append(baseUrl);
            urlBuilder.append("?");
            urlBuilder.append("SERVICE=WMS&");
        }
        else {
            // mapUrl is used unchanged, so it must already end in ? or & for REQUEST=GetMap to
            // start a new parameter.
            urlBuilder.append(mapUrl);
        }

        urlBuilder.append("REQUEST=GetMap");
        urlBuilder.append("&VERSION=");
        urlBuilder.append(version);
        urlBuilder.append("&FORMAT=image/png");
        urlBuilder.append("&TRANSPARENT=true");
        urlBuilder.append("&STYLES=");
        urlBuilder.append("&WIDTH=");
        // 256 by 256 pixels, matching the tileSize that TileBboxProjection uses to compute each
        // box.
        urlBuilder.append(256);
        urlBuilder.append("&HEIGHT=");
        urlBuilder.append(256);

        // 添加自定义参数
        appendCustomParams(urlBuilder);

        urlBuilder.append(extraParams);
        urlBuilder.append("&BBOX=");

        return urlBuilder.toString();
    }

    /**
     * Replaces the layer list only after the whole stream has been read. If parsing throws,
     * including a NumberFormatException from a bounding-box number, the previous layers stay in
     * place.
     */
    public void parseCapabilities(InputStream inputStream)
            throws IOException, XmlPullParserException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        XmlPullParser parser = factory.newPullParser();
        String str;

        parser.setInput(inputStream, "UTF-8");

        ArrayList<WmsLayer> layerList = new ArrayList<>();
        WmsLayer currentLayer = null;
        // These flags track the nesting Request > GetCapabilities > Get/Post, so only an
        // OnlineResource inside that chain is read as an endpoint.
        boolean isInsideRequest = false;
        boolean isInsideGetCapabilities = false;
        boolean isInsideGet = false;
        boolean isInsidePost = false;

        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    if ("Request".equals(parser.getName())) {
                        isInsideRequest = true;
                    } else if (isInsideRequest &&
                            "GetCapabilities".equals(parser.getName())) {
                        isInsideGetCapabilities = true;
                    } else if (isInsideGetCapabilities &&
                            "Get".equals(parser.getName())) {
                        isInsideGet = true;
                    } else if (isInsideGetCapabilities &&
                            "Post".equals(parser.getName())) {
                        isInsidePost = true;
                    } else if ("Layer".equals(parser.getName())) {
                        parser.getAttributeCount();

                        // When a Layer opens while another is current, a child is starting, so the
                        // parent is saved now. For parent P with children C1 and C2 the list
                        // becomes P, C1, C2. Elements in P that follow a closed child have no
                        // current layer and are skipped.
                        if (currentLayer != null && currentLayer.isQueryable()) {
                            currentLayer.setVersion(getVersion());
                            layerList.add(currentLayer);
                        }

                        // Every layer starts as queryable, and it gets the service's version when
                        // it is saved.
                        currentLayer = new WmsLayer();
                        currentLayer.setQueryable(true);
                    } else if ("OnlineResource".equals(parser.getName())) {
                        if (isInsideGet || isInsidePost) {
                            int attributeCount2 = parser.getAttributeCount();
                            for (int i = 0; i < attributeCount2; ++i) {
                                // The link is matched by its literal prefixed attribute name. Only
                                // the link under GetCapabilities' Get is kept, and it becomes the
                                // GetMap address.
                                if (parser.getAttributeName(i).equals("xlink:href")) {
                                    if (isInsideGet) {
                                        mapUrl = parser.getAttributeValue(i);
                                    }
                                    else {
                                        parser.getAttributeValue(i);
                                    }
                                }
                            }
                        }
                    } else if ("Name".equals(parser.getName())) {
                        if (currentLayer != null) {
                            // nextText leaves the parser on the element's end tag, so the loop's
                            // next() continues after that element.
                            String name = parser.nextText();
                            // Only the first Name in a layer is kept, so a later Name in the same
                            // layer, such as a style's, does not replace it. Names outside any
                            // layer are ignored.
                            if (currentLayer.getName().isEmpty()) {
                                currentLayer.setName(name);
                            }

                            logDebug("解析到名字：" + name);
                        }
                    } else if ("Title".equals(parser.getName())) {
                        if (currentLayer != null) {
                            String title = parser.nextText();
                            if (currentLayer.getTitle().isEmpty()) {
                                currentLayer.setTitle(title);
                            }

                            logDebug("解析到标题：" + title);
                        }
                    } else if ("BoundingBox".equals(parser.getName())) {
                        // Attribute names are matched in any case. SRS and CRS fill separate
                        // fields, so a box carries whichever one the document used.
                        BoundingBox boundingBox = new BoundingBox();
                        int attributeCount1 = parser.getAttributeCount();
                        for (int j = 0; j < attributeCount1; ++j) {
                            str = parser.getAttributeName(j);
                            if (str.equalsIgnoreCase("SRS")) {
                                boundingBox.srs = parser.getAttributeValue(j);
                            } else if (str.equalsIgnoreCase("CRS")) {
                                boundingBox.crs = parser.getAttributeValue(j);
                            } else if (str.equalsIgnoreCase("minx")) {
                                boundingBox.minX = Double.parseDouble(parser.getAttributeValue(j));
                            } else if (str.equalsIgnoreCase("miny")) {
                                boundingBox.minY = Double.parseDouble(parser.getAttributeValue(j));
                            } else if (str.equalsIgnoreCase("maxx")) {
                                boundingBox.maxX = Double.parseDouble(parser.getAttributeValue(j));
                            } else if (str.equalsIgnoreCase("maxy")) {
                                boundingBox.maxY = Double.parseDouble(parser.getAttributeValue(j));
                            }
                        }
                        // The box is added only if isValid accepts it and a layer is open.
                        if (boundingBox.isValid() && currentLayer != null) {
                            currentLayer.addBoundingBox(boundingBox);
                        }
                    } else if ("LatLonBoundingBox".equals(parser.getName())) {
                        LatLonBoundingBox boundingBox = new LatLonBoundingBox();
                        int attributeCount1 = parser.getAttributeCount();
                        for (int j = 0; j < attributeCount1; ++j) {
                            str = parser.getAttributeName(j);
                            if (str.equalsIgnoreCase("minx")) {
                                boundingBox.minX = Double.parseDouble(parser.getAttributeValue(j));
                            } else if (str.equalsIgnoreCase("miny")) {
                                boundingBox.minY = Double.parseDouble(parser.getAttributeValue(j));
                            } else if (str.equalsIgnoreCase("maxx")) {
                                boundingBox.maxX = Double.parseDouble(parser.getAttributeValue(j));
                            } else if (str.equalsIgnoreCase("maxy")) {
                                boundingBox.maxY = Double.parseDouble(parser.getAttributeValue(j));
                            }
                        }

                        // There is no validity check here, and a later LatLonBoundingBox replaces
                        // an earlier one.
                        if (currentLayer != null) {
                            currentLayer.setLatLonBoundingBox(boundingBox);
                        }
                    }

                    break;
                case XmlPullParser.END_TAG:
                    if ("Request".equals(parser.getName())) {
                        isInsideRequest = false;
                    } else if (isInsideRequest &&
                            "GetCapabilities".equals(parser.getName())) {
                        isInsideGetCapabilities = false;
                    } else if (isInsideGetCapabilities &&
                            "Get".equals(parser.getName())) {
                        isInsideGet = false;
                    } else if (isInsideGetCapabilities &&
                            "Post".equals(parser.getName())) {
                        isInsidePost = false;
                    } else if ("Layer".equals(parser.getName())) {
                        // Saves the closing layer and clears it, so a closing parent whose
                        // children were already saved adds nothing more.
                        if (currentLayer != null) {
                            if (currentLayer.isQueryable()) {
                                currentLayer.setVersion(getVersion());
                                layerList.add(currentLayer);
                            }

                            currentLayer = null;
                        }
                    }
                    break;
            }
            eventType = parser.next();
        }

        // The field's list is refilled rather than replaced, so references obtained from getLayers
        // stay current.
        layers.clear();
        layers.addAll (layerList);
    }

    /**
     * Resets mapUrl and the stored parameters, then stores every query pair of the URL in
     * customParams, standard ones included; appendCustomParams filters them later. If no "http"
     * address is found, baseUrl keeps its previous value.
     */
    public void parseUrl(String s) {
        mapUrl = "";
        customParams.clear();
        String patternStr = "(http[^?\\s&]+)((?=\\?)(.+=.+))?";
        Pattern pattern = Pattern.compile(patternStr);
        Matcher matcher = pattern.matcher(s);

        logDebug("parse url --- " + s);

        if (matcher.find()) {
            // 提取基础URL
            baseUrl = matcher.group(1);
            logDebug("Find base url = " + baseUrl);

            logDebug("group count = " + matcher.groupCount());

            if (matcher.groupCount() > 2) {
                for (int i = 0; i < matcher.groupCount(); ++i) {
                    logDebug("Group = " + matcher.group(i));
                }

                // This is null when the URL has no query part; baseUrl is already set at that
                // point, so a bare address can still be used.
                String params = matcher.group(2);
                logDebug("find params = " + params);
                if (params == null) {
                    return;
                }

                String keyValuePatternStr = "([^=&\\s\\?]+)(=)([^=&\\s\\?]*)";
                Pattern keyValuePattern = Pattern.compile(keyValuePatternStr);
                Matcher keyValueMatcher = keyValuePattern.matcher(params);

                customParams.clear();
                while (keyValueMatcher.find()) {
                    logDebug("************* Start *************");
                    logDebug("find k-v = " + keyValueMatcher.group(0));
                    logDebug("find key = " + keyValueMatcher.group(1));
                    logDebug("find value = " + keyValueMatcher.group(3));
                    logDebug("************* end *************");

                    // Because put overwrites, a repeated key keeps its last value, unlike
                    // buildGetMapPrefix, which keeps the first.
                    customParams.put(keyValueMatcher.group(1), keyValueMatcher.group(3));
                }
                logDebug ("解析到自定义参数个数：" + customParams.size());

                // The first key equal to "version" in any case is used, and the search then stops.
                // A value outside the four known versions leaves version unchanged. For a query of
                // ?VERSION=1.1.1&map=x, version becomes 1.1.1 and buildCapabilitiesUrl then adds
                // only &map=x.
                for (String key : customParams.keySet()) {
                    if (key.equalsIgnoreCase("version")) {
                        String value = customParams.get(key);
                        if (value.equals(VERSION_1_3_0)
                                || value.equals(VERSION_1_1_1)
                                || value.equals(VERSION_1_1_0)
                                || value.equals(VERSION_1_0_0)) {
                            setVersion(value);
                        }

                        break;
                    }
                }
            }
        }
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public String toString() {
        return "WMSService{" +
                "name='" + serviceName + '\'' +
                ", BASE_URL='" + baseUrl + '\'' +
                ", version='" + version + '\'' +
                ", mLayerList=" + layers +
                '}';
    }

    /**
     * Both sets are filled by the instance initializer below, which runs before the constructor
     * body, so they exist before any URL is built.
     */
    private Set<String> standardKeys;
    private Set<String> featureInfoKeys;

    {
        // WMS标准参数
        standardKeys = new HashSet<String>();
        // Upper-cased so the lookups in appendCustomParams match whatever case the URL used. As a
        // result, the user URL's LAYERS, SRS, CRS or BBOX never reach a request through the stored
        // parameters.
        standardKeys.add("service".toUpperCase());
        standardKeys.add("version".toUpperCase());
        standardKeys.add("request".toUpperCase());
        standardKeys.add("layers".toUpperCase());
        standardKeys.add("styles".toUpperCase());
        standardKeys.add("srs".toUpperCase());
        standardKeys.add("crs".toUpperCase());
        standardKeys.add("bbox".toUpperCase());
        standardKeys.add("width".toUpperCase());
        standardKeys.add("height".toUpperCase());
        standardKeys.add("format".toUpperCase());
        standardKeys.add("transparent".toUpperCase());
        standardKeys.add("bgcolor".toUpperCase());
        standardKeys.add("exceptions".toUpperCase());
        standardKeys.add("time".toUpperCase());
        standardKeys.add("sld".toUpperCase());
        standardKeys.add("sld_body".toUpperCase());

        // GetFeatureInfo 与图例请求参数
        featureInfoKeys = new HashSet<String>();
        // Feature-info and legend keys are also filtered out of the GetMap and GetCapabilities
        // URLs built here; "propertyName" is stored as PROPERTYNAME.
        featureInfoKeys.add("query_layers".toUpperCase());
        featureInfoKeys.add("info_format".toUpperCase());
        featureInfoKeys.add("feature_count".toUpperCase());
        featureInfoKeys.add("x".toUpperCase());
        featureInfoKeys.add("y".toUpperCase());
        featureInfoKeys.add("i".toUpperCase());
        featureInfoKeys.add("j".toUpperCase());
        featureInfoKeys.add("buffer".toUpperCase());
        featureInfoKeys.add("cql_filter".toUpperCase());
        featureInfoKeys.add("filter".toUpperCase());
        featureInfoKeys.add("propertyName".toUpperCase());
        featureInfoKeys.add("exclude_nodata_result".toUpperCase());
        featureInfoKeys.add("LAYER".toUpperCase());
        featureInfoKeys.add("FEATURETYPE".toUpperCase());
        featureInfoKeys.add("RULE".toUpperCase());
        featureInfoKeys.add("SCALE".toUpperCase());
        featureInfoKeys.add("LANGUAGE".toUpperCase());
        featureInfoKeys.add("LEGEND_OPTIONS".toUpperCase());
    }
}
