/*
 * Holds one configured feature: its targeting rules (nation, language, OS version, vendor,
 * new-user flag, hash-bucket sampling, expiration), the events it tags and an optional value.
 * Attributes arrive one at a time through putAttribute. setUserInfo then supplies the current user
 * and device, after which isLegal ANDs every check and resolveValue may swap a placeholder value
 * for a user attribute. An empty target set places no limit on that dimension, but the expiration
 * check fails until an expiration is given.
 */
package com.bralerix.datacollect.config;

import com.bralerix.datacollect.core.util.DeviceUtil;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class FeatureComponent {

    String                      featureId;
    /**
     * Allowed values per dimension, filled from colon-separated attribute lists; the constructor
     * replaces these nulls with empty sets, so the checks never see a null set.
     */
    Set<String>                 nations     = null;
    Set<String>                 langs       = null;
    Set<String>                 osVersions  = null;
    Set<String>                 vendors     = null;
    // Set from the "newuser" attribute: when true, the feature only applies
    // if the user flag equals the required flag
    boolean                     newUserOnly = false;
    String                      nation      = null;
    String                      lang        = null;
    String                      osVersion   = null;
    String                      vendor      = null;

    String                      userId      = null;
    String                      userFlag    = null;
    String                      requiredFlag = null;

    /**
     * -1 means unset or unparseable. Expiration is compared to System.currentTimeMillis, so it is
     * an epoch time in milliseconds.
     */
    long                        divisor     = -1;
    long                        mod         = -1;
    long                        expiration  = -1;

    /**
     * Events this feature tags, whether it joins word tracing ("wordtrace" = "1"), and the value
     * appended to its id when reported.
     */
    Set<String>                 events      = null;
    boolean                     wordTrace   = false;
    String                      value       = null;

    public FeatureComponent(String feature_id) {
        featureId = feature_id;
        nations = new HashSet<String>();
        langs = new HashSet<String>();
        osVersions = new HashSet<String>();
        vendors = new HashSet<String>();
        events = new HashSet<String>();
    }

    /**
     * Returns -1 when the text is not hex; callers reject any negative result.
     */
    private long parseHex(String str) {
        long ret = -1;
        try {
            ret = Long.valueOf(str, 16);
        } catch (NumberFormatException e) {}
        return ret;
    }
    
    /**
     * Each rule is an operator prefix plus a version, compared as strings, not numerically. The
     * user passes if any one rule matches, and with no rules any non-null version passes; a rule
     * with no known prefix matches nothing.
     */
    private boolean isOsVersionLegal() {
        if (osVersion == null) return false;
        if (osVersions.size() == 0) return true;
        for (String ov : osVersions) {
            // gte and lte must be tested before gt and lt because they share those prefixes;
            // otherwise "gte9" would be read as gt against "e9".
            if (ov.startsWith("gte")) {
                if (osVersion.compareTo(ov.substring(3)) >= 0) return true;
            } else if (ov.startsWith("lte")) {
                if (osVersion.compareTo(ov.substring(3)) <= 0) return true;
            } else if (ov.startsWith("gt")) {
                if (osVersion.compareTo(ov.substring(2)) > 0) return true;
            } else if (ov.startsWith("lt")) {
                if (osVersion.compareTo(ov.substring(2)) < 0) return true;
            } else if (ov.startsWith("eq")) {
                if (osVersion.compareTo(ov.substring(2)) == 0) return true;
            }
        }
        return false;
    }

    /**
     * Without the newuser attribute every user passes; with it, both flags must be present and
     * equal exactly.
     */
    private boolean isNewUserLegal () {
        if (!newUserOnly) {
            return true;
        } else {
            return userFlag != null && requiredFlag != null && userFlag.equals(requiredFlag);
        }
    }
    
    private boolean isLangLegal() {
        return (langs.size()==0 || langs.contains(lang));
    }

    /**
     * Unlike language and nation, a null vendor fails even when no vendors are listed.
     */
    private boolean isVendorLegal() {
        return (vendor != null && (vendors.size() == 0 || vendors.contains(vendor)));
    }

    private boolean isNationLegal() {
        return nations.size() == 0 || nations.contains(nation);
    }

    /**
     * Both -1 means no sampling. Otherwise characters 8 to 15 of the user id, read as hex, must
     * leave remainder mod when divided by divisor; if only divisor is set, mod stays -1 and no
     * non-negative bucket matches. Example: slice "00000064" gives 100, and divisor 10 with mod 0
     * gives 100 % 10 = 0, so the user is sampled.
     */
    private boolean isModLegal() {
        if (mod == -1 && divisor == -1) {
            return true;
        }
        // A zero divisor rejects here instead of raising ArithmeticException below.
        if (divisor == 0) {
            return false;
        }
        // Ids shorter than 16 characters cannot supply the eight-digit slice.
        if (userId == null || userId.length() < 16) {
            return false;
        }
        // hex value of characters 8..16 of the user id decides the sampling bucket
        long ui8 = parseHex(userId.substring(8, 16));
        if (ui8 < 0) {
            return false;
        }
        return ui8 % divisor == mod;
    }

    /**
     * Dispatches one attribute by lowercase name; unknown names are ignored. List attributes are
     * split on colons and added to any values already present, so repeating an attribute widens
     * the set. value must not be null, since toString is called on it.
     */
    public void putAttribute(String attrName, Object value) {
        switch (attrName) {
            case "eventlist":
                Collections.addAll(events,
                        value.toString().split(":"));
                break;
            case "wordtrace":
                wordTrace = value.toString().equals("1");
                break;
            case "value":
                this.value = value.toString();
                break;
            case "mod":
                // Bad numbers fall back to -1: unset for mod and divisor, but for expiration it
                // makes the feature illegal.
                try {
                    mod = Long.parseLong(value.toString());
                } catch (NumberFormatException e) {
                    mod = -1;
                }
                break;
            case "divisor":
                try {
                    divisor = Long.parseLong(value.toString());
                } catch (NumberFormatException e) {
                    divisor = -1;
                }
                break;
            case "expiration":
                try {
                    expiration = Long.parseLong(value.toString());
                } catch (NumberFormatException e) {
                    expiration = -1;
                }
                break;
            case "osversion":
                Collections.addAll(osVersions,
                        value.toString().split(":"));
                break;
            case "vendor":
                Collections.addAll(vendors,
                        value.toString().split(":"));
                break;
            case "lang":
                Collections.addAll(langs,
                        value.toString().split(":"));
                break;
            case "nation":
                Collections.addAll(nations,
                        value.toString().split(":"));
                break;
            case "newuser":
                newUserOnly = value.toString().equals("1");
                break;
            default:
                break;
        }
    }

    /**
     * Lowercases nation, language, OS version, vendor and user flag to match the lowercased
     * attribute values used in set lookups. Must run before isLegal and resolveValue, which read
     * these fields.
     */
    public void setUserInfo(String userId, String nation,
                            String language, String osVer, String vendor,
                            String userFlag, String requiredFlag) {
        this.userId = userId;
        this.nation = nation == null ? null : nation.toLowerCase();
        this.lang = language == null ? null : language.toLowerCase();
        this.osVersion = osVer == null ? null : osVer.toLowerCase();
        this.vendor =  vendor == null ? null : vendor.toLowerCase();
        this.userFlag = userFlag == null ? null : userFlag.toLowerCase();
        this.requiredFlag = requiredFlag;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "FeatureDefaultComponent{" +
                "feature_id='" + featureId + '\'' +
                ", refNations=" + nations +
                ", refLangs=" + langs +
                ", refOsVersions=" + osVersions +
                ", refVendors=" + vendors +
                ", nation='" + nation + '\'' +
                ", lang='" + lang + '\'' +
                ", osVersion='" + osVersion + '\'' +
                ", vendor='" + vendor + '\'' +
                ", divisor=" + divisor +
                ", mod=" + mod +
                ", expiration=" + expiration +
                ", events=" + events +
                ", value='" + value + '\'' +
                '}';
    }

    public String getFeatureId() {
        return featureId;
    }

    public Set<String> getEvents() {
        return events;
    }

    /**
     * False while expiration is -1, so every feature needs an expiration to be legal.
     */
    public boolean isExpirationLegal() {
        return expiration >= 0 && System.currentTimeMillis() <= expiration;
    }

    /**
     * The checks have no side effects, so logging them first does not change the result; the
     * return stops at the first failing check.
     */
    public boolean isLegal() {
        DeviceUtil.log("ifExpirationLegal:",  (isExpirationLegal() +
                "  ifLangLegal:"          + isLangLegal() +
                "  ifNationLegal:"        + isNationLegal() +
                "  ifVendorLegal:"        + isVendorLegal() +
                "  ifOsVersionLegal:"     + isOsVersionLegal() +
                "  ifModLegal:"           + isModLegal() +
                " ifUserMatchReq:"        + isNewUserLegal()));
        return isExpirationLegal()  &&
                isLangLegal()       &&
                isNationLegal()     &&
                isVendorLegal()     &&
                isOsVersionLegal()  &&
                isModLegal()        &&
                isNewUserLegal();
    }

    /**
     * Replaces an exact placeholder with the user's own attribute, which may be null if that
     * attribute is unknown; other values stay as they are. Call after setUserInfo.
     */
    public void resolveValue() {
        if (value == null) return;
        switch (value) {
            case "${nation}":
                value = nation;
                break;
            case "${lang}":
                value = lang;
                break;
            case "${osversion}":
                value = osVersion;
                break;
            case "${vendor}":
                value = vendor;
                break;
            default:
                break;
        }
    }
}
