/*
 * Caches the most recent recommendation list from the server in a process-wide singleton. The call
 * field also acts as the in-flight flag: it is set before enqueue and cleared in both callbacks,
 * so at most one request runs at a time. A successful body with data replaces the list and
 * notifies the listeners; an error, or a body without data, keeps the old list and notifies
 * nobody. getRecommendList returns null until the first successful load.
 */
package com.bralerix.plugin.sms.kika.request;

import com.bralerix.plugin.sms.kika.model.Recommend;
import com.bralerix.plugin.sms.kika.model.RecommendList;
import com.bralerix.plugin.sms.kika.model.ResultData;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Holds the shared recommendation list: requestRecommends loads it through RequestManager and
 * tells the listeners once it arrives.
 */
public class RecommendManager {

    private static RecommendManager instance;

    /**
     * Each listener is held at most once, so it is told once about each change.
     */
    private final List<RecommendListener> listeners = new ArrayList<>();
    private List<Recommend> recommendList;
    private Call<ResultData<RecommendList>> call;

    public interface RecommendListener {
        void onRecommendChanged();
    }

    public static synchronized RecommendManager getInstance() {
        if (instance == null) {
            instance = new RecommendManager();
        }
        return instance;
    }

    public void addListener(RecommendListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(RecommendListener listener) {
        listeners.remove(listener);
    }

    public List<Recommend> getRecommendList() {
        return recommendList;
    }

    public boolean hasActiveCalls() {
        // True from the moment requestRecommends enqueues until either callback runs.
        return call != null;
    }

    public void requestRecommends() {
        // A request made while one is pending is dropped; the caller gets the same listener
        // notification when the pending request ends.
        if (call != null) {
            return;
        }
        call = RequestManager.getInstance().getApi().fetchRecommend("YOUR_RECOMMEND_KEY");
        call.enqueue(new RequestManager.ApiCallback<ResultData<RecommendList>>() {
            @Override
            public void onSuccess(Response<ResultData<RecommendList>> response, ResultData<RecommendList> result) {
                // Cleared before the listeners run, so a listener that reacts to the change can
                // start a new request.
                call = null;
                if (result != null && result.data != null) {
                    recommendList = result.data.recommendList;
                    // Iterating over a copy lets a listener remove itself inside
                    // onRecommendChanged without a ConcurrentModificationException.
                    for (RecommendListener listener : new ArrayList<>(listeners)) {
                        listener.onRecommendChanged();
                    }
                }
            }

            @Override
            public void onError() {
                call = null;
            }
        });
    }
}
