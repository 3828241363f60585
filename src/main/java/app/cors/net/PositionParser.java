/*
 * Splits a GNSS text sentence into fields and converts them into a GnssPosition. Latitude and
 * longitude in degrees-and-minutes form (ddmm.mmmm) become signed decimal degrees. parseDouble and
 * parseInt return 0 for an empty or malformed field, so one bad field does not stop parsing.
 */
package app.cors.net;

import app.cors.model.GnssPosition;

/**
 * GNSS定位结果解析
 */

public class PositionParser {
    public static String[] splitFields(String data) {
        if (data == null) return null;
        // A leading '$' produces an empty element 0, so the sentence name lands at index 1. Text
        // after '*' becomes its own element. String.split drops trailing empty elements.
        String[] arr = data.split("\\$|\\#|\\,|\\*");
        // Fewer than five pieces is treated as not a sentence, and null is returned.
        if (arr.length < 5) {
            return null;
        }
        return arr;
    }

    public static GnssPosition parsePosition(String data, GnssPosition received) {
        String[] arr = splitFields(data);
        if (arr == null) return null;

        int length = arr.length;
        // Index 15 is read below, so at least 16 pieces are needed. Because split drops trailing
        // empty fields, a sentence that ends in empty fields can fall below this.
        if (length < 16) return null;

        // A GnssPosition passed in by the caller is overwritten and returned. Otherwise a new one
        // is created.
        GnssPosition pos = received != null ? received : new GnssPosition();

        pos.setRawData(data);

        String time = arr[2]; // 时间
        double latitude = parseDouble(arr[3]);
        double longitude = parseDouble(arr[5]);
        int solutionType = parseInt(arr[7]); // 解类型
        int satelliteCount = parseInt(arr[8]); // 卫星数量
        double hdop = parseDouble(arr[9]); // 水平精度因子
        double height = parseDouble(arr[10]); // 高度
        double diffAge = parseDouble(arr[14]); // 差分延迟
        String stationId = arr[15]; // 基站编号

        // The default also covers code 3 and any code not listed.
        String solutionTypeDesc = "无效解";
        if (solutionType == 0) {
            solutionTypeDesc = "无效解";
        } else if (solutionType == 1) {
            solutionTypeDesc = "单点解";
        } else if (solutionType == 2) {
            solutionTypeDesc = "差分解";
        } else if (solutionType == 4) {
            solutionTypeDesc = "固定解";
        } else if (solutionType == 5) {
            solutionTypeDesc = "浮点解";
        }

        // Splits ddmm.mmmm into degrees and minutes. For example, 3150.7821 gives 31 degrees and
        // 50.7821 minutes, so 31 + 50.7821/60 = 31.846368.
        int latitudeDegrees = ((int) (latitude / 100));
        double latitudeMinutes = (latitude - (latitudeDegrees * 100.0));
        latitude = (latitudeDegrees + (latitudeMinutes / 60));
        // The hemisphere is trimmed and compared ignoring case; "S" negates the latitude.
        if ("S".equalsIgnoreCase(arr[4].trim())) latitude = -latitude;

        int longitudeDegrees = ((int) (longitude / 100));
        double longitudeMinutes = (longitude - (longitudeDegrees * 100.0));
        longitude = (longitudeDegrees + (longitudeMinutes / 60));
        // "W" in the same way negates the longitude.
        if ("W".equalsIgnoreCase(arr[6].trim())) longitude = -longitude;

        pos.setLatitude(latitude);
        pos.setLongitude(longitude);
        pos.setSolutionType(solutionType);
        pos.setSolutionDescription(solutionTypeDesc);
        pos.setSatelliteCount(satelliteCount);
        pos.setHdop(hdop);
        pos.setTime(time);
        pos.setHeight(height);
        pos.setDiffAge(diffAge);
        pos.setStationId(stationId);

        return pos;
    }

    public static double parseDouble(String str) {
        // A missing or empty field reads as 0.
        if (str == null || str.length() == 0) return 0;
        try {
            return Double.parseDouble(str.trim());
        } catch (NumberFormatException ignore) {
        }
        return 0;
    }

    public static int parseInt(String str) {
        if (str == null || str.length() == 0) return 0;
        try {
            // The text is trimmed first. A decimal such as "1.0" fails integer parsing and becomes
            // 0.
            return Integer.parseInt(str.trim());
        } catch (NumberFormatException ignore) {}
        return 0;
    }
}
