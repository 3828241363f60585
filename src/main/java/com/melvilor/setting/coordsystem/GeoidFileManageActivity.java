/*
 * Lists the geoid files held in GeoidFileStore in a grid and lets the user pick, preview, delete,
 * share, import or download them. Picking an entry returns its resolved path to the caller with
 * result code 998 and a "RootPath" extra. If a built-in entry's file is not on disk, openItem
 * first starts a download through the nested ShareCodeReceiver subclass and remembers the item in
 * pendingItemIndex. The TransferListener callbacks and the connect listener post messages 0 to 3
 * to messageHandler, which updates the waiting overlay and, on completion, calls openItem again.
 * Imports come back from FileSelectActivity under request 234: the file is parsed with
 * CGeoidFileConvert, then either registered in place or converted to a new .ggf, and the store is
 * saved.
 */
package com.melvilor.setting.coordsystem;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonGridBaseActivity;
import com.melvilor.base.TextUtil;
import com.melvilor.base.custom.CoordSystemListAdapter;
import com.melvilor.base.custom.FileSelectActivity;
import com.melvilor.base.widget.CustomActivityTitle;
import com.melvilor.base.widget.CustomWaittingLayout;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.cloud.FileDownloadManageActivity;
import com.melvilor.cloud.FunctionType;
import com.melvilor.cloud.ShareDataUploadActivity;
import com.melvilor.coordconvert.CGeoidFileConvert;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.format.FormatCategory;
import com.melvilor.project.format.GeoidFileFormat;
import app.advert.ShareCodeReceiver;
import app.advert.TransferListener;
import app.device.link.ConnectListener;

import java.io.File;
import java.util.ArrayList;

public class GeoidFileManageActivity extends CommonGridBaseActivity implements TransferListener
{
	/**
	 * Backing list handed to the adapter; reloadGeoidList refills this same instance, so the
	 * adapter keeps its reference.
	 */
	private ArrayList<CoordSystemChoice>	geoidFileList = new ArrayList<CoordSystemChoice>();
    
	/**
	 * Built on the first download and reused for later ones; finish cancels it when it exists.
	 */
	private GeoidFileDownloader 			geoidDownloader = null;
	
	/**
	 * Item waiting for its file to arrive, so message 2 can reopen it; -1 means none, and it is
	 * reset on connect failure or stop.
	 */
	private int				pendingItemIndex = -1;

	/**
	 * Bound to the looper of the thread that builds the activity, so the view updates below run
	 * there even when a message is sent from another thread.
	 */
	private Handler			messageHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
	    {
	        switch (msg.what)
	        {
	            case 0:			//	connect failed
	            	pendingItemIndex = -1;
	    			setWaitingVisible(false);
	    			
	    			clearTextById(R.string.string_prompt_connect_failed);
	            	break;
	            case 1:			//	download progress
	            	CustomWaittingLayout waittingLayout = (CustomWaittingLayout) findViewById(R.id.waittingLayout);
	            	// Example: fileName "a.ggf" and progress 42 give the label "a.ggf[42%]"; the
	            	// percent sign is passed as an argument rather than written into the format.
	            	waittingLayout.setLabel(TextUtil.format2("%s[%d%s]", msg.getData().getString("fileName"), msg.getData().getInt("progress"), "%"));
	            	break;
	            case 2:			//	download finished
	            	setWaitingVisible(false);
	    			// openItem finds the file on disk this time, so it returns the path and closes
	    			// the activity.
	    			openItem(pendingItemIndex);
	            	break;
	            case 3:			//	download stopped
	            	pendingItemIndex = -1;
	    			setWaitingVisible(false);
	            	break;

	            default:
	                break;
	        }
	    }};

	/**
	 * Receiver whose initServer sets the host, decoded from the 21 bytes with the default charset,
	 * and port 5060 that the download connects to.
	 */
	class GeoidFileDownloader extends ShareCodeReceiver
	{
	    @Override
	    protected void	initServer()
	    {
	        byte[] bytes = {0x64, 0x6c, 0x2e, 0x67, 0x65, 0x6f, 0x69, 0x64, 0x66, 0x69, 0x6c, 0x65, 0x73, 0x2e, 0x65, 0x78, 0x61, 0x6d, 0x70, 0x6c, 0x65};

	        this.host = new String(bytes,0,21);
	        this.port = 5060;
	    }
	}
	
	/**
	 * Downloads the last path segment from the server's "assets" folder into the directory part,
	 * e.g. "/g/a.ggf" gives remote "assets/a.ggf", folder "/g", name "a.ggf". Returns false
	 * without starting anything when the path has no '/'.
	 */
	private boolean	downloadAssetFile(String filePathName)
	{
		if (filePathName.indexOf('/') < 0)
		{
			return false;
		}
		
		if (this.geoidDownloader == null)
		{
			this.geoidDownloader = new GeoidFileDownloader();
			this.geoidDownloader.setStatusListener(new ConnectListener() {
				
				@Override
				public void onResult(boolean isSuccess) 
				{
					// Only a failed connect is reported here; progress, completion and abort
					// arrive through the TransferListener methods.
					if (!isSuccess)
					{
						messageHandler.sendEmptyMessage(0);
					}
				}
				
				@Override
				public void onConnectionLost() {
				}
			});
			
			this.geoidDownloader.setListener(this);
		}
		
		String filePath = filePathName.substring(0, filePathName.lastIndexOf('/'));
		String fileName = filePathName.substring(filePathName.lastIndexOf('/') + 1);
		
		this.geoidDownloader.startDownload(TextUtil.format2("%s/%s", "assets", fileName), filePath, fileName, false);
		
		CustomWaittingLayout waittingLayout = (CustomWaittingLayout) findViewById(R.id.waittingLayout);
		// The listener is set again on each download; tapping the overlay cancels the transfer and
		// posts message 3 to clear pendingItemIndex and hide the overlay.
		waittingLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				geoidDownloader.cancel();
				messageHandler.sendEmptyMessage(3);
			}
		});
		
		setWaitingVisible(true);
		
		return true;
	}
	
	private void openDownloadActivity()
	{
		Intent intent = new Intent(this, FileDownloadManageActivity.class);
		// Request code 221 makes onActivityResult reload the list, whatever the result code.
		intent.putExtra("FileSavePath", ProjectManager.getInstance().getGeoidPath());
		intent.putExtra("ServerFilePath", "geoid");
		startActivityForResult(intent, 221);
	}
	
	@Override
	protected void setupAdapter() 
	{
		setTitleText(getString(R.string.title_geoid_file));
		setVisibilityById(R.id.button_Add, View.GONE);
		setVisibilityById(R.id.button_Import, View.VISIBLE);
		
		CustomActivityTitle activityTitle = (CustomActivityTitle) findViewById(R.id.customActivityTitle);
		activityTitle.setRightButtonText(getString(R.string.button_download));
		activityTitle.setRightButtonEnable(true);
		activityTitle.setOnRightClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				openDownloadActivity();
			}
		});

		try 
		{
			// The adapter is built once; if construction throws, the grid gets no adapter and the
			// list is not loaded.
			if (this.selectionManager == null)
			{
				this.selectionManager = new CoordSystemListAdapter(this, this, this.geoidFileList);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return;
		}
		
		this.gridView.setAdapter(this.selectionManager);
		
		// Runs after the adapter is attached, because reloadGeoidList calls setSelectedPosition on
		// it.
		reloadGeoidList();
	}

	@Override
	protected void onAddItem() 
	{
	}
	
	/**
	 * Copies every store entry in store order, then clears the selection so an old index cannot
	 * point at a shifted item.
	 */
	private void reloadGeoidList()
	{
		this.geoidFileList.clear();
		for (int i = 0; i < GeoidFileStore.getInstance().getCount(); i++)
		{
			CoordSystemChoice geoidOption = GeoidFileStore.getInstance().getItem(i);
			this.geoidFileList.add(geoidOption);
		}
		
		this.selectionManager.setSelectedPosition(-1);
	}

	@Override
	public void onItemEdit() 
	{
		int nSelectID = selectionManager.getSelectedPosition();
		if (nSelectID < 0)
		{
			return;
		}
		
		CoordSystemChoice geoidOption = (CoordSystemChoice) this.selectionManager.getItem(nSelectID);
		Intent intent = new Intent(this, GeoidFilePreviewActivity.class);
		intent.putExtra("FilePathName", geoidOption.getResolvedName());
		// R.id.button_Edit serves as the request code, which onActivityResult passes to the base
		// class.
		startActivityForResult(intent, R.id.button_Edit);
	}

	@Override
	public void finish() 
	{
		// Stops a running transfer and persists the store, including deletions made here, before
		// closing.
		if (this.geoidDownloader != null)
		{
			this.geoidDownloader.cancel();
		}

		GeoidFileStore.getInstance().save();
		
		super.finish();
	}

	@Override
	public void onItemDelete() 
	{
		int nSelectID = selectionManager.getSelectedPosition();
		if (nSelectID < 0)
		{
			return;
		}
		
		CoordSystemChoice option = (CoordSystemChoice) this.selectionManager.getItem(nSelectID);
		if (null == option)
		{
			clearTextById(R.string.string_prompt_select_item);
			return;
		}

		LayoutInflater layoutInflater = getLayoutInflater();
		LinearLayout layout = (LinearLayout) layoutInflater.inflate(R.layout.layout_custom_delete_dialog, null);
		final CheckBox checkBox = (CheckBox)layout.findViewById(R.id.checkBox_DeleteFile);
		// Ticked by default, so confirming also removes the file from disk unless the user unticks
		// it.
		checkBox.setChecked(true);
		
		MessageDialog dialog = new MessageDialog(this, layout, getString(R.string.string_prompt), getString(R.string.button_yes),
				getString(R.string.button_no), false);
		
		dialog.setListener(new MessageDialog.OnButtonClickListener() {
			
			@Override
			public void onPositiveClick(View view, DialogInterface dialog, int which)
			{
                if (checkBox.isChecked())
                {
					File file = new File(option.getResolvedName());
					if (file.exists())
					{
						file.delete();
					}                	
                }

				// The store entry is removed whether or not the file was deleted, matched by
				// resolved path.
				GeoidFileStore.getInstance().remove(option.getResolvedName());
				reloadGeoidList();
			}
			
			@Override
			public void onNegativeClick(View view, DialogInterface dialog, int which) 
			{
				selectionManager.setSelectedPosition(-1);
			}
		});

		dialog.show();
	}

	@Override
	protected void deleteItem(int which) 
	{
	}
	
	@Override
	protected void deleteItems(ArrayList<Integer> positionList) 
	{
	}

	@Override
	protected void exportItems() 
	{
	}

	@Override
	protected void importItems() 
	{
		Intent intent = new Intent(this, FileSelectActivity.class);
		
		ArrayList<String> list = new ArrayList<String>();
		// Filter label listing the accepted extensions; the chosen file comes back under request
		// 234 with result 998.
		list.add(TextUtil.format2("%s(*.ggf,*.sgf,*.ugf,*.gsf,*.grd,*.gri,*.gff,*.gtx)", AppHelper.getStringById(R.string.label_format_name_geoid)));
		
        intent.putExtra("DataFormatType", FormatCategory.FORMAT_TYPE_GEOID_FILE_IMPORT.getCode());
		intent.putExtra("RootPath", GeoidFileFormat.getInstance().getTempDir());
        intent.putStringArrayListExtra("FileFormatList", list);
        
		startActivityForResult(intent, 234);
	}

	@Override
	protected void toggleBatchMode() 
	{
	}

	@Override
	protected void shareItems() 
	{
	}

	@Override
	protected void confirmSelection() 
	{
		finish();
	}	

	@Override
	public void openItem(int index) 
	{
		// A negative index, such as -1 when no download is pending, is ignored.
		if (index < 0)
		{
			return;
		}
		
		CoordSystemChoice geoidOption = (CoordSystemChoice) this.selectionManager.getItem(index);
				
		// built-in file that is not present locally: download it first
		if (geoidOption.index < 256 && !geoidOption.rawName.isEmpty() && !new File(geoidOption.getResolvedName()).exists())
		{
			// Only a download that actually starts keeps the activity open; otherwise the path is
			// returned below even though the file is absent.
			if (downloadAssetFile(geoidOption.getResolvedName()))
			{
				pendingItemIndex = index;
				return;
			}
		}
		
		Intent intent = new Intent();
		intent.putExtra("RootPath", geoidOption.getResolvedName());

		// The caller reads the chosen path from the "RootPath" extra.
		setResult(998, intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Only the low 16 bits of the request code are compared, so anything in the upper bits is
		// ignored.
		int nRequsetCodeLow = 0xFFFF & requestCode;
		
		if (nRequsetCodeLow == 221)	//	download file
		{
			reloadGeoidList();
			return;
		}
		else if (resultCode == 998 && nRequsetCodeLow == 234) 	// 导入
		{
			data.getIntExtra("FormatKeyId", -1);
			final String rootPath = data.getStringExtra("RootPath");

			// A path already in the store is ignored without a prompt.
			CoordSystemChoice option = GeoidFileStore.getInstance().find(rootPath);
			if (option != null)
			{
				return;
			}
			
			File file = new File(rootPath);
			String fileName = file.getName();
			// The display name is cut at the first dot, e.g. "n.a.gsf" gives "n"; a name starting
			// with a dot is kept whole.
			if (fileName.indexOf('.') > 0)
			{
				fileName = fileName.substring(0, fileName.indexOf('.'));
			}
			
			CGeoidFileConvert geoidFileConvert = new CGeoidFileConvert();
			// The file must parse; otherwise a failure prompt is shown and nothing is registered.
			if (!geoidFileConvert.loadFile(rootPath))
			{
				clearTextById(R.string.note_import_fail);
				return;
			}
			
			// Takes the last four characters as the extension, e.g. ".GTX", compared below without
			// regard to case.
			String				fileType = rootPath.substring(rootPath.length() - 4);
			
			CoordSystemChoice geoidOption = new CoordSystemChoice();
			geoidOption.displayName = fileName;
			
			if (fileType.equalsIgnoreCase(".ggf") || fileType.equalsIgnoreCase(".ugf") || fileType.equalsIgnoreCase(".sgf") || fileType.equalsIgnoreCase(".grd") || fileType.equalsIgnoreCase(".gtx") || fileType.equalsIgnoreCase(".gff"))
			{
				// Files inside the temp dir are stored with that prefix replaced by "@", e.g.
				// tempDir + "/x.ggf" becomes "@/x.ggf"; other paths are stored as given.
				if (rootPath.indexOf(GeoidFileFormat.getInstance().getTempDir()) == 0)
				{
					geoidOption.rawName = rootPath.replace(GeoidFileFormat.getInstance().getTempDir(), "@");
				}
				else
				{
					geoidOption.rawName = rootPath;
				}
			}
			else
			{
				// other formats are converted to a new .ggf file with a free name
				int index = 0;
				geoidOption.rawName = TextUtil.format2("@/%s.ggf", fileName);

				// Tries "@/name.ggf", then "@/name_1.ggf", "@/name_2.ggf" and so on until no file
				// exists at the resolved path; the display name takes the same suffix.
				while(new File(geoidOption.getResolvedName()).exists())
				{
					index++;
					geoidOption.rawName = TextUtil.format2("@/%s_%d.ggf", fileName, index);
					geoidOption.displayName = TextUtil.format2("%s_%d", fileName, index);
				}
			
				geoidFileConvert.saveFile(geoidOption.getResolvedName());
			}
			
			GeoidFileStore.getInstance().add(geoidOption);
			// Saved at once rather than waiting for finish.
			GeoidFileStore.getInstance().save();
			reloadGeoidList();
			
			clearTextById(R.string.string_prompt_import_file_succeed);
			return;
		}
		
		// Other requests, including edit and share, go to the base class.
		super.onActivityResult(requestCode, resultCode, data);
	}	
	
	@Override
	public void onAbort() 
	{
		// An abort is handled like a user stop: the overlay is hidden and the pending item is
		// dropped.
		messageHandler.sendEmptyMessage(3);
	}

	@Override
	public void onFail() 
	{
		// A failed transfer takes the same path as an abort.
		messageHandler.sendEmptyMessage(3);
	}

	@Override
	public void onProgress(String fileName, int progress) 
	{
		// The bundle keys match the ones the handler reads for message 1.
		Bundle bundle = new Bundle();
		bundle.putString("fileName", fileName);
		bundle.putInt("progress", progress);
		
		Message message = new Message();
		message.what = 1;
		message.setData(bundle);
		
		if (messageHandler != null)
		{
			messageHandler.sendMessage(message);
		}
	}

	@Override
	public void onSaved(String filePathName, String fileName)
	{
		Bundle bundle = new Bundle();
		// Only message 2 is used by the handler; it reopens pendingItemIndex and ignores these
		// extras.
		bundle.putString("filePathName", filePathName);
		bundle.putString("fileName", fileName);
		
		Message message = new Message();
		message.what = 2;
		message.setData(bundle);
		
		if (messageHandler != null)
		{
			messageHandler.sendMessage(message);
		}
	}

	@Override
	public void onItemShare() 
	{
		int nSelectID = selectionManager.getSelectedPosition();
		if (nSelectID < 0)
		{
			return;
		}
		
		CoordSystemChoice geoidOption = (CoordSystemChoice) this.selectionManager.getItem(nSelectID);

        Intent intent = new Intent();
        intent.setClass(this, ShareDataUploadActivity.class);
        // The type code tells the upload screen that the shared file is a geoid file;
        // R.id.button_Share is the request code.
        intent.putExtra("ShareFunctionType", FunctionType.TYPE_FUNCTION_FILE_GEOID.getCode());
		intent.putExtra("ShareFilePath", geoidOption.getResolvedName());

		startActivityForResult(intent, R.id.button_Share);
	}
}
