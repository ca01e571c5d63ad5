/*
 * Resolves blocks of contact phone numbers on a background thread, grouping each valid number
 * under the hex prefix of its hash. The constructor starts the task at once with the requested
 * prefixes. doInBackground scans every phone row of the contacts provider, hashes each canonized
 * number and files it under its prefix. onPostExecute then hands the finished blocks to onResult,
 * and cancel asks the running task to stop.
 */
package cz.dorvezo.content;

import android.annotation.TargetApi;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.ContactsContract;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.ali.Log;
import cz.dorvezo.libsoftphone.AsyncContactSource;
import cz.dorvezo.libsoftphone.CanonizedPhoneNumber;
import cz.dorvezo.util.Hash;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Get number blocks asynchronously with support for cancellation */
public class AsyncContactSourceImpl extends AsyncContactSource {
    private static final Log.Tag TAG = new Log.Tag("ContactSource");
    /**
     * An AsyncTask can be executed only once, so each instance of this class serves exactly one
     * request.
     */
    private final AsyncTask<String, Void, AsyncContactSource.NumberBlock[]> mTask = new AsyncTask<String, Void, AsyncContactSource.NumberBlock[]>() {
        @Override
        protected AsyncContactSource.NumberBlock[] doInBackground(String... prefixes) {
            Log.Tag tag = AsyncContactSourceImpl.TAG;
            Object[] objArr = new Object[1];
            int i = 0;
            objArr[0] = Integer.valueOf(prefixes.length);
            Log.info(tag, "Resolving %d blocks", objArr);
            // All prefixes are taken to have the length of the first one. An empty prefixes array
            // throws ArrayIndexOutOfBoundsException here.
            int depth = prefixes[0].length();
            // LinkedHashMap keeps the request order, so the result blocks follow the order of the
            // prefixes. Duplicate prefixes collapse into one entry, so the result can be shorter
            // than the input.
            Map<String, List<AsyncContactSource.NumberBlock.NumberRecord>> mapped = new LinkedHashMap<>();
            for (String prefix : prefixes) {
                mapped.put(prefix, new LinkedList<>());
            }
            // Checking here lets a cancel issued before the task starts skip the provider query
            // entirely.
            if (isCancelled()) {
                return null;
            }
            // Rows are sorted by display name, and records are appended in cursor order, so the
            // records within each block are in name order.
            Cursor cursor = AndroidUtil.getContext().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{"display_name", "data1"}, null, null, "display_name ASC");
            if (cursor == null) {
                Log.warning(AsyncContactSourceImpl.TAG, "Query failed");
                // A failed query returns an empty array rather than null, so onPostExecute reports
                // zero blocks instead of a cancellation.
                return new AsyncContactSource.NumberBlock[0];
            }
            try {
                while (cursor.moveToNext()) {
                    // Checking on every row lets a cancel end a long scan early, and the finally
                    // block still closes the cursor.
                    if (isCancelled()) {
                        return null;
                    }
                    String name = cursor.getString(cursor.getColumnIndex("display_name"));
                    String text = cursor.getString(cursor.getColumnIndex("data1"));
                    CanonizedPhoneNumber number = CanonizedPhoneNumber.create(text);
                    if (number.isValid()) {
                        // Each number starts from a fresh hash state, so its prefix depends only
                        // on that number and on depth.
                        int[] state = Hash.init(depth);
                        Hash.hashAppend(number.getNumber(), state);
                        // The first depth hex characters are compared, and numbers whose prefix
                        // was not requested are dropped.
                        String hexPrefix = Hash.toHex(state).substring(0, depth);
                        // For example, with depth 2 and prefixes {"0a", "ff"}, a hash whose hex
                        // begins "0a3" lands in the "0a" list.
                        List<AsyncContactSource.NumberBlock.NumberRecord> block = mapped.get(hexPrefix);
                        if (block != null) {
                            block.add(new AsyncContactSource.NumberBlock.NumberRecord(number, name));
                        }
                    }
                }
                Set<Map.Entry<String, List<AsyncContactSource.NumberBlock.NumberRecord>>> blocks = mapped.entrySet();
                AsyncContactSource.NumberBlock[] result = new AsyncContactSource.NumberBlock[blocks.size()];
                for (Map.Entry<String, List<AsyncContactSource.NumberBlock.NumberRecord>> entry : blocks) {
                    // A prefix that matched no contacts still yields a block, with an empty record
                    // array.
                    result[i] = new AsyncContactSource.NumberBlock(entry.getKey(), entry.getValue().toArray(new AsyncContactSource.NumberBlock.NumberRecord[entry.getValue().size()]));
                    i++;
                }
                return result;
            } finally {
                cursor.close();
            }
        }

        @Override
        protected void onPostExecute(AsyncContactSource.NumberBlock[] numberBlocks) {
            // A null result is only logged, and onResult is not called.
            if (numberBlocks == null) {
                Log.info(AsyncContactSourceImpl.TAG, "Cancelled");
                return;
            }
            Log.Tag tag = AsyncContactSourceImpl.TAG;
            Object[] objArr = new Object[1];
            objArr[0] = Integer.valueOf(numberBlocks.length);
            Log.info(tag, "%d blocks resolved", objArr);
            // onPostExecute runs on the main thread, so onResult receives the blocks there.
            AsyncContactSourceImpl.this.onResult(numberBlocks);
        }
    };

    @TargetApi(11)
    public AsyncContactSourceImpl(String[] prefixes) {
        // From API 11, plain execute runs tasks one at a time, so the thread pool executor lets
        // several sources run in parallel.
        if (Build.VERSION.SDK_INT >= 11) {
            this.mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, prefixes);
        } else {
            this.mTask.execute(prefixes);
        }
    }

    @Override
    public void cancel() {
        // Passing false does not interrupt the thread; the loop stops at its next isCancelled
        // check.
        this.mTask.cancel(false);
    }
}
