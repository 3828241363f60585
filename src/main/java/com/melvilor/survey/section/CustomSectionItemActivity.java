/*
 * Edits one custom cross-section template: its name, side width, height offset, whether it is
 * derived from the road, and its ordered slope list. When "Position" is non-negative, the template
 * arrives as a string in the "CustomSectionItem" extra. It is then edited through the fields and a
 * local slope list that drives both the grid and the DrawSlopeItemView preview, and it is returned
 * serialized with result code 998. Slope rows are added or edited in RoadSlopeItemEditActivity
 * under request codes 194 and 222, or replaced as a whole from a template picked in
 * CustomSlopeManageActivity under 283. The modified flag tracks unsaved changes so that finish can
 * ask before discarding them.
 */
package com.melvilor.survey.section;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.alpha.surpro.R;
import com.melvilor.base.CommonGridBaseActivity;
import com.melvilor.base.TextUtil;
import com.melvilor.base.custom.SlopeItemAdapter;
import com.melvilor.base.widget.CustomCheckButton;
import com.melvilor.base.widget.CustomEditTextLayout;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.lineroadlib.tagRoadSectionItem;
import com.melvilor.lineroadlib.tagSlopeItem;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.survey.road.DrawSlopeItemView;
import com.melvilor.survey.road.RoadManager;
import com.melvilor.survey.road.RoadSlopeItemEditActivity;

import java.util.ArrayList;

public class CustomSectionItemActivity extends CommonGridBaseActivity
{
    /**
     * Set by every change to the slope list and cleared only by a successful confirmSelection;
     * finish reads it to decide whether to prompt.
     */
    private boolean	modified = false;

    /**
     * Receives the parsed incoming template and is overwritten with the edited values in
     * confirmSelection before being serialized back.
     */
    private CrossSectionTemplate sectionItem = new CrossSectionTemplate();
    /**
     * Working copy of the slopes shown in the grid and the preview; it is copied into
     * sectionItem.slopes only when the edit is confirmed.
     */
    private ArrayList<tagSlopeItem>	slopeItems = new ArrayList<>();

    private void openSlopeTemplates()
    {
        // Opens the slope template list; its result, under request code 283, replaces the whole
        // slope list.
        Intent intent = new Intent(CustomSectionItemActivity.this, CustomSlopeManageActivity.class);
        startActivityForResult(intent, 283);
    }

    private void finishActivity()
    {
        super.finish();
    }

    /**
     * Pushes the current slopes into the preview and clears the selection through selectPosition,
     * which keeps the grid and the preview highlight in step.
     */
    private void refreshSlopeItems()
    {
        DrawSlopeItemView drawSlopeItemView = (DrawSlopeItemView)findViewById(R.id.slopeItemView);

        drawSlopeItemView.setSlopeItems(slopeItems);

        selectPosition(-1);
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_custom_section_item;
    }

    @Override
    protected void setupAdapter()
    {
        try
        {
            if (null == selectionManager)
            {
                selectionManager = new SlopeItemAdapter(this, this, slopeItems);
            }
        }
        catch (Exception e1)
        {
            e1.printStackTrace();
            return;
        }

        gridView.setAdapter(selectionManager);

        CustomInputView inputViewCustom = (CustomInputView)findViewById(R.id.inputViewCustom);
        // The custom input view is bound to the three text fields only when it exists in the
        // layout and the system configuration is ready.
        if (null != inputViewCustom && SystemConfig.getInstance().isReady())
        {
            bindInputView(R.id.editText_Name, inputViewCustom);

            bindInputView(R.id.editText_Offset, inputViewCustom);

            bindInputView(R.id.editText_HeightDiff, inputViewCustom);
        }

        setClickListenerById(R.id.button_Template, view -> openSlopeTemplates());

        CustomCheckButton buttonRoadSection = (CustomCheckButton)findViewById(R.id.checkButton_RoadSection);
        // When checked, the section's size comes from the road's own sections: the manual fields
        // are hidden and the preview is sized from road totals. When unchecked, the fields come
        // back and the preview is drawn from their values.
        buttonRoadSection.setOnCheckedChangeListener(new CustomCheckButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(Button button, boolean isChecked)
            {
                setVisibilityById(R.id.editText_Offset, isChecked ? View.GONE : View.VISIBLE);
                setVisibilityById(R.id.editText_HeightDiff, isChecked ? View.GONE : View.VISIBLE);

                DrawSlopeItemView drawSlopeItemView = (DrawSlopeItemView)findViewById(R.id.slopeItemView);

                if (isChecked)
                {
                    // One item object is reused as an output buffer: getRoadSectionItem fills it
                    // for each index before its width and height difference are added.
                    tagRoadSectionItem sectionItem = new tagRoadSectionItem();

                    // Sums the road sections on the side selected by false. For example, widths
                    // 3.5 and 2.0 with height differences -0.07 and -0.04 give totals of 5.5 and
                    // -0.11.
                    double fTotalWidth0 = 0.0f;
                    double fTotalHeight0 = 0.0f;
                    for (int i = 0; i < RoadManager.getInstance().getRoadSectionCountOnSide(false); ++i)
                    {
                        RoadManager.getInstance().getRoadSectionItem(false, i, sectionItem);
                        fTotalWidth0 += sectionItem.getWidth();
                        fTotalHeight0 += sectionItem.getHeightDiff();
                    }

                    double fTotalWidth1 = 0.0f;
                    double fTotalHeight1 = 0.0f;
                    for (int i = 0; i < RoadManager.getInstance().getRoadSectionCountOnSide(true); ++i)
                    {
                        RoadManager.getInstance().getRoadSectionItem(true, i, sectionItem);
                        fTotalWidth1 += sectionItem.getWidth();
                        fTotalHeight1 += sectionItem.getHeightDiff();
                    }

                    // Both sides' totals go to the preview in one call, the false side first and
                    // then the true side.
                    drawSlopeItemView.setSlopeSizes(fTotalWidth0, fTotalHeight0, fTotalWidth1, fTotalHeight1);
                }
                else
                {
                    drawSlopeItemView.setSlope(getConvertedValueById(R.id.editText_Offset), getConvertedValueById(R.id.editText_HeightDiff));
                }
            }
        });

        CustomEditTextLayout editText_Offset = (CustomEditTextLayout)findViewById(R.id.editText_Offset);
        // Redraws the preview on each text change, but only while the road-section option is off,
        // because in that mode the fields are hidden and the road totals are drawn instead.
        editText_Offset.setOnTextChanged(new CustomEditTextLayout.TextChangeListener()
        {
            @Override
            public void onChanged()
            {
                if (!getCheckedById(R.id.checkButton_RoadSection))
                {
                    DrawSlopeItemView drawSlopeItemView = (DrawSlopeItemView)findViewById(R.id.slopeItemView);

                    drawSlopeItemView.setSlope(getConvertedValueById(R.id.editText_Offset), getConvertedValueById(R.id.editText_HeightDiff));
                }
            }
        });

        CustomEditTextLayout editText_HeightDiff = (CustomEditTextLayout)findViewById(R.id.editText_HeightDiff);
        editText_HeightDiff.setOnTextChanged(new CustomEditTextLayout.TextChangeListener()
        {
            @Override
            public void onChanged()
            {
                if (!getCheckedById(R.id.checkButton_RoadSection))
                {
                    DrawSlopeItemView drawSlopeItemView = (DrawSlopeItemView)findViewById(R.id.slopeItemView);

                    drawSlopeItemView.setSlope(getConvertedValueById(R.id.editText_Offset), getConvertedValueById(R.id.editText_HeightDiff));
                }
            }
        });

        //设置默认值
        if (getIntent().getIntExtra("Position", -1) >= 0)
        {
            // A non-negative position means an existing template is being edited, so its
            // serialized text is parsed and copied into the fields. Otherwise the fields stay
            // empty and the road-section option starts off.
            sectionItem.parse(getIntent().getStringExtra("CustomSectionItem"));

            setTextById(R.id.editText_Name, sectionItem.name);
            setDistanceValue(R.id.editText_Offset, sectionItem.sideWidth);
            setDistanceValue(R.id.editText_HeightDiff, sectionItem.heightOffset);
            setCheckedById(R.id.checkButton_RoadSection, sectionItem.fromRoad);
        }
        else
        {
            setCheckedById(R.id.checkButton_RoadSection, false);
        }

        // Slopes are taken from sectionItem in both cases, so a new template starts with whatever
        // slopes a freshly constructed CrossSectionTemplate holds.
        slopeItems.addAll(sectionItem.slopes);

        // The road-section button stays visible when the caller supports road sections or when the
        // loaded template already uses them, so such a template can still be switched off.
        if (!getIntent().getBooleanExtra("SupportRoadSection", false)
            && !getCheckedById(R.id.checkButton_RoadSection)
        )
        {
            setVisibilityById(R.id.checkButton_RoadSection, View.GONE);
        }

        refreshSlopeItems();
    }

    @Override
    protected void shareItems()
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
    protected void onAddItem()
    {
        Intent intent = new Intent(CustomSectionItemActivity.this, RoadSlopeItemEditActivity.class);
        if (slopeItems.size() > 0)
        {
            // Passes the mode of the last slope so the editor starts with the same slope type;
            // when the list is empty, no type is sent.
            intent.putExtra("SlopeType", slopeItems.get(slopeItems.size() -1).getMode().getValue());
        }

        startActivityForResult(intent, 194);
    }

    @Override
    protected void deleteItem(int position)
    {
        // Each removal marks the template as changed and redraws the preview, which also clears
        // the selection.
        slopeItems.remove(position);

        modified = true;

        refreshSlopeItems();
    }

    @Override
    public void onItemEdit()
    {
        int nPos = selectionManager.getSelectedPosition();
        if (nPos < 0)
        {
            return;
        }

        // The selected slope goes to the editor as its string form together with its index, so the
        // result under code 222 can replace it in place.
        tagSlopeItem slopeItem = (tagSlopeItem)selectionManager.getItem(nPos);

        Intent intent = new Intent(this, RoadSlopeItemEditActivity.class);
        intent.putExtra("Position", nPos);
        intent.putExtra("SlopeItem", slopeItem.toString());
        startActivityForResult(intent, 222);
    }

    @Override
    protected void deleteItems(ArrayList<Integer> list)
    {
        for (int i = list.size() - 1; i >= 0; --i)
        {
            // The int cast makes Java call ArrayList.remove(int index) rather than remove(Object).
            // Removing from the back keeps earlier indices valid when the positions are ascending.
            slopeItems.remove((int)list.get(i));
            modified = true;
        }

        refreshSlopeItems();
    }

    @Override
    public void finish()
    {
        // A visible custom input view is hidden first, so back closes the input panel instead of
        // leaving the screen.
        View view = findViewById(R.id.inputViewCustom);
        if (null != view)
        {
            if (view.getVisibility() == View.VISIBLE)
            {
                view.setVisibility(View.GONE);
                return ;
            }
        }

        if (modified)
        {
            MessageDialog messageDialog = new MessageDialog(this,
                    R.string.string_prompt,
                    R.string.string_prompt_data_change_cinfirm_save,
                    R.string.button_save,
                    R.string.button_no,
                    false);
            // Save simulates a click on the OK button; if the name is still empty, the screen
            // stays open so the empty-name prompt can be acted on.
            messageDialog.setListener(new MessageDialog.OnButtonClickListener()
            {
                @Override
                public void onPositiveClick(View view, DialogInterface dialog, int which)
                {
                    onClick(findViewById(R.id.button_OK));

                    if (isTextEmpty(R.id.editText_Name))
                    {
                        return;
                    }

                    if (modified)
                    {
                        onClick(findViewById(R.id.button_OK));
                    }
                }

                @Override
                public void onNegativeClick(View view, DialogInterface dialog, int which)
                {
                    // Closes the screen and drops the unsaved changes.
                    finishActivity();
                }
            });
            messageDialog.show();
        }
        else
        {
            finishActivity();
        }
    }

    @Override
    protected void confirmSelection()
    {
        // Checks run in order: an empty name, a name containing characters TextUtil rejects, then
        // an empty slope list. The first failure shows its prompt and keeps the screen open.
        String strTitle = getTextById(R.id.editText_Name);

        if (strTitle.isEmpty())
        {
            this.clearTextById(R.string.string_prompt_input_name_null);
            return;
        }

        if (TextUtil.containsIllegalChar(strTitle))
        {
            this.clearTextById(R.string.string_prompt_name_error);
            return;
        }

        if (slopeItems.size() <= 0)
        {
            this.clearTextById(R.string.string_prompt_input_can_not_none);
            return;
        }

        // Clearing the flag before finish lets finish close directly instead of asking to save
        // again.
        modified = false;

        sectionItem.name = strTitle;
        sectionItem.fromRoad = getCheckedById(R.id.checkButton_RoadSection);
        sectionItem.sideWidth = getConvertedValueById(R.id.editText_Offset);
        sectionItem.heightOffset = getConvertedValueById(R.id.editText_HeightDiff);

        sectionItem.slopes.clear();
        sectionItem.slopes.addAll(slopeItems);

        Intent intent = new Intent();
        // The incoming position is echoed back, or -1 for a new template, so the manager can tell
        // whether to replace an entry or append one.
        intent.putExtra("Position", getIntent().getIntExtra("Position", -1));
        intent.putExtra("CustomSectionItem", sectionItem.toString());
        this.setResult(998, intent);

        // The input view is hidden before finish, because otherwise finish would only hide it and
        // return.
        setVisibilityById(R.id.inputViewCustom, View.GONE);

        finish();
    }

    @Override
    protected void selectPosition(int nPos)
    {
        // Mirrors the grid selection in the preview; -1 clears both.
        super.selectPosition(nPos);

        DrawSlopeItemView drawSlopeItemView = (DrawSlopeItemView)findViewById(R.id.slopeItemView);

        drawSlopeItemView.setSelectPosition(nPos);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results that carry data and report code 998 are applied; any other result leaves
        // the slopes unchanged.
        if (resultCode == 998 && null != data)
        {
            // Matches on the low 16 bits of the request code, which hold the value this activity
            // passed when starting the editor.
            switch (requestCode & 0xffff)
            {
                case 194:
                case 222:
                {
                    int nPos = data.getIntExtra("Position", -1);
                    String slopeItemString = data.getStringExtra("SlopeItem");

                    tagSlopeItem slopeItem = new tagSlopeItem();
                    slopeItem.parseString(slopeItemString);

                    // For an add, a returned position inside the list inserts the slope before
                    // that one; for example, position 1 in a list of 3 makes the new slope second.
                    // A position of -1, or one at or past the end, appends.
                    if (requestCode == 194)
                    {
                        if (nPos >= 0 && nPos < slopeItems.size())
                        {
                            slopeItems.add(nPos, slopeItem);
                        }
                        else
                        {
                            slopeItems.add(slopeItem);
                        }
                    }
                    else if (requestCode == 222)
                    {
                        // An edit replaces the slope at the returned index, which is the index
                        // that onItemEdit sent.
                        slopeItems.set(nPos, slopeItem);
                    }
                    modified = true;
                    refreshSlopeItems();

                    // NextItem asks for another slope straight away, so the add editor is reopened
                    // after the list is updated.
                    if (data.getBooleanExtra("NextItem", false))
                    {
                        onAddItem();
                    }
                }
                break;
                case 283:
                {
                    String str = data.getStringExtra("SlopeTemplateItem");
                    // A missing or empty template string leaves the current slopes untouched;
                    // otherwise they are fully replaced by the template's items.
                    if (null != str && !str.isEmpty())
                    {
                        SlopeSectionList slopeSectionList = new SlopeSectionList();
                        slopeSectionList.parse(str);

                        slopeItems.clear();
                        for (int i = 0; i < slopeSectionList.items.size(); ++i)
                        {
                            slopeItems.add(slopeSectionList.items.get(i));
                        }

                        modified = true;
                        refreshSlopeItems();
                    }
                }
                break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onItemShare()
    {
        int nPos = selectionManager.getSelectedPosition();
        if (nPos < 0)
        {
            return;
        }

        // Opens the slope editor with the selected index under the add request code. If that
        // position is returned inside the list, the new slope is inserted before the selected one.
        Intent intent = new Intent(this, RoadSlopeItemEditActivity.class);
        intent.putExtra("Position", nPos);
        startActivityForResult(intent, 194);
    }

    @Override
    protected void toggleBatchMode()
    {

    }

    @Override
    public void openItem(int position)
    {

    }
}
