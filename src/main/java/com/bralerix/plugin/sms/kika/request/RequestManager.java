/*
 * Builds, on the first getInstance, one OkHttp client with a 10 MiB disk cache in the "http"
 * folder under the app cache, and one Retrofit Api on top of it that takes its base URL from a
 * string resource. getInstance takes its context from App.getAppContext, so it must not run before
 * App.onCreate. ApiCallback reduces Retrofit's two callbacks to onSuccess or onError, and
 * removeCache lets callers evict one cached response by URL.
 */
package com.bralerix.plugin.sms.kika.request;

import android.content.Context;

import com.bralerix.plugin.sms.App;
import com.bralerix.plugin.sms.kika.model.RecommendList;
import com.bralerix.plugin.sms.kika.model.ResultData;
import com.bralerix.plugin.sms.utils.AppLog;
import com.dorvivio.android.font.fontpack.flipfont.Agent.R;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The recommendation server's API, at the base URL of the string resource recommend_base_url,
 * through one OkHttp client with an HTTP cache.
 */
public class RequestManager {

    private static RequestManager instance;

    private final OkHttpClient client;
    private final Api api;

    public interface Api {
        @GET("recommend")
        Call<ResultData<RecommendList>> fetchRecommend(@Query("key") String key);
    }

    private RequestManager(Context context) {
        // 10 * 1024 * 1024 = 10485760 bytes is the largest size the cache may reach; OkHttp evicts
        // older entries once it is passed.
        client = new OkHttpClient.Builder()
                .cache(new Cache(new File(context.getCacheDir(), "http"), 10 * 1024 * 1024))
                .build();
        // Retrofit requires the base URL to end in a slash; the relative path recommend is then
        // resolved against it, and the key is appended as a query parameter.
        api = new Retrofit.Builder()
                .baseUrl(context.getString(R.string.recommend_base_url))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(Api.class);
    }

    /**
     * Synchronized so that two threads cannot build two clients whose caches use the same folder.
     */
    public static synchronized RequestManager getInstance() {
        if (instance == null) {
            instance = new RequestManager(App.getAppContext());
        }
        return instance;
    }

    public Api getApi() {
        return api;
    }

    public OkHttpClient getClient() {
        return client;
    }

    /**
     * Drops the cached response of this request's URL, so the next call goes to the server.
     */
    public static void removeCache(OkHttpClient client, Request request) {
        try {
            // Removing through the iterator of Cache.urls() evicts the current entry; the loop
            // goes on after a match, so every entry whose URL is equal goes.
            Iterator<String> urls = client.cache().urls();
            while (urls.hasNext()) {
                // The full URL strings are compared, query included, so a request that differs
                // only in its key is a different entry.
                if (urls.next().equals(request.url().toString())) {
                    urls.remove();
                }
            }
        } catch (IOException e) {
            // A failure is only logged; the cached entry can then still answer the next request.
            AppLog.log("removeCache failed: " + e.getMessage());
        }
    }

    /**
     * onSuccess for a successful HTTP response; onError for an HTTP error or a failed call.
     */
    public abstract static class ApiCallback<T> implements Callback<T> {

        public abstract void onSuccess(Response<T> response, T body);

        /**
         * Empty by default, so subclasses that care only about success need not override it.
         */
        public void onError() {
        }

        @Override
        public void onResponse(Call<T> call, Response<T> response) {
            // isSuccessful covers codes 200 to 299; a 204 or 205 reaches onSuccess with a null
            // body, which callers must check.
            if (response.isSuccessful()) {
                onSuccess(response, response.body());
            } else {
                AppLog.log("request failed: HTTP " + response.code());
                onError();
            }
        }

        @Override
        public void onFailure(Call<T> call, Throwable t) {
            // Reached on network errors, on cancellation and when the body cannot be converted.
            AppLog.log("request failed: " + t);
            onError();
        }
    }
}
