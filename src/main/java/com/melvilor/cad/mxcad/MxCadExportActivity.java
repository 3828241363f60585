/*
 * Exports the project's CAD layers, WFS features and stake-out points into a DXF drawing through
 * the MxDraw engine, from an Android options screen. Tapping Export first opens a template in the
 * engine: either a chosen file, or empty.dxf built from an asset and the project extents.
 * openComplete then hands control to the message handler, which saves the options and picks or
 * reuses an output path. A worker thread copies the on-screen options into exportConfig, gathers
 * data in prepareAndExport and draws it in exportEntities, reporting progress and honouring a
 * cancel flag. The handler writes the file on success, and closing always passes through an engine
 * close command before the activity really ends.
 */
package com.melvilor.cad.mxcad;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.MxDraw.McDbBlockReference;
import com.MxDraw.McDbBlockTable;
import com.MxDraw.McDbBlockTableRecord;
import com.MxDraw.McDbLayerTableRecord;
import com.MxDraw.McDbMText;
import com.MxDraw.McDbPoint;
import com.MxDraw.McDbText;
import com.MxDraw.McGePoint3d;
import com.MxDraw.MxDrawActivity;
import com.MxDraw.MxFunction;
import com.MxDraw.MxLibDraw;
import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.AppId;
import com.melvilor.base.EncodingHelper;
import com.melvilor.base.NumberParser;
import com.melvilor.base.StorageUtils;
import com.melvilor.base.TextFileAccess;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.custom.FileSelectActivity;
import com.melvilor.base.widget.CustomCheckButton;
import com.melvilor.base.widget.CustomDialog;
import com.melvilor.base.widget.CustomTextViewLayoutColor;
import com.melvilor.base.widget.CustomTextViewLayoutFilePath;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.base.widget.CustomTextViewLayoutSelectEdit;
import com.melvilor.base.widget.CustomWaittingLayout;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.cad.symbol.PointStyleView;
import com.melvilor.layer.LayerManager;
import com.melvilor.layer.MapLayer;
import com.melvilor.layer.WfsFileLayer;
import com.melvilor.layer.wfs.WfsLayer;
import com.melvilor.layer.wfs.WfsPointItem;
import com.melvilor.layer.wfs.WfsPolygonItem;
import com.melvilor.layer.wfs.WfsPolylineItem;
import com.melvilor.project.CodeLibrary;
import com.melvilor.project.CodeLibraryManager;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.StyledFeature;
import com.melvilor.project.config.CadConfig;
import com.melvilor.project.data.CadDataManager;
import com.melvilor.project.data.StakeoutPointManager;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.survey.MainCadStakeoutActivity;

import app.cad.entity.BoundedEntity;
import app.cad.entity.CadExportConfig;
import app.cad.entity.CadLayer;
import app.cad.entity.Point3D;
import app.cad.entity.PointEntity;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxEditBox;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.ResizeLayout;

/**
 * Engine callbacks delivered by the base class (mcrxEntryPoint, openComplete, commandEvent,
 * onKeyReleased) are turned into handler messages here. The Export button uses this class as its
 * click listener.
 */
public class MxCadExportActivity extends MxCADBaseActivity implements View.OnClickListener {
    /**
     * Set to true at the start of onCreate, before the base class runs. createInterfaceLayout
     * refuses to build the layout while it is still false.
     */
    protected boolean running = false;

    /**
     * Output path handed in by the caller under the RootPath extra. When it is non-empty, the file
     * picker is skipped, the export goes straight to this path, and a successful write returns
     * result 998 carrying it back. getStringExtra can leave it null, so every use checks for null
     * before isEmpty.
     */
    private String rootPath = "";

    /// 导出配置
    private CadExportConfig exportConfig = new CadExportConfig();
    
    /// 关闭流程
    boolean closing = false;
    /**
     * Raised by a tap on the waiting overlay while entities are being drawn. reportProgress checks
     * it, and the drawing loops then unwind. Handler messages 1, 2 and 8 clear it again, so a
     * cancel does not carry over into the next export attempt.
     */
    private boolean cancelRequested = false;

    /**
     * 删除 empty.dxf 并退出导出界面。
     */
    private void removeEmptyDxfAndFinish() {
        // The temporary template sits in the project cache folder and is deleted even when this
        // run never created it. super.finish is called directly because this class's finish
        // override only issues the engine close command, and that command is what led here;
        // calling the override would start the close sequence again.
        StorageUtils.deleteRecursive(new File(ProjectManager.getInstance().getCachePath() + "/empty.dxf"));
        super.finish();
    }

    /**
     * 上报导出进度；若用户已请求取消，返回 false，调用方应通过 return 终止导出。
     */
    private boolean reportProgress(int progressPercent) {
        // The export runs on a worker thread, so progress reaches the UI as message 3 with a
        // Progress int in its bundle. The cancel flag is checked before posting. Once the overlay
        // has been tapped, no further percentage appears and the caller unwinds with false, which
        // startExport turns into the failure message 8.
        if (cancelRequested) return false;
        Bundle bundle = new Bundle();
        bundle.putInt("Progress", progressPercent);
        Message message = new Message();
        message.what = 3;
        message.setData(bundle);
        messageHandler.sendMessage(message);
        return true;
    }
    
    // 消息处理
    Handler messageHandler = new Handler() {
        // Every UI step of the export runs here on the main thread. Codes 1 to 8 follow drawing
        // and writing, 48 to 52 follow template opening, and 58 and 63 handle closing. Any code
        // not listed is passed on unchanged to the base handler.
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
            {
                // Sent when the worker starts drawing. The overlay doubles as a cancel button, and
                // the flag is cleared first so that a tap left from an earlier run is not
                // honoured.
                cancelRequested = false;

                CustomWaittingLayout customWaittingLayout = (CustomWaittingLayout) findViewById(R.id.waittingLayout);
                customWaittingLayout.setLabel(getString(R.string.toast_wait));
                customWaittingLayout.setVisibility(View.VISIBLE);

                customWaittingLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelRequested = true;
                    }
                });
            }
            break;
            case 2:
                setWaitingVisible(false);
                cancelRequested = false;
                break;
            case 3:
            {
                CustomWaittingLayout customWaittingLayout = (CustomWaittingLayout) findViewById(R.id.waittingLayout);
                // Appends the percentage to the wait text; for example, a Progress of 37 shows the
                // wait string followed by 37%.
                customWaittingLayout.setLabel(TextUtil.format2("%s%d", getString(R.string.toast_wait), msg.getData().getInt("Progress")) +"%");
            }
            break;
            case 4:
            {
                CustomWaittingLayout customWaittingLayout = (CustomWaittingLayout) findViewById(R.id.waittingLayout);
                customWaittingLayout.setLabel(getString(R.string.toast_wait));
                // Sent by exportEntities once every entity is drawn. Removing the click listener
                // means the write that follows can no longer be cancelled, and the plain wait text
                // replaces the percentage.
                customWaittingLayout.setOnClickListener(null);
            }
            break;
            case 7:
            {
                // Arrives only after a successful draw. MxFunction.writeFile saves the engine's
                // current drawing to the chosen path, and a false return is redirected to the
                // failure branch, message 8.
                String fileName =  msg.getData().getString("FilePath");
                // 保存CAD文件;
                if (!MxFunction.writeFile(fileName)) {
                    messageHandler.sendEmptyMessage(8);
                    return;
                }

                AppHelper.logDebug(fileName);

                showInputById(R.string.string_prompt_export_file_succeed);

                // The overlay must be hidden before finish is called, because finish returns early
                // while the waiting layout is visible.
                setWaitingVisible(false);

                // When the caller supplied the path, result 998 echoes it back under RootPath.
                // This is the same result code and key that onActivityResult reads from the file
                // picker.
                if (rootPath != null && !rootPath.isEmpty()) {
                    Intent intent = new Intent();
                    intent.putExtra("RootPath", rootPath);
                    setResult(998, intent);
                }
                finish();
            }
            break;
            case 8:
                // Shared failure branch for a rejected or cancelled draw and for a failed write.
                // The activity stays open so the user can change options and try again.
                showInputById(R.string.string_prompt_export_file_failed);

                setWaitingVisible(false);
                cancelRequested = false;
                break;

            case 48:
            {
                // Builds a blank template when no template file was chosen. The empty.dxf asset is
                // copied line by line into the cache folder, with its code page value and drawing
                // extents rewritten. The result is then opened in the engine exactly like a chosen
                // template.
                String fileName =  ProjectManager.getInstance().getCachePath()+ "/empty.dxf";

                String codePage = SystemConfig.getInstance().getEffectiveTextEncoding();
                // Any failure while copying is swallowed by the catch below. The engine is still
                // asked to open the path, and it reports the outcome through openComplete.
                try {
                    // get coordinate range of project
                    double[] minX = new double[1];
                    double[] maxX = new double[1];
                    double[] minY = new double[1];
                    double[] maxY = new double[1];
                    // The one-element arrays serve as out-parameters. intersectsBox fills them
                    // from the stake-out points, and mergeExtent then receives the same arrays
                    // together with the boolean that intersectsBox returned.
                    boolean rtnValue = StakeoutPointManager.getInstance().intersectsBox(minX, minY, maxX, maxY, false);
                    CadDataManager.getInstance().mergeExtent(minX, maxX, minY, maxY, rtnValue);

                    // A span narrower than 0.1 on either axis, such as a single point or no data
                    // at all, is widened by 1 on each side. For example, minX and maxX both at 500
                    // become 499 and 501.
                    if (maxX[0] - minX[0] < 0.1) {
                        minX[0] -= 1.0;
                        maxX[0] += 1.0;
                    }

                    if (maxY[0] - minY[0] < 0.1) {
                        minY[0] -= 1.0;
                        maxY[0] += 1.0;
                    }

                    TextFileAccess textFileAccess = new TextFileAccess(fileName);

                    // If the cache file cannot be opened for writing, nothing is copied, but the
                    // open request below still goes ahead on that path.
                    if (textFileAccess.openForWrite()) {
                        BufferedReader br = null;
                        try {
                        AssetManager am = AppHelper.appContext.getResources().getAssets();
                        InputStreamReader isr = new InputStreamReader(am.open("empty.dxf"));
                        br = new BufferedReader(isr);
                        String str_line;
                        while ((str_line = br.readLine()) != null) {
                            // The template's code page line is replaced by the name EncodingHelper
                            // gives for the configured text encoding. Every line, including that
                            // one, is then written in that same encoding with CRLF endings.
                            if (str_line.equals("ANSI_936")) {
                                str_line = EncodingHelper.convertEncoding(codePage);
                            }
                            
                            textFileAccess.writeStringWithCharset(str_line + "\r\n", codePage);

                            // The four lines after an $EXTMIN or $LIMMIN marker (two group code
                            // and value pairs) are read and discarded. They are replaced by group
                            // 010 holding the Y minimum and group 020 holding the X minimum. %03d
                            // pads 10 to 010. Y goes into DXF X in the same way that every drawing
                            // call below passes y before x.
                            if (str_line.equals("$EXTMIN") || str_line.equals("$LIMMIN")) {
                                br.readLine();
                                br.readLine();
                                br.readLine();
                                br.readLine();
                                textFileAccess.writeStringWithCharset(TextUtil.format2("%03d\r\n%s\r\n%03d\r\n%s\r\n", 10, minY[0], 20, minX[0]), codePage);
                            } else if (str_line.equals("$EXTMAX") || str_line.equals("$LIMMAX")) {
                                br.readLine();
                                br.readLine();
                                br.readLine();
                                br.readLine();
                                textFileAccess.writeStringWithCharset(TextUtil.format2("%03d\r\n%s\r\n%03d\r\n%s\r\n", 10, maxY[0], 20, maxX[0]), codePage);
                            }
                        }
                        } finally {
                            textFileAccess.closeStreams();
                            if (null != br) {
                                br.close();
                            }
                        }
                    }
                } catch (Exception e) {
                }

                //0.打开dxf模板
                MxFunction.asyncOpenFile(fileName);
            }
            break;
            
            case 50:
                // The template is open. The overlay comes down before the output is chosen,
                // because cancelling the picker later calls finish, which would be ignored while
                // the overlay is visible.
                setWaitingVisible(false);
                saveConfigAndChooseFile();
                break;
            case 51:
                // The template could not be opened in the engine, so the failure prompt is shown
                // and nothing is exported.
                showInputById(R.string.string_prompt_export_file_failed);
                setWaitingVisible(false);
                break;
            case 52:
                // Close sequence: an open was reported after the close command set closing. The
                // handler moves on to message 63, which tears down and ends the activity.
                if (null != messageHandler) {
                    messageHandler.sendEmptyMessage(63);
                }
                break;
            case 58:
                // Comes from key code 6 in onKeyReleased. finish then starts the close sequence,
                // unless work is still in progress.
                finish();
                break;
            case 63:
                // The overlay is hidden first, then the temporary template is removed and the
                // activity really finishes.
                setWaitingVisible(false);
                removeEmptyDxfAndFinish();
                break;
            default:
                break;
            }
            super.handleMessage(msg);
        }
    };


    /**
     * Fills every control from the saved export options and wires the listeners that keep
     * dependent fields in step. onCreate calls it after the base class setup and after rootPath
     * has been read.
     */
    private void setupControls() {
        ((CustomTextViewLayoutFilePath) findViewById(R.id.layoutFilePath_LayerMap)).acceptText("");
        // The template picker opens in the project map folder and offers DXF and DWG files. Its
        // answer comes back under request code 1244 and only fills the path field; nothing is
        // opened until Export is tapped.
        setViewClickListener(R.id.layoutFilePath_LayerMap, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MxCadExportActivity.this, FileSelectActivity.class);
                ArrayList<String> fileFormatList = new ArrayList<>();

                String strTemp = TextUtil.format2("%s(*.dxf,*.dwg)", AppHelper.getStringById(R.string.label_format_export_name_cad));
                fileFormatList.add(strTemp);

                intent.putExtra("RootPath", ProjectManager.getInstance().getMapPath());
                intent.putStringArrayListExtra("FileFormatList", fileFormatList);
                startActivityForResult(intent, 1244);
            }
        });

        CustomTextViewLayoutSelect mLayoutSelect = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_Length_Unit);
        mLayoutSelect.clearItems();

        // Each UnitType constant becomes one option keyed by its value, and the project's length
        // unit is preselected. prepareAndExport reads the selected id back through
        // UnitType.fromValue.
        for (int i = 0; i < UnitType.class.getEnumConstants().length; ++i){
            UnitType unitType = UnitType.class.getEnumConstants()[i];
            mLayoutSelect.addLabelWithId(unitType.getDisplayName(), unitType.getValue());
        }
        mLayoutSelect.selectById(ProjectManager.getInstance().getLengthUnit().getValue());

        final String CONFIG_CAD_EXPORT = "CADExport_Config";

        SharedPreferences preferences = getSharedPreferences(CONFIG_CAD_EXPORT, MODE_PRIVATE);
        // Saved options are one pipe-separated string in the CADExport_Config preferences, written
        // as 23 fields by saveConfigAndChooseFile. Field 3 is a bit set: 0x01 name, 0x02 code,
        // 0x04 coordinate and 0x08 height, so a stored 5 turns on name and coordinate. Fields 4
        // and 5 are always written as 0 and never read.
        String dxfExportConfig = preferences.getString("ExportDxfConfig", "");

        String[] configList = dxfExportConfig.split("\\|");
        // At least 13 fields are needed before anything is applied. A missing entry gives the
        // empty default, which splits into one empty field, so a fresh CadExportConfig's defaults
        // stay in place. Fields from index 13 onwards are read only when present, so shorter
        // stored strings still load.
        if (null != configList && configList.length >= 13) {
            // enable CAD Map layer
            exportConfig.enableCadMap = NumberParser.parseInt(configList[0]) == 1;

            // enable Line Map Name
            exportConfig.enableLineName = NumberParser.parseInt(configList[1]) == 1;

            // enable point layer
            exportConfig.enablePointLibrary = NumberParser.parseInt(configList[2]) == 1;

            int nInputFlag = NumberParser.parseInt(configList[3]);
            // enable point name
            exportConfig.enableName = (nInputFlag & 0x01) > 0;

            // enable point code
            exportConfig.enableCode = (nInputFlag & 0x02) > 0;

            // enable point coordinate
            exportConfig.enableCoordinate = (nInputFlag & 0x04) > 0;

            // enable point height
            exportConfig.enableHeight = (nInputFlag & 0x08) > 0;

            // enable point with codeLayer
            exportConfig.enableCodeLayer = NumberParser.parseInt(configList[6]) == 1;

            // set point color
            exportConfig.pointColor = NumberParser.parseInt(configList[7]);

            // enable wfs layer
            exportConfig.enableWfsMap = NumberParser.parseInt(configList[8]) == 1;

            // enable point elevation
            exportConfig.enableElevation = NumberParser.parseInt(configList[9]) == 1;

            // enable layer attribute
            exportConfig.enableAttributeLayer = NumberParser.parseInt(configList[10]) == 1;
            // set layer name color
            exportConfig.nameColor = NumberParser.parseInt(configList[11]);
            // set layer code color
            exportConfig.codeColor = NumberParser.parseInt(configList[12]);
            // set layer height color
            if (configList.length > 13) {
                exportConfig.heightColor = NumberParser.parseInt(configList[13]);
            }

            if (configList.length > 14) {
                exportConfig.heightDigit = NumberParser.parseInt(configList[14]);
            }

            if (configList.length > 15) {
                exportConfig.textHeight = NumberParser.parseDouble(configList[15]);
            }

            if (configList.length > 16) {
                exportConfig.enableBlock = NumberParser.parseInt(configList[16]) == 1;
            }

            if (configList.length > 17) {
                exportConfig.pointStyle = NumberParser.parseInt(configList[17]);
                exportConfig.enableCodeSymbol = NumberParser.parseInt(configList[18]) == 1;
            }

            if (configList.length > 19) {
                exportConfig.enableWfsLabel = NumberParser.parseInt(configList[19]) == 1;
            }

            if (configList.length > 20) {
                exportConfig.enableLength = NumberParser.parseInt(configList[20]) == 1;
                exportConfig.enableArea = NumberParser.parseInt(configList[21]) == 1;
            }

            if (configList.length > 22) {
                exportConfig.coordinateColor = NumberParser.parseInt(configList[22]);
            }
        }

        // A TextHeight extra from the caller overrides the saved text height. The value is kept in
        // metres, as the conversion with fromMeters when it is displayed shows.
        exportConfig.textHeight = getIntent().getDoubleExtra("TextHeight", exportConfig.textHeight);

        ((CustomCheckButton) findViewById(R.id.checkButton_PointLibrary))
                .setOnCheckedChangeListener(new CustomCheckButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(Button buttonView, boolean isChecked) {
                        setViewVisibility(R.id.linearLayout_PointParam, isChecked ? View.VISIBLE : View.GONE);
                    }
                });

        ((CustomCheckButton) findViewById(R.id.checkButton_CadMap))
                .setOnCheckedChangeListener(new CustomCheckButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(Button buttonView, boolean isChecked) {
                        setViewVisibility(R.id.linearLayout_CadParam, isChecked ? View.VISIBLE : View.GONE);
                    }
                });

        setViewChecked(R.id.checkButton_CadMap, exportConfig.enableCadMap);
        setViewChecked(R.id.checkButton_LineName, exportConfig.enableLineName);
        setViewChecked(R.id.checkButton_Length, exportConfig.enableLength);
        setViewChecked(R.id.checkButton_Area, exportConfig.enableArea);
        setViewChecked(R.id.checkButton_PointLibrary, exportConfig.enablePointLibrary);

        setViewChecked(R.id.checkButton_Name, exportConfig.enableName);
        setViewChecked(R.id.checkButton_Code, exportConfig.enableCode);
        setViewChecked(R.id.checkButton_Coordinate, exportConfig.enableCoordinate);
        setViewChecked(R.id.checkButton_Height, exportConfig.enableHeight);
        setViewChecked(R.id.checkButton_CodeLayer, exportConfig.enableCodeLayer);
        setViewChecked(R.id.checkButton_CodeSymbol, exportConfig.enableCodeSymbol);
        setViewChecked(R.id.checkButton_Elevation, exportConfig.enableElevation);


        // Outside the basic configuration only the point library is exported. The template, unit,
        // CAD map, code symbol and WFS controls are hidden, and CAD map is forced off. Point
        // library is forced on behind a hidden button, which also satisfies the source check in
        // onClick.
        if (!AppHelper.getConfig().isBasic()){
            setViewVisibility(R.id.layoutFilePath_LayerMap, View.GONE);
            setViewVisibility(R.id.layoutSelect_Length_Unit, View.GONE);
            setViewVisibility(R.id.checkButton_CadMap, View.GONE);
            setViewVisibility(R.id.linearLayout_CadParam, View.GONE);
            setViewVisibility(R.id.checkButton_CodeSymbol, View.GONE);
            setViewVisibility(R.id.checkButton_WfsMap, View.GONE);
            setViewChecked(R.id.checkButton_CadMap, false);

            setViewVisibility(R.id.checkButton_PointLibrary, View.GONE);
            setViewChecked(R.id.checkButton_PointLibrary, true);
        } else {
            // The WFS option is offered only when some map layer has WFS features. startExport
            // ignores the WFS box while it is hidden, even if the saved state left it checked.
            if (!LayerManager.getInstance().hasWfsFeatures()) {
                setViewVisibility(R.id.checkButton_WfsMap, View.GONE);
            }
        }

        PointStyleView pointStyleView = findViewById(R.id.symbolView_PointStyle);
        // Shows the saved point style. The picker dialog changes this view, and both startExport
        // and the saved string read the style back from it.
        pointStyleView.setPointStyle(exportConfig.pointStyle, true);

        setViewClickListener(R.id.linearLayout_PointStyle, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPointStylePicker();
            }
        });

        ((CheckBox) findViewById(R.id.checkButton_Name))
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // A per-attribute colour field appears only while its attribute and
                        // separate attribute colours are both on. The Code and Height boxes below
                        // follow the same rule for their own fields.
                        boolean visible = isChecked && getViewChecked(R.id.checkButton_Attribute_Layer);
                        setViewVisibility(R.id.textView_layer_color_name, visible ? View.VISIBLE : View.GONE);
                    }
                });

        ((CheckBox) findViewById(R.id.checkButton_Code))
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        boolean visible = isChecked && getViewChecked(R.id.checkButton_Attribute_Layer);
                        setViewVisibility(R.id.textView_layer_color_code, visible ? View.VISIBLE : View.GONE);
                    }
                });

        ((CheckBox) findViewById(R.id.checkButton_Coordinate))
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The coordinate colour field also needs Block checked, because
                        // exportEntities draws coordinate labels only inside blocks.
                        boolean visible = isChecked && getViewChecked(R.id.checkButton_Block)
                                && getViewChecked(R.id.checkButton_Attribute_Layer);
                        setViewVisibility(R.id.textView_layer_color_coordinate, visible ? View.VISIBLE : View.GONE);
                    }
                });

        ((CheckBox) findViewById(R.id.checkButton_Height))
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        boolean visible = isChecked && getViewChecked(R.id.checkButton_Attribute_Layer);
                        setViewVisibility(R.id.textView_layer_color_height, visible ? View.VISIBLE : View.GONE);
                    }
                });

        ((CustomCheckButton) findViewById(R.id.checkButton_Attribute_Layer))
                .setOnCheckedChangeListener(new CustomCheckButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(Button buttonView, boolean isChecked) {
                        // Re-evaluates all four colour fields together when attribute colouring is
                        // toggled. For the coordinate field it tests whether the coordinate box is
                        // visible, which the Block box controls in the cloud-map configuration.
                        setViewVisibility(R.id.textView_layer_color_name,
                                isChecked && getViewChecked(R.id.checkButton_Name) ? View.VISIBLE : View.GONE);
                        setViewVisibility(R.id.textView_layer_color_code,
                                isChecked && getViewChecked(R.id.checkButton_Code) ? View.VISIBLE : View.GONE);
                        setViewVisibility(R.id.textView_layer_color_height,
                                isChecked && getViewChecked(R.id.checkButton_Height) ? View.VISIBLE : View.GONE);
                        setViewVisibility(R.id.textView_layer_color_coordinate,
                                isChecked && getViewVisibility(R.id.checkButton_Coordinate) == View.VISIBLE
                                        && getViewChecked(R.id.checkButton_Coordinate) ? View.VISIBLE : View.GONE);
                    }
                });

        ((CustomCheckButton) findViewById(R.id.checkButton_WfsMap))
                .setOnCheckedChangeListener(new CustomCheckButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(Button buttonView, boolean isChecked) {
                        // The label option follows the WFS box. It is hidden when WFS is
                        // unchecked; otherwise it takes the WFS box's own visibility, so it stays
                        // hidden whenever the WFS box itself is hidden.
                        setViewVisibility(R.id.checkButton_WfsLabel,
                                isChecked ? getViewVisibility(R.id.checkButton_WfsMap) : View.GONE);
                    }
                });

        setViewChecked(R.id.checkButton_WfsMap, exportConfig.enableWfsMap);
        setViewChecked(R.id.checkButton_WfsLabel, exportConfig.enableWfsLabel);

        setViewChecked(R.id.checkButton_Attribute_Layer, exportConfig.enableAttributeLayer);
        setViewText(R.id.textView_layer_color, String.valueOf(exportConfig.pointColor));
        setViewText(R.id.textView_layer_color_name, String.valueOf(exportConfig.nameColor));
        setViewText(R.id.textView_layer_color_code, String.valueOf(exportConfig.codeColor));
        setViewText(R.id.textView_layer_color_height, String.valueOf(exportConfig.heightColor));
        setViewText(R.id.textView_layer_color_coordinate, String.valueOf(exportConfig.coordinateColor));

        ((CustomTextViewLayoutColor) findViewById(R.id.textView_layer_color_name))
                .setTitle(getString(R.string.title_layer_color) + "["
                        + getString(R.string.label_point_detail_name) + "]");
        ((CustomTextViewLayoutColor) findViewById(R.id.textView_layer_color_code))
                .setTitle(getString(R.string.title_layer_color) + "["
                        + getString(R.string.label_point_detail_code) + "]");
        ((CustomTextViewLayoutColor) findViewById(R.id.textView_layer_color_coordinate))
                .setTitle(getString(R.string.title_layer_color) + "["
                        + getString(R.string.label_coordinates) + "]");
        ((CustomTextViewLayoutColor) findViewById(R.id.textView_layer_color_height))
                .setTitle(getString(R.string.title_layer_color) + "["
                        + getString(R.string.label_point_detail_elevation) + "]");

        CustomCheckButton checkBtn_Block = (CustomCheckButton) findViewById(R.id.checkButton_Block);
        // Only in the cloud-map configuration does the Block box control the coordinate box,
        // showing it while Block is checked. Elsewhere the coordinate box keeps its layout
        // visibility whatever Block says.
        if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_CLOUD_MAP) {
            checkBtn_Block.setOnCheckedChangeListener(new CustomCheckButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(Button buttonView, boolean isChecked) {
                    setViewVisibility(R.id.checkButton_Coordinate, isChecked ? View.VISIBLE : View.GONE);
                    setViewVisibility(R.id.textView_layer_color_coordinate,
                            isChecked && getViewChecked(R.id.checkButton_Attribute_Layer)
                                    && getViewChecked(R.id.checkButton_Coordinate) ? View.VISIBLE : View.GONE);
                }
            });
        }
        setViewChecked(R.id.checkButton_Block, exportConfig.enableBlock);

        CustomTextViewLayoutSelect viewLayoutSelect_HeightDigit = findViewById(R.id.viewLayoutSelect_HeightDigit);
        viewLayoutSelect_HeightDigit.addLabelWithId("1", 1);
        viewLayoutSelect_HeightDigit.addLabelWithId("2", 2);
        viewLayoutSelect_HeightDigit.addLabelWithId("3", 3);
        viewLayoutSelect_HeightDigit.addLabelWithId("4", 4);

        // Only 1 to 4 decimals are offered. A stored value outside that range, including 0 from a
        // field that was never saved, falls back to 3.
        if (exportConfig.heightDigit <= 0 || exportConfig.heightDigit > 4) {
            exportConfig.heightDigit = 3;
        }
        viewLayoutSelect_HeightDigit.selectById(exportConfig.heightDigit);

        UnitType unitType = ProjectManager.getInstance().getLengthUnit();
        CustomTextViewLayoutSelectEdit lsText_TextHeight = (CustomTextViewLayoutSelectEdit) findViewById(R.id.editText_TextHeight);
        String[] textHeightSelect = new String[]{"0.5", "1.0", "2.0", "3.0", "5.0","8.0", "10.0"};
        lsText_TextHeight.clearValues();
        lsText_TextHeight.addValueArray(textHeightSelect);
        // The stored height in metres is shown converted to the project unit. The preset list
        // supplies common sizes, and free typing is also allowed.
        lsText_TextHeight.acceptText(TextUtil.formatDoubleAuto(unitType.fromMeters(exportConfig.textHeight), true));

        setViewClickListener(R.id.button_Export, this);
    }

    private void startExport(String exportFilePath) {
        // Refuses to overwrite: an existing output file ends the attempt with the failure prompt
        // before any thread starts. Otherwise the worker reads the controls as they stand when it
        // runs, not the saved string. It then posts message 7 with the path on success, or message
        // 8 on failure.
        File fileOut = new File(exportFilePath);
        if (fileOut.exists()) {
            showInputById(R.string.string_prompt_export_file_failed);
            return;
        }
            
        // 导出图纸;
        Thread thread = new Thread(new Runnable() {
            public void run() {
                messageHandler.sendEmptyMessage(1);

                exportConfig.enableCadMap = getViewChecked(R.id.checkButton_CadMap);
                // WFS export and coordinate labels count only when their boxes are both checked
                // and visible. Options that are hidden but saved as checked therefore have no
                // effect.
                exportConfig.enableWfsMap = getViewChecked(R.id.checkButton_WfsMap) && getViewVisibility(R.id.checkButton_WfsMap) == View.VISIBLE;
                exportConfig.enableWfsLabel = getViewChecked(R.id.checkButton_WfsLabel);
                exportConfig.enableLineName = getViewChecked(R.id.checkButton_LineName);
                exportConfig.enableLength = getViewChecked(R.id.checkButton_Length);
                exportConfig.enableArea = getViewChecked(R.id.checkButton_Area);
                exportConfig.enablePointLibrary = getViewChecked(R.id.checkButton_PointLibrary);

                exportConfig.enableName = getViewChecked(R.id.checkButton_Name);
                exportConfig.enableCode = getViewChecked(R.id.checkButton_Code);
                exportConfig.enableCoordinate = getViewChecked(R.id.checkButton_Coordinate) && getViewVisibility(R.id.checkButton_Coordinate) == View.VISIBLE;
                exportConfig.enableHeight = getViewChecked(R.id.checkButton_Height);
                exportConfig.enableCodeLayer = getViewChecked(R.id.checkButton_CodeLayer);
                // Colour fields hold the colour as decimal text, written with String.valueOf in
                // setupControls, and are parsed back into packed ints here.
                exportConfig.pointColor = NumberParser.parseInt(getViewText(R.id.textView_layer_color));

                exportConfig.enableCodeSymbol = getViewChecked(R.id.checkButton_CodeSymbol);
                exportConfig.enableElevation = getViewChecked(R.id.checkButton_Elevation);
                PointStyleView pointStyleView = findViewById(R.id.symbolView_PointStyle);
                exportConfig.pointStyle = pointStyleView.getPointStyle();

                exportConfig.enableAttributeLayer = getViewChecked(R.id.checkButton_Attribute_Layer);
                exportConfig.nameColor = NumberParser.parseInt(getViewText(R.id.textView_layer_color_name));
                exportConfig.codeColor = NumberParser.parseInt(getViewText(R.id.textView_layer_color_code));
                exportConfig.coordinateColor = NumberParser.parseInt(getViewText(R.id.textView_layer_color_coordinate));
                exportConfig.heightColor = NumberParser.parseInt(getViewText(R.id.textView_layer_color_height));
                CustomTextViewLayoutSelect viewLayoutSelect_HeightDigit = findViewById(R.id.viewLayoutSelect_HeightDigit);
                exportConfig.heightDigit = viewLayoutSelect_HeightDigit.getSelectedId();
                exportConfig.enableBlock = getViewChecked(R.id.checkButton_Block);

                CustomTextViewLayoutSelectEdit lsText_TextHeight = (CustomTextViewLayoutSelectEdit) findViewById(R.id.editText_TextHeight);
                // The text height is read back through the field's unit-aware getter, the
                // counterpart of the fromMeters conversion used when it was displayed.
                exportConfig.textHeight = lsText_TextHeight.getUnitDoubleValue();

                if (prepareAndExport(exportConfig)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("FilePath", exportFilePath);

                    Message message = new Message();
                    message.what = 7;
                    message.setData(bundle);
                    messageHandler.sendMessage(message);
                } else {
                    messageHandler.sendEmptyMessage(8);
                }
            }
        });
        thread.start();
    }

    private void showPointStylePicker() {
        // Offers point styles 0 to 6 as tappable previews inside a dialog. Picking one copies its
        // style into the main preview and closes the dialog.
        View viewSymbol = LayoutInflater.from(Cocos2dxActivity.getContext()).inflate(R.layout.layout_point_style_select, null);
        CustomDialog dialog = new CustomDialog(Cocos2dxActivity.getContext(), R.style.CommonDialog);
        dialog.addContentView(viewSymbol, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog1) {
                // Dismissing by back or outside touch leaves the style unchanged and restores
                // immersive mode, as a pick does.
                dialog.dismiss();

                MessageDialog.applyImmersiveToActivity();
            }
        });

        View.OnClickListener symbolOnLick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only taps on a PointStyleView change the style. Either way the dialog then
                // closes and immersive mode is restored.
                if (v instanceof PointStyleView) {
                    PointStyleView pointStyleView = findViewById(R.id.symbolView_PointStyle);
                    pointStyleView.setPointStyle(((PointStyleView) v).getPointStyle(), true);
                }

                dialog.dismiss();
                MessageDialog.applyImmersiveToActivity();
            }
        };

        PointStyleView currentStyleView = findViewById(R.id.symbolView_PointStyle);

        PointStyleView pointStyleView = viewSymbol.findViewById(R.id.pointStyleView0);
        pointStyleView.setPointStyle(0, true);
        // Marks the preview that matches the current style so the user can see the present choice.
        pointStyleView.setSelected(currentStyleView.getPointStyle() == 0);
        pointStyleView.setOnClickListener(symbolOnLick);

        pointStyleView = viewSymbol.findViewById(R.id.pointStyleView1);
        // Style 1 is prepared but hidden, so it remains in use only if it was already stored.
        // exportEntities maps it to the same display mode as style 2.
        pointStyleView.setVisibility(View.GONE);
        pointStyleView.setPointStyle(1, true);
        pointStyleView.setSelected(currentStyleView.getPointStyle() == 1);
        pointStyleView.setOnClickListener(symbolOnLick);

        pointStyleView = viewSymbol.findViewById(R.id.pointStyleView2);
        pointStyleView.setPointStyle(2, true);
        pointStyleView.setSelected(currentStyleView.getPointStyle() == 2);
        pointStyleView.setOnClickListener(symbolOnLick);

        pointStyleView = viewSymbol.findViewById(R.id.pointStyleView3);
        pointStyleView.setPointStyle(3, true);
        pointStyleView.setSelected(currentStyleView.getPointStyle() == 3);
        pointStyleView.setOnClickListener(symbolOnLick);

        pointStyleView = viewSymbol.findViewById(R.id.pointStyleView4);
        pointStyleView.setPointStyle(4, true);
        pointStyleView.setSelected(currentStyleView.getPointStyle() == 4);
        pointStyleView.setOnClickListener(symbolOnLick);

        pointStyleView = viewSymbol.findViewById(R.id.pointStyleView5);
        pointStyleView.setPointStyle(5, true);
        pointStyleView.setSelected(currentStyleView.getPointStyle() == 5);
        pointStyleView.setOnClickListener(symbolOnLick);

        pointStyleView = viewSymbol.findViewById(R.id.pointStyleView6);
        pointStyleView.setPointStyle(6, true);
        pointStyleView.setSelected(currentStyleView.getPointStyle() == 6);
        pointStyleView.setOnClickListener(symbolOnLick);

        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // Export begins by opening a template in the engine rather than by drawing. The flow
        // continues in openComplete. Nothing at all happens unless CAD map, WFS map or point
        // library is checked.
        if (R.id.button_Export == v.getId()) {
            //1.设置DXF模板路径
            if (!getViewChecked(R.id.checkButton_CadMap) && !getViewChecked(R.id.checkButton_WfsMap) && !getViewChecked(R.id.checkButton_PointLibrary)) {
                return;
            }

            // The overlay shown here stays until message 50 or 51 reports the outcome of the
            // template open.
            setWaitingVisible(true);

            CustomTextViewLayoutFilePath layoutFilePath_LayerMap = (CustomTextViewLayoutFilePath) findViewById(R.id.layoutFilePath_LayerMap);
            // With no template path, message 48 builds and opens the blank template. Otherwise the
            // chosen file is opened, and the export adds its content to what that file already
            // holds.
            if (layoutFilePath_LayerMap.getText().isEmpty()) {
                messageHandler.sendEmptyMessage(48);
                return;
            }

            //0.打开dxf模板
            MxFunction.asyncOpenFile(layoutFilePath_LayerMap.getText());
        }
    }

    private void saveConfigAndChooseFile() {
        // Repeats the source check, because this runs later from message 50 and the boxes may have
        // changed in between.
        if (!getViewChecked(R.id.checkButton_CadMap) && !getViewChecked(R.id.checkButton_WfsMap) && !getViewChecked(R.id.checkButton_PointLibrary)) {
            return;
        }

        // 保存导出配置;
        final String CONFIG_CAD_EXPORT = "CADExport_Config";

        CustomTextViewLayoutSelect viewLayoutSelect_HeightDigit = findViewById(R.id.viewLayoutSelect_HeightDigit);
        CustomTextViewLayoutSelectEdit editText_TextHeight = (CustomTextViewLayoutSelectEdit) findViewById(R.id.editText_TextHeight);
        PointStyleView pointStyleView = findViewById(R.id.symbolView_PointStyle);

        int nInputFlag = 0;
        if (getViewChecked(R.id.checkButton_Name)) {
            nInputFlag |= 0x01;
        }
        if (getViewChecked(R.id.checkButton_Code)) {
            nInputFlag |= 0x02;
        }
        if (getViewChecked(R.id.checkButton_Coordinate)) {
            nInputFlag |= 0x04;
        }
        if (getViewChecked(R.id.checkButton_Height)) {
            nInputFlag |= 0x08;
        }

        // Field order must match the indices that setupControls reads. Fields 4 and 5 are
        // placeholders, 13 is the height colour, 14 the decimal count, 15 the text height as
        // formatted text (hence %s), and 22 the coordinate colour, written last. Reordering would
        // misread every stored string.
        String dxfExportConfig = TextUtil.format2("%d|%d|%d|%d|%d|%d|%d|%d|%d|%d|%d|%d|%d|%d|%d|%s|%d|%d|%d|%d|%d|%d|%d",
                getViewChecked(R.id.checkButton_CadMap) ? 1 : 0,
                getViewChecked(R.id.checkButton_LineName) ? 1 : 0,
                getViewChecked(R.id.checkButton_PointLibrary) ? 1 : 0,
                nInputFlag,
                0,
                0,
                getViewChecked(R.id.checkButton_CodeLayer) ? 1 : 0,
                NumberParser.parseInt(getViewText(R.id.textView_layer_color)),
                getViewChecked(R.id.checkButton_WfsMap) ? 1 : 0,
                getViewChecked(R.id.checkButton_Elevation) ? 1 : 0,
                getViewChecked(R.id.checkButton_Attribute_Layer) ? 1 : 0,
                NumberParser.parseInt(getViewText(R.id.textView_layer_color_name)),
                NumberParser.parseInt(getViewText(R.id.textView_layer_color_code)),
                NumberParser.parseInt(getViewText(R.id.textView_layer_color_height)),
                viewLayoutSelect_HeightDigit.getSelectedId(),
                TextUtil.formatDouble(editText_TextHeight.getUnitDoubleValue()),
                getViewChecked(R.id.checkButton_Block) ? 1 : 0,
                pointStyleView.getPointStyle(),
                getViewChecked(R.id.checkButton_CodeSymbol) ? 1 : 0,    // 编码符号
                getViewChecked(R.id.checkButton_WfsLabel) ? 1 : 0,    // Wfs标注
                getViewChecked(R.id.checkButton_Length) ? 1 : 0,    // 长度
                getViewChecked(R.id.checkButton_Area) ? 1 : 0,
                NumberParser.parseInt(getViewText(R.id.textView_layer_color_coordinate))
        );

        SharedPreferences preferences = getSharedPreferences(CONFIG_CAD_EXPORT, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("ExportDxfConfig", dxfExportConfig);
        // commit writes synchronously, so the options are stored before the export or the picker
        // starts.
        editor.commit();

        // A caller-supplied path skips the picker; startExport still refuses it if the file
        // already exists.
        if (null != rootPath && !rootPath.isEmpty()) {
            startExport(rootPath);
            return;
        }

        ArrayList<String> fileFormatList = new ArrayList<>();

        String strTemp;
        strTemp = TextUtil.format2("%s(*.%s)", getString(R.string.label_format_export_name_cad), "dxf");
        fileFormatList.add(strTemp);

        Intent intent = new Intent();
        // The folder the output picker opens in depends on the app configuration.
        if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_FOR_GEO) {
            intent.putExtra("RootPath", ProjectManager.getInstance().getProjectExportPath());
        } else {
            intent.putExtra("RootPath", ProjectManager.getInstance().getExportPath());
        }

        intent.putStringArrayListExtra("FileFormatList", fileFormatList);
        // InputNameEnable lets the picker accept a new file name. The chosen path comes back under
        // RootPath with result 998, request 225.
        intent.putExtra("InputNameEnable", true);
        intent.setClass(this, FileSelectActivity.class);
        startActivityForResult(intent, 225);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the low 16 bits of the request code are compared, so a code that carries extra bits
        // above them still matches 1244 or 225.
        int nRequestCode = 0xFFFF & requestCode;

        // Template pick: it only stores the path and returns before the base class sees the
        // result.
        if (nRequestCode == 1244 && null != data) {
            String str_folder = data.getStringExtra("RootPath");
            CustomTextViewLayoutFilePath layoutFilePath_LayerMap = (CustomTextViewLayoutFilePath) findViewById(R.id.layoutFilePath_LayerMap);
            layoutFilePath_LayerMap.acceptText(str_folder);
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
        // A confirmed output pick starts the export to the returned path. Any other result for
        // request 225 means the picker was dismissed, and the screen closes.
        if (resultCode == 998) {
            if (225 == nRequestCode) {
                if (null == data) {
                    return;
                }

                Bundle bundle = data.getExtras();
                if (null != bundle) {
                    String fileName = bundle.getString("RootPath");
                    startExport(fileName);
                }
            }
        } else if (225 == nRequestCode) {
            finish();
        }
    }

    @Override
    public void finish() {
        // Leaving never happens in the middle of work: while the waiting overlay is visible or an
        // asynchronous engine task is running, the request is ignored. Otherwise returnStart
        // issues the engine close command, and the activity really ends later through messages 52
        // and 63.
        View loadingLayout = findViewById(R.id.waittingLayout);
        if (loadingLayout != null && loadingLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        if (MxFunction.isAsyncRunning()) {
            return;
        }
        returnStart();
    }

    // MxDraw 入口消息回调
    @Override
    public void mcrxEntryPoint(int lParam) {
        super.mcrxEntryPoint(lParam);

        // Engine setup runs only for the init message. It turns the TTF, UTF-8 and SHX-replacement
        // switches on only when TTF is not disabled.
        if (lParam == MxDrawActivity.kInitAppMsg) {
            MainCadStakeoutActivity.initCadLibrary();
            MxFunction.setAnimationInterval(0.05f);
            // 图形绘制后不重绘
            MxFunction.enableIdleStopRefresh(true);
            // 设置自动重新生层指令区域
            MxFunction.setAutoCreateCommentLayer(false);
            // 不显示上工具栏
            MxFunction.setShowUpToolBar(false);
            // 不显示下工具栏
            MxFunction.setShowDownToolBar(false);
            // 不显示返回按钮
            MxFunction.setShowReturnButton(false);
            // 开启选中对象
            MxFunction.enableSelect(true);
            //关闭网格编辑功能
            MxFunction.enableGridEdit(false);

            //2.TIP
            // 不显示tip
            MxFunction.setShowTip(false);
            //3.参数配置
            //3.2 参数设置-绘图、修改-块实例
            MxFunction.enableBlockInstance(true);
            //3.3 参数设置-打开-最大文字数目
            MxFunction.setMaxDrawTextNum(600000);
            //3.4 参数设置-栏目-启用命令行弹出工具条
            MxFunction.enablePopToolbar(false);
            //3.5  参数设置-鼠标右击-禁用选中图元时与命令相关的右键菜单
            MxFunction.disabledCommandToolbar(true);
            //3.6 参数设置-打开-打开文件内容
            MxFunction.setReadFileContent(68432);
            //3.7 参数-显示-屏蔽标题栏显示坐标及命令提示
            MxFunction.setShowTitle(false);
            //3.8 参数设置-捕捉-启用Z值
            MxFunction.setOsnapZValue(true);
            //3.9 参数设置-保存-保存Z值
            MxFunction.setSaveZValue(true);
            //3.10 参数设置-保存-文件保存版本
            MxFunction.setSaveDwgVersion(27);
            MxFunction.is64Bit();
            //3.13 参数设置-字体-TEF字体使用UTF8格式
            if (!AppHelper.isTtfDisabled()) {
                MxFunction.enableTTF(true);
                MxFunction.useUtf8StringFormat(true);
                MxFunction.useTTFReplaceShx(true);
            }
            //3.14 参数设置-显示-开启Cad自动重新生成
            MxFunction.setAutoRegen(true);

            // 保证点很密集的时候不卡
            MxFunction.setHighPrecisionSelect(false);
            MxFunction.setTouchReleaseSelect(true);

            // Records that the engine has been configured. onCreate checks this flag to reapply
            // the font switches.
            CadSettings.initialized = true;
        }
    }


    @Override
    public boolean createInterfaceLayout() {
        // Builds the engine's view hierarchy from activity_mxcad_export and passes its resize
        // layout, edit box and GL surface to initInterfaceLayout. Returning false while running is
        // unset leaves the layout unbuilt.
        if (!running) {
            return false;
        }
        setContentView(R.layout.activity_mxcad_export);

        ResizeLayout mRunLayout = (ResizeLayout) findViewById(R.id.mxdrawResizeLayout);
        Cocos2dxGLSurfaceView glSurfaceView = (Cocos2dxGLSurfaceView) findViewById(R.id.mxdrawSurfaceView);
        Cocos2dxEditBox editText = (Cocos2dxEditBox) findViewById(R.id.mxdrawEditText);

        initInterfaceLayout(mRunLayout, editText, glSurfaceView);
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // If the base class asks for the layout during its own onCreate, running is already true
        // at that point.
        running = true;
        setEnableVirtualButton(true);
        super.onCreate(savedInstanceState);

        // When the engine is already configured, all three font switches are set from the current
        // TTF setting. Unlike the init path, this also turns them off when TTF is disabled.
        if (CadSettings.initialized) {
            MxFunction.enableTTF(!AppHelper.isTtfDisabled());
            MxFunction.useUtf8StringFormat(!AppHelper.isTtfDisabled());
            MxFunction.useTTFReplaceShx(!AppHelper.isTtfDisabled());
        }

        Intent intent = getIntent();
        rootPath = intent.getStringExtra("RootPath");
        // With a fixed output path the button reads OK, since no file choice follows.
        if (null != rootPath && !rootPath.isEmpty()) {
            setViewText(R.id.button_Export, getString(R.string.button_ok));
        }
        setupControls();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    // CAD文件打开完毕后会触发此方法
    @Override
    public void openComplete(boolean bok) {
        // The closing flag decides what an engine open means. During closing it leads to 52 and
        // teardown; otherwise the open result selects 50 (save options and choose the output) or
        // 51 (failure prompt).
        if (closing) {
            if (null != messageHandler) {
                messageHandler.sendEmptyMessage(52);
            }
        } else {
            if (null != messageHandler) {
                messageHandler.sendEmptyMessage(bok ? 50 : 51);
            }
        }
    }

    // 按键释放时会触发此方法
    @Override
    public void onKeyReleased(int keyCode) {
        // Key code 6 is forwarded to the main thread as message 58, which calls finish.
        if (keyCode == 6) {
            if (null != messageHandler) {
                messageHandler.sendEmptyMessage(58);
            }
        }
    }

    // 执行命令时会触发此方法
    @Override
    public void commandEvent(int cmdNum) {
        CadCommandType cadCommandType = CadCommandType.fromCode(cmdNum);

        switch (cadCommandType) {
            case COMMAND_TYPE_CAD_CLOSE: {
                // After this, any openComplete is treated as part of closing. newFile replaces the
                // drawing that was loaded for export.
                closing = true;
                MxFunction.newFile();
                break;
            }
            default:
                break;
        }
    }

    // 当执行命令会触发此方法
    @Override
    public void commandEnded(String cmd) {
    }

    // 当缩放比例会触发此方法
    @Override
    public void displayScaleChange() {
    }

    // 重绘完成时会触发此方法
    @Override
    public void regenComplete() {
    }

    @Override
    public boolean returnStart() {
        // Issues the close command that commandEvent handles. Returning true reports that the
        // request was handled.
        MxFunction.doCommand(CadCommandType.COMMAND_TYPE_CAD_CLOSE.getCode());
        return true;
    }

    /**
     * Draws all requested data into the engine's current drawing on the worker thread. It
     * registers the layers it needs, sets the point display mode and line types, then draws
     * points, WFS features and CAD layer entities in that order. It returns false only when all
     * three inputs are null or the user cancels; true means the drawing is ready for writeFile.
     */
    public boolean exportEntities(ArrayList<CadLayer> cadLayers, ArrayList<WfsLayer> wfsLayers, ArrayList<PointEntity> points, CadExportConfig config) {
        if (null == cadLayers && null == wfsLayers && null == points) {
            return false;
        }

        // 获取当前CAd内存的图层名称
        ArrayList<String> cadMapLayerList = new ArrayList<>();
        ArrayList<String> layerList = new ArrayList<>();
        ArrayList<Integer> layerColorList = new ArrayList<>();

        // Names of layers already in the opened template, used later so those layers are not
        // created again.
        long[] layerIds = MxFunction.getAllLayer();
        if (layerIds != null) {
            for (int i = 0; i < layerIds.length; i++) {
                McDbLayerTableRecord mclayerTableRecord = new McDbLayerTableRecord(layerIds[i]);

                // 获取每个图层的名称，放进集合中，方便下面判断有没有重复图层；
                cadMapLayerList.add(mclayerTableRecord.getName());
            }
        }

        // Layer "0" holds index 0, in black, so that layerList and layerColorList stay
        // index-aligned and no source can claim that name. The creation loop starts at 1 and never
        // adds it.
        layerList.add("0");
        layerColorList.add(0xFF000000);

        if (null != cadLayers) {
            for (int i = 0; i < cadLayers.size(); ++i) {
                // Empty layers get no layer entry. When two sources share a name, the first one's
                // colour is kept.
                if (cadLayers.get(i).getEntityCount() <= 0) {
                    continue;
                }

                String cadLayer = cadLayers.get(i).getTypeName();
                // 图层名称未重复时才添加
                if (!layerList.contains(cadLayer)) {
                    layerList.add(cadLayer);
                    layerColorList.add(cadLayers.get(i).getTypeCode());
                }
            }
        }

        if (null != wfsLayers) {

            for (int i = 0; i < wfsLayers.size(); ++i) {
                if (wfsLayers.get(i).getEntityCount() <= 0) {
                    continue;
                }

                String wfsLayer = wfsLayers.get(i).getDisplayName();
                // 图层名称未重复时才添加
                if (!layerList.contains(wfsLayer)) {
                    layerList.add(wfsLayer);
                    layerColorList.add(wfsLayers.get(i).borderColor);
                }
            }
        }

        if (null != points) {
            // With code layers on, each distinct point code becomes a layer, and points without a
            // code go to SurveyPoint. The colour is the code library feature's line colour when
            // the code is found, else the point colour. For example, codes TREE, TREE and one
            // empty code yield the layers TREE and SurveyPoint.
            if (config.enableCodeLayer) {
                for (int i = 0; i < points.size(); ++i) {
                    String strLayer = points.get(i).blockName;
                    if (strLayer.isEmpty()) {
                        strLayer = "SurveyPoint";
                    }
                    if (!layerList.contains(strLayer)) {
                        layerList.add(strLayer);

                        int layerColor = config.pointColor;
                        CodeLibrary codeLibrary = CodeLibraryManager.getInstance().getCurrentLibrary();
                        if (null != codeLibrary) {
                            StyledFeature feature = codeLibrary.findFeature(strLayer);
                            if (null != feature) {
                                layerColor = feature.lineColor;
                            }
                        }
                        layerColorList.add(layerColor);
                    }
                }
            } else {
                if (!layerList.contains("SurveyPoint")) {
                    layerList.add("SurveyPoint");
                    layerColorList.add(config.pointColor);
                }
            }

            // Separate Name, Code and Height layers are needed only in attribute-colour mode
            // without blocks; in block mode those labels live inside each block. No coordinate
            // layer is made, because coordinate labels are drawn only in block mode.
            if (config.enableAttributeLayer && !config.enableBlock) {
                if (config.enableName && !layerList.contains("Name")) {
                    layerList.add("Name");
                    layerColorList.add(config.nameColor);
                }

                if (config.enableCode && !layerList.contains("Code")) {
                    layerList.add("Code");
                    layerColorList.add(config.codeColor);
                }

                if (config.enableHeight && !layerList.contains("Height")) {
                    layerList.add("Height");
                    layerColorList.add(config.heightColor);
                }
            }
        }

        // Layers that already exist in the template are reused untouched. For a new layer, the
        // packed colour is split into RGB and set on the pen just before addLayer; for example,
        // 0xFF3366CC gives 51, 102 and 204.
        for (int i = 1; i < layerList.size(); i++) {
            // 图层已存在时跳过
            if (cadMapLayerList.contains(layerList.get(i))) {
                continue;
            }

            int layerColor = 0xFF000000;
            if (i < layerColorList.size()) {
                layerColor = layerColorList.get(i);
            }

            // 确定画笔的颜色
            MxLibDraw.setDrawColor(new long[]{(layerColor >> 16) & 0xFF,(layerColor >> 8) & 0xFF,0xFF & layerColor});
            // 向CAD图形数据库增加图层
            MxLibDraw.addLayer(layerList.get(i));
        }

        // set point type
        long nPointDisplayStyle = 0;
        // Maps the UI style to the DXF PDMODE value: 0 dot, 2 plus, 3 cross, plus 32 for a
        // surrounding circle. Styles 1 and 2 both give a circle alone, 5 gives a circle with a
        // plus, 6 a circle with a cross. Style 0 and any unknown value stay 0.
        switch (config.pointStyle) {
            case 1:
                nPointDisplayStyle = 32;
                break;

            case 2:
                nPointDisplayStyle = 32;
                break;

            case 3:
                nPointDisplayStyle = 2;
                break;

            case 4:
                nPointDisplayStyle = 3;
                break;

            case 5:
                nPointDisplayStyle = 32 + 2;
                break;

            case 6:
                nPointDisplayStyle = 32 + 3;
                break;
        }
        MxFunction.setSysVarLong("PDMODE", nPointDisplayStyle);


        // Dash patterns in the usual linetype notation, where positive numbers are dashes and
        // negative numbers are gaps; they are registered so entities drawn below can refer to
        // these names.
        MxLibDraw.addLinetype("DASHED", "20,-8", 0.1F);//添加虚线线型
        MxLibDraw.addLinetype("DOT", "4,-4", 0.1F);//添加点线线型
        MxLibDraw.addLinetype("CENTER", "10,-5,30,-5", 0.1F);//添加点划线线型


        final int PROGRESS_TOTAL_PERCENT = 100;
        // The total counts every point and every entity of every CAD and WFS layer, including
        // invalid entities skipped later, so the last item reports exactly 100. A loop runs only
        // when this total is at least 1, so the division never meets zero. Integer division
        // truncates: item 3 of 8 reports 37.
        int nTotalNumber = 0;
        int nProcessedNumber = 0;
        if (null != points) {
            nTotalNumber += points.size();
        }
        if (null != cadLayers) {
            for (int i = 0; i < cadLayers.size(); ++i) {
                nTotalNumber += cadLayers.get(i).getEntityCount();
            }
        }

        if (null != wfsLayers) {
            for (int i = 0; i < wfsLayers.size(); ++i) {
                nTotalNumber += wfsLayers.get(i).getEntityCount();
            }
        }

        
        // Codes whose symbol definition has already been drawn in this run, so each one is drawn
        // only once.
        ArrayList<String> symbolList = new ArrayList<>();

        if (null != points && points.size() > 0) {
            for (int i = 0; i < points.size(); ++i) {
                nProcessedNumber++;
                if (!reportProgress(nProcessedNumber * PROGRESS_TOTAL_PERCENT / nTotalNumber)) {
                    return false;
                }

                PointEntity pointEntity = points.get(i);

                // 设置画笔所在层
                String strLayer = (config.enableCodeLayer && !pointEntity.blockName.isEmpty()) ? pointEntity.blockName : "SurveyPoint";
                // Must match the layer choice made when building layerList, so that the colour
                // lookup below finds the entry.
                MxLibDraw.setLayerName(strLayer);

                // The pen is reset to the layer's colour for every point, because the previous
                // point's labels may have left another colour on it.
                for (int clrIdx = 0; clrIdx < layerList.size(); ++clrIdx) {
                    if (strLayer.equals(layerList.get(clrIdx))) {
                        int layerColor = layerColorList.get(clrIdx);
                        MxLibDraw.setDrawColor(new long[]{(layerColor >> 16) & 0xFF,(layerColor >> 8) & 0xFF,0xFF & layerColor});
                        break;
                    }
                }

                // Label size defaults to 1 and takes the configured text height when that is
                // positive. A code symbol can still replace it below.
                double symbolSize = 1.0f;
                if (config.textHeight > 0.0){
                    symbolSize = config.textHeight;
                }

                if (config.enableCodeSymbol && !pointEntity.blockName.isEmpty()) {
                    // 画块
                    boolean bHasPushed = false;
                    for (int i1 = 0; i1 < symbolList.size(); i1++) {
                        if (symbolList.get(i1).equals(pointEntity.blockName)) {
                            bHasPushed = true;
                            break;
                        }
                    }

                    CodeLibrary codeLibrary = CodeLibraryManager.getInstance().getCurrentLibrary();
                    if (null != codeLibrary) {
                        StyledFeature feature = codeLibrary.findFeature(pointEntity.blockName);
                        if (null != feature
                                && null != feature.pen) {
                            double minX[] = new double[1];
                            double minY[] = new double[1];
                            double maxX[] = new double[1];
                            double maxY[] = new double[1];

                            // When the code's pen symbol has bounds, the label size becomes a
                            // third of the symbol's width; for example, a symbol 6 wide gives
                            // labels 2 high.
                            if (feature.pen.clipToRect(minX, maxX, minY, maxY, false)) {
                                symbolSize = (maxX[0] - minX[0])/3.0;
                            }

                            // The symbol definition is drawn once per code under the code's name,
                            // and only when the code library has a feature with a pen.
                            if (!bHasPushed) {
                                feature.pen.setName(pointEntity.blockName);
                                feature.pen.drawEntity(false, 0);
                                symbolList.add(pointEntity.blockName);
                            }
                        }
                    }
                }

                // The point itself is drawn before any labels, with elevation only when that
                // option is on.
                pointEntity.drawEntity(config.enableElevation, 0);

                // In block mode each point also gets a POINT entity at (y, x, z), with colour
                // index 256, which is ByLayer in DXF. Its labels go into a block built below.
                if (config.enableBlock) {
                    // 画块
                    long nEntityID = MxLibDraw.drawPoint(toDisplayValue(pointEntity.y), toDisplayValue(pointEntity.x), toDisplayValue(pointEntity.z));
                    McDbPoint point = new McDbPoint(nEntityID);
                    point.setColorIndex(256);

                    // 块名
                    String strBlockName = TextUtil.format2("block%d_%s", pointEntity.getEntityId(), pointEntity.name);
                    // Block names take the form block<entityId>_<name>, plus _<code> when present;
                    // for example, block12_P1_TREE.
                    if (!pointEntity.blockName.isEmpty()) {
                        strBlockName += "_" + pointEntity.blockName;
                    }

                    McDbBlockTable blockTable = MxFunction.getCurrentDatabase().getBlockTable();
                    long blockTableRecordId = blockTable.getAt(strBlockName);

                    // A block that already exists under this name is neither rebuilt nor inserted
                    // again, so a repeated point adds only its POINT.
                    if (blockTableRecordId == 0) {
                        // 添加块
                        long boutId = blockTable.add(strBlockName);
                        // 用已知成员函数实例化一个块表记录类
                        McDbBlockTableRecord boutRecord = new McDbBlockTableRecord(boutId);

                        ArrayList<Long> entityList = new ArrayList<Long>();

                        // 画文字
                        if (config.enableName && !pointEntity.name.isEmpty()) {
                            // Labels are placed in the block's own coordinates, 0.2 sizes right of
                            // the origin, with y = size × (0.5 − 1.1 × lines already added). With
                            // size 2, successive lines start at y 1.0, −1.2, −3.4 and −5.6.
                            nEntityID = MxLibDraw.drawText(symbolSize * 0.2, symbolSize * 0.5, 0.0, pointEntity.name);
                            McDbText text = new McDbText(nEntityID);
                            text.setPosition(text.position());
                            text.setHeight(toDisplayValue(symbolSize));
                            text.setWidthFactor(1.0f);
                            text.setRotation(0.0f);
                            // With attribute colours each label keeps its own RGB. Otherwise it
                            // gets colour index 0, which is ByBlock in DXF, so it takes the block
                            // reference's colour.
                            if (config.enableAttributeLayer) {
                                int nLayerColor = config.nameColor;
                                text.setColor((nLayerColor >> 16) & 0xFF, (nLayerColor >> 8) & 0xFF, 0xFF & nLayerColor);
                            } else {
                                text.setColorIndex(0);
                            }
                            entityList.add(nEntityID);
                        }

                        if (config.enableCode && !pointEntity.blockName.isEmpty()) {
                            // 画文字
                            nEntityID = MxLibDraw.drawText(symbolSize * 0.2, symbolSize * (0.5 - 1.1*entityList.size()), 0.0, pointEntity.blockName);
                            McDbText text = new McDbText(nEntityID);
                            text.setPosition(text.position());
                            text.setHeight(toDisplayValue(symbolSize));
                            text.setWidthFactor(1.0f);
                            text.setRotation(0.0f);
                            if (config.enableAttributeLayer) {
                                int nLayerColor = config.codeColor;
                                text.setColor((nLayerColor >> 16) & 0xFF, (nLayerColor >> 8) & 0xFF, 0xFF & nLayerColor);
                            } else {
                                text.setColorIndex(0);
                            }
                            entityList.add(nEntityID);
                        }

                        // Coordinates take two lines, x then y, each rounded to the decimal count
                        // that is also used for heights.
                        if (config.enableCoordinate) {
                            // 画文字
                            String strCoordinate = TextUtil.formatDouble(pointEntity.x, config.heightDigit);
                            nEntityID = MxLibDraw.drawText(toDisplayValue(symbolSize * 0.2), toDisplayValue(symbolSize * (0.5 - 1.1*entityList.size())), 0.0, strCoordinate);
                            McDbText text = new McDbText(nEntityID);
                            text.setPosition(text.position());
                            text.setHeight(toDisplayValue(symbolSize));
                            text.setWidthFactor(1.0f);
                            text.setRotation(0.0f);
                            if (config.enableAttributeLayer) {
                                int nLayerColor = config.coordinateColor;
                                text.setColor((nLayerColor >> 16) & 0xFF, (nLayerColor >> 8) & 0xFF, 0xFF & nLayerColor);
                            } else {
                                text.setColorIndex(0);
                            }
                            entityList.add(nEntityID);

                            strCoordinate = TextUtil.formatDouble(pointEntity.y, config.heightDigit);
                            nEntityID = MxLibDraw.drawText(toDisplayValue(symbolSize * 0.2), toDisplayValue(symbolSize * (0.5 - 1.1*entityList.size())), 0.0, strCoordinate);
                            text = new McDbText(nEntityID);
                            text.setPosition(text.position());
                            text.setHeight(toDisplayValue(symbolSize));
                            text.setWidthFactor(1.0f);
                            text.setRotation(0.0f);
                            if (config.enableAttributeLayer) {
                                int nLayerColor = config.coordinateColor;
                                text.setColor((nLayerColor >> 16) & 0xFF, (nLayerColor >> 8) & 0xFF, 0xFF & nLayerColor);
                            } else {
                                text.setColorIndex(0);
                            }
                            entityList.add(nEntityID);
                        }

                        if (config.enableHeight) {
                            // 画文字
                            String strHeight = TextUtil.formatDouble(pointEntity.z, config.heightDigit);
                            nEntityID = MxLibDraw.drawText(toDisplayValue(symbolSize * 0.2), toDisplayValue(symbolSize * (0.5 - 1.1*entityList.size())), 0.0, strHeight);
                            McDbText text = new McDbText(nEntityID);
                            text.setPosition(text.position());
                            text.setHeight(toDisplayValue(symbolSize));
                            text.setWidthFactor(1.0f);
                            text.setRotation(0.0f);
                            if (config.enableAttributeLayer) {
                                int nLayerColor = config.heightColor;
                                text.setColor((nLayerColor >> 16) & 0xFF, (nLayerColor >> 8) & 0xFF, 0xFF & nLayerColor);
                            } else {
                                text.setColorIndex(0);
                            }
                            entityList.add(nEntityID);
                        }

                        // 向块中添加图元
                        for (int idx = 0; idx < entityList.size(); ++idx) {
                            // Labels are drawn in model space, cloned into the block record and
                            // then deleted, so only the block's copies remain. Deleting before
                            // cloning would leave the block empty.
                            boutRecord.addCloneEntity(entityList.get(idx));
                        }

                        for (int idx = 0; idx < entityList.size(); ++idx) {
                            MxFunction.deleteObject(entityList.get(idx));
                        }

                        // 插入块
                        nEntityID = MxLibDraw.drawBlockReference2(toDisplayValue(pointEntity.y), toDisplayValue(pointEntity.x), boutId, 1.0, 0.0);
                        // The reference goes to the point's (y, x) at scale 1 and rotation 0. Its
                        // z is raised to the point's height only when elevation is on.
                        McDbBlockReference reference = new McDbBlockReference(nEntityID);
                        McGePoint3d position = reference.position();
                        if (config.enableElevation) {
                            position.z = toDisplayValue(pointEntity.z);
                        }
                        reference.setPosition(position);
                        reference.setColorIndex(256);
                    }
                } else if (config.enableAttributeLayer) {
                    if (config.enableName && !pointEntity.name.isEmpty()) {
                        MxLibDraw.setLayerName("Name");
                        int nLayerColor = config.nameColor;
                        MxLibDraw.setDrawColor(new long[]{(nLayerColor >> 16) & 0xFF,(nLayerColor >> 8) & 0xFF, 0xFF & nLayerColor});

                        long nEntityID = MxLibDraw.drawText(toDisplayValue(pointEntity.y), toDisplayValue(pointEntity.x), toDisplayValue(symbolSize), pointEntity.name);
                        McDbText text = new McDbText(nEntityID);
                        McGePoint3d position = text.position();
                        if (config.enableElevation) {
                            position.z = toDisplayValue(pointEntity.z);
                        }
                        text.setPosition(position);
                        text.setHeight(toDisplayValue(symbolSize));
                        text.setWidthFactor(1.0f);
                        text.setRotation(0.0f);
                        text.setHorizontalMode(0);
                        text.setVerticalMode(1);
                    }

                    if (config.enableHeight) {
                        MxLibDraw.setLayerName("Height");
                        int nLayerColor = config.heightColor;
                        MxLibDraw.setDrawColor(new long[]{(nLayerColor >> 16) & 0xFF,(nLayerColor >> 8) & 0xFF,0xFF & nLayerColor});

                        String strHeight = TextUtil.formatDouble(pointEntity.z, config.heightDigit);
                        long nEntityID = MxLibDraw.drawText(toDisplayValue(pointEntity.y), toDisplayValue(pointEntity.x), toDisplayValue(symbolSize), strHeight);
                        McDbText text = new McDbText(nEntityID);
                        McGePoint3d position = text.position();
                        if (config.enableElevation) {
                            position.z = toDisplayValue(pointEntity.z);
                        }
                        text.setPosition(position);
                        text.setHeight(toDisplayValue(symbolSize));
                        text.setWidthFactor(1.0f);
                        text.setRotation(0.0f);
                        // DXF justification codes place the labels around the point. The name is
                        // left/bottom (0,1), so it sits above; the code is left/top (0,3), so it
                        // sits below. The height is also left/top unless a code label takes that
                        // spot, in which case it is right/middle (2,2), left of the point.
                        if (config.enableCode && !pointEntity.blockName.isEmpty()) {
                            // 设置文字文本的水平方式
                            text.setHorizontalMode(2);
                            // 设置文字文本的垂直方式
                            text.setVerticalMode(2);
                        } else {
                            text.setHorizontalMode(0);
                            text.setVerticalMode(3);
                        }
                    }

                    if (config.enableCode && !pointEntity.blockName.isEmpty()) {

                        MxLibDraw.setLayerName("Code");
                        int nLayerColor = config.codeColor;
                        MxLibDraw.setDrawColor(new long[]{(nLayerColor >> 16) & 0xFF,(nLayerColor >> 8) & 0xFF,0xFF & nLayerColor});

                        long nEntityID = MxLibDraw.drawText(toDisplayValue(pointEntity.y), toDisplayValue(pointEntity.x), toDisplayValue(symbolSize), pointEntity.blockName);
                        McDbText text = new McDbText(nEntityID);
                        McGePoint3d position = text.position();
                        if (config.enableElevation) {
                            position.z = toDisplayValue(pointEntity.z);
                        }
                        text.setPosition(position);
                        text.setHeight(toDisplayValue(symbolSize));
                        text.setWidthFactor(1.0f);
                        text.setRotation(0.0f);
                        text.setHorizontalMode(0);
                        text.setVerticalMode(3);
                    }
                } else {

                    // Otherwise all labels go into one MText, joined by the \P paragraph break.
                    // nTextLen estimates the widest line in characters for the box width, counting
                    // one extra for name and code. For example, name P12 (4), height 12.345 (6)
                    // and code TREE (5) give 6, so the box is 6 sizes wide.
                    String strText = "";
                    int nTextLen = 0;

                    if (config.enableName) {
                        strText += pointEntity.name;
                        nTextLen = pointEntity.name.length() + 1;
                    }

                    if (config.enableHeight) {
                        if (!strText.isEmpty()) {
                            strText += "\\P";
                        }

                        // 设置文字文本的内容
                        String strHeight = TextUtil.formatDouble(pointEntity.z, config.heightDigit);

                        strText += strHeight;
                        nTextLen = Math.max(nTextLen, strHeight.length());
                    }

                    if (config.enableCode && !pointEntity.blockName.isEmpty()) {
                        if (!strText.isEmpty()) {
                            strText += "\\P";
                        }

                        strText += pointEntity.blockName;
                        nTextLen = Math.max(nTextLen, pointEntity.blockName.length() + 1);
                    }

                    // Newlines inside names or codes become underscores, leaving the \P separators
                    // as the only line breaks.
                    strText = strText.replace("\n", "_");

                    long nEntityID = MxLibDraw.drawMText(toDisplayValue(pointEntity.y), toDisplayValue(pointEntity.x), strText, toDisplayValue(symbolSize));
                    McDbMText mText = new McDbMText(nEntityID);

                    McGePoint3d position = mText.location();
                    if (config.enableElevation) {
                        position.z = toDisplayValue(pointEntity.z);
                    }
                    mText.setLocation(position);
                    mText.setTextHeight(toDisplayValue(symbolSize));
                    mText.setWidth(toDisplayValue(symbolSize * nTextLen));
                    mText.setRotation(0.0f);
                    // Attachment 4 is middle-left, so the text block is centred vertically on the
                    // point and extends to its right.
                    mText.setAttachment(4);
                }
            }
        }

        if (null != wfsLayers) {
            for (int i = 0; i < wfsLayers.size(); ++i) {
                // Each WFS feature collection draws on a layer named after its display name.
                // Entities are drawn without line labels.
                WfsLayer cadLayer = wfsLayers.get(i);
                if (cadLayer.getEntityCount() <= 0) {
                    continue;
                }
                // 画图线或图形
                MxLibDraw.setLayerName(cadLayer.getDisplayName());

                for (int idx = 0; idx < cadLayer.getEntityCount(); ++idx) {
                    nProcessedNumber++;
                    if (!reportProgress(nProcessedNumber * PROGRESS_TOTAL_PERCENT / nTotalNumber)) {
                        return false;
                    }

                    BoundedEntity entity = cadLayer.getEntity(idx);

                    // Invalid entities are skipped but were already counted, so progress still
                    // reaches 100.
                    if (!entity.isValid2()) {
                        continue;
                    }

                    entity.drawEntity(config.enableElevation, 0);

                    if (config.enableWfsLabel) {
                        // Polylines and polygons look up an anchor only when they have a label
                        // value. Points always fetch theirs, but a label is drawn only when both
                        // the anchor and the value exist.
                        Point3D anchorPoint = null;
                        String strLabelValue = "";
                        if (entity instanceof WfsPointItem) {
                            WfsPointItem mcGeoPoint = (WfsPointItem) entity;
                            strLabelValue = mcGeoPoint.getCurrentValue();
                            anchorPoint = mcGeoPoint.getAnchorPoint();
                        } else if (entity instanceof WfsPolylineItem) {
                            WfsPolylineItem mcGeoLineString = (WfsPolylineItem) entity;
                            strLabelValue = mcGeoLineString.getCurrentValue();
                            if (!strLabelValue.isEmpty()) {
                                anchorPoint = mcGeoLineString.getMidpoint();
                            }
                        } else if (entity instanceof WfsPolygonItem) {
                            WfsPolygonItem mcGeoPolygon = (WfsPolygonItem) entity;
                            strLabelValue = mcGeoPolygon.getCurrentValue();
                            if (!strLabelValue.isEmpty()) {
                                anchorPoint = mcGeoPolygon.getLabelPoint();
                            }
                        }

                        if (null != anchorPoint && !strLabelValue.isEmpty()) {
                            // Without a positive text height, the label size is a tenth of the
                            // distance between the feature's first two elements, so 25 gives 2.5.
                            // A feature with fewer than two elements uses 1.
                            double symbolSize = config.textHeight;
                            if (symbolSize <= 0.0) {
                                if (entity.getElementCount() >= 2) {
                                    symbolSize = ((Point3D) entity.getElement(0)).distanceTo(entity.getElement(1)) / 10.0;
                                } else {
                                    symbolSize = 1.0;
                                }
                            }
                            int nLayerColor = cadLayer.labelColor;
                            MxLibDraw.setDrawColor(new long[]{(nLayerColor >> 16) & 0xFF,(nLayerColor >> 8) & 0xFF,0xFF & nLayerColor});
                            long nEntityID = MxLibDraw.drawText(toDisplayValue(anchorPoint.easting), toDisplayValue(anchorPoint.northing), toDisplayValue(symbolSize), strLabelValue);
                            McDbText text = new McDbText(nEntityID);
                            McGePoint3d position = text.position();
                            if (config.enableElevation) {
                                position.z = toDisplayValue(anchorPoint.elevation);
                            }
                            text.setPosition(position);
                            text.setHeight(toDisplayValue(symbolSize));
                            text.setWidthFactor(1.0f);
                            text.setRotation(0.0f);

                            // Horizontal 1 and vertical 1 centre the label on the anchor
                            // horizontally and rest its bottom on it.
                            text.setHorizontalMode(1);
                            text.setVerticalMode(1);
                        }
                    }
                }
            }
        }

        // 线属性标注：1 名称，2 长度，4 面积
        int nLineStatusFlag = 0;
        // Combined flags reach each CAD entity; for example, name plus area gives 5. Points and
        // WFS entities are always drawn with 0.
        if (config.enableLineName) {
            nLineStatusFlag |= 1;
        }

        if (config.enableLength) {
            nLineStatusFlag |= 2;
        }

        if (config.enableArea) {
            nLineStatusFlag |= 4;
        }

        // CAD layers come last. Entities that fail isValid2 are skipped in the same way as WFS
        // entities.
        if (null != cadLayers) {
            for (int i = 0; i < cadLayers.size(); ++i) {
                CadLayer cadLayer = cadLayers.get(i);
                if (cadLayer.getEntityCount() <= 0) {
                    continue;
                }

                // 画图线或图形
                MxLibDraw.setLayerName(cadLayer.getTypeName());

                for (int j = 0; j < cadLayer.getEntityCount(); ++j) {
                    nProcessedNumber++;
                    if (!reportProgress(nProcessedNumber * PROGRESS_TOTAL_PERCENT / nTotalNumber)) {
                        return false;
                    }

                    BoundedEntity entity = cadLayer.getEntity(j);

                    if (!entity.isValid2()) {
                        continue;
                    }

                    // Drawing applies the elevation option and the line label flags built above.
                    entity.drawEntity(config.enableElevation, nLineStatusFlag);
                }
            }
        }

        // Drawing is finished, so cancelling is switched off before message 7 starts the write.
        messageHandler.sendEmptyMessage(4);

        CustomTextViewLayoutFilePath layoutFilePath_LayerMap = (CustomTextViewLayoutFilePath) findViewById(R.id.layoutFilePath_LayerMap);
        // Only the blank template gets INSUNITS 6 (metres in DXF unit codes) and a zoom to
        // everything drawn. A chosen template keeps its own settings.
        if (layoutFilePath_LayerMap.getText().isEmpty()) {
            MxFunction.setSysVarLong("INSUNITS", 6);
            // 放大至文件的图形界限范围
            MxFunction.zoomAll();
        }

        return true;
    }

    public boolean prepareAndExport(CadExportConfig config) {
        // Gathers the enabled sources into lists, leaving disabled ones null, then draws them
        // through exportEntities on the calling worker thread.
        if (!config.enableCadMap && !config.enableWfsMap && !config.enablePointLibrary) {
            return false;
        }

        ArrayList<CadLayer> cadLayers = null;
        if (config.enableCadMap) {
            cadLayers = new ArrayList<>();

            for (int i = 0; i < CadDataManager.getInstance().getLayerCount(); ++i) {
                cadLayers.add(CadDataManager.getInstance().getLayer(i));
            }
        }

        ArrayList<WfsLayer> wfsLayers = null;
        if (config.enableWfsMap) {
            wfsLayers = new ArrayList<>();

            for (int i = 0; i < LayerManager.getInstance().getLayerCount(); ++i) {
                MapLayer mapLayer = LayerManager.getInstance().getLayer(i);

                // Every feature of a WFS file layer becomes its own WfsLayer entry, and so gets
                // its own CAD layer.
                if (mapLayer instanceof WfsFileLayer) {
                    for (int i1 = 0; i1 < ((WfsFileLayer) mapLayer).getFeatureCount(); i1++) {
                        wfsLayers.add(((WfsFileLayer) mapLayer).getFeature(i1));
                    }
                }
            }
        }

        ArrayList<PointEntity> pointEntities = null;
        if (config.enablePointLibrary) {
            pointEntities = StakeoutPointManager.getInstance().getPoints();
            // An empty point list counts as none. If no other source is enabled, exportEntities
            // then returns false and the failure prompt appears.
            if (pointEntities.size() <= 0) {
                pointEntities = null;
            }
        }

        CustomTextViewLayoutSelect mLayoutSelect = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_Length_Unit);
        UnitType unitType = UnitType.fromValue(mLayoutSelect.getSelectedId());
        // The unit must be stored before drawing, because toDisplayValue reads it from CadConfig
        // for every coordinate and size.
        CadConfig.getInstance().setLengthUnit(unitType);

        return exportEntities(cadLayers, wfsLayers, pointEntities, config);
    }

    protected double toDisplayValue(double dValue) {
        // Converts metres into the selected CAD unit, then rounds half away from zero to the
        // distance decimal setting when it is 1 to 4. Any other setting returns the converted
        // value unrounded.
        dValue = CadConfig.getInstance().getLengthUnit().fromMeters(dValue);

        double dPrecision = SystemConfig.getInstance().getDistanceDecimal();

        // Example with 2 decimals: −1.2345 gives 123.45 + 0.5 = 123.95, truncated to 123, then
        // times 0.01 and −1 gives −1.23.
        if (dPrecision == 1) {
            return ((long)(Math.abs(dValue) * 10.0 + 0.5)) * 0.1 * (dValue < 0 ? -1 : 1);
        } else if (dPrecision == 2) {
            return ((long)(Math.abs(dValue) * 100.0 + 0.5)) * 0.01 * (dValue < 0 ? -1 : 1);
        } else if (dPrecision == 3) {
            return ((long)(Math.abs(dValue) * 1000.0 + 0.5)) * 0.001 * (dValue < 0 ? -1 : 1);
        } else if (dPrecision == 4) {
            return ((long)(Math.abs(dValue) * 10000.0 + 0.5)) * 0.0001 * (dValue < 0 ? -1 : 1);
        }

        return dValue;
    }
}
