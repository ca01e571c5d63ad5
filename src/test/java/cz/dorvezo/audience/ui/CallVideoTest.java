/*
 * Sets up a back and a front camera, a contact and an incoming call from that contact with video,
 * then walks the video call screen through its states. One OutgoingVideoCallView is kept across
 * the steps, so its running flag shows whether own video is sent as the screen moves from full
 * screen to the header and back, as own video is stopped and restarted through the menu item
 * handlers, and after the call ends.
 */
package cz.dorvezo.audience.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.hardware.Camera;
import android.view.View;

import com.cyderex.audience.AddressBook;
import com.cyderex.audience.Phone;
import com.cyderex.audience.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.data.AudioRoute;
import cz.dorvezo.libsoftphone.data.Call;
import cz.dorvezo.libsoftphone.event.CallEvent;
import cz.dorvezo.libsoftphone.video.OutgoingVideoCallView;
import cz.dorvezo.stubs.Engine;
import cz.dorvezo.stubs.FarEnd;

/**
 * J16: a call answered with video shows the far end's video full screen and sends the own video
 * over the speaker; Dismiss puts it in the header, a tap there brings it back, End ends the call
 * and the own video with it.
 * The call menu keeps the camera and own-video items hidden; their handlers are driven directly.
 */
@RunWith(RobolectricTestRunner.class)
public class CallVideoTest {

    @Test
    public void videoFullScreenDismissSwitchStopAndEnd() {
        // Camera 0 keeps the default facing and camera 1 is made the front one, giving the switch
        // two cameras to choose between.
        Camera.CameraInfo back = new Camera.CameraInfo();
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        Phone.signIn();
        AddressBook.addContact("Alice Brown", "+12025550123");
        Phone phone = new Phone();
        Activity main = phone.launch();
        // The far end rings and then turns video on, which makes the call arrive with video.
        CallEvent call = FarEnd.ring("+12025550123");
        FarEnd.video("+12025550123", true);
        phone.follow();
        IncomingCallTest.settle(phone, 1, 0.5f);

        OutgoingVideoCallView own = main.findViewById(R.id.video_outgoing);
        assertTrue(own.isRunning());
        assertEquals(AudioRoute.Speaker, Instance.Audio.getCallAudioRoute());
        assertEquals(View.GONE, main.findViewById(R.id.stream_view).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.tabBar).getVisibility());
        // The menu is matched as it appears in the screen text, with a newline and indent between
        // its items.
        assertTrue(Phone.screen(main).contains("Dismiss\n  End call"));

        main.findViewById(R.id.dismiss_video).performClick();
        phone.follow();
        assertEquals(View.VISIBLE, main.findViewById(R.id.stream_view).getVisibility());
        // The engine records the chosen camera as a string id; with these two cameras the switch
        // selects "0".
        main.findViewById(R.id.switch_camera_item).performClick();
        assertEquals("0", Engine.camera);
        // A tap on the header's event icon returns to full-screen video, where the end button
        // shows again.
        main.findViewById(R.id.event_icon_view).performClick();
        phone.follow();
        assertEquals(View.VISIBLE, main.findViewById(R.id.end_video_call).getVisibility());

        // Stopping own video must clear outgoingVideoEnabled in the call's desired media and stop
        // the view; starting must run the same view again.
        main.findViewById(R.id.stop_video_item).performClick();
        phone.follow();
        assertFalse(Instance.Calls.getDesiredMedia(call).outgoingVideoEnabled);
        assertFalse(own.isRunning());
        main.findViewById(R.id.start_video_item).performClick();
        phone.follow();
        assertTrue(own.isRunning());

        // Ending the call must also stop own video, show the stream again and hide both the end
        // button and the video frame.
        main.findViewById(R.id.end_video_call).performClick();
        phone.follow();
        assertEquals(Call.State.Terminated, call.mState);
        assertEquals(View.VISIBLE, main.findViewById(R.id.stream_view).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.end_video_call).getVisibility());
        assertFalse(own.isRunning());
        assertEquals(View.GONE, main.findViewById(R.id.video_border_frame).getVisibility());
    }
}
