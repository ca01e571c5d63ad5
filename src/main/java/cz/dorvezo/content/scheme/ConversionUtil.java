package cz.dorvezo.content.scheme;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextUtils;

import cz.dorvezo.ali.AndroidUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Static helpers that turn a null stream or bitmap into null instead of throwing, so a scheme can
 * pass open() straight in.
 */
public class ConversionUtil {

    /**
     * Convert stream to a bitmap.
     *
     * @param stream the image stream
     * @return the image or null if it could not be loaded
     */
    public static Bitmap toBitmap(InputStream stream) {
        if (stream == null)
            return null;
        try {
            return BitmapFactory.decodeStream(stream);
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Convert stream to a color.
     *
     * @param stream a stream of characters containing the standard HTML color definition
     * @return the color or null if it could not be parsed
     */
    public static Integer toColor(InputStream stream) {
        String color = toString(stream);
        if (TextUtils.isEmpty(color))
            return null;
        try {
            // An unrecognised color string makes parseColor throw IllegalArgumentException, which
            // is mapped to null.
            return Color.parseColor(color);
        } catch (IllegalArgumentException e) {
        }
        return null;
    }

    /**
     * Convert stream to a drawable.
     *
     * @param stream the image stream
     * @return the drawable or null if it could not be loaded
     */
    public static Drawable toDrawable(InputStream stream) {
        return toDrawable(toBitmap(stream));
    }

    /**
     * Convert bitmap to a drawable, with 9patch handling.
     *
     * @param bitmap the bitmap
     * @return the drawable or null if it could not be loaded
     */
    public static Drawable toDrawable(Bitmap bitmap) {
        if (bitmap == null)
            return null;
        // A non-null chunk means the bitmap carries nine-patch data. The empty Rect gives the
        // drawable zero padding.
        byte[] chunk = bitmap.getNinePatchChunk();
        if (chunk != null) {
            // It's a 9patch image
            return new NinePatchDrawable(AndroidUtil.getResources(), bitmap, chunk, new Rect(), null);
        } else {
            // Normal image
            return new BitmapDrawable(AndroidUtil.getResources(), bitmap);
        }
    }

    /**
     * Convert stream to a string.
     *
     * @param stream a stream of characters
     * @return the string or null if it could not be loaded
     */
    public static String toString(InputStream stream) {
        if (stream == null)
            return null;
        // Lines are joined with '\n' and the final terminator is dropped, so "a\nb\n" becomes
        // "a\nb".
        StringBuffer contents = new StringBuffer();
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
        try {
            String s = reader.readLine();
            // An empty stream yields null, not "", so toColor treats it as missing.
            if (s == null)
                return null;
            contents.append(s);
            while ((s = reader.readLine()) != null) {
                contents.append('\n');
                contents.append(s);
            }
            // On IOException the text read so far is returned; the reader is closed on every path.
        } catch (IOException e) {
            // At least try to return the part that we could read.
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
            }
        }
        return contents.toString();
    }
}
