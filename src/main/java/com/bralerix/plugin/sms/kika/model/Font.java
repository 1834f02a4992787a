/*
 * Fields of one font entry; Serializable so that FontDetailActivity can carry it in an Intent
 * extra.
 */
package com.bralerix.plugin.sms.kika.model;

import java.io.Serializable;

public class Font implements Serializable {
    public String key;
    public String name;
    public String description;
    public String icon;
    public String url;
    public String pkgName;
}
