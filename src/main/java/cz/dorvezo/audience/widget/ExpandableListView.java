package cz.dorvezo.audience.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

/**
 * ExpandableListView that asks its LoadStreamsListener for more streams when the last row comes
 * into view, showing the loading view as footer until finishLoading. A load that added no rows
 * is not repeated until the row count changes.
 */
public class ExpandableListView extends android.widget.ExpandableListView implements AbsListView.OnScrollListener {

    public interface LoadStreamsListener {
        void loadStreams();
    }

    private LoadStreamsListener mLoadStreamsListener;
    private View mLoadingProgressView;
    private boolean mLoading;
    /** Row count when the last load started. */
    private int mLoadedCount;

    public ExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    public void setLoadStreamsListener(LoadStreamsListener listener) {
        mLoadStreamsListener = listener;
    }

    public void setLoadingProgressView(View view) {
        mLoadingProgressView = view;
    }

    public void finishLoading() {
        if (mLoading && mLoadingProgressView != null) {
            removeFooterView(mLoadingProgressView);
        }
        mLoading = false;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (!mLoading && mLoadStreamsListener != null && totalItemCount > 0
                && totalItemCount != mLoadedCount && firstVisibleItem + visibleItemCount >= totalItemCount) {
            mLoading = true;
            mLoadedCount = totalItemCount;
            // Posted: the footer and the listener change the list, which must not happen inside
            // layout.
            post(new Runnable() {
                @Override
                public void run() {
                    if (mLoadingProgressView != null) {
                        addFooterView(mLoadingProgressView, null, false);
                    }
                    mLoadStreamsListener.loadStreams();
                }
            });
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
