/*
 * Parses an address string once into scheme, path and query, then picks a reader for the scheme
 * each time content is asked for. Each getter builds a fresh scheme object through getScheme and
 * hands it this URL, so the scheme reads the path and query itself. asXML and asJSON parse the
 * text that asString returns. The static encode and decode convert text to and from UTF-8 form
 * encoding.
 */
package cz.dorvezo.content;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.ali.JSON;
import cz.dorvezo.ali.XML;
import cz.dorvezo.content.scheme.AssetScheme;
import cz.dorvezo.content.scheme.FileScheme;
import cz.dorvezo.content.scheme.FindFirstScheme;
import cz.dorvezo.content.scheme.HttpScheme;
import cz.dorvezo.content.scheme.IScheme;
import cz.dorvezo.content.scheme.ResourceScheme;
import cz.dorvezo.content.scheme.ThemeScheme;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * Address of content, "scheme:path?query": the scheme ends at the first ':', the query starts
 * after the first '?' ("" when there is none). The scheme class reads the content: asset, theme,
 * find-first, file (absolute path), file.data (under the app data directory), res (resource id
 * or "type:name"), http and https. All getters give null when the content is missing.
 */
public class URL {

    private final String mScheme;
    public final String path;
    public final String query;
    private final String mText;

    public URL(String url) {
        mText = url;
        // Splits at the first ':' and then at the first '?' of the rest, so any later ':' stays in
        // the path. For "find-first:file.data:asset?plists/AccountTemplate.xml" the scheme is
        // "find-first", the path "file.data:asset" and the query "plists/AccountTemplate.xml".
        // With no ':' colon is -1, the scheme is "" and the whole text becomes the rest.
        int colon = url.indexOf(':');
        mScheme = colon < 0 ? "" : url.substring(0, colon);
        String rest = url.substring(colon + 1);
        int mark = rest.indexOf('?');
        path = mark < 0 ? rest : rest.substring(0, mark);
        query = mark < 0 ? "" : rest.substring(mark + 1);
    }

    /**
     * Each call makes a new scheme object. A scheme not in the list, including "" from an address
     * without ':', gives null, and every getter then returns null.
     */
    private IScheme getScheme() {
        switch (mScheme) {
            case "asset": return new AssetScheme();
            case "theme": return new ThemeScheme();
            case "find-first": return new FindFirstScheme();
            case "file": return new FileScheme();
            // Passes the app data directory, read from the context on each call, to the file
            // scheme.
            case "file.data": return new FileScheme(AndroidUtil.getContext().getApplicationInfo().dataDir);
            case "res": return new ResourceScheme();
            case "http":
            case "https": return new HttpScheme();
            default: return null;
        }
    }

    public InputStream open() {
        IScheme s = getScheme();
        return s == null ? null : s.open(this);
    }

    public String asString() {
        IScheme s = getScheme();
        return s == null ? null : s.getString(this);
    }

    public Bitmap asBitmap() {
        IScheme s = getScheme();
        return s == null ? null : s.getBitmap(this);
    }

    public Integer asColor() {
        IScheme s = getScheme();
        return s == null ? null : s.getColor(this);
    }

    public Drawable asDrawable() {
        IScheme s = getScheme();
        return s == null ? null : s.getDrawable(this);
    }

    public XML asXML() {
        return XML.parse(asString());
    }

    public JSON asJSON() {
        return JSON.parse(asString());
    }

    /**
     * The full address, for opening it.
     */
    public String toSecureString() {
        // Returns the same text as toString.
        return mText;
    }

    @Override
    public String toString() {
        return mText;
    }

    public static String encode(String text) {
        try {
            // Every Java platform must support UTF-8, so the AssertionError marks a case that does
            // not occur. Spaces become '+', as in HTML form encoding.
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

    public static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }
}
