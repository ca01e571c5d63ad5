package cz.dorvezo.gui.theme;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.ali.JSON;
import cz.dorvezo.ali.Log;
import cz.dorvezo.ali.XML;
import cz.dorvezo.content.URL;
import cz.dorvezo.gui.R;

import java.util.HashMap;

/** Abstract theme in this application, should wrap its view. */
public abstract class Theme {

    /** Logging tag for local logging handling. */
    private static final Log.Tag TAG = new Log.Tag(Theme.class);

    /** Drawables hash map (caching loaded file contents). */
    private static HashMap<String, android.graphics.drawable.Drawable> sDrawableCache = new HashMap<>();

    /** JSON hash map (caching loaded file contents). */
    private static HashMap<String, JSON> sJSONCache = new HashMap<>();

    /** String hash map (caching loaded file contents). */
    private static HashMap<String, String> sStringCache = new HashMap<>();

    /** XML hash map (caching loaded file contents). */
    private static HashMap<String, XML> sXMLCache = new HashMap<>();

    /**
     * Protected constructor allowing creating theme for passed view.
     *
     * @param view View to set theme to.
     */
    protected Theme(View view) { mView = view; }

    /**
     * Protected constructor allowing creating theme for passed view. Used when themes
     * are instantiated during layout inflation.
     *
     * @param view View to set theme to.
     * @param attrs AttributeSet of the view.
     */
    protected Theme(View view, AttributeSet attrs) { this(view); }

    /**
     * Applies {@link Theme} to the <b>view</b> if the <b>view</b> has an associated theme.
     *
     * @param view View to apply theme to.
     * @see #theme(View, boolean) more details.
     */
    public static void theme(View view) {
        theme(view, true);
    }

    /**
     * Applies {@link Theme} to the <b>view</b> if the <b>view</b> has an associated theme.
     * Provided <b>enabled</b> argument is AND-ed with {@link View#isEnabled()} of the view.
     *
     * @param view View to apply theme to.
     * @param enabled If the full hierarchy of view's ancestors is enabled.
     */
    public static void theme(View view, boolean enabled) {
        if (view == null)
            return;

        // The flag is false if either the caller's flag or the view itself is disabled. The theme
        // runs in both cases with that flag.
        enabled &= view.isEnabled();

        // Views without a Theme under R.id.theme are skipped.
        Theme theme = (Theme) view.getTag(R.id.theme);
        if (theme == null)
            return;

        // Theme this view whether the view is enabled or not.
        theme.theme(enabled);

        // The listener runs after the theme, so it can override what the theme set.
        if (view instanceof OnThemeListener)
            ((OnThemeListener) view).onTheme();
    }

    public static Drawable newDrawable(Drawable drawable) {
        if (drawable == null) return null;
        // The cache holds one prototype. Each caller gets a fresh Drawable from its constant
        // state, so state or bounds changed on one view do not reach others.
        return drawable.getConstantState().newDrawable(AndroidUtil.getResources());
    }

    /**
     * Constructs and returns {@link Drawable} from the file at specified path.
     * Loaded contents are cached and returned again when another view wants to
     * get drawable from the same path.
     *
     * @param path Path to the drawable.
     * @return Resolved drawable or null if it wasn't possible to resolve the path.
     */
    public static Drawable loadDrawable(String path) {
        if (path == null)
            return null;

        // containsKey, not get, tells a cached failure (null value) apart from a path never
        // loaded; the JSON, XML and string caches work the same way. All four are static, keyed by
        // path and emptied only by flushCaches.
        if (sDrawableCache.containsKey(path))
            return newDrawable(sDrawableCache.get(path));

        Drawable drawable = new URL(path).asDrawable(); // may be null

        if (drawable == null)
            Log.warning(TAG, "Failed to load drawable: %s", path);

        // Cache even null values so we don't try to reload them every time.
        sDrawableCache.put(path, drawable);

        return newDrawable(drawable);
    }

    public static JSON loadJSON(String path) {
        if (path == null)
            return null;

        if (sJSONCache.containsKey(path))
            return sJSONCache.get(path);

        JSON json = new URL(path).asJSON(); // may be null

        if (json == null)
            Log.warning(TAG, "Failed to load JSON: %s", path);

        // Cache even null values so we don't try to reload them every time.
        sJSONCache.put(path, json);

        return json;
    }


    public static XML loadXML(String path) {
        if (path == null)
            return null;

        if (sXMLCache.containsKey(path))
            return sXMLCache.get(path);

        XML xml = new URL(path).asXML(); // may be null

        if (xml == null)
            Log.warning(TAG, "Failed to load XML: %s", path);

        // Cache even null values so we don't try to reload them every time.
        sXMLCache.put(path, xml);

        return xml;
    }

    private static String fetchString(String path) {
        // A path without '#' is not put into the XML or JSON caches; loadString still caches the
        // result under the full path.
        if (!path.contains("#")) {
            // No special characters are detected, we fetch the string from
            // URL directly, but don't cache it.
            return new URL(path).asString();

        } else {
            // There is a special character, we must get a value at the path
            // from the resulting XML or JSON. The name in path is
            // everything before the special character '#'.
            String[] paths = path.split("#", 2);

            // split with limit 2 cuts at the first '#' only: "a.xml#x#y" gives file "a.xml" and
            // path "x#y". A file already cached as XML is looked up before JSON.
            if (sXMLCache.get(paths[0]) != null) {
                // We already have the content of this file loaded as XML.
                XML xml = sXMLCache.get(paths[0]);
                return xml.getValueAtPath(paths[1]);

            } else if (sJSONCache.get(paths[0]) != null) {
                // We already have the content of this file loaded as JSON.
                JSON json = sJSONCache.get(paths[0]);
                return json.getAtPath(paths[1]).asString();
            }

            // Get the string from file and try to parse it.
            String fileContent = new URL(paths[0]).asString();

            // Try to parse JSON first if the file name ends with ".json".
            boolean isJSON = paths[0].endsWith(".json");

            // Files ending in ".json" try JSON then XML; others try XML then JSON. If neither
            // parses, the whole file content is returned as the value, and loadString caches that.
            if (isJSON) {
                JSON json = JSON.parse(fileContent);
                if (json != null) {
                    // This file is JSON: get the object we wanted.
                    sJSONCache.put(paths[0], json);
                    return json.getAtPath(paths[1]).asString();
                }
            }

            // Either the file should be XML or we can't parse it at all.
            XML xml = XML.parse(fileContent);
            if (xml != null) {
                // This file is XML: get the object we wanted.
                sXMLCache.put(paths[0], xml);
                return xml.getValueAtPath(paths[1]);
            }

            if (!isJSON) {
                // Last attempt: try to parse JSON if the file was different.
                JSON json = JSON.parse(fileContent);
                if (json != null) {
                    // This file is JSON: get the object we wanted.
                    sJSONCache.put(paths[0], json);
                    return json.getAtPath(paths[1]).asString();
                }
            }

            // Not parseable, return the raw content.
            return fileContent;
        }
    }

    public static String loadString(String path) {
        if (path == null)
            return null;

        if (sStringCache.containsKey(path))
            return sStringCache.get(path);

        String string = fetchString(path);

        if (string == null)
            Log.warning(TAG, "Failed to load string: %s", path);

        // Also cache null values so we don't try to reload them next time.
        sStringCache.put(path, string);

        return string;
    }

    public static Integer loadColor(String path) {
        String str = loadString(path);
        // A missing, empty or unparseable color gives null instead of an exception.
        if (TextUtils.isEmpty(str))
            return null;

        try {
            return Color.parseColor(str);
        }
        catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static ColorDrawable loadColorDrawable(String path) {
        Integer color = loadColor(path);
        return color == null ? null : new ColorDrawable(color);
    }

    public static TintColorFilter loadColorFilter(String path) {
        Integer color = loadColor(path);
        return color == null ? null : new TintColorFilter(color);
    }


    /**
     * Empties all caches, including cached failures, so the next load reads each path again.
     */
    public static void flushCaches() {
        sDrawableCache.clear();
        sJSONCache.clear();
        sStringCache.clear();
        sXMLCache.clear();
    }

    public abstract void theme(boolean enabled);

    /** View attached to this Theme. */
    protected View mView;

    /**
     * Color used to derive disabled colors. Alpha component is taken into account.
     */
    public static final int DISABLED_COLOR = Color.argb(221, 136, 136, 136);

    /**
     * Grayscale is the color's RGB times DISABLED_COLOR's RGB, summed, over 765 (3 × 255); alpha
     * is scaled by 221/255. Opaque white: 255·136·3/765 = 136 and 255·221/255 = 221, giving
     * DISABLED_COLOR itself. Pure red gives 34680/765 = 45 gray. Null maps to DISABLED_COLOR.
     */
    public static int disabledColor(Integer color) {
        if (color == null)
            return DISABLED_COLOR;

        int grayscale = (Color.red(color) * Color.red(DISABLED_COLOR)
                + Color.green(color) * Color.green(DISABLED_COLOR)
                + Color.blue(color) * Color.blue(DISABLED_COLOR))
                / 765;

        int alpha = Color.alpha(color) * Color.alpha(DISABLED_COLOR) / 255;

        return Color.argb(alpha, grayscale, grayscale, grayscale);
    }

    public static ColorDrawable disabledColorDrawable(Integer color) {
        return new ColorDrawable(disabledColor(color));
    }

    public static TintColorFilter disabledColorFilter(Integer color) {
        return new TintColorFilter(disabledColor(color));
    }

    /**
     * With themeEnabled false the result is never null, because a failed load becomes
     * DISABLED_COLOR. The drawable and filter overloads below therefore return null only when
     * enabled.
     */
    public static Integer loadColor(String path, boolean themeEnabled) {
        Integer color = loadColor(path);
        if (themeEnabled)
            return color;
        else
            return disabledColor(color);
    }

    public static ColorDrawable loadColorDrawable(String path, boolean themeEnabled) {
        Integer color = loadColor(path, themeEnabled);
        return color == null ? null : new ColorDrawable(color);
    }

    public static TintColorFilter loadColorFilter(String path, boolean themeEnabled) {
        Integer color = loadColor(path, themeEnabled);
        return color == null ? null : new TintColorFilter(color);
    }

    public static int loadDisabledColor(String path) {
        return disabledColor(loadColor(path));
    }

    public static TintColorFilter loadDisabledColorFilter(String path) {
        return new TintColorFilter(loadDisabledColor(path));
    }
}
