/*
 * Lists the code libraries known to CodeLibraryManager and lets the user create, edit, delete,
 * share, import or choose one. New and edited libraries are made in EntityCodeLibraryActivity, and
 * this screen reloads its list when that returns with code 998. Imports run through a data format
 * screen and are turned here into a library saved as a .cdb file and registered with the manager.
 * Choosing a library either returns its index to a new-project caller or makes it the active
 * library, and finish always saves the manager.
 */
package com.melvilor.project;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonGridBaseActivity;
import com.melvilor.base.TextUtil;
import com.melvilor.base.custom.CodeFileListAdapter;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.cloud.FunctionType;
import com.melvilor.cloud.ShareDataUploadActivity;
import com.melvilor.project.format.CodeImportFormat;
import com.melvilor.project.format.DataFormatImportActivityV2;
import com.melvilor.project.format.DataFormatImportActivityV2;
import com.melvilor.project.format.FormatType;

import java.io.File;
import java.util.ArrayList;

public class EntityCodeFileManageActivity extends CommonGridBaseActivity
{
	private ArrayList<CodeLibrary> codeFiles = new ArrayList<>();

	/**
	 * Rebuilds the adapter's list from the manager and clears the selection, so a removed index
	 * cannot stay selected.
	 */
	private void reloadCodeFiles() {
		codeFiles.clear();

		for (int i = 0; i < CodeLibraryManager.getInstance().getCount(); i++) {
			codeFiles.add(CodeLibraryManager.getInstance().getLibrary(i));
		}

		selectionManager.setSelectedPosition(-1);
	}

	@Override
	protected void setupAdapter() {
		setTitleText(getString(R.string.title_code_library_manage));
		setTextById(R.id.button_Add, getString(R.string.button_new));
		setVisibilityById(R.id.button_Import, View.VISIBLE);

		try {
			if (selectionManager == null) {
				selectionManager = new CodeFileListAdapter(this, this, codeFiles);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		gridView.setAdapter(selectionManager);

		reloadCodeFiles();
	}

	@Override
	protected void onAddItem() {
		Intent intent = new Intent(this, EntityCodeLibraryActivity.class);
		// The count, one past the last index, tells the editor to create a new library.
		intent.putExtra("CodeLibraryIndex", CodeLibraryManager.getInstance().getCount());
		startActivityForResult(intent, R.id.button_Add);
	}

	@Override
	public void onItemDelete() {
		int position = selectionManager.getSelectedPosition();

		if (position < 0) {
			return;
		}

		final CodeLibrary codeLibrary = (CodeLibrary) selectionManager.getItem(position);
		if (null == codeLibrary) {
			clearTextById(R.string.string_prompt_select_item);
			return;
		}

		// Layout inflater
		final LayoutInflater inflater1 = getLayoutInflater();
		// build the view
		LinearLayout layout = (LinearLayout) inflater1.inflate(R.layout.layout_custom_delete_dialog, null);

		final CheckBox checkBox = (CheckBox) layout.findViewById(R.id.checkBox_DeleteFile);
		// Deleting the library's file is preselected; unticking it removes the library from the
		// list but keeps the file.
		checkBox.setChecked(true);

		MessageDialog dialog = new MessageDialog(EntityCodeFileManageActivity.this, layout, getString(R.string.string_prompt),
		getString(R.string.button_yes), getString(R.string.button_no), false);
		dialog.setListener(new MessageDialog.OnButtonClickListener() {
			@Override
			public void onPositiveClick(View v, DialogInterface dialog, int id) {
				if (checkBox.isChecked()) {
					File file = new File(codeLibrary.getFilePath());
					if (file.exists()) {
						file.delete();
					}
				}
				// The manager removes the library by its file path, not by its grid position.
				CodeLibraryManager.getInstance().removeLibrary(codeLibrary.getFilePath());
				reloadCodeFiles();
			}

			@Override
			public void onNegativeClick(View v, DialogInterface dialog, int id) {
				selectionManager.setSelectedPosition(-1);
			}
		});
		dialog.show();
	}

	@Override
	public void onItemEdit() {
		int position = selectionManager.getSelectedPosition();

		if (position < 0) {
			return;
		}

		Intent intent = new Intent(this, EntityCodeLibraryActivity.class);
		intent.putExtra("CodeLibraryIndex", position);
		startActivityForResult(intent, R.id.button_Edit);
	}

	@Override
	public void onItemShare() {
		int position = selectionManager.getSelectedPosition();

		if (position < 0) {
			return;
		}

		CodeLibrary codeLibrary = (CodeLibrary)selectionManager.getItem(position);

		Intent intent = new Intent();
		intent.setClass(this, ShareDataUploadActivity.class);
		intent.putExtra("ShareFunctionType", FunctionType.TYPE_FUNCTION_FILE_CODE_LIBRARY.getCode());
		intent.putExtra("ShareFilePath", codeLibrary.getFilePath());
		startActivityForResult(intent, R.id.button_Share);

	}

	@Override
	protected void toggleBatchMode() {

	}

	@Override
	protected void deleteItem(int position) {

	}

	@Override
	protected void deleteItems(ArrayList<Integer> deleteList) {

	}

	@Override
	public void finish() {
		CodeLibraryManager.getInstance().save();

		super.finish();
	}

	@Override
	protected void shareItems() {

	}

	@Override
	protected void exportItems() {
	}

	@Override
	protected void importItems() {
		Intent intent = new Intent();
		intent.putExtra("DataFormatType", CodeImportFormat.getInstance().getFormatType().getCode());
		if (AppHelper.getConfig().isNotMiniSurvey()) {
			intent.setClass(this, DataFormatImportActivityV2.class);
		} else {
			intent.setClass(this, DataFormatImportActivityV2.class);
		}
		// Request code 234 is matched in onActivityResult to build the imported library.
		startActivityForResult(intent, 234);
	}



	@Override
	protected void confirmSelection() {
		// finish saves the manager, so confirming keeps every change made on this screen.
		finish();
	}

	@Override
	public void openItem(int position) {
		if (position < 0) {
			return;
		}

		Intent intent = getIntent();
		boolean bNewProject = intent.getBooleanExtra("NewProject", false);
		// A new-project caller gets the chosen index back in "SelectIndex" and the active library
		// is left unchanged; otherwise the choice becomes the active library.
		if (bNewProject) {
			intent = new Intent();
			intent.putExtra("SelectIndex", position);
			setResult(998, intent);
		} else {
			CodeLibraryManager.getInstance().setLibraryIndex(position);
		}

		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The single-pass loop lets the 998 check break straight to the super call, while the
		// import branch returns before reaching it.
		do {
			if (resultCode != 998) {
				break;
			}

			// Result of the data format import screen
			if ((0xffff & requestCode) == 234) {
				int formatKeyID = data.getIntExtra("FormatKeyId", -1);
				String szFilePath = data.getStringExtra("RootPath");

				// Check File Exist

				if (CodeLibraryManager.getInstance().findLibrary(szFilePath) != null)
				{
					return;
				}

				File f = new File(szFilePath);
				String code = f.getName();
				// The name is cut at the first dot, e.g. "roads.v2.txt" gives "roads"; a name
				// starting with a dot is kept whole.
				if (code.indexOf('.') > 0) {
					code = code.substring(0, code.indexOf('.'));
				}

				if (!CodeImportFormat.getInstance().load(formatKeyID, szFilePath)) {
					clearTextById(R.string.note_import_fail);
					return;
				}

				ArrayList<StyledFeature> codes = CodeImportFormat.getInstance().getRecords();

				CodeLibrary codeLibrary = new CodeLibrary();
				codeLibrary.setItems(codes);
				codeLibrary.name = code;
				// A .cdb file is used in place: one under the import temp folder gets that prefix
				// replaced by "@", any other keeps its full path.
				if (FormatType.fromCode(formatKeyID) == FormatType.FormatType_CODE_CDB)
				{
					if (szFilePath.indexOf(CodeImportFormat.getInstance().getTempDir()) == 0)
					{
						codeLibrary.path = szFilePath.replace(CodeImportFormat.getInstance().getTempDir(), "@");
					}
					else
					{
						codeLibrary.path = szFilePath;
					}
				}
				else
				{
					// Other formats are written as a new .cdb under "@"; if "@/roads.cdb" exists,
					// "@/roads_1.cdb" named "roads_1" is tried, then _2, until no such file
					// exists.
					codeLibrary.path = TextUtil.format2("@/%s.cdb", code);
					int index = 0;
					while (new File(codeLibrary.getFilePath()).exists()) {
						codeLibrary.path = TextUtil.format2("@/%s_%d.cdb", code, ++index);
						codeLibrary.name = TextUtil.format2("%s_%d", code, index);
					}
					codeLibrary.saveItems();
				}
				
				// Reloads the items from the library's file so its contents match what is stored
				// on disk.
				codeLibrary.loadItems();

				CodeLibraryManager.getInstance().addLibrary(codeLibrary);

				reloadCodeFiles();

				clearTextById(R.string.string_prompt_import_file_succeed);
				return;
			} else if (R.id.button_Add == requestCode || R.id.button_Edit == requestCode) {
				reloadCodeFiles();
			}
		} while(false);

		super.onActivityResult(requestCode, resultCode, data);
	}
}
