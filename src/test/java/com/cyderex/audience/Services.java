package com.cyderex.audience;

import android.content.AsyncQueryHandler;
import android.net.Uri;
import android.telephony.SmsManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAsyncQueryHandler;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.ArrayList;

/** The phone's services where Robolectric's differ from a phone's (listed in robolectric.properties). */
public class Services {

    /**
     * A phone's AsyncQueryHandler queries on a worker thread and hands the result to its handler
     * in a later turn of the looper; Robolectric's answers inside startQuery.
     */
    @Implements(AsyncQueryHandler.class)
    public static class Queries extends ShadowAsyncQueryHandler {
        @RealObject
        private AsyncQueryHandler mHandler;

        @Implementation
        @Override
        protected void startQuery(int token, Object cookie, Uri uri, String[] projection, String selection, String[] selectionArgs, String orderBy) {
            mHandler.post(() -> super.startQuery(token, cookie, uri, projection, selection, selectionArgs, orderBy));
        }
    }

    /** The SMS service Robolectric lacks: a text is sent in parts of at most 153 characters. */
    @Implements(SmsManager.class)
    public static class Sms extends ShadowSmsManager {
        @Implementation
        protected ArrayList<String> divideMessage(String text) {
            ArrayList<String> parts = new ArrayList<String>();
            for (int i = 0; i < text.length(); i += 153)
                parts.add(text.substring(i, Math.min(text.length(), i + 153)));
            return parts;
        }
    }
}
