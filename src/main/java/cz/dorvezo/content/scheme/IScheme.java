package cz.dorvezo.content.scheme;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import cz.dorvezo.content.URL;

import java.io.InputStream;

/**
 * Interface for accessing content based on URL.
 */
public interface IScheme {
    /**
     * Returns the raw content stream, or null when it cannot be opened.
     */
    public InputStream open(URL url);

    /**
     * Opens the URL and tries to decode it as an image.
     *
     * @param url
     * @return an decoded image or null in case of error
     */
    public Bitmap getBitmap(URL url);

    /**
     * Opens the URL and tries to decode it as a color.
     *
     * @param url
     * @return an decoded color or null in case of error
     */
    public Integer getColor(URL url);

    /**
     * Opens the URL and tries to decode it as an drawable.
     *
     * @param url
     * @return an decoded drawable or null in case or error
     */
    public Drawable getDrawable(URL url);

    /**
     * Opens the URL and tries to decode it as an string.
     *
     * @param url
     * @return an decoded string or null in case of error
     */
    public String getString(URL url);
}
