/*
 * Holds the word-frequency report settings in a singleton: switch, period, line counts, disk
 * threshold, network setting and the set of content kinds to report. saveConfig applies server
 * JSON and writes each field to the META_INFO preferences, loadFromPrefs restores them, and
 * isEnabled also requires disk usage below the threshold.
 */
package com.bralerix.datacollect.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.bralerix.datacollect.report.AppInfo;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WordConfig {

    private static WordConfig INSTANCE = new WordConfig();

    public boolean wordSwitch;  // 词频开关：true、false
    public int wordInterval;   // 上报周期
    public int wordLines;  // 上报行数
    public int wordMemLines;// 词频统计窗口大小
    public int sizeThreshold;
    public JSONObject env;       // 上报网络环境：{"net": 1}
    public Set<String> contents;    // 上报内容

    /**
     * Defaults: on, 6 hours in milliseconds, 10 lines, a window of 100 lines, threshold 200 *
     * 1024, net 1 and content "word".
     */
    private WordConfig() {
        this.wordSwitch = true;
        this.wordInterval = 6 * 60 * 60 * 1000;
        this.wordLines = 10;
        this.wordMemLines = 100;
        this.sizeThreshold = 200 * 1024;
        this.env = new JSONObject();
        this.contents = new HashSet<>();

        try {
            this.env.put("net", 1);
            this.contents.add("word");
        } catch (JSONException e) {
        }
    }

    public static WordConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Fields are applied in order, each stored as soon as it is read; a missing key throws
     * JSONException, leaving later fields unchanged while earlier ones are still committed. With
     * the switch off only the switch is saved.
     */
    public void saveConfig(Context ctx, JSONObject data) {
        SharedPreferences prefs = ctx.getSharedPreferences("META_INFO", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        try {
            // 开关
            this.wordSwitch = (data.getInt("switch") == 1);
            editor.putBoolean("word_switch", this.wordSwitch);
            if (!this.wordSwitch) {
                editor.commit();
                return;
            }

            // 周期
            this.wordInterval = data.getInt("interval") * 1000;
            editor.putInt("word_interval", this.wordInterval);

            // 统计行数阈值
            this.wordLines = data.getInt("lines");
            editor.putInt("word_lines", this.wordLines);

            // 滑动窗口大小
            this.wordMemLines = data.getInt("mem_lines");
            editor.putInt("word_mem_lines", this.wordMemLines);

            // 网络环境
            this.env = data.getJSONObject("env");
            editor.putInt("word_env_net", this.env.getInt("net"));

            // 磁盘使用阈值
            this.sizeThreshold = data.getInt("size_threshold");
            editor.putInt("word_size_threshold", sizeThreshold);

            // 上报内容
            JSONArray content = data.getJSONArray("content");
            this.contents = new HashSet<>();
            if (content == null) {
                content = new JSONArray();
            }
            // Entries that are blank after trimming are dropped; the rest are kept untrimmed.
            for (int i = 0, len = content.length(); i < len; ++i) {
                if (!content.getString(i).trim().equals("")) {
                    this.contents.add(content.getString(i));
                }
            }
            // Joins contents with commas for storage, e.g. word and app become "word,app" in
            // HashSet order; loadFromPrefs splits it back.
            String strContent = "";
            boolean flag = false;
            for (String word : this.contents) {
                if (!flag) {
                    flag = true;
                } else {
                    word = strContent + "," + word;
                }
                strContent = word;
            }
            editor.putString("word_content", strContent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        editor.commit();
    }

    /**
     * Needs both the switch and AppInfo.diskUsage strictly below sizeThreshold.
     */
    public boolean isEnabled(Context ctx) {
        return this.wordSwitch && AppInfo.diskUsage < this.sizeThreshold;
    }

    /**
     * With the switch off the other fields keep their current values. Missing content defaults to
     * "word"; the stored string is split on commas and empty pieces are dropped.
     */
    public void loadFromPrefs(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences("META_INFO", Context.MODE_PRIVATE);
        this.wordSwitch = prefs.getBoolean("word_switch", this.wordSwitch);
        if (!this.wordSwitch) return;
        this.wordInterval = prefs.getInt("word_interval", this.wordInterval);
        this.wordLines = prefs.getInt("word_lines", this.wordLines);
        this.wordMemLines = prefs.getInt("word_mem_lines", this.wordMemLines);

        try {
            int net = prefs.getInt("word_env_net", 1);
            this.env = new JSONObject().put("net", net);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.sizeThreshold = prefs.getInt("word_size_threshold", this.sizeThreshold);

        String strContent = prefs.getString("word_content", "word");
        strContent = strContent.trim();
        String[] words = strContent.split(",");

        this.contents = new HashSet<>();
        for (String word : words) {
            if (!word.equals("")) {
                this.contents.add(word);
            }
        }
    }

    /**
     * Returns 1 when env has no readable net value, and 0 when env is null.
     */
    public int getNet(){
        int i = 0;
        try {
            if (this.env!= null){
                i = WordConfig.getInstance().env.getInt("net");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            i = 1;
        }
        return i;
    }
}
