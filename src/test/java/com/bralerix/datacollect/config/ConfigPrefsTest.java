/*
 * Robolectric tests of the singleton configs HeartbeatConfig, MetaConfig and WordConfig. Each test
 * saves a config from a JSON object into the META_INFO shared preferences and reads it back with
 * loadFromPrefs. Before loading, a test sets the fields to other values, so the asserts show the
 * values came from storage. Intervals arrive in seconds and are held in milliseconds. The
 * singletons carry over from test to test, so tests restore the fields they change.
 */
package com.bralerix.datacollect.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.bralerix.datacollect.core.report.ReportSchedule;
import com.bralerix.datacollect.report.AppInfo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class ConfigPrefsTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    private SharedPreferences prefs() {
        // The same file the configs write to; tests read it to see which keys a save stored.
        return context.getSharedPreferences("META_INFO", Context.MODE_PRIVATE);
    }

    @Test
    public void heartbeatSavesAndLoads() throws Exception {
        HeartbeatConfig config = HeartbeatConfig.getInstance();
        config.saveConfig(context, new JSONObject("{\"switch\":1,\"interval\":30}"));
        // The fields are overwritten so that the load below can only pass from stored values;
        // interval 30 s comes back as 30000 ms.
        config.heartbeatSwitch = false;
        config.heartbeatInterval = 1;
        config.loadFromPrefs(context);
        assertTrue(config.heartbeatSwitch);
        assertEquals(30000, config.heartbeatInterval);
    }

    @Test
    public void switchOffKeepsTheOtherFields() throws Exception {
        HeartbeatConfig heartbeat = HeartbeatConfig.getInstance();
        heartbeat.heartbeatInterval = 5000;
        // With switch 0 the save stops after the switch: the field keeps 5000 and no
        // heartbeat_interval key is written.
        heartbeat.saveConfig(context, new JSONObject("{\"switch\":0,\"interval\":30}"));
        assertFalse(heartbeat.heartbeatSwitch);
        assertEquals(5000, heartbeat.heartbeatInterval);
        assertFalse(prefs().contains("heartbeat_interval"));

        WordConfig word = WordConfig.getInstance();
        word.wordLines = 7;
        // A stored word_lines of 99 shows that loading with the switch off reads no other field,
        // because wordLines stays 7.
        prefs().edit().putInt("word_lines", 99).commit();
        word.saveConfig(context, new JSONObject("{\"switch\":0}"));
        word.loadFromPrefs(context);
        assertFalse(word.isEnabled(context));
        assertEquals(7, word.wordLines);
        // Turns the switch back on because the singleton carries over into later tests.
        word.wordSwitch = true;
    }

    @Test
    public void metaSavesLoadsAndSetsTheWeeklyCount() throws Exception {
        MetaConfig config = MetaConfig.getInstance();
        // Interval 3600 s: a week has 7 * 24 * 3600 = 604800 seconds, and 604800 / 3600 gives 168
        // reports.
        config.saveConfig(context, new JSONObject("{\"switch\":1,\"interval\":3600,\"env\":{\"net\":2}}"));
        assertEquals(168, ReportSchedule.metaIntervalNumInOneWeek);
        config.metaSwitch = false;
        config.metaInterval = 1;
        // An empty env makes the load the only source of net 2.
        config.env = new JSONObject();
        config.loadFromPrefs(context);
        assertTrue(config.isEnabled(context));
        assertEquals(3600000, config.metaInterval);
        assertEquals(2, config.getNet());
    }

    @Test
    public void aMissingKeyStopsTheParseButCommitsWhatCameBefore() throws Exception {
        MetaConfig config = MetaConfig.getInstance();
        config.env = new JSONObject("{\"net\":3}");
        // The JSON has no env, so the parse stops there: 7200 s is stored as 7200000 ms, no
        // meta_env_net key is written, and the env set before the save still gives net 3.
        config.saveConfig(context, new JSONObject("{\"switch\":1,\"interval\":7200}"));
        assertEquals(7200000, prefs().getInt("meta_interval", 0));
        assertFalse(prefs().contains("meta_env_net"));
        assertEquals(3, config.getNet());
    }

    @Test
    public void wordSavesLoadsAndChecksDiskUsage() throws Exception {
        WordConfig config = WordConfig.getInstance();
        // The content array has a blank " " entry, which does not appear in contents after the
        // load.
        config.saveConfig(context, new JSONObject("{\"switch\":1,\"interval\":60,\"lines\":5,"
                + "\"mem_lines\":50,\"env\":{\"net\":0},\"size_threshold\":1000,"
                + "\"content\":[\"word\",\" \",\"emoji\"]}"));
        config.contents = new HashSet<>();
        // Overwritten so that contents, sizeThreshold and env can only come back from storage.
        config.sizeThreshold = 1;
        config.env = new JSONObject();
        config.loadFromPrefs(context);
        assertEquals(new HashSet<>(Arrays.asList("word", "emoji")), config.contents);
        assertEquals(60000, config.wordInterval);
        assertEquals(0, config.getNet());

        // With size_threshold 1000, a usage of 999 leaves the config enabled and exactly 1000
        // turns it off, so the threshold is never reached while enabled.
        AppInfo.diskUsage = 999;
        assertTrue(config.isEnabled(context));
        AppInfo.diskUsage = 1000;
        assertFalse(config.isEnabled(context));
        // Reset so that later tests start with no disk usage.
        AppInfo.diskUsage = 0;
    }

    @Test
    public void wordGetNetIsOneWhenNetIsUnreadable() {
        WordConfig config = WordConfig.getInstance();
        // An env with no net key gives 1 from getNet.
        config.env = new JSONObject();
        assertEquals(1, config.getNet());
    }
}
