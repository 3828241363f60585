/*
 * Settings page that edits the list of point attributes. setupAdapter copies the attributes from
 * PointSurveyConfig into a working list. The item editor adds or changes single entries under
 * requests 194 and 222, and the custom attribute manager replaces the whole list under 1180. Each
 * change arrives in onActivityResult and is followed by loadData, which resets the selection. Only
 * isInputValid writes the working list back into the config and saves it.
 */
package com.melvilor.survey.setting;

import android.content.Intent;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.ByteUtils;
import com.melvilor.base.CommonGridBaseFragment;
import com.melvilor.base.custom.AttributeEntityAdapter;
import com.melvilor.base.widget.CustomLabelLayout;
import com.melvilor.gis.activity.DicAttributeEditActivity;
import com.melvilor.project.config.PointSurveyConfig;
import com.melvilor.survey.custom.AttributeCustomItem;
import com.melvilor.survey.custom.AttributeCustomManageActivity;

import app.dict.io.AttrItem;
import app.dict.io.AttributeFactory;
import app.cad.entity.EntityType;

import java.util.ArrayList;

//点属性定义
public class SettingAttributeFragment extends CommonGridBaseFragment {


	/**
	 * Working copy shown in the grid; the config's own list is untouched until isInputValid.
	 */
	private ArrayList<AttrItem> attributeList = new ArrayList<>();

	@Override
	protected int getLayoutId() {
		return R.layout.layout_fragment_attribute;
	}


	@Override
	protected void setupAdapter()
	{
		shareEnabled = false;

		// The adapter is created once; if its construction throws, the method returns before the
		// grid, the header listener and the list are set up.
		try {
			if (null == selectionManager) {
				selectionManager = new AttributeEntityAdapter(getContext(), this, attributeList);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		gridView.setAdapter(selectionManager);

		CustomLabelLayout customLabelLayout = rootView.findViewById(R.id.labelList);
		customLabelLayout.setOnRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), AttributeCustomManageActivity.class);
				startActivityForResult(intent, 1180);
			}
		});

		ArrayList<AttrItem>  srcList = PointSurveyConfig.getInstance().getAttributeList();
		attributeList.clear();
		for(int i = 0; i < srcList.size(); ++i)
		{
			// Each item is cloned through its bytes: the first four bytes hold the type code used
			// to create a blank item of the right kind, which then reads the same bytes. Null or
			// shorter byte arrays, and codes for which no item is created, are skipped.
			byte[] byteValue = srcList.get(i).toBytes();
			if((null == byteValue) || (byteValue.length < 4))
				continue;

			int type = ByteUtils.readInt(byteValue, 0);
			AttrItem attributeItem = AttributeFactory.fromCode(type).createItem();
			if (attributeItem != null)
			{
				attributeItem.fromBytes(byteValue);
				attributeList.add(attributeItem);
			}
		}

		loadData();
	}

	@Override
	public void loadData()
	{
		selectionManager.setSelectedPosition(-1);
	}




	@Override
	public String getTitle() {
		return AppHelper.getStringById(R.string.string_point_attributes);
	}

	@Override
	protected void shareItems() {

	}

	@Override
	public void deleteItem(int position)
	{

	}

	@Override
	protected void deleteItems(ArrayList<Integer> deleteList)
	{
		// Removing from the last listed index backward keeps the earlier indices valid while the
		// list is in ascending order; intValue makes remove take an index rather than an object.
		for(int i = deleteList.size() - 1; i >= 0; --i)
		{
			attributeList.remove(deleteList.get(i).intValue());
		}
		loadData();
	}

	@Override
	public void onViewShown()
	{

	}

	public void addAttribute()
	{
		Intent intent = new Intent();
		intent.putExtra("EntityType", EntityType.ENTITY_TYPE_POINT.getValue());
		intent.setClass(getContext(), DicAttributeEditActivity.class);

		// The new item comes back in onActivityResult under request 194.
		startActivityForResult(intent, 194);
	}

	@Override
	public void onItemClicked(int position)
	{
		if(selectionManager.isSelectionMode())
		{
			selectionManager.toggleSelection(position);
		}else {
			// Outside selection mode a click opens the editor for that row.
			editAttribute(position);
		}
	}

	@Override
	public void onItemLongClicked(int position)
	{

	}

	@Override
	public void onItemEdit() {
		int selectIndex = selectionManager.getSelectedPosition();
		if(selectIndex < 0)
		{
			return;
		}
		editAttribute(selectIndex);
	}

	private void editAttribute(int selectIndex)
	{
		if(selectIndex < 0)
		{
			return;
		}
		
		AttrItem	attrItem = attributeList.get(selectIndex);
		
		Intent intent = new Intent();
		intent.setClass(getContext(), DicAttributeEditActivity.class);
		
		intent.putExtra("EditMode", true);		
		intent.putExtra("EntityType", EntityType.ENTITY_TYPE_POINT.getValue());
		// The editor returns Position with request 222 so the result can replace the same row.
		intent.putExtra("Position", selectIndex);
		
		intent.putExtra("AttrType", attrItem.getAttributeType().getCode());
		intent.putExtra("ValueBytes", attrItem.toBytes());

		startActivityForResult(intent, 222);
	}

	@Override
	public void onItemChecked(int position)
	{

	}

	@Override
	public void onViewHidden()
	{

	}

	@Override
	public boolean isInputValid()
	{
		ArrayList<AttrItem>  configAttributeList = PointSurveyConfig.getInstance().getAttributeList();

		// The config list is rebuilt from byte clones of the working list, so later edits on this
		// page do not change the saved items; false is returned after saving.
		configAttributeList.clear();

		for(int i = 0; i < attributeList.size(); ++i)
		{
			byte[] byteValue = attributeList.get(i).toBytes();
			if((null == byteValue) || (byteValue.length < 4))
				continue;
			
			int type = ByteUtils.readInt(byteValue, 0);
			AttrItem attributeItem = AttributeFactory.fromCode(type).createItem();
			if (attributeItem != null)
			{
				attributeItem.fromBytes(byteValue);
				
				configAttributeList.add(attributeItem);
			}
		}

		PointSurveyConfig.getInstance().saveConfig();

		return false;
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only result code 998 with data is handled here; anything else goes straight to the base
		// class.
		if (998 != resultCode || data == null) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}

		// Only the low 16 bits are compared, so the codes still match when the high bits carry
		// extra data.
		switch (requestCode & 0xFFFF) {
			case 194:
			{
				AttrItem attributeItem = AttributeFactory.fromCode(data.getIntExtra("AttrType", 0)).createItem();
				attributeItem.fromBytes(data.getByteArrayExtra("ValueBytes"));
				
				attributeList.add(attributeItem);

				// NextItem reopens the editor at once to add another attribute.
				if (data.getBooleanExtra("NextItem", false)) {
					addAttribute();
				}
				loadData();
				break;
			}

			case 222:
			{
				AttrItem attributeItem = AttributeFactory.fromCode(data.getIntExtra("AttrType", 0)).createItem();
				attributeItem.fromBytes(data.getByteArrayExtra("ValueBytes"));

				int position = data.getIntExtra("Position", -1);
				// The Position sent by editAttribute selects the row to replace.
				attributeList.set(position, attributeItem);
				
				loadData();
				break;
			}

			case 1180:
			{
				AttributeCustomItem attributeCustomItem = new AttributeCustomItem();
				attributeCustomItem.fromBytes(data.getByteArrayExtra("AttributeCustomItem"));
				// The list from the custom attribute manager replaces the current list completely.
				attributeList.clear();
				for(int i = 0; i < attributeCustomItem.getEntryCount(); ++i)
				{
					attributeList.add(attributeCustomItem.getEntry(i));
				}
				loadData();
				break;
			}
			default:
				break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
}
