/*
 * Hosts a photo-sketch editor that keeps up to nine SketchBoard pages for one survey point, each
 * holding a photo plus drawn items, and writes them back as JPEG files named after the point's
 * record id. setupAdapter wires the views, loads the existing files into boards and can start the
 * camera at once. A capture returns through onActivityResult and the handler into
 * loadPhotoFromUri, which rotates the picture and puts it on the current or a fresh board.
 * confirmSelection and finish compare the boards with the imagePaths list loaded at start to
 * decide whether to save, prompt or discard. The static currentRecord and resultListener must be
 * set by the caller before launch; the listener is cleared after its one callback.
 */
package com.melvilor.cad.sketch;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alpha.surpro.R;
import com.melvilor.base.AngleFormat;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonGridBaseActivity;
import com.melvilor.base.NumberParser;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.custom.SketchGridAdapter;
import com.melvilor.base.widget.ColorPickerView;
import com.melvilor.base.widget.CustomEditTextLayout;
import com.melvilor.base.widget.CustomToolMenuHorizontal;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.base.widget.ToolMenuClickListener;
import com.melvilor.project.ProjectManager;
import com.melvilor.survey.display.FunctionType;
import com.melvilor.survey.record.PointRecord3;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Also receives sketch-view state changes through onStateChanged and bottom toolbar taps through
 * onToolMenuClick.
 */
public class PhotoSketchActivity extends CommonGridBaseActivity implements DrawPhotoSketchView.OnSketchChangeListener, ToolMenuClickListener
{
    /**
     * One board per page; in multi-file mode the list never grows past nine, which matches the
     * nine file names the load and save loops use.
     */
    private ArrayList<SketchBoard>  sketchItems    = new ArrayList<>();
    /**
     * Assigned in setupAdapter before loadExistingPhotos runs, because loading, selectPosition and
     * ensureBlankItem all read its clip bounds.
     */
    private DrawPhotoSketchView     drawView       = null;
    /**
     * Paths of the files on disk when the activity opened, and again after a save. Change
     * detection compares the count of non-blank boards against its size.
     */
    private ArrayList<String>       imagePaths     =        new ArrayList<>();
    /**
     * Content URI of the camera's temporary output file, set in startCameraCapture and read twice
     * by loadPhotoFromUri.
     */
    private Uri                     photoUri;

    // Data interface
    public static PointRecord3 currentRecord = null;
    /**
     * Outcome callback for the caller; confirmSelection reports a save and discardAndClose reports
     * a discard.
     */
    public interface SketchResultListener
    {
        void onSketchSaved(boolean success, String imagePath);
        void onSketchDiscarded();
    }

    /**
     * Static so a caller can register it before launching; each path that calls it also sets it
     * back to null, so it fires at most once per registration.
     */
    private static SketchResultListener resultListener = null;

    public static void setResultListener(SketchResultListener listener)
    {
        resultListener = listener;
    }
    
    @Override
    public void onDataChanged()
    {

    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_photo_sketch;
    }

    /**
     * The base class's list actions (add, delete, open, export, import, batch, share) are left
     * empty here. Boards are managed through item clicks, the long-click delete and the grid
     * toggle instead.
     */
    @Override
    protected void onAddItem()
    {

    }

    @Override
    protected void deleteItem(int index)
    {

    }

    @Override
    protected void deleteItems(ArrayList<Integer> arrayList)
    {

    }

    @Override
    protected void openItem(int index)
    {

    }

    @Override
    protected void exportItems()
    {

    }

    @Override
    protected void importItems()
    {

    }

    @Override
    protected void toggleBatchMode()
    {

    }

    @Override
    protected void shareItems()
    {

    }

    @Override
    public void onReleaseData()
    {

    }

    // refresh handler
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Message 1 is posted from onActivityResult with a short delay. In auto-finish mode it
            // then posts message 2, so a single capture is saved and the activity closed without
            // user input.
            switch (msg.what)
            {
                case 1:
                    // load the captured photo
                    loadPhotoFromUri();
                    if (getIntent().getBooleanExtra("AutoFinish", false))
                    {
                        handler.sendEmptyMessage(2);
                    }
                    break;
                case 2:
                    confirmSelection();
                    break;
            }
        }
    };

    private boolean checkCameraAvailable()
    {
        if (Camera.getNumberOfCameras() == 0)
        {
            showPrompt(getString(R.string.toast_error_no_camera));
            return  false;
        }

        List<String> permissionList = new ArrayList<String>() ;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
        {
            permissionList.add(Manifest.permission.CAMERA);
        }

        if (permissionList.size() > 0)
        {
            ActivityCompat.requestPermissions(this, permissionList.toArray(new String[permissionList.size()]), 1234);
            return false;
        }

        return true;
    }

    /**
     * Fills imagePaths from disk and builds one board per readable file. A RootPath extra selects
     * single-file mode; otherwise the point's files are probed by record id.
     */
    private void loadExistingPhotos()
    {
        // With no currentRecord the record id stays -1, so the probed names become "-1.jpg" and so
        // on.
        long recordPid = -1;

        if (null != currentRecord)
        {
            recordPid = currentRecord.recordId;
        }

        // 初始化 imagePaths 列表
        imagePaths.clear();

        // Single-file mode edits exactly the given path and hides the grid toggle button, so no
        // further pages can be opened.
        String singlePicData= getIntent().getStringExtra("RootPath");
        if (null != singlePicData && !singlePicData.isEmpty())
        {
            boolean hasFile = new File(singlePicData).exists();
            if (hasFile)
            {
                imagePaths.add(singlePicData);
            }
            setVisibilityById(R.id.linearLayout_SubButton, View.GONE);
        }
        else
        {
            // The first page of a point has no suffix: for record 42 this is "<images>/42.jpg".
            String photoPath= TextUtil.format2("%s/%d.jpg", ProjectManager.getInstance().getProjectImagesPath(), recordPid);

            boolean hasFile = new File(photoPath).exists();
            if (hasFile)
            {
                imagePaths.add(photoPath);
            }

            // Later pages carry suffixes 2 through 9, giving "42_2.jpg" … "42_9.jpg" and nine
            // possible files in all. Missing numbers are skipped, so the list stays packed.
            for (int i = 2; i < 10; i++)
            {
                photoPath = TextUtil.format2("%s/%d_%d.jpg", ProjectManager.getInstance().getProjectImagesPath(), recordPid, i);
                hasFile = new File(photoPath).exists();
                if (hasFile)
                {
                    imagePaths.add(photoPath);
                }
            }
        }

        // 遍历 imagePaths 列表，读取文件并创建 SketchBoard 对象
        for (int i = 0; i < imagePaths.size(); i++)
        {
            String path = imagePaths.get(i);
            File file = new File(path);

            // A file that fails to read leaves buffer null, and no board is created for it. This
            // makes imagePaths longer than the board count, which the save check later treats as a
            // change.
            byte[] buffer = null;
            try
            {
                // The whole file is read into memory at its reported length and then decoded from
                // bytes.
                FileInputStream fis = new FileInputStream(file);
                int length = (int) file.length();
                buffer = new byte[length];
                fis.read(buffer, 0, length);
                fis.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            // 创建 SketchBoard 对象
            if (null != buffer)
            {
                // The loaded photo is added with the second argument true, unlike a fresh capture,
                // which goes through drawView.addSketchItem.
                SketchBoard sketchItem = new SketchBoard();
                sketchItem.addItem(new BitmapItem(BitmapFactory.decodeByteArray(buffer, 0, buffer.length)), true);
                sketchItem.setClipBounds(drawView.getClipBounds());

                sketchItems.add(sketchItem);
            }
        }

        // Shows page 0. When no file was found, this appends the first blank board through
        // selectPosition.
        selectPosition(0);
    }

    /**
     * Builds the point-info dialog. The checkbox states are kept as one bit mask in preferences:
     * name 0x1, code 0x2, north 0x100, east 0x200, height 0x400, latitude 0x10000, longitude
     * 0x20000, altitude 0x40000.
     */
    @SuppressLint("InflateParams")
    private void showAddInfoDialog()
    {
        View addInfoView = LayoutInflater.from(this).inflate(R.layout.layout_sketch_add_info, null, false);

        CheckBox nameCheck = addInfoView.findViewById(R.id.check_name);
        CheckBox codeCheck = addInfoView.findViewById(R.id.check_code);
        CheckBox northCheck = addInfoView.findViewById(R.id.check_north);
        CheckBox eastCheck = addInfoView.findViewById(R.id.check_east);
        CheckBox heightCheck = addInfoView.findViewById(R.id.check_height);
        CheckBox latitudeCheck = addInfoView.findViewById(R.id.check_latitude);
        CheckBox longitudeCheck = addInfoView.findViewById(R.id.check_longitude);
        CheckBox altitudeCheck = addInfoView.findViewById(R.id.check_altitude);

        // 读取上次选择配置
        SharedPreferences sp = getSharedPreferences("SketchParams", Context.MODE_PRIVATE);
        // The default 0x70001 has bits 0x1, 0x10000, 0x20000 and 0x40000 set, so on first use
        // name, latitude, longitude and altitude are ticked.
        int infoItems = sp.getInt("InfoItemsLast", 0x70001);
        nameCheck.setChecked((infoItems & 0x1) != 0);
        codeCheck.setChecked((infoItems & 0x2) != 0);

        // 获取外部传入的标签名
        String labelTitle1 = getIntent().getStringExtra("LabelTitle1");
        String labelTitle2 = getIntent().getStringExtra("LabelTitle2");
        // A caller-supplied label renames the checkbox. An empty label hides it and unticks it, so
        // that line is never added and its bit is cleared on the next save.
        if (labelTitle1 != null)
        {
            nameCheck.setText(labelTitle1);
            if (labelTitle1.isEmpty())
            {
                nameCheck.setVisibility(View.GONE);
                nameCheck.setChecked(false);
            }
        }
        if (labelTitle2 != null)
        {
            codeCheck.setText(labelTitle2);
            if (labelTitle2.isEmpty())
            {
                codeCheck.setVisibility(View.GONE);
                codeCheck.setChecked(false);
            }
        }

        northCheck.setChecked((infoItems & 0x100) != 0);
        eastCheck.setChecked((infoItems & 0x200) != 0);
        heightCheck.setChecked((infoItems & 0x400) != 0);
        latitudeCheck.setChecked((infoItems & 0x10000) != 0);
        longitudeCheck.setChecked((infoItems & 0x20000) != 0);
        altitudeCheck.setChecked((infoItems & 0x40000) != 0);

        // The dialog's content view is the inflated checkbox layout, and its texts come from the
        // app-wide context.
        MessageDialog messageDialog = new MessageDialog(AppHelper.appContext, addInfoView,
                AppHelper.getStringById(R.string.button_add_info),
                AppHelper.getStringById(R.string.button_ok),
                AppHelper.getStringById(R.string.button_cancel));

        messageDialog.setListener(new MessageDialog.OnButtonClickListener() {
            @Override
            public void onPositiveClick(View v, DialogInterface dialog, int which) {
                // Without a point record there is nothing to print, so the dialog closes without
                // changing the stored mask.
                if (null == currentRecord)
                {
                    return;
                }

                ArrayList<String> textArray = new ArrayList<>();
                // The mask is rebuilt from the current ticks and each bit is added once. For
                // example, name plus north gives 0x1 + 0x100 = 0x101.
                int infoItems = 0;
                if (nameCheck.isChecked()) {
                    String labelTitle1 = getIntent().getStringExtra("LabelTitle1");
                    if (labelTitle1 == null) labelTitle1 = getString(R.string.label_point_detail_name);
                    textArray.add(labelTitle1 + ": " + currentRecord.name);
                    infoItems += 0x1;
                }
                if (codeCheck.isChecked()) {
                    String labelTitle2 = getIntent().getStringExtra("LabelTitle2");
                    if (labelTitle2 == null) labelTitle2 = getString(R.string.label_point_detail_code);
                    textArray.add(labelTitle2 + ": " + currentRecord.code);
                    infoItems += 0x2;
                }

                // Grid coordinates and altitude are stored in meters and shown in the project's
                // length unit.
                UnitType unitType = ProjectManager.getInstance().getLengthUnit();
                if (northCheck.isChecked()) {
                    textArray.add(getString(R.string.label_point_detail_north) + ": " + TextUtil.formatDouble(unitType.fromMeters(currentRecord.getNehCoord().getNorth())));
                    infoItems += 0x100;
                }
                if (eastCheck.isChecked()) {
                    textArray.add(getString(R.string.label_point_detail_east) + ": " + TextUtil.formatDouble(unitType.fromMeters(currentRecord.getNehCoord().getEast())));
                    infoItems += 0x200;
                }
                if (heightCheck.isChecked()) {
                    textArray.add(getString(R.string.label_point_detail_elevation) + ": " + TextUtil.formatDouble(unitType.fromMeters(currentRecord.getNehCoord().getHeight())));
                    infoItems += 0x400;
                }

                AngleFormat angleFormat = ProjectManager.getInstance().getAngleFormat();
                if (latitudeCheck.isChecked()) {
                    // Latitude and longitude are formatted with their hemisphere direction in the
                    // project's angle format.
                    textArray.add(getString(R.string.label_point_detail_latitude) + ": " + angleFormat.formatDirected(currentRecord.getCoord().getLatitude(), AngleFormat.AXIS_NORTH_SOUTH));
                    infoItems += 0x10000;
                }
                if (longitudeCheck.isChecked()) {
                    textArray.add(getString(R.string.label_point_detail_longitude) + ": " + angleFormat.formatDirected(currentRecord.getCoord().getLongitude(), AngleFormat.AXIS_EAST_WEST));
                    infoItems += 0x20000;
                }
                if (altitudeCheck.isChecked()) {
                    textArray.add(getString(R.string.label_point_detail_altitude) + ": " + TextUtil.formatDouble(unitType.fromMeters(currentRecord.getCoord().getHeight())));
                    infoItems += 0x40000;
                }

                // 保存配置
                SharedPreferences sp = getBaseContext().getSharedPreferences("SketchParams", Context.MODE_PRIVATE);
                // The mask is written back to the same "SketchParams" file it was read from, so
                // the next dialog opens with these ticks.
                SharedPreferences.Editor editor = sp.edit();
                editor.putInt("InfoItemsLast", infoItems);
                editor.commit();

                // All chosen lines go into one multi-line text item on the current board; with
                // nothing ticked, nothing is added.
                if (textArray.size() > 0) {
                    SketchEntity textEntity = new TextItem(textArray);
                    textEntity.setVisible(true);
                    drawView.addSketchItem(textEntity);
                }
            }

            @Override
            public void onNegativeClick(View v, DialogInterface dialog, int which)
            {

            }
        });

        messageDialog.show();
    }

    /**
     * Adds a free text item to the current board; empty input closes the dialog without adding
     * anything.
     */
    private void showTextInputDialog()
    {
        @SuppressLint("InflateParams")
        View inputTextView = LayoutInflater.from(AppHelper.appContext).inflate(R.layout.layout_input_name, null, false);

        final CustomEditTextLayout msgEdit = inputTextView.findViewById(R.id.editText_Name);
        msgEdit.setLabel(AppHelper.getStringById(R.string.cad_element_type_text_content));

        MessageDialog messageDialog =  new MessageDialog(AppHelper.appContext, inputTextView,
                AppHelper.getStringById(R.string.cad_element_type_text_content),
                AppHelper.getStringById(R.string.button_ok), AppHelper.getStringById(R.string.button_cancel));

        messageDialog.setListener(new MessageDialog.OnButtonClickListener()
        {
            @Override
            public void onPositiveClick(View v, DialogInterface dialog, int which)
            {
                String inputText = msgEdit.getText().toString();

                if (inputText.isEmpty())
                {
                    return;
                }

                SketchEntity textEntity = new TextItem(inputText);
                textEntity.setVisible(true);
                drawView.addSketchItem(textEntity);
            }

            @Override
            public void onNegativeClick(View v, DialogInterface dialog, int which)
            {

            }
        });

        messageDialog.show();
    }

    /**
     * Deletes the item currently selected in the sketch view only after a yes answer.
     */
    private void showDeleteConfirm()
    {
        MessageDialog messageDialog = new MessageDialog(this, R.string.button_delete,
                R.string.dialog_message_delete_data, R.string.button_yes, R.string.button_no);
        messageDialog.setListener(new MessageDialog.OnButtonClickListener() {
            @Override
            public void onPositiveClick(View v, DialogInterface dialog, int which) {
                drawView.deleteSelectedItem();
            }
            @Override
            public void onNegativeClick(View v, DialogInterface dialog, int which) {}
        });
        messageDialog.show();
    }

    /**
     * Asks for an angle and applies it to the selected object; empty input is ignored.
     */
    private void showRotateDialog()
    {
        @SuppressLint("InflateParams")
        View inputTextView = LayoutInflater.from(AppHelper.appContext).inflate(R.layout.layout_input_offset_limit, null, false);

        final CustomEditTextLayout msgEdit = inputTextView.findViewById(R.id.editText_OffsetLimit);

        msgEdit.setLabel(AppHelper.getStringById(R.string.string_horizontal_parameter_ca));

        MessageDialog messageDialog =  new MessageDialog(AppHelper.appContext, inputTextView,
                AppHelper.getStringById(R.string.button_rotate),
                AppHelper.getStringById(R.string.button_ok), AppHelper.getStringById(R.string.button_cancel));

        messageDialog.setListener(new MessageDialog.OnButtonClickListener()
        {
            @Override
            public void onPositiveClick(View v, DialogInterface dialog, int which)
            {
                String inputText = msgEdit.getText().toString();

                if (inputText.isEmpty())
                {
                    return;
                }

                // The text is parsed as a double and narrowed to float for the view.
                drawView.rotateSelectObject((float) NumberParser.parseDouble(inputText));
            }

            @Override
            public void onNegativeClick(View v, DialogInterface dialog, int which)
            {

            }
        });

        messageDialog.show();
    }

    /**
     * Decodes the captured photo, turns it to match the view's orientation and places it on a
     * board. It returns false on any failure, and exceptions are caught and printed.
     */
    private boolean loadPhotoFromUri()
    {
        try
        {
            InputStream is = getContentResolver().openInputStream(photoUri);
            if (null == is)
            {
                return  false;
            }
            // The bounds-only pass fills the options with the image size but returns no bitmap.
            // The stream is consumed by it, so it is closed and opened again for the real decode.
            BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
            boundsOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, null, boundsOptions);
            is.close();

            is = getContentResolver().openInputStream(photoUri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDither = false;
            options.inPreferredConfig = Bitmap.Config.RGB_565; // Or ARGB_8888 for better quality
            options.inScaled = true;
            // A sample size of 1 decodes at full resolution, with no downscaling.
            options.inSampleSize = 1;
            options.inJustDecodeBounds = false;
            Bitmap originalBitmap = BitmapFactory.decodeStream(is, null, options);
            if (null != is)
            {
                is.close();
            }

            if (null != originalBitmap)
            {
                Matrix matrix = new Matrix();
                // Display.getRotation returns 0–3 for 0°, 90°, 180° and 270°. Values 2 and 3 pick
                // the opposite turn.
                int rotation = getWindowManager().getDefaultDisplay().getRotation();

                // When the view is portrait and the photo landscape, the photo is turned by a
                // quarter. For example, a 4000×3000 capture on a 1080×1920 view at rotation 0 gets
                // 90°; at rotation 2 or 3 it gets 270°.
                if (drawView.getWidth() < drawView.getHeight())
                {
                    if (originalBitmap.getWidth() > originalBitmap.getHeight())
                    {
                        matrix.setRotate(rotation == 3 || rotation == 2 ? 270 : 90);
                    }
                    else if (rotation == 3)
                    {
                        matrix.setRotate(180);
                    }
                    else
                    {
                        matrix.setRotate(0);
                    }
                }
                else
                {
                    // When the view is landscape and the photo portrait, the photo is turned by
                    // 90°, or 270° at rotation 2. A landscape photo at rotation 2 or 3 is flipped
                    // by 180°.
                    if (originalBitmap.getWidth() < originalBitmap.getHeight())
                    {
                        matrix.setRotate(rotation == 2 ? 270 : 90);
                    }
                    else if (rotation == 3 || rotation == 2)
                    {
                        matrix.setRotate(180);
                    }
                    else
                    {
                        matrix.setRotate(0);
                    }
                }

                // Bitmap.createBitmap may hand back the source itself when no change is needed,
                // hence the identity check before recycling.
                Bitmap pictureBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), matrix, true);

                if (originalBitmap != pictureBitmap && !originalBitmap.isRecycled())
                {
                    originalBitmap.recycle();
                }

                if (null == pictureBitmap)
                {
                    return false;
                }

                // In multi-file mode (grid toggle visible, where 0 is View.VISIBLE), a board that
                // already has a photo is not overwritten. The photo goes to a trailing blank
                // board, or to a newly appended board while fewer than nine exist.
                if (drawView.hasBackgroundPhoto() && getVisibilityById(R.id.linearLayout_SubButton) == 0)
                {
                    if (sketchItems.size() > 0 && sketchItems.get(sketchItems.size() - 1).isEmpty())
                    {
                        selectPosition((sketchItems.size() - 1));
                    }
                    else if (sketchItems.size() < 9)
                    {
                        selectPosition(sketchItems.size());
                    }
                }

                // If neither branch moved the selection, the photo goes onto the current board.
                drawView.addSketchItem(new BitmapItem(pictureBitmap));
                return true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Launches the in-app camera for one photo. Permission or capacity problems stop it early, and
     * the result arrives in onActivityResult.
     */
    public void startCameraCapture()
    {
        if (!checkCameraAvailable())
        {
            return;
        }

        // All nine boards are in use and the last one is not blank, so there is no page left for
        // another photo.
        if (drawView.hasBackgroundPhoto() && sketchItems.size() == 9 && !sketchItems.get(sketchItems.size() - 1).isEmpty())
        {
            String toast = getString(R.string.string_new_function_error_over);
            showPromptDialog(toast);
            return;
        }

        // Any stale temporary file is removed first, so an old capture cannot be loaded if the
        // camera writes nothing.
        File fileUri = new File(ProjectManager.getInstance().getCachePath(), "custom_photo_temp.jpg");
        if (fileUri.exists())
        {
            fileUri.delete();
        }

        // The URI is kept for loadPhotoFromUri. The camera activity itself gets the plain absolute
        // path in EXTRA_OUTPUT.
        photoUri = AppHelper.getFileUri(this, fileUri);

        Intent intent = new Intent(this, PhotoCameraActivityV2.class);
        boolean autoFinish = getIntent().getBooleanExtra("AutoFinish", false);
        intent.putExtra("AutoFinish", autoFinish);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri.getAbsolutePath());
        // The request code is the take-photo function id, and onActivityResult matches on the same
        // id.
        startActivityForResult(intent, FunctionType.FUNCTION_TYPE_SKETCH_TAKE_PHOTO.getId());
    }

    private static final SparseIntArray ORIENTATION_MAP = new SparseIntArray();
    static
    {
        ORIENTATION_MAP.append(0, 90);
        ORIENTATION_MAP.append(1, 0);
        ORIENTATION_MAP.append(2, 270);
        ORIENTATION_MAP.append(3, 180);
    }

    @Override
    public void onItemClicked(int position)
    {
        selectPosition(position);
    }

    @Override
    protected void setupAdapter()
    {
        // The title shows the point's name after the sketch title, for example "Photo
        // sketch--P12".
        if (null != currentRecord)
        {
            setTitleText(TextUtil.format2("%s--%s", getString(R.string.title_photo_sketch), currentRecord.name));
        }

        try
        {
            // The adapter is created once and shares the sketchItems list, so changes to the list
            // show in the grid.
            if (selectionManager == null)
            {
                selectionManager = new SketchGridAdapter(this, this, sketchItems);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return;
        }

        gridView.setAdapter(selectionManager);
        gridView.setNumColumns(3);

        setClickListenerById(R.id.linearLayout_ZoomAll, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                drawView.zoomAll();
            }
        });

        setClickListenerById(R.id.button_Cancel, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        // This button toggles the page grid. Opening it makes sure a blank board is there to act
        // as the add-page cell.
        setClickListenerById(R.id.linearLayout_SubButton, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                View systemBar = findViewById(R.id.gridView_DataList);
                if (systemBar.getVisibility() == View.VISIBLE)
                {
                    systemBar.setVisibility(View.GONE);
                }
                else
                {
                    systemBar.setVisibility(View.VISIBLE);
                    ensureBlankItem();
                }
            }
        });

        // Must be assigned before loadExistingPhotos below, which reads its clip bounds.
        drawView = findViewById(R.id.custom_photo_sketch_view);

        drawView.setChangeListener(this);

        setClickListenerById(R.id.linearLayout_ItemColor, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setVisibilityById(R.id.linearLayout_ColorPickerView, View.VISIBLE);
            }
        });

        ColorPickerView colorPickerView = findViewById(R.id.colorPickerView);
        colorPickerView.setOnColorChangedListener(new ColorPickerView.ColorChangeListener()
        {
            @Override
            public void onColorChanged(int color)
            {
            }

            @Override
            public void onColorConfirmed()
            {
                ColorPickerView picker = findViewById(R.id.colorPickerView);

                // The chosen colour is stored in the label, copied to the selected-item colour
                // picker and used for new drawing.
                setTextById(R.id.textView_Color, String.valueOf(picker.getColor()));
                setVisibilityById(R.id.linearLayout_ColorPickerView, View.GONE);

                ColorPickerView layerColorPickerView = findViewById(R.id.layerColorPickerView);
                layerColorPickerView.setColor(picker.getColor());

                drawView.setDrawColor(picker.getColor());
                drawView.invalidate();
            }
        });

        setClickListenerById(R.id.linearLayout_ColorPickerView, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setVisibilityById(R.id.linearLayout_ColorPickerView, View.GONE);
            }
        });

        // Loading the files comes before onStateChanged(0), which builds the initial toolbar, and
        // before any automatic capture.
        loadExistingPhotos();
        onStateChanged(0);
        // Auto-finish mode goes straight to the camera. Without a camera it closes through the
        // overridden finish, which finds nothing changed and discards.
        if (getIntent().getBooleanExtra("AutoFinish", false))
        {
            if (Camera.getNumberOfCameras() != 0)
            {
                startCameraCapture();
            }
            else
            {
                finish();
            }
        }
    }

    /**
     * Appends one blank board when no board is blank and fewer than nine exist, so the grid always
     * offers an empty page while there is room.
     */
    private void ensureBlankItem()
    {
        boolean hasBlank = false;
        for (int i = sketchItems.size() - 1; i >= 0; i--)
        {
            if (sketchItems.get(i).isEmpty())
            {
                hasBlank = true;
                break;
            }
        }
        if (!hasBlank && sketchItems.size() < 9)
        {
            SketchBoard newItem = new SketchBoard();
            newItem.setClipBounds(drawView.getClipBounds());
            sketchItems.add(newItem);
        }
    }

    /**
     * Shows the board at the given position. Asking for one past the end appends a new blank
     * board, up to nine. For example, with three boards, position 3 appends a fourth.
     */
    @Override
    protected void selectPosition(int position)
    {
        if (position >= 0 && position <= sketchItems.size())
        {
            if (position < 9 && sketchItems.size() == position)
            {
                SketchBoard newItem = new SketchBoard();
                newItem.setClipBounds(drawView.getClipBounds());
                sketchItems.add(newItem);
            }

            if (position <= sketchItems.size())
            {
                drawView.setSketchItemManager(sketchItems.get(position));

                if (null != selectionManager)
                {
                    selectionManager.setSelectedPosition(position);
                }
            }
        }

        // Any selection of pages ends and the grid closes, whatever the position was.
        if (null != selectionManager)
        {
            selectionManager.setSelectionMode(false);
        }

        setVisibilityById(R.id.gridView_DataList, View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == FunctionType.FUNCTION_TYPE_SKETCH_TAKE_PHOTO.getId())
        {
            if (resultCode == RESULT_OK)
            {
                // The 200 ms delay posts the load to the handler instead of decoding inside this
                // callback. A cancelled capture sends nothing.
                PhotoSketchActivity.this.handler.sendEmptyMessageDelayed(1, 200);
            }
        }
    }

    /**
     * Back and cancel go through this override, which steps out one layer per call: the open grid,
     * then drawing mode, then the selected item. Only then does it check for unsaved work.
     */
    @Override
    public void finish()
    {
        View dataListView = findViewById(R.id.gridView_DataList);
        if (dataListView.getVisibility() == View.VISIBLE)
        {
            selectionManager.setSelectionMode(false);
            dataListView.setVisibility(View.GONE);
            return;
        }

        if (drawView.isDrawing())
        {
            // 0: no drawing mode
            drawView.setDrawMode(0);
            return;
        }

        if (drawView.getSelectObject() != null)
        {
            drawView.clearSelection();
            return;
        }

        // The same test as confirmSelection: a trailing blank board is ignored, and any modified
        // board or a changed page count means there is unsaved work.
        boolean dataChange = false;
        int itemCount = 0;
        for (int i = 0; i < sketchItems.size(); i++)
        {
            // Only the last board is skipped when blank; a blank board elsewhere is still counted.
            if (i + 1 == sketchItems.size() && sketchItems.get(i).isEmpty())
            {
                continue;
            }

            itemCount++;
            if (sketchItems.get(i).isModified())
            {
                dataChange = true;
                break;
            }
        }

        // For example, opened with two files and a third photo taken gives itemCount 3 against 2,
        // so the save prompt appears even though no older board was modified.
        if (dataChange || itemCount != imagePaths.size())
        {
            MessageDialog messageDialog = new MessageDialog(this, R.string.string_prompt, R.string.string_prompt_data_change_cinfirm_save, R.string.button_yes, R.string.button_no);
            messageDialog.setListener(new MessageDialog.OnButtonClickListener() {
                @Override
                public void onPositiveClick(View v, DialogInterface dialog, int which) {
                    // Yes hands the OK button's view to the base class's onClick. No discards the
                    // edits.
                    onClick(findViewById(R.id.button_OK));
                }
                @Override
                public void onNegativeClick(View v, DialogInterface dialog, int which) {
                    discardAndClose();
                }
            });
            messageDialog.show();
        }
        else
        {
            discardAndClose();
        }
    }

    /**
     * 放弃并关闭：删除临时文件、释放资源、回调 onSketchDiscarded
     */
    private void discardAndClose()
    {
        // 删除临时文件
        File tempFile = new File(ProjectManager.getInstance().getCachePath(), "custom_photo_temp.jpg");
        // Removes the camera's temporary file, so a later session cannot pick it up.
        if (tempFile.exists()) tempFile.delete();

        // 释放绘图资源
        for (int i = 0; i < sketchItems.size(); i++)
        {
            // Every board is told it changed before the activity ends.
            sketchItems.get(i).onChanged();
        }

        // 通知外部放弃
        if (resultListener != null)
        {
            resultListener.onSketchDiscarded();
            resultListener = null;
        }

        // Calls the base finish directly to skip this class's finish override and its checks.
        super.finish();
    }
    
    /**
     * Maps each toolbar function id to its action; unknown ids do nothing.
     */
    @Override
    public void onToolMenuClick(View v, int buttonId)
    {
        switch (FunctionType.fromId(buttonId))
        {
            case FUNCTION_TYPE_SKETCH_TAKE_PHOTO:
                startCameraCapture();
                break;

            case FUNCTION_TYPE_SKETCH_TEXT:
                showTextInputDialog();
                break;

            case FUNCTION_TYPE_SKETCH_POINT_INTO:
                showAddInfoDialog();
                break;

            case FUNCTION_TYPE_SKETCH_DRAW:
                // 1: free-hand drawing
                drawView.setDrawMode(1);
                break;

            case FUNCTION_TYPE_SKETCH_ARROW:
                // 2: arrow drawing
                drawView.setDrawMode(2);
                break;

            case FUNCTION_TYPE_SKETCH_ROTATE:
                showRotateDialog();
                break;

            case FUNCTION_TYPE_SKETCH_UNDO:
                drawView.undo();
                break;

            case FUNCTION_TYPE_SKETCH_REDO:
                drawView.redo();
                break;

            case FUNCTION_TYPE_ZOOM_ALL:
                drawView.zoomAll();
                break;

            case FUNCTION_TYPE_DELETE:
                showDeleteConfirm();
                break;

            default:
                break;
        }
    }

    /**
     * Rebuilds the bottom toolbar and header buttons for the sketch view's state. State 0 offers
     * the creation tools; 1 and 2 offer rotate and delete, and only 1 shows the item colour
     * control.
     */
    @Override
    public void onStateChanged(int state)
    {
        CustomToolMenuHorizontal customToolMenuHorizontal = findViewById(R.id.tool_menu_bottom);
        customToolMenuHorizontal.setToolMenuClickListener(this);

        // The menu is cleared first, so repeated calls replace the items instead of adding to
        // them.
        customToolMenuHorizontal.clearItems();
        if (state == 2)
        {
            setVisibilityById(R.id.linearLayout_ZoomAll, View.GONE);
            setVisibilityById(R.id.linearLayout_ItemColor, View.GONE);

            customToolMenuHorizontal.addItem(FunctionType.FUNCTION_TYPE_SKETCH_ROTATE);
            customToolMenuHorizontal.addItem(FunctionType.FUNCTION_TYPE_DELETE);
        }
        else if (state == 1)
        {
            setVisibilityById(R.id.linearLayout_ZoomAll, View.GONE);
            setVisibilityById(R.id.linearLayout_ItemColor, View.VISIBLE);

            ColorPickerView colorPickerView = (ColorPickerView)findViewById(R.id.layerColorPickerView);
            SketchEntity selectObject = drawView.getSelectObject();
            // The item colour picker starts from the selected item's colour when there is one.
            if (null != selectObject)
            {
                colorPickerView.setColor(selectObject.getColor());
            }

            customToolMenuHorizontal.addItem(FunctionType.FUNCTION_TYPE_SKETCH_ROTATE);
            customToolMenuHorizontal.addItem(FunctionType.FUNCTION_TYPE_DELETE);
        }
        else if (state == 0)
        {
            setVisibilityById(R.id.linearLayout_ZoomAll, View.VISIBLE);
            setVisibilityById(R.id.linearLayout_ItemColor, View.GONE);

            customToolMenuHorizontal.addItem(FunctionType.FUNCTION_TYPE_SKETCH_TAKE_PHOTO);
            customToolMenuHorizontal.addItem(FunctionType.FUNCTION_TYPE_SKETCH_DRAW);
            customToolMenuHorizontal.addItem(FunctionType.FUNCTION_TYPE_SKETCH_ARROW);
            customToolMenuHorizontal.addItem(FunctionType.FUNCTION_TYPE_SKETCH_TEXT);
            customToolMenuHorizontal.addItem(FunctionType.FUNCTION_TYPE_SKETCH_POINT_INTO);
            customToolMenuHorizontal.addItem(FunctionType.FUNCTION_TYPE_SKETCH_UNDO);
            customToolMenuHorizontal.addItem(FunctionType.FUNCTION_TYPE_SKETCH_REDO);
        }
        else
        {
            setVisibilityById(R.id.linearLayout_ZoomAll, View.GONE);
            setVisibilityById(R.id.linearLayout_ItemColor, View.GONE);
        }
        // Without refresh the menu would keep showing the previous items.
        customToolMenuHorizontal.refresh();
    }

    /**
     * Handles OK. A first press only clears an item selection. Otherwise it saves when something
     * changed, reports the result and closes.
     */
    @Override
    protected void confirmSelection()
    {
        // check has selected elements
        if (drawView.getSelectObject() != null)
        {
            drawView.clearSelection();
            return;
        }

        // has changed item
        boolean hasChangedItem = false;
        // Counts boards as finish does, leaving out a blank trailing board, so both places agree
        // on what "changed" means.
        int itemCount = 0;
        for (int i = 0; i < sketchItems.size(); i++)
        {
            if (i + 1 == sketchItems.size() && sketchItems.get(i).isEmpty())
            {
                continue;
            }

            itemCount++;

            if (sketchItems.get(i).isModified())
            {
                hasChangedItem = true;
                break;
            }
        }

        if (hasChangedItem || itemCount != imagePaths.size())
        {
            // Selections are cleared before saving, so no selection marks end up in the written
            // images.
            for (int i = 0; i < sketchItems.size(); i++)
            {
                sketchItems.get(i).clearSelection();
            }

            long recordId = -1;

            if (null != currentRecord)
            {
                recordId = currentRecord.recordId;
            }

            // Single-file mode writes only board 0 back to the given path. Other boards cannot
            // exist there, because the grid button is hidden.
            String singlePicData= getIntent().getStringExtra("RootPath");
            if (null != singlePicData && !singlePicData.isEmpty())
            {
                imagePaths.clear();
                // With no boards left the original file is deleted and an empty path is reported.
                if (sketchItems.size() > 0)
                {
                    imagePaths.add(singlePicData);

                    // 保存位图
                    sketchItems.get(0).saveToFile(singlePicData);
                    sketchItems.get(0).clearHistory();

                }
                else
                {
                    // 删除原始照片
                    File oldFile = new File(singlePicData);
                    if (oldFile.exists())
                    {
                        oldFile.delete();
                    }
                    // The empty string is what the listener receives as the image path.
                    singlePicData = "";
                }
            }
            else
            {
                // 删除旧照片
                singlePicData = TextUtil.format2("%s/%d.jpg", ProjectManager.getInstance().getProjectImagesPath(), recordId);
                File oldFile = new File(singlePicData);
                if (oldFile.exists()) oldFile.delete();
                // All nine possible files of the record are deleted first, so pages that were
                // removed leave no files behind before the remaining boards are renumbered.
                for (int i = 2; i < 10; i++)
                {
                    singlePicData = TextUtil.format2("%s/%d_%d.jpg", ProjectManager.getInstance().getProjectImagesPath(), recordId, i);
                    oldFile = new File(singlePicData);
                    if (oldFile.exists()) oldFile.delete();
                }
                imagePaths.clear();

                // Boards are written in list order: board 0 to "<id>.jpg" and board i to
                // "<id>_<i+1>.jpg". For record 42 with three boards this gives 42.jpg, 42_2.jpg
                // and 42_3.jpg.
                for (int i = 0; i < sketchItems.size(); i++)
                {
                    if (i == 0)
                    {
                        singlePicData = TextUtil.format2("%s/%d.jpg", ProjectManager.getInstance().getProjectImagesPath(), recordId);
                    }
                    else
                    {
                        // Only files that saved successfully go into imagePaths, so it matches the
                        // new baseline on disk.
                        singlePicData = TextUtil.format2("%s/%d_%d.jpg", ProjectManager.getInstance().getProjectImagesPath(), recordId, i + 1);
                    }

                    // 保存位图
                    SketchBoard sketchBoard = sketchItems.get(i);
                    if (sketchBoard.saveToFile(singlePicData))
                    {
                        imagePaths.add(singlePicData);
                    }

                    sketchBoard.clearHistory();
                }
            }

            // Result code 100 is set only when something was written or deleted.
            setResult(100);

            if (resultListener != null)
            {
                // In multi-file mode the reported path is the last one the code formatted, not the
                // full list of files.
                resultListener.onSketchSaved(true, singlePicData);
                resultListener = null;
            }
        }
        // This runs the overridden finish, which checks the boards again against the imagePaths
        // just rebuilt.
        finish();
    }

    /**
     * Long-pressing a grid cell removes that board after confirmation and then reselects a nearby
     * page.
     */
    @Override
    public void onItemLongClicked(int position)
    {
        // delete item
        MessageDialog messageDialog = new MessageDialog(this, R.string.string_prompt, R.string.dialog_message_delete_data, R.string.button_ok, R.string.button_cancel);
        messageDialog.setListener(new MessageDialog.OnButtonClickListener()
        {
            @Override
            public void onPositiveClick(View v, DialogInterface dialog, int which)
            {
                // The current selection is read before removal and then clamped. For example, with
                // three boards and page 2 shown, deleting page 0 leaves two boards and moves the
                // selection to 1; if that board is blank and last, it moves back to 0.
                int currentPosition = selectionManager.getSelectedPosition();
                sketchItems.remove(position);
                if (currentPosition > 0 && currentPosition >= sketchItems.size())
                {
                    currentPosition = sketchItems.size() - 1;
                }
                if (currentPosition > 0 && (currentPosition + 1) == sketchItems.size() && sketchItems.get(currentPosition).isEmpty())
                {
                    currentPosition--;
                }

                selectPosition(currentPosition);
            }

            @Override
            public void onNegativeClick(View v, DialogInterface dialog, int which)
            {

            }
        });
        messageDialog.show();
    }

    /**
     * Handles the answer to the request made in checkCameraAvailable, matched by the same code
     * 1234.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1234)
        {
            if (permissions.length > 0 && (permissions[0].equals(Manifest.permission.CAMERA) || permissions[0].equals(Manifest.permission.RECORD_AUDIO)))
            {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    // Only auto-finish mode retries the capture by itself. Otherwise the user taps
                    // the photo button again.
                    boolean autoFinish = getIntent().getBooleanExtra("AutoFinish", false);
                    if (autoFinish)
                    {
                        startCameraCapture();
                    }
                }
                else
                {
                    // On refusal, the dialog offers the system settings page for this app;
                    // cancelling shows a toast instead.
                    MessageDialog messageDialog = new MessageDialog(this, R.string.string_permission_dialog_title, R.string.string_permission_dialog_message_camera, R.string.button_setting, R.string.button_cancel, false);
                    messageDialog.setListener(new MessageDialog.OnButtonClickListener()
                    {
                        @Override
                        public void onPositiveClick(View v, DialogInterface dialog, int which)
                        {
                            Uri uri = Uri.parse("package:" + getPackageName());
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
                            startActivity(intent);
                        }

                        @Override
                        public void onNegativeClick(View v, DialogInterface dialog, int which)
                        {
                            showPrompt(getString(R.string.toast_error_no_camera_permission));
                        }
                    });
                    messageDialog.show();
                }
            }
        }
    }

    /**
     * After a rotation or resize, each board is refitted to its clip bounds so its content stays
     * inside the view.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        for (int i = 0; i < sketchItems.size(); i++)
        {
            sketchItems.get(i).fitToClipBounds();
        }
    }
}
