package cz.dorvezo.module.settings.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.dorvezo.components.AutoAdjustFontTextView;
import cz.dorvezo.gui.Activity;
import cz.dorvezo.module.settings.ui.components.FormTextView;
import cz.dorvezo.util.Color;
import cz.dorvezo.util.TextUtil;
import cz.dorvezo.util.Util;

/**
 * This class is responsible for creating controls, which rendering is similar on different screens.
 */
public final class ControlFactory {
    private Context mContext;
    private Activity mActivity;

    public static final int SEPARATOR_COLOR = 0xffa0a0a0;
    public static final int BG_COLOR = 0xffffffff;
    /**
     * Not final. Views and gradients read this colour when they are created, so a change affects
     * only controls made afterwards.
     */
    public static int TEXT_TITLE_COLOR = 0xff0000ff;
    public static final int TEXT_COLOR = 0xff000000;
    public static final int TEXT_FOOTER_COLOR = 0xffff0000;
    /**
     * These sizes are computed once, when the class is first loaded. For example, a SCREEN_HEIGHT
     * of 1920 gives a title size of 96 px, and later screen changes do not update it.
     */
    public static final int TEXT_TITLE_SIZE = Activity.SCREEN_HEIGHT / 20;
    public static final int TEXT_SUBTITLE_SIZE = TextUtil.getLargeSize();
    public static final int TEXT_SMALL_SIZE = TextUtil.getSmallSize();
    public static final int TEXT_MEDIUM_SIZE = TextUtil.getMediumSize();
    public static final int TEXT_LARGE_SIZE = TextUtil.getLargeSize();

    /**
     * The context must be a cz.dorvezo.gui.Activity, or the cast throws. The factory needs that
     * Activity to apply the custom font.
     */
    ControlFactory(Context context) {
        mContext = context;
        mActivity = (Activity) context;
    }

    /**
     * Creates an invisible horizontal separator.
     *
     * @return The view.
     */
    public final View createSeparatorView() {
        // The no-argument form always gives the invisible separator.
        return createSeparatorView(true);
    }

    /**
     * Creates grey horizontal separator.
     *
     * @param isInvisibleSeparator If true it does not have color.
     * @return The view.
     */
    public View createSeparatorView(boolean isInvisibleSeparator) {
        View view = new View(mContext);

        if (!isInvisibleSeparator) {
            view.setBackgroundColor(SEPARATOR_COLOR);
        }

        // The separator is 1 px high and fills the width. It has SCREEN_HEIGHT / 50 of space above
        // and below, for example 38 px each at a height of 1920.
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 1);
        params2.setMargins(0, Activity.SCREEN_HEIGHT / 50, 0, Activity.SCREEN_HEIGHT / 50);
        view.setLayoutParams(params2);
        return view;
    }

    /**
     * Creates header group.
     *
     * @return The view.
     */
    @TargetApi(14)
    public View createGroupTitle(String text, boolean isEmpty) {
        int margin = Activity.SCREEN_HEIGHT / 50;

        LinearLayout mainLayout = new LinearLayout(mContext);
        if (!TextUtils.isEmpty(text)) {
            TextView title = new TextView(mContext);
            title.setText(text);
            title.setTextColor(TEXT_TITLE_COLOR);
            title.setGravity(Gravity.CENTER_VERTICAL);
            title.setSingleLine();
            title.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_MEDIUM_SIZE);
            mActivity.setCustomFont(title);
            // setAllCaps exists only from API 14. On older devices the title shows with its
            // original case.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                title.setAllCaps(true);
            }



            mainLayout.setOrientation(LinearLayout.VERTICAL);

            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, TEXT_SUBTITLE_SIZE * 2);
            params1.setMargins(margin, margin, 0, 0);
            mainLayout.addView(title, params1);

            // The underline height is SCREEN_HEIGHT / 240, for example 8 px at 1920.
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, Activity.SCREEN_HEIGHT / 240);
            params2.setMargins(0, 0, 0, margin);
            mainLayout.addView(createTitleSeparatorView(), params2);
        }
        else {
            if (!isEmpty) {
                mainLayout.addView(createSeparatorView());
            }
        }

        return mainLayout;
    }

    /**
     * Creates a separator for group header.
     *
     * @return The view.
     */
    public View createTitleSeparatorView() {
        // With BOTTOM_TOP, the first colour sits at the bottom and the second at the top.
        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] { Color.makeColorLighter(TEXT_TITLE_COLOR, 10), Color.makeColorDarker(TEXT_TITLE_COLOR, 10) });

        // The view has no layout params of its own. Callers must pass a height when adding it, or
        // it takes no visible space.
        View separator = new View(mContext);
        Util.setBackgroundDrawable(separator, gradient);

        return separator;
    }

    /**
     * Creates the page header with a gradient separator at the bottom. This header takes vertical space.
     *
     * @param headerText The text of the header.
     * @param controlView The control view is added to the header line (Optional).
     * @return The header.
     */
    public View createPageTitleView(final String headerText, final View controlView) {
        AutoAdjustFontTextView title = new AutoAdjustFontTextView(mContext);
        title.setText(headerText);
        title.setGravity(Gravity.CENTER_VERTICAL);
        title.setTextColor(TEXT_TITLE_COLOR);
        title.setSingleLine();
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_TITLE_SIZE);
        title.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        mActivity.setCustomFont(title);

        LinearLayout parent = new LinearLayout(mContext);
        parent.setOrientation(LinearLayout.VERTICAL);

        // The row is 2.5 times the subtitle size. Multiplying before dividing keeps integer
        // precision, for example 30 * 5 / 2 = 75.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, TEXT_SUBTITLE_SIZE * 5 / 2);
        params.setMargins(Activity.SCREEN_WIDTH / 20, 0, Activity.SCREEN_WIDTH / 20, 0);
        params.gravity = Gravity.CENTER_VERTICAL;

        if (controlView != null) {
            LinearLayout linearLayout = new LinearLayout(mContext);
            linearLayout.setGravity(Gravity.CENTER_VERTICAL);
            // Width 0 with weight 1 lets the title take whatever space controlView leaves over.
            linearLayout.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            linearLayout.addView(controlView);
            // The 5 is raw pixels and does not scale with screen density.
            linearLayout.setPadding(0, 5, 0, 5);

            parent.addView(linearLayout, params);
        }
        else {
            parent.addView(title, params);
        }

        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, Activity.SCREEN_HEIGHT / 200);
        params2.setMargins(0, 0, 0, Activity.SCREEN_HEIGHT / 50);
        parent.addView(createTitleSeparatorView(), params2);

        return parent;
    }

    /**
     * Creates the title of the row control. It can be title of edit text (form) or something else.
     *
     * @param text The title.
     * @return Text view representing the title.
     */
    public TextView createRowTitleView(String text, LinearLayout.LayoutParams params) {
        AutoAdjustFontTextView title = new AutoAdjustFontTextView(mContext);
        title.setLayoutParams(params);
        title.setTextColor(TEXT_COLOR);
        // This is only an upper bound. The auto-adjusting view may shrink the text to fit.
        title.setMaxTextSize(TEXT_MEDIUM_SIZE);
        title.setText(text);
        title.setSingleLine();
        title.setGravity(Gravity.CENTER_VERTICAL);
        mActivity.setCustomFont(title);
        return title;
    }

    /**
     * Creates the title of the row control. It can be title of edit text (form) or something else.
     *
     * @param text The title.
     * @return Text view representing the title.
     */
    public TextView createRowTitleView(String text) {
        return createRowTitleView(text, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, TEXT_SUBTITLE_SIZE * 2));
    }

    /**
     * Creates a footer for controls.
     *
     * @param text The footer text.
     * @return The footer.
     */
    public TextView createTextViewFooter(String text) {
        TextView footerView = new FormTextView(mContext);
        footerView.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
        footerView.setTextColor(TEXT_FOOTER_COLOR);
        // A null or empty text becomes "", so the footer still exists but shows nothing.
        footerView.setText(TextUtils.isEmpty(text) ? "" : text);
        mActivity.setCustomFont(footerView);

        return footerView;
    }

    /**
     * Creates a footer for controls.
     *
     * @param text The footer text.
     * @return The footer.
     */
    public LinearLayout createTextFooter(String text) {
        // An empty text gives an empty layout rather than null, so callers can always add the
        // result.
        LinearLayout mainLayout = new LinearLayout(mContext);
        if(!TextUtils.isEmpty(text)) {
            mainLayout.setOrientation(LinearLayout.VERTICAL);

            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The footer is indented by SCREEN_WIDTH / 32 from the left.
            params1.setMargins(Activity.SCREEN_WIDTH / 32, 0, 0, 0);
            mainLayout.addView(createTextViewFooter(text), params1);
        }

        return mainLayout;
    }
}
