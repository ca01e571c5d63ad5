/*
 * Turns one URL into an ordered list of candidate URL strings and resolves each as a new URL,
 * returning the first non-null result. Subclasses change the search by overriding allCombinations,
 * as ThemeScheme does. Every query is tried against the first path part before the next part is
 * used.
 */
package cz.dorvezo.content.scheme;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import cz.dorvezo.content.URL;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Scheme which searches in all partial URLs generated from the
 * real URL matching.
 */
public class FindFirstScheme implements IScheme {

    /**
     * Generate all partial URLs to search in.
     */
    protected String[] allCombinations(URL url) {
        ArrayList<String> all = new ArrayList<String>();
        // Queries separated by "?" act as alternatives; a query with no "?" gives a single
        // element, and an empty query gives one empty element.
        String queries[] = url.query.split("\\?");
        String parts[] = url.path.split(":");
        for (String part : parts) {
            // The limit of 2 keeps any further "=" in the value. A part without "=" has an empty
            // value, giving "key:" plus the query.
            String kv[] = part.split("=", 2);
            String part1 = URL.decode(kv[0]) + ":";
            String part2 = "";
            if (kv.length == 2)
                part2 = URL.decode(kv[1]);
            for (String query : queries) {
                // A slash is inserted only when value and query are both non-empty and neither
                // supplies one. Example: path "asset=gui:file=/sd" with query "a.png?b.png" yields
                // "asset:gui/a.png", "asset:gui/b.png", "file:/sd/a.png", "file:/sd/b.png".
                all.add(part1
                        + part2
                        + ((part2.length() > 0 && query.length() > 0
                            && !part2.endsWith("/") && !query.startsWith("/")) ? "/" : "")
                        + query);
            }
        }
        return all.toArray(new String[all.size()]);
    }

    public InputStream open(URL url) {
        for (String c : allCombinations(url)) {
            // Each candidate is parsed and dispatched by its own scheme; a null result moves on to
            // the next candidate.
            InputStream result = new URL(c).open();
            if (result != null)
                return result;
        }
        return null;
    }

    @Override
    public Bitmap getBitmap(URL url) {
        for (String c : allCombinations(url)) {
            Bitmap result = new URL(c).asBitmap();
            if (result != null)
                return result;
        }
        return null;
    }

    @Override
    public Integer getColor(URL url) {
        for (String c : allCombinations(url)) {
            Integer result = new URL(c).asColor();
            if (result != null)
                return result;
        }
        return null;
    }

    @Override
    public Drawable getDrawable(URL url) {
        for (String c : allCombinations(url)) {
            Drawable result = new URL(c).asDrawable();
            if (result != null)
                return result;
        }
        return null;
    }

    @Override
    public String getString(URL url) {
        for (String c : allCombinations(url)) {
            String result = new URL(c).asString();
            if (result != null)
                return result;
        }
        return null;
    }

}
