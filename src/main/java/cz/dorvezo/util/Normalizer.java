package cz.dorvezo.util;

/**
 * Class responsible for normalization of the words
 */

public final class Normalizer 
{
    /**
     * Normalizes string. If possible it's converting strings with accents to more simple form.
     * @param str
     * @return Normalized string, or the input string if normalization failed.
     */
	private static String normalize(String str) {
        try {
            // NFD splits an accented letter into its base letter plus combining marks.
            return java.text.Normalizer.normalize(str, java.text.Normalizer.Form.NFD);
        } catch (Throwable ignored) {
            return str;
        }
	}

	public static String removeAccents(String str) {
		// Dropping the combining marks leaves the base letters, so "é" becomes "e".
		return normalize(str).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
	}
}
