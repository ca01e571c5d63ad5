/*
 * Builds a color matrix filter that greys each pixel and then tints it: each output channel is
 * (R+G+B) times the tint channel over 765, so white under pure red gives (255,0,0), and alpha is
 * scaled by the tint's alpha.
 */
package cz.dorvezo.util;

import android.graphics.ColorMatrixColorFilter;
import android.util.Log;

public class TintColorFilter extends ColorMatrixColorFilter
{
	public TintColorFilter(int color)
	{
		super(getMatrix(color));
	}
	
	public static float[] getMatrix(int color)
	{
		Log.i("TintColorFilter", "Color: " + color + " Color.red: " + android.graphics.Color.red(color) + " alpha:" + android.graphics.Color.alpha(color));	
		float r = android.graphics.Color.red(color) / 765.0f;
		Log.i("TintColorFilter", "Color r: " + r);
		float g = android.graphics.Color.green(color) / 765.0f;
		float b = android.graphics.Color.blue(color) / 765.0f;
		
		float[] matrix = { r, r, r, 0, 0,
				   	g, g, g, 0, 0,
				   	b, b, b, 0, 0,
				     0, 	 	0, 0, android.graphics.Color.alpha(color) / 255.0f, 0 };
		
		return  matrix;
	}
}
