/*
 * Feeds the recommendation grid. Position 0 is always the header (type 0); after it comes either
 * one placeholder cell (type 2) while the list is null or empty, or one card (type 1) per
 * recommendation, shifted by one. The fragment pushes data through setRecommends and load state
 * through setLoadFailed, which re-binds the placeholder at position 1. The header's button starts
 * the agent when PackageUtils.isAgentInstalled is true, or else shows a dialog that copies a
 * bundled APK out of assets and hands it to PackageUtils.installApk.
 */
package com.bralerix.plugin.sms.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvivio.android.font.fontpack.flipfont.Agent.R;
import com.bralerix.plugin.sms.ads.InterstitialAdManager;
import com.bralerix.plugin.sms.kika.model.Font;
import com.bralerix.plugin.sms.kika.model.Recommend;
import com.bralerix.plugin.sms.kika.prefs.PreferenceUtils;
import com.bralerix.plugin.sms.utils.FileUtils;
import com.bralerix.plugin.sms.utils.PackageUtils;
import com.bralerix.plugin.sms.utils.RemoteConfig;

import java.util.List;

public class RecommendAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private List<Recommend> recommends;
    private boolean loadFailed;
    private PlaceholderViewHolder.OnRetryListener retryListener;

    public RecommendAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BaseViewHolder) holder, position);
    }

    /**
     * Chooses the branch by the position's view type rather than by holder class, so the casts
     * rely on createHolder having built the matching holder for that type.
     */
    public void bindItem(BaseViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 0: // header preview
                PreviewViewHolder titleViewHolder = (PreviewViewHolder) holder;
                titleViewHolder.previewImage.setImageResource(R.drawable.font_preview_img);
                titleViewHolder.activeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Checked on each click rather than at bind time, so an install made after
                        // binding is seen.
                        if (PackageUtils.isAgentInstalled()) {
                            PackageUtils.startAgent(mContext);
                        } else {
                            showApplyDialog();
                        }
                    }
                });

                // The label is fixed at bind time; the fragment calls notifyItemChanged(0) on
                // package install or removal so that it is refreshed.
                if (PackageUtils.isAgentInstalled()) {
                    titleViewHolder.activeButton.setText("To Use it");
                } else {
                    titleViewHolder.activeButton.setText("Apply");
                }

                // The text above the cards is hidden while there is nothing to recommend.
                titleViewHolder.guessLikeText.setVisibility(isEmpty() ? View.GONE : View.VISIBLE);
                titleViewHolder.guessLikeText.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        PackageUtils.openAppDetails(v.getContext(), "com.dorvivio.android.font.agent");
                        // Returns false, so the long press is not reported as consumed.
                        return false;
                    }
                });
                break;
            case 2: // placeholder
                // The type check skips binding if a holder of another class arrives for this type.
                if (holder instanceof PlaceholderViewHolder) {
                    PlaceholderViewHolder placeholderHolder = (PlaceholderViewHolder) holder;
                    placeholderHolder.showLoading(isLoadFailed());
                    placeholderHolder.setListener(new PlaceholderViewHolder.OnRetryListener() {
                        @Override
                        public void onRetry(View clickView, int clickCode) {
                            // Back to the progress bar while the list is requested again.
                            setLoadFailed(false);
                            if (retryListener != null) {
                                retryListener.onRetry(clickView, clickCode);
                            }
                        }

                    });
                }
                break;
            default:
                // Card positions are one past their list index because of the header: position 3
                // reads recommends.get(2). The guard skips binding if the list is null or emptied.
                int pos = position - 1;
                if (pos >= 0 && recommends != null && recommends.size() > 0) {
                    Recommend recommend = recommends.get(pos);
                    RecommendItemViewHolder itemViewHolder = (RecommendItemViewHolder) holder;
                    itemViewHolder.bindFont(toFont(recommend));
                }
                break;

        }
    }

    /**
     * Copies the fields the card and the detail screen use; Recommend.image becomes Font.icon.
     */
    private Font toFont(Recommend recommend) {
        Font font = new Font();
        font.key = recommend.key;
        font.name = recommend.name;
        font.description = recommend.description;
        font.icon = recommend.image;
        font.url = recommend.url;
        font.pkgName = recommend.pkgName;
        return font;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with 5 recommendations, position 0 gives 0 and positions 1 to 5 give 1; with
        // none, position 1 gives 2.
        return position == 0
                ? 0
                : (isEmpty() ? 2 : 1);
    }

    @Override
    public int getItemCount() {
        // An empty list still yields 2 items, header plus placeholder; otherwise the header plus
        // one per recommendation, so 5 recommendations give 6.
        return isEmpty() ? 2 : recommends.size() + 1;
    }

    /**
     * Holds the given list by reference; notifyDataSetChanged re-binds every cell, including the
     * header, whose text visibility depends on emptiness.
     */
    public void setRecommends(List<Recommend> list) {
        recommends = list;
        notifyDataSetChanged();
    }

    /**
     * Any view type other than 0 and 2 gets a card holder, which covers type 1 from
     * getItemViewType.
     */
    public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        switch (viewType) {
            case 0:
                return PreviewViewHolder.create(inflater, parent);
            case 2:
                return PlaceholderViewHolder.create(inflater, parent);
            default:
                return RecommendItemViewHolder.create(inflater, parent);
        }
    }

    /**
     * Used by the grid's span lookup, where true makes a cell fill the whole row: the header
     * always does, and when the list is empty so does the placeholder.
     */
    public boolean isHeaderPosition(int position) {
        return position == 0 || isEmpty();
    }

    private boolean isEmpty() {
        return recommends == null || recommends.size() == 0;
    }

    public void setRetryListener(PlaceholderViewHolder.OnRetryListener listener) {
        retryListener = listener;
    }

    public boolean isLoadFailed() {
        return loadFailed;
    }

    /**
     * Only position 1 is re-bound, because that is where the placeholder sits when the list is
     * empty.
     */
    public void setLoadFailed(boolean loadFailed) {
        this.loadFailed = loadFailed;
        notifyItemChanged(1);
    }

    private void showApplyDialog() {
        // Records the apply tap before the dialog is shown, whatever the user does next.
        PreferenceUtils.putBoolean(mContext, "font_apply_click", true);
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.app_name)
                .setMessage(PackageUtils.isSamsung() ? R.string.msg_show_display_samsung_installed_apk : R.string.msg_show_display_custom_installed_apk)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The ad unit id is read through RemoteConfig.getString each time OK is
                        // pressed.
                        InterstitialAdManager.getInstance().showAd(RemoteConfig.getString(mContext, "admob_ad_unit_id_apply"));
                        // The install starts only when copyAsset reports success; the destination
                        // path is computed again for the installer.
                        if (FileUtils.copyAsset(mContext, "fontpack/hiFont.apk", FileUtils.getFile(mContext, "hifont.apk").getAbsolutePath())) {
                            PackageUtils.installApk(mContext, FileUtils.getFile(mContext, "hifont.apk").getAbsolutePath());
                        }
                    }
                })
                .create().show();
    }
}
