/*
 * Builds the active feature set from a properties stream whose keys read
 * featuredef.<app>.<featureId>.<attribute>. loadProperties first groups attributes into
 * FeatureComponent objects, then fills each with the current user and device details, drops the
 * illegal ones and indexes the rest by event and by word-trace use. Later lookups go through
 * isFeatureActive, which evicts a feature once it has expired, so event and trace queries report
 * only live features as id or id:value strings. loadLocalFile and loadDefaultFile choose the
 * source stream.
 */
package com.bralerix.datacollect.config;

import android.content.Context;

import com.bralerix.datacollect.core.util.DeviceUtil;
import com.bralerix.datacollect.report.AppInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class FeatureConfig {

    String                            featurePrefix       = null;
    int                               featurePrefixLength = 0;
    Map<String, FeatureComponent>     components          = null;
    Map<String, Set<String>>          eventFeatures       = null;
    Set<String>                       traceFeatures       = null;// 统计本轮词频使用的特征

    public FeatureConfig() {
        featurePrefix = "featuredef."+ AppInfo.app+".";
        featurePrefixLength = featurePrefix.length();
        components = new HashMap<String, FeatureComponent>();
        eventFeatures = new HashMap<String, Set<String>>();
        traceFeatures = new HashSet<String>();
    }

    /**
     * Keys and values are lowercased before matching. Example: with prefix featuredef.foo., key
     * featuredef.foo.f1.eventlist = click:view gives feature f1 with events click and view.
     * Entries with empty values, other prefixes or no id before a dot are skipped. Components
     * persist across calls, so loading again merges attributes into existing features.
     */
    public void loadProperties(Context context, InputStream in) throws IOException {
        Properties eventProp = new Properties();
        eventProp.load(in);
        for (Map.Entry<Object, Object> entry : eventProp.entrySet()) {
            String key = entry.getKey().toString().toLowerCase();
            String value = entry.getValue().toString().toLowerCase();
            if (key.startsWith(featurePrefix) && value.length() > 0) {
                String suffix = key.substring(featurePrefixLength);
                // pos > 0 rejects an empty feature id; everything after the first dot, further
                // dots included, becomes the attribute name.
                int pos = suffix.indexOf(".");
                if (pos > 0) {
                    String feature_id = suffix.substring(0, pos);
                    String attrName = suffix.substring(pos + 1);
                    if (! components.containsKey(feature_id)) {
                        components.put(feature_id, new FeatureComponent(feature_id));
                    }
                    components.get(feature_id).putAttribute(attrName, value.toLowerCase());
                }
            }
        }

        // Illegal ids are removed after the loop, since removing from components while iterating
        // its values would throw ConcurrentModificationException.
        List<String> illegal_components = new ArrayList<String>();
        for (FeatureComponent comp : components.values()) {
            comp.setUserInfo(AppInfo.userId, AppInfo.nation, DeviceUtil.getLanguage(),
                    DeviceUtil.getOsVersion(context), DeviceUtil.getManufacturerName(),
                    AppInfo.dataFlag, AppInfo.requiredFlag);
            DeviceUtil.log("LOAD FeatureDefault", comp.toString());

            if (!comp.isLegal()) {
                illegal_components.add(comp.getFeatureId());
            } else {
                // Only legal features get their placeholder resolved and enter the event and trace
                // indexes.
                comp.resolveValue();
                for (String event : comp.getEvents()) {
                    if (!eventFeatures.containsKey(event)) {
                        eventFeatures.put(event, new HashSet<String>());
                    }
                    eventFeatures.get(event).add(comp.getFeatureId());
                }
                if (comp.wordTrace) {
                    traceFeatures.add(comp.getFeatureId());
                }
                DeviceUtil.log("LOAD LEGAL FeatureDefault", comp.toString());
            }
        }
        for (String feature_id : illegal_components) {
            components.remove(feature_id);
        }
    }

    /**
     * Removes an expired feature on first lookup; the event and trace indexes keep its id, but
     * later calls find no component and return false.
     */
    public synchronized boolean isFeatureActive(String featureId) {
        FeatureComponent feature = components.get(featureId);
        if (feature == null) {
            return false;
        } else if (!feature.isExpirationLegal()){
            components.remove(featureId);
            return false;
        }
        return true;
    }
    
    /**
     * Returns null for an unknown event, otherwise a new, possibly empty set of active ids, with
     * ":value" appended when the feature has a value.
     */
    public synchronized Set<String> getEventFeatures(String event) {
        Set<String> features = eventFeatures.get(event);
        if (features == null) return null;
        Set<String> valid = new HashSet<String>();
        for (String featureId : features) {
            if (!isFeatureActive(featureId)) {
                continue;
            }
            FeatureComponent comp = components.get(featureId);
            if (comp.getValue() != null) {
                featureId = featureId + ":" + comp.getValue();
            }
            valid.add(featureId);
        }
        return valid;
    }

    /**
     * Reads koala_event_sampling.properties from a koala folder in the app's external files
     * directory; returns true only when the file exists and loads without an IOException.
     */
    public boolean loadLocalFile(final Context context) {
        File file = new File(context.getExternalFilesDir("") + "/koala",
                "koala_event_sampling.properties");
        
        if (file.exists()) {
            InputStream in = null;
            try {
                in = new FileInputStream(file);
                loadProperties(context, in);
                DeviceUtil.log("FeatureConfig init from local file.", "succeeds.");
                return true;
            } catch(IOException e)  {
                DeviceUtil.log("FeatureConfig init from local sdcard file failed.", e.getMessage());
                return false;
            } finally {
                if (in != null) try { in.close(); } catch (IOException e) { }
            }
        }
        return false;
    }
    
    /**
     * Loads the same file name from the app assets; an IOException is logged and swallowed,
     * leaving whatever was loaded before.
     */
    public void loadDefaultFile(final Context context) {
        DeviceUtil.log("FeatureDefaultBuilder load", "....");
        InputStream in = null;
        try {
            in = context.getAssets().open("koala_event_sampling.properties");
            loadProperties(context, in);
        } catch(IOException e)  {
            DeviceUtil.log("FeatureConfig init from default file failed.", e.getMessage());
        } finally {
            if (in != null) try { in.close(); } catch (IOException e) { }
        }
    }
 
    /**
     * Same filtering as getEventFeatures, but returns null rather than an empty set when nothing
     * is active.
     */
    public synchronized Set<String> getTraceFeatures() {
        if (traceFeatures.size() == 0) return null;
        Set<String> valid = new HashSet<String>();
        for (String featureId : traceFeatures) {
            if (!isFeatureActive(featureId)) {
                continue;
            }
            FeatureComponent comp = components.get(featureId);
            if (comp.getValue() != null) {
                featureId = featureId + ":" + comp.getValue();
            }
            valid.add(featureId);
        }
        return (valid.size() == 0)? null : valid;
    }
}
