/*
 * Checks that sorting issue variant file names with ScreenResolutionComparator, built from the
 * current Resources, puts the variant chosen for the configured screen first. Each test sets the
 * screen through Robolectric resource qualifiers.
 */
package com.alvavex.svenbenny.applib.resolution;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScreenResolutionComparatorTest {

    /**
     * The same three candidates are used for every screen configuration; only the qualifiers
     * change.
     */
    private static final List<String> VARIANTS = Arrays.asList(
            "demo_800_480_240.mib", "demo_1280_800_160.mib", "demo_2048_1536_320.mib");

    private String best() {
        final Application app = RuntimeEnvironment.getApplication();
        // The sort runs on a copy of the fixed list, and names[0] is the comparator's first
        // choice.
        final String[] names = VARIANTS.toArray(new String[0]);
        Arrays.sort(names, new ScreenResolutionComparator(app.getResources()));
        return names[0];
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land-mdpi")
    public void tabletTakesTheTabletVariantNearestItsWidth() {
        assertEquals("demo_1280_800_160.mib", best());
    }

    @Test
    @Config(qualifiers = "w320dp-h533dp-port-hdpi")
    public void phoneTakesThePhoneVariant() {
        assertEquals("demo_800_480_240.mib", best());
    }
}
