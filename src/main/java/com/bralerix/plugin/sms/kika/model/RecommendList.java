/*
 * Holds the recommendation array that Gson reads from the recommendList key.
 */
package com.bralerix.plugin.sms.kika.model;

import java.util.List;

public class RecommendList {
    public List<Recommend> recommendList;
}
