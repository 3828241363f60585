/*
 * Assigns each file kind a numeric code and maps codes back to kinds. It also gives each kind the
 * file-name extensions it accepts. Constants without an argument take the next code in declaration
 * order, and an explicit argument restarts that count. So TYPE_DAT..TYPE_XLS are 0..3,
 * TYPE_DAT_TXT_CSV is 10, TYPE_COT is 11, and so on, up to TYPE_TRIANGLE_SJW. fromCode and getCode
 * convert between a kind and its number. getExtension gives a comma-separated extension list for
 * opening files and a single extension for export where a kind covers several formats.
 */
package com.melvilor.project.format;

public enum FileType
{
  TYPE_DAT(0),
  TYPE_TXT,
  TYPE_CSV,
  TYPE_XLS,
  TYPE_DAT_TXT_CSV(10),
  TYPE_COT,
  TYPE_DXF,
  TYPE_DWG,
  TYPE_DXF_DWG,
  TYPE_SHP,
  TYPE_KML,
  TYPE_KMZ,
  TYPE_GPX,
  TYPE_XML,
  TYPE_JPEG,
  TYPE_NCN,
  TYPE_PXY,
  TYPE_CRD,
  TYPE_CST,
  TYPE_MUC,
  TYPE_HTML,
  TYPE_RW5,
  TYPE_RAW,
  TYPE_SL,
  TYPE_ROB,
  TYPE_CDB,
  TYPE_LOC,
  TYPE_FOU,
  TYPE_TFOU,
  TYPE_JSON,

  TYPE_ROAD_SOUTH,//南方路线文件.
  TYPE_ROAD_SOUTH_,//南方路线关键点文件.
  TYPE_ROAD_SOUTH_XY,//南方两侧桩点坐标文件.
  TYPE_ROAD_GEO,//地理百特路线文件.
  TYPE_ROAD_GEO_,//地理百特关键点文件.
  TYPE_ROAD_ZHD,//征宏达路线文件.
  TYPE_ROAD_CHC,//华测电子手薄路线文件.
  TYPE_ROAD_SOKKIA,//Sokkia路线文件.
  TYPE_ROAD_ELM,

  TYPE_HDM,
  TYPE_PD,

  TYPE_JXL,

  TYPE_SDR,

  TYPE_GEOID_GGF,
  TYPE_GEOID_SGF,
  TYPE_GEOID_UGF,
  TYPE_GEOID_GSF,
  TYPE_GEOID_GRD,
  TYPE_GEOID_GRI,

  TYPE_GRID_GSB, //格网文件
  
  TYPE_COORD_SYSTEM_SYS,
  TYPE_COORD_SYSTEM_SP,
  TYPE_COORD_SYSTEM_DC,
  TYPE_COORD_SYSTEM_CSP,

  TYPE_TRIANGLE_TNB,
  TYPE_TRIANGLE_SJW,
  ;

  /**
   * The running counter lives in a nested class because an enum constructor may not read the
   * enum's own non-constant static fields. The holder class starts at 0 and is shared by every
   * constructor call, in declaration order.
   */
  private static class FileTypeOrdinals {
      private static int nextOrdinal;
  }

  /**
   * Numeric identifier, which may differ from ordinal() once an explicit code skips numbers, as
   * TYPE_DAT_TXT_CSV does by jumping from 3 to 10.
   */
  private final int code;

  /**
   * Tries values[code] as a direct hit first and falls back to a linear scan when that index holds
   * another code. For example, code 10 finds TYPE_KML at index 10 (code 16), and the scan then
   * finds TYPE_DAT_TXT_CSV. Any unknown or negative code yields TYPE_DAT rather than null.
   */
  public static FileType fromCode(int code) {
      final FileType[] values = values();
      if (code < values.length
              && code >= 0
              && values[code].code == code) {
          return values[code];
      }
      for (FileType value : values) {
          if (value.code == code)
              return value;
      }
      return TYPE_DAT;
  }

  /**
   * Returns extensions without dots, comma-separated when several apply. With bExportMode true,
   * the combined kinds XLS, DAT_TXT_CSV and DXF_DWG narrow to one extension to write ("xls",
   * "txt", "dxf"). Every other kind returns the same string in both modes.
   */
  public String getExtension(boolean bExportMode)
  {
    switch (this) {
    case TYPE_CSV:
      return "csv";
    case TYPE_DAT:
      return "dat";
    case TYPE_TXT:
      return "txt";
    case TYPE_XLS:
      if (bExportMode)
      {
          return "xls";
      }
      else
      {
          return "xls,xlsx";
      }
    case TYPE_SHP:
      return "shp";
    case TYPE_DAT_TXT_CSV:
      if (bExportMode)
      {
          return "txt";
      }
      else
      {
          return "csv,dat,txt";
      }
    case TYPE_COT:
      return "cot";
      case TYPE_LOC:
          return "loc";
      case TYPE_FOU:
          return "fou";
      case TYPE_TFOU:
          return "tfou";

    case TYPE_JSON:
      return "json";
    case TYPE_DXF:
      return "dxf";
    case TYPE_DWG:
      return "dwg";
    case TYPE_DXF_DWG:
      if (bExportMode)
      {
          return "dxf";
      }
      else
      {
          return "dxf,dwg";
      }
    case TYPE_KML:
      return "kml";
    case TYPE_KMZ:
      return "kmz";
    case TYPE_GPX:
      return "gpx";
    case TYPE_XML:
      return "xml";
    case TYPE_JPEG:
      return "jpg";
    case TYPE_NCN:
      return "ncn";
    case TYPE_PXY:
        return "pxy";
    case TYPE_CRD:
        return "crd";
    case TYPE_SDR:
        return "sdr";
    case TYPE_CST:
      return "cst";
      case TYPE_MUC:
          return "muc";
      case TYPE_CDB:
          return "cdb";
      case TYPE_HTML:
          return "html";
      case TYPE_RW5:
          return "rw5";
      case TYPE_RAW:
          return "raw";
      case TYPE_SL:
          return "SL";
      case TYPE_ROB:
          return "rob";

    // Road formats return their full multi-extension lists regardless of bExportMode.
    case TYPE_ROAD_GEO:
        return "RP,LE,RE,REC";
    case TYPE_ROAD_GEO_:
        return "RP,LE,RE";
    case TYPE_ROAD_SOUTH:
        return "ip,dy,rod,rd,road";
    case TYPE_ROAD_SOUTH_:
        return "ip,dy,rod";
    case TYPE_ROAD_SOUTH_XY:
        return "xy";
    case TYPE_ROAD_ZHD:
        return "PHI,SEC,road2";
    case TYPE_ROAD_CHC:
        return "rod,rodx";
    case TYPE_ROAD_SOKKIA:
        return "txt,csv";
    case TYPE_ROAD_ELM:
        return "elm";

      case TYPE_HDM:
          return "hdm";
    case TYPE_PD:
        return "pd";

    case TYPE_JXL:
        return "jxl";

    case TYPE_GEOID_GGF:
        return "ggf";
    case TYPE_GEOID_UGF:
        return "ugf";
    case TYPE_GEOID_SGF:
        return "sgf";
    case TYPE_GEOID_GSF:
        return "gsf";
    case TYPE_GEOID_GRD:
        return "grd";
    case TYPE_GEOID_GRI:
        return "gri";

    case TYPE_GRID_GSB:
        return "gsb";

    case TYPE_TRIANGLE_TNB:
        return "tnb";
    case TYPE_TRIANGLE_SJW:
        return "sjw";

    case TYPE_COORD_SYSTEM_SYS:
        return "sys";
    case TYPE_COORD_SYSTEM_SP:
        return "sp";
    case TYPE_COORD_SYSTEM_DC:
        return "dc";
    case TYPE_COORD_SYSTEM_CSP:
        return "csp";
    }

    // Every constant has a case above, but Java does not treat a switch statement over an enum as
    // exhaustive, so a final return is still required.
    return "";
  }

    public int getCode() {
        return code;
    }

  /**
   * Takes the counter's value and advances it, so a no-argument constant gets one more than the
   * constant before it.
   */
  FileType()
    {
        this.code = FileTypeOrdinals.nextOrdinal++;
    }

    /**
     * Fixes this constant's code and moves the counter to code + 1 for the constants that follow.
     */
    FileType(int code) {
        this.code = code;
        FileTypeOrdinals.nextOrdinal = code + 1;
    }
}
