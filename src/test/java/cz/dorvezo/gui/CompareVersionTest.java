/*
 * Pins down compareVersion, which splits versions on dots and compares the parts as numbers from
 * the left.
 */
package cz.dorvezo.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rule the update check (checkForUpdate) uses to announce only a newer version. */
@RunWith(RobolectricTestRunner.class)
public class CompareVersionTest {

    @Test
    public void comparesNumericPartsLeftToRight() {
        Application app = (Application) RuntimeEnvironment.getApplication();
        // Compared as numbers, 10 is greater than 9, so "1.10" is the newer version, although a
        // string comparison would say the opposite.
        assertEquals(1, app.compareVersion("1.10", "1.9"));
        assertTrue(app.compareVersion("2.0", "10.0") < 0);
        assertEquals(0, app.compareVersion("3.4.5", "3.4.5"));
        // When all shared parts are equal, the longer version is the greater one, even if its
        // extra part is 0.
        assertEquals(-1, app.compareVersion("1.2", "1.2.0"));
    }

    /**
     * A part that is not a number is rejected with NumberFormatException, not treated as 0.
     */
    @Test(expected = NumberFormatException.class)
    public void nonNumericPartIsRefused() {
        ((Application) RuntimeEnvironment.getApplication()).compareVersion("1.x", "1.0");
    }
}
