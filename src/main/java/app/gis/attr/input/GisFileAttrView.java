/*
 * Builds the input and edit views for a file-valued GIS attribute whose value is a bare file name.
 * The model's file type decides what a tap on the field does. For a path, it opens
 * FileSelectActivity and copies the chosen file into the project files folder. For a photo sketch,
 * it opens PhotoSketchActivity on a file in the project images folder, with a survey record built
 * from an optional FileAttrCoordSource. Results come back through static callbacks on those
 * activities and set the field's text. setValue resolves a name against the same folder and clears
 * the field if the file is missing.
 */
package app.gis.attr.input;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.PointType;
import com.melvilor.base.StorageUtils;
import com.melvilor.base.TextUtil;
import com.melvilor.base.custom.FileSelectActivity;
import com.melvilor.base.widget.CustomEventLayout;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.cad.sketch.PhotoSketchActivity;
import com.melvilor.coordconvert.tagBLHCoord;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.project.ProjectManager;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.survey.record.PointRecord3;

import app.dict.io.AttrItem;
import app.dict.io.EnterType;
import app.cad.entity.EntityType;
import app.dict.io.FileAttributeKind;
import app.dict.io.GisFileAttrModel;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 文件属性录入控件
 */
public class GisFileAttrView extends AttrInputView {
	/**
	 * Optional source of name, code, labels and coordinates for sketch records; while it is null,
	 * the sketch opens with a record that has only its point type set and no label extras.
	 */
	private FileAttrCoordSource mCoordSource = null;

	/**
	 * Supplies the point data a photo sketch is tagged with; getCoordinate must return a non-null
	 * coordinate, because its north, east and height are read without a check.
	 */
	public interface FileAttrCoordSource {
		String getCode();

		String getDescription();

		String getLabelTitle1();

		String getLabelTitle2();

		tagNEhCoord getCoordinate();
	}

	private GisFileAttrModel model;

	public GisFileAttrView(AttrItem item) {
		// The cast throws ClassCastException if the item is not a GisFileAttrModel.
		model = (GisFileAttrModel) item;
	}

	// 错误消息
	@Override
	public String getErrorMessage() {
		// 获取事件布局
		CustomEventLayout eventFile = (CustomEventLayout) displayView.findViewById(R.id.event_file);

		String errorMessage = "";

		// 检查是否为必填项，并且文本为空
		if (isRequired(model) && eventFile.getText().isEmpty()) {
			// Only emptiness of the file name is checked, so a name whose file no longer exists
			// still passes.
			errorMessage += errorTitle;
		}

		// 根据是否存在错误消息设置标签颜色
		TextView labelView = (TextView) this.displayView.findViewById(R.id.textView_Label);
		setLabelColor(labelView, !errorMessage.isEmpty());

		return errorMessage;
	}

	// 创建显示视图
	@Override
	public View createDisplayView(Context ctx) {
		// 从布局文件中加载显示视图
		displayView = inflateLayout(ctx, R.layout.layout_input_gis_attr_file);

		// 获取并设置文件选择事件监听器
		CustomEventLayout eventFile = (CustomEventLayout) displayView.findViewById(R.id.event_file);
		eventFile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The file type is an int compared with FileAttributeKind values; any other value
				// makes the tap do nothing.
				if (model.getFileType() == FileAttributeKind.PATH.getValue()) {
					// 打开文件选择活动
					Intent intent = new Intent(displayView.getContext(), FileSelectActivity.class);
					// The callback is registered through a static setter before the activity
					// starts; the chosen path arrives in onPathSelected.
					FileSelectActivity.setPathCallback(new FileSelectActivity.PathCallback() {
						@Override
						public void onPathSelected(String fullPathString) {
							File src = new File(fullPathString);
							String fileName = src.getName();

							// A file already at its target path in the project files folder is
							// used as is, and any other file is copied in, so the field only ever
							// holds a name relative to that folder.
							String destFilePathString = ProjectManager.getInstance().getProjectFilesPath() + "/" + fileName;
							if (!fullPathString.equals(destFilePathString)) {
								File destFile = new File(destFilePathString);

								// On a name clash, a "yyyyMMdd_HHmmss_" stamp is prefixed, so
								// "a.pdf" becomes "<stamp>_a.pdf". The stamped name is used
								// without another check.
								if (destFile.exists()) {
									SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
									String dataString = formatter.format(new Date(System.currentTimeMillis()));

									fileName = dataString + "_" + fileName;

									destFilePathString = ProjectManager.getInstance().getProjectFilesPath() + "/" + fileName;
									destFile = new File(destFilePathString);
								}

								// 复制文件到新位置
								StorageUtils.copyFile(src, destFile);
							}

							// 更新事件布局的文本
							eventFile.setValueText(fileName);
						}
					});
					// 启动活动
					AppHelper.startActivity(intent);
				} else if (model.getFileType() == FileAttributeKind.PHOTO_SKETCH.getValue()) {
					// A new sketch gets a time-stamped .jpg name in the project images folder; an
					// existing value reopens that same file.
					String destFilePathString = "";
					String fileName;
					if (eventFile.getText().isEmpty()) {
						SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
						String dataString = formatter.format(new Date(System.currentTimeMillis()));

						fileName = dataString + ".jpg";
						destFilePathString = ProjectManager.getInstance().getProjectImagesPath() + "/" + fileName;
					} else {
						destFilePathString = ProjectManager.getInstance().getProjectImagesPath() + "/" + eventFile.getText();
					}

					// 设置草图结果监听
					PhotoSketchActivity.setResultListener(new PhotoSketchActivity.SketchResultListener() {

						// Only a successful save changes the field: it shows the saved file's name
						// if the file exists and clears it otherwise, while a failed save keeps
						// the previous value.
						@Override
						public void onSketchSaved(boolean saveSucess, String fullPathString) {
							// 草图保存成功时
							// 处理选定的文件路径字符串
							if (saveSucess) {
								File src = new File(fullPathString);
								if (src.exists()) {
									// 更新事件布局的文本
									eventFile.setValueText(src.getName());
								} else {
									// 更新事件布局的文本
									eventFile.setValueText("");
								}
							}
						}

						@Override
						public void onSketchDiscarded() {
							// Resets the static record that was set just before the sketch was
							// launched.
							PhotoSketchActivity.currentRecord = null;
						}

					});

					// The record is a survey-smooth point. When a coordinate source is set, it
					// also carries that source's name, code, grid coordinate and the geodetic
					// coordinate converted from it by CoordSystemManager2.
					PointRecord3 record = new PointRecord3();
					record.setPointType(PointType.POINT_TYPE_SURVEY_SMOOTH);
					if (mCoordSource != null) {
						record.name = mCoordSource.getDescription();
						record.code = mCoordSource.getCode();

						tagNEhCoord coordNEh = mCoordSource.getCoordinate();
						tagBLHCoord coordBLH = CoordSystemManager2.getInstance().nehToBlh(coordNEh.getNorth(), coordNEh.getEast(), coordNEh.getHeight());
						record.surveyRecord.setNeCoord(coordNEh);
						record.surveyRecord.setBlhCoord(coordBLH);
						// Latitude, longitude and altitude are copied from the same BLH result, so
						// the record's separate fields agree with its BLH coordinate.
						record.surveyRecord.setLatitude(coordBLH.getLatitude());
						record.surveyRecord.setLongitude(coordBLH.getLongitude());
						record.surveyRecord.setAltitude(coordBLH.getHeight());

					}

					// Started from AppHelper.currentActivity; RootPath tells the sketch which file
					// to save to, and the record is handed over through the static currentRecord
					// rather than in the intent.
					Intent intent = new Intent(AppHelper.currentActivity, PhotoSketchActivity.class);
					if (mCoordSource != null) {
						intent.putExtra("LabelTitle1", mCoordSource.getLabelTitle1());
						intent.putExtra("LabelTitle2", mCoordSource.getLabelTitle2());
					}
					PhotoSketchActivity.currentRecord = record;
					intent.putExtra("RootPath", destFilePathString);
					AppHelper.startActivity(intent);

				}
			}
		});

		// 设置显示视图中的标签文本
		String label = model.getName();
		if (!model.getAlias().isEmpty()) {
			label = model.getAlias();
		}

		TextView labelView = (TextView) displayView.findViewById(R.id.textView_Label);
		if (model.getEnterType() == EnterType.ENTER_TYPE_REQUIRED) {
			labelView.setText(TextUtil.buildRequiredLabel(label));
		} else {
			labelView.setText(label);
		}

		// 根据数据输入类型设置视图可见性
		if (model.getEnterType() == EnterType.ENTER_TYPE_HIDE) {
			displayView.setVisibility(View.GONE);
		}

		labelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 获取错误信息并显示消息
				String m = getErrorMessage();
				showMessage(ctx, m);
			}
		});
		// The label colour starts from a real validation, so a required field that is still empty
		// is marked as an error at once.
		setLabelColor(labelView, !getErrorMessage().isEmpty());

		return displayView;
	}

	// 创建编辑视图
	@Override
	public View createEditView(Context ctx, EntityType entityType) {
		editView = LayoutInflater.from(ctx).inflate(R.layout.layout_gis_attr_file, null, false);

		CustomTextViewLayoutSelect dataEnterTypeSelect = (CustomTextViewLayoutSelect) editView.findViewById(R.id.layoutSelect_InputType);
		// Ids 0 to 3 match EnterType.getValue(), and applyToItem maps the selection back with
		// EnterType.fromValue.
		dataEnterTypeSelect.clearItems();
		dataEnterTypeSelect.addLabelWithId(AppHelper.getStringById(R.string.string_gis_enter_type_0), 0);
		dataEnterTypeSelect.addLabelWithId(AppHelper.getStringById(R.string.string_gis_enter_type_1), 1);
		dataEnterTypeSelect.addLabelWithId(AppHelper.getStringById(R.string.string_gis_enter_type_2), 2);
		dataEnterTypeSelect.addLabelWithId(AppHelper.getStringById(R.string.string_gis_enter_type_3), 3);
		dataEnterTypeSelect.selectById(model.getEnterType().getValue());

		CustomTextViewLayoutSelect fileTypeSelect = (CustomTextViewLayoutSelect) editView.findViewById(R.id.layoutSelect_FileType);
		fileTypeSelect.clearItems();
		// Ids are the FileAttributeKind values, the same ints that applyToItem stores with
		// setFileType.
		fileTypeSelect.addLabelWithId(FileAttributeKind.PHOTO_SKETCH.getLabel(), FileAttributeKind.PHOTO_SKETCH.getValue());
		fileTypeSelect.addLabelWithId(FileAttributeKind.PATH.getLabel(), FileAttributeKind.PATH.getValue());
		fileTypeSelect.selectById(model.getFileType());

		// Length is shown in its default string form; applyToItem reads it back with getIntValue.
		setText(R.id.edit_length, "" + model.getLength());

		return editView;
	}

	// 获取输入字符串
	@Override
	public String getValue() {
		CustomEventLayout eventFile = (CustomEventLayout) displayView.findViewById(R.id.event_file);
		// Returns the name as displayed, without a folder; it is empty when nothing was chosen or
		// when setValue found no file.
		return eventFile.getText();
	}

	@Override
	public void setInputView(CustomInputView v) {
		// Binds the input view to the length field only.
		attachInputView(R.id.edit_length, v);
	}

	@Override
	public AttrItem applyToItem() {
		// Writes enter type, length and file type into the model in place; editView must already
		// exist from createEditView.
		CustomTextViewLayoutSelect dataEnterTypeSelect = (CustomTextViewLayoutSelect) editView.findViewById(R.id.layoutSelect_InputType);
		model.setEnterType(EnterType.fromValue(dataEnterTypeSelect.getSelectedId()));

		int length = getIntValue(R.id.edit_length);
		model.setLength(length);

		CustomTextViewLayoutSelect fileTypeSelect = (CustomTextViewLayoutSelect) editView.findViewById(R.id.layoutSelect_FileType);
		model.setFileType(fileTypeSelect.getSelectedId());

		return model;
	}

	@Override
	public boolean setValue(String strText) {
		String path = "";
		// The folder depends on the file type, and the name is kept only if that file exists
		// there, e.g. a.pdf under PATH is kept only if the project files folder holds a.pdf. An
		// unknown type or a missing file clears the field, and true is returned in every case.
		if (model.getFileType() == FileAttributeKind.PATH.getValue()) {
			path = ProjectManager.getInstance().getProjectFilesPath();
		} else if (model.getFileType() == FileAttributeKind.PHOTO_SKETCH.getValue()) {
			path = ProjectManager.getInstance().getProjectImagesPath();
		}

		CustomEventLayout eventFile = (CustomEventLayout) displayView.findViewById(R.id.event_file);

		if (!TextUtils.isEmpty(path)) {
			File file = new File(path + File.separator + strText);
			if (file.exists()) {
				// 更新事件布局的文本
				eventFile.setValueText(strText);
			} else {
				// 更新事件布局的文本
				eventFile.setValueText("");
			}
		} else {
			// 更新事件布局的文本
			eventFile.setValueText("");
		}

		return true;
	}

	/**
	 * Read at every tap, so setting it later still applies to the next sketch; null turns
	 * coordinate tagging off.
	 */
	public void setCoordSource(FileAttrCoordSource source) {
		mCoordSource = source;
	}
}
