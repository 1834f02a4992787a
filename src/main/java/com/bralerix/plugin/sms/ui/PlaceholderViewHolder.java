/*
 * View holder for the single placeholder cell shown while the recommendation list is empty. It
 * switches between a progress bar and an empty layout with a retry button, and passes retry clicks
 * to a listener that RecommendAdapter sets on each bind together with showLoading.
 */
package com.bralerix.plugin.sms.ui;

import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.dorvivio.android.font.fontpack.flipfont.Agent.R;

public class PlaceholderViewHolder extends BaseViewHolder {
    private ProgressBar progressBar;
    private LinearLayout emptyLayout;
    private AppCompatButton retryButton;

    private OnRetryListener listener;

    public interface OnRetryListener {
        /**
         * retry callback method
         *
         * @param clickView the clicked view
         * @param clickCode retry button:1
         */
        void onRetry(View clickView, int clickCode);
    }

    public static PlaceholderViewHolder create(LayoutInflater inflater, ViewGroup parent) {
        return new PlaceholderViewHolder(inflateView(inflater, parent));
    }

    public static View inflateView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.item_placeholder, parent, false);
    }

    /**
     * Looks up the three child views once; item_placeholder must contain them under these ids.
     */
    public PlaceholderViewHolder(View rootView) {
        super(rootView);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.empty_layout_empty);
        retryButton = (AppCompatButton) rootView.findViewById(R.id.empty_btn_empty);
    }

    public void setListener(OnRetryListener listener) {
        this.listener = listener;
    }

    /**
     * loadFailed true hides the progress bar and shows the empty layout with retry; false does the
     * reverse. The click handler reads the listener field at click time, so a listener set after
     * this call is still used, and a null listener makes the click do nothing.
     */
    public void showLoading(boolean loadFailed) {
        progressBar.setVisibility(loadFailed ? View.GONE : View.VISIBLE);
        emptyLayout.setVisibility(loadFailed ? View.VISIBLE : View.GONE);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRetry(v, 1);
                }
            }
        });
    }
}
