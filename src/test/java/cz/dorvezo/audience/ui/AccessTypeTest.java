/*
 * Opens settings, then the Access type row, which puts a single-choice list of dial methods into
 * the centre frame. The checked row is compared with INTERNET's ordinal, so the rows are expected
 * in enum order; tapping row 0 must make LOCAL the current method in DialMethodUtils and store
 * "local" in accessTypeSwitchValue, and the settings page must show it after Back.
 */
package cz.dorvezo.audience.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.cyderex.audience.Phone;
import com.cyderex.audience.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import cz.dorvezo.audience.util.DialMethodUtils;
import cz.dorvezo.content.AudienceGuiContext;

/** J35: the Access type row of the settings page lists the dial methods; a tap stores the method. */
@RunWith(RobolectricTestRunner.class)
public class AccessTypeTest {

    @Test
    public void choosingLocalStoresDialMethod() {
        Phone.signIn();
        Phone phone = new Phone();
        MainActivity main = (MainActivity) phone.launch();
        main.findViewById(R.id.settingsViewId).performClick();
        phone.follow();
        // After sign-in the row starts on the Internet method.
        assertTrue(Phone.screen(main).contains("Internet"));

        main.findViewById(R.id.accessType_container).performClick();
        phone.follow();
        ListView list = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.stream_frame).getView();
        assertEquals(DialMethodUtils.DialMethod.INTERNET.ordinal(), list.getCheckedItemPosition());
        // Row 0 is taken as LOCAL, the method the following assertions expect.
        Shadows.shadowOf(list).performItemClick(0);
        Phone.idle();
        assertEquals(DialMethodUtils.DialMethod.LOCAL, DialMethodUtils.getInstance().getCurrentDialMethod());
        assertEquals("local", AudienceGuiContext.instance().accessTypeSwitchValue.get());

        // Back returns to the settings page, whose row must now read Local.
        Phone.back(main);
        assertTrue(Phone.screen(main).contains("Local"));
    }
}
