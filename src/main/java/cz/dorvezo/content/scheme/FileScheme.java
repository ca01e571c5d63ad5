/*
 * Reads content from the local filesystem at the prefix joined with the URL path. getBitmap
 * decodes the file directly. getDrawable builds on that bitmap, so nine-patch handling applies.
 * getColor and getString read through open, whose stream ConversionUtil closes.
 */
package cz.dorvezo.content.scheme;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import cz.dorvezo.content.URL;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Loads files from local filesystem.
 */
public class FileScheme implements IScheme {

    protected String mPrefix;

    public FileScheme() {
        // With an empty prefix the URL path is used as given, whether relative or absolute.
        mPrefix = "";
    }

    public FileScheme(String prefix) {
        mPrefix = prefix;
        // A missing trailing slash is added, so "data" with path "a.png" gives "data/a.png"; an
        // empty prefix passed here becomes "/".
        if (!mPrefix.endsWith("/"))
            mPrefix += "/";
    }

    public InputStream open(URL url) {
        try {
            // A missing file yields null instead of an exception, which every getter built on open
            // relies on.
            return new FileInputStream(mPrefix + url.path);
        } catch (FileNotFoundException e) {
        }
        return null;
    }

    @Override
    public Bitmap getBitmap(URL url) {
        return BitmapFactory.decodeFile(mPrefix + url.path);
    }

    @Override
    public Integer getColor(URL url) {
        return ConversionUtil.toColor(open(url));
    }

    @Override
    public Drawable getDrawable(URL url) {
        return ConversionUtil.toDrawable(getBitmap(url));
    }

    @Override
    public String getString(URL url) {
        return ConversionUtil.toString(open(url));
    }

}
