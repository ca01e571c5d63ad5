/*
 * Makes WebView's protected vertical scroll range and offset readable from outside, so callers can
 * compare total content height with the current scroll position.
 */
package cz.dorvezo.components;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class ScrollableWebView extends WebView {

    public ScrollableWebView(Context context) {
        super(context);
    }

    public ScrollableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getVScrollSize() {
        return computeVerticalScrollRange();
    }

    public int getVScrollOffset() { return computeVerticalScrollOffset(); }
}
