/*
 * One recommendation item, which Gson fills from the server JSON by field name.
 */
package com.bralerix.plugin.sms.kika.model;

public class Recommend {
    public String key;
    public String name;
    public String description;
    public String image;
    public String url;
    public String pkgName;
}
