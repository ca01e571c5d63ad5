/*
 * Builds and decodes bitmaps and drawables for the UI. It decodes photos from files or URIs at a
 * reduced size, turns file photos upright from their EXIF orientation and retries when memory runs
 * out. It also masks bitmaps to circles or half circles, merges images side by side or centred,
 * reads contact photos and loads theme icons through cz.dorvezo.content.URL.
 * createCallHandleBitmap reuses the masking in getRoundedShape, and the file-based decoder reads
 * orientation through getCameraPhotoOrientation before its decode loop. The default and named
 * theme icons are cached in static fields shared by all callers.
 */
package cz.dorvezo.audience.util;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;

import cz.dorvezo.gui.audience.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class DrawableUtils
{
	public static final int STREAM_CHILD_ICON = 1;
	public static final int STREAM_ICON = 2;
	public static final int EVENT_ICON = 3;
	/**
	 * Single-entry caches for getDefaultBitmap: the default icon, plus the last named icon with
	 * its name kept in mNamedIconName.
	 */
	private static Bitmap mDefaultIconBitmap;
	private static Bitmap mNamedIconBitmap;
	private static String mNamedIconName;
	/**
	 * Mask choices for getRoundedShape; any other value draws no mask at all.
	 */
	public static final int DRAW_CIRCLE = 0x01;
	public static final int DRAW_LEFT_ARC = 0x02;
	public static final int DRAW_RIGHT_ARC = 0x03;

	/**
	 * Target for the longer side when both getScaledDrawableHandlingOOME overloads choose a sample
	 * size.
	 */
	private static float mMaxImageDimension = 150;

	/**
	 * Decodes the file downsampled towards mMaxImageDimension and turns it upright using the EXIF
	 * orientation read through iconURI and filePath. Running out of memory retries with a doubled
	 * sample size; returns null if decoding throws.
	 */
	public static Drawable getScaledDrawableHandlingOOME(final Context context, final Uri iconURI, String filePath, int targetDimension)
	{
		final BitmapFactory.Options opts = new BitmapFactory.Options();
		// Bounds-only pass: it fills outWidth and outHeight without allocating pixels, so the
		// sample size can be chosen before the real decode.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, opts);
		float originalWidth = opts.outWidth;
		float originalHeight = opts.outHeight;
		float maxDimension = mMaxImageDimension;
		float scaleFactor = 2;

		// Decode bitmap with inSampleSize set
		opts.inJustDecodeBounds = false;
		// Longer side divided by the target, plus one: a 1200x800 photo gives 1200 / 150 + 1 = 9,
		// truncated to inSampleSize 9, which the decoder may round down to a power of two.
		float decodingScaleFactor = (originalWidth > originalHeight) ? (originalWidth / maxDimension) : (originalHeight / maxDimension);
		decodingScaleFactor += 1;
		boolean succeeded = false;
		int rotation = getCameraPhotoOrientation(context, iconURI, filePath);

		while (!succeeded)
		{
			try
			{
				opts.inSampleSize = (int) decodingScaleFactor;
				Bitmap bitmap = BitmapFactory.decodeFile(filePath, opts);

				if(rotation != 0) {
					Matrix rotationMatrix = new Matrix();

					// createBitmap with this matrix swaps width and height for 90 and 270 degrees.
					rotationMatrix.postRotate(rotation);
					bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotationMatrix, true);
				}

				return new BitmapDrawable(context.getResources(), bitmap);
			} catch (OutOfMemoryError e){
				decodingScaleFactor *= scaleFactor;
				System.gc();
			} catch (Exception e) {
				e.printStackTrace();
				succeeded = true;
			}
		}

		return null;
	}
	
	public static Drawable getScaledDrawableHandlingOOME(final Context context, final Uri iconURI) throws MalformedURLException, IOException	{		
		
		final BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		ContentResolver cr = context.getContentResolver();
		// The bounds pass consumes this stream, so the loop below opens a fresh one for each
		// decode attempt. A null from the content resolver falls back to opening the URI as a URL,
		// and exceptions from this first open and the bounds pass reach the caller.
		InputStream stream = cr.openInputStream(iconURI);
		if (stream == null)
		{
			URL url = new URL(iconURI.toString());
			stream = url.openStream();
		}

		try {
			BitmapFactory.decodeStream(stream, null, opts);
		} finally {
			closeQuietly(stream);
		}
		float originalWidth = opts.outWidth;
		float originalHeight = opts.outHeight;
		float maxDimension = mMaxImageDimension;
		float scaleFactor = 2;										

		// Decode bitmap with inSampleSize set
		opts.inJustDecodeBounds = false;
		// Same sample-size rule as the file overload, but no EXIF rotation is applied here.
		float decodingScaleFactor = (originalWidth > originalHeight) ? (originalWidth / maxDimension) : (originalHeight / maxDimension);
		decodingScaleFactor += 1;
		boolean succeeded = false;
		
		while (!succeeded) {
			try
			{
				opts.inSampleSize = (int) decodingScaleFactor;
				InputStream inputStream = cr.openInputStream(iconURI);
				if (inputStream == null)
				{
					URL url = new URL(iconURI.toString());
					inputStream = url.openStream();
				}

				Bitmap bitmap;
				try {
					bitmap = BitmapFactory.decodeStream(inputStream, null, opts);
				} finally {
					closeQuietly(inputStream);
				}
				return new BitmapDrawable(context.getResources(), bitmap);
			} catch (OutOfMemoryError e){
				decodingScaleFactor *= scaleFactor;
				System.gc();
			} catch (Exception e) {
				e.printStackTrace();
				succeeded = true;
			}

		}

		return null;
	}
	
	/**
	 * Close failures are only logged, so they never replace the decode result or an exception
	 * already in flight.
	 */
	private static void closeQuietly(InputStream stream) {
		if (stream == null) {
			return;
		}
		try {
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps the EXIF orientation to clockwise degrees: rotate 90, 180 and 270 give those angles,
	 * and every other value, mirrored ones included, gives 0. Any exception while reading, such as
	 * an unreadable file, is logged and yields 0.
	 */
	private static int getCameraPhotoOrientation(Context context, Uri imageUri, String imagePath){
		int rotate = 0;
		try {

			context.getContentResolver().notifyChange(imageUri, null);
			File imageFile = new File(imagePath);

			ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_270:
					rotate = 270;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					rotate = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_90:
					rotate = 90;
					break;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return rotate;
	}

	/**
	 * The shorter side becomes the square size, so a 200x100 bitmap gives a 100x100 result.
	 */
	public static Bitmap getRoundedShape(Bitmap scaleBitmapImage, int drawWay)
	{
		int targetHeight = scaleBitmapImage.getHeight();
		int width = scaleBitmapImage.getWidth();

		return getRoundedShape(scaleBitmapImage, drawWay, (width > targetHeight ? targetHeight : width));
	}

	/**
	 * Draws an opaque mask into a transparent square of targetHeight, then draws the source with
	 * SRC_IN so only pixels under the mask survive. The source is drawn at its own size from the
	 * top-left corner, not scaled, so a 200x100 source with size 100 shows only its left 100
	 * columns inside the circle.
	 */
	public static Bitmap getRoundedShape(Bitmap scaleBitmapImage, int drawWay, int targetHeight)
	{

		Bitmap targetBitmap = Bitmap.createBitmap(targetHeight, targetHeight, Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(targetBitmap);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, scaleBitmapImage.getWidth(), scaleBitmapImage.getHeight());
		RectF rectF = new RectF(0, 0, scaleBitmapImage.getWidth(), scaleBitmapImage.getHeight());
		// Integer division happens before the float conversion, so a size of 101 gives radius 50.
		float roundPx = targetHeight/2;

		paint.setAntiAlias(true);

		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);

		switch (drawWay)	{

			case DRAW_CIRCLE:
				canvas.drawCircle(roundPx, roundPx, roundPx, paint);
				break;

			case DRAW_LEFT_ARC:
				// The arc oval is the source bounds, not the square. Angles run clockwise from
				// three o'clock, so starting at 90 and sweeping 180 covers the left half as a
				// wedge through the centre.
				canvas.drawArc(rectF, 90, 180, true, paint);
				break;

			case DRAW_RIGHT_ARC:
				// Starting at 270 covers the right half; with a 180-degree sweep the chord passes
				// through the centre, so closing without the centre gives the same half disc.
				canvas.drawArc(rectF, 270, 180, false, paint);
				break;
		}

		// With an unknown drawWay the canvas stays fully transparent, so SRC_IN leaves the result
		// transparent too.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(scaleBitmapImage, rect, rect, paint);

		return targetBitmap;
	}
	
	/**
	 * The output keeps localImage's size but remoteImage's config. Each input is centre-cropped
	 * and scaled to half the width at full height: for 400x300 both become 200x300, with local at
	 * x 0 and remote at x 200. An odd width such as 401 gives halves of 200, so the last column
	 * stays empty.
	 */
	public static Bitmap mergeImage(Bitmap localImage, Bitmap remoteImage) {

		int targetWidth = localImage.getWidth();
		int targetHeight = localImage.getHeight();

		Bitmap targetBitmap = Bitmap.createBitmap(targetWidth, targetHeight, remoteImage.getConfig());

		localImage = ThumbnailUtils.extractThumbnail(localImage, targetWidth/2, targetHeight);
		remoteImage = ThumbnailUtils.extractThumbnail(remoteImage, targetWidth/2, targetHeight);

		Canvas canvas = new Canvas(targetBitmap);

		canvas.drawBitmap(localImage, 0.0f, 0.0f, null);
		canvas.drawBitmap(remoteImage, localImage.getWidth(), 0.0f, null);

		return targetBitmap;
	}

	/**
	 * Centres the remote image over a copy of the local one using integer offsets; a remote image
	 * larger than the local gives negative offsets and is clipped on both sides.
	 */
	public static Bitmap mergeVideoOverlayImage(Bitmap scaledLocalImage, Bitmap rotatedRemoteImage) {

		Bitmap targetBitmap = Bitmap.createBitmap(scaledLocalImage.getWidth(), scaledLocalImage.getHeight(), scaledLocalImage.getConfig());
		Canvas canvas = new Canvas(targetBitmap);

		canvas.drawBitmap(scaledLocalImage, 0.0f, 0.0f, null);
		canvas.drawBitmap(rotatedRemoteImage, 
				(scaledLocalImage.getWidth() - rotatedRemoteImage.getWidth())/2, 
				(scaledLocalImage.getHeight() - rotatedRemoteImage.getHeight())/2, 
				null);

		return targetBitmap;
	}

	/**
	 * Makes a square of the dimen_inc_call_back_icon size, masks it to a circle through
	 * getRoundedShape, then centres roundedHandle on it in a new bitmap of the same size.
	 */
	public static Bitmap createCallHandleBitmap(Resources resources, Bitmap roundedHandle) {
		int width = (int) resources.getDimension(R.dimen.dimen_inc_call_back_icon);
		int height = (int) resources.getDimension(R.dimen.dimen_inc_call_back_icon);

		Bitmap dummyBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
		Paint paint = new Paint();

		Canvas canvas = new Canvas(dummyBitmap);

		canvas.drawColor(0x4f5152);
		canvas.drawRect(0, 0, width, height, paint);
		dummyBitmap = getRoundedShape(dummyBitmap, DRAW_CIRCLE);

		// getRoundedShape always returns ARGB_8888, so the merged bitmap uses that config.
		Bitmap mergedBitmap = Bitmap.createBitmap(width, height, dummyBitmap.getConfig());
		canvas = new Canvas(mergedBitmap);

		canvas.drawBitmap(dummyBitmap, 0.0f, 0.0f, null);
		canvas.drawBitmap(roundedHandle,(width - roundedHandle.getWidth())/2, (height - roundedHandle.getHeight())/2, null);

		return mergedBitmap;
	}


	/**
	 * A bounds pass comes first, then the sample size is the longer side divided by the
	 * dimen_stream_icon size: 600 / 150 gives 4, and results below 1 decode at full size. The
	 * decoded bitmap is then centre-cropped and scaled to a fixed 100x100 pixels.
	 */
	public static Bitmap decodeScaledBitmapFromResource(Resources res, int resourceId) {

		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resourceId, options);
		int iconMaxSize = (int) res.getDimension(R.dimen.dimen_stream_icon);
		int dimension = (options.outWidth >options.outHeight) ? options.outWidth : options.outHeight;
		options.inSampleSize = dimension / iconMaxSize;

		// decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		Bitmap scaleBitmap = BitmapFactory.decodeResource(res, resourceId, options);
		return ThumbnailUtils.extractThumbnail(scaleBitmap, 100, 100);
	}

	/**
	 * Returns the contact's photo decoded at full size, or null when there is no photo or anything
	 * throws; errors are only logged.
	 */
	public static Bitmap getContactBitmap(ContentResolver cr, long nContactID) {

		Bitmap bitmap = null;

		try {
			Uri aBitmapURI = ContentUris.withAppendedId(
					ContactsContract.Contacts.CONTENT_URI, nContactID);
			if (aBitmapURI != null) {
				InputStream aInputStream = ContactsContract.Contacts
						.openContactPhotoInputStream(cr, aBitmapURI);
				if (aInputStream != null) {
					bitmap = BitmapFactory.decodeStream(aInputStream);
					aInputStream.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * A null or empty iconName selects the default icon, loaded once. A non-empty name reuses the
	 * cached bitmap only when it matches the last name, and the cache holds one entry, so
	 * alternating two names reloads the icon on every call.
	 */
	public static Bitmap getDefaultBitmap(String iconName) {
		if(TextUtils.isEmpty(iconName)){
			Bitmap bitmap = mDefaultIconBitmap;

			if (bitmap == null) {
				cz.dorvezo.content.URL u = new cz.dorvezo.content.URL("theme:default_person.png");
				mDefaultIconBitmap = u.asBitmap();
			}

			return mDefaultIconBitmap;
		} else {
			Bitmap bitmap = mNamedIconBitmap;

			if (bitmap == null || !iconName.equals(mNamedIconName)) {
				cz.dorvezo.content.URL u = new cz.dorvezo.content.URL("theme:" + iconName);
				mNamedIconBitmap = u.asBitmap();
				mNamedIconName = iconName;
			}

			return mNamedIconBitmap;

		}
	}
	
	/**
	 * Not cached: each call loads the icon again.
	 */
	public static Bitmap getDefaultBitmapWithTransparentBackground() {
		Bitmap defaultAvatar = null;
		cz.dorvezo.content.URL url = new cz.dorvezo.content.URL("theme:default_person_tranparent_bg.png");
		defaultAvatar = url.asBitmap();
		return defaultAvatar;
	}

	/**
	 * direction 2 selects the outcall icons and 1 the incall icons, or the missedcall icons when
	 * callResult is 2. flags 1 picks gray, 2 blue, anything else dark gray. Any other direction
	 * returns null.
	 */
	public static Drawable getCallDrawable(int direction, int callResult, boolean missed, int flags) {

		if (direction == 2) {
			if (flags == 1) {
				return new cz.dorvezo.content.URL("theme:icon_outcall_gray.png").asDrawable();
			} else if (flags == 2) {
				return new cz.dorvezo.content.URL("theme:icon_outcall_blue.png").asDrawable();
			} else {
				return new cz.dorvezo.content.URL("theme:icon_outcall_dark_gray.png").asDrawable();
			}
		} else if (direction == 1) {
			if (callResult == 2) {
				// missed is read only for direction 1 with callResult 2; when true it gives the
				// red icon whatever the flags are.
				if (missed) {
					return new cz.dorvezo.content.URL("theme:icon_missedcall_red.png").asDrawable();
				} else {
					if (flags == 2) {
						return new cz.dorvezo.content.URL("theme:icon_missedcall_blue.png").asDrawable();
					} else if (flags == 1) {
						return new cz.dorvezo.content.URL("theme:icon_missedcall_gray.png").asDrawable();
					} else {
						return new cz.dorvezo.content.URL("theme:icon_missedcall_dark_gray.png").asDrawable();
					}
				}
			} else {
				if (flags == 1) {
					return new cz.dorvezo.content.URL("theme:icon_incall_gray.png").asDrawable();
				} else if (flags == 2) {
					return new cz.dorvezo.content.URL("theme:icon_incall_blue.png").asDrawable();
				} else {
					return new cz.dorvezo.content.URL("theme:icon_incall_dark_gray.png").asDrawable();
				}
			}
		}
		return null;
	}

	/**
	 * Returns a square size by size filled with iConColor. ARGB_4444 stores 4 bits per channel, so
	 * nearby colours collapse to the same stored value.
	 */
	public static Bitmap getColorBitmap(int iConColor, int size) {

		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_4444);
		bitmap.eraseColor(iConColor);

		return bitmap;
	}

	public static void setDrawableColor(Drawable pDrawable, int color) {
		if(pDrawable != null) {
			// mutate gives this drawable its own state, so the filter does not tint other
			// drawables that share the same resource state. SRC_ATOP replaces the colour while
			// keeping the drawable's alpha. A null drawable is ignored.
			pDrawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static void setBackground(View iView, Drawable iDrawable) {
		// setBackground exists from API 16 (Jelly Bean); older versions use setBackgroundDrawable
		// for the same effect.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)  {
			iView.setBackground(iDrawable);
		} else {
			iView.setBackgroundDrawable(iDrawable);
		}
	}

}
