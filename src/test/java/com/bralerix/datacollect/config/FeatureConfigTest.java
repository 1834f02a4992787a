/*
 * Robolectric tests of FeatureConfig, which maps event names to feature names read from a
 * properties file, and of FeatureComponent, which decides from its attributes whether a feature
 * applies to one user. setUp pins the default locale and the AppInfo fields, so results do not
 * depend on the machine. The helpers build a component with an expiration that the tests expect to
 * be still ahead, give it user values through setUserInfo and return isLegal.
 */
package com.bralerix.datacollect.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.bralerix.datacollect.report.AppInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class FeatureConfigTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Pinned to Locale.US so the language read from the default locale is en on every machine.
        Locale.setDefault(Locale.US);
        AppInfo.app = "fontpack";
        AppInfo.userId = "abcdef120000000a";
        AppInfo.nation = "US";
        // Both flags start as null; each test sets only what it needs.
        AppInfo.dataFlag = null;
        AppInfo.requiredFlag = null;
    }

    @Test
    public void withoutLocalFileTheAssetGivesEventAndTraceFeatures() {
        FeatureConfig config = new FeatureConfig();
        // A fresh Robolectric app has no local file, so loadLocalFile returns false and the
        // bundled default is read instead.
        assertFalse(config.loadLocalFile(context));
        config.loadDefaultFile(context);

        // app_start maps to one feature, font_apply to two, and an event that no feature lists
        // gives null rather than an empty set.
        assertEquals(new HashSet<>(Arrays.asList("nation_tag:us")), config.getEventFeatures("app_start"));
        assertEquals(new HashSet<>(Arrays.asList("nation_tag:us", "word_sample")),
                config.getEventFeatures("font_apply"));
        assertEquals(new HashSet<>(Arrays.asList("word_sample")), config.getTraceFeatures());
        assertNull(config.getEventFeatures("unknown_event"));
    }

    @Test
    public void localFileIsLoadedAndAnExpiredFeatureDrops() throws Exception {
        // loadLocalFile finds the file at koala/koala_event_sampling.properties under the external
        // files folder.
        File dir = new File(context.getExternalFilesDir("") + "/koala");
        dir.mkdirs();
        // 2 s ahead: short is active now and has expired after the 2.1 s sleep below.
        long soon = System.currentTimeMillis() + 2000;
        try (FileWriter out = new FileWriter(new File(dir, "koala_event_sampling.properties"))) {
            // The first key is in mixed case yet is found as short, so key matching ignores case;
            // past has already expired, and otherapp names an app other than AppInfo.app, so open
            // maps only to short.
            out.write("FeatureDef.FontPack.Short.EventList=open\n"
                    + "featuredef.fontpack.short.expiration=" + soon + "\n"
                    + "featuredef.fontpack.past.eventlist=open\n"
                    + "featuredef.fontpack.past.expiration=1000\n"
                    + "featuredef.otherapp.other.eventlist=open\n"
                    + "featuredef.otherapp.other.expiration=4102444800000\n");
        }
        FeatureConfig config = new FeatureConfig();
        assertTrue(config.loadLocalFile(context));
        assertEquals(new HashSet<>(Arrays.asList("short")), config.getEventFeatures("open"));
        // Only the local file was loaded, and none of its features lists app_start, so the result
        // is null.
        assertNull(config.getEventFeatures("app_start"));

        Thread.sleep(2100);
        assertFalse(config.isFeatureActive("short"));
        // Once the feature has expired, open still maps to a set, now empty, not to null.
        assertTrue(config.getEventFeatures("open").isEmpty());
    }

    /**
     * Builds a component named f from name/value pairs put after a default expiration; the tests
     * rely on a later pair with the same name taking effect.
     */
    private FeatureComponent component(String... attributes) {
        FeatureComponent comp = new FeatureComponent("f");
        comp.putAttribute("expiration", "4102444800000");
        for (int i = 0; i < attributes.length; i += 2) {
            comp.putAttribute(attributes[i], attributes[i + 1]);
        }
        return comp;
    }

    private boolean legal(FeatureComponent comp, String userId, String nation, String lang,
                          String os, String vendor, String userFlag, String requiredFlag) {
        comp.setUserInfo(userId, nation, lang, os, vendor, userFlag, requiredFlag);
        return comp.isLegal();
    }

    private boolean legal(FeatureComponent comp) {
        // Defaults: language en, os version 9, vendor Maker, and no flags.
        return legal(comp, "abcdef120000000a", "US", "en", "9", "Maker", null, null);
    }

    @Test
    public void targetingRules() {
        // nation takes a colon-separated list, so us:de admits US, and vendor maker matches Maker,
        // so these comparisons ignore case.
        assertTrue(legal(component("nation", "us:de", "lang", "en", "vendor", "maker")));
        assertFalse(legal(component("nation", "de")));
        assertFalse(legal(component("lang", "fr")));
        assertFalse(legal(component("vendor", "other")));
        // A null vendor fails even when the component has no vendor rule.
        assertFalse(legal(component(), "abcdef120000000a", "US", "en", "9", null, null, null));
        assertFalse(legal(component("expiration", "1000")));
        // An expiration that is not a number fails instead of being skipped.
        assertFalse(legal(component("expiration", "soon")));
        // newuser 1 fails with both flags null and passes with userFlag New and requiredFlag new.
        assertFalse(legal(component("newuser", "1")));
        assertTrue(legal(component("newuser", "1"), "abcdef120000000a", "US", "en", "9", "Maker", "New", "new"));
    }

    @Test
    public void osVersionsCompareAsStrings() {
        // The device's os version is 9: gte, lte and eq accept it, and the strict gt and lt do
        // not.
        assertTrue(legal(component("osversion", "gte9")));
        assertTrue(legal(component("osversion", "lte9")));
        assertTrue(legal(component("osversion", "eq9")));
        assertFalse(legal(component("osversion", "gt9")));
        assertFalse(legal(component("osversion", "lt9")));
        // "9" sorts after "10"
        assertTrue(legal(component("osversion", "gt10")));
        // Colon-separated rules pass if any one of them does: lt8 fails, but gt10 passes.
        assertTrue(legal(component("osversion", "lt8:gt10")));
        // A rule without an operator prefix fails.
        assertFalse(legal(component("osversion", "9")));
        // A null os version fails even when the component has no osversion rule.
        assertFalse(legal(component(), "abcdef120000000a", "US", "en", null, "Maker", null, null));
    }

    @Test
    public void modSamplingUsesCharactersEightToSixteen() {
        // 0x0000000a = 10
        assertTrue(legal(component("mod", "0", "divisor", "5")));
        // 10 mod 5 is 0, so mod 1 fails.
        assertFalse(legal(component("mod", "1", "divisor", "5")));
        // A divisor of 0 fails instead of dividing.
        assertFalse(legal(component("mod", "0", "divisor", "0")));
        // A user id shorter than the characters the test reads fails.
        assertFalse(legal(component("mod", "0", "divisor", "5"), "short", "US", "en", "9", "Maker", null, null));
        // Characters in that range that are not hex digits fail.
        assertFalse(legal(component("mod", "0", "divisor", "5"), "abcdef12zzzzzzzz", "US", "en", "9", "Maker", null, null));
        // a bad number resets to -1: with both unset every user passes
        assertTrue(legal(component("mod", "0", "divisor", "5", "mod", "x", "divisor", "y")));
    }
}
