/*
 * List view for picking one string from a list of connection entries, with the selection held in
 * an inner adapter. Tapping a row selects it, and tapping the selected row again clears the
 * selection to -1. Each change redraws the rows so the selected one is marked. setValueList
 * replaces the backing list, and the getters read the selection through the adapter, returning -1
 * or an empty string when nothing valid is selected.
 */
package com.melvilor.device.connect;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alpha.surpro.R;

import java.util.ArrayList;

public class CustomConnectListView extends ListView {

    private ConnectListAdapter adapter = null;

    public CustomConnectListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomConnectListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        if (adapter == null) {
            adapter = new ConnectListAdapter(context);
        }

        this.setAdapter(adapter);

        this.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
                // Toggle: for example, tapping row 3 twice leaves index -1, meaning no selection.
                if (adapter.getSelectedIndex() == index) {
                    adapter.setSelectedIndex(-1);
                } else {
                    adapter.setSelectedIndex(index);
                }
            }
        });

        // Starts with an empty list, so nothing shows until setValueList is called.
        adapter.clear();
    }

    public int getSelected() {
        return adapter.getSelectedIndex();
    }

    public String getSelectedLabel() {
        return adapter.getSelectedLabel();
    }

    public String getSelectedValue() {
        return adapter.getSelectedValue();
    }

    public void setSelected(int index) {
        adapter.setSelectedIndex(index);
    }

    public void setValueList(ArrayList<String> arrayList) {
        adapter.setValueList(arrayList);
    }

    class ConnectListAdapter extends BaseAdapter {
        private Context          context       = null;

        /**
         * Optional display text per value; when it is null or empty for a row, the value itself is
         * shown.
         */
        private ArrayList<String> labels = null;
        private ArrayList<String> values        = new ArrayList<String>();

        /**
         * -1 means no selection. It is not reset when the list is replaced, so getSelectedIndex
         * checks it against the current size.
         */
        private int               selectedIndex = -1;

        public ConnectListAdapter(Context context) {
            this.context = context;
        }

        public void clear() {
            if (labels != null) {
                labels.clear();
            }
            values.clear();
            notifyDataSetChanged();
        }

        public int getCount() {
            // setValueList can store null, so an empty count is reported then.
            if (null == values) {
                return 0;
            }
            return values.size();
        }

        public Object getItem(int position) {
            return values.get(position);
        }

        /**
         * Row ids are just positions, so they are not stable across list changes.
         */
        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.layout_bluetooth_item, null);
                }

                TextView label = (TextView) convertView.findViewById(R.id.textView_Value);
                if (labels != null && !labels.get(position).isEmpty()) {
                    label.setText(labels.get(position));
                }
                else {
                    label.setText(values.get(position));
                }

                // Marks the selected row's view so its selected-state styling applies; recycled
                // views are reset here too.
                convertView.setSelected(selectedIndex == position);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return convertView;
        }

        public void setSelectedIndex(int index) {
            selectedIndex = index;
            this.notifyDataSetChanged();
        }

        public int getSelectedIndex() {
            // A stale index past the end reads as no selection: with index 4 and a new list of 3
            // values this returns -1, while the stored index stays 4.
            if (selectedIndex >= values.size()) {
                return -1;
            }

            return selectedIndex;
        }

        public String getSelectedLabel() {
            // setValueList clears the labels, so after it this returns an empty string even when
            // the selection is valid.
            if (getSelectedIndex() >= 0 && labels != null) {
                return labels.get(selectedIndex);
            }

            return "";
        }
        public String getSelectedValue() {
            if (getSelectedIndex() >= 0) {
                return values.get(selectedIndex);
            }

            return "";
        }

        public void setValueList(ArrayList<String> arrayList) {
            // The caller's list is kept by reference, not copied, and any labels are dropped.
            labels = null;
            values = arrayList;

            this.notifyDataSetChanged();
        }
    }

}
