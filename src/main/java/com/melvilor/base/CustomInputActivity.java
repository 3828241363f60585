/*
 * Shows a dialog-style activity that collects typed text, offers a list of choices, or both,
 * depending on the "mode" extra: 0 text only, 1 text plus list, 2 list only, 3 list plus an
 * appended custom entry. InputIntentBuilder puts all settings into Intent extras, and stores
 * callbacks in static maps keyed by a millisecond timestamp that travels in the intent as a flag.
 * onCreate calls initFromIntent, which sizes the window, maps the caller's index through indexList
 * and hands off to setupInputMode to decide which of the OK button, editor, divider and list are
 * visible. Every choice ends in finishWithResult, and onDestroy drops the map entries and restores
 * the window attributes.
 */
package com.melvilor.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.base.widget.CustomEditText;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomInputActivity extends CommonBaseActivity implements View.OnClickListener
{

    /**
     * Receives the outcome: the value is the tapped row's text or the trimmed editor text, and the
     * index is the row position, the matching indexList entry, or -1 when the OK button submits
     * typed text.
     */
    public abstract static class ResultListener implements Serializable
    {
        public abstract void onResult(String value, int index);
    }

    /**
     * Feeds the sort button: getValues lists the sort options shown in a nested list dialog,
     * setSelectedIndex receives the option picked there, and resolveSortValue plus getSortedValues
     * supply the editor text and reordered list used to rebuild this dialog.
     */
    public abstract static class SortProvider implements Serializable
    {

        public abstract ArrayList<String> getValues();

        public abstract ArrayList<String> getSortedValues();

        public abstract String resolveSortValue(String value);
        public abstract void setSelectedIndex(int index);
        public abstract int getSelectedIndex();
    }

    /**
     * Keyed by the timestamp flag that the builder puts in the Intent. An entry lives until
     * the activity that received that flag is destroyed for good (not just recreated).
     */
    private static Map<Long, ResultListener> resultListeners = new HashMap<>();

    /**
     * Same lifetime and keying as resultListeners, but for the sort button's data.
     */
    private static Map<Long, SortProvider> sortProviders = new HashMap<>();


    /**
     * A second registration under an existing flag replaces the earlier listener.
     */
    public static void registerResultListener(long flag, ResultListener listener)
    {
        resultListeners.put(flag, listener);
    }

    public static void registerSortProvider(long flag, SortProvider listener)
    {
        sortProviders.put(flag, listener);
    }

    /**
     * Snapshot of the window attributes taken before setWindowSize changes them; onDestroy writes
     * it back when non-null.
     */
    private WindowManager.LayoutParams windowParams = null;

    /**
     * Overwritten by initFromIntent, which defaults to 0 when the extra is absent. The item click
     * handlers read it to spot the custom row, and SortResultListener passes it back into
     * setupInputMode.
     */
    int mode = 0x02;
    int inputType;

    /**
     * Maps list positions to the indices reported to the caller, so row i reports
     * indexList.get(i). When it is null, or shorter than the list, positions are reported as they
     * are.
     */
    private ArrayList<Integer> indexList = null;

    /**
     * -1 means no ResultListener; the result then goes back through setResult.
     */
    private long listenerFlag = -1;
    private long sortListenerFlag = -1;


    /**
     * With a listener flag the result goes to the registered callback; finish() only requests the
     * close, so onDestroy has not yet removed the entry when it is looked up right after. Without
     * a flag the caller gets result code 998 with "inputValue" and "selectedIndex" extras in
     * onActivityResult.
     */
    private void finishWithResult(String value, int index)
    {
        if (listenerFlag != -1) {
            finish();
            ResultListener resultListener = findResultListener(listenerFlag);
            if (null != resultListener) {
                resultListener.onResult(value, index);
            }
        } else {
            Intent intent = new Intent();
            intent.putExtra("inputValue", value);
            intent.putExtra("selectedIndex", index);
            setResult(998, intent);
            finish();
        }
    }

    /**
     * Scans the keys and compares each unboxed value with the flag; returns null for -1 or for a
     * flag whose entry has already been removed.
     */
    public ResultListener findResultListener(long listenerFlag)
    {
        for (Long id : resultListeners.keySet()) {
            if (listenerFlag == id) {
                return resultListeners.get(id);
            }
        }
        return null;
    }

    /**
     * Breaking straight after remove keeps the loop from touching the key set again after the map
     * changed, which would throw ConcurrentModificationException.
     */
    private void unregisterResultListener(long listenerFlag)
    {
        for (Long id : resultListeners.keySet()) {
            if (listenerFlag == id) {
                resultListeners.remove(id);
                break;
            }
        }
    }

    /**
     * A null result here makes initFromIntent hide the sort button.
     */
    public SortProvider findSortProvider(long listenerFlag)
    {
        for (Long id : sortProviders.keySet()) {
            if (listenerFlag == id) {
                return sortProviders.get(id);
            }
        }
        return null;
    }

    private void unregisterSortProvider(long listenerFlag)
    {
        for (Long id : sortProviders.keySet()) {
            if (listenerFlag == id) {
                sortProviders.remove(id);
                break;
            }
        }
    }

    /**
     * Collects dialog options and turns them into the extras that initFromIntent reads. Defaults
     * are list-only mode 2, plain text input and no callbacks, and show() starts the activity from
     * the stored context.
     */
    static public class InputIntentBuilder
    {
        int mode = 0x02;
        int inputType = InputType.TYPE_CLASS_TEXT;
        long listenerFlag = -1;
        long sortListenerFlag = -1;

        String title = null;
        int selectedIndex = -1;
        String selectedValue = null;

        ArrayList<String> valueList = null;
        ArrayList<Integer> indexList = null;

        Context context;

        public InputIntentBuilder(Context context) {
            this.context = context;
        }

        public InputIntentBuilder selectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
            return this;
        }

        public InputIntentBuilder indexList(ArrayList<Integer> indexList) {
            this.indexList = indexList;
            return this;
        }


        /**
         * Registers the callback at once under the current time in milliseconds; only that number
         * is carried in the intent.
         */
        public InputIntentBuilder listener(ResultListener resultListener) {
            listenerFlag = currentTimeMillis();
            CustomInputActivity.registerResultListener(listenerFlag, resultListener);
            return this;
        }

        public InputIntentBuilder mode(int mode) {
            this.mode = mode;
            return this;
        }


        /**
         * Uses a separate map from listener(), so both flags may hold the same timestamp without
         * clashing.
         */
        public InputIntentBuilder sortListener(SortProvider listener) {
            sortListenerFlag = currentTimeMillis();
            CustomInputActivity.registerSortProvider(sortListenerFlag, listener);
            return this;
        }

        public InputIntentBuilder title(String title)
        {
            this.title = title;
            return this;
        }

        public InputIntentBuilder selectedValue(String selectedValue)
        {
            this.selectedValue = selectedValue;
            return this;
        }

        public InputIntentBuilder valueList(ArrayList<String> valueList)
        {
            this.valueList = valueList;
            return this;
        }

        /**
         * valueList and indexList are added only when non-null, so initFromIntent reads null for
         * them otherwise. The "SelectedValue" key keeps its capital S to match the reader.
         */
        public void show() {
            Intent intent = new Intent();
            intent.putExtra("title", this.title);
            intent.putExtra("mode", this.mode);
            if (null != valueList) {
                intent.putStringArrayListExtra("valueList", this.valueList);
            }
            if (null != this.indexList) {
                intent.putIntegerArrayListExtra("indexList", this.indexList);
            }
            intent.putExtra("inputType", this.inputType);
            intent.putExtra("SelectedValue", this.selectedValue);
            intent.putExtra("selectedIndex", this.selectedIndex);

            intent.putExtra("listener_flag", this.listenerFlag);
            intent.putExtra("sort_change_listener_flag", this.sortListenerFlag);
            intent.setClass(this.context, CustomInputActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * Supplies the flags under which callbacks are registered.
     */
    public static long currentTimeMillis()
    {
        return System.currentTimeMillis();
    }

    /**
     * Must run after setContentView, because it looks up the title, sort button and editor views.
     */
    private void initFromIntent()
    {
        Intent intent = getIntent();

        int mode = intent.getIntExtra("mode", 0);
        int inputType = intent.getIntExtra("inputType", InputType.TYPE_CLASS_TEXT);
        this.inputType = inputType;
        this.mode = mode;
        this.listenerFlag = intent.getLongExtra("listener_flag", -1);
        this.sortListenerFlag = intent.getLongExtra("sort_change_listener_flag", -1);
        String title = intent.getStringExtra("title");
        int selectedIndex = intent.getIntExtra("selectedIndex", -1);
        String inputValue = intent.getStringExtra("SelectedValue");

        ArrayList<String> valueList = intent.getStringArrayListExtra("valueList");

        // The height rule counts only the supplied values; the custom row that mode 3 adds later
        // is not included.
        setWindowSize(valueList == null ? 0 : valueList.size());

        this.indexList = intent.getIntegerArrayListExtra("indexList");
        // Turns a caller index into a list position: with indexList [4, 7, 9] and selectedIndex 7
        // the loop yields 1. If no entry matches, the value stays as given.
        if (null != this.indexList) {
            for (int i = 0; i < indexList.size(); ++i)
                if (selectedIndex == indexList.get(i)) {
                    selectedIndex = i;
                    break;
                }
        }

        // An explicit SelectedValue wins; otherwise the text at the selected position fills the
        // editor and drives highlighting. For example, valueList [A, B, C] with selectedIndex 2
        // gives inputValue C.
        if (null != valueList && selectedIndex >= 0 && selectedIndex < valueList.size() && null == inputValue) {
            inputValue = valueList.get(selectedIndex);
        }

        ArrayList<String> labelList = intent.getStringArrayListExtra("labelList");
        ImageButton buttonSort = (ImageButton) findViewById(R.id.button_Sort);
        CustomEditText editTextValue = (CustomEditText) findViewById(R.id.editText_Value);

        // The button appears only for a registered provider with at least one option; clicking it
        // opens a nested chooser through SortButtonListener.
        SortProvider sortProvider = findSortProvider(this.sortListenerFlag);
        if (null != sortProvider && sortProvider.getValues().size() > 0) {
            buttonSort.setVisibility(View.VISIBLE);
            buttonSort.setOnClickListener(new SortButtonListener(this, sortProvider, editTextValue));
        } else {
            buttonSort.setVisibility(View.GONE);
        }

        // A missing title becomes an empty string before it is shown.
        if (null == title) {
            title = "";
        }

        ((TextView) findViewById(R.id.custom_title_text_title)).setText(title);



        setupInputMode(mode, inputType, inputValue, selectedIndex, valueList);
    }

    /**
     * Also called by SortResultListener after a sort choice, with a reordered list, to rebuild the
     * list in the current mode. A mode outside 0 to 3 matches no case and leaves the layout as
     * inflated.
     */
    final void setupInputMode(int mode, int inputType, String inputValue, int selectedIndex, ArrayList<String> valueList)
    {
        switch (mode) {
            case 0:
                // input
                setOkButtonVisible(true);
                setEditTextValue(true, inputType, inputValue);
                setDividerVisible(false);
                setListItemsWithSelection(false, inputValue, null);
                break;
            case 1:
                // fusion
                setOkButtonVisible(true);
                setEditTextValue(true, inputType, inputValue);
                setDividerVisible(true);
                setListItemsWithSelection(true, inputValue, valueList);
                break;
            case 2:
            case 3:
                // select items.
                if (3 == mode) {
                    // Appends the localized custom label as the last row, changing the list that
                    // was passed in; the click handlers recognise that row as position
                    // items.size() - 1.
                    valueList.add(getString(R.string.string_custom));
                }

                setOkButtonVisible(false);
                setEditTextValue(false, inputType, inputValue);
                setDividerVisible(false);
                setListItemsWithSelection(true, inputValue, valueList);
                // Both branches replace the adapter set just above. A known position highlights by
                // index, and otherwise the row is matched by its text.
                if (selectedIndex >= 0) {
                    setListItems(true, selectedIndex, valueList);
                } else {
                    setListItemsWithSelection(true, inputValue, valueList);
                }
                break;
        }
        // For text-only mode the keyboard is requested 100 ms later, posted on the decor view so
        // that focus and showSoftInput run once the window's views are attached.
        if (0 == mode) {
            getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (null != imm) {
                        findViewById(R.id.editText_Value).requestFocus();
                        imm.showSoftInput(CustomInputActivity.this.findViewById(R.id.editText_Value), 0);
                    }
                }
            }, 100);
        }
    }

    /**
     * Width becomes 80% of the screen and dimming 0.2, and the height is capped at 70% of the
     * screen only when the rows at 49 dp each would be taller. For example, a 1920 px tall screen
     * at density 3 has rows of 147 px and a cap of 1344 px: 10 items need 1470 px, so the height
     * is set to 1344; 9 items need 1323 px, so the height is left alone.
     */
    private void setWindowSize(int itemNumber)
    {
        Display display = getWindowManager().getDefaultDisplay();
        android.view.WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
        windowParams = new WindowManager.LayoutParams();
        windowParams.copyFrom(localLayoutParams);

        double dialogAcutalHeight = display.getHeight() * 0.7;
        if (itemNumber * AppHelper.dpToPx(this, 49) > dialogAcutalHeight) {
            localLayoutParams.height = (int) dialogAcutalHeight;
        }

        localLayoutParams.width = (int) (display.getWidth() * 0.8);
        localLayoutParams.dimAmount = 0.2f;
        getWindow().setAttributes(localLayoutParams);
    }


    /**
     * When shown, the click listener is set again, so the button works even if it was hidden
     * first.
     */
    private void setOkButtonVisible(boolean bVisible)
    {
        View uiView = findViewById(R.id.button_OK);
        if (bVisible) {
            uiView.setVisibility(View.VISIBLE);
            findViewById(R.id.button_OK).setOnClickListener(this);
        } else {
            uiView.setVisibility(View.GONE);
        }
    }


    private void setDividerVisible(boolean bVisible)
    {
        View uiView = findViewById(R.id.text_divider);
        if (bVisible) {
            uiView.setVisibility(View.VISIBLE);
        } else {
            uiView.setVisibility(View.GONE);
        }
    }

    /**
     * Input type, text and cursor are set even when the editor is hidden, so revealing it later
     * for the custom row shows the current value with the cursor at its end.
     */
    private void setEditTextValue(boolean bVisible, int inputType, String inputValue)
    {
        CustomEditText uiView = (CustomEditText) findViewById(R.id.editText_Value);

        uiView.setInputType(inputType);

        if (bVisible) {
            uiView.setVisibility(View.VISIBLE);
            uiView.setText(null != inputValue ? inputValue : "");
            uiView.setSelection(null != inputValue ? inputValue.length() : 0);

        } else {
            uiView.setVisibility(View.GONE);
            uiView.setText(null != inputValue ? inputValue : "");
            uiView.setSelection(null != inputValue ? inputValue.length() : 0);
        }
    }

    /**
     * Highlights the row at index and scrolls to five rows above it, so the highlighted row
     * appears with earlier rows still in view.
     */
    private void setListItems(boolean bVisible, int index, final List<String> items)
    {
        ListView uiView = (ListView) findViewById(R.id.list_items);
        if (bVisible && null != items) {

            uiView.setVisibility(View.VISIBLE);
            final SelectAdapter listViewAdapter = new SelectAdapter(this, (List) items);
            listViewAdapter.setSelectedPosition(index);
            uiView.setAdapter(listViewAdapter);
            uiView.setSelection(index - 5);

            uiView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // In mode 3 the last row is the custom entry, which reveals the editor as in
                    // setListItemsWithSelection. Rows past the end of indexList report their plain
                    // position.
                    if (mode == 3 && position == items.size() - 1) {
                        setOkButtonVisible(true);
                        setVisibilityById(R.id.editText_Value, View.VISIBLE);
                        setDividerVisible(true);
                        listViewAdapter.setSelectedPosition(position);
                    } else if (indexList == null || position >= indexList.size()) {
                        finishWithResult(items.get(position), position);
                    } else {
                        finishWithResult(items.get(position), indexList.get(position));
                    }
                }
            });

        } else {
            uiView.setVisibility(View.GONE);
        }
    }

    /**
     * Finds the highlight by equal text through indexOf, which gives -1 when nothing matches; when
     * inputValue is null no highlight is set and index stays 0.
     */
    private void setListItemsWithSelection(boolean bVisible, String inputValue, final List<String> items)
    {
        ListView uiView = (ListView) findViewById(R.id.list_items);
        if (bVisible && null != items) {

            uiView.setVisibility(View.VISIBLE);
            final SelectAdapter listViewAdapter = new SelectAdapter(this, (List) items);
            int index = 0;
            if (null != inputValue) {
                index = items.indexOf(inputValue);
                listViewAdapter.setSelectedPosition(index);
            }
            uiView.setAdapter(listViewAdapter);
            uiView.setSelection(index - 5);

            uiView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (mode == 3 && position == items.size() - 1) {
                        setOkButtonVisible(true);
                        setVisibilityById(R.id.editText_Value, View.VISIBLE);
                        setDividerVisible(true);
                        listViewAdapter.setSelectedPosition(position);
                    } else {
                        // Reports the caller's index when one is mapped: with indexList [4, 7, 9],
                        // tapping row 1 reports that row's text with index 7.
                        if (indexList == null || position >= indexList.size()) {
                            finishWithResult(items.get(position), position);
                        } else {
                            finishWithResult(items.get(position), indexList.get(position));
                        }
                    }
                }
            });

            // In mode 3, text that matches no option (index -1) counts as a custom value: the
            // custom row is highlighted, the list scrolls near its end and the editor, OK button
            // and divider appear. A matched value clears the editor, so choosing the custom row
            // later starts empty.
            if (3 == mode) {
                if (-1 == index) {
                    listViewAdapter.setSelectedPosition(items.size() - 1);
                    uiView.setSelection(items.size() - 6);
                    setOkButtonVisible(true);
                    setVisibilityById(R.id.editText_Value, View.VISIBLE);
                    setDividerVisible(true);
                } else {
                    setTextById(R.id.editText_Value, "");
                }
            }
        } else {
            uiView.setVisibility(View.GONE);
        }
    }

    /**
     * OK submits the trimmed editor text with index -1, since it does not come from a list row.
     */
    @Override
    public void onClick(View v)
    {

        switch (v.getId()) {

            case R.id.button_OK:
            {
                CustomEditText uiView = (CustomEditText) findViewById(R.id.editText_Value);
                finishWithResult(uiView.getText().toString().trim(), -1);
                break;
            }

        }
    }

    /**
     * The layout must be inflated before initFromIntent looks up its views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_input);

        findViewById(R.id.button_OK).setOnClickListener(this);

        initFromIntent();
    }

    @Override
    protected void onDestroy()
    {
        // Removes the static entries this dialog used. Without this the maps keep the callbacks
        // and everything they reference. They stay while the activity is only recreated (e.g.
        // rotated), because the new instance looks them up again by the same flags.
        if (!isChangingConfigurations()) {
            unregisterResultListener(listenerFlag);
            unregisterSortProvider(sortListenerFlag);
        }
        super.onDestroy();
        // The saved attributes are put back after super.onDestroy, undoing the size and dimming
        // from setWindowSize.
        if (windowParams != null) {
            getWindow().setAttributes(windowParams);
        }
    }

    @Override
    public boolean isStandaloneMode()
    {
        return true;
    }
}
