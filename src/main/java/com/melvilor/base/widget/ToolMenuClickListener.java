package com.melvilor.base.widget;

import android.view.View;

/**
 * Click on a tool menu item; functionId is the item's FunctionType id.
 */
public interface ToolMenuClickListener
{
	void onToolMenuClick(View v, int functionId);
}
