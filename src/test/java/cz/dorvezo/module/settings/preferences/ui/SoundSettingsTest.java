/*
 * Opens the Sound settings form and gathers every SeekBar in layout order. It moves the second and
 * third bars, playback and microphone boost, to their ends and checks the stored boosts. seekBars
 * collects depth-first and does not descend into a SeekBar.
 */
package cz.dorvezo.module.settings.preferences.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.cyderex.audience.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cz.dorvezo.libsoftphone.Instance;

import java.util.ArrayList;
import java.util.List;

/** J40: the Sound form's boost bars run from -7 to +8 and store the boost as they move. */
@RunWith(RobolectricTestRunner.class)
public class SoundSettingsTest {

    @Test
    public void boostBarsStoreBoosts() {
        Phone.signIn();
        Phone phone = new Phone();
        Activity main = phone.launch();
        Activity sound = phone.settingsRow(main, "Sound");

        List<SeekBar> bars = new ArrayList<>();
        seekBars(sound.getWindow().getDecorView(), bars);
        // Three bars are expected, so the indices 1 and 2 below depend on the boost bars following
        // the first one.
        assertEquals(3, bars.size());
        SeekBar playback = bars.get(1), microphone = bars.get(2);
        // Progress runs from 0 to 15 and stands for the boost plus 7: progress 7 is boost 0,
        // progress 15 is +8, and progress 0 is -7.
        assertEquals(7, playback.getProgress());
        assertEquals(15, playback.getMax());
        playback.setProgress(15);
        microphone.setProgress(0);
        assertEquals(8, (int) Instance.preferences.volumeBoostPlayback.get());
        assertEquals(-7, (int) Instance.preferences.volumeBoostMicrophone.get());
    }

    private static void seekBars(View view, List<SeekBar> out) {
        if (view instanceof SeekBar)
            out.add((SeekBar) view);
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                seekBars(((ViewGroup) view).getChildAt(i), out);
    }
}
