/*
 * Holds the meta report switch, period and network setting in a singleton, updated from server
 * JSON by saveConfig and restored from the META_INFO preferences by loadFromPrefs.
 */
package com.bralerix.datacollect.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.bralerix.datacollect.core.report.ReportSchedule;

import org.json.JSONException;
import org.json.JSONObject;

public class MetaConfig {

    private static MetaConfig INSTANCE = new MetaConfig();

    public boolean metaSwitch;      // meta开关：true、false
    public int metaInterval;    // meta上报周期
    public JSONObject env;           // meta上报网络环境：{"net": 1}

    /**
     * Defaults: enabled, every 12 hours in milliseconds, net 0.
     */
    private MetaConfig() {
        this.metaSwitch = true;
        this.metaInterval = 12 * 60 * 60 * 1000;
        this.env = new JSONObject();

        try {
            this.env.put("net", 0);
        } catch (JSONException e) {
        }
    }

    public static MetaConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Also publishes to ReportSchedule how many periods fit in a week. A missing key raises
     * JSONException, which skips the later steps but still commits what was already put.
     */
    public void saveConfig(Context ctx, JSONObject data) {
        SharedPreferences prefs = ctx.getSharedPreferences("META_INFO", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        try {
            // 开关
            this.metaSwitch = (data.getInt("switch") == 1);
            editor.putBoolean("meta_switch", this.metaSwitch);
            if (!this.metaSwitch) {
                editor.commit();
                return;
            }

            // 周期
            this.metaInterval = data.getInt("interval") * 1000;
            // Integer division of one week in milliseconds by the period, e.g. 43200 seconds gives
            // 43200000 ms and 604800000 / 43200000 = 14; an interval of 0 throws
            // ArithmeticException.
            int metaIntervalNumInOneWeek = 7 * 24 * 60 * 60 * 1000 / metaInterval;
            ReportSchedule.metaIntervalNumInOneWeek = metaIntervalNumInOneWeek;
            editor.putInt("meta_interval", metaInterval);

            // 网络环境
            this.env = data.getJSONObject("env");
            editor.putInt("meta_env_net", this.env.getInt("net"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        editor.commit();
    }

    public boolean isEnabled(Context ctx) {
        return this.metaSwitch;
    }

    /**
     * Unlike the heartbeat and word configs, the interval is restored even when the switch is off;
     * env is rebuilt with net defaulting to 0.
     */
    public void loadFromPrefs(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences("META_INFO", Context.MODE_PRIVATE);
        this.metaSwitch = prefs.getBoolean("meta_switch", this.metaSwitch);
        this.metaInterval = prefs.getInt("meta_interval", this.metaInterval);
        try {
            int net = prefs.getInt("meta_env_net", 0);
            this.env = new JSONObject().put("net", net);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 when env is null or has no readable net value.
     */
    public int getNet(){
        int i = 0;
        try {
            if (this.env != null){
                i = MetaConfig.getInstance().env.getInt("net");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return i;
    }
}
