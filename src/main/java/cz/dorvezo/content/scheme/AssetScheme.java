package cz.dorvezo.content.scheme;

import android.content.res.AssetManager;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.content.URL;

import java.io.IOException;
import java.io.InputStream;

/**
 * Scheme for accessing GUI layouts and assets from the apk file. This
 * automatically searches for appropriate resolution file.
 * <p>
 * E.g. <code>asset:icons/ic_launcher.png</code> will search the
 * <code>sw${x}/</code> subdirectory matching the screen width (one of
 * <code>sw240/</code>, <code>sw480/</code>, <code>sw720/</code> and
 * <code>sw1080/</code>) and then the plain path, each under the root,
 * <code>gui/</code> and <code>gui/default/</code> directories.
 * </p>
 */
public class AssetScheme extends IStreamScheme {
    /**
     * Widths tried in ascending order. The constructor picks the largest one that does not exceed
     * the screen width.
     */
    public static final int[] sSizes = new int[]{240, 480, 720, 1080};
    public static final String[] sPrefixes = new String[]{"", "gui/", "gui/default/"};

    public final String mResolution;

    public AssetScheme() {
        // For example, width 700 gives sw480/, 1080 gives sw1080/ and 2000 gives sw1080/. Anything
        // below 240 still gets sw240/.
        int width = AndroidUtil.getScreenWidth();
        int best = sSizes[0];
        for (int size : sSizes) {
            if (width < size)
                break;
            best = size;
        }
        mResolution = "sw" + best + "/";
    }

    /**
     * Removes duplicate path separators and a leading one.
     */
    protected String fixPath(String path) {
        path = path.replaceAll("//+", "/");
        if (path.startsWith("/"))
            path = path.substring(1);
        return path;
    }

    @Override
    public InputStream open(URL url) {
        String path = fixPath(url.path);
        AssetManager manager = AndroidUtil.getContext().getAssets();
        // Search order per prefix: resolution directory first, then plain path. "x.png" tries
        // sw480/x.png, x.png, gui/sw480/x.png, gui/x.png, and so on.
        for (String prefix : sPrefixes) {
            try {
                if (path != null)
                    return manager.open(prefix + mResolution + path);
            } catch (IOException e) {
            }
            try {
                return manager.open(prefix + path);
            } catch (IOException e) {
            }
        }
        // None of the six candidates could be opened.
        return null;
    }
}
