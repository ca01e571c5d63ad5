package cz.dorvezo.module.settings.account.data;

import android.graphics.drawable.Drawable;

import java.util.HashMap;
import java.util.Map;

/**
 * Shared state for preconfigured providers
 */
public class PreconfiguredProviders {



	/**
	 * The account button has a primary icon
	 * and possibly some text which are configurable
	 */
	public static class TextIcon {

		public String mText;
		public int mIcon;
		public Drawable mDrawable;

		/**
		 * Only one icon source is set: mIcon is 0 whenever a drawable is used.
		 */
		public TextIcon(String text, int icon) {
			mText = text;
			mIcon = icon;
			mDrawable = null;
		}

		public TextIcon(String text, Drawable drawable) {
			mText = text;
			mIcon = 0;
			mDrawable = drawable;
		}

	}

	// In-memory cache of main icons, keyed by provider.

	private static Map<String, Drawable> preconfiguredProvidersMainIcons = new HashMap<String, Drawable>();

	/**
	 * Both accessors lock on the class because the map is shared and static. An uncached provider
	 * returns null.
	 */
	public synchronized static Drawable getPreconfiguredMainIcon(String provider) {
		return preconfiguredProvidersMainIcons.get(provider);
	}

	public synchronized static void addPreconfiguredMainIcon(String provider, Drawable drawable) {
		preconfiguredProvidersMainIcons.put(provider, drawable);
	}

	/**
	 * Static shared value, not guarded by the lock used for the icon map.
	 */
	public static String clickedNumber = null;

}
