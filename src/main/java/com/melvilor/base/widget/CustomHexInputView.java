/*
 * Provides a hexadecimal entry field that is driven by its own keypad of buttons rather than the
 * system keyboard. Button clicks and the Delete key insert text at the cursor or remove the
 * character before it. A TextWatcher then strips spaces and dashes, cuts the text to maxLength,
 * reports the length to InputCallback and regroups the text into blocks of four separated by
 * spaces. getValue reads the text back without the spaces and can insist on an exactly full value.
 */
package com.melvilor.base.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;

import java.lang.reflect.Method;

public class CustomHexInputView extends FrameLayout implements View.OnClickListener {
    private TextView countText;
    private CustomEditText editText;
    /**
     * A value of zero or less means there is no length limit, no counter text and no callbacks.
     */
    private int maxLength = 0;
    /**
     * The constructor applies this initial empty value, and only setHint replaces it afterwards.
     */
    private String hintText = "";
    private InputCallback inputCallback = null;

    /**
     * Both methods are called only when maxLength is above zero. The length passed to them is
     * counted after stripping and truncation.
     */
    public interface InputCallback {
        void onLengthChanged(int length);

        void onFull();
    }

    public CustomHexInputView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomHexInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final View view = LayoutInflater.from(context).inflate(R.layout.layout_hex_input_view, this);
        countText = view.findViewById(R.id.text_count);
        editText = view.findViewById(R.id.edit_reg_input);
        editText.setHint(hintText);
        editText.addTextChangedListener(new TextWatcher() {
            // The watcher rewrites the text itself with clear and append, which calls it again.
            // Setting this flag to false during the rewrite makes those nested calls return at
            // once.
            boolean isSettingText = true;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!isSettingText)
                    return;
                else
                    isSettingText = false;

                // This removes spaces, dashes and the two-character text made of a backslash
                // followed by n, so only the typed characters are regrouped.
                String content = editable.toString().replace(" ", "").trim().replace("-", "").replace("\\n", "");
                // For example, with maxLength 8, the content "123456789" is cut to "12345678".
                if (maxLength > 0) {
                    if (content.length() > maxLength) {
                        content = content.substring(0, maxLength);
                    }

                    countText.setText(content.length() + "/" + maxLength);
                    if (null != inputCallback) {
                        inputCallback.onLengthChanged(content.length());
                        // onFull fires on every edit that leaves the length at the maximum, not
                        // only on the first one.
                        if (content.length() >= maxLength) {
                            inputCallback.onFull();
                        }
                    }
                }

                // A space follows each complete block of four, including the last one. For
                // example, "ABCDEF12" becomes "ABCD EF12 " and "ABCDE" becomes "ABCD E".
                StringBuffer stringBuffer = new StringBuffer();
                int nIndex = 0;
                while (nIndex < content.length()) {
                    stringBuffer.append(content.charAt(nIndex++));
                    if (0 == nIndex % 4)
                        stringBuffer.append(' ');
                }

                // This replaces the whole text, and the nested watcher call it triggers returns
                // early because of the flag.
                editable.clear();
                editable.append(stringBuffer.toString());
                isSettingText = true;
            }
        });

        // maxLength still holds its initial 0 at this point, so the counter starts out empty until
        // setInputThreshold is called.
        if (maxLength > 0) {
            countText.setText(getValue(false).length() + "/" + maxLength);
        } else {
            countText.setText("");
        }

        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Consuming the key-down event keeps the default deletion from also running.
                // Key-up events are not consumed and fall through.
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    deleteChar();
                    return true;
                }
                return false;
            }
        });

        configureSoftInput();

        // onClick inserts each button's tag as text, and btn_hex_f1 is handled as delete instead.
        view.findViewById(R.id.btn_hex_0).setOnClickListener(this);
        view.findViewById(R.id.btn_hex_1).setOnClickListener(this);
        view.findViewById(R.id.btn_hex_2).setOnClickListener(this);
        view.findViewById(R.id.btn_hex_3).setOnClickListener(this);
        view.findViewById(R.id.btn_hex_4).setOnClickListener(this);
        view.findViewById(R.id.btn_hex_5).setOnClickListener(this);
        view.findViewById(R.id.btn_hex_6).setOnClickListener(this);
        view.findViewById(R.id.btn_hex_7).setOnClickListener(this);
        view.findViewById(R.id.btn_hex_8).setOnClickListener(this);
        view.findViewById(R.id.btn_hex_9).setOnClickListener(this);
        view.findViewById(R.id.btn_hex_a).setOnClickListener(this);
        view.findViewById(R.id.btn_hex_b).setOnClickListener(this);
        view.findViewById(R.id.btn_hex_c).setOnClickListener(this);
        view.findViewById(R.id.btn_hex_d).setOnClickListener(this);
        view.findViewById(R.id.btn_hex_e).setOnClickListener(this);
        view.findViewById(R.id.btn_hex_f).setOnClickListener(this);
        view.findViewById(R.id.btn_hex_f1).setOnClickListener(this);
    }

    /**
     * Worked example: with the text "ABCD EF12 " and the cursor at 6, the 'E' is deleted and the
     * watcher regroups the text to "ABCD F12". Because index 4 is then a space, the cursor moves
     * to 4, before the separator.
     */
    private void deleteChar() {
        int nPos = editText.getSelectionStart();
        if (nPos > 0) {
            Editable editable = editText.getText();
            // The delete runs the watcher, so the text read below has already been regrouped.
            editable.delete(nPos - 1, nPos);
            editText.setSelection(nPos - 1);

            if (1 == nPos) {
                editText.setSelection(0);
            } else {
                String content = editText.getText().toString();
                if (content.charAt(nPos - 2) == ' ' || content.charAt(nPos - 2) == '\n') {
                    editText.setSelection(nPos - 2);
                } else {
                    editText.setSelection(nPos - 1);
                }
            }
        }
    }

    /**
     * Worked example: with the text "ABCD " and the cursor at 4, inserting "E" gives "ABCD E"
     * after regrouping. Index 4 is then a space, so the cursor jumps to 6, just after the E.
     */
    private void insertText(CharSequence text) {
        int nPos = editText.getSelectionStart();
        editText.getText().insert(nPos, text);
        String content = editText.getText().toString();

        // When fewer than two characters follow the insertion point, the method returns without
        // moving the cursor. For example, typing "A" into an empty field leaves the cursor
        // wherever the EditText placed it.
        if (nPos + 2 > content.length())
            return;

        if (content.charAt(nPos) == ' ' || content.charAt(nPos) == '\n') {
            editText.setSelection(nPos + 2);
        } else {
            editText.setSelection(nPos + 1);
        }
    }

    /**
     * This keeps the system keyboard from opening so that only the keypad buttons enter text. It
     * requires AppHelper.currentActivity to be non-null on newer platforms.
     */
    private void configureSoftInput() {
        if (android.os.Build.VERSION.SDK_INT <= 10) {
            editText.setInputType(InputType.TYPE_NULL);
        } else {
            AppHelper.currentActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            // setShowSoftInputOnFocus(false) is called through reflection, and if the lookup or
            // call fails, the exception is printed and the field keeps its default keyboard
            // behaviour.
            Class<EditText> cls = EditText.class;
            try {
                Method setShowSoftInputOnFocus = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(editText, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * For example, "ABCD EF12 " gives "ABCDEF12". With filter set and maxLength 10, the same text
     * gives "" because it is not exactly full.
     */
    public String getValue(boolean filter) {
        String text = editText.getText().toString().trim();
        String content = text.replace(" ", "").trim().replace("\\n", "");

        if (filter && maxLength > 0) {
            return (content.length() == maxLength) ? content : "";
        } else {
            return content;
        }
    }

    @Override
    public void onClick(View v) {
        // onClick casts the tag of any other clicked view to CharSequence and inserts it.
        if (v.getId() == R.id.btn_hex_f1) {
            deleteChar();
        } else {
            insertText((CharSequence) v.getTag());
        }
    }

    public void setHint(String text) {
        // A null hint becomes empty, and any other hint is trimmed. The null check on editText
        // covers calls made before the field exists.
        hintText = text != null ? text.trim() : "";
        if (null != editText) {
            editText.setHint(hintText);
        }
    }

    public void setInputCallback(InputCallback callback) {
        inputCallback = callback;
    }

    /**
     * This updates the counter at once, but existing text longer than the new limit is only cut on
     * the next edit.
     */
    public void setInputThreshold(int thesholdValue) {
        maxLength = thesholdValue;

        if (maxLength > 0) {
            countText.setText(getValue(false).length() + "/" + maxLength);
        } else {
            countText.setText("");
        }
    }

    /**
     * The text passes through the watcher, so it is stripped, cut and regrouped like typed input,
     * and the callbacks fire.
     */
    public void setText(String text) {
        editText.setText(text);
    }
}
