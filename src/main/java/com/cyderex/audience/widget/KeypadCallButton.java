/*
 * Call button paired with a menu button whose width animates between zero and a full dimension,
 * and whose icon rotates. showMenu and hideMenu set mMenuState; when the MFlashContext animation
 * flag is on, they run ResizeViewWithAnimation from mFromWidth to mToWidth. The animation listener
 * makes the menu visible at the start of a show and gone at the end of a hide. Tapping the menu
 * rotates the icon and notifies the CallMenuListener, but only when a non-empty number is dialable
 * or the icon is already expanded.
 */
package com.cyderex.audience.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyderex.audience.android.R;
import com.cyderex.audience.content.MFlashContext;

public class KeypadCallButton extends RelativeLayout {
	
	/**
	 * The icon rests at 360 degrees and turns to 180 when expanded.
	 */
	static final int FROM_DEGREES = 360;
	static final int TO_DEGREES = 180;

	private TextView mCallButton;
	private ImageView mMenuIcon;
	private RelativeLayout mMenuButton;

	/**
	 * Start and end widths that ResizeViewWithAnimation reads on every frame; toggleMenu sets them
	 * before each run.
	 */
	float mFromWidth;
	float mToWidth;
	/**
	 * Never assigned, so it stays 0 and the hidden width is zero pixels.
	 */
	private int mZeroWidth;
	private int mFullWidth;

	private String mButtonText;
	
	public static final int SHOW_MENU = 1; 
	public static final int HIDE_MENU = 2;
	
	/**
	 * Starts at 0, which is neither SHOW_MENU nor HIDE_MENU, so the hideMenu call in init goes
	 * through unless the constructor has already set HIDE_MENU.
	 */
	private int mMenuState;
	private boolean mExpandPosition;
	
	private boolean mIsDialable;
	
	private ResizeViewWithAnimation mResizeViewWithAnimation;
	private CallMenuListener mCallMenuListener;
	
	Animation.AnimationListener mAnimationListener = new Animation.AnimationListener() {
		
		@Override
		public void onAnimationStart(Animation animation) {
			if (mMenuState == SHOW_MENU)
				mMenuButton.setVisibility(VISIBLE);
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			if (MFlashContext.instance().showDialerCallButtonAnimation.get()){
				if (mMenuState == HIDE_MENU )
				mMenuButton.setVisibility(GONE);
			}
		}};

	public KeypadCallButton( Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.call_button, this);

		mFullWidth = (int)context.getResources().getDimension(R.dimen.call_menu_button_width);
		
		mCallButton = (TextView) findViewById(R.id.keypad_call_button);
		mMenuButton = (RelativeLayout) findViewById(cz.dorvezo.gui.audience.R.id.keypad_menu_button);
		mMenuIcon = (ImageView)findViewById(R.id.keypad_menu_icon);
		
		mMenuButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleMenuIcon();
			}
		});
		
		// With animation off, the menu button stays visible and the state is preset to HIDE_MENU,
		// so hideMenu in init does nothing.
		if (!MFlashContext.instance().showDialerCallButtonAnimation.get())
		{
			mMenuButton.setVisibility(VISIBLE);
			mMenuState = HIDE_MENU;
		}

		init(attrs);
	}

	private void init(AttributeSet attrs) {

		TypedArray attrArray = getContext().obtainStyledAttributes(attrs,
				R.styleable.CallButton);
		// Index 0 is the first attribute of the CallButton styleable; a missing or empty value
		// keeps the layout's own text.
		mButtonText = attrArray.getString(0);
		if (!TextUtils.isEmpty(mButtonText)) {
			mCallButton.setText(mButtonText);
		}

		mResizeViewWithAnimation = new ResizeViewWithAnimation();
		mResizeViewWithAnimation.setAnimationListener(mAnimationListener);
		
		// With animation on, this runs the collapse from mFullWidth to zero, and the menu button
		// is set gone when the animation ends.
		hideMenu();
		attrArray.recycle();
	}

	
	public void showMenu()
	{
		if (mMenuState != SHOW_MENU) {
			
			mMenuState = SHOW_MENU;
			toggleMenu();
		}
	}
	
	public void hideMenu()
	{
		if (mMenuState != HIDE_MENU) {
			
			mMenuState = HIDE_MENU;
			toggleMenu();
		}
	}

	public void hideMenuIcon() {
		
		if (mExpandPosition)
		{
			toggleMenuIcon();
		}
	}
	
	private void toggleMenuIcon() {
		
		// Expands only when dialable with a non-empty number, and collapses whenever expanded.
		// mCallMenuListener must already be set when this runs while dialable.
		if (((mIsDialable && !(TextUtils.isEmpty(mCallMenuListener.getDialingNumber()))) ||
				mExpandPosition))
		{
			
			final float fromDegree;
			final float toDegree;
			if (!mExpandPosition)
			{
				mExpandPosition = true;
				
				toDegree = TO_DEGREES;
				fromDegree = FROM_DEGREES;
				
				
			}
			else
			{
				mExpandPosition = false;
				
				fromDegree = TO_DEGREES;
				toDegree = FROM_DEGREES;
			}
			
			RotateAnimation anim = new RotateAnimation(fromDegree, toDegree,
						Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
	
		    anim.setDuration(400);
		    // fillAfter keeps the icon at its final angle after the 400 ms rotation.
		    anim.setFillAfter( true );
		    mMenuIcon.startAnimation(anim);
		    
		    if (mCallMenuListener != null)
		    {
		    	mCallMenuListener.onMenuClicked();
		    }
		}
	}

	
	private void toggleMenu() {
		
		if (MFlashContext.instance().showDialerCallButtonAnimation.get()) {
		
			// For example, showing runs from 0 to mFullWidth and hiding runs from mFullWidth to 0,
			// each over 600 ms.
			mFromWidth = (mMenuState == SHOW_MENU ? mZeroWidth : mFullWidth);
			mToWidth = (mMenuState == SHOW_MENU ? mFullWidth : mZeroWidth);
			
			mMenuButton.startAnimation(mResizeViewWithAnimation);
		}
	}
	
	public void setDialable(boolean isDialable)
	{
		mIsDialable = isDialable;
	}
	
	public void setCallMenuListener(CallMenuListener callMenuListener)
	{
		mCallMenuListener = callMenuListener;
	}
	
	public class ResizeViewWithAnimation extends Animation {

		public ResizeViewWithAnimation() {
			
			setDuration(600);
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			
			// Linear interpolation between the two widths; at interpolatedTime 0.5 while showing,
			// the width is half of mFullWidth.
			float width = ((mToWidth - mFromWidth) * interpolatedTime + mFromWidth);
			
			ViewGroup.LayoutParams params = mMenuButton.getLayoutParams();
			params.width  = (int)width;
			// The layout params are changed in place, so requestLayout is needed for the new width
			// to be measured.
			mMenuButton.requestLayout();
		}
	}
	
	/**
	 * getDialingNumber gates the icon toggle and onMenuClicked follows each toggle;
	 * checkRedialScenario is not called in this class.
	 */
	public interface CallMenuListener
	{
		public void onMenuClicked();
		public String getDialingNumber();
		public void checkRedialScenario();
	}
}
