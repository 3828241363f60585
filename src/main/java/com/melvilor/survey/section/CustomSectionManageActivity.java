/*
 * Lists the custom cross-section templates held by CustomSlopeSectionManager and lets the user
 * add, edit, delete, share or pick one. Adding and editing go through CustomSectionItemActivity.
 * Its serialized result is parsed back and stored at the returned position, or appended. Every
 * change sets modified, and the manager is saved only in finish. The grid shows a local copy
 * rebuilt from the manager after each change, and picking an item returns its index and the work
 * mode to the caller with result code 998.
 */
package com.melvilor.survey.section;

import android.content.Intent;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.CommonGridBaseActivity;
import com.melvilor.base.TextFileAccess;
import com.melvilor.base.TextUtil;
import com.melvilor.base.custom.SectionItemAdapter;
import com.melvilor.cloud.FunctionType;
import com.melvilor.cloud.ShareDataUploadActivity;
import com.melvilor.project.ProjectManager;
import com.melvilor.survey.WorkMode;
import com.melvilor.survey.road.RoadManager;

import java.util.ArrayList;

public class CustomSectionManageActivity extends CommonGridBaseActivity
{
    private boolean	modified = false;

    /**
     * Work mode passed in by the caller; road-derived templates can be offered and used only in
     * road stakeout mode with at least one road element.
     */
    private WorkMode workMode = WorkMode.WORK_MODE_NULL;

    private ArrayList<SlopeSectionList> sectionItems = new ArrayList<>();

    @Override
    protected void setupAdapter()
    {
        setVisibilityById(R.id.button_Import, View.GONE);
        setVisibilityById(R.id.button_Export, View.GONE);

        setVisibilityById(R.id.button_OK, View.VISIBLE);
        setTitleText(getString(R.string.title_custom_section_library));

        // When the extra is missing, the code of WORK_MODE_NULL is used.
        workMode = WorkMode.fromCode(getIntent().getIntExtra("SurveyWorkMode", WorkMode.WORK_MODE_NULL.getCode()));

        try
        {
            shareEnabled = true;

            if (null == selectionManager)
            {
                selectionManager = new SectionItemAdapter(this, this, sectionItems);
            }
        }
        catch (Exception e1)
        {
            e1.printStackTrace();
            return;
        }

        gridView.setAdapter(selectionManager);

        refreshSectionItems();
    }

    @Override
    protected void onAddItem()
    {
        Intent intent = new Intent(CustomSectionManageActivity.this, CustomSectionItemActivity.class);
        // The editor allows road-derived sections only in road stakeout mode with at least one
        // road element loaded.
        intent.putExtra("SupportRoadSection",
                workMode == WorkMode.WORK_MODE_STAKEOUT_ROAD
                && RoadManager.getInstance().getElementCount() > 0
        );

        // The resource ids of the add and edit buttons double as request codes, which lets
        // onActivityResult tell the two apart.
        startActivityForResult(intent, R.id.button_Add);
    }

    @Override
    protected void deleteItem(int position)
    {
        modified = true;
        CustomSlopeSectionManager.getInstance().removeItem(position);

        refreshSectionItems();
    }

    @Override
    public void onItemEdit()
    {
        int nPos = selectionManager.getSelectedPosition();
        if (nPos < 0)
        {
            return;
        }

        CrossSectionTemplate crossSectionTemplate = (CrossSectionTemplate) selectionManager.getItem(nPos);

        Intent intent = new Intent(CustomSectionManageActivity.this, CustomSectionItemActivity.class);
        // The index is sent so that the editor echoes it back and the result replaces this entry
        // instead of adding a new one.
        intent.putExtra("Position", selectionManager.getSelectedPosition());
        intent.putExtra("SupportRoadSection",
                workMode == WorkMode.WORK_MODE_STAKEOUT_ROAD
                        && RoadManager.getInstance().getElementCount() > 0
        );

        intent.putExtra("CustomSectionItem", crossSectionTemplate.toString());
        startActivityForResult(intent, R.id.button_Edit);
    }


    @Override
    protected void deleteItems(ArrayList<Integer> list)
    {
        // Removes from the last listed position backwards, so earlier indices stay valid when the
        // positions are ascending.
        for (int i = list.size() - 1; i >= 0; --i)
        {
            CustomSlopeSectionManager.getInstance().removeItem(list.get(i));
        }
        modified = true;
        refreshSectionItems();
    }

    @Override
    public void finish()
    {
        if (modified)
        {
            // Changes are written to storage once here, not after each edit.
            CustomSlopeSectionManager.getInstance().save();
        }

        super.finish();
    }

    @Override
    protected void confirmSelection()
    {
        finish();
    }

    @Override
    protected void shareItems()
    {
        // Builds a text preview of the selected templates joined by CRLF. Once the preview passes
        // 256 characters, all entries are also written to a cache file named by the MD5 of the
        // preview. For example, with three 150-character entries the preview reaches 302
        // characters after two, so the third check creates the file; the file receives all three
        // entries and the preview gains two "......" lines. The length is tested before each
        // entry, so a preview that first passes 256 after the last entry is sent without a file.
        ArrayList<Integer> arraySelectedPositions = selectionManager.getSelectedPositions();

        String strShareInfo = "";
        String strShareFilePathName = "";
        String strFileName = "";

        int nShareLengthMax = 256;

        for (int i = 0; i < arraySelectedPositions.size(); ++i)
        {
            if (strShareInfo.length() > nShareLengthMax)
            {
                strFileName = TextUtil.format2("%s/%s", ProjectManager.getInstance().getCachePath(), TextUtil.md5Hex(strShareInfo));
                break;
            }

            String strInfo = ((CrossSectionTemplate) selectionManager.getItem((int) arraySelectedPositions.get(i))).toString();

            if (!strShareInfo.isEmpty())
            {
                strShareInfo += "\r\n";
            }
            strShareInfo += strInfo;
        }

        if (strFileName.length() > 0)
        {
            TextFileAccess exportFile = new TextFileAccess(strFileName);

            // The file path and the "......" lines are added only if the file opened for writing;
            // otherwise only the preview is shared.
            if (exportFile.openForWrite())
            {
                strShareFilePathName = strFileName;

                strShareInfo +=  "\r\n" +  "......" + "\r\n" +  "......";

                for (int i = 0; i < arraySelectedPositions.size(); ++i)
                {
                    String strInfo = TextUtil.format2("%s\r\n", ((CrossSectionTemplate) selectionManager.getItem((int) arraySelectedPositions.get(i))).toString());
                    exportFile.writeString(strInfo);
                }

                exportFile.closeStreams();
            }
        }

        Intent intent = new Intent();

        intent.setClass(this, ShareDataUploadActivity.class);

        intent.putExtra("ShareFunctionType", FunctionType.TYPE_FUNCTION_CROSS_SECTION_LIST.getCode());

        intent.putExtra("ShareContent", strShareInfo);

        if (strShareFilePathName.length() > 0)
        {
            intent.putExtra("ShareFilePath", strShareFilePathName);
        }

        startActivityForResult(intent, R.id.button_Share);
    }

    @Override
    public void openItem(int nPos)
    {
        CrossSectionTemplate crossSectionTemplate = (CrossSectionTemplate) selectionManager.getItem(nPos);
        // A road-derived template is refused with a prompt unless the screen runs in road stakeout
        // mode with at least one road element.
        if (null != crossSectionTemplate && crossSectionTemplate.fromRoad)
        {
            if (workMode != WorkMode.WORK_MODE_STAKEOUT_ROAD || RoadManager.getInstance().getElementCount() <= 0)
            {
                clearTextById(R.string.string_prompt_road_section);
                return;
            }
        }

        Intent intent = new Intent();
        // Picking returns the index and the work mode with result code 998 and closes the screen;
        // finish saves any pending changes first.
        intent.putExtra("Position", (nPos + 0));
        intent.putExtra("SurveyWorkMode", workMode.getCode());
        this.setResult(998, intent);

        finish();
    }

    /**
     * Copies every template from the manager in order and clears the selection, so it cannot point
     * at a shifted entry.
     */
    protected void refreshSectionItems()
    {
        sectionItems.clear();

        for (int i = 0; i < CustomSlopeSectionManager.getInstance().size(); ++i)
        {
            CrossSectionTemplate crossSectionTemplate = CustomSlopeSectionManager.getInstance().getItem(i);
            sectionItems.add(crossSectionTemplate);
        }
        selectionManager.setSelectedPosition(-1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == 998 && null != data)
        {
            switch (requestCode)
            {
                case R.id.button_Add:
                case R.id.button_Edit:
                {
                    modified = true;
                    int nPos = data.getIntExtra("Position", -1);
                    String strSectionItem = data.getStringExtra("CustomSectionItem");

                    CrossSectionTemplate crossSectionTemplate = new CrossSectionTemplate();
                    crossSectionTemplate.parse(strSectionItem);

                    // A non-negative position returned by the editor replaces that entry; -1,
                    // which the editor returns for a new template, appends it.
                    if (nPos >= 0)
                    {
                        CustomSlopeSectionManager.getInstance().setItem(nPos, crossSectionTemplate);
                    }
                    else
                    {
                        CustomSlopeSectionManager.getInstance().addItem(crossSectionTemplate);
                    }

                    refreshSectionItems();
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

        // Shares only the selected template, as its serialized text, with no file.
        CrossSectionTemplate crossSectionTemplate = (CrossSectionTemplate) selectionManager.getItem(nPos);

        //分享数据通讯
        Intent intent = new Intent();

        intent.setClass(this, ShareDataUploadActivity.class);

        intent.putExtra("ShareFunctionType", FunctionType.TYPE_FUNCTION_CROSS_SECTION_LIST.getCode());

        intent.putExtra("ShareContent", crossSectionTemplate.toString());

        startActivityForResult(intent, R.id.button_Share);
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
    protected void toggleBatchMode()
    {

    }
}
