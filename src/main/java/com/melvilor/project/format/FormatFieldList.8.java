package com.melvilor.project.format;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import com.melvilor.base.AppHelper;
import com.melvilor.base.StorageUtils;
import com.melvilor.base.TextUtil;
import com.melvilor.base.widget.NavigationMarkerDrawer;
import com.melvilor.coordconvert.tagBLHCoord;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.data.CadDataManager;
import com.melvilor.project.data.StakeoutPointManager;
import com.melvilor.project.format.track.GpxTrack;
import com.melvilor.project.format.track.GpxTrackPoint;
import com.melvilor.project.format.track.GpxTrackSegment;
import com.melvilor.project.format.track.GpxWriter;
import com.melvilor.project.format.track.KmlWriter;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.survey.record.PointRecord3;
import app.event.SimpleEventPoster;
import app.map.ColoredLayer;
import app.map.MapTransform;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class FormatFieldList extends DataFormat{
	private ArrayList<Long>			recordIds   = new ArrayList<>();

	private boolean cancelled = false;
    private boolean exportToGnssFile(ArrayList<Long> selectedRecordIds, String pathAndName) {
        String path = pathAndName.trim();
        if (path.isEmpty())
            return false;

        // The extremes start at ±1e10 so the first coordinate always replaces them. With an empty
        // selection they stay at these values, giving min greater than max.
        double minLongitude = +1.0e10;
        double maxLatitude = -1.0e10;
        double maxLongitude = -1.0e10;
        double minLatitude = +1.0e10;

        try {
            // Bounds are gathered in a separate first pass because GpxWriter takes them in its
            // constructor, before any point is written.
            for (int i = 0; i < selectedRecordIds.size(); i++) {
                if (cancelled)
                    return false;

                PointRecord3 pointData = getProjectData().getPoint(selectedRecordIds.get(i));

                tagBLHCoord blh = pointData.getCoord();
                minLatitude = Math.min(minLatitude, blh.getLatitude());
                maxLatitude = Math.max(maxLatitude, blh.getLatitude());
                minLongitude = Math.min(minLongitude, blh.getLongitude());
                maxLongitude = Math.max(maxLongitude, blh.getLongitude());
            }

            GpxWriter gpxWriter = new GpxWriter(path, "gnss", false, minLatitude, maxLatitude,
                    minLongitude, maxLongitude);
            gpxWriter.beginTrack();
            GpxTrack track = gpxWriter.getTrack();
            String fileName = path.substring(0, path.lastIndexOf('.'));
            fileName = fileName.substring(fileName.lastIndexOf('\\') + 1);
            if (!fileName.isEmpty())
                track.setName(fileName);

            track.beginSegment();
            GpxTrackSegment trackSegment = track.getSegment();

            int progressLevel = 0;
            for (int i = 0; i < selectedRecordIds.size() && !cancelled; i++) {
                // Integer percentage, posted only when it changes. With 3 records the levels are
                // 33, 66 and 100.
                if (progressLevel != (100 * (i + 1) / selectedRecordIds.size())) {
                    progressLevel = (100 * (i + 1) / selectedRecordIds.size());
                    SimpleEventPoster.postLevel(progressLevel);
                }

                PointRecord3 pointData = getProjectData().getPoint(selectedRecordIds.get(i));

                tagBLHCoord blh = pointData.getCoord();
                trackSegment.addPoint(blh.getLatitude(), blh.getLongitude());
                GpxTrackPoint trackPoint = trackSegment.getCurrentPoint();
                trackPoint.setElevation(getLengthFormatter().formatHeight(blh.getHeight()));
                String time = pointData.getDateTime().toString();

                // Turns a space-separated date-time into the "dateTtimeZ" form used for GPX time
                // values.
                trackPoint.setTime(time.replace(" ", "T") + "Z");
            }

            gpxWriter.close();

        } catch (Exception e) {
            return false;
        }

        // A cancelled run may leave a partly written file, so it is removed and false is returned.
        if (cancelled) {
            try {
                File file = new File(path);
                file.delete();
            } catch (Exception fileException) {
            }
        } else {
            AppHelper.logDebug(path);
        }

        return !cancelled;
    }

    private boolean exportToTextFile(ArrayList<Long> selectedRecordIds, String pathAndName) {
        String path = pathAndName.trim();
        if (path.isEmpty())
            return false;

        KmlWriter kmlWriter = new KmlWriter();
        try {
            if (!kmlWriter.open(path, true))
                return false;

            int progressLevel = 0;
            for (int i = 0; i < selectedRecordIds.size() && !cancelled; i++) {
                if (progressLevel != (100 * (i + 1) / selectedRecordIds.size())) {
                    progressLevel = (100 * (i + 1) / selectedRecordIds.size());
                    SimpleEventPoster.postLevel(progressLevel);
                }
                PointRecord3 pointData = getProjectData().getPoint(selectedRecordIds.get(i));
                // Each point becomes one placemark with a single coordinate. The point code is
                // stored as its description.
                KmlWriter.Placemark curPlaceMark = kmlWriter.new Placemark();
                curPlaceMark.setName(pointData.name);
                curPlaceMark.setDescription(pointData.code);
                curPlaceMark.clearCoords();
                curPlaceMark.addCoord(pointData.getCoord());
                kmlWriter.writePlacemark(curPlaceMark);
            }
            kmlWriter.close();
        } catch (Exception fileException) {
            // Any failure while writing deletes the partial output before returning false.
            try {
                File file = new File(path);
                file.delete();
            } catch (Exception fileDelException) {

            }
            return false;
        }

        if (cancelled) {
            try {
                File file = new File(path);
                file.delete();
            } catch (Exception fileEx) {
            }
        } else {
            AppHelper.logDebug(path);
        }

        return !cancelled;
    }

    private boolean exportPhotos(ArrayList<Long> selectedRecordIds, String fileName) {
        // The ".jpg" suffix is stripped so the name can be used as a directory holding one file
        // per photo.
        fileName = fileName.replace(".jpg", "");

        StorageUtils.ensureDir(fileName);
        // A ".nomedia" file stops the Android media scanner from listing the exported copies in
        // galleries. A failure to create it is only logged.
        File noMediaFile = new File(fileName + "/.nomedia");
        if (!noMediaFile.exists()) {
            try {
                noMediaFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        int progressLevel = 0;
        for (int i = 0; i < selectedRecordIds.size() && !cancelled; i++) {
            if (progressLevel != (100 * (i + 1) / selectedRecordIds.size())) {
                progressLevel = (100 * (i + 1) / selectedRecordIds.size());
                SimpleEventPoster.postLevel(progressLevel);
            }

            PointRecord3 pointData = getProjectData().getPoint(selectedRecordIds.get(i));

            boolean isMulti_Photo = false;
            // Additional photos are stored as "<recordId>_<k>.jpg" for k from 9 down to 2. Each
            // one that exists is copied as "<name>-<k>.jpg".
            for (int k = 9; k >= 2; k--) {
                String sourceFileName = TextUtil.format2("%s/%d_%d.jpg", ProjectManager.getInstance().getProjectImagesPath(),
                        pointData.recordId, k);
                if ((new File(sourceFileName)).exists()) {
                    StorageUtils.copyFilePath(sourceFileName, TextUtil.format2("%s/%s-%d.jpg ", fileName, pointData.name, k));
                    isMulti_Photo = true;
                }
            }

            String sourceFileName = TextUtil.format2("%s/%d.jpg", ProjectManager.getInstance().getProjectImagesPath(),
                    pointData.recordId);
            if ((new File(sourceFileName)).exists()) {
                // If any additional photo was found, the main photo becomes "-1" so that all
                // copies share one numbering scheme.
                if (!isMulti_Photo)
                    StorageUtils.copyFilePath(sourceFileName, TextUtil.format2("%s/%s.jpg ", fileName, pointData.name));
                else
                    StorageUtils.copyFilePath(sourceFileName, TextUtil.format2("%s/%s-%d.jpg ", fileName, pointData.name, 1));
            }
        }

        // Cancelling removes the whole output directory, including photos already copied.
        if (cancelled) {
            StorageUtils.deleteRecursive(new File(fileName));
        }

        return !cancelled;
    }

    private boolean exportMapImage(String imageFileName) {
        boolean imageResult = true;
        // calculate boundary rect
        double[] l_E = new double[1];
        double[] l_N = new double[1];
        double[] r_E = new double[1];
        double[] r_N = new double[1];

        boolean needValid = StakeoutPointManager.getInstance().getExtent(l_E, l_N, r_E, r_N, false);
        // Returns false, with no file written, when neither stakeout points nor CAD data give a
        // usable extent.
        if (!CadDataManager.getInstance().mergeExtent(l_E, r_E, l_N, r_N, needValid))
            return false;

        double viewportWidthMeter = r_E[0] - l_E[0];
        double viewportHeightMeter = r_N[0] - l_N[0];

        // 4200 x 2970 is close to the √2 ratio of A-series paper. The orientation swaps to 2970 x
        // 4200 unless the extent is taller than it is wide.
        int iWidth = 4200;
        int iheight = 2970;
        if (!(viewportWidthMeter < viewportHeightMeter)) {
            iWidth = 2970;
            iheight = 4200;
        }

        Bitmap bitmap = Bitmap.createBitmap(iWidth, iheight, Bitmap.Config.RGB_565);
        Canvas canvas_temp = new Canvas(bitmap);

        MapTransform mapTransform1 = new ColoredLayer();
        mapTransform1.setViewBounds(canvas_temp.getClipBounds());
        mapTransform1.fitRange(l_E[0], r_E[0], l_N[0], r_N[0], 0.8, false);

        Paint dPaint = new Paint();
        dPaint.setAntiAlias(true);
        dPaint.setColor(mapTransform1.getPointDigits());
        dPaint.setStyle(Paint.Style.FILL);
        canvas_temp.drawRect(canvas_temp.getClipBounds(), dPaint);

        // This static flag affects drawing through NavigationMarkerDrawer. It is set only for the
        // layer and point drawing and is reset afterwards, so other views are not affected.
        NavigationMarkerDrawer.showNorth = true;

        // Integer division: with the shorter side 2970 the scale is 2970 / 480 = 6, not 6.19.
        float fLineScale = Math.min(canvas_temp.getWidth(), canvas_temp.getHeight()) / 480;
        CadDataManager.getInstance().drawLayers(canvas_temp, mapTransform1, fLineScale);

        StakeoutPointManager.getInstance().drawPoints(canvas_temp, mapTransform1, fLineScale);

        float fTextSize = 0;
        if (SystemConfig.getInstance().getPointTextHeight() > 0.0001) {
            // The configured point text height is scaled by 0.1 and converted to screen units.
            // When it is unset (not above 0.0001), the line scale is used instead.
            fTextSize = mapTransform1.toScreenLengthY(SystemConfig.getInstance().getPointTextHeight() * 0.1f);
        } else
            fTextSize = fLineScale;

        NavigationMarkerDrawer.showNorth = false;

        dPaint.setColor(mapTransform1.getLineDigits());
        dPaint.setTextSize(16 * fTextSize);
        dPaint.setTextAlign(Paint.Align.CENTER);
        // The baseline sits 1.2 text heights below the top, so the centred title is not clipped at
        // the image edge.
        canvas_temp.drawText(ProjectManager.getInstance().getProjectName2(), iWidth / 2, dPaint.getTextSize() * 1.2f, dPaint);

        if (bitmap == null)
            return false;

        try {
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(imageFileName));
            if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            }
            bos.flush();
            bos.close();

            AppHelper.logDebug(imageFileName);

            bitmap.recycle();
        } catch (Exception e) {
            e.printStackTrace();
            imageResult = false;
        }

        return imageResult;
    }

    @Override
    public boolean supportsOptionA(int optionIndex) {
        switch (FormatType.fromCode(optionIndex)) {
            case FormatType_CAD:
            case FormatType_DWG:
            case FormatType_Transect_REPORT_CSV:
                return false;

            default:
                break;
        }

        // The answer depends on the selection held by the shared instance returned by getInstance,
        // not on this object's own selection.
        return getInstance().isSelectionEmpty();
	}

	/**
	 * Returns a new list on every call, in a fixed order: the general point fields first, then the
	 * total-station fields.
	 */
	public ArrayList<FormatField> getFormatFields() {
		ArrayList<FormatField> listField = new ArrayList<>();
		listField.add(FormatField.FORMAT_FIELD_NAME);
		listField.add(FormatField.FORMAT_FIELD_CODE);
		listField.add(FormatField.FORMAT_FIELD_NORTH);
		listField.add(FormatField.FORMAT_FIELD_EAST);
		listField.add(FormatField.FORMAT_FIELD_ELEVATION);
		listField.add(FormatField.FORMAT_FIELD_LOCAL_TIME);
		listField.add(FormatField.FORMAT_FIELD_POINT_TYPE);

		listField.add(FormatField.FORMAT_FIELD_TPS_S_DIST);
		listField.add(FormatField.FORMAT_FIELD_TPS_H_DIST);
		listField.add(FormatField.FORMAT_FIELD_TPS_V_DIFF);
		listField.add(FormatField.FORMAT_FIELD_TPS_H_ANGLE);
		listField.add(FormatField.FORMAT_FIELD_TPS_V_ANGLE);
		listField.add(FormatField.FORMAT_FIELD_TPS_TARGET_TYPE);
		listField.add(FormatField.FORMAT_FIELD_TPS_PRISM_CONSTANT);
		listField.add(FormatField.FORMAT_FIELD_TPS_TARGET_HEIGHT);
		listField.add(FormatField.FORMAT_FIELD_TPS_STATION_COORD_NORTH);
		listField.add(FormatField.FORMAT_FIELD_TPS_STATION_COORD_EAST);
		listField.add(FormatField.FORMAT_FIELD_TPS_STATION_COORD_HEIGHT);
		listField.add(FormatField.FORMAT_FIELD_TPS_INSTRUMENT_HEIGHT);
		return listField;
	}

    @Override
    public boolean supportsOptionC(int optionIndex) {
        // cases are FormatType ordinals
        switch (FormatType.fromCode(optionIndex).ordinal()) {
            case 3:
            case 1:
            case 43:
            case 20:
            case 35:
            case 36:
            case 5:
            case 46:
            case 7:
            case 8:
            case 9:
            case 14:
            case 22:
            case 52:
            case 47:
            case 51:
            case 33:
            case 32:
            case 42:
            case 44:
            case 15:
            case 21:
            case 26:
            case 38:
            case 17:
            case 25:
                return false;

            // For this format the answer depends on its configured fields: true only if at least
            // one latitude or longitude field (plain, reference or origin) is among them.
            case 89:
                ArrayList<FormatField> listField = findItem(optionIndex).getFields();
                if (listField.contains(FormatField.FORMAT_FIELD_LATITUDE)
                        || listField.contains(FormatField.FORMAT_FIELD_LONGITUDE)
                        || listField.contains(FormatField.FORMAT_FIELD_REF_LATITUDE)
                        || listField.contains(FormatField.FORMAT_FIELD_REF_LONGITUDE)
                        || listField.contains(FormatField.FORMAT_FIELD_ORG_LATITUDE)
                        || listField.contains(FormatField.FORMAT_FIELD_ORG_LONGITUDE)) {
                    return true;
                }
                return false;

            default:
                break;
        }

        return true;
	}

	@Override
	public boolean supportsOptionD(int optionIndex) {
		switch (FormatType.fromCode(optionIndex)) {
		case FormatType_CAD:
		case FormatType_DWG:
		case FormatType_KML:
		case FormatType_KMZ:
		case FormatType_GPX:
		case FormatType_POINT_PS_PHOTO:
		case FormatType_CRD:
		case FormatType_SDR:
		case FormatType_CST:
		case FormatType_JXL:
		case FormatType_SHP_BLH:
		case FormatType_SHP_NEh:
		case FormatType_SURPAD_PD:
		case FormatType_PREVIEW_MAP:

			return false;

		default:
			break;
		}

		return true;
	}

    public boolean isSelectionEmpty() {
        return recordIds.isEmpty();
	}

    @Override
    public boolean supportsOptionE(int optionIndex) {
        switch (FormatType.fromCode(optionIndex)) {
            case FormatType_SDR:
            case FormatType_CST:
            case FormatType_CONTROL_REPORT_CSV:
            case FormatType_CONTROL_REPORT_XLS:
            case FormatType_GNSS_REPORT_XLS:
            case FormatType_SURVEY_POINT_TPS_CSV:
            case FormatType_SURVEY_POINT_CSV:
                return false;

            default:
                break;
        }

        return true;
    }

    /**
     * The given list is copied into this object, so later changes to the caller's list do not
     * affect it. A null list just clears the selection.
     */
    public void setSelection(ArrayList<Long> arrayList) {
        recordIds.clear();
        if (arrayList != null) {
            recordIds.addAll(arrayList);
        }
    }

    /**
     * Returns true only for the call that actually sets the flag. No method here resets it, so
     * every later export returns false.
     */
    public boolean cancel() {
        if (!cancelled) {
            cancelled = true;
            return true;
        }
        return false;
    }

    public void clearSelection() {
        recordIds.clear();
    }
}
