/*
 * Static values shared by the coordinate-system classes: grid file names, the ellipsoid axis and
 * inverse flattening, and four-value parameter sets, two of which GridShiftConverter reads.
 * projectCode is global mutable state written by RomaniaCoordConverter.setProjection and read by
 * getGridFileName, so every converter instance sees the last value set.
 */
package com.melvilor.setting.coordsystem;

class ProjectionConstants {
    static int projectCode;
    static String gridFileV102 = "EGG97_QGRJ_V102.GRD";
    static String gridFileV103 = "EGG97_QGRJ_V103.GRD";
    static String gridFileV106 = "EGG97_QGRJ_V106.GRD";
    static String gridFileZitabucx = "zitabucx.grd";

    static String gridFileKrasovschi = "ETRS89_KRASOVSCHI42_2DJ.GRD";
    static String gridFileStereo30 = "ETRS89_Stereo30_2DJ.GRD";

    static double semiMajorAxis = 6378137.0;
    static double inverseFlattening = 298.257222101;

    static double transformParam1 = 119.7358;
    static double transformParam2 = 31.8051;
    static double transformParam3 = 0.11559991;
    static double transformParam4 = -0.22739706;
    /**
     * Each inverseParam is the negation of the matching transformParam; GridShiftConverter uses
     * this inverse set for code 70.
     */
    static double inverseParam1 = -119.7358;
    static double inverseParam2 = -31.8051;
    static double inverseParam3 = -0.11559991;
    static double inverseParam4 = 0.22739706;

    static double transformConst1 = -32701.361;
    static double transformConst2 = 13962.1632;
    static double transformConst3 = 13.97707176;
    static double transformConst4 = -1006.26886396;

    static double transformConst5 = 32768.6284;
    static double transformConst6 = -13802.2702;
    static double transformConst7 = -13.97689927;
    static double transformConst8 = 1006.26886393;

    /**
     * Codes 0, 1, 2 and 11 pick their own file; any other code falls back to the V102 file.
     */
    static String getGridFileName() {
        switch (projectCode) {
            case 0:
                return gridFileV102;
            case 1:
                return gridFileV103;
            case 2:
                return gridFileV106;
            case 11:
                return gridFileZitabucx;
        }

        return gridFileV102;
    }
}
