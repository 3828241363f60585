/*
 * Shows the grid files registered in GridFileStore and lets the user import, download, preview,
 * share or delete them, or pick one to hand back to the caller. setupAdapter sets up the title's
 * download button and creates the CoordSystemListAdapter once over gridFiles. reloadGridFiles
 * refills that same list from the store and clears the selection after any change. Results from
 * the download page and the file picker come back through onActivityResult, which registers newly
 * imported files. Each call to finish saves the store first.
 */
package com.melvilor.setting.coordsystem;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonGridBaseActivity;
import com.melvilor.base.TextUtil;
import com.melvilor.base.custom.CoordSystemListAdapter;
import com.melvilor.base.custom.FileSelectActivity;
import com.melvilor.base.widget.CustomActivityTitle;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.cloud.FileDownloadManageActivity;
import com.melvilor.cloud.FunctionType;
import com.melvilor.cloud.ShareDataUploadActivity;
import com.melvilor.coordconvert.CGridFileConvert;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.format.FormatCategory;
import com.melvilor.project.format.GridFileFormat;

import java.io.File;
import java.util.ArrayList;

public class GridFileManageActivity extends CommonGridBaseActivity
{
	
	/**
	 * Backing list handed to the adapter when it is created, so it is cleared and refilled in
	 * place and never reassigned.
	 */
	private ArrayList<CoordSystemChoice>	gridFiles = new ArrayList<>();
	
	/**
	 * Request code 221 makes onActivityResult reload the list whatever the download page returns.
	 */
	private void openDownloadPage() {
		Intent intent = new Intent(this, FileDownloadManageActivity.class);
		intent.putExtra("FileSavePath", ProjectManager.getInstance().getGeoidPath());
		intent.putExtra("ServerFilePath", "grid");
		startActivityForResult(intent, 221);
	}

	/**
	 * Copies the store entries in store order, then drops the selection so no old index can point
	 * past a shorter list; after deleting the third of three files, index 2 would no longer exist.
	 */
	private void reloadGridFiles() {
		this.gridFiles.clear();
		for (int index = 0; index < GridFileStore.getInstance().getCount(); ++index) {
			this.gridFiles.add(GridFileStore.getInstance().getItem(index));
		}
		this.selectionManager.setSelectedPosition(-1);
	}
	
	@Override
	protected void setupAdapter() {
		setTitleText(getString(R.string.title_grid_file));
		setVisibilityById(R.id.button_Add, View.GONE);
		setVisibilityById(R.id.button_Import, View.VISIBLE);
		CustomActivityTitle customActivityTitle = findViewById(R.id.customActivityTitle);
		customActivityTitle.setRightButtonText(getString(R.string.button_download));
		customActivityTitle.setRightButtonEnable(true);
		customActivityTitle.setOnRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openDownloadPage();
			}
		});

		try
		{
			// The adapter is built only once, so a repeated setupAdapter keeps the existing one.
			if (null == selectionManager)
			{
				selectionManager = new CoordSystemListAdapter(this, this, this.gridFiles);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Returning here skips setAdapter and the first reload, leaving the grid empty.
			return;
		}

		this.gridView.setAdapter(selectionManager);
		reloadGridFiles();
	}
	
	@Override
	protected void importItems() {
		Intent intent = new Intent(this, FileSelectActivity.class);
		ArrayList<String> formatNames = new ArrayList<>();
		// The filter label is the localized grid format name followed by "(*.gsb,*grd)".
		formatNames.add(TextUtil.format2("%s(*.gsb,*grd)", AppHelper.getStringById(R.string.label_format_name_grid)));
		intent.putExtra("DataFormatType", FormatCategory.FORMAT_TYPE_GRID_FILE_IMPORT.getCode());
		// The picker opens in the grid temp directory; paths inside it are later stored with that
		// prefix replaced by "@".
		intent.putExtra("RootPath", GridFileFormat.getInstance().getTempDir());
		intent.putStringArrayListExtra("FileFormatList", formatNames);
		startActivityForResult(intent, 234);
	}
	
	@Override
	protected void onAddItem() {
		startActivityForResult(new Intent(this, GridFileCreateActivity.class), 194);
	}
	
	@Override
	public void onItemEdit() {
		int selectIndex = this.selectionManager.getSelectedPosition();
		// Does nothing while no row is selected.
		if (selectIndex < 0) {
			return;
		}
		CoordSystemChoice selectedGrid = (CoordSystemChoice) this.selectionManager.getItem(selectIndex);
		Intent intent = new Intent(this, GridFilePreviewActivity.class);
		intent.putExtra("FilePathName", selectedGrid.getResolvedName());
		startActivityForResult(intent, R.id.button_Edit);
	}

	@Override
	protected void deleteItem(int position) {
	}

	@Override
	protected void deleteItems(ArrayList<Integer> positions) {
	}
	
	@Override
	protected void exportItems() {
	}

	@Override
	protected void toggleBatchMode() {
	}

	@Override
	protected void shareItems() {
	}
	
	@Override
	public void onItemDelete() {
		if (this.selectionManager.getSelectedPosition() < 0) {
			return;
		}
		CoordSystemChoice deletedGrid = (CoordSystemChoice) this.selectionManager.getItem(this.selectionManager.getSelectedPosition());
		if (deletedGrid == null) {
			clearTextById(R.string.string_prompt_select_item);
			return;
		}

		LinearLayout linearLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_custom_delete_dialog, (ViewGroup) null);
		final CheckBox removeFileCheckBox = (CheckBox) linearLayout.findViewById(R.id.checkBox_DeleteFile);
		// Ticked by default, so confirming deletes the file from disk unless the user unticks it.
		removeFileCheckBox.setChecked(true);
		MessageDialog messageDialog = new MessageDialog(this, (View) linearLayout, getString(R.string.string_prompt), getString(R.string.button_yes), getString(R.string.button_no), false);
		messageDialog.setListener(new MessageDialog.OnButtonClickListener()
		{
			@Override
			public void onPositiveClick(View view, DialogInterface dialog, int which) {
				// The disk file is removed only when the box is ticked and the file exists, but
				// the store entry is removed either way, and the reload clears the selection.
				if (removeFileCheckBox.isChecked()) {
					File file = new File(deletedGrid.getResolvedName());
					if (file.exists()) {
						file.delete();
					}
				}
				GridFileStore.getInstance().remove(deletedGrid.getResolvedName());
				reloadGridFiles();
			}

			@Override
			public void onNegativeClick(View view, DialogInterface dialog, int which) {
				selectionManager.setSelectedPosition(-1);
			}
		});
		messageDialog.show();
	}

	@Override
	protected void confirmSelection() {
		finish();
	}
	
	@Override
	public void finish() {
		// Saving before super.finish means confirming and opening an item both persist store
		// changes.
		GridFileStore.getInstance().save();
		super.finish();
	}
	
	@Override
	public void openItem(int position) {
		if (position < 0) {
			return;
		}
		CoordSystemChoice coordSystemChoice = (CoordSystemChoice) this.selectionManager.getItem(position);
		Intent intent = new Intent();
		intent.putExtra("RootPath", coordSystemChoice.getResolvedName());
		// Result 998 with the resolved path under "RootPath" is what GridFragment reads for its
		// request 2185.
		setResult(998, intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// only the low 16 bits carry the request code
		if ((requestCode & 0xffff) == 221) {
			// A download may have added files, so the list is reloaded without checking
			// resultCode.
			reloadGridFiles();
			return;
		}

		// Only a successful pick (998) from the import picker (234) registers a file.
		if (resultCode == 998 && (requestCode & 0xffff) == 234) {
			data.getIntExtra("FormatKeyId", -1);
			String filePath = data.getStringExtra("RootPath");
			// A path already in the store is ignored without any message.
			if (GridFileStore.getInstance().find(filePath) != null) {
				return;
			}

			// The display name is the file name cut at its first dot: "egm.v2.gsb" gives "egm"; a
			// name starting with "." keeps its full text because indexOf returns 0.
			String gridName = new File(filePath).getName();
			if (gridName.indexOf('.') > 0) {
				gridName = gridName.substring(0, gridName.indexOf('.'));
			}

			CGridFileConvert gridFileConvert = new CGridFileConvert();
			// The file has to parse before it is registered; on failure a note is shown and the
			// store is left unchanged.
			if (!gridFileConvert.loadFile(filePath)) {
				clearTextById(R.string.note_import_fail);
				return;
			}

			CoordSystemChoice gridChoice = new CoordSystemChoice();
			gridChoice.displayName = gridName;
			// With a temp dir of "/t/", the path "/t/a.gsb" is stored as "@a.gsb"; paths outside
			// it are stored in full.
			if (filePath.indexOf(GridFileFormat.getInstance().getTempDir()) == 0) {
				gridChoice.rawName = filePath.replace(GridFileFormat.getInstance().getTempDir(), "@");
			} else {
				gridChoice.rawName = filePath;
			}

			GridFileStore.getInstance().add(gridChoice);
			// Saved right away rather than waiting for finish.
			GridFileStore.getInstance().save();
			reloadGridFiles();
			clearTextById(R.string.string_prompt_import_file_succeed);
			return;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onItemShare() {
		int selectIndex = this.selectionManager.getSelectedPosition();
		// Sharing needs a selected row and sends that row's resolved path.
		if (selectIndex < 0) {
			return;
		}
		CoordSystemChoice selectedGrid = (CoordSystemChoice) this.selectionManager.getItem(selectIndex);
		Intent intent = new Intent();
		intent.setClass(this, ShareDataUploadActivity.class);
		intent.putExtra("ShareFunctionType", FunctionType.TYPE_FUNCTION_FILE_GRID.getCode());
		intent.putExtra("ShareFilePath", selectedGrid.getResolvedName());
		startActivityForResult(intent, R.id.button_Share);
	}
}
