/*
 * Keeps a raw dialed string in mText and shows it, reformatted through Callee.humanReadable(), in
 * an EditText, with a contact text view beneath that updateLayout(false) hides. Edits come either
 * from addChar and deleteChar or from the EditText's TextWatcher, and both paths end in refresh(),
 * which writes the formatted text back and notifies the ChangeInterface listener. Formatting can
 * insert characters, so cursor and selection positions in the formatted text (mUpdatedNumber) are
 * mapped to indexes in mText by removeFormatting, insert and delete. The resulting index is kept
 * in mCurPosition, and setCursorPosition maps it back after the text changes. The mRefreshing and
 * isChangedByApp flags keep the watcher from reacting to text that refresh() or the keypad methods
 * write themselves.
 */
package cz.dorvezo.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.gui.Activity;
import cz.dorvezo.gui.R;
import cz.dorvezo.libsoftphone.data.Callee;

public class TextWithSwKeyboardLayout extends LinearLayout {
    private static final float HEIGHT_COEFFICIENT = 0.9f;
    private static final float MIN_TEXT_SIZE = 14;

    private String mText;
    private boolean mEditing;
    private AutoAdjustFontTextView mContactTextView;
    private AutoAdjustFontEditText mEditText;
    private final int MAX_LINES;
    private String mContactName;
    /**
     * Formatted text last written to mEditText by refresh(); null until the first refresh, which
     * setEditing(true) in the constructor triggers.
     */
    private String mUpdatedNumber;
    /**
     * True only inside refresh(), so that the watcher's onTextChanged ignores the setText it
     * performs.
     */
    private boolean mRefreshing;
    private ChangeInterface mChangedInterface;
    /**
     * Set by addChar and deleteChar before refresh(); beforeTextChanged then skips its selection
     * mapping, and setCursorPosition clears it.
     */
    private boolean isChangedByApp;
    /**
     * Cursor target as an index into mText, written by insert, delete and deleteCharacter and read
     * by setCursorPosition.
     */
    private int mCurPosition;

    /**
     * ChangedInterface.
     */
    public interface ChangeInterface {
        /**
         * Method which is invoked on change
         * @param editing whether the view is in edit mode
         * @param text dialed number
         * @param area area according to actual area code
         */
        public void changed(boolean editing, String text, String area);
    }

    public TextWithSwKeyboardLayout(Context context) {
        this(context, null);
    }

    /**
     * Public custom constructor for building the class.
     * 
     * @param context The var is host activity
     */
    public TextWithSwKeyboardLayout(final Context context,
            AttributeSet attrs) {
        super(context, attrs);

        this.setOrientation(LinearLayout.VERTICAL);
        TypedArray typedArray =
                context.obtainStyledAttributes(attrs, R.styleable.AutoAdjustFont);
        boolean is_bold = typedArray.getBoolean(R.styleable.AutoAdjustFont_isTextBold, false);
        typedArray.recycle();

        int text_color = context.getResources().getColor(R.color.dialing_text_color);
        // The context must be a cz.dorvezo.gui.Activity; any other context fails this cast.
        final Activity activity = (Activity) context;
        mContactName = "";
        mText = "";

        // Integer arithmetic; a 1280 px screen gives 1280*16/100 = 204, then 204/28 = 7 lines,
        // used by refresh() once the text has shrunk to its minimum size.
        MAX_LINES = (AndroidUtil.getScreenHeight() * 16 / 100) / 28;

        mContactTextView = new AutoAdjustFontTextView(context, null, 0);
        mContactTextView.setGravity(Gravity.CENTER);
        mContactTextView.setTextColor(text_color);
        mContactTextView.setSingleLine();
        mContactTextView.setEllipsize(TextUtils.TruncateAt.END);
        mContactTextView.setTextHeightCoefficient(HEIGHT_COEFFICIENT);
        mContactTextView.setMinTextSize(10.5f);
        activity.setCustomFont(mContactTextView);

        mEditText = new AutoAdjustFontEditText(context, null, 0);
        mEditText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        mEditText.setFocusable(true);
        mEditText.setFocusableInTouchMode(true);
        mEditText.setClickable(true);
        mEditText.setGravity(Gravity.CENTER);
        mEditText.setTextColor(text_color);
        mEditText.setMinTextSize(MIN_TEXT_SIZE);
        mEditText.setTextHeightCoefficient(HEIGHT_COEFFICIENT);
        mEditText.setText(mText);
        mEditText.setPadding(3, 0, 3, 0);
        // The cursor stays hidden until the layout is clicked or the EditText is touched.
        mEditText.setCursorVisible(false);
        if (is_bold)
            mEditText.setTypeface(null, Typeface.BOLD);
        activity.setCustomFont(mEditText);
        mEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                if (mRefreshing) // To prevent recursive loop via refresh()
                    return;
                mEditText.requestLayout();
                // User edits arrive as formatted text, so everything except '+' and digits is
                // stripped; typing 4 into "+420 123" gives mText "+4201234".
                mText = s.toString().replaceAll("[^+0-9]", "");
                refresh();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
                int cur_start_pos = mEditText.getSelectionStart();
                int cur_end_pos = mEditText.getSelectionEnd();

                // For a user edit over a selection, delete() is called for its side effect of
                // setting mCurPosition to the selection start in mText.
                if (!isChangedByApp) {
                    if (cur_start_pos < cur_end_pos) {
                        StringBuffer sb = new StringBuffer(mText);
                        delete(sb, cur_start_pos, cur_end_pos);
                    }
                }
                mEditText.setLongPressed(false);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every text change, including those made by refresh(), drops edit mode without a
                // further refresh, then restores the cursor.
                setEditingInternal(false, false);
                displayContactName(s.toString());

                setCursorPosition();
            }
        });

        // Forcing mEditing to true makes the next call differ from it, so setEditingInternal does
        // its focus, selection and keyboard work instead of returning early.
        mEditing = true;
        setEditingInternal(false, false);
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditText.setCursorVisible(true);
                mEditText.requestLayout();
                setEditing(true);
            }
        });
        this.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                setEditing(true);
                return mEditText.performLongClick();
            }
        });
        mChangedInterface = null;
        mEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus leaves edit mode, and setEditing triggers a refresh.
                if (!hasFocus) {
                    setEditing(false);
                }
            }
        });
        mEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The EditText still handles the touch itself; the listener then shows the cursor,
                // hides any soft input method and returns true to consume the event.
                v.onTouchEvent(event);
                mEditText.setCursorVisible(true);
                InputMethodManager imm = (InputMethodManager)v.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null)
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return true;
            }
        });
        // Added in this order, the edit text sits above the contact view in the vertical layout.
        addView(mEditText);
        addView(mContactTextView);

        // This is the transition that runs the first refresh(); updateLayout(false) then hides the
        // contact view.
        setEditing(true);
        updateLayout(false);
    }

    /**
     * Gets dialed text.
     * @return dialed text
     */
    public String getText() {
        // In edit mode the visible text is the source, so ',', '#' and '*' that addChar accepted
        // are dropped here.
        if (mEditing) {
            mText = mEditText.getText().toString().replaceAll("[^+0-9]", "");
        }
        return mText;
    }

    /**
     * Sets dialed text.
     * @param text text to set
     */
    public void setText(String text) {
        mText = text.replaceAll("[^+0-9]", "");
        mEditText.setText(mText);
        // mEditText.setText above has already driven refresh() through the watcher, so this call
        // returns early when the formatted text has not changed.
        refresh();
        displayContactName(mText);
    }

    /**
     * Link which is invoked after changing screen edit state.
     * 
     * @param editing is text in text edit state
     */
    public void setEditing(boolean editing) {
        setEditingInternal(editing, true);
    }

    private void setEditingInternal(boolean editing, boolean resize) {
        // Repeated calls with the same mode do nothing, so refresh() only runs on a real
        // transition with resize set.
        if (editing == mEditing) {
            return;
        }
        mEditText.requestFocus();
        mEditText.setSelection(mText.length());
        InputMethodManager imm =
                (InputMethodManager) getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);

        mEditing = editing;
        if (resize) {
            refresh();
        }
    }

    /** @param c - add character to currently dialed number */
    public void addChar(char c) {
        setEditingInternal(false, false);

        // c must be one of + , # * 0-9
        if (c == '+' || c == ',' || c == '#' || c == '*' || (c >= '0' && c <= '9')) {
            mText = addCharacter(c);
        }
        isChangedByApp = true;
        refresh();
    }

    private void setCursorPosition() {
        String new_string;
        // A positive mCurPosition is mapped to the formatted text; zero instead records the
        // EditText's own selection start.
        if (mCurPosition > 0) {
            mCurPosition = Math.min(mCurPosition, mText.length());
            new_string = mText.substring(0, mCurPosition);
            int first_node = mCurPosition;
            int last_node = mCurPosition;

            // Walks the formatted text: a character found anywhere in the raw prefix uses up one
            // raw position, and any other character pushes the target one place right. With mText
            // "420123", mCurPosition 4 and formatted "420 123", the space moves it to 5, just
            // after "420 1".
            for (int i = 0; i < mUpdatedNumber.length(); i++) {
                if (first_node <= 0) {
                    break;
                }
                String s_i = String.valueOf(mUpdatedNumber.charAt(i));
                if (new_string.contains(s_i)) {
                    first_node--;
                } else {
                    last_node++;
                }
            }
            mEditText.setSelection(last_node);
        } else {
            mCurPosition = mEditText.getSelectionStart();
            mEditText.setSelection(mCurPosition);
        }
        isChangedByApp = false;
    }

    /**
     * Add a character at the current cursor position of EditText,
     * replacing the selected text if any.
     * 
     * @param c
     *            character to add
     * @return the new unformatted text
     */
    private String addCharacter(char c) {

        int cur_start_pos = mEditText.getSelectionStart();
        int cur_end_pos = mEditText.getSelectionEnd();
        StringBuffer sb = new StringBuffer(mText);
        // The cases are: replace a selection, prepend at 0, append when the cursor is at the end
        // of the formatted text, use the index directly when no formatting was added, or otherwise
        // map the prefix into mText.
        if (cur_start_pos < cur_end_pos) {
            int delete_pos = delete(sb, cur_start_pos, cur_end_pos);
            insert(sb, delete_pos, c).toString();
        } else if (cur_start_pos == 0) {
            insert(sb, 0, c).toString();
        } else if (cur_start_pos == mUpdatedNumber.length()) {
            cur_start_pos = mText.length();
            insert(sb, cur_start_pos, c).toString();
        } else if (mUpdatedNumber.length() == mText.length()) {
            insert(sb, cur_start_pos, c).toString();
        } else {
            // With formatted "420 123" and the cursor at 5, the prefix "420 1" becomes "4201",
            // found at 0, so c is inserted at raw index 4.
            String sub_scring =
                    removeFormatting(mUpdatedNumber.substring(0, cur_start_pos));
            int index = mText.indexOf(sub_scring);
            insert(sb, index + sub_scring.length(), c);
        }

        return sb.toString();
    }

    /**
     * Keeps each character that occurs anywhere in mText, so formatting characters are dropped
     * only when mText does not contain them.
     */
    private String removeFormatting(String newString) {
        StringBuffer new_sb = new StringBuffer();
        char[] c = newString.toCharArray();

        for (Character char1 : c) {
            if (mText.contains(char1.toString()))
                new_sb.append(char1);
        }
        return new_sb.toString();
    }

    private StringBuffer insert(StringBuffer sb, int mCurPosition,
            char valueOf) {
        // The parameter shadows the field; the field is set to the index just after the inserted
        // character.
        this.mCurPosition = mCurPosition + 1;
        return sb.insert(mCurPosition, valueOf);
    }

    /**
     * Maps the selection [start, end) of the formatted text onto mText. For formatted "420 123"
     * and selection 2..5, start_string is "42" and end_string is "01", found at 2, so mText
     * "420123" becomes "4223" and mCurPosition becomes 2.
     */
    private int delete(StringBuffer sb, int start, int end) {
        String start_string =
                removeFormatting(mUpdatedNumber.substring(0, start)).trim();
        String end_string =
                removeFormatting(mUpdatedNumber.substring(start, end)).trim();
        int start_pos = mText.indexOf(end_string, start_string.length());
        int end_pos = end_string.length() + start_pos;
        sb.delete(start_pos, end_pos);
        mCurPosition = start_pos;
        return start_pos;
    }

    /** Backspace deleting one character */
    public void deleteChar() {
        // Unlike addChar, this leaves edit mode with a refresh; an empty mText returns before
        // anything is marked.
        setEditing(false);
        if (mText.length() == 0) {
            return;
        }
        isChangedByApp = true;
        mText = deleteCharacter();
        refresh();
        displayContactName(mText);

    }

    /**
     * Delete selected text or single character before cursor.
     * 
     * @return String new string after deleting selected text or character
     */
    private String deleteCharacter() {
        int cur_start_pos = mEditText.getSelectionStart();
        int cur_end_pos = mEditText.getSelectionEnd();

        // With the cursor at the very start there is nothing before it, so nothing is deleted.
        if (cur_end_pos == 0) {
            mCurPosition = 0;
            return mText;
        }

        StringBuffer sb = new StringBuffer(mText);
        if (cur_start_pos < cur_end_pos) {
            delete(sb, cur_start_pos, cur_end_pos);
            return sb.toString();
        } else if (mUpdatedNumber.length() == mText.length()) {
            mCurPosition = cur_start_pos - 1;
            //Delete character before cursor from mText
            sb.delete(mCurPosition, cur_start_pos);
            return sb.toString();
        } else {
            // Deletes the last raw character of the mapped prefix; with formatted "420 123" and
            // the cursor at 4, the prefix "420 " maps to "420", so the '0' is removed.
            String sub_scring =
                    removeFormatting(mUpdatedNumber.substring(0, cur_start_pos));
            int index = mText.indexOf(sub_scring) + sub_scring.length();
            mCurPosition = index - 1;
            //Delete character from mText
            sb.delete(mCurPosition, index);
            return sb.toString();
        }
    }

    /**
     * Updates layout params of the edit text and the contact view.
     * 
     * @param state whether the contact view is shown under the edit text
     */
    private void updateLayout(boolean state) {
        LayoutParams contact_param = null;
        LayoutParams edit_param = null;
        // Splits the current measured height, which is 0 before the first measure; 90 px gives 60
        // for the edit text and 30 for the contact view.
        if (state) {
            int measured_height = this.getMeasuredHeight();
            edit_param =
                    new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                            measured_height * 2 / 3);
            contact_param =
                    new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                            measured_height / 3);
        } else {
            edit_param =
                    new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                            LayoutParams.FILL_PARENT);
        }
        int default_offset = 3;

        edit_param.rightMargin = default_offset;
        edit_param.leftMargin = default_offset;

        mEditText.setLayoutParams(edit_param);

        if (contact_param != null) {
            mContactTextView.setLayoutParams(contact_param);
            mContactTextView.setVisibility(VISIBLE);
        } else {
            mContactTextView.setVisibility(GONE);
        }
    }

    /**
     * Reformats the dialed number and notifies the change listener.
     */
    public void refresh() {
        try {
            // Cleared in the finally block, so the early return and any exception also reset it.
            mRefreshing = true;

            Callee c = new Callee(mText);
            Callee.Area area = c.getArea();
            String country = null;
            if (area != null)
                country =
                        (area.alpha3 != null ? area.alpha3
                                : null);

            // When the formatted text is unchanged, the listener and the line settings are skipped
            // as well.
            if (c.humanReadable().equals(mUpdatedNumber)) {
                return; // no change
            }

            mUpdatedNumber = c.humanReadable();
            // Runs the watcher, whose afterTextChanged leaves edit mode and repositions the cursor
            // before the listener below is called.
            mEditText.setText(mUpdatedNumber);

            if (mChangedInterface != null) {
                mChangedInterface.changed(mEditing, mText, country);
            }

            // Once the auto-sizing text has reached its minimum size, wrapping is allowed up to
            // MAX_LINES; otherwise the text stays on one line.
            if (mEditText.getTextSize() <= mEditText.getMinTextSize()) {
                mEditText.setSingleLine(false);
                mEditText.setMaxLines(MAX_LINES);
            } else {
                mEditText.setSingleLine(true);
            }
            requestLayout();
        } finally {
            mRefreshing = false;
        }
    }

    /**
     * Sets listener which is invoked after changing screen content.
     * @param listener A listener
     */
    public void setChangeListener(ChangeInterface listener) {
        mChangedInterface = listener;
    }

    /**
     * Hook for displaying a contact name; does nothing.
     * @param contactName contact name to display
     */
    public void displayContactName(String contactName) {
    }

    /**
     * @return EditText, field with dialed callee.
     */
    public EditText getEditText() {
        return mEditText;
    }

    /**
     * Sets color of the text in the dialer.
     * @param color text color to use
     */
    public void setTextColor(int color) {
        // Both views are created in the constructor; the null checks only matter if this runs
        // before they exist.
        if (mEditText != null)
            mEditText.setTextColor(color);
        if (mContactTextView != null)
            mContactTextView.setTextColor(color);
    }
}
