/*
 * Cursor adapter that groups rows into alphabetical sections through a SafeAlphabetIndexer and
 * shows a section header above the first row of each section. The indexer is created on the first
 * changeCursor and only rebound to new cursors afterwards; getView asks it which section a row
 * falls in and where that section starts. Row views cache a ViewHolder in their tag, and
 * subclasses extend it by overriding getViewHolder(View, ViewHolder).
 */
package cz.dorvezo.components;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ResourceCursorAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cz.dorvezo.ali.Log;
import cz.dorvezo.gui.R;
import cz.dorvezo.module.contact.ui.SafeAlphabetIndexer;

/**
 * Adapter class which performs indexing and section generation for a ListView. Provides getViewHolder() for overriding
 * by derived classes and makes the section header automatically appear for the first entry of each section.
 */
public abstract class SectionCursorAdapter extends ResourceCursorAdapter implements SectionIndexer {

    private static final Log.Tag TAG = new Log.Tag( SectionCursorAdapter.class );

    private SafeAlphabetIndexer mIndexer;
    private final int mSortedColumnIndex;
    private final int mSecondarySortedColumnIndex;

    protected class ViewHolder {
        public View section;
        public TextView header;
    }

    protected ViewHolder getViewHolder( View view ) {
        ViewHolder holder = (ViewHolder) view.getTag();

        if( holder == null ) {
            // The holder is stored in the tag, so a recycled row keeps its holder, including a
            // section stub that was already inflated.
            holder = getViewHolder( view, new ViewHolder() );

            view.setTag( holder );
        }

        return holder;
    }

    protected ViewHolder getViewHolder( View view, ViewHolder holder ) {

        holder.section = view.findViewById( R.id.section );
        return holder;
    }

    public SectionCursorAdapter( Context context, int layout, int sortedColumnIndex, int secondarySortedColumnIndex ) {
        // Starts with no cursor; rows appear only after changeCursor, which also builds the
        // indexer.
        super(context, layout, null, true);
        mSortedColumnIndex = sortedColumnIndex;
        mSecondarySortedColumnIndex = secondarySortedColumnIndex;
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent ) {
        View view = super.getView(position, convertView, parent);
        ViewHolder holder = getViewHolder( view );

        int sectionIndex = getSectionForPosition( position );
        int firstSectionIndex = getPositionForSection( sectionIndex );
        // With sections starting at positions 0 and 3, position 3 is in section 1, whose first
        // position is 3, so it shows the header; position 4 maps to the same section and hides it.
        if( position == firstSectionIndex ) {
            // show section
            if( holder.section instanceof ViewStub ) {
                holder.section = ( (ViewStub) holder.section ).inflate();
                holder.header = (TextView) holder.section.findViewById( R.id.header );
            }
            else {
                holder.section.setVisibility( View.VISIBLE );
            }
            // Section titles are cast to String, so the indexer's sections must be strings.
            holder.header.setText( (String)mIndexer.getSections()[ sectionIndex ] );
        }
        else {
            holder.section.setVisibility( View.GONE );
        }

        return view;
    }

    @Override
    public void changeCursor( Cursor cursor ) {
        super.changeCursor( cursor );

        if( mIndexer == null ) {
            mIndexer = new SafeAlphabetIndexer( cursor, mSortedColumnIndex, mSecondarySortedColumnIndex );
        }
        else {
            mIndexer.setCursor( cursor );
        }
    }

    @Override
    public int getPositionForSection( int section ) {
        // Any indexer failure, including a call before the first changeCursor, is logged and
        // yields 0 instead of an exception; the same holds for getSectionForPosition below.
        try {
            return mIndexer.getPositionForSection( section );
        }
        catch( Exception e ) {
            Log.error( TAG, "getPositionForSection(%d): %s", section, e );
            return 0;
        }
    }

    @Override
    public int getSectionForPosition( int position ) {
        try {
            return mIndexer.getSectionForPosition( position );
        }
        catch( Exception e ) {
            Log.error( TAG, "getSectionForPosition(%d): %s", position, e );
            return 0;
        }
    }

    @Override
    public Object[] getSections() {
        return mIndexer.getSections();
    }
}
