/*
 * Edits the name and item list of one CAD draw library. libraryIndex comes from the intent. Zero
 * or more edits the manager's library at that index, or creates one when none exists there. -1
 * works on the manager's current library and shows a select icon that opens
 * EntityCadDrawFileManageActivity to switch libraries. Items live in a local working list filled
 * by reloadItemList and edited through CadDrawEditActivity as serialized EntityRecord bytes. They
 * reach the library only when confirmSelection writes the file and returns result 998.
 */
package com.melvilor.cad.activity;

import android.content.Intent;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.CommonGridBaseActivity;
import com.melvilor.base.TextUtil;
import com.melvilor.base.custom.CadDrawItemAdapter;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.project.CadDrawLibrary;
import com.melvilor.project.CadDrawLibraryManager;
import com.melvilor.project.EntityRecord;
import com.melvilor.software.settings.SystemConfig;

import java.io.File;
import java.util.ArrayList;

public class EntityCadDrawLibraryActivity extends CommonGridBaseActivity {

	/**
	 * -1 means current-library mode. Any other value is a manager index from the
	 * "CadDrawLibraryIndex" extra.
	 */
	private int							libraryIndex = -1;
	
	/**
	 * Working copy of the items. Adds, edits and deletes stay here until confirmSelection hands
	 * the list to the library.
	 */
	private ArrayList<EntityRecord> 	items = new ArrayList<>();
	
	@Override
	public void onItemClicked(int index) {
		if (selectionManager.isSelectionMode()) {
			selectionManager.toggleSelection(index);
		}
		else {
			// When an item is already selected, a tap only clears the selection. With nothing
			// selected, a tap opens the item editor.
			if(selectionManager.getSelectedPosition() >= 0)
				index = -1;
			
			if(index >= 0) {
				openItemEditor(index);
			}
			else {
				selectionManager.setSelectedPosition(index);
			}
		}
	}

	@Override
	protected void setupAdapter() {
		// 设置标题
		setTitleText(getString(R.string.title_cad_draw_library));

		setVisibilityById(R.id.linearLayout_Select, View.VISIBLE);

		libraryIndex = getIntent().getIntExtra("CadDrawLibraryIndex", -1);
		// The select icon appears only in current-library mode, where the library can be switched.
		int selectImageVisibility = ((libraryIndex >= 0) ? View.GONE : View.VISIBLE);
		setVisibilityById(R.id.imageView_Select, selectImageVisibility);

		CustomInputView inputView = (CustomInputView) findViewById(R.id.inputViewCustom);
		// The name field is bound to the custom input view only when that view exists and
		// SystemConfig reports ready.
		if(null != inputView && SystemConfig.getInstance().isReady())
		{
			bindInputView(R.id.editText_Name, inputView);
		}

		try {
			if (null == selectionManager) {
				selectionManager = new CadDrawItemAdapter(this, this, items);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		// 设置数据适配器
		gridView.setAdapter(selectionManager);

		reloadItemList();
	}

	@Override
	protected void onAddItem() {
		Intent intent = new Intent(this, CadDrawEditActivity.class);
		startActivityForResult(intent, R.id.button_Add);
	}

	@Override
	protected void deleteItem(int index) {
		items.remove(index);
	}

	@Override
	public void onItemEdit() {
		int selectItemId = selectionManager.getSelectedPosition();
		if (selectItemId < 0) {
			return;
		}

		openItemEditor(selectItemId);
	}

	@Override
	protected void deleteItems(ArrayList<Integer> selectedIndexList) {
		// Removes from the end backwards so earlier removals do not shift later indices. This
		// relies on ascending order: [1, 3] removes 3, then 1. intValue() selects remove-by-index
		// rather than remove-by-object.
		for (int i = selectedIndexList.size() - 1; i >= 0; --i) {
			items.remove(selectedIndexList.get(i).intValue());
		}
	}

	@Override
	protected void importItems() {
	}

	@Override
	protected void exportItems() {
	}

	@Override
	protected void toggleBatchMode() {
		Intent intent = new Intent();
		intent.setClass(this, EntityCadDrawFileManageActivity.class);
		// The manage screen can change the manager's current library. onActivityResult reloads for
		// this request code whatever the result.
		startActivityForResult(intent, R.id.imageView_Select);
	}

	@Override
	protected void confirmSelection() {

		String libraryName = getTextById(R.id.editText_Name);

		// An empty name is rejected only when there is a library to write. In current-library mode
		// with no current library, the method skips the write and just closes.
		if((libraryIndex >= 0 || null != CadDrawLibraryManager.getInstance().getCurrentLibrary()) && libraryName.isEmpty())
		{
			clearTextById(R.string.string_prompt_input_name_error);
			return;
		}
		
		CadDrawLibrary cadDrawLibrary = null;
		
		if(libraryIndex < 0)
		{
			cadDrawLibrary = CadDrawLibraryManager.getInstance().getCurrentLibrary();
		}
		else
		{
			cadDrawLibrary = CadDrawLibraryManager.getInstance().get(libraryIndex);

			if (null == cadDrawLibrary) {
				cadDrawLibrary = new CadDrawLibrary();
			
				// A new file is named from the entered name under "@". If "@/Roads.caf" exists it
				// tries "@/Roads_1.caf", then "@/Roads_2.caf", and so on until getFilePath names a
				// missing file.
				cadDrawLibrary.path = TextUtil.format2("@/%s.caf", libraryName);

				int index = 0;
				while (new File(cadDrawLibrary.getFilePath()).exists()) {
					cadDrawLibrary.path = TextUtil.format2("@/%s_%d.caf", libraryName, ++index);
				}

				// Only a newly created library is added to the manager. Existing ones are updated
				// in place.
				CadDrawLibraryManager.getInstance().add(cadDrawLibrary);
			}
		}

		if (null != cadDrawLibrary) {
			cadDrawLibrary.name = getTextById(R.id.editText_Name);
			cadDrawLibrary.setItems(items);
			cadDrawLibrary.writeFile();

			// After writing, the items are released unless this library is also the manager's
			// current one.
			if (libraryIndex >= 0 && CadDrawLibraryManager.getInstance().getCurrentLibrary() != cadDrawLibrary) {
				cadDrawLibrary.releaseItems();
			}

			cadDrawLibrary.itemCount = items.size();
			cadDrawLibrary.updateSummary();
		}

        // 998 is the success code both screens check on return.
        setResult(998);
		// The input view is hidden first, because finish() below would otherwise only hide it and
		// keep the activity open.
		setVisibilityById(R.id.inputViewCustom, View.GONE);
		finish();
	}
	
	@Override
	public void finish() {
		// While the custom input view is visible, a finish request only hides it. The next call
		// closes the activity.
		View customInputView = findViewById(R.id.inputViewCustom);
		if(null != customInputView && customInputView.getVisibility() == View.VISIBLE)
		{
			customInputView.setVisibility(View.GONE);
			return;
		}
		
		super.finish();
	}

	private void openItemEditor(int index) {
		EntityRecord cadDrawItem = (EntityRecord)selectionManager.getItem(index);

		Intent intent = new Intent();
		intent.setClass(this, CadDrawEditActivity.class);
		// The item travels as bytes together with its position. The editor returns both under the
		// same keys, so onActivityResult can replace the right entry.
		intent.putExtra("CadDrawItem", cadDrawItem.toBytes());
		intent.putExtra("Position", index);
		startActivityForResult(intent, R.id.button_Edit);
	}
	
	private void reloadItemList()
	{
		items.clear();
		
		CadDrawLibrary cadDrawLibrary = null;
		
		if(libraryIndex < 0)
		{
			cadDrawLibrary = CadDrawLibraryManager.getInstance().getCurrentLibrary();
			
			// With no current library, or one whose version is below 0x0100, the screen is
			// read-only. Editing and the listener are turned off, the name field is disabled and
			// Add is hidden.
			if(null == cadDrawLibrary || cadDrawLibrary.version < 0x0100)
			{
				selectionManager.setEditable(false);
				selectionManager.setListener(null);
				
				setViewEnabled(R.id.editText_Name, false);
				
				setVisibilityById(R.id.button_Add, View.GONE);
			}
			else
			{
				selectionManager.setEditable(true);
				selectionManager.setListener(this);
				
				setViewEnabled(R.id.editText_Name, true);
				
				setVisibilityById(R.id.button_Add, View.VISIBLE);
			}
		}
		else
		{
			selectionManager.setEditable(true);
			selectionManager.setListener(this);
			
			setViewEnabled(R.id.editText_Name, true);
			
			setVisibilityById(R.id.button_Add, View.VISIBLE);
			
			cadDrawLibrary = CadDrawLibraryManager.getInstance().get(libraryIndex);
		
			if(null != cadDrawLibrary)
			{
				setTitleText(getString(R.string.title_edit_cad_draw_library));

				// loadItems is called before getItems below, since the items may have been
				// released after an earlier write or import.
				cadDrawLibrary.loadItems();
			}
			else
			{
				setTitleText(getString(R.string.title_new_cad_draw_library));
			}
		}
		
		if (null != cadDrawLibrary) {
			setTextById(R.id.editText_Name, cadDrawLibrary.name);
			items.addAll(cadDrawLibrary.getItems());
		}
		else
			setTextById(R.id.editText_Name, "");

		selectionManager.setSelectedPosition(-1);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Returning from the library picker always reloads, then stops before the item-result
		// handling.
		if (R.id.imageView_Select == requestCode) {
			reloadItemList();
			return;
		}
		
        if (resultCode == 998 && null != data) {
        	EntityRecord entityRecord = new EntityRecord();
        	entityRecord.fromBytes(data.getByteArrayExtra("CadDrawItem"));
        	
        	if (requestCode == R.id.button_Edit) {
        		int position = data.getIntExtra("Position", -1);
        		// The returned position replaces the entry that was sent to the editor.
        		items.set(position, entityRecord);
        	}
        	else if (requestCode == R.id.button_Add) {
        		items.add(entityRecord);
        	}
            
            // "NextItem" reopens the add screen at once, so several items can be entered in a row.
            boolean newAddItem = data.getBooleanExtra("NextItem", false);
            if (newAddItem) {
            	onAddItem();
            }
        }
	}

	@Override
	protected void shareItems() {

	}

	@Override
	public void onItemShare() {

	}

	@Override
	public void openItem(int fileIndex) {

	}
}
