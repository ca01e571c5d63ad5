/*
 * Runs content-resolver queries asynchronously through AsyncQueryHandler and passes each completed
 * query's token and cursor to a MainActivity callback on the handler's thread; the cookie is
 * dropped.
 */
package cz.dorvezo.audience.util;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

import cz.dorvezo.audience.ui.MainActivity;

public final class QueryHandler extends AsyncQueryHandler {

    private MainActivity.OnQueryComplete onQueryComplete;

    public QueryHandler(ContentResolver cr, MainActivity.OnQueryComplete onQueryComplete) {
        super(cr);
        this.onQueryComplete = onQueryComplete;
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
       onQueryComplete.cursorOnQueryComplete(token, cursor);
    }
}
