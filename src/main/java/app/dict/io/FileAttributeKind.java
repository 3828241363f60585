package app.dict.io;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;

/**
 * What a file attribute holds: any file path, or a photo / sketch taken for the feature.
 */
public enum FileAttributeKind {
    PATH(0, R.string.string_gis_file_kind_0),
    PHOTO_SKETCH(1, R.string.string_gis_file_kind_1);

    private final int value;
    private final int labelId;

    FileAttributeKind(int value, int labelId) {
        this.value = value;
        this.labelId = labelId;
    }

    public int getValue() {
        return value;
    }

    public String getLabel() {
        return AppHelper.getStringById(labelId);
    }

    /** An unknown value gives PATH. */
    public static FileAttributeKind fromValue(int value) {
        for (FileAttributeKind kind : values()) {
            if (kind.value == value) {
                return kind;
            }
        }
        return PATH;
    }
}
