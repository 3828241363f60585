/*
 * Lists the NTRIP server entries held by NtripServerManager in a grid and lets the user add, edit,
 * delete, share or pick one. Add and edit open EditServerItemActivity with R.id.button_Add or
 * R.id.button_Edit as the request code. onActivityResult applies an entry returned with result
 * code 998 to the manager and reloads the list. reloadServerList rebuilds serverItems from the
 * manager after each change, picking an item returns it to the caller with the same 998 code, and
 * the manager saves to config when the activity is destroyed.
 */
package com.melvilor.device.ntrip;

import android.content.Intent;

import com.alpha.surpro.R;
import com.melvilor.base.CommonGridBaseActivity;
import com.melvilor.base.TextFileAccess;
import com.melvilor.base.TextUtil;
import com.melvilor.base.custom.NtripServerAdapter;
import com.melvilor.cloud.FunctionType;
import com.melvilor.cloud.ShareDataUploadActivity;
import com.melvilor.project.ProjectManager;

import java.util.ArrayList;

public class ServerIPManageActivity extends CommonGridBaseActivity
{
    /**
     * Backing list handed to the adapter; reloadServerList refills it in place rather than
     * replacing it, so the adapter keeps the same list.
     */
    private ArrayList<NtripConfig> serverItems = new ArrayList<>();
    private boolean baseMode = false;

    @Override

    protected void setupAdapter()
    {
        setTitleText(getString(R.string.title_ntrip_server_manage));

        shareEnabled = true;
        baseMode = getIntent().getBooleanExtra("BaseMode", false);

        try
        {
            // The adapter is built only once; if building it throws, the method returns before
            // attaching an adapter or loading the list.
            if (null == selectionManager)
            {
                selectionManager = new NtripServerAdapter(this, this, serverItems);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return;
        }
        gridView.setAdapter(selectionManager);

        reloadServerList();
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
        Intent intent = new Intent(this, EditServerItemActivity.class);
        intent.putExtra("BaseMode", baseMode);
        // This request code tells onActivityResult to add the returned entry rather than replace
        // one.
        startActivityForResult(intent, R.id.button_Add);
    }

    @Override
    protected void toggleBatchMode()
    {

    }

    @Override
    protected void deleteItem(int position)
    {
        // The item is removed by object rather than by index, because list positions can differ
        // from manager indexes when base mode filters entries.
        NtripConfig item = (NtripConfig)selectionManager.getItem(position);
        NtripServerManager.getInstance().removeServer(item);
        reloadServerList();
    }

    @Override
    public void onItemEdit()
    {
        int position = selectionManager.getSelectedPosition();
        if (position < 0)
        {
            return;
        }

        NtripConfig item = (NtripConfig)selectionManager.getItem(position);

        Intent intent = new Intent();
        intent.setClass(this, EditServerItemActivity.class);
        intent.putExtra("NtripServerItem", item.toString());
        intent.putExtra("Position", position);
        intent.putExtra("BaseMode", baseMode);

        // Edit passes the list position, which EditServerItemActivity returns unchanged for
        // onActivityResult.
        startActivityForResult(intent, R.id.button_Edit);


    }

    @Override
    protected void deleteItems(ArrayList<Integer> arraySelect)
    {
        // Walks the selection from last to first; only items whose state is at least 256 are
        // removed, and the rest are kept without notice.
        for (int i = arraySelect.size() - 1; i >= 0; i--)
        {
            NtripConfig item = (NtripConfig)selectionManager.getItem(arraySelect.get(i));
            if (item.state >= 256)
            {
                NtripServerManager.getInstance().removeServer(item);
            }
        }
        reloadServerList();
    }

    @Override
    protected void confirmSelection()
    {
        finish();
    }

    @Override
    protected void shareItems()
    {
        ArrayList<Integer> arraySelect = selectionManager.getSelectedPositions();

        String strContent = "";
        String strFilePath = "";

        // Items are joined with CRLF until the text passes 256 characters. The length is checked
        // before each append, so the last item can overshoot. Example: 100-character items give
        // 202 after two and 304 after three, and a fourth selected item switches to a file.
        for (int i = 0; i < arraySelect.size(); i++)
        {
            // Long content is shared through a cache file instead
            if (strContent.length() > 256)
            {
                // The cache file is named by the MD5 hex of the content gathered so far.
                strFilePath = TextUtil.format2("%s/%s", ProjectManager.getInstance().getCachePath(), TextUtil.md5Hex(strContent));
                break;
            }

            NtripConfig item = (NtripConfig)selectionManager.getItem(arraySelect.get(i));
            if (!strContent.isEmpty())
            {
                strContent += "\r\n";
            }
            strContent += item.toString();
        }

        if (strFilePath.length() > 0)
        {
            TextFileAccess file = new TextFileAccess(strFilePath);
            if (file.openForWrite())
            {
                // When the file opens, the inline text gets a continuation marker and the file
                // receives every selected item, one per line; if it fails to open, the path is
                // cleared and only the partial inline text is shared.
                strContent += "\r\n......\r\n......";

                for (int i = 0; i < arraySelect.size(); i++)
                {
                    NtripConfig item = (NtripConfig)selectionManager.getItem(arraySelect.get(i));
                    String strItem = TextUtil.format2("%s\r\n", item.toString());
                    file.writeString(strItem);
                }

                file.closeStreams();
            }
            else
            {
                strFilePath = "";
            }
        }

        Intent intent = new Intent();
        intent.setClass(this, ShareDataUploadActivity.class);
        // Shared as the CORS list function type; the file path extra is added only when a file was
        // written.
        intent.putExtra("ShareFunctionType", FunctionType.TYPE_FUNCTION_CORS_LIST.getCode());
        intent.putExtra("ShareContent", strContent);
        if (strFilePath.length() > 0)
        {
            intent.putExtra("ShareFilePath", strFilePath);
        }

        startActivityForResult(intent, R.id.button_Share);
    }

    @Override
    public void onItemShare()
    {
        int position = selectionManager.getSelectedPosition();
        if (position < 0)
        {
            return;
        }

        NtripConfig item = (NtripConfig)selectionManager.getItem(position);

        Intent intent = new Intent();
        intent.setClass(this, ShareDataUploadActivity.class);
        intent.putExtra("ShareFunctionType", FunctionType.TYPE_FUNCTION_CORS_LIST.getCode());
        intent.putExtra("ShareContent", item.toString());

        startActivityForResult(intent, R.id.button_Share);
    }

    @Override
    protected void openItem(int position)
    {
        // A negative position is ignored; a valid one ends the activity and returns that item with
        // result 998, the same code EditServerItemActivity uses.
        if (position < 0)
        {
            return;
        }

        NtripConfig item = (NtripConfig)selectionManager.getItem(position);

        Intent intent = new Intent();
        intent.putExtra("NtripServerItem", item.toString());
        setResult(998, intent);
        finish();
    }

    @Override

    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than 998, or one without data, is ignored, so leaving the editor
        // without OK changes nothing.
        if (resultCode == 998 && null != data)
        {
            NtripConfig newItem = new NtripConfig();
            String strAdjustItem = data.getStringExtra("NtripServerItem");

            newItem.parse(strAdjustItem);

            if (R.id.button_Add == requestCode)
            {
                NtripServerManager.getInstance().addServer(newItem);
                reloadServerList();
            }
            else if (R.id.button_Edit == requestCode)
            {
                // An in-range position updates the listed object in place; an out-of-range one,
                // including -1, goes to setServer with that position.
                int position = data.getIntExtra("Position", -1);
                if (position >= 0 && position < serverItems.size())
                {
                    // The listed item is the manager's own object, which setServer copies into.
                    serverItems.get(position).copyFrom(newItem);
                }
                else
                {
                    NtripServerManager.getInstance().setServer(position, newItem);
                }
                reloadServerList();
            }
        }
    }

    private void reloadServerList()
    {
        serverItems.clear();

        // In base mode, entries for which isValid() returns true are left out of the list.
        for (int i = 0; i < NtripServerManager.getInstance().getServerCount(); i++)
        {
            NtripConfig item = NtripServerManager.getInstance().getServer(i);

            if (baseMode && item.isValid())
            {
                continue;
            }

            serverItems.add(item);
        }

        // The selection is cleared after every reload, since earlier positions may no longer match
        // the rebuilt list.
        selectionManager.setSelectedPosition(-1);
    }

    @Override
    public void onDestroy()
    {
        // Changes made through the manager are saved to config here, before the superclass
        // teardown.
        NtripServerManager.getInstance().saveToConfig();

        super.onDestroy();
    }

}
