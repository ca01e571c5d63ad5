/*
 * Base for schemes that only supply open(URL). Each getter opens a fresh stream and hands it to
 * ConversionUtil, which closes it. Calling two getters therefore opens the source twice, for
 * example two downloads in HttpScheme. A null stream from open becomes a null result.
 */
package cz.dorvezo.content.scheme;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import cz.dorvezo.content.URL;

/**
 * Scheme which can be transformed to image from stream.
 */
public abstract class IStreamScheme implements IScheme {

    /**
     * @see cz.dorvezo.content.scheme.ConversionUtil#toBitmap(java.io.InputStream)
     */
    @Override
    public Bitmap getBitmap(URL url) {
        return ConversionUtil.toBitmap(open(url));
    }

    /**
     * @see cz.dorvezo.content.scheme.ConversionUtil#toColor(java.io.InputStream)
     */
    @Override
    public Integer getColor(URL url) {
        return ConversionUtil.toColor(open(url));
    }

    /**
     * @see cz.dorvezo.content.scheme.ConversionUtil#toDrawable(java.io.InputStream)
     */
    public Drawable getDrawable(URL url) {
        return ConversionUtil.toDrawable(open(url));
    }

    /**
     * @see cz.dorvezo.content.scheme.ConversionUtil#toString(java.io.InputStream)
     */
    public String getString(URL url) {
        return ConversionUtil.toString(open(url));
    }

}
