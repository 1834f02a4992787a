/*
 * Keeps the heartbeat switch and interval in a process-wide singleton, mirrored in the META_INFO
 * shared preferences, so settings saved by saveConfig survive restarts through loadFromPrefs.
 */
package com.bralerix.datacollect.config;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class HeartbeatConfig {

    private static HeartbeatConfig INSTANCE = new HeartbeatConfig();

    public boolean heartbeatSwitch;
    public int heartbeatInterval;

    private HeartbeatConfig() {
        this.heartbeatSwitch = false;
        // Default interval is one hour in milliseconds; the switch starts off.
        this.heartbeatInterval = 60 * 60 * 1000;
    }

    public static HeartbeatConfig getInstance() {
        return INSTANCE;
    }

    /**
     * The server gives the interval in seconds. With the switch off only the switch is stored,
     * keeping the old interval. A JSONException keeps whatever was already set and still commits.
     */
    public void saveConfig(Context ctx, JSONObject data) {
        SharedPreferences prefs = ctx.getSharedPreferences("META_INFO", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        try {
            // 开关
            this.heartbeatSwitch = (data.getInt("switch") == 1);
            editor.putBoolean("heartbeat_switch", this.heartbeatSwitch);
            if (!this.heartbeatSwitch) {
                editor.commit();
                return;
            }

            // 周期
            this.heartbeatInterval = data.getInt("interval") * 1000;
            editor.putInt("heartbeat_interval", heartbeatInterval);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        editor.commit();
    }

    public void loadFromPrefs(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences("META_INFO", Context.MODE_PRIVATE);
        this.heartbeatSwitch = prefs.getBoolean("heartbeat_switch", this.heartbeatSwitch);
        // The interval is read only when the switch is on; stored values fall back to the current
        // fields.
        if (!this.heartbeatSwitch) return;
        this.heartbeatInterval = prefs.getInt("heartbeat_interval", this.heartbeatInterval);
    }
}
