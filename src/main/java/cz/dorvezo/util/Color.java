/*
 * Scales the red, green and blue bytes of a packed ARGB int by a percentage while keeping alpha;
 * the lighter variant caps each channel at 255.
 */
package cz.dorvezo.util;

public final class Color
{
	public static int makeColorDarker(int color, int value)
	{
		// value is a percentage: 20 gives dif 0.8, so a red of 200 becomes 160.
		float percent = (float)value / 100;
		float dif = 1 - percent;

		int alpha = (color >> 24) & 0xff;
		int red = (int)(((color >> 16) & 0xff) * dif);
		int green = (int)(((color >> 8) & 0xff) * dif);
		int blue = (int)((color & 0xff) * dif);

		return alpha << 24 | red << 16 | green << 8 | blue;
	}

	public static int makeColorLighter(int color, int value)
	{
		float percent = (float)value / 100;
		float dif = 1 + percent;

		int alpha = (color >> 24) & 0xff;
		float fred = ((color >> 16) & 0xff) * dif;
		if (fred > 255) fred = 255;
		int red = (int)fred;
		float fgreen = ((color >> 8) & 0xff) * dif;
		if (fgreen > 255)  fgreen = 255;
		int green = (int)fgreen;
		float fblue = (color & 0xff) * dif;
		if (fblue > 255) fblue = 255;
		int blue = (int)fblue;

		return alpha << 24 | red << 16 | green << 8 | blue;
	}


}
