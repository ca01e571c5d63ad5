/*
 * Exercises the app's URL class on its scheme forms. "find-first" tries several sources in turn
 * and yields null when none of them holds the file. "asset", "theme" and "res" read packaged
 * content, and encode and decode escape reserved characters. The data-directory cases write their
 * file only after the first null check, so the same URL object is seen to miss and then hit.
 */
package cz.dorvezo.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.cyderex.audience.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/** Content addresses as the app uses them, through the scheme classes. */
@RunWith(RobolectricTestRunner.class)
public class URLTest {

    /**
     * Writes text under the application's data directory, creating any missing parent directories,
     * so that file.data sources can find it.
     */
    private static void write(String relative, String text) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir, relative);
        file.getParentFile().mkdirs();
        try (FileWriter out = new FileWriter(file)) {
            out.write(text);
        }
    }

    @Test
    public void provisioningFallsFromTheAssetToTheDataFile() throws IOException {
        // The sources are joined by colons with no '?', so the query part stays empty.
        URL url = new URL("find-first:asset=Provisioning/Provisioning.xml:file.data=provisioning.xml");
        assertEquals("", url.query);
        // Neither the asset nor the data file exists yet, so the lookup gives null rather than an
        // empty string.
        assertNull(url.asString());
        write("provisioning.xml", "<provisioning/>");
        assertEquals("<provisioning/>", url.asString());
    }

    @Test
    public void formQueryIsTriedInTheDataDirBeforeTheAssets() throws IOException {
        // The part before '?' names the sources to search, in order, and the part after it is the
        // relative path tried in each of them.
        URL form = new URL("find-first:file.data:asset?plists/Custom.plist");
        assertEquals("file.data:asset", form.path);
        assertEquals("plists/Custom.plist", form.query);
        assertNull(form.asString());
        write("plists/Custom.plist", "<plist/>");
        assertEquals("<plist/>", form.asXML().toString());
    }

    @Test
    public void assetsThemesAndResourcesAreRead() {
        assertNotNull(new URL("asset:theme/search.png").asBitmap());
        assertNotNull(new URL("theme:search.png").asDrawable());
        // A theme file that does not exist gives null, not an exception.
        assertNull(new URL("theme:no-such.png").asDrawable());
        assertNotNull(new URL("res:" + R.raw.s1).open());
        // The res:color form must give the same int as the resource lookup, so the comparison runs
        // on the unboxed value.
        assertEquals(RuntimeEnvironment.getApplication().getResources().getColor(R.color.white_color),
                (int) new URL("res:color:white_color").asColor());
    }

    @Test
    public void encodingRoundTrips() {
        // Only the colon is escaped, as %3A, and decode turns it back.
        assertEquals("1001%3Atoken", URL.encode("1001:token"));
        assertEquals("1001:token", URL.decode("1001%3Atoken"));
    }
}
