/*
 * Sets one of two asset fonts on TextViews. A view whose current typeface has the BOLD style gets
 * the second font, and any other view gets the first. A TextWatcher puts a TypefaceSpan for the
 * chosen font over the whole text after each edit, and spans come from a synchronized per-Typeface
 * cache so edits reuse one span object.
 */
package com.cyderex.audience.font;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class FontHandler
{
    private Typeface mTypefaceRegular;
    private Typeface mtTypefaceBold;
    private final Map<Typeface, TypefaceSpan> sCachedSpans = new HashMap<Typeface, TypefaceSpan>();

    public FontHandler(Context context)
    {
        mTypefaceRegular = Typeface.createFromAsset(context.getAssets(), "fonts/MavenProLight-300.otf");
        mtTypefaceBold = Typeface.createFromAsset(context.getAssets(), "fonts/MavenPro-Regular.ttf");
    }

    /**
     * The font is chosen once, from the style at call time, and later style changes do not switch
     * it. Each call adds another watcher, so calling this twice on the same view adds two
     * watchers.
     */
    public void applyFont(TextView tv)
    {
        final Typeface customTypeface;
        final Typeface tf = tv.getTypeface();

        // A view with a null typeface is treated as non-bold and gets the regular font.
        if (tf != null && tf.getStyle() == Typeface.BOLD)
        {
            customTypeface = mtTypefaceBold;
        }
        else
            customTypeface = mTypefaceRegular;

        tv.setTypeface(customTypeface);
        tv.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }
            @Override
            public void afterTextChanged(Editable s)
            {
                // The return value is ignored. Editable is Spannable, so applyTypefaceSpan sets
                // the span directly on s.
                applyTypefaceSpan(s, customTypeface);
            }
            
        });
    }

    private CharSequence applyTypefaceSpan(CharSequence s, Typeface tf)
    {
        // Null or empty text is returned unchanged and gets no span.
        if (s != null && s.length() > 0)
        {
            Spannable spannableString = (s instanceof Spannable) ? (Spannable) s : new SpannableString(s);
            // The span covers the text from 0 to its length. Text typed at the edges is not
            // covered by an exclusive span, but the watcher sets it again after each edit.
            spannableString.setSpan(getSpan(tf), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannableString;
        }
        return s;
    }

    private TypefaceSpan getSpan(Typeface font)
    {
        if (font == null)
        {
            return null;
        }

        // The lock keeps a check followed by a put atomic, so concurrent callers get the same span
        // for a font.
        synchronized (sCachedSpans)
        {
            if (!sCachedSpans.containsKey(font))
            {
                TypefaceSpan span = new TypefaceSpan(font);
                sCachedSpans.put(font, span);
            }
            return sCachedSpans.get(font);
        }
    }

  
}
