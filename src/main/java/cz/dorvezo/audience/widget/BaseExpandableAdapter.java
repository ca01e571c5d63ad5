/*
 * Abstract expandable-list adapter base that loads contact photos off the UI thread for row
 * holders. Holders waiting for data sit in mItemsMissingStreamInfos.
 * processMissingContactInfoItems submits a StreamInfoFetcher for each of them to a lazily created
 * pool of three threads. Each fetcher stores a StreamInfo in a soft-reference cache keyed by
 * contact id and posts a message to StreamInfoFetchHandler. On the handler's thread, that class
 * applies the cached result to the holder if it still shows the same contact, and then drops the
 * holder from the missing set. clearStreamInfoFetching stops the pool and discards messages still
 * pending.
 */
package cz.dorvezo.audience.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cz.dorvezo.audience.util.DrawableUtils;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class BaseExpandableAdapter extends BaseExpandableListAdapter {

    Activity mActivity;
    private StreamInfoFetcher mStreamInfoFetcher;
    private ExecutorService mStreamInfoFetchThreadPool;
    public static final String[] projection = new String[]{
            Phone.NUMBER
    };
    /**
     * Holders leave this set only in the handler, after their info is applied, so a holder whose
     * fetch failed or was dropped is tried again on the next process call.
     */
    protected HashSet<StreamViewHolder> mItemsMissingStreamInfos;
    /**
     * Soft references let the collector free bitmaps under memory pressure; the handler removes
     * entries it finds cleared. Both threads touch this map only while holding its lock.
     */
    public HashMap<Long, SoftReference<StreamInfo>> mStreamInfoCache = new HashMap<Long, SoftReference<StreamInfo>>();
    private static final int FETCH_STREAM_INFO_MSG = 1;
    private StreamInfoFetchHandler mHandler;

    public BaseExpandableAdapter(Activity activity) {
        mItemsMissingStreamInfos = new HashSet<StreamViewHolder>();
        // The no-argument Handler binds to the Looper of the constructing thread, so the adapter
        // must be built on a thread that has one, normally the UI thread.
        mHandler = new StreamInfoFetchHandler(this);
        mActivity = activity;
    }

    /**
     * Iterates without removing anything; each holder gets a new fetch even if one is already
     * queued for it.
     */
    public void processMissingContactInfoItems(AbsListView listView) {
        Iterator<StreamViewHolder> i = mItemsMissingStreamInfos.iterator();
        while (i.hasNext()) {
            StreamViewHolder holder = i.next();
            sendFetchContactInfoMessage(holder);
        }

    }

    protected void sendFetchContactInfoMessage(StreamViewHolder holder) {
        StreamData item = holder.mStreamData;
        // Holders with no data or a non-positive contact id are skipped and are never fetched.
        if (item == null) {
            return;
        }
        if (item.mContactId <= 0) {
            return;
        }
        mStreamInfoFetcher = new StreamInfoFetcher(item.mContactId, holder);
        // Locking on the activity serialises lazy pool creation with clearStreamInfoFetching, so a
        // task is never submitted to a pool that is being nulled.
        synchronized (mActivity) {
            if (mStreamInfoFetchThreadPool == null) {
                // At most three fetches run at once; the rest wait in the pool's queue.
                mStreamInfoFetchThreadPool = Executors
                        .newFixedThreadPool(3);
            }
            mStreamInfoFetchThreadPool.execute(mStreamInfoFetcher);
        }

    }

    public void clearStreamInfoFetching() {
        synchronized (mActivity) {
            if (mStreamInfoFetchThreadPool != null) {
                // shutdownNow interrupts running fetchers and drops queued ones; nulling the field
                // lets the next send create a new pool.
                mStreamInfoFetchThreadPool.shutdownNow();
                mStreamInfoFetchThreadPool = null;
            }
        }
        // Messages that were posted before the shutdown are removed as well, so no late results
        // reach the holders.
        mHandler.clearStreamInfoFecthing();
    }

    static class StreamViewHolder {
        TextView mStreamName, mStreamMessage1, mStreamMessage2, mStreamCounter1,
                mStreamCounter2, mStreamTime1, mStreamTime2;
        ImageView mArrowIcon;
        StreamIcon mStreamIcon;
        StreamData mStreamData;
        ImageView mStreamType1, mStreamType2;
    }

    static final class StreamData {
        public int mPosition;
        public long mContactId;

        public StreamData() {

        }

        public StreamData(int position, long id) {
            mPosition = position;
            mContactId = id;
        }
    }

    /**
     * The cached result for one contact. found is true only when a bitmap was loaded, and the
     * fetcher always stores a null name.
     */
    public static class StreamInfo {
        public StreamInfo(Bitmap bitmap, String name, boolean found) {
            mBitmap = bitmap;
            mName = name;
            mFound = found;
        }

        private Bitmap mBitmap;
        private String mName;
        private boolean mFound;

        public Bitmap getBitmap() {
            return mBitmap;
        }

        public String getName() {
            return mName;
        }

        public boolean isFound() {
            return mFound;
        }
    }

    ;

    private class StreamInfoFetcher implements Runnable {
        long mContactId;
        private StreamViewHolder mStreamViewHolder;

        public StreamInfoFetcher(long contactId, StreamViewHolder streamViewHolder) {
            mContactId = contactId;
            mStreamViewHolder = streamViewHolder;
        }

        public void run() {
            // Skips work once the activity is finishing. Thread.interrupted also clears the flag,
            // which is enough here because the task then returns.
            if (mActivity.isFinishing()) {
                return;
            }
            if (Thread.interrupted()) {
                return;
            }
            Bitmap bitmap = null;
            boolean found = false;
            try {
                bitmap = DrawableUtils.getContactBitmap(
                        mActivity.getContentResolver(), mContactId);
                if (bitmap != null) {
                    found = true;
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            synchronized (mStreamInfoCache) {
                mStreamInfoCache.put(mContactId, new SoftReference<StreamInfo>(
                        new StreamInfo(bitmap, null, found)));
            }
            // After a clear, the result already stored stays cached, but no message is sent for
            // it.
            if (Thread.interrupted()) {
                return;
            }
            Message message = new Message();
            message.what = FETCH_STREAM_INFO_MSG;
            message.obj = mStreamViewHolder;
            mHandler.sendMessage(message);
        }
    }

    ;

    /**
     * Runs on the adapter's construction thread and holds the adapter weakly, so queued messages
     * do not keep it alive.
     */
    private static class StreamInfoFetchHandler extends Handler {
        private WeakReference<BaseExpandableAdapter> mAdapter;

        public StreamInfoFetchHandler(BaseExpandableAdapter adapter) {
            mAdapter = new WeakReference<BaseExpandableAdapter>(adapter);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseExpandableAdapter adapter = mAdapter.get();
            if (adapter == null) {
                return;
            }
            // Results that arrive after the activity starts finishing are ignored.
            if (adapter.mActivity.isFinishing()) {
                return;
            }
            if (msg.what == FETCH_STREAM_INFO_MSG) {
                StreamViewHolder holder = (StreamViewHolder) msg.obj;
                if (holder == null) {
                    return;
                }
                StreamData item = holder.mStreamData;
                if (item == null) {
                    return;
                }
                if (item.mContactId <= 0) {
                    return;
                }
                long contactId = item.mContactId;
                SoftReference<StreamInfo> reference;
                synchronized (adapter.mStreamInfoCache) {
                    reference = adapter.mStreamInfoCache.get(item.mContactId);
                }
                if (reference != null) {
                    StreamInfo info = reference.get();
                    if (info != null) {
                        synchronized (holder) {
                            // Re-reads the holder's contact id under its lock and applies the
                            // result only if it still equals the id that was looked up, so a
                            // holder rebound to another contact keeps its own data.
                            if (holder.mStreamData.mContactId == contactId) {
                                String text = holder.mStreamName.getText().toString();
                                // Example: if a photo was found, the icon text is empty; if none
                                // was found, the icon shows the stream name as text beside a null
                                // bitmap.
                                holder.mStreamIcon.setStreamText(info
                                        .isFound() ? "" : text);
                                holder.mStreamIcon.setStreamIcon(info
                                        .getBitmap());
                                adapter.mItemsMissingStreamInfos.remove(holder);
                            }
                        }
                    } else {
                        // A reclaimed entry is removed, and the holder stays in the missing set so
                        // that a later process call fetches it again.
                        synchronized (adapter.mStreamInfoCache) {
                            adapter.mStreamInfoCache.remove(item.mContactId);
                        }
                    }
                }
            }
        }

        public void clearStreamInfoFecthing() {
            removeMessages(FETCH_STREAM_INFO_MSG);
        }
    }

    ;

}
