/*
 * Menu row that inflates a text action, an icon, an unread-count badge and three divider lines.
 * init reads the MenuButton styleable to set the text, which dividers show, and an optional bold
 * font. The inner Theme reads names for a normal and a selected icon, and when theme runs it puts
 * a left compound drawable on the text. With both icons this is a two-state drawable with press
 * and normal colors; with only the normal icon, that icon is tinted with the press color.
 */
package com.cyderex.audience.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyderex.audience.MFlashApplication;
import com.cyderex.audience.android.R;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.audience.util.DrawableUtils;
import cz.dorvezo.audience.widget.StateListDrawable;
import cz.dorvezo.gui.theme.android.view.ViewTheme;

public class MenuButton extends RelativeLayout {

	TextView mButton;
	ImageView mActionIcon;
	TextView mUnreadCountVeiw;
	String mButtonText;

	boolean mShowTopDivider;
	boolean mShowBottomDivider;
	boolean mShowBottomMarginDivider;
	View mTopLine;
	View mBottomLine;
	View mBottomLineWithLeftMargin;

	public MenuButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		inflater.inflate(R.layout.menu_button, this);
		mTopLine = findViewById(R.id.top_divider);
		mBottomLine = findViewById(R.id.bottom_divider);
		mBottomLineWithLeftMargin = findViewById(R.id.bottom_divider_with_left_margin);
		mButton = (TextView) findViewById(R.id.action_view);
		mActionIcon = (ImageView) findViewById(R.id.action_icon);
		mUnreadCountVeiw = (TextView) findViewById(R.id.unread_count);
		init(attrs);

	}

	private void init(AttributeSet attrs) {
		TypedArray attrArray = getContext().obtainStyledAttributes(attrs, R.styleable.MenuButton);

		// The numeric indices must match positions in R.styleable.MenuButton: 2 is the text, 4 the
		// top divider, 0 the bottom divider, 1 the inset bottom divider and 3 the bold flag.
		mButtonText = attrArray.getString(2);
		mShowTopDivider = attrArray.getBoolean(4, false);
		mShowBottomDivider = attrArray.getBoolean(0, false);
		mShowBottomMarginDivider = attrArray.getBoolean(1, false);
		
		mButton.setText(mButtonText);
		// A hidden top divider uses INVISIBLE and still takes space, while hidden bottom dividers
		// use GONE and collapse.
		mTopLine.setVisibility(mShowTopDivider ? VISIBLE : INVISIBLE);
		mBottomLine.setVisibility(mShowBottomDivider ? VISIBLE : GONE);
		mBottomLineWithLeftMargin.setVisibility(mShowBottomMarginDivider ? VISIBLE : GONE);

		boolean isBoldFont = attrArray.getBoolean(3, false);
		if (isBoldFont) {
			// Keeps the current typeface and adds bold; the application's setCustomFont is then
			// applied, only for bold buttons.
			mButton.setTypeface(mButton.getTypeface(), Typeface.BOLD);
			((MFlashApplication) getContext().getApplicationContext())
					.setCustomFont(mButton);
		}
		attrArray.recycle();
	}

	public void setUnreadCountText(int unreadCount) {
		// The badge shows only for positive counts; zero or a negative count hides it, but the
		// text is still updated.
		setBadgeVisibility(unreadCount > 0);
		mUnreadCountVeiw.setText(String.valueOf(unreadCount));

	}

	private void setBadgeVisibility(boolean badgeVisibility) {
		mUnreadCountVeiw.setVisibility(badgeVisibility ? VISIBLE : GONE);
	}

	public class Theme extends ViewTheme {
		public String mButtonNormalIcon;
		public String mButtonSelectedIcon;

		public Theme(AttributeSet attrs) {
			super(MenuButton.this, attrs);
			
			// The array has two entries, so index 0 is the normal icon name and index 1 the
			// selected one; either is null when absent.
			TypedArray attrArray = MenuButton.this.getContext().obtainStyledAttributes(attrs, new int[] { R.attr.theme_icon_normal, R.attr.theme_icon_selected });

			mButtonNormalIcon = attrArray.getString(0);
			mButtonSelectedIcon = attrArray.getString(1);
			attrArray.recycle();
		}

		@Override
		public void theme(boolean specifity) {
			
			super.theme(specifity);

			// Without a normal icon nothing is set, even if a selected icon exists.
			if (mButtonNormalIcon != null) {
				Drawable normalDrawable = loadDrawable(mButtonNormalIcon);

				int pressColor = AndroidUtil.getColor(com.cyderex.audience.android.R.color.menu_divider_color);
				if (mButtonSelectedIcon != null) {
					Drawable selectedDrawable = loadDrawable(mButtonSelectedIcon);

					StateListDrawable drawable = new StateListDrawable(normalDrawable, selectedDrawable);

					int normalColor = AndroidUtil.getColor(com.cyderex.audience.android.R.color.white_color);
					// The press color and the white normal color are passed in that order.
					drawable.setStateColors(pressColor, normalColor);

					MenuButton.this.mButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

				} else {
					DrawableUtils.setDrawableColor(normalDrawable, pressColor);
					MenuButton.this.mButton.setCompoundDrawablesWithIntrinsicBounds(normalDrawable, null, null, null);
				}

			}
		}
	}
}
