/*
 * Edits one template, which is a name plus a local list of attribute entries. In edit mode the
 * list is filled by decoding the item bytes passed in. Each entry is added or changed through
 * DicAttributeEditActivity, whose 998 result carries a type code and value bytes that
 * AttributeFactory turns back into an entry. confirmSelection checks the input, packs the name and
 * entries into an AttributeCustomItem, and returns its bytes with result code 998, echoing the
 * Position the activity was started with.
 */
package com.melvilor.survey.custom;

import android.content.Intent;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.CommonGridBaseActivity;
import com.melvilor.base.custom.AttributeEntityAdapter;
import com.melvilor.base.widget.CustomEditTextLayout;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.gis.activity.DicAttributeEditActivity;
import com.melvilor.software.settings.SystemConfig;

import app.dict.io.AttrItem;
import app.dict.io.AttributeFactory;
import app.cad.entity.EntityType;

import java.util.ArrayList;

public class AttributeEntityEditActivity extends CommonGridBaseActivity {

	/**
	 * The adapter is given this same list object.
	 */
	private ArrayList<AttrItem> entries = new ArrayList<AttrItem>();

	@Override
	protected int getLayoutId() {
		return R.layout.activity_gis_entity_edit;
	}

	@Override
	protected void setupAdapter() {
		setTitleText(getString(R.string.string_point_attributes));

		setVisibilityById(R.id.linearLayout_Style, View.GONE);
        setVisibilityById(R.id.linearLayout_Label, View.GONE);
        
		final CustomInputView customInputView = (CustomInputView) findViewById(R.id.inputViewCustom);
		// Input views are bound only when the system config reports ready.
		if (null != customInputView && SystemConfig.getInstance().isReady()) {
			bindInputView(R.id.editText_Name, customInputView);
			bindInputView(R.id.editText_Remark, customInputView);
		}

		((CustomEditTextLayout) findViewById(R.id.editText_Name)).setLabel(getString(R.string.string_format_name));

		Intent intent = getIntent();
		
        if (intent.getBooleanExtra("EditMode", false)) {
            AttributeCustomItem customItem = new AttributeCustomItem();
            customItem.fromBytes(intent.getByteArrayExtra("AttributeCustomItem"));
            
            setTextById(R.id.editText_Name, customItem.getName());
            
            // A hidden name field also skips the empty-name check in confirmSelection.
            if (getIntent().getBooleanExtra("CodeAttribute", false)) {
                setVisibilityById(R.id.editText_Name, View.GONE);
            }
            

            entries.clear();
            // Decoded entries are copied into the working list. Outside edit mode the list starts
            // empty.
            for (int i = 0; i < customItem.getEntryCount(); ++i) {
                entries.add(customItem.getEntry(i));
            }
        }
		

		try {
			if (selectionManager == null) {
				selectionManager = new AttributeEntityAdapter(this, this, entries);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		gridView.setAdapter(selectionManager);

		refreshList();
	}

	@Override
	public void onItemClicked(int nIndex) {
		// In selection mode a click toggles the item; otherwise it opens the entry editor.
		if (selectionManager.isSelectionMode()) {
			selectionManager.toggleSelection(nIndex);
		} else {
			startEditEntry(nIndex);
		}
	}

	@Override
	protected void onAddItem() {
		Intent intent = new Intent();

		// Entries are always edited as point attributes with ElectricData set, both here and in
		// startEditEntry.
		intent.putExtra("EntityType", EntityType.ENTITY_TYPE_POINT.getValue());
		intent.putExtra("ElectricData", true);

		intent.setClass(this, DicAttributeEditActivity.class);

		startActivityForResult(intent, R.id.button_Add);
	}

	private void startEditEntry(int nIndex) {
		if (nIndex < 0) {
			return;
		}

		AttrItem attrItem = entries.get(nIndex);

		Intent intent = new Intent();

		intent.setClass(this, DicAttributeEditActivity.class);
		intent.putExtra("EditMode", true);
		intent.putExtra("ElectricData", true);
		intent.putExtra("EntityType", EntityType.ENTITY_TYPE_POINT.getValue());
		intent.putExtra("Position", nIndex);

		intent.putExtra("AttrType", attrItem.getAttributeType().getCode());
		// The entry is sent as its type code plus its own bytes, the same pair the result handler
		// uses to rebuild it.
		intent.putExtra("ValueBytes", attrItem.toBytes());

		startActivityForResult(intent, R.id.button_Edit);
	}

	@Override
	protected void deleteItem(int nIndex) {
		// Deletions change only this local list. Nothing reaches the library until confirmSelection
		// returns a result.
		entries.remove(nIndex);
		refreshList();
	}

	@Override
	public void onItemEdit() {
		int nPosition = -1;
		nPosition = selectionManager.getSelectedPosition();
		if (nPosition < 0) {
			clearTextById(R.string.string_prompt_select_item);
			return;
		}

		startEditEntry(nPosition);
	}

	@Override
	protected void deleteItems(ArrayList<Integer> positions) {
		// Goes from the last position to the first, so with ascending positions earlier indices
		// stay valid as entries are removed.
		for (int i = positions.size() - 1; i >= 0; --i) {
			entries.remove((int)positions.get(i));
		}
		refreshList();
	}

	@Override
	protected void importItems() {
		// 单项属性编辑页不需要导入
	}

	@Override
	protected void exportItems() {
		// 单项属性编辑页不需要导出
	}

	@Override
	protected void shareItems() {
		// 单项属性编辑页不使用分享功能
	}

	@Override
	protected void toggleBatchMode() {
		// 单项属性编辑页不使用批量选择模式
	}

	@Override
	public void finish() {
		// While the custom input view is showing, finish only hides it, and a later call closes
		// the activity.
		final View inputViewCustom = findViewById(R.id.inputViewCustom);
		if (null != inputViewCustom && inputViewCustom.getVisibility() == View.VISIBLE) {
			inputViewCustom.setVisibility(View.GONE);
			return;
		}
		super.finish();
	}

	@Override
	public void onItemShare() {
		// 单项属性编辑页不使用分享功能
	}

	@Override
	public void openItem(int nIndex) {
		// 单项属性编辑页不使用打开功能
	}

	@Override
	protected void confirmSelection() {
		// The name is required only while its field is visible, and at least one entry is always
		// required.
		if (getVisibilityById(R.id.editText_Name) == View.VISIBLE && isTextEmpty(R.id.editText_Name)) {
			clearTextById(R.string.string_prompt_input_name_error);
			return;
		}

		if (entries.size() <= 0) {
			clearTextById(R.string.string_prompt_input_can_not_none);
			return;
		}

		AttributeCustomItem customItem = new AttributeCustomItem();
		customItem.setName(getTextById(R.id.editText_Name));
		for (int i = 0; i < entries.size(); ++i) {
			customItem.addEntry(entries.get(i));
		}

		Intent intent = new Intent();
		intent.putExtra("Position", getIntent().getIntExtra("Position", -1));
		intent.putExtra("AttributeCustomItem", customItem.toBytes());
		setResult(998, intent);

		// The input view is hidden first so that the finish call below closes the activity instead
		// of only hiding the view.
		setVisibilityById(R.id.inputViewCustom, View.GONE);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == 998 && data != null) {
			if (R.id.button_Add == requestCode || R.id.button_Edit == requestCode) {
				// A missing AttrType defaults to 0 for the factory lookup.
				AttrItem attrItem = AttributeFactory.fromCode(data.getIntExtra("AttrType", 0)).createItem();
				attrItem.fromBytes(data.getByteArrayExtra("ValueBytes"));

				if (R.id.button_Edit == requestCode) {
					int nPosition = data.getIntExtra("Position", -1);
					// Edit results replace the entry at the echoed position, and add results
					// append.
					entries.set(nPosition, attrItem);

				} else {
					entries.add(attrItem);

					// NextItem starts another add right away so several entries can be entered in
					// a row.
					if (data.getBooleanExtra("NextItem", false)) {
						onAddItem();
					}
				}

				refreshList();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void refreshList() {
		selectionManager.setSelectedPosition(-1);
	}
}
