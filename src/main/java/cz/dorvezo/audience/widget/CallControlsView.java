/*
 * A bar of in-call controls (keypad, hold, mute, speaker, end call) that forwards clicks to a
 * CallActionListener and slides in or out. mCurrentAnimationState is written before an animation
 * is posted. It chooses which animation mRunnable starts and whether AnimationStateListener hides
 * the bar when that animation ends. The hold and mute buttons refresh their icon and label from
 * the call's hold state and the audio mute state.
 */
package cz.dorvezo.audience.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cz.dorvezo.gui.audience.R;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.data.Call;

public class CallControlsView extends RelativeLayout implements View.OnClickListener{

    private TextView mKeypadBtn;
    private TextView mHoldButton;
    private TextView mMuteBtn;
    private TextView mSpeakerBtn;
    private ActionButton mEndCallBtn;
    public static final int ANIMATION_BOTTOM_DOWN = 0;
    public static final int ANIMATION_BOTTOM_UP = 1;
    private int mCurrentAnimationState;

    private Animation mBottomDownAnim;
    private Animation mBottomUpAnim;
    private CallActionListener mCallActionListener;
    /**
     * Bound to the constructing thread's Looper; used to defer animation starts to a later loop
     * pass.
     */
    private Handler mHandler;

    public CallControlsView(Context context, AttributeSet attrs){
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.call_controls, this);

        mKeypadBtn = (TextView) findViewById(R.id.btn_key_pad);
        mHoldButton = (TextView) findViewById(R.id.btn_hold);
        mMuteBtn = (TextView) findViewById(R.id.btn_mute);
        mSpeakerBtn = (TextView) findViewById(R.id.btn_speaker);
        mEndCallBtn = (ActionButton) findViewById(R.id.end_call_btn);

        mKeypadBtn.setOnClickListener(this);
        mHoldButton.setOnClickListener(this);
        mMuteBtn.setOnClickListener(this);
        mSpeakerBtn.setOnClickListener(this);
        mEndCallBtn.setOnClickListener(this);

        mHandler = new Handler();

        mBottomDownAnim = AnimationUtils.loadAnimation(context, R.anim.bottom_down);
        mBottomUpAnim = AnimationUtils.loadAnimation(context, R.anim.bottom_up);

        // One listener serves both animations and uses mCurrentAnimationState to tell them apart.
        Animation.AnimationListener listener = new AnimationStateListener();
        mBottomDownAnim.setAnimationListener(listener);
        mBottomUpAnim.setAnimationListener(listener);
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored until a listener is set.
        if (mCallActionListener == null) {
            return;
        }
        if (v == mKeypadBtn){
            mCallActionListener.onKeypadClick();
        } else if (v == mHoldButton){
            mCallActionListener.onHoldClick();
        } else if (v == mMuteBtn){
            mCallActionListener.onMuteClick();
        } else if (v == mSpeakerBtn){
            mCallActionListener.onSpeakerClick();
        } else {
            // Any view other than the four buttons above, in practice the end-call button, reaches
            // this branch, and the view is passed on.
            mCallActionListener.onEndCallClick(v);
        }
    }

    public void setKeypadDrawable(Drawable drawable){
        mKeypadBtn.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    public void setSpeakerDrawable(Drawable drawable){
        mSpeakerBtn.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    public void setCallActionListener(CallActionListener listener){
        mCallActionListener = listener;
    }

    /**
     * Shows the bar at once without animation, recording the up state.
     */
    public void showControls(){
        mCurrentAnimationState = ANIMATION_BOTTOM_UP;
        setVisibility(View.VISIBLE);
    }

    public void hideControls(){
        mCurrentAnimationState = ANIMATION_BOTTOM_DOWN;
        setVisibility(View.GONE);
    }

    public void showViewAnimation(){
        mCurrentAnimationState = ANIMATION_BOTTOM_UP;
        // INVISIBLE keeps the bar's space in the layout but undrawn; onAnimationStart makes it
        // VISIBLE once the slide begins.
        setVisibility(View.INVISIBLE);
        mHandler.post(mRunnable);
    }

    public void hideViewAnimation(){
        // Only a visible bar animates down; otherwise the call does nothing, for example when the
        // bar is already GONE.
        if(getVisibility() == View.VISIBLE){
            mCurrentAnimationState = ANIMATION_BOTTOM_DOWN;
            mHandler.post(mRunnable);
        }
    }

    public void changeHoldState(Call.HoldStates holdStates){

        // Only a local state of Active gets the hold icon and label; every other local state gets
        // unhold.
        if(holdStates.local == Call.HoldState.Active){
            mHoldButton.setCompoundDrawablesWithIntrinsicBounds(
                    StreamMenuItem.Theme.loadDrawable("theme:hold.png"), null, null, null);
            mHoldButton.setText(getResources().getString(R.string.hold));
        }else{
            mHoldButton.setCompoundDrawablesWithIntrinsicBounds(
                    StreamMenuItem.Theme.loadDrawable("theme:unhold.png"), null, null, null);
            mHoldButton.setText(getResources().getString(R.string.unhold));
        }
    }

    public void changeMuteState(){

        // Reads the current mute state on each call, so call this after the mute state changes to
        // keep the button in sync.
        if(Instance.Audio.isMuted()){
            mMuteBtn.setCompoundDrawablesWithIntrinsicBounds(
                    StreamMenuItem.Theme.loadDrawable("theme:mute_on.png"), null, null, null);
            mMuteBtn.setText(getResources().getString(R.string.btn_unmute));

        }else{
            mMuteBtn.setCompoundDrawablesWithIntrinsicBounds(
                    StreamMenuItem.Theme.loadDrawable("theme:mute_off.png"), null, null, null);
            mMuteBtn.setText(getResources().getString(R.string.btn_mute));

        }
    }

    public interface CallActionListener{
        void onKeypadClick();
        void onHoldClick();
        void onMuteClick();
        void onSpeakerClick();
        void onEndCallClick(View v);
    }

    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // The state is read when the runnable runs, so a show or hide call made in between
            // decides which animation plays.
            startAnimation(mCurrentAnimationState == ANIMATION_BOTTOM_UP ?
                    mBottomUpAnim : mBottomDownAnim);        }
    };

    class AnimationStateListener implements Animation.AnimationListener{

        @Override
        public void onAnimationStart(Animation animation) {
            setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Only the down animation hides the bar at its end; after the up animation it stays
            // visible from onAnimationStart.
            if(mCurrentAnimationState == ANIMATION_BOTTOM_DOWN){
                setVisibility(View.GONE);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }
}
