/*
 * A dialog-style screen for entering or editing one quick code: a name, a code value and an
 * optional sequence note. With no incoming "resultValue" it is in add mode and, if the current
 * code library has items, opens the code picker at once. The picked library item fills name and
 * code in onActivityResult, which either confirms straight away or shows a note preset to the next
 * free sequence number. OK checks the input against "CodeValueList" from the launching intent and
 * returns the entry with result code 998.
 */
package com.melvilor.survey.record;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.CustomCodeSelectActivity;
import com.melvilor.base.StringSplitter;
import com.melvilor.project.CodeLibrary;
import com.melvilor.project.CodeLibraryManager;
import com.melvilor.project.ConnectType;
import com.melvilor.project.EntityCodeLibraryActivity;
import com.melvilor.project.StyledFeature;

public class AddQuickCodingActivity extends CommonBaseActivity implements OnClickListener
{
	/**
	 * Snapshot of the window attributes taken before the dialog resize, so onDestroy can put them
	 * back.
	 */
	private WindowManager.LayoutParams			originalWindowParams = null;
	
	private void initViews()
	{			
		findViewById(R.id.imageButton_CodeSelect).setOnClickListener(new OnClickListener() 
		{			
			@Override
			public void onClick(View v) 
			{	
				openCodeSelect();
			}
		});
		
		findViewById(R.id.imageButton_Minus).setOnClickListener(new OnClickListener() 
		{			
			@Override
			public void onClick(View v) 
			{
				// The note counter never goes below 1: minus acts only while the value is above 1.
				int iValue = getIntValueById(R.id.textView_Note);
				if (iValue >1)
				{
					setTextById(R.id.textView_Note, String.valueOf(iValue - 1));
				}
			}
		});
		
		findViewById(R.id.imageButton_Plus).setOnClickListener(new OnClickListener() 
		{			
			@Override
			public void onClick(View v) 
			{
				int iValue = getIntValueById(R.id.textView_Note);
				setTextById(R.id.textView_Note, String.valueOf(iValue + 1));
			}
		});
		
		setClickListenerById(R.id.button_Cancel, this);
		setClickListenerById(R.id.button_OK, this);
		
		// The note row starts hidden; the edit branch or a picked code with a connect type shows
		// it again.
		setVisibilityById(R.id.linearLayout_Note, View.GONE);
		
		applyDialogLayout();		
		
		// A non-empty "resultValue" extra means an existing entry is being edited, so name and
		// code are locked and only the note can change.
		String codeValue = getIntent().getStringExtra("resultValue");
		if (null != codeValue && !codeValue.isEmpty())
		{
			String codeNote = getIntent().getStringExtra("resultNote");

			setTitleText(getString(R.string.button_edit));
			setVisibilityById(R.id.imageButton_CodeSelect, View.GONE);
			setVisibilityById(R.id.textView_CodeSelectWord, View.GONE);
			
			setViewEnabled(R.id.editText_Name, false);
			setViewEnabled(R.id.editText_Code, false);
			setTextById(R.id.editText_Name, getIntent().getStringExtra("resultName"));
			setTextById(R.id.editText_Code, codeValue);
			setTextById(R.id.textView_Note, codeNote);
			setVisibilityById(R.id.linearLayout_Note, !(codeNote.isEmpty()) ? View.VISIBLE : View.GONE);
		}
		else
		{
			// In add mode the picker opens right away when the current library has items, using
			// the same request code 1111 that openCodeSelect uses.
			CodeLibrary fileCodeLibrary = CodeLibraryManager.getInstance().getCurrentLibrary();
			if (null != fileCodeLibrary && 0 < fileCodeLibrary.getItemCount())
			{
				Intent intent = new Intent();
				intent.setClass(this, CustomCodeSelectActivity.class);
				intent.putExtra("QuickCode", true);
				startActivityForResult(intent, 1111);
			}
		}		
	}

	/**
	 * adjust layout of dialog
	 */
	private void applyDialogLayout()
	{
		Display d = getWindowManager().getDefaultDisplay(); 
		Point p = new Point();
		// Width becomes 95% of the display width, e.g. 1080 px gives 1026 px. The background dim
		// is lowered to 0.2.
		d.getSize(p);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		originalWindowParams = new WindowManager.LayoutParams(); 
		originalWindowParams.copyFrom(params);
		params.width = (int)(p.x * 0.95);
		params.dimAmount = 0.2f;
		getWindow().setAttributes(params);
	}
	
	private void openCodeSelect()
	{
		CodeLibrary fileCodeLibrary = CodeLibraryManager.getInstance().getCurrentLibrary();
		// With a non-empty current library, control falls through to launch the picker. If there
		// is no usable current library and the manager holds no libraries at all, the user is sent
		// to the library screen instead.
		if (null != fileCodeLibrary && 0 != fileCodeLibrary.getItemCount())
		{
		}
		else
		{
			if (0 == CodeLibraryManager.getInstance().getCount())
			{
				AppHelper.showToast(AppHelper.getStringById(R.string.toast_not_used_code_library));
				Intent intent = new Intent();
				intent.setClass(this, EntityCodeLibraryActivity.class);
				startActivity(intent);
				return;
			}
		}
		
		Intent intent = new Intent();
		intent.setClass(this, CustomCodeSelectActivity.class);
		intent.putExtra("QuickCode", true);
		startActivityForResult(intent, 1111);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent result)
	{
		super.onActivityResult(requestCode, resultCode, result);
		// Only the low 16 bits of the request code are compared against 1111, and a result with no
		// data is ignored.
		if (1111 == (requestCode&0xFFFF) && null != result)
		{
			int iIndex = result.getIntExtra("selectedIndex", -1);
			CodeLibrary fileCodeLibrary = CodeLibraryManager.getInstance().getCurrentLibrary();
			if (null == fileCodeLibrary || iIndex < 0)
			{
				return;
			}
			
			StyledFeature cls = fileCodeLibrary.getItem(iIndex);
			if (null == cls)
			{
				return;
			}

			setTextById(R.id.editText_Name, cls.name);
			setTextById(R.id.editText_Code, cls.code);
			setViewEnabled(R.id.editText_Name, false);
			setViewEnabled(R.id.editText_Code, false);
			
			// Codes with TYPE_CONNECT_NULL, or launches flagged "TextSurvey", need no sequence
			// note, so OK is triggered at once with the note hidden.
			if (cls.connectType == ConnectType.TYPE_CONNECT_NULL || getIntent().getBooleanExtra("TextSurvey", false))
			{
				setVisibilityById(R.id.linearLayout_Note, View.GONE);
				onClick(findViewById(R.id.button_OK));
				return;
			}
			
			//show note
			setVisibilityById(R.id.linearLayout_Note, View.VISIBLE);
			
			StringSplitter	list1 = new StringSplitter();
			
			StringSplitter	list2 = new StringSplitter();
			
			// Each comma-separated entry of "CodeValueList" that contains '|' is split. Field 1 is
			// compared with the code and field 2 is read as a number. The note becomes the highest
			// such number plus one, e.g. "a|TREE|2,b|TREE|5" for code TREE gives 6, and no match
			// gives 1.
			list1.split(getIntent().getStringExtra("CodeValueList"), ",");
			
			int iCount = 0;
			for (int i = 0; i < list1.getCount(); ++i)
			{
				String str = list1.getString(i);
				if (str.indexOf('|') >= 0)
				{
					list2.split(str, "\\|");
					
					if (list2.getString(1).equals(cls.code))
					{
						iCount = Math.max(iCount,  list2.getInt(2));
					}
				}
			}		
			setTextById(R.id.textView_Note, String.valueOf(iCount + 1));			
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.button_Cancel:
			finish();
			break;
		case R.id.button_OK:
			{
				String strName = getTextById(R.id.editText_Name);
				String codeValue = getTextById(R.id.editText_Code);
				
				// The note is sent only while its row is visible; otherwise an empty note is
				// returned.
				String note = "";
				if (getVisibilityById(R.id.linearLayout_Note) == View.VISIBLE)
				{
					note = getTextById(R.id.textView_Note);
				}
				
				if (strName.isEmpty() || codeValue.isEmpty())
				{
					clearTextById(R.string.string_prompt_input_can_not_none);
					return;
				}
				
				if (strName.indexOf(',') >=0 || codeValue.indexOf(',') >=0 || codeValue.indexOf(',') >= 0)
				{
					clearTextById(R.string.string_prompt_name_error);
					return;
				}
				
				StringSplitter	list1 = new StringSplitter();
				
				StringSplitter	list2 = new StringSplitter();
				
				// An entry is refused when "CodeValueList" already holds one with the same code in
				// field 1 and the same note text in field 2.
				list1.split(getIntent().getStringExtra("CodeValueList"), ",");
				
				for (int i = 0; i < list1.getCount(); ++i)
				{
					String str = list1.getString(i);
					if (str.indexOf('|') >= 0)
					{
						list2.split(str, "\\|");
						
						if (list2.getString(1).equals(codeValue) && list2.getString(2).equals(note))
						{
							clearTextById(R.string.string_prompt_input_existed);
							return;
						}
					}
				}
			
				Intent intent = new Intent();
				intent.putExtra("resultName", strName);
				intent.putExtra("resultValue", codeValue);
				intent.putExtra("resultNote", note);
				// "Position" is echoed back unchanged, or -1 if absent, so the caller can tell
				// which entry was edited.
				intent.putExtra("Position", getIntent().getIntExtra("Position", -1));
				setResult(998, intent);
			}
			finish();
			break;
		}	
	}	

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_qucik_coding_add);

		initViews();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (originalWindowParams != null)
		{
			// Undoes the resize and dim made in applyDialogLayout.
			getWindow().setAttributes(originalWindowParams);
		}		
	}	

	@Override
	public boolean isStandaloneMode()
	{
		return true;
	}
}
