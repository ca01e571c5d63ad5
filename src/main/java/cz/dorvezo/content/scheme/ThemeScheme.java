package cz.dorvezo.content.scheme;

import cz.dorvezo.content.URL;

/**
 * Maps theme URLs to <code>asset:theme/...</code>.
 */
public class ThemeScheme extends FindFirstScheme {

    /**
     * Only one candidate is tried, and the URL query is ignored.
     */
    @Override
    protected String[] allCombinations(URL url) {
        return new String[] { "asset:theme/" + url.path };
    }

}
