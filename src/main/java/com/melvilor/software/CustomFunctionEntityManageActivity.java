/*
 * Edits the list of entity code tables that make up one custom function template, then hands the
 * result back to its caller as serialized bytes. The static pendingFunctionBytes is the channel
 * shared with the caller. setupAdapter reads it to preload the name and entities, and
 * confirmSelection overwrites it with the new ProjectFile before finishing with result 998. Single
 * entities are created or edited in DicEntityEditActivity, and their results update entityList in
 * onActivityResult. Dictionary files can also be imported on a worker thread, which reports back
 * through messageHandler.
 */
package com.melvilor.software;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.CommonGridBaseActivity;
import com.melvilor.base.TextUtil;
import com.melvilor.base.custom.EntityGridAdapter;
import com.melvilor.base.custom.FileSelectActivity;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.gis.activity.DicEntityEditActivity;
import com.melvilor.project.ProjectManager;
import com.melvilor.software.settings.SystemConfig;

import app.dict.io.CodeTable;
import app.dict.io.DictionaryFile;

import java.util.ArrayList;

public class CustomFunctionEntityManageActivity extends CommonGridBaseActivity {
	/**
	 * Backing list handed to EntityGridAdapter in setupAdapter; add, edit, import and delete all
	 * change this list.
	 */
	private ArrayList<CodeTable>	entityList			= new ArrayList<>();
	/**
	 * Name loaded from pendingFunctionBytes, empty when creating. If the entered name still equals
	 * it, confirmSelection skips the duplicate-name scan, so a function can be saved again under
	 * its own name.
	 */
	private String							originalName		= "";

	/**
	 * Serialized ProjectFile passed through a static instead of the Intent. Non-null on entry
	 * means an existing function is being edited; after a successful confirm it holds the saved
	 * result.
	 */
	public static byte[]					pendingFunctionBytes;

	/**
	 * Packs the chosen entity's fields into extras and opens the editor in edit mode. Position is
	 * sent so the result can be matched back to entityList; a negative position (no selection) is
	 * ignored.
	 */
	private void openEntityEditor(int position) {
		if (position < 0)
			return;

		CodeTable codeTable = (CodeTable) selectionManager.getItem(position);

		Intent intent = new Intent();
		intent.putExtra("EditMode", true);
		intent.putExtra("Position", position);
		intent.putExtra("EditableLayer", true);
		intent.putExtra("Name", codeTable.getName());
		intent.putExtra("Note", codeTable.getNote());
		intent.putExtra("Label1", codeTable.getLabel1Index());
		intent.putExtra("Label2", codeTable.getLabel2Index());
		intent.putExtra("EntityStyle", codeTable.getEntityStyle());
		intent.putExtra("Attributes", codeTable.getAttributes());
		intent.setClass(CustomFunctionEntityManageActivity.this, DicEntityEditActivity.class);
		// The button id doubles as the request code, so onActivityResult can tell edits from adds.
		startActivityForResult(intent, R.id.button_Edit);
	}

	// 刷新矩陈
	private void refreshList() {
		// Clears the selection after every list change so onItemEdit cannot reuse a stale index.
		selectionManager.setSelectedPosition(-1);
	}

	@Override
	public void openItem(int position) {
	}

	@Override
	public void onItemClicked(int position) {
		if (selectionManager.isSelectionMode()) {
			selectionManager.toggleSelection(position);
		} else {
			openEntityEditor(position);
		}
	}

	@Override
	protected void toggleBatchMode() {
	}

	@Override
	protected void setupAdapter() {
		setVisibilityById(R.id.button_Import, View.VISIBLE);
		setTitleText(getString(R.string.title_function_template));
		CustomInputView customInputView = (CustomInputView) findViewById(R.id.inputViewCustom);
		if (null != customInputView && SystemConfig.getInstance().isReady()) {
			bindInputView(R.id.editText_Name, customInputView);
		}

		setVisibilityById(R.id.linearLayout_Select, View.VISIBLE);
		setVisibilityById(R.id.imageView_Select, View.GONE);

		// Only when editing: copies the function's description into the name field and its
		// entities into entityList before the adapter is built.
		if (pendingFunctionBytes != null)
		{
			ProjectFile projectFile = new ProjectFile();
			projectFile.loadFromBytes(pendingFunctionBytes);
			originalName = projectFile.description;
			setTextById(R.id.editText_Name, originalName);
			for (int i = 0; i < projectFile.getEntityCount(); i++)
			{
				entityList.add(projectFile.getEntity(i));
			}
		}

		try {
			// The adapter is created once; later calls keep the existing instance.
			if (null == selectionManager) {
				selectionManager = new EntityGridAdapter(this, this, entityList);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		gridView.setAdapter(selectionManager);
		refreshList();
	}

	@Override
	protected void shareItems() {
	}

	@Override
	public void onItemShare()
	{
	}

	@Override
	protected void onAddItem() {
		// 跳转到创建Activity
		Intent intent = new Intent();
		intent.setClass(CustomFunctionEntityManageActivity.this, DicEntityEditActivity.class);

		startActivityForResult(intent, R.id.button_Add);
	}

	@Override
	protected void deleteItem(int position) {
		entityList.remove(position);
		refreshList();
	}

	@Override
	public void onItemEdit() {
		// 编辑项
		int nIndex = selectionManager.getSelectedPosition();
		if (nIndex < 0) {
			clearTextById(R.string.string_prompt_select_item);
			return;
		}

		openEntityEditor(nIndex);
	}

	@Override
	protected void deleteItems(ArrayList<Integer> integers) {
		// Walks the index list from its end. With ascending indices such as [1, 3], removing 3
		// before 1 keeps index 1 pointing at the intended entity. The (int) cast selects remove by
		// index, not remove by object.
		for (int i = integers.size() - 1; i >= 0; i--) {
			entityList.remove((int) integers.get(i));
		}
		refreshList();
	}

	@Override
	protected void confirmSelection()
	{
		// 确认函数模板名称及实体, 保存后退出界面
		String name = getTextById(R.id.editText_Name);
		if (null == name || name.isEmpty()) {
			clearTextById(R.string.string_prompt_input_name_null);
			return;
		}

		if (TextUtil.containsIllegalChar(name)) {
			clearTextById(R.string.string_prompt_name_error);
			return;
		}

		if (entityList.size() <= 0) {
			clearTextById(R.string.string_prompt_input_can_not_none);
			return;
		}

		// The uniqueness scan runs only for a changed name; an unchanged name would match the
		// function being edited.
		if (!name.equals(originalName))
		{
			int functionCount = CustomFunctionStore.getInstance().getCount();
			for (int i = 0; i < functionCount; i++)
			{
				ProjectFile projectFile = CustomFunctionStore.getInstance().getFunction(i);
				if (name.equals(projectFile.description))
				{
					clearTextById(R.string.string_function_name_existed);
					return;
				}
			}
		}

		ProjectFile projectFile = new ProjectFile();
		projectFile.description = name;
		for (int i = 0; i < entityList.size(); i++)
		{
			projectFile.addEntity(entityList.get(i));
		}

		// The result stays in the static field for the caller to read; the returned Intent carries
		// only Position.
		pendingFunctionBytes = projectFile.toBytes();

		//成功退出界面
		Intent intent = new Intent();
		// Echoes the Position this screen was started with, or -1 when adding, so the caller knows
		// which stored function to update.
		intent.putExtra("Position", getIntent().getIntExtra("Position", -1));

		// 998 is the success code that both this class and its caller check.
		setResult(998, intent);
		// Hidden first because finish() below would otherwise only hide this view and return.
		setVisibilityById(R.id.inputViewCustom, View.GONE);
		finish();

	}

	@Override
	public void finish() {
		//如果编辑电平层界面没有退出
		View customInputView = findViewById(R.id.inputViewCustom);
		// While the custom input view is visible, finish only closes that view; the activity
		// closes on the next call.
		if (null != customInputView && customInputView.getVisibility() == View.VISIBLE) {
			customInputView.setVisibility(View.GONE);
			return;
		}

		//若点击OK键, 成功退回上一个调用的Activity
		super.finish();
	}

	//导入编码文件
	@Override
	protected void importItems() {
		// Opens the file picker at the project import path with two format labels. The chosen path
		// returns as the RootPath extra.
		Intent intent = new Intent(this, FileSelectActivity.class);

		ArrayList<String> arrayFormatList = new ArrayList<>();
		arrayFormatList.add(TextUtil.format2("%s(*.shp)", getString(R.string.label_format_name_shp)));
		arrayFormatList.add(TextUtil.format2("%s(*.gdd,*dic)", getString(R.string.title_gis_dic_template)));
		intent.putExtra("RootPath", ProjectManager.getInstance().getImportPath());
		intent.putStringArrayListExtra("FileFormatList", arrayFormatList);
		startActivityForResult(intent, R.id.button_Import);
	}

	@Override
	protected void exportItems() {
	}

	/**
	 * Runs on the main thread: 1 and 2 show and hide the waiting indicator, 5 reports a successful
	 * import and 6 a failed one.
	 */
	private Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				setWaitingVisible(true);
				break;
			case 2:
				setWaitingVisible(false);
				break;
			case 5:
				clearTextById(R.string.string_prompt_import_file_succeed);
				refreshList();
				setWaitingVisible(false);
				break;
			case 6:
				clearTextById(R.string.note_import_fail);
				setWaitingVisible(false);
				break;
			default:
				break;
			}

		}

	};

	// 回调处理
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == 998 && null != data) {
			if (requestCode == R.id.button_Import) {
				// 导入文件数据
				String strFile = data.getStringExtra("RootPath");
				// No path means there is nothing to import.
				if (null == strFile)
					return;

				new Thread(new Runnable() {

					@Override
					public void run() {
						messageHandler.sendEmptyMessage(1);

						// Loading runs off the main thread. Entities go into a local list first,
						// so the worker never touches entityList.
						DictionaryFile dictionaryFile = new DictionaryFile();
						if (dictionaryFile.load(strFile)) {
							final ArrayList<CodeTable> loadedList = new ArrayList<>();
							for (int i = 0; i < dictionaryFile.getEntityCount(); i++) {
								loadedList.add(dictionaryFile.getEntity(i));
							}
							// The add is posted to the same handler ahead of message 5. The list
							// therefore changes on the main thread, and before the success message
							// refreshes it.
							messageHandler.post(new Runnable() {
								@Override
								public void run() {
									entityList.addAll(loadedList);
								}
							});

							messageHandler.sendEmptyMessage(5);
						} else {
							messageHandler.sendEmptyMessage(6);
						}
					}
				}).start();

				// The import branch returns without calling super.
				return;
			} else if (R.id.button_Add == requestCode || R.id.button_Edit == requestCode) {
				// An edit changes the existing CodeTable in place at the returned Position; an add
				// fills a new one and appends it.
				CodeTable codeTable = null;
				if (R.id.button_Edit == requestCode) {
					int nPosition = data.getIntExtra("Position", -1);
					codeTable = entityList.get(nPosition);
				} else {
					codeTable = new CodeTable();
				}

				codeTable.setName(data.getStringExtra("Name"));
				codeTable.setNote(data.getStringExtra("Note"));
				// Missing label extras default to -1.
				codeTable.setLabel1Index(data.getIntExtra("Label1", -1));
				codeTable.setLabel2Index(data.getIntExtra("Label2", -1));
				codeTable.setEntityStyle(data.getByteArrayExtra("EntityStyle"));
				codeTable.setAttributes(data.getByteArrayExtra("Attributes"));

				if (R.id.button_Add == requestCode) {
					entityList.add(codeTable);
				}
				refreshList();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
