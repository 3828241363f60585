/*
 * Keeps parallel lists of names and labels and shows the entries whose name or label contains the
 * typed text, highlighting the first hit with a red font tag. setData must run before applyFilter,
 * because applyFilter reads both lists and writes matchIndexes. applyFilter rebuilds the filtered
 * rows and records where each row came from in matchIndexes. getView renders each row's
 * highlighted text through Html.fromHtml. getName uses the recorded index to return the plain
 * source name for a row.
 */
package com.melvilor.base.widget;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alpha.surpro.R;

import java.util.ArrayList;
import java.util.List;

public class CodeSearchAdapter extends BaseListAdapter implements SearchFilter
{
    /**
     * Parallel lists: index i of names and labels is the same entry, and applyFilter reads
     * labels.get(i) for each name index, so labels must be at least as long as names.
     */
    private List<String>	names = null;
    private List<String> labels = null;

    // 实际后来被过滤的数据源
    private List<Item> filteredItems;
    
    /**
     * Maps each filtered row to its index in names; setData sizes it to names.size(), and no more
     * rows than that can match.
     */
    private int[] matchIndexes;
    
    private Context 			context = null;
    
    public CodeSearchAdapter(Context context)
    {
        this.context = context;
        filteredItems = new ArrayList<>();
    }
    
    @Override
    public String getName(int position)
    {
        // Returns the unhighlighted source name, not the tagged copy held in the filtered item.
        return names.get(matchIndexes[position]);
    }

    public void setData(List<String> names, List<String> labels)
    {
        this.names = names;
        this.labels = labels;
        matchIndexes = new int[names.size()];
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return filteredItems == null ? 0 : filteredItems.size();
    }

    @Override
    public Object getItem(int position)
    {
        return filteredItems != null && filteredItems.get(position) != null ? filteredItems.get(position) : "";
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    class ViewHolder
    {
        TextView        nameView;
        TextView        labelView;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;

        if (convertView == null)
        {

            convertView = LayoutInflater.from(context).inflate(R.layout.layout_select_code_item, null);

            holder = new ViewHolder();

            holder.nameView = (TextView) convertView.findViewById(R.id.textView_Name);
            holder.labelView = (TextView) convertView.findViewById(R.id.textView_Label);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        Item item = (Item) getItem(position);

        holder.nameView.setText(Html.fromHtml(item.name));
        holder.labelView.setText(Html.fromHtml(item.label));

        return convertView;
    }

    public SearchFilter getFilter()
    {
        return this;
    }

    @Override
    public boolean applyFilter(String filterString)
    {
        // Clearing first means an empty or null filter leaves no rows, and the method then returns
        // true.
        filteredItems.clear();

        if (!TextUtils.isEmpty(filterString))
        {
            try
            {
                StringBuilder regularStringBuilder = new StringBuilder();
                // filterString goes in as a regular expression, not literal text, so characters
                // such as . or * keep their regex meaning; a pattern that fails to compile throws
                // on the first matches call, and the catch leaves the list empty.
                regularStringBuilder.append("[^\\s]*");
                regularStringBuilder.append(filterString);
                regularStringBuilder.append("[^\\s]*");

                for(int i = 0; i < names.size(); ++i)
                {
                    // Whitespace runs become |, so the test string has no whitespace and the
                    // pattern becomes a contains test: "AB 12" becomes "AB|12", which matches "B"
                    // or "12" but not "B 1". The name is tested first; the label is tested only
                    // when the name misses.
                    if (names.get(i).replaceAll("\\s+", "|").matches(regularStringBuilder.toString()))
                    {
                        // Written at the index the new row is about to take, which keeps
                        // matchIndexes aligned with filteredItems.
                        matchIndexes[filteredItems.size()] = i;

                        Item item = new Item();
                        // Only the first occurrence is wrapped, and replaceFirst also reads
                        // filterString as a regex.
                        item.name = names.get(i).replaceFirst(filterString, "<font color=\"#aa0000\">" + filterString + "</font>");
                        item.label = labels.get(i);
                        filteredItems.add(item);
                    }
                    else if (labels.get(i).replaceAll("\\s+", "|").matches(regularStringBuilder.toString()))
                    {
                        matchIndexes[filteredItems.size()] = i;

                        Item item = new Item();
                        item.name = names.get(i);
                        item.label = labels.get(i).replaceFirst(filterString, "<font color=\"#aa0000\">" + filterString + "</font>");
                        filteredItems.add(item);
                    }
                }
            }
            catch(Exception e)
            {
            }
        }
        notifyDataSetChanged();

        // Returns true when nothing matched.
        return filteredItems.size() > 0 ? false : true;
    }

    private class Item
    {
        String   name = "";
        String   label = "";
    }
}
