/*
 * Shows the CAD draw libraries held by the CadDrawLibraryManager singleton in a grid and lets the
 * user create, edit, delete, import, share and pick one. setupAdapter binds the adapter to a local
 * list, and reloadLibraryList refills that list from the manager. Import, delete and a successful
 * return from the editor all reload the list, and each reload clears the selection. Add and edit
 * open EntityCadDrawLibraryActivity with a manager index. Choosing an item makes it the manager's
 * current library and closes the screen, and finish() saves the manager every time before closing.
 */
package com.melvilor.cad.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.alpha.surpro.R;
import com.melvilor.base.CommonGridBaseActivity;
import com.melvilor.base.TextUtil;
import com.melvilor.base.custom.FileSelectActivity;
import com.melvilor.base.custom.ProjectItemAdapter;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.cloud.FunctionType;
import com.melvilor.cloud.ShareDataUploadActivity;
import com.melvilor.project.CadDrawLibrary;
import com.melvilor.project.CadDrawLibraryManager;

import java.io.File;
import java.util.ArrayList;

public class EntityCadDrawFileManageActivity extends CommonGridBaseActivity {
	
	/**
	 * The same list instance is handed to the adapter, so reloads clear and refill it rather than
	 * assign a new list.
	 */
	private ArrayList<CadDrawLibrary>	cadDrawLibraryList = new ArrayList<>();
	
	@Override
	protected void setupAdapter() {
		// 设置标题
		setTitleText(getString(R.string.title_cad_draw_library_manage));
		setTextById(R.id.button_Add, getString(R.string.button_new));
		setVisibilityById(R.id.button_Import, View.VISIBLE);
		try {
			// The adapter is created only once. If its constructor throws, setup returns before
			// the grid gets an adapter and before any library is loaded.
			if (null == selectionManager) {
				selectionManager = new ProjectItemAdapter(this, this, cadDrawLibraryList);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		// 设置数据适配器
		gridView.setAdapter(selectionManager);

		reloadLibraryList();
	}
	
	/**
	 * Copies manager entries 0..count-1 in order, so a grid position equals a manager index, and
	 * that index is passed straight back to the manager. Resetting the selection to -1 stops a
	 * position from the old list being used after the contents change.
	 */
	private void reloadLibraryList()
	{
		cadDrawLibraryList.clear();
		for(int i = 0; i < CadDrawLibraryManager.getInstance().getCount(); ++i)
		{
			cadDrawLibraryList.add(CadDrawLibraryManager.getInstance().get(i));
		}
		
		selectionManager.setSelectedPosition(-1);
	}

	@Override
	protected void onAddItem() {
		Intent intent = new Intent(this, EntityCadDrawLibraryActivity.class);
		// The index equals the current count, for example 3 when entries 0-2 exist. The manager
		// has no library there, so the editor creates a new one.
		intent.putExtra("CadDrawLibraryIndex", CadDrawLibraryManager.getInstance().getCount());
		// The button id doubles as the request code that onActivityResult matches on return.
		startActivityForResult(intent, R.id.button_Add);
	}

	@Override
	public void onItemEdit() {
		int selectItemId = selectionManager.getSelectedPosition();
		if (selectItemId < 0) {
			return;
		}
		
		Intent intent = new Intent(this, EntityCadDrawLibraryActivity.class);
		intent.putExtra("CadDrawLibraryIndex", selectItemId);
		startActivityForResult(intent, R.id.button_Edit);
	}

	@Override
	public void finish() {
		CadDrawLibraryManager.getInstance().save();
		
		super.finish();
	}

	@Override
	public void onItemDelete() {
		int selectItemId = selectionManager.getSelectedPosition();
		if (selectItemId < 0) {
			return;
		}

		CadDrawLibrary cadDrawLibrary = (CadDrawLibrary) selectionManager.getItem(selectItemId);
        // 删除
        if (cadDrawLibrary != null) {
            LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_custom_delete_dialog, null);
            final CheckBox checkBox = (CheckBox) layout.findViewById(R.id.checkBox_DeleteFile);
            checkBox.setChecked(true);

            MessageDialog messageDialog = new MessageDialog(this, layout, getString(R.string.string_prompt), getString(R.string.button_yes), getString(R.string.button_no), false);
            messageDialog.setListener(new MessageDialog.OnButtonClickListener() {
                @Override
                public void onPositiveClick(View itemView, DialogInterface dialogInterface, int index) {
                    // The checkbox starts checked, so by default the .caf file on disk is deleted
                    // along with the entry. Unchecking it keeps the file and only drops the entry
                    // from the manager.
                    if (checkBox.isChecked()) {
                        File deleteFile = new File(cadDrawLibrary.getFilePath());
                        if (deleteFile.exists()) {
                            deleteFile.delete();
                        }
                    }

					// The manager entry is removed by file path, not by grid position.
					CadDrawLibraryManager.getInstance().remove(cadDrawLibrary.getFilePath());

					reloadLibraryList();
                }

                @Override
                public void onNegativeClick(View itemView, DialogInterface dialogInterface, int index) {
                    selectionManager.setSelectedPosition(-1);
                }
            });
            messageDialog.show();
        } else {
            clearTextById(R.string.string_prompt_select_item);
        }
	}

	@Override
	protected void deleteItem(int index) {
		
	}

	@Override
	protected void deleteItems(ArrayList<Integer> selectedIndexList) {
		
	}

	@Override
	protected void importItems() {
		Intent intent = new Intent(this, FileSelectActivity.class);
		
		ArrayList<String> fileFormatList = new ArrayList<>();
		fileFormatList.add(TextUtil.format2("%s(*.caf)", getString(R.string.title_cad_draw_library)));
	
        String libraryRootPath = CadDrawLibraryManager.getInstance().getRootPath();
		intent.putExtra("RootPath", libraryRootPath);
		intent.putStringArrayListExtra("FileFormatList", fileFormatList);
		startActivityForResult(intent, 234);
	}

	@Override
	protected void exportItems() {
		
	}

	@Override
	protected void toggleBatchMode() {

	}

	@Override
	protected void confirmSelection() {
		finish();
	}

	@Override
	protected void shareItems() {

	}

	@Override
	public void openItem(int fileIndex) {
		if (fileIndex < 0)
			return;

    	CadDrawLibraryManager.getInstance().setCurrentIndex(fileIndex);
    	finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == 998) {
			if (((requestCode & 0x0000FFFF)) == 234) {
				data.getIntExtra("FormatKeyId", -1);
				// The picker returns the chosen file's full path under the "RootPath" extra.
				String filePath = data.getStringExtra("RootPath");
				
				// A file already registered with the manager is ignored, with no message shown.
				CadDrawLibrary cadDrawLibrary = CadDrawLibraryManager.getInstance().getByPath(filePath);
				if(null != cadDrawLibrary)
					return;
				
				// 开始导入
				cadDrawLibrary = new CadDrawLibrary();			
				
				if (!cadDrawLibrary.loadFile(filePath)) {
					clearTextById(R.string.note_import_fail);
					return;
				}
				
				if(cadDrawLibrary.name.isEmpty()) {
					String libName = new File(filePath).getName();

					// When the file has no name inside, the text before the first dot is used:
					// "roads.v2.caf" gives "roads". A name whose only dot is at index 0, such as
					// ".caf", is kept whole.
					cadDrawLibrary.name = (libName.indexOf('.') > 0 ? libName.substring(0, libName.indexOf('.')):libName);
				}

				// 转换为相对路径
				if (filePath.indexOf(CadDrawLibraryManager.getInstance().getRootPath()) == 0) {
					// Paths under the library root are stored with the root replaced by "@": root
					// "/sdcard/lib" and file "/sdcard/lib/a.caf" give "@/a.caf". Any other path is
					// stored as given.
					cadDrawLibrary.path = filePath.replace(CadDrawLibraryManager.getInstance().getRootPath(), "@");
				} else {
					cadDrawLibrary.path = filePath;
				}
				
				// Items are released before the library is stored. EntityCadDrawLibraryActivity
				// calls loadItems again when this library is opened for editing.
				cadDrawLibrary.releaseItems();

				CadDrawLibraryManager.getInstance().add(cadDrawLibrary);

				CadDrawLibraryManager.getInstance().save();

				// 重新加载列表
				reloadLibraryList();

				clearTextById(R.string.string_prompt_import_file_succeed);
				return;
			}
			// Update
			else if (R.id.button_Add == requestCode || R.id.button_Edit == requestCode) {
				reloadLibraryList();
			}
		}

		// Every result reaches the superclass except a handled import attempt, which returns
		// early.
		super.onActivityResult(requestCode, resultCode, data);
	}

    @Override
    public void onItemShare() {
			// Sends the selected library's file path to the share upload screen, tagged with the
			// CAD-draw file function type.
			int selectItemId = selectionManager.getSelectedPosition();
			if (selectItemId < 0) {
				return;
			}

        CadDrawLibrary cadDrawLibrary = (CadDrawLibrary) selectionManager.getItem(selectItemId);

        Intent intent = new Intent();
        intent.setClass(this, ShareDataUploadActivity.class);
        intent.putExtra("ShareFunctionType", FunctionType.TYPE_FUNCTION_FILE_CAD_DRAW.getCode());
        intent.putExtra("ShareFilePath", cadDrawLibrary.getFilePath());
        startActivityForResult(intent, R.id.button_Share);
    }
}
