package com.melvilor.base.widget;

import android.widget.BaseAdapter;

/**
 * List adapter whose rows are picked by their name.
 */
public abstract class BaseListAdapter extends BaseAdapter
{
    public abstract String getName(int position);
}
