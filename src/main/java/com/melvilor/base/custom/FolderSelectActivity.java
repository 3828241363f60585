/*
 * Lets the user browse directories and hands the chosen one back to the caller. onCreate resolves
 * the primary, SD, USB and OTG roots, the program base path and the open project's path, then
 * opens the "RootPath" extra or, if none, the primary root. loadDirectory rebuilds the whole list
 * each time: jump rows for every known root except the current one, custom directory entries, a
 * parent row, then readable, non-hidden subdirectories sorted by name or by modification time.
 * Tapping a directory row navigates into it. OK returns currentPath, New creates a subfolder and
 * Sort changes the order; each of the last two ends by reloading the current path.
 */
package com.melvilor.base.custom;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.CustomInputActivity;
import com.melvilor.base.StorageUtils;
import com.melvilor.base.TextUtil;
import com.melvilor.base.widget.CustomActivityTitle;
import com.melvilor.base.widget.CustomEditTextLayout;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.project.ProjectManager;
import com.melvilor.software.setting.CustomDirectoryActivity;
import com.melvilor.software.setting.CustomDirectoryConfig;
import com.melvilor.software.setting.DirectoryEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FolderSelectActivity extends CommonBaseActivity implements View.OnClickListener {
	/**
	 * False sorts subfolders by name and true by modification time with the newest first; the sort
	 * dialog sets it to true only for its second choice.
	 */
	private boolean sortDescending = false;
	/**
	 * An empty root path means that storage is absent, and loadDirectory then adds no jump row for
	 * it.
	 */
	private String rootPath = "/";
	private String sdRootPath = "";
	private String otgRootPath = "";
	private String usbRootPath = "";
	private String programPath = "";
	private String projectPath = "";

	/**
	 * The directory now shown; OK returns it, and New creates its folder inside it.
	 */
	private String currentPath = "";

	private FileItemAdapter fileAdapter = null;

	/**
	 * Shortcut and folder rows alike navigate only when their path is an existing directory; any
	 * other row does nothing when tapped.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			FileItem fileItem = (FileItem) fileAdapter.getItem(position);
			File file = new File(fileItem.path);
			if (file.isDirectory()) {
				String rootPath = fileItem.path;
				loadDirectory(rootPath);
			}
		}
	};

	/**
	 * Orders by name without regard to case, so "data" and "Data" compare equal.
	 */
	private class NameComparator implements Comparator<FileItem> {
		public int compare(FileItem o1, FileItem o2) {
			return o1.name.compareToIgnoreCase(o2.name);
		}
	}

	/**
	 * Reverses the usual order so newer entries come first: with o1 modified at 200 and o2 at 100
	 * it returns -1, placing o1 ahead.
	 */
	private class ModifiedTimeComparator implements Comparator<FileItem> {
		public int compare(FileItem o1, FileItem o2) {
			if (o1.modified < o2.modified)
				return 1;
			else if (o1.modified == o2.modified)
				return 0;
			else
				return -1;
		}
	}

	/**
	 * The caller receives result code 998 and reads the chosen directory from the "RootPath"
	 * extra.
	 */
	private void returnSelectedPath() {
		Intent i = new Intent();

		Bundle b = new Bundle();
		b.putString("RootPath", currentPath);

		i.putExtras(b);

		this.setResult(998, i);
		finish();
	}

	private void loadDirectory(String path) {
		currentPath = path;
		setTextById(R.id.textView_FilePath, StorageUtils.toDisplayPath(path));

		ArrayList<FileItem> itemList = new ArrayList<FileItem>();

		// Each root gets a jump row only when it is known (non-empty) and is not the directory
		// already shown.
		if (!this.rootPath.contentEquals("") && !path.equals(rootPath)) {
			itemList.add(new FileItem("goRoot", FileItem.TYPE_ROOT, rootPath));
		}

		if (!this.sdRootPath.contentEquals("") && !path.equals(sdRootPath)) {
			itemList.add(new FileItem("goSDRoot", FileItem.TYPE_SD_ROOT, sdRootPath));
		}

		if (!this.otgRootPath.contentEquals("") && !path.equals(otgRootPath)) {
			itemList.add(new FileItem("goOTGRoot", FileItem.TYPE_OTG_ROOT, otgRootPath));
		}

		if (!this.usbRootPath.contentEquals("") && !path.equals(usbRootPath)) {
			itemList.add(new FileItem("goUSBRoot", FileItem.TYPE_USB_ROOT, usbRootPath));
		}

		boolean thisPathIsRootDir = false;
		{
			// Opening a custom directory itself marks the path as a root, which later suppresses
			// the parent row; other entries are listed only if writable, with type i + 4, so the
			// first entry gets 4 and the second 5.
			for (int i = 0; i < CustomDirectoryConfig.getInstance().getEntryCount(); i++) {
				DirectoryEntry item = CustomDirectoryConfig.getInstance().getEntry(i);
	 
				if (path.equals(item.path)) {
					thisPathIsRootDir = true;
				} else if (StorageUtils.isWritableDir(item.path, false)) {
					itemList.add(new FileItem(TextUtil.format2("gotoKey%d", item.rootType), i + 4, item.path));
				}
			}
		}

		// The program and project rows use the type codes 100 and 101.
		if (!this.programPath.contentEquals("") && !path.equals(programPath)) {
			itemList.add(new FileItem("goProgram", 100, programPath));
		}

		if (!this.projectPath.contentEquals("") && !path.equals(projectPath)) {
			itemList.add(new FileItem("goProject", 101, projectPath));
		}

		File file = new File(path);
		// listFiles gives null when the directory cannot be listed, and then neither a parent row
		// nor subfolders are added.
		if (file.exists() && !file.isFile()) {
			File[] files = file.listFiles();
			if (files != null) {
				// No parent row is offered at the primary root, at the project path or at a custom
				// directory root.
				if (!path.equals(rootPath) && !path.equals(rootPath) && !path.equals(projectPath)
						&& !thisPathIsRootDir) {
					itemList.add(new FileItem("goParent", FileItem.TYPE_PARENT, file.getParent()));
				}

				ArrayList<FileItem> fileList = new ArrayList<FileItem>();

				{
					for (int i = 0; i < files.length; i++) {
						file = files[i];

						// Unreadable entries, plain files and names starting with a dot are left
						// out, so only visible, readable folders are listed.
						if (!file.canRead() || !file.isDirectory() || 0 == file.getName().indexOf('.'))
							continue;

						FileItem fileItem = new FileItem();
						fileItem.name = file.getName();
						fileItem.modified = file.lastModified();
						fileItem.path = file.getPath();

						fileList.add(fileItem);
					}
				}

				if (sortDescending)
					Collections.sort(fileList, new ModifiedTimeComparator());
				else
					Collections.sort(fileList, new NameComparator());

				for (FileItem fileItem : fileList) {
					if (0 == fileItem.name.indexOf('.'))
						continue;

					itemList.add(fileItem);
				}
			}
		} else if (!file.exists() && null != file.getParent()) {
			itemList.add(new FileItem("goParent", FileItem.TYPE_PARENT, file.getParent()));
		}

		// The adapter's contents are replaced wholesale by the freshly built list.
		fileAdapter.setItems(itemList);
	}

	/**
	 * Must run before the first loadDirectory, because fileAdapter is created here; onCreate calls
	 * it first.
	 */
	private void initViews() {
		setClickListenerById(R.id.button_New, this);
		setClickListenerById(R.id.button_OK, this);
		setClickListenerById(R.id.button_Sort, this);

		ListView listView = (ListView) findViewById(R.id.listView_FilePath);
		fileAdapter = new FileItemAdapter(this);
        listView.setAdapter(fileAdapter);
		listView.setOnItemClickListener(itemClickListener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The title view's id serves as the request code for CustomDirectoryActivity; the list is
		// reloaded whatever the result so changed custom entries appear.
		if (requestCode == R.id.customActivityTitle) {
			loadDirectory(currentPath);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.button_New) {
				LayoutInflater inflater = LayoutInflater.from(AppHelper.currentActivity);
				final View inputNameView = inflater.inflate(R.layout.layout_input_name, null, false);
				
				final CustomEditTextLayout editTextLayoutName = (CustomEditTextLayout)inputNameView.findViewById(R.id.editText_Name);
				editTextLayoutName.setLabel(AppHelper.getStringById(R.string.string_name));

				MessageDialog dialog = new MessageDialog(AppHelper.currentActivity,
						inputNameView,
						AppHelper.getStringById(R.string.string_file_directory),
						AppHelper.getStringById(R.string.button_ok),
						AppHelper.getStringById(R.string.button_cancel));

				dialog.setListener(new MessageDialog.OnButtonClickListener() {
					
					@Override
					public void onPositiveClick(View v, DialogInterface dialog, int which) {
											
						String name = editTextLayoutName.getText().toString();
						// An empty name is ignored, and the dialog closes without creating
						// anything.
						if (name.isEmpty())
							return;
						
						// The folder is created under currentPath and the listing is reloaded so
						// it shows at once.
						StorageUtils.ensureDir(currentPath + "/" + name);
						loadDirectory(currentPath);
					}

					@Override
					public void onNegativeClick(View v, DialogInterface dialog, int which) {
					}
				});
				dialog.show();

		} else if (id == R.id.button_OK) {
				returnSelectedPath();

		} else if (id == R.id.button_Sort) {
			
				// The order of this list matters: position 0 means by name and position 1 means by
				// time, as the result listener reads it.
				ArrayList<String>  valueList = new ArrayList<String>();
				valueList.add(AppHelper.getStringById(R.string.label_sort_name_pos));
				valueList.add(AppHelper.getStringById(R.string.label_sort_time_neg));

				CustomInputActivity.InputIntentBuilder builder = new CustomInputActivity.InputIntentBuilder(this);
				builder.mode(2);
				builder.valueList(valueList);
				builder.title(getString(R.string.string_sort_type));
				builder.listener(new CustomInputActivity.ResultListener() {
							@Override
							public void onResult(String value, int position) {
								sortDescending = (1 == position);
								loadDirectory(currentPath);
							}
						});
				builder.show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_folder_select);
		initViews();

		CustomActivityTitle customActivityTitle = (CustomActivityTitle) findViewById(R.id.customActivityTitle);
		customActivityTitle.setOnRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FolderSelectActivity.this, CustomDirectoryActivity.class);
				startActivityForResult(intent, R.id.customActivityTitle);
		    }
		});
		
		rootPath = StorageUtils.getPrimaryStorageRoot();
		sdRootPath = StorageUtils.getSdCardRoot();
		usbRootPath = StorageUtils.getUsbRoot();
		otgRootPath = StorageUtils.getOtgRoot();
		
		// Duplicate roots are merged: SD is dropped when it equals USB, and then OTG is dropped
		// when it equals USB or the possibly cleared SD path.
		if (sdRootPath.equals(usbRootPath))
			sdRootPath = "";

		if (usbRootPath.equals(otgRootPath) || sdRootPath.equals(otgRootPath))
			otgRootPath = "";

		programPath = ProjectManager.getInstance().getBasePath();

		// Without an open project, projectPath stays empty, so no project row is shown and the
		// parent-row check does not stop at it.
		if (ProjectManager.getInstance().isProjectOpened()) {
			projectPath = ProjectManager.getInstance().getProjectPath();
		}

		Intent intent = getIntent();
		String path = intent.getStringExtra("RootPath");

		// With no start path the primary root is used and the title's right button is disabled, so
		// the custom directory editor cannot be opened.
		if (null == path || path.isEmpty()) {
			path = rootPath;

			customActivityTitle.setRightButtonEnable(false);
		}
		loadDirectory(path);
	}
}
