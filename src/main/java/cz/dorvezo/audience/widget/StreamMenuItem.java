/*
 * Builds a menu row from XML attributes: a label with an optional left icon, a check image on the
 * right, and an optional extra text shown in place of the check image. init applies the attributes
 * once during construction, and the setters replace individual parts later. Clicks report the
 * configured item id to an OnStreamMenuItemClickListener. The nested Theme lets a theme swap the
 * left icon by name.
 */
package cz.dorvezo.audience.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cz.dorvezo.audience.util.Utils;
import cz.dorvezo.gui.audience.R;
import cz.dorvezo.gui.theme.android.view.ViewTheme;

public class StreamMenuItem extends RelativeLayout {

    public interface OnStreamMenuItemClickListener
    {
        void onMenuItemClicked( int id );
    }

    /**
     * Reads theme_itemImage as a name during construction. On each theme() call, after the base
     * theming, it loads that name as the label's left drawable; when the attribute is absent, the
     * left drawable is left as it is.
     */
    public class Theme extends ViewTheme {

        public String mItemImage;

        public Theme( AttributeSet attrs )
        {
            super(StreamMenuItem.this, attrs);

            int[] res = new int[] { R.attr.theme_itemImage };

            TypedArray array = StreamMenuItem.this.getContext().obtainStyledAttributes(attrs, res);

            mItemImage = array.getString(0);

            array.recycle();
        }

        @Override
        public void theme(boolean force )
        {
            super.theme(force);

            if(mItemImage != null)
            {
                mItemTextView.setCompoundDrawablesWithIntrinsicBounds(loadDrawable(mItemImage), null, null, null);
            }
        }
    }

    private Drawable mBackgroundDrawable;
    private Drawable mCheckedDrawable;
    private Drawable mLeftDrawable;

    private int mTextColor;

    private String mItemText;
    /**
     * The value handed to the click listener; it defaults to 1 when itemId is not set in XML.
     */
    private int mItemId;

    private TextView mItemTextView;
    private TextView mExtraItemTextView;
    private ImageView mCheckImage;

    private OnStreamMenuItemClickListener mOnStreamMenuItemClickListener;

    public StreamMenuItem( final Context context, AttributeSet attrs )
    {
        super(context, attrs);

        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.stream_detail_menu_item, this);

        mItemTextView      = (TextView) findViewById(R.id.item_text);
        mCheckImage     = (ImageView) findViewById(R.id.item_check_image);
        mExtraItemTextView = (TextView) findViewById(R.id.extra_item_text);

        init(attrs);

        // Makes the whole row clickable even when the click listener is attached only to the check
        // image.
        setClickable(true);
    }

    private void init( AttributeSet attrs )
    {
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.StreamMenuItem);

        mItemText           = array.getString(R.styleable.StreamMenuItem_itemText);
        mCheckedDrawable    = array.getDrawable(R.styleable.StreamMenuItem_itemChecked);
        mLeftDrawable       = array.getDrawable(R.styleable.StreamMenuItem_itemLeftIcon);
        mBackgroundDrawable = array.getDrawable(R.styleable.StreamMenuItem_itemBackgroundDrawable);
        mTextColor          = array.getColor(R.styleable.StreamMenuItem_textColor, getResources().getColor(R.color.menu_item_text_color));
        mItemId             = array.getInt(R.styleable.StreamMenuItem_itemId, 1);
        // When true, the extra text replaces the check image and the whole row, rather than the
        // check image, becomes the click target.
        boolean extra       = array.getBoolean(R.styleable.StreamMenuItem_rightTextVisibility, false);

        mItemTextView.setText(mItemText);

        if(mBackgroundDrawable != null)
        {
            setItemBackground(mBackgroundDrawable);
        }
        if(mCheckedDrawable != null)
        {
            mCheckImage.setImageDrawable(mCheckedDrawable);
        }
        if(mLeftDrawable != null)
        {
            mItemTextView.setCompoundDrawablesWithIntrinsicBounds(mLeftDrawable, null, null, null);
        }

        mItemTextView.setTextColor(mTextColor);

        // GONE removes the check image from the layout entirely, so the extra text takes its place
        // instead of leaving an empty gap.
        if(extra)
        {
            mCheckImage.setVisibility(GONE);
            mExtraItemTextView.setVisibility(VISIBLE);
        }

        (extra ? this : mCheckImage).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after construction still receives
                // clicks.
                if(mOnStreamMenuItemClickListener != null)
                {
                    mOnStreamMenuItemClickListener.onMenuItemClicked(mItemId);
                }

            }
        });

        // Recycled only after every value has been read and every drawable applied.
        array.recycle();
    }

    public void setItemText( String text )
    {
        mItemTextView.setText(text);
    }

    public void setExtraInfo(String extra)
    {
	    mExtraItemTextView.setText(extra);
    }

    public void setLeftDrawable( Drawable d )
    {
        mItemTextView.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
    }

    public void setCheckDrawable( Drawable d )
    {
        mCheckImage.setImageDrawable(d);
    }

    /**
     * A null argument clears the matching drawable.
     */
    public void setDrawables(Drawable leftDrawable, Drawable rightDrawable)
    {
        mItemTextView.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);
        mCheckImage.setImageDrawable(rightDrawable);
    }

    @SuppressWarnings("deprecation")
    public void setItemBackground( Drawable drawable )
    {
        Utils.setBackgroundDrawable(this, drawable);
    }

    /**
     * Replaces any earlier listener; passing null stops notifications.
     */
    public void setOnStreamMenuItemClickListener( OnStreamMenuItemClickListener onStreamMenuItemClickListener )
    {
        mOnStreamMenuItemClickListener = onStreamMenuItemClickListener;
    }
}
