/*
 * Edits one custom cross-section entry in one of two modes picked by radio buttons. Node mode
 * holds a name, a signed offset and a height. Slope mode holds a name, a data type and a list of
 * slope items shown in the grid. setupAdapter wires the views through initNodeViews, then fills
 * them from the launching intent. Slope items are added or changed through
 * RoadSlopeItemEditActivity and merged back in onActivityResult. confirmSelection and
 * saveSectionNode return the result as a serialised string with result code 998, echoing the
 * caller's "Position".
 */
package com.melvilor.survey.section;

import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonGridBaseActivity;
import com.melvilor.base.TextUtil;
import com.melvilor.base.custom.SlopeItemAdapter;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.lineroadlib.tagSlopeItem;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.survey.road.RoadSlopeItemEditActivity;

import java.util.ArrayList;

public class CustomSectionNodeEditActivity extends CommonGridBaseActivity {
	/**
	 * The adapter is built on this list and reads it directly, so the grid reflects changes here
	 * after notifyDataSetChanged.
	 */
	private ArrayList<tagSlopeItem> slopeItems = new ArrayList<tagSlopeItem>();

	@Override
	protected void setupAdapter() {
		try {
			// If the adapter cannot be built, the method returns before any listener is wired or
			// any field is filled.
			selectionManager = new SlopeItemAdapter(this, this, slopeItems);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		gridView.setAdapter(selectionManager);

		// This must run before the intent is read, because it installs the mode listener and fills
		// the two selectors that the selectById calls below pick from.
		initNodeViews();

		CustomInputView inputViewCustom = (CustomInputView) findViewById(R.id.inputViewCustom);
		// The custom input view is bound to the three text fields only when it exists in the
		// layout and SystemConfig reports ready.
		if (null != inputViewCustom && SystemConfig.getInstance().isReady()) {
			bindInputView(R.id.editText_Name, inputViewCustom);
			bindInputView(R.id.editText_Offset, inputViewCustom);
			bindInputView(R.id.editText_Height, inputViewCustom);
		}

		if (getIntent().getBooleanExtra("SlopeData", false)) {
			RadioButton radioButton = (RadioButton) findViewById(R.id.radio_button_slope);
			// Checking this fires the listener from initNodeViews, which switches the visible layout
			// to slope mode.
			radioButton.setChecked(true);
			String strSlopeTemplateItem = getIntent().getStringExtra("SlopeTemplateItem");
			if (null != strSlopeTemplateItem && !strSlopeTemplateItem.isEmpty()) {
				SlopeSectionList slopeSectionList = new SlopeSectionList();
				slopeSectionList.parse(strSlopeTemplateItem);

				setTextById(R.id.editText_Name, slopeSectionList.name);
				((CustomTextViewLayoutSelect) findViewById(R.id.linearLayout_DataType)).selectById(slopeSectionList.type);

				// Items are copied into slopeItems rather than replacing the list, because the
				// adapter keeps its reference to slopeItems.
				for (int i = 0; i < slopeSectionList.items.size(); ++i) {
					slopeItems.add(slopeSectionList.items.get(i));
				}
			}
			// This runs even when no template string came, so an empty list is shown.
			selectionManager.notifyDataSetChanged();
		} else {
			String strSectionNode = getIntent().getStringExtra("SectionNode");

			if (null != strSectionNode && !strSectionNode.isEmpty()) {
				SectionLevel section = new SectionLevel();
				section.parse(strSectionNode);

				setTextById(R.id.editText_Name, section.name);
				// The sign of width encodes the side: for example, width -3.5 shows offset 3.5
				// with the left button checked.
				setDistanceValue(R.id.editText_Offset, Math.abs(section.width));
				if (section.width < 0.0) {
					setCheckedById(R.id.radio_button_left, true);
				}

				CustomTextViewLayoutSelect customTextViewLayoutSelect = (CustomTextViewLayoutSelect) findViewById(R.id.linearLayout_ElevationType);
				// count holds the elevation type index: 0 is height difference and 1 is elevation,
				// in the order added in initNodeViews.
				customTextViewLayoutSelect.selectById(section.count);

				setDistanceValue(R.id.editText_Height, section.slope);

				// A width within 0.0001 of zero counts as the centre node, so its offset and side
				// are locked. Otherwise, a CenterNodeHeightType of 0 (also the default when the
				// extra is missing) forces height difference and locks the selector.
				if (Math.abs(section.width) < 0.0001) {
					setViewEnabled(R.id.editText_Offset, false);
					setViewEnabled(R.id.radio_button_left, false);
					setViewEnabled(R.id.radio_button_right, false);

				} else if (0 == getIntent().getIntExtra("CenterNodeHeightType", 0)) {
					customTextViewLayoutSelect.selectById(0);
					customTextViewLayoutSelect.setEnabled(false);
				}
			} else {
				CustomTextViewLayoutSelect customTextViewLayoutSelect = (CustomTextViewLayoutSelect) findViewById(R.id.linearLayout_ElevationType);
				// A new node starts as elevation (1) when "HeightSection" is set, and as height
				// difference (0) otherwise; the check below can still force 0.
				customTextViewLayoutSelect.selectById(getIntent().getBooleanExtra("HeightSection", false) ? 1 : 0);
				if (0 == getIntent().getIntExtra("CenterNodeHeightType", 0)) {
					customTextViewLayoutSelect.selectById(0);
					customTextViewLayoutSelect.setEnabled(false);
				}
			}

			// Next is offered only for a new entry, which has no "Position" or a negative one,
			// since it saves and asks for another.
			setVisibilityById(R.id.button_Next, (getIntent().getIntExtra("Position", -1) >= 0) ? View.GONE : View.VISIBLE);
		}

		// "UseRoadSection" forces slope mode and hides radioButton_Button. Editing an existing
		// position also hides it, so the mode of an existing entry stays as loaded.
		if (getIntent().getBooleanExtra("UseRoadSection", false)) {
			RadioButton radioButton = (RadioButton) findViewById(R.id.radio_button_slope);
			radioButton.setChecked(true);
			setVisibilityById(R.id.radioButton_Button, View.GONE);
		} else if (getIntent().getIntExtra("Position", -1) >= 0) {
			setVisibilityById(R.id.radioButton_Button, View.GONE);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_custom_section_node_edit;
	}

	private void initNodeViews() {
		setClickListenerById(R.id.button_Add, this);
		setClickListenerById(R.id.button_OK, this);
		setClickListenerById(R.id.button_Template, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openSlopeTemplateManage();
			}
		});
		setClickListenerById(R.id.button_Next, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveSectionNode();
			}
		});

		CompoundButton.OnCheckedChangeListener handler = new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Both radio buttons share this handler, and it reads the node button's state
				// instead of isChecked. Either button's change event therefore yields the same
				// layout.
				RadioButton radioButton = (RadioButton) findViewById(R.id.radio_button_node);

				setVisibilityById(R.id.linearLayout_Node, radioButton.isChecked() ? View.VISIBLE : View.GONE);
				setVisibilityById(R.id.linearLayout_Slope, radioButton.isChecked() ? View.GONE : View.VISIBLE);

				setVisibilityById(R.id.button_Add, radioButton.isChecked() ? View.GONE : View.VISIBLE);
				setVisibilityById(R.id.button_Template, radioButton.isChecked() ? View.GONE : View.VISIBLE);
				// Next is visible only in node mode, and only for a new entry (Position below 0).
				setVisibilityById(R.id.button_Next, (!radioButton.isChecked() || getIntent().getIntExtra("Position", -1) >= 0) ? View.GONE : View.VISIBLE);
			}
		};
		((RadioButton) findViewById(R.id.radio_button_node)).setOnCheckedChangeListener(handler);
		((RadioButton) findViewById(R.id.radio_button_slope)).setOnCheckedChangeListener(handler);

		CustomTextViewLayoutSelect elevationTypeSelect = (CustomTextViewLayoutSelect) findViewById(R.id.linearLayout_ElevationType);
		
		elevationTypeSelect.setLabelVisibility(View.GONE);
		
		elevationTypeSelect.addLabel(this.getString(R.string.string_display_bar_height_diff));
		elevationTypeSelect.addLabel(this.getString(R.string.string_elevation));
		elevationTypeSelect.selectById(0);

		CustomTextViewLayoutSelect dataTypeSelect = (CustomTextViewLayoutSelect) findViewById(R.id.linearLayout_DataType);
		// Data types carry fixed ids: left excavation 0, right excavation 1, left fill 2, right
		// fill 3. Only the sides enabled by "LeftSlope" and "RightSlope" get labels; for example,
		// right only adds ids 1 and 3.
		if (getIntent().getBooleanExtra("LeftSlope", false)) {
			dataTypeSelect.addLabelWithId(TextUtil.format2("%s-%s", AppHelper.getStringById(R.string.string_left), AppHelper.getStringById(R.string.string_road_slope_excavation)), 0);
			dataTypeSelect.addLabelWithId(TextUtil.format2("%s-%s", AppHelper.getStringById(R.string.string_left), AppHelper.getStringById(R.string.string_road_slope_fill)), 2);
		}

		if (getIntent().getBooleanExtra("RightSlope", false)) {
			dataTypeSelect.addLabelWithId(TextUtil.format2("%s-%s", AppHelper.getStringById(R.string.string_right), AppHelper.getStringById(R.string.string_road_slope_excavation)), 1);
			dataTypeSelect.addLabelWithId(TextUtil.format2("%s-%s", AppHelper.getStringById(R.string.string_right), AppHelper.getStringById(R.string.string_road_slope_fill)), 3);
		}

		dataTypeSelect.selectById(0);

		// With at most one data-type label added, the radioButton_Button view is hidden.
		if (dataTypeSelect.getCount() <= 1) {
			setVisibilityById(R.id.radioButton_Button, View.GONE);
		}
	}

	@Override
	protected void exportItems() {
	}

	@Override
	protected void importItems() {

	}

	@Override
	protected void toggleBatchMode() {

	}

	@Override
	protected void shareItems() {

	}

	@Override
	protected void openItem(int position) {
	}

	@Override
	protected void deleteItem(int position) {
		slopeItems.remove(position);
	}

	@Override
	protected void onAddItem() {
		Intent intent = new Intent(this, RoadSlopeItemEditActivity.class);
		// The last item's mode is passed as "SlopeType" so that the editor can start from it. An
		// empty list sends no such extra.
		if (slopeItems.size() > 0) {
			intent.putExtra("SlopeType", slopeItems.get(slopeItems.size() - 1).getMode().getValue());
		}

		// 0xC2 marks an insert. With no "Position" sent, the result handler receives -1 and
		// appends.
		startActivityForResult(intent, 0xC2);
	}

	@Override
	public void onItemEdit() {
		int nPos = selectionManager.getSelectedPosition();
		if (nPos < 0) {
			return;
		}

		tagSlopeItem slopeItem = (tagSlopeItem) selectionManager.getItem(nPos);

		Intent intent = new Intent(this, RoadSlopeItemEditActivity.class);

		// 0xDE marks an edit. The returned "Position" is used with set, so it must still index an
		// existing item.
		intent.putExtra("Position", nPos);
		intent.putExtra("SlopeItem", slopeItem.toString());
		startActivityForResult(intent, 0xDE);
	}

	@Override
	public void onItemShare() {
		int nPos = selectionManager.getSelectedPosition();
		if (nPos < 0) {
			return;
		}

		Intent intent = new Intent(this, RoadSlopeItemEditActivity.class);
		// The editor is opened with the selected position under the insert code 0xC2, so the
		// returned item is inserted before that position.
		intent.putExtra("Position", nPos);

		startActivityForResult(intent, 0xC2);
	}

	@Override
	protected void deleteItems(ArrayList<Integer> arrayList) {
		// Indices are removed from the end of the list backwards, so earlier removals do not shift
		// the ones still pending when the list is ascending. For example, [1, 3] removes 3 and
		// then 1. intValue selects remove(int) rather than remove(Object).
		for (int i = arrayList.size() - 1; i >= 0; --i) {
			slopeItems.remove(arrayList.get(i).intValue());
		}

		selectionManager.notifyDataSetChanged();
	}

	@Override
	public void finish() {
		// While the custom input view is showing, back only hides it; a second call then closes
		// the activity.
		View view = findViewById(R.id.inputViewCustom);
		if (null != view && View.VISIBLE == view.getVisibility()) {
			view.setVisibility(View.GONE);
		} else {
			super.finish();
		}
	}

	@Override
	protected void confirmSelection() {
		String name = getTextById(R.id.editText_Name);
		if (name.isEmpty()) {
			showPromptById(R.string.string_prompt_input_name_null);
			return;
		}
		
		if (TextUtil.containsIllegalChar(name)) {
			showPromptById(R.string.string_prompt_name_error);
			return;
		}

		RadioButton radioButton = (RadioButton) findViewById(R.id.radio_button_node);

		Intent intent = new Intent();

		intent.putExtra("Position", getIntent().getIntExtra("Position", -1));

		// Node mode saves a SectionLevel, and slope mode saves a SlopeSectionList. "SlopeData"
		// tells the caller which one to parse.
		if (radioButton.isChecked()) {
			SectionLevel section = new SectionLevel();
			section.name = name;
			section.width = getConvertedValueById(R.id.editText_Offset);

			if (getCheckedById(R.id.radio_button_left)) {
				// Left is stored as a negative width, for example offset 2.0 on the left becomes
				// -2.0, matching the sign read in setupAdapter.
				section.width *= -1.0;
			}

			CustomTextViewLayoutSelect customTextViewLayoutSelect = (CustomTextViewLayoutSelect) findViewById(R.id.linearLayout_ElevationType);
			// count carries the elevation type id (0 height difference, 1 elevation).
			section.count = customTextViewLayoutSelect.getSelectedId();

			section.slope = getConvertedValueById(R.id.editText_Height);

			intent.putExtra("SlopeData", false);
			intent.putExtra("SectionNode", section.toString());
		} else {
			SlopeSectionList slopeTemplateItem = new SlopeSectionList();
			slopeTemplateItem.name = name;

			// type carries the data-type id 0 to 3 set up in initNodeViews.
			slopeTemplateItem.type = ((CustomTextViewLayoutSelect) findViewById(R.id.linearLayout_DataType)).getSelectedId();

			for (int i = 0; i < slopeItems.size(); ++i) {
				slopeTemplateItem.items.add(slopeItems.get(i));
			}

			intent.putExtra("SlopeData", true);
			intent.putExtra("SlopeTemplateItem", slopeTemplateItem.toString());
		}

		setResult(998, intent);
		// The input view is hidden first, so the overridden finish closes the activity instead of
		// only hiding the view.
		setVisibilityById(R.id.inputViewCustom, View.GONE);
		finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == 998 && null != data) {
			// Only the low 16 bits of the request code are compared with 0x11B.
			if ((requestCode & 0x00FFFF) == 0x11B) {
				String strSlopeTemplateItem = data.getStringExtra("SlopeTemplateItem");
				if (null != strSlopeTemplateItem && !strSlopeTemplateItem.isEmpty()) {
					SlopeSectionList slopeSectionList = new SlopeSectionList();
					slopeSectionList.parse(strSlopeTemplateItem);

					setTextById(R.id.editText_Name, slopeSectionList.name);

					slopeItems.clear();
					for (int i = 0; i < slopeSectionList.items.size(); ++i) {
						slopeItems.add(slopeSectionList.items.get(i));
					}

					selectionManager.notifyDataSetChanged();

					// A picked template replaces the name and the item list and is returned at
					// once. Picking a template therefore closes this screen unless the name fails
					// validation.
					confirmSelection();
				}
			} else if (requestCode == 0xC2 || requestCode == 0xDE) {
				int nPos = data.getIntExtra("Position", -1);
				tagSlopeItem slopeItem = new tagSlopeItem();
				slopeItem.parseString(data.getStringExtra("SlopeItem"));

				if (requestCode == 0xC2) {
					// For an insert, an in-range Position puts the new item before that index; -1
					// or any out-of-range value appends. For example, with 3 items and Position 1,
					// the old items 1 and 2 move to 2 and 3.
					if (nPos >= 0 && nPos < slopeItems.size()) {
						slopeItems.add(nPos, slopeItem);
					} else {
						slopeItems.add(slopeItem);
					}
				} else if (requestCode == 0xDE) {
					slopeItems.set(nPos, slopeItem);
				}

				selectionManager.notifyDataSetChanged();

				// The editor can ask to chain another add, which opens a fresh editor after this
				// item is stored.
				if (data.getBooleanExtra("NextItem", false)) {
					onAddItem();
				}
			}
		}
	}

	/**
	 * Builds the same node result as confirmSelection, plus "NextItem" = true so the caller can
	 * open a new node editor. It does nothing in slope mode.
	 */
	private void saveSectionNode() {
		RadioButton radioButton = (RadioButton) findViewById(R.id.radio_button_node);

		if (!radioButton.isChecked()) {
			return;
		}

		String name = getTextById(R.id.editText_Name);
		if (name.isEmpty()) {
			showPromptById(R.string.string_prompt_input_name_null);
			return;
		}
		
		if (TextUtil.containsIllegalChar(name)) {
			showPromptById(R.string.string_prompt_name_error);
			return;
		}

		Intent intent = new Intent();

		SectionLevel section = new SectionLevel();
		section.name = name;
		section.width = getConvertedValueById(R.id.editText_Offset);

		if (getCheckedById(R.id.radio_button_left)) {
			section.width *= -1.0;
		}

		CustomTextViewLayoutSelect customTextViewLayoutSelect = (CustomTextViewLayoutSelect) findViewById(R.id.linearLayout_ElevationType);
		section.count = customTextViewLayoutSelect.getSelectedId();

		section.slope = getConvertedValueById(R.id.editText_Height);

		intent.putExtra("Position", getIntent().getIntExtra("Position", -1));
		intent.putExtra("SlopeData", false);
		intent.putExtra("SectionNode", section.toString());
		intent.putExtra("NextItem", true);

		setResult(998, intent);
		setVisibilityById(R.id.inputViewCustom, View.GONE);
		finish();
	}

	private void openSlopeTemplateManage() {
		Intent intent = new Intent(CustomSectionNodeEditActivity.this, CustomSlopeManageActivity.class);

		startActivityForResult(intent, 0x11B);
	}
}
