/*
 * Resolves the URL path to an Android resource ID, then asks Resources for a raw stream, color,
 * drawable or string. Every lookup failure ends as null. An unresolvable name gives ID -1, and the
 * resulting Resources exception is caught by the caller.
 */
package cz.dorvezo.content.scheme;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.ali.Log;
import cz.dorvezo.content.URL;

import java.io.InputStream;

/**
 * Loads content from Android resources, addressed either by numeric ID
 * or by <code>type:name</code> (type defaults to <code>string</code>).
 */
public class ResourceScheme implements IScheme {
    private static final Log.Tag TAG = new Log.Tag(ResourceScheme.class);

    private int getID(URL url) {
        try {
            // Integer.decode takes decimal, "0x" or "#" hex and leading-zero octal, so
            // "0x7f020001" is used as the ID directly.
            return Integer.decode(url.path);
        }
        catch (NumberFormatException ee) {
            try {
                // The last colon separates type from name. Example: "drawable:icon" reads field
                // icon of R$drawable, and "app_name" reads R$string.app_name.
                int i = url.path.lastIndexOf(':');
                String clazz = i == -1 ? "string" : url.path.substring(0, i);
                String name = i == -1 ? url.path : url.path.substring(i + 1);
                // Earlier colons in the type become "$", so "a:b:c" looks up field c in nested
                // class R$a$b.
                Class<?> cl = Class.forName("cz.dorvezo.softphone.R$" + clazz.replace(":", "$"));
                // The field is static, so it is read with a null receiver.
                return (Integer) cl.getField(name).get(null);
            } catch (Throwable e) {
                Log.error(TAG, "Failed to find resource: %s: %s", url, e);
                return -1;
            }
        }
    }


    /**
     * Opens the URL and returns the raw stream.
     */
    @Override
    public InputStream open(URL url) {
        try {
            // The caller owns the returned stream; getBitmap passes it to ConversionUtil.toBitmap,
            // which closes it.
            return AndroidUtil.getContext().getResources().openRawResource(getID(url));
        } catch (Exception e) {
            // Ignore
            return null;
        }
    }

    @Override
    public Bitmap getBitmap(URL url) {
        return ConversionUtil.toBitmap(open(url));
    }

    @Override
    public Integer getColor(URL url) {
        try {
            return AndroidUtil.getContext().getResources().getColor(getID(url));
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public Drawable getDrawable(URL url) {
        try {
            return AndroidUtil.getContext().getResources().getDrawable(getID(url));
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String getString(URL url) {
        try {
            return AndroidUtil.getContext().getResources().getString(getID(url));
        } catch (Exception e) {
            return null;
        }
    }


}
