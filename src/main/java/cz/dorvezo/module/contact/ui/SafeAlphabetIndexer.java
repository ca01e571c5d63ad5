/*
 * Builds fast-scroll sections from a cursor by taking the upper-cased first letter of one column
 * per row, falling back to a second column and then to a localized "other" label when the text is
 * empty. init scans the whole cursor once, records each section the first time it appears together
 * with that row's position, and leaves the cursor on its first row; setCursor reruns the same
 * scan. Sections keep cursor order rather than being sorted, so the cursor is expected to be
 * sorted by the indexed text already.
 */
package cz.dorvezo.module.contact.ui;

import android.database.Cursor;
import android.widget.SectionIndexer;

import cz.dorvezo.gui.Application;
import cz.dorvezo.gui.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Section indexer built from the first letters of a cursor column, used instead of
 * the standard AlphabetIndexer.
 */
public class SafeAlphabetIndexer implements SectionIndexer {

    private int mColumnIndex;
    private int mSecondaryColumnIndex;
    private String[] mSections;
    private int[] mPositions;
    /**
     * Maps each section label to the row position where it first appeared; getPositionForSection
     * reads its answer from here.
     */
    private Map<String ,Integer> mSection2Position;

    public SafeAlphabetIndexer(Cursor cursor, int columnIndex, int secondaryColumnIndex) {
        mColumnIndex = columnIndex;
        mSecondaryColumnIndex = secondaryColumnIndex;
        init(cursor);
    }

    private void init(Cursor cursor){
        mSection2Position = new HashMap<>();
        List <String> sections = new ArrayList<>();
        List <Integer> positions = new ArrayList<>();

        if (cursor.moveToFirst()) {
            int position = 0;
            do {
                String section;

                String indexedField = cursor.getString(mColumnIndex);
                // A negative secondary column index turns the fallback off.
                if ((indexedField == null || indexedField.length() == 0) && mSecondaryColumnIndex >= 0) {
                    indexedField = cursor.getString(mSecondaryColumnIndex);
                }

                if (indexedField == null || indexedField.length() == 0) {
                    section = Application.sInstance.getResources().getText(R.string.other).toString();
                } else {
                    section = indexedField.substring(0, 1).toUpperCase();
                }

                // A label seen before keeps its first position, so rows "Anna", "Bob", "Alan" give
                // section A at 0 and B at 1, and "Alan" adds no new section.
                Integer pos = mSection2Position.get(section);
                if (pos == null) {
                    mSection2Position.put(section, position);
                    sections.add(section);
                    positions.add(position);
                }
                position++;
            }
            while (cursor.moveToNext());
        }

        mSections = new String[sections.size()];
        mPositions = new int[sections.size()];

        int i = 0;
        Iterator<Integer> iter = positions.iterator();
        for (String section : sections) {
            mPositions[i] = iter.next();
            mSections[i] = section;
            i++;
        }
        // Rewinds so callers find the cursor on its first row after indexing.
        cursor.moveToFirst();
    }

    public void setCursor(Cursor cursor) {
        this.init(cursor);
    }

    /**
     * Looks up the first position of the given section, clamping the
     * section index into range.
     */
    @Override
    public int getPositionForSection(int sectionIndex) {
        // With no rows there are no sections, so every section index maps to row 0.
        if (mSections.length == 0)
            return 0;

        if (sectionIndex < 0)
            sectionIndex = 0;

        if (sectionIndex >= mSections.length)
            sectionIndex = mSections.length - 1;

        String section = mSections[sectionIndex];
        return mSection2Position.get(section);
    }

    /**
     * Performs a binary search to find the section
     * containing the given position.
     */
    @Override
    public int getSectionForPosition(int position) {
        // Works because mPositions grows with each new section. Rows "Anna", "Adam", "Bob" give
        // positions [0, 2]; for position 1 the loop ends with high at 0, so the row belongs to
        // section A.
        int low = 0;
        int high = mSections.length - 1;
        int middle = 0;

        while (low <= high) {
            middle = (low + high) / 2;

            int curOffset = mPositions[middle];

            if (curOffset == position)
                return middle;
            else if (curOffset < position)
                low = middle + 1;
            else
                high = middle - 1;
        }

        // With no exact match, high ends on the last section that starts before the position.
        return high;
    }


    @Override
    public Object[] getSections() {
        return mSections;
    }
}
