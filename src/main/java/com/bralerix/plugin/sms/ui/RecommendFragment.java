/*
 * Hosts the recommendation grid. Once the view exists it registers with RecommendManager, builds
 * the adapter and grid, loads data and listens for package install and removal broadcasts. Data
 * comes from the manager's onRecommendChanged callback or from the fragment's own Retrofit
 * request, and both end in showRecommends. That method drops already-installed packages and caches
 * the rest in recommendList so onStart can show it again. An empty or failed response puts the
 * adapter into its failed state so the placeholder offers retry, which sends the request again.
 */
package com.bralerix.plugin.sms.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dorvivio.android.font.fontpack.flipfont.Agent.R;
import com.bralerix.plugin.sms.App;
import com.bralerix.plugin.sms.kika.model.Recommend;
import com.bralerix.plugin.sms.kika.model.RecommendList;
import com.bralerix.plugin.sms.kika.model.ResultData;
import com.bralerix.plugin.sms.kika.request.RecommendManager;
import com.bralerix.plugin.sms.kika.request.RequestManager;
import com.bralerix.plugin.sms.utils.AppLog;
import com.bralerix.plugin.sms.utils.PackageUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class RecommendFragment extends CancelableCallFragment implements
        RecommendManager.RecommendListener {

    private RecyclerView homeList;
    private RecommendAdapter adapter;
    /**
     * Last list shown, kept across view re-creation so onStart can show it again without a new
     * request.
     */
    private List<Recommend> recommendList = new LinkedList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        homeList = (RecyclerView) view.findViewById(R.id.home_list);
        return view;
    }

    @Override
    public void onDestroy() {
        // Wrapped because unregisterReceiver throws IllegalArgumentException if the receiver was
        // never registered, since registration happens only in onViewCreated.
        super.onDestroy();
        try {
            getActivity().unregisterReceiver(packageReceiver);
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroyView() {
        // Removed together with the view, so the manager does not call back into a fragment whose
        // list is gone.
        RecommendManager.getInstance().removeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Showing the cached list again also drops packages installed while the fragment was
        // stopped.
        if (recommendList != null && recommendList.size() > 0) {
            showRecommends(recommendList);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecommendManager.getInstance().addListener(this);
        // setupList must come before loadRecommends: showRecommends ignores data while adapter is
        // null, and loadRecommends may call onRecommendChanged at once.
        setupList();
        loadRecommends();
        registerPackageReceiver();
    }

    /**
     * Synchronized on the fragment, so calls coming from the manager callback, the network
     * callback and onStart apply their lists one at a time.
     */
    private synchronized void showRecommends(List<Recommend> recommends) {
        // Null or empty input leaves the current cells, including a placeholder, as they are.
        if (recommends == null || recommends.size() == 0) {
            return;
        }
        List<Recommend> list = new ArrayList<>();
        if (adapter != null) {
            for (Recommend data : recommends) {
                // Example: of three recommendations with one already installed, two reach the
                // adapter.
                if (!PackageUtils.isInstalled(App.getAppContext(), data.pkgName)) {
                    list.add(data);
                }
            }

            // If every package is installed, only a toast appears; the adapter and the cache keep
            // the previous list.
            if (list.size() == 0) {
                Toast.makeText(App.getAppContext(),
                        getString(R.string.empty_data),
                        Toast.LENGTH_SHORT).show();
            } else {
                if (recommendList != null) {
                    recommendList.clear();
                    recommendList.addAll(list);
                }

                // The adapter gets the filtered ArrayList itself, while recommendList holds a copy
                // of its contents.
                adapter.setRecommends(list);
            }
        }
    }

    @Override
    public void onRecommendChanged() {
        showRecommends(RecommendManager.getInstance().getRecommendList());
    }

    private void registerPackageReceiver() {
        /**
         * 接收广播：安装、卸载应用
         */
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED); // install
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED); // uninstall
        // Package broadcasts carry a package: URI, so without this data scheme the filter would
        // match none of them.
        filter.addDataScheme("package");
        getActivity().registerReceiver(packageReceiver, filter);
    }

    private final BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }

            switch (intent.getAction()) {
                case Intent.ACTION_PACKAGE_ADDED:
                    // For these broadcasts the scheme-specific part of the data URI is the package
                    // name.
                    String packageName = intent.getData().getSchemeSpecificPart();
                    if (!TextUtils.isEmpty(packageName) && "com.dorvivio.android.font.agent".equals(packageName)) {
                        String appName = context.getResources().getString(R.string.app_name);
                        String message = appName + " Install successed,Please to select the font In the system font Settings";
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                        if (adapter != null) {
                            // Re-binds the header so its button switches to the installed label.
                            adapter.notifyItemChanged(0);
                        }
                    }
                    break;
                case Intent.ACTION_PACKAGE_REMOVED:
                    // The removed package may be any app; the header changes only when this one is
                    // no longer installed.
                    if (!PackageUtils.isInstalled(context, "com.dorvivio.android.font.agent")
                            && adapter != null) {
                        adapter.notifyItemChanged(0);
                    }
                    break;
            }
        }
    };

    private void setupList() {
        adapter = new RecommendAdapter(getActivity());
        adapter.setRetryListener(new PlaceholderViewHolder.OnRetryListener() {
            @Override
            public void onRetry(View clickView, int clickCode) {
                // Retry re-issues the network request; the adapter has already switched the
                // placeholder back to loading.
                requestRecommends();
            }
        });
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(),
                getResources().getInteger(R.integer.recycler_view_grid_layout_manager_span_count));

        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The header, and the placeholder when the list is empty, fill the whole row; each
                // card takes one column.
                return adapter.isHeaderPosition(position) ? layoutManager.getSpanCount() : 1;
            }
        });
        homeList.setLayoutManager(layoutManager);
        homeList.setAdapter(adapter);
    }

    private void loadRecommends() {
        // While the manager has active calls, its current list is shown at once instead of sending
        // a second request; the listener delivers later changes.
        if (RecommendManager.getInstance().hasActiveCalls()) {
            onRecommendChanged();
        } else {
            requestRecommends();
        }
    }

    private void requestRecommends() {
        String key = "YOUR_RECOMMEND_KEY";
        Call<ResultData<RecommendList>> call = RequestManager.getInstance().getApi().fetchRecommend(key);

        call.enqueue(new RequestManager.ApiCallback<ResultData<RecommendList>>() {
            @Override
            public void onSuccess(Response<ResultData<RecommendList>> response, ResultData<RecommendList> recommendResultData) {
                // Null or empty data: logs it, drops the cached response for this request and
                // shows the empty layout with retry.
                if (recommendResultData == null || recommendResultData.data == null
                        || recommendResultData.data.recommendList == null
                        || recommendResultData.data.recommendList.size() == 0) {
                    AppLog.log(RecommendFragment.this.getContext().getString(R.string.empty_data));
                    RequestManager.removeCache(RequestManager.getInstance().getClient(), response.raw().request());
                    if (adapter != null) {
                        adapter.setLoadFailed(true);
                    }
                } else {
                    showRecommends(recommendResultData.data.recommendList);
                }
            }

            @Override
            public void onError() {
                // After the base class handles the error, the placeholder switches to the failed
                // state with retry.
                super.onError();
                if (adapter != null) {
                    adapter.setLoadFailed(true);
                }
            }
        });
        // Tracked after enqueueing so the base class cancels it in onDestroy if it has not
        // finished.
        addCall(call);
    }
}
