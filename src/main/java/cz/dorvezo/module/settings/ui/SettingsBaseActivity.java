/*
 * Lays out a settings screen in onCreate: a white vertical container holding a fixed title bar, an
 * optional page title taken from the launching intent, and the subclass's main view after padding
 * and decoration. Subclasses supply content through createMainView and may replace createTitleView
 * or decorateMainView. The setContentView overloads are closed off, so the container built here
 * stays the only content. Helper methods build list rows: createChildRow can wrap a row so it
 * highlights while touched, and createToggleSwitchRow pairs a label with a switch. The back key
 * and the title bar's menu button both end in saveAndClose.
 */
package cz.dorvezo.module.settings.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cz.dorvezo.gui.Activity;
import cz.dorvezo.gui.Application;
import cz.dorvezo.gui.R;
import cz.dorvezo.gui.theme.Theme;
import cz.dorvezo.util.Translator;

import java.util.Stack;

public abstract class SettingsBaseActivity extends Activity {

    /**
     * Created at field initialization with a reference to this activity, so it is ready before
     * onCreate and the subclass helpers build their rows.
     */
    protected ControlFactory mControlFactory = new ControlFactory(this);

    /**
     * Intent extra key read by createTitleView; an absent or empty value means no page title row
     * is added.
     */
    public static final String INTENT_EXTRA_TITLE = "INTENT_EXTRA_TITLE";

    protected final static int DIALOG_DELETE = 1;
    protected final static int DIALOG_VALIDATION = 2;
    protected final static int DIALOG_SDES_TRANSPORT_WARNING = 3;
    protected final static int DIALOG_SDES_TRANSPORT_ERROR = 4;
    protected final static int DIALOG_REALLY_EXIT = 5;

    /**
     * Initializes the activity with a scrollview, title, and uses methods from
     * a child class to populate it with data. If you need to modify the basic
     * structure, override methods createTitleView or decorateMainView
     *
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Application.start(this);

        //create container for the entire set of views
        LinearLayout container = new LinearLayout(this);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackgroundColor(Color.WHITE);

        // Adding title bar
        RelativeLayout titleBar = new RelativeLayout(this);
        // Converts 49 dp to pixels for the bar height. At a density of 2.0 this gives 98 px, and
        // the cast to int drops any fraction.
        float pxHeightBar = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 49, getResources().getDisplayMetrics());
        RelativeLayout.LayoutParams lpHeader = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)pxHeightBar);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        titleBar.setLayoutParams(lpHeader);
        titleBar.setBackgroundColor(Color.parseColor("#FFFFFF"));

        // Adding title bar main menu button
        ImageView mainMenuButton = new ImageView(this);
        RelativeLayout.LayoutParams lpMainMenuButton = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lpMainMenuButton.addRule(RelativeLayout.CENTER_VERTICAL);
        lpMainMenuButton.addRule(RelativeLayout.ALIGN_LEFT);
        mainMenuButton.setLayoutParams(lpMainMenuButton);
        mainMenuButton.setImageDrawable(Theme.loadDrawable("theme:main_menu.png"));
        // The menu button closes the screen the same way the back key does.
        mainMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAndClose();
            }
        });
        titleBar.addView(mainMenuButton);

        // Adding title bar text
        TextView titleText = new TextView(this);
        RelativeLayout.LayoutParams lpTitileText = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lpTitileText.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lpTitileText.addRule(RelativeLayout.CENTER_VERTICAL);
        titleText.setLayoutParams(lpTitileText);
        titleText.setText(getString(R.string.settings));
        titleText.setTextColor(ControlFactory.TEXT_TITLE_COLOR);
        titleText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        setCustomFont(titleText);
        titleBar.addView(titleText);

        container.addView(titleBar);

        // The optional page title sits directly under the bar and outside the decorated main view,
        // so it does not scroll with a ScrollView-wrapped main view.
        View titleView = createTitleView();
        if (titleView != null) {
            container.addView(titleView);
        }

        View mainView = createMainView();
        if (mainView != null) {
            /* Add decorations (e.g. scroller) to the main view */
            mainView.setPadding(SCREEN_WIDTH/40, SCREEN_HEIGHT/100, SCREEN_WIDTH/40, SCREEN_HEIGHT/100);
            container.addView(decorateMainView(mainView));
        }
        // The base setContentView is called directly because every overload in this class throws.
        super.setContentView(container);
        // The result is set to OK up front, so the caller sees RESULT_OK however the screen is
        // later finished, unless something changes it afterwards.
        setResult(RESULT_OK);
    }

    protected LinearLayout createChildRow(String title, boolean trackSelection) {
        // A null title becomes an empty string before it reaches the control factory.
        if (title == null) {
            title = "";
        }
        return createChildRow(mControlFactory.createRowTitleView(title), trackSelection);
    }

    protected LinearLayout createChildRow(View view, boolean trackSelection) {
        LinearLayout row = new LinearLayout(this);
        row.setOrientation(LinearLayout.VERTICAL);
        // With no view, the empty vertical row is returned and no touch tracking is attached.
        if (view == null) {
            return row;
        }
        row.addView(view);

        // trackSelection must run after the view is in the row. It swaps the view out of its
        // parent for a horizontal wrapper and puts the touch listener on that parent, which is the
        // row returned here.
        if (trackSelection) {
            trackSelection(view);
        }

        return row;
    }

    /**
     * Walks the whole view tree under view with an explicit stack instead of recursion. Groups
     * push their children, and every TextView found gets the color; buttons are included because
     * they extend TextView. Groups themselves are not recolored.
     */
    private void applyTextColor(View view, int color) {
        Stack<View> stack = new Stack<View>();
        stack.push(view);
        while (stack.size() > 0) {
            View v = stack.pop();
            if (v instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup)v;
                int cc = vg.getChildCount();
                for (int i = 0; i < cc; i++) {
                    stack.push(vg.getChildAt(i));
                }
            }
            else if (v instanceof TextView) {
                TextView child = (TextView)v;
                child.setTextColor(color);
            }
        }
    }

    /**
     * Wraps item in a horizontal row with a trailing image slot and makes the item's former parent
     * react to touches. When item has a parent, the wrapper takes item's index and layout params
     * there. Otherwise the wrapper itself becomes the view that gets the listener.
     */
    private void trackSelection(View item) {
        if (item == null) return;
        final LinearLayout row = new LinearLayout(this);
        ViewGroup parent;
        if (item.getParent() != null) {
            parent = (ViewGroup) item.getParent();
            int index = parent.indexOfChild(item);
            parent.removeViewAt(index);
            parent.addView(row, index, item.getLayoutParams());
        } else {
            parent = row;
        }
        // Widths come from weights over a zero base width: the item takes 4 of 5 shares and the
        // arrow slot takes 1, so a 1000 px row splits into 800 and 200 px. The item's height is
        // twice the subtitle text size.
        row.addView(item, new LinearLayout.LayoutParams(0, ControlFactory.TEXT_SUBTITLE_SIZE * 2, 4.0f));
        ImageView arrow = new ImageView(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
        arrow.setLayoutParams(lp);

        row.addView(arrow);
        parent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent m) {
                int action = m.getAction();
                // Press and move highlight the row with a lighter title color and white text. Any
                // other action, such as up or cancel, restores the white background and black
                // text.
                if (action == MotionEvent.ACTION_DOWN
                        || action == MotionEvent.ACTION_MOVE) {
                    row.setBackgroundColor(cz.dorvezo.util.Color.makeColorLighter(
                            ControlFactory.TEXT_TITLE_COLOR, 10));
                    applyTextColor(row, Color.WHITE);
                } else {
                    row.setBackgroundColor(Color.WHITE);
                    applyTextColor(row, Color.BLACK);
                }
                // Returning false leaves the event unconsumed, so the view's own touch handling,
                // including its click listener, still runs.
                return false;
            }
        });
    }

    /**
     * Creates a row from label and a toggle button, returns whole container
     * of these objects.
     *
     */
    protected LinearLayout createToggleSwitchRow(String label, CompoundButton b) {
        TextView tv = new TextView(this);
        tv.setTextColor(Color.BLACK);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_SMALL_SIZE);
        tv.setText(label);
        setCustomFont(tv);
        // Weights split the row between the label and the switch. On a 1080x1920 screen the label
        // weight is 1080 - 192 = 888 and the switch weight is 192, so the switch gets 192/1080,
        // about 18 percent of the width.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
                                       LayoutParams.WRAP_CONTENT,
                                       SCREEN_WIDTH - SCREEN_HEIGHT/10);
        lp.rightMargin = 5;
        lp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        LinearLayout ll = new LinearLayout(this);
        ll.addView(tv, lp);

        LinearLayout.LayoutParams switchlp = new LinearLayout.LayoutParams(0,
                LayoutParams.WRAP_CONTENT,
                SCREEN_HEIGHT/10);
        switchlp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        ll.addView(b, switchlp);
        LinearLayout container = new LinearLayout(this);
        container.setOrientation(LinearLayout.VERTICAL);
        container.addView(ll, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        return container;
    }

    /**
     * Not allowed; the content is built in onCreate from createMainView().
     */
    @Override
    public final void setContentView(int layoutResID) {
        throw new RuntimeException("Use createMainView() instead");
    }

    /**
     * Not allowed; the content is built in onCreate from createMainView().
     */
    @Override
    public final void setContentView(View contentView) {
        throw new RuntimeException("Use createMainView() instead");
    }

    /**
     * Not allowed; the content is built in onCreate from createMainView().
     */
    @Override
    public final void setContentView(View contentView, LayoutParams params) {
        throw new RuntimeException("Use createMainView() instead");
    }

    @Override
    public void onBackPressed() {
        // Back takes the same path as the title bar's menu button.
        saveAndClose();
    }

    protected void saveAndClose() {
        // The transition override must follow finish. It sets no enter animation and slides this
        // screen out to the right. The base version only closes the screen.
        finish();
        overridePendingTransition(0, android.R.anim.slide_out_right);
    }

    protected void closeWithoutSaving() {
        // Always throws here, so a subclass that offers discarding changes has to override it.
        throw new RuntimeException("closeWithoutSaving not supported in SettingsBaseActivity.");
    }

    public static String getTranslatedString(String id) {
        return Translator.translate(id);
    }

    /**
     * Derived classes override this method to fill the main scroller
     * with their GUI
     *
     * @return the main view, or null for none
     */
    protected abstract View createMainView();

    /**
     * Returns the page title view for the title passed in INTENT_EXTRA_TITLE,
     * or null when no title was given.
     *
     */
    protected View createTitleView() {
        final String pageTitle = getIntent().getStringExtra(INTENT_EXTRA_TITLE);

        // TextUtils.isEmpty treats a missing extra (null) and an empty string alike; both give no
        // title view.
        if (!TextUtils.isEmpty(pageTitle)) {
            return mControlFactory.createPageTitleView(
                    pageTitle, null);
        }

        return null;
    }

    protected View createPageTitleRightIconX() {
        return null;
    }

    /**
     * Allows derived classes to decorate the view (e.g. add scrollview). Default implementation wraps it in a ScrollView.
     *
     * @param mainView the main (base) view
     * @return the actual control to add to the container
     */
    protected View decorateMainView(View mainView) {
        ScrollView sv = new ScrollView(this);
        sv.setBackgroundColor(Color.WHITE);
        sv.addView(mainView);
        return sv;
    }

    protected void openWebPage(String webpage, boolean overrideWithSecondary) {
        Intent intent;
        // Both branches end with an ACTION_VIEW intent on the parsed URI. startActivity throws
        // ActivityNotFoundException when no app can handle it.
        if (!overrideWithSecondary) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(webpage));
        } else {
            intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(webpage));
        }

        startActivity(intent);
    }
}
