/*
 * Supplies slider rows for a preferences form. The key "volume" and the names of the playback and
 * microphone boost preferences each map to a seek bar, and other keys go to the superclass. The
 * volume slider reads and writes the voice call stream volume through AudioManager on every
 * progress change. The boost sliders show the stored value shifted up by 7, so progress 0 to 15
 * maps to a stored value of -7 to 8, and each change is saved through saveFormValue.
 */
package cz.dorvezo.module.settings.preferences.ui;

import android.content.Context;
import android.media.AudioManager;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import cz.dorvezo.gui.R;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.module.settings.account.data.FormElement;
import cz.dorvezo.module.settings.ui.PlistSettingsActivity;

public class SoundSettingsFormActivity extends PreferencesFormActivity {
	protected enum SeekBarType {
	    VOLUME,
        BOOST_PLAYBACK,
        BOOST_MICROPHONE
    }
	
	protected PlistSettingsActivity.ElementRecord createSeekBar(SeekBarType seekbarType) {
		// Every enum case sets the title, so the 0 default is always replaced before use.
		int titleId = 0;
		
		final SeekBar seekBar = new SeekBar(this);
		switch (seekbarType){
	    	case VOLUME:
	    		titleId = R.string.output_volume;
	    		final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	    		int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
	    		int volume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
	    		seekBar.setMax(maxVolume);
	    		seekBar.setProgress(volume);
	    		
	    		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {}
					
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						// Flags of 0 set the voice call stream volume without showing the system
						// volume panel or playing a sound.
						audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, seekBar.getProgress(), 0);
					}
				});
	    		break;
	    		
	    	case BOOST_MICROPHONE:
	    		titleId = R.string.input_boost;
	    		seekBar.setMax(getMaxMicrophoneBoost());
	    		// The offset of 7 turns a stored value into progress, for example a stored -3
	    		// shows as progress 4.
	    		seekBar.setProgress(Instance.preferences.volumeBoostMicrophone.get() + 7);
	    		
	    		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						// Reverses the offset, so progress 15 saves "8" and progress 0 saves "-7".
						saveFormValue("volumeBoostMicrophone", "" + (progress - 7), null);
					}
					
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {}
					
					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {}
				});
	    		break;
	    		
	    	case BOOST_PLAYBACK:
	    		titleId = R.string.output_boost;
	    		seekBar.setMax(getMaxPlaybackBoost());
	    		seekBar.setProgress(Instance.preferences.volumeBoostPlayback.get() + 7);
	    		
	    		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						saveFormValue("volumeBoostPlayback", "" + (progress - 7), null);
					}
					
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {}
					
					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {}
				});
	    		break;
		}
		
		final  LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(mControlFactory.createRowTitleView(getString(titleId)));
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Side margins are a tenth of the screen width, for example 108 pixels on a 1080 wide
		// screen, and the bottom margin is a fiftieth of the height.
		params.setMargins(SCREEN_WIDTH / 10, 0, SCREEN_WIDTH / 10, SCREEN_HEIGHT / 50);
		layout.addView(seekBar, params);
		return new PlistSettingsActivity.ElementRecord(null, layout);
	}
	
	@Override
	protected PlistSettingsActivity.ElementRecord createPSCustomSpecifierElement(FormElement elementForm) {
		String key = elementForm.getKey();
		if (key == null) {
			return super.createPSCustomSpecifierElement(elementForm);
		}
		
		if (key.equals("volume")) {
			return createSeekBar(SeekBarType.VOLUME);
		} else if (key.equals(Instance.preferences.volumeBoostPlayback.name)) {
			return createSeekBar(SeekBarType.BOOST_PLAYBACK);
		} else if (key.equals(Instance.preferences.volumeBoostMicrophone.name)) {
			return createSeekBar(SeekBarType.BOOST_MICROPHONE);
		} else {
			return super.createPSCustomSpecifierElement(elementForm);
		}
	}

	/**
	 * Subclasses can override this to change the slider maximum; with the offset of 7, the highest
	 * value saved is this maximum minus 7.
	 */
	protected int getMaxMicrophoneBoost() {
		return 15;
	}
	
	protected int getMaxPlaybackBoost() {
		return 15;
	}
}
