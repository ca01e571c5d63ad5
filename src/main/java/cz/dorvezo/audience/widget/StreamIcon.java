/*
 * Shows a stream's icon together with a text label. The constructor inflates the layout, finds the
 * two child views and reads the shape and the fallback icon name from XML attributes. Callers then
 * supply a label, a single bitmap, or an array of drawable resource ids. For three or more ids, a
 * runnable posted to mHandler steps through adjacent pairs every two seconds, sharing mCounter
 * with the view, and removeCallbacks cancels the pending step.
 */
package cz.dorvezo.audience.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import cz.dorvezo.audience.util.DrawableUtils;
import cz.dorvezo.audience.util.Utils;
import cz.dorvezo.gui.audience.R;

public class StreamIcon extends FrameLayout {

    /**
     * Passed to DrawableUtils.getDefaultBitmap when setStreamIcon receives null; it stays null if
     * the iconName attribute is absent from XML.
     */
    private String mIconName;
    private boolean mIsIconShapeCircle; // rectangle is by default

    private TextView mIconTextView;
    private AudienceImageView mIconImage;

    /**
     * Created in the constructor, so it posts to the looper of the thread that builds the view.
     */
    private Handler mHandler;
    private Runnable mRunnable;
    /**
     * Counts the rotation steps run so far and is reset to 0 each time a rotation starts.
     */
    private int mCounter;

    public StreamIcon( Context context, AttributeSet attrs )
    {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.stream_icon_layout, this);

        mIconTextView   = (TextView) findViewById(R.id.s_name);
        mIconImage      = (AudienceImageView) findViewById(R.id.s_icon);

        mHandler = new Handler();

        init(attrs);
    }

    private void init( AttributeSet attrs )
    {
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.StreamIcon);

        mIsIconShapeCircle = array.getBoolean(R.styleable.StreamIcon_iconShapeCircle, false);
        mIconName = array.getString(R.styleable.StreamIcon_iconName);

        array.recycle();
    }

    public void setStreamText( String streamName )
    {
        // Visibility depends on what Utils.getTextForInitials returns, while the text itself comes
        // from Utils.getWrodInit.
        mIconTextView.setVisibility(TextUtils.isEmpty(Utils.getTextForInitials(streamName)) ? GONE : VISIBLE);
        mIconTextView.setText(Utils.getWrodInit(streamName));
    }

    public void setStreamIcon( Bitmap bitmap )
    {
        if(bitmap == null)
        {
            bitmap = DrawableUtils.getDefaultBitmap(mIconName);
        }

        mIconImage.setImageShape(mIsIconShapeCircle ? AudienceImageView.ImageShape.Circle : AudienceImageView.ImageShape.Rectangle);
        mIconImage.setImageBitmap(bitmap);
    }

    /**
     * Picks the display by count: zero ids leave the image unchanged, one id is cropped to a
     * circle, two are merged into one circular image, and three or more start a timed rotation.
     */
    public void setStreamIconArray( final int[] iconArray )
    {
        if(iconArray.length == 0)
        {
            return;
        }
        if(iconArray.length == 1)
        {
            mIconImage
                    .setImageBitmap(DrawableUtils.getRoundedShape(DrawableUtils.decodeScaledBitmapFromResource(getResources(), iconArray[0]), DrawableUtils.DRAW_CIRCLE));
        }
        else if(iconArray.length == 2)
        {
            mIconImage.setImageBitmap(DrawableUtils.getRoundedShape(DrawableUtils.mergeImage(DrawableUtils.decodeScaledBitmapFromResource(getResources(),
                    iconArray[0]), DrawableUtils.decodeScaledBitmapFromResource(getResources(), iconArray[1])), DrawableUtils.DRAW_CIRCLE));
        }
        else
        {
            mCounter = 0;
            mRunnable = new Runnable()
            {

                @Override
                public void run()
                {
                    // show a pair of adjacent icons, wrapping back to the first pair at the end
                    int firstIndex = mCounter + 1 < iconArray.length ? mCounter : 0;

                    mIconImage.setImageBitmap(DrawableUtils.getRoundedShape(DrawableUtils.mergeImage(DrawableUtils.decodeScaledBitmapFromResource(getResources(),
                            iconArray[firstIndex]), DrawableUtils.decodeScaledBitmapFromResource(getResources(), iconArray[firstIndex + 1])), DrawableUtils.DRAW_CIRCLE));

                    // The chain ends after iconArray.length runs; with 3 ids the steps show pairs
                    // (0,1), then (1,2), then (0,1) again as firstIndex falls back to 0, and
                    // mCounter reaching 3 stops the reposting.
                    if(++mCounter < iconArray.length)
                    {
                        mHandler.postDelayed(this, 2000);
                    }
                }
            };
            // The first step runs on a later turn of the handler's looper, not inside this call.
            mHandler.post(mRunnable);
        }
    }

    /**
     * Removes only a queued step of the most recent rotation, and does nothing before any rotation
     * has started because mRunnable is still null.
     */
    public void removeCallbacks()
    {
        if(mRunnable != null)
        {
            mHandler.removeCallbacks(mRunnable);
        }
    }

}
