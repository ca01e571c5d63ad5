/*
 * Shows an image from a content Uri or a file path, decoded with subsampling so it roughly fits
 * the view, and maps screen points into that decoded image. onDraw decodes again whenever the view
 * size differs from the last decode or a new source has cleared the bitmap, and records the view
 * and decoded image sizes that the point-mapping methods read. Detaching from the window recycles
 * the bitmap, so the next draw decodes it afresh.
 */
package cz.dorvezo.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import cz.dorvezo.util.Util;

import java.io.FileNotFoundException;

/**
 * View for displaying a scaled image. The image is scaled, trying to use all space available while preserving the image aspect.
 */
public class ScaledImageView extends ImageView {
    private String mBitmapFile = null;
    private Uri mBitmapUri = null;
    private Bitmap mBitmap = null;
    /**
     * View size at the last decode; -1 until onDraw has run.
     */
    private int mLastWidth = -1, mLastHeight = -1;
    /**
     * Size of the subsampled bitmap, not of the source; isInside and transformScreenToScaledImage
     * both work in these units, so isInside expects an already transformed point.
     */
    private int mLastImageWidth = -1, mLastImageHeight = -1;

    public ScaledImageView( Context context ) {
        super(context);
    }

    public ScaledImageView( Context context, AttributeSet attrs ) {
        super(context, attrs);
    }

    public void setBitmapFile( String bitmapFile ) {
        mBitmapFile = bitmapFile;
        mBitmap = null;
        invalidate();
    }

    public void setBitmapUri( Uri bitmapUri ) {
        mBitmapUri = bitmapUri;
        mBitmap = null;
        invalidate();
    }

    public boolean isInside( final Point p ) {
        return ( p.x >= 0 && p.y >= 0 && p.x < mLastImageWidth && p.y < mLastImageHeight );
    }

    public void transformScreenToScaledImage( Point p ) {
        // Compares aspect ratios by cross-multiplying. For a 1000x500 view and a 500x500 image,
        // 500000 > 250000, so scale = 500 / 500 = 1, the left margin is (1000 - 500) / 2 = 250,
        // and point (600, 100) maps to (350, 100). The point is changed in place.
        if( mLastWidth * mLastImageHeight > mLastImageWidth * mLastHeight ) {
            // view is wider than the image: empty space on the left and right
            float scale = (float) mLastHeight / mLastImageHeight;
            p.x = (int) ( p.x - ( mLastWidth - mLastImageWidth * scale ) / 2 );
            p.y = (int) ( p.y / scale );
            p.x = (int) ( p.x / scale );
        }
        else {
            // view is taller than the image: empty space at the top and bottom
            float scale = (float) mLastWidth / mLastImageWidth;
            p.y = (int) ( p.y - ( mLastHeight - mLastImageHeight * scale ) / 2 );
            p.y = (int) ( p.y / scale );
            p.x = (int) ( p.x / scale );
        }
    }

    private Bitmap decodeBitmap( BitmapFactory.Options options ) {
        // A Uri, once set, is used in preference to any file path, because it is checked first.
        if( mBitmapUri != null ) {
            try {
                return BitmapFactory.decodeStream(
                        getContext().getContentResolver().openInputStream( mBitmapUri ), null, options );
            }
            catch( FileNotFoundException e ) {
                return null;
            }
        }

        return BitmapFactory.decodeFile( mBitmapFile, options );
    }
    
    @Override
    protected void onDraw( Canvas canvas ) {
        int width = getWidth();
        int height = getHeight();
        if( mBitmap == null || width != mLastWidth || height != mLastHeight ) {
            // need to resample
            mLastWidth = width;
            mLastHeight = height;

            BitmapFactory.Options options = new BitmapFactory.Options();

            // first find bounds
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels
            // are decoded.
            decodeBitmap( options );

            float divide_x = ( (float) options.outWidth ) / width;
            float divide_y = ( (float) options.outHeight ) / height;
            // The smaller ratio, truncated, becomes the sample size: a 4000x3000 image in a
            // 1000x1000 view gives ratios 4 and 3, so divide = 3, which the density step below
            // turns into 4. A value below 1 decodes at full size.
            int divide = (int) ( divide_x < divide_y ? divide_x : divide_y );

            // on high-density screens the image is sampled more coarsely
            if( Util.getScreenDensity() > 1.5 )
                divide = (int) ( divide / 0.75F );

            // then resize to divide
            BitmapFactory.Options scaledOptions = new BitmapFactory.Options();
            scaledOptions.inSampleSize = divide;
            mBitmap = decodeBitmap( scaledOptions );

            // outWidth and outHeight now hold the subsampled size, which is what the view displays
            // and what the mapping uses.
            mLastImageWidth = scaledOptions.outWidth;
            mLastImageHeight = scaledOptions.outHeight;

            setImageBitmap( mBitmap );
        }
        super.onDraw(canvas);
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if( mBitmap != null ) {
            mBitmap.recycle();
            // Clearing the field makes onDraw decode again if the view is later attached and
            // drawn.
            mBitmap = null;
            System.gc();
        }
    }
}
