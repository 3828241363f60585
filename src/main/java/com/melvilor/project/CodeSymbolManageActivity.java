/*
 * Lets the user browse, pick, edit, import, delete and share CAD block symbols, showing them in a
 * four-column grid. The grid is backed by a list that starts with an empty entry, then an optional
 * block passed in through the "EntityCadBlock" extra, then every symbol in the shared
 * SymbolLibrary. Grid positions are turned into library indices by subtracting 2 when a passed-in
 * block exists and 1 otherwise. Edits, imports and deletions change the library and set a flag,
 * and the library is written to file only once, in finish, when that flag is set.
 */
package com.melvilor.project;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonGridBaseActivity;
import com.melvilor.base.CustomInputActivity;
import com.melvilor.base.TextFileAccess;
import com.melvilor.base.TextUtil;
import com.melvilor.base.custom.SymbolListAdapter;
import com.melvilor.base.widget.CustomLabelLayout;
import com.melvilor.cad.mxcad.CadBlockReader;
import com.melvilor.cad.mxcad.MxCadFileSelectActivity;
import com.melvilor.cad.symbol.SymbolLibrary;
import com.melvilor.cloud.FunctionType;
import com.melvilor.cloud.ShareDataUploadActivity;
import com.melvilor.software.settings.SystemConfig;

import app.cad.entity.CadBlockEntity;

import java.util.ArrayList;

public class CodeSymbolManageActivity extends CommonGridBaseActivity
{
	/**
	 * Grid data source shared with the adapter; refreshSymbolList rebuilds it in place, so the
	 * adapter keeps the same list object.
	 */
	private ArrayList<CadBlockEntity> symbols = new ArrayList<>();

	private CadBlockEntity entityBlock = null;

	/**
	 * Set by every path that changes SymbolLibrary; finish saves only when it is true.
	 */
	private boolean changed = false;

	/**
	 * Offers white, gray and black as the drawing background and stores the choice in
	 * SystemConfig, then redraws the grid with it.
	 */
	private void showBackgroundColorDialog() {
		ArrayList<String> list = new ArrayList<>();
		list.add(AppHelper.getStringById(R.string.string_color_white));
		list.add(AppHelper.getStringById(R.string.string_color_gray));
		list.add(AppHelper.getStringById(R.string.string_color_black));

		int currentColor = SystemConfig.getInstance().getBackgroundColor();
		// A stored colour other than the three listed leaves index 0, so white is preselected.
		int selectedIndex = 0;
		if (currentColor == Color.WHITE) {
			selectedIndex = 0;
		} else if (currentColor == Color.GRAY) {
			selectedIndex = 1;
		} else if (currentColor == Color.BLACK) {
			selectedIndex = 2;
		}

		CustomInputActivity.InputIntentBuilder builder = new CustomInputActivity.InputIntentBuilder(AppHelper.currentActivity);
		builder.title(AppHelper.getStringById(R.string.string_draw_bg_color));
		builder.mode(2);
		builder.valueList(list);
		builder.selectedIndex(selectedIndex);
		builder.listener(new CustomInputActivity.ResultListener() {
			@Override
			public void onResult(String result, int index) {
				// Index 0 maps to white, 1 to gray and any other index to black.
				int color = Color.BLACK;
				if (index == 0) {
					color = Color.WHITE;
				} else if (index == 1) {
					color = Color.GRAY;
				}
				SystemConfig.getInstance().setBackgroundColor(color);
				selectionManager.notifyDataSetChanged();
			}
		});
		builder.show();
	}


	@Override
	protected void setupAdapter() {
		setTitleText(getString(R.string.title_symbol_library_manage));
		// The Import button is relabelled as Edit and the Export button as Import; importItems and
		// exportItems below do the editing and the CAD import.
		setTextById(R.id.button_Import, getString(R.string.button_edit));
		setTextById(R.id.button_Export, getString(R.string.button_import));
		setVisibilityById(R.id.button_Export, View.VISIBLE);
		
		// A block handed in by the caller is decoded here so refreshSymbolList can place it in
		// slot 1.
		byte[] buffer = getIntent().getByteArrayExtra("EntityCadBlock");
		if (buffer != null) {
			entityBlock = new CadBlockEntity();
			entityBlock.loadFromBytes(buffer);
		}

		shareEnabled = true;
		
		try {
			if (selectionManager == null) {
				selectionManager = new SymbolListAdapter(this, this, symbols);
				((SymbolListAdapter)selectionManager).setMultiSelectMode(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		CustomLabelLayout labelLayout = (CustomLabelLayout)findViewById(R.id.labelList);
		labelLayout.setRightBackground(R.drawable.icon_menu_draw_background);
		labelLayout.setOnRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showBackgroundColorDialog();
			}
		});

		gridView.setAdapter(selectionManager);
		gridView.setNumColumns(4);

		refreshSymbolList();
		
		// Selects the caller's starting position, or nothing when no "Position" extra is given.
		int position = getIntent().getIntExtra("Position", -1);
		onSelectionChanged(position);
	}
	
	public void onSelectionChanged(int position) {
		selectPosition(position);
	}

	@Override
	protected void selectPosition(int position) {
		super.selectPosition(position);
		// The Edit button needs a real item, so it is hidden for the empty entry at 0; OK is
		// hidden only when nothing is selected.
		setVisibilityById(R.id.button_Import, position > 0 ? View.VISIBLE : View.GONE);
		setVisibilityById(R.id.button_OK, position < 0 ? View.GONE : View.VISIBLE);
	}

	// Slot 0 is the empty entry, slot 1 the passed-in block (if any), then the library symbols
	private void refreshSymbolList() {
		symbols.clear();
		symbols.add(null);
		if (entityBlock != null) {
			symbols.add(entityBlock);
		}

		for (int i = 0; i < SymbolLibrary.getInstance().getSize(); i++)
		{
			symbols.add(SymbolLibrary.getInstance().getSymbol(i));
		}
		
		selectionManager.notifyDataSetChanged();
	}

	@Override
	protected void onAddItem() {
		Intent intent = new Intent();
		intent.setClass(this, SymbolEntityEditActivity.class);
		intent.putExtra("Position", -2);
		startActivityForResult(intent, R.id.button_Add);
	}

	@Override
	protected void deleteItem(int position) {

	}
	
	@Override
	protected void deleteItems(ArrayList<Integer> deleteList) {
		// Walking from the end removes higher indices first, so when the list is ascending each
		// later removal still finds its symbol at the original index; the offset turns grid
		// position 4 into library index 2 when a passed-in block exists.
		for (int i = deleteList.size() - 1; i >= 0; i--)
		{
			SymbolLibrary.getInstance().removeSymbol(deleteList.get(i) - (entityBlock != null ? 2 : 1));
		}
		changed = true;
		refreshSymbolList();
	}

	@Override
	public void finish() {
		if (changed) {
			SymbolLibrary.getInstance().saveToFile();
		}
		

		super.finish();
	}

	@Override
	public void onItemDelete() {

	}

	@Override
	public void onItemEdit() {

	}

	@Override
	protected void exportItems() {
		Intent intent = new Intent(this, MxCadFileSelectActivity.class);
		ArrayList<String> listFormatName = new ArrayList<>();
		listFormatName.add(TextUtil.format2("%s(*.dxf,*dwg)", getString(R.string.label_format_name_cad)));
		intent.putExtra("ImportLayer", false);
		intent.putExtra("ImportBlock", true);
		intent.putExtra("RootPath", ProjectManager.getInstance().getImportPath());
		intent.putStringArrayListExtra("FileFormatList", listFormatName);
		startActivityForResult(intent, R.id.button_Import);
	}

	public void onPageChanged(int pageIndex) {

	}


	/**
	 * Created on the activity's thread, so the import thread below sends it messages and the
	 * waiting indicator and list are updated here: 0 shows waiting, 1 reports success and
	 * refreshes, 2 reports failure.
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 0:
				setWaitingVisible(true);
				break;

			case 1:
				clearTextById(R.string.string_prompt_import_file_succeed);
				changed = true;
				refreshSymbolList();
				setWaitingVisible(false);
				break;

			case 2:
				clearTextById(R.string.note_import_fail);
				setWaitingVisible(false);

			default:
				break;

			}
		}
	};

	@Override
	protected void importItems() {
		int position = selectionManager.getSelectedPosition();
		// Position 0 is the empty entry and cannot be edited.
		if (position <= 0) {
			return;
		}
		CadBlockEntity symbol = symbols.get(position);
		if (symbol == null) {
			return;
		}

		Intent intent = new Intent();
		intent.setClass(this, SymbolEntityEditActivity.class);
		// A passed-in block at position 1 is sent as index -1; onActivityResult maps -1 back to
		// that block instead of adding a new library symbol.
		intent.putExtra("Position", position - (entityBlock != null ? 2 : 1));
		intent.putExtra("EntityCadBlock", symbol.toBytes());
		startActivityForResult(intent, R.id.button_Edit);
	}

	@Override
	protected void confirmSelection() {
		int position = selectionManager.getSelectedPosition();
		openItem(position);
	}

	@Override
	public void openItem(int position) {
		if (position < 0) {
			return;
		}
		Intent intent = new Intent();
		// Returns a library index to the caller; with a passed-in block, position 1 becomes -1 and
		// its bytes are attached, and position 0 becomes -2.
		intent.putExtra("Position", position - (entityBlock != null ? 2 : 1));
		if (position == 1 && entityBlock != null) {
			intent.putExtra("EntityCadBlock", entityBlock.toBytes());
		}
		setResult(998, intent);

		finish();
	}

	@Override
	protected void toggleBatchMode() {

	}

	@Override
	public void onItemShare() {

	}

	@Override
	protected void shareItems() {
		ArrayList<Integer> selectedList = selectionManager.getSelectedPositions();

		// 设置系列文件路径
		String filePath = "";
		String shareContent = "";
		// The shared file is placed in the project cache folder under a fixed name, so each share
		// overwrites the last one.
		String tempFilePath = TextUtil.format2("%s/%s", ProjectManager.getInstance().getCachePath(), TextUtil.md5Hex(""));
		for (int i = 0; i < selectedList.size(); i++) {
			CadBlockEntity symbol = symbols.get(selectedList.get(i));
			if (symbol != null) {
				// Selected names are joined with "、", skipping the empty entry, e.g. "Tree、Lamp".
				if (!shareContent.isEmpty()) {
					shareContent += "、";
				}
				shareContent += symbol.getName();
			}
		}
		if (tempFilePath.length() > 0) {
			TextFileAccess file = new TextFileAccess(tempFilePath);
			if (file.openForWrite()) {
				for (int i = 0; i < selectedList.size(); i++) {
					CadBlockEntity symbol = symbols.get(selectedList.get(i));
					if (symbol != null) {
						// Each selected symbol is written as its string form on its own
						// CRLF-terminated line.
						file.writeString(TextUtil.format2("%s\r\n", symbol.toString()));
					}
				}
				file.closeStreams();
				filePath = tempFilePath;
			}
		}


		Intent intent = new Intent();
		intent.setClass(this, ShareDataUploadActivity.class);
		intent.putExtra("ShareFunctionType", FunctionType.TYPE_FUNCTION_CAD_SYMBOL_LIST.getCode());
		intent.putExtra("ShareContent", shareContent);
		// The file path is attached only if the file was opened for writing.
		if (filePath.length() > 0) {
			intent.putExtra("ShareFilePath", filePath);
		}
		startActivityForResult(intent, R.id.button_Share);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == R.id.button_Add || requestCode == R.id.button_Edit){
			if (resultCode == 998 && data != null) {
				int position = data.getIntExtra("Position", -1);
				byte[] buffer = data.getByteArrayExtra("EntityCadBlock");

				// Position -2 from onAddItem, or any index the library has no symbol for, makes a
				// new symbol that is added to the library; -1 with a passed-in block updates that
				// block.
				CadBlockEntity symbol = SymbolLibrary.getInstance().getSymbol(position);
				if (symbol == null) {
					if (position == -1 && entityBlock != null) {
						symbol = entityBlock;
					} else {
						symbol = new CadBlockEntity();
						SymbolLibrary.getInstance().addSymbol(symbol);
					}
				}
				symbol.loadFromBytes(buffer);
				changed = true;
				refreshSymbolList();
			}
		}
		else if (requestCode == R.id.button_Import) {
			if (resultCode == 998 && data != null) {
				data.getStringExtra("RootPath");
				
				setWaitingVisible(true);
				
				// Blocks are copied into the library on a worker thread, and all UI changes go
				// through the handler.
				new Thread (new Runnable() {
					@Override
					public void run() {
						handler.sendEmptyMessage(0);
						
						boolean bImportFinished = false;
						// Blocks are read from the shared CadBlockReader, not from the picked
						// path.
						for (int i = 0; i < CadBlockReader.getInstance().getBlockCount(); i++) {
							CadBlockEntity symbol = CadBlockReader.getInstance().getBlock(i);
							if (symbol != null) {
								bImportFinished = true;
								// A block with colour value 0 is given white.
								if (symbol.getColor() == 0) {
									symbol.setColor(Color.WHITE);
								}

								SymbolLibrary.getInstance().addSymbol(symbol);
							}
						}
						// Success means at least one non-null block was added; an empty reader
						// reports failure.
						handler.sendEmptyMessage(bImportFinished ? 1 : 2);
					}
				}).start();
			}
		}
	}

}
