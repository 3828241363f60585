/*
 * Shows the slope templates held by the CustomSlopeTemplateManager singleton in a grid. Every
 * change goes to the manager first, and loadTemplates then rebuilds the local list from it. Adding
 * and editing open EditSlopeTemplateItemActivity under the request codes R.id.button_Add and
 * R.id.button_Edit, and any result with code 998 is applied to the manager. Opening an item
 * returns it to the caller as "SlopeTemplateItem" with result 998. finish always saves the
 * manager, which persists every change made here.
 */
package com.melvilor.survey.section;

import android.content.Intent;

import com.alpha.surpro.R;
import com.melvilor.base.CommonGridBaseActivity;
import com.melvilor.base.TextFileAccess;
import com.melvilor.base.TextUtil;
import com.melvilor.base.custom.SectionItemAdapter;
import com.melvilor.cloud.FunctionType;
import com.melvilor.cloud.ShareDataUploadActivity;
import com.melvilor.project.ProjectManager;
import com.melvilor.survey.road.EditSlopeTemplateItemActivity;

import java.util.ArrayList;

public class CustomSlopeManageActivity extends CommonGridBaseActivity {

	/**
	 * Holds the same objects that the manager returns from getTemplate, not copies.
	 */
	ArrayList<SlopeSectionList>				slopeTemplates = new ArrayList<SlopeSectionList>();

	private void loadTemplates() {
		slopeTemplates.clear();
		for (int i = 0; i < CustomSlopeTemplateManager.getInstance().size(); ++i) {
			SlopeSectionList template = CustomSlopeTemplateManager.getInstance().getTemplate(i);
			slopeTemplates.add(template);
		}

		// The selection is cleared because a reload after an add or delete can shift indices.
		selectionManager.setSelectedPosition(-1);
	}

	@Override
	protected void setupAdapter() {
		setTitleText(this.getString(R.string.title_slope_template_library));

		try {
			shareEnabled = true;

			// The adapter is created once on slopeTemplates. Later reloads refill that same list
			// in place.
			if (null == selectionManager) {
				selectionManager = new SectionItemAdapter(this, this, slopeTemplates);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		gridView.setAdapter(selectionManager);

		loadTemplates();
	}

	@Override
	protected void exportItems() {

	}

	@Override
	protected void importItems() {

	}

	@Override
	public void openItem(int position) {
		if (0 > position) {
			return;
		}

		SlopeSectionList slopeTemplateItem = (SlopeSectionList) selectionManager.getItem(position);

		Intent intent = new Intent();

		// Echoes the caller's "Position" so that the caller can tell which entry the template is
		// for.
		intent.putExtra("Position", getIntent().getIntExtra("Position", -1));
		intent.putExtra("SlopeTemplateItem", slopeTemplateItem.toString());

		setResult(998, intent);
		finish();
	}

	@Override
	protected void deleteItem(int position) {
		CustomSlopeTemplateManager.getInstance().removeTemplate(position);

		loadTemplates();
	}

	@Override
	protected void onAddItem() {
		Intent intent = new Intent(this, EditSlopeTemplateItemActivity.class);
		// The fill and side flags are passed through from the caller. If absent, they default to
		// false and true.
		intent.putExtra("SlopeFill", getIntent().getBooleanExtra("SlopeFill", false));
		intent.putExtra("SlopeRight", getIntent().getBooleanExtra("SlopeRight", true));
		startActivityForResult(intent, R.id.button_Add);
	}

	@Override
	public void onItemEdit() {
		int iIndex = selectionManager.getSelectedPosition();
		if (0 > iIndex) {
			return;
		}

		SlopeSectionList slopeSectionList = (SlopeSectionList) selectionManager.getItem(iIndex);

		Intent intent = new Intent();
		intent.putExtra("SlopeFill", getIntent().getBooleanExtra("SlopeFill", false));
		intent.putExtra("SlopeRight", getIntent().getBooleanExtra("SlopeRight", true));
		intent.putExtra("Position", iIndex);
		intent.putExtra("SlopeTemplateItem", slopeSectionList.toString());
		intent.setClass(this, EditSlopeTemplateItemActivity.class);

		startActivityForResult(intent, R.id.button_Edit);
	}

	@Override
	protected void deleteItems(ArrayList<Integer> arrayList) {
		// Removes the template indices from the last entry backwards, so earlier removals do not
		// shift pending ones when the indices are ascending.
		for (int i = arrayList.size() - 1; i >= 0; --i) {
			CustomSlopeTemplateManager.getInstance().removeTemplate(arrayList.get(i).intValue());
		}
		loadTemplates();
	}

	@Override
	public void finish() {
		CustomSlopeTemplateManager.getInstance().save();

		super.finish();
	}

	@Override
	protected void confirmSelection() {

	}

	@Override
	protected void toggleBatchMode() {

	}

	@Override
	protected void shareItems() {
		ArrayList<Integer> indexArrayList = selectionManager.getSelectedPositions();

		// The text grows one template at a time, joined by CRLF. It stops once it already exceeds
		// 256 characters before the next item is added; the cache file is then named by the MD5 of
		// the text so far. For example, two 200-character items end at 402 characters with no
		// file, while three such items switch to a file.
		String strParas = "";

		String strFilePath = "";
		// 内容超过256个字符时改为写入缓存文件分享
		for (int i = 0; i < indexArrayList.size(); i++) {
			if (strParas.length() > 256) {
				strFilePath = TextUtil.format2("%s/%s", ProjectManager.getInstance().getCachePath(), TextUtil.md5Hex(strParas));
				break;
			} else {
				SlopeSectionList slopeSectionItem = (SlopeSectionList) selectionManager.getItem(indexArrayList.get(i));
				String strItem = slopeSectionItem.toString();
				if (!strParas.isEmpty()) {
					strParas += "\r\n";
				}
				strParas += strItem;
			}
		}

		if (0 < strFilePath.length()) {
			TextFileAccess textFileAccess = new TextFileAccess(strFilePath);

			if (textFileAccess.openForWrite()) {
				// The shared text is marked as truncated with dotted lines, while the file
				// receives every selected template. If the file cannot be opened, the path is
				// cleared and only the short text is shared.
				strParas += "\r\n......\r\n......";

				for (int i = 0; i < indexArrayList.size(); i++) {
					SlopeSectionList SlopeSectionItem = (SlopeSectionList) selectionManager.getItem(indexArrayList.get(i));
					textFileAccess.writeString(TextUtil.format2("%s\r\n", SlopeSectionItem.toString()));
				}
				textFileAccess.closeStreams();
			} else {
				strFilePath = "";
			}
		}

		Intent intent = new Intent();
		intent.setClass(this, ShareDataUploadActivity.class);
		intent.putExtra("ShareFunctionType", FunctionType.TYPE_FUNCTION_CROSS_SECTION_LIST.getCode());
		intent.putExtra("ShareContent", strParas);
		if (0 < strFilePath.length()) {
			intent.putExtra("ShareFilePath", strFilePath);
		}
		startActivityForResult(intent, R.id.button_Share);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Every 998 result reloads the list, including from sharing. The Add case falling into
		// default only breaks.
		if (resultCode == 998) {
			switch (requestCode) {
			case R.id.button_Share:
				break;

			case R.id.button_Edit: {
				if (null != data) {
					// The editor's "Position" is passed to setTemplate, which needs an index
					// inside the list.
					int iPos = data.getIntExtra("Position", -1);
					String strSlopeTemplateItem = data.getStringExtra("SlopeTemplateItem");
					if (null != strSlopeTemplateItem && !strSlopeTemplateItem.isEmpty()) {
						SlopeSectionList slopeSectionList = new SlopeSectionList();
						slopeSectionList.parse(strSlopeTemplateItem);

						CustomSlopeTemplateManager.getInstance().setTemplate(iPos, slopeSectionList);
					}
				}
			}

				break;

			case R.id.button_Add: {
				if (null != data) {
					String strSlopeTemplateItem = data.getStringExtra("SlopeTemplateItem");
					if (null != strSlopeTemplateItem && !strSlopeTemplateItem.isEmpty()) {
						SlopeSectionList slopeSectionList = new SlopeSectionList();
						slopeSectionList.parse(strSlopeTemplateItem);
						// New templates are appended at the end of the manager's list.
						CustomSlopeTemplateManager.getInstance().addTemplate(slopeSectionList);
					}
				}
			}
			default:
				break;
			}

			loadTemplates();
		}
	}

	@Override
	public void onItemShare() {
		// Shares the single selected template as text, without the cache-file path used by
		// shareItems.
		int nPos = selectionManager.getSelectedPosition();
		if (nPos < 0) {
			return;
		}

		SlopeSectionList slopeSectionList = (SlopeSectionList) selectionManager.getItem(nPos);

		Intent intent = new Intent();
		intent.setClass(this, ShareDataUploadActivity.class);
		intent.putExtra("ShareFunctionType", FunctionType.TYPE_FUNCTION_CROSS_SECTION_LIST.getCode());
		intent.putExtra("ShareContent", slopeSectionList.toString());

		startActivityForResult(intent, R.id.button_Share);
	}

}
