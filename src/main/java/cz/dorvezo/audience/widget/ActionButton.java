/*
 * A RelativeLayout compound view that inflates action_view and shows a main label, an optional
 * second line of text, an icon and an optional menu image. The constructor finds the child views
 * and then calls init, which applies the XML attributes through the same public setters that
 * callers use later. setActionExtraTextVisibility rebuilds the label's layout: the label is
 * centered vertically when the second line is hidden or empty, and otherwise sits under a top
 * margin with the second line below it. The inner Theme class sets the icon from a
 * theme_actionImage attribute whenever theming runs.
 */
package cz.dorvezo.audience.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cz.dorvezo.audience.AudienceApplication;
import cz.dorvezo.gui.audience.R;
import cz.dorvezo.gui.theme.android.view.ViewTheme;

public class ActionButton extends RelativeLayout {

    /**
     * Kept for resource lookups in setActionExtraTextVisibility.
     */
    private Context mContext;
    private TextView mActionTextView;
    private TextView mActionExtraInfoView;
    private ImageView mActionIcon;
    private ImageView mButtonMenu;

    private String mActionText;
    private String mActionExtraText;
    private boolean mIsExtraViewVisible;
    private boolean mIsActionTextBold;
    private int mActionTextColor;
    private int mActionExtraTextColor;
    private boolean mShowMenubutton = false;

    private AudienceApplication mAudienceApplication;

    public ActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        // The cast needs the application object to be an AudienceApplication, or construction
        // fails with a ClassCastException.
        mAudienceApplication = (AudienceApplication) context.getApplicationContext();

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.action_view, this);

        mActionTextView = (TextView) findViewById(R.id.action_text);
        mActionExtraInfoView = (TextView) findViewById(R.id.action_extra_text);
        mActionIcon = (ImageView) findViewById(R.id.action_icon);
        mButtonMenu = (ImageView) findViewById(R.id.stream_menu_btn);

        // init must run after the findViewById calls, because every setter it uses writes into
        // these child views.
        init(attrs);
    }

    private void init(AttributeSet attrs) {

        TypedArray arr = getContext().obtainStyledAttributes(attrs,
                R.styleable.ActionButton);
        mActionText = arr.getString(R.styleable.ActionButton_actionText);
        mActionExtraText = arr.getString(R.styleable.ActionButton_actionExtraText);
        mIsExtraViewVisible = arr.getBoolean(R.styleable.ActionButton_actionExtraTextVisibility, false);
        mIsActionTextBold = arr.getBoolean(R.styleable.ActionButton_actionTextBold, false);
        // If the XML gives no colour, the shared stream_child_message_text_color resource is used,
        // and the same default applies to the extra text colour.
        mActionTextColor = arr.getColor(R.styleable.ActionButton_actionTextColor,
                getResources().getColor(R.color.stream_child_message_text_color));
        mActionExtraTextColor = arr.getColor(R.styleable.ActionButton_actionExtraTextColor,
                getResources().getColor(R.color.stream_child_message_text_color));

        setActionText(mActionText);
        setActionTextColor(mActionTextColor);
        // Bold is applied only when the attribute is true; when it is false the typeface from the
        // layout is left unchanged.
        if (mIsActionTextBold) {
            mActionTextView.setTypeface(mActionTextView.getTypeface(), Typeface.BOLD);
            mAudienceApplication.setCustomFont(mActionTextView);
        }
        if (mIsExtraViewVisible) {
            // The extra text is set before visibility is applied. The layout choice therefore sees
            // mActionExtraText, not the text the view held from the layout.
            setActionExtraText(mActionExtraText);
            setActionExtraTextVisibility(View.VISIBLE);
            setActionExtraTextColor(mActionExtraTextColor);
        } else {
            // In the hidden case neither the extra text nor its colour is applied, and the main
            // label is centered vertically.
            setActionExtraTextVisibility(View.GONE);
        }

        // Every value from arr has already been read at this point; the menu attribute is read
        // through a separate TypedArray below.
        arr.recycle();

        // The menu image is loaded whether or not it ends up visible.
        mButtonMenu.setImageDrawable(Theme.loadDrawable("theme:call_button_menu.png"));
        // This array holds a single attribute, so index 0 is show_menu_button.
        TypedArray menuArr = getContext().obtainStyledAttributes(attrs, new int[] {R.attr.show_menu_button});
        mShowMenubutton = menuArr.getBoolean(0, false);
        menuArr.recycle();
        // mShowMenubutton comes from show_menu_button and defaults to false, which hides the
        // menu image.
        if (mShowMenubutton) {
            mButtonMenu.setVisibility(View.VISIBLE);
        } else {
            mButtonMenu.setVisibility(View.GONE);
        }
    }

    public void setActionText(String string) {
        mActionTextView.setText(string);
    }

    public void setActionExtraText(String string) {
        mActionExtraInfoView.setText(string);
    }

    public void setActionTextColor(int color) {
        mActionTextView.setTextColor(color);
    }

    /**
     * The true branch matches the bold handling in init; the false branch builds a NORMAL typeface
     * from the current one.
     */
    public void setActionTextBold(boolean isBold) {
        if (isBold) {
            mActionTextView.setTypeface(mActionTextView.getTypeface(), Typeface.BOLD);
            mAudienceApplication.setCustomFont(mActionTextView);
        } else {
            mActionTextView.setTypeface(Typeface.create(mActionTextView.getTypeface(), Typeface.NORMAL));
        }
    }

    public void setActionExtraTextColor(int color) {
        mActionExtraInfoView.setTextColor(color);
    }

    public void setActionIcon(Drawable drawable) {
        mActionIcon.setImageDrawable(drawable);
    }

    /**
     * Example: VISIBLE with empty extra text takes the same centered branch as GONE. Each call
     * starts the main label from new params, so rules set by earlier calls are dropped.
     */
    public void setActionExtraTextVisibility(int visibility) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mActionExtraInfoView.setVisibility(visibility);
        if (visibility == View.GONE || TextUtils.isEmpty(mActionExtraInfoView.getText())) {
            params.addRule(CENTER_VERTICAL);
        } else {
            // getDimension returns a float in pixels, and the cast truncates it.
            params.topMargin = (int) mContext.getResources().getDimension(R.dimen.action_button_top_margin);
            // Copies the extra view's current params and anchors it below the main label,
            // left-aligned with it. In the centered branch the extra view's params are left as
            // they were.
            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(mActionExtraInfoView.getLayoutParams());
            params1.addRule(RelativeLayout.BELOW, R.id.action_text);
            params1.addRule(RelativeLayout.ALIGN_LEFT, R.id.action_text);
            mActionExtraInfoView.setLayoutParams(params1);
        }

        // Horizontal centering is added in both branches.
        params.addRule(CENTER_HORIZONTAL);
        mActionTextView.setLayoutParams(params);
    }

    /**
     * Inner theme hook: the constructor reads the icon path from the view's attributes, and theme
     * applies it.
     */
    public class Theme extends ViewTheme{
        public String mActionImage;

        public Theme(AttributeSet attrs) {
            super(ActionButton.this, attrs);

            int attributes[] = {R.attr.theme_actionImage, R.attr.show_menu_button};
            final TypedArray typed = ActionButton.this.getContext().obtainStyledAttributes(attrs, attributes);
            // A null result means the attribute was absent; theme then leaves the icon untouched.
            mActionImage = typed.getString(0);
            typed.recycle();
        }

        /**
         * Base theming runs first, then the icon is set only when an image path was given.
         */
        @Override
        public void theme(boolean complete) {
            super.theme(complete);
            if (mActionImage != null)
                setActionIcon(loadDrawable(mActionImage));
        }
    }

}
