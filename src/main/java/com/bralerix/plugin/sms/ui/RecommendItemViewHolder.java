/*
 * View holder for one recommendation card, built only through create because the constructor is
 * private. bindFont loads the font's icon into the card with Glide and makes the cell open
 * FontDetailActivity with that font. When Glide reports either success or failure, the loading
 * indicator is hidden and the image shown, so the spinner does not stay after a finished load. An
 * empty icon clears the image and the click instead.
 */
package com.bralerix.plugin.sms.ui;

import android.content.Intent;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dorvivio.android.font.fontpack.flipfont.Agent.R;
import com.bralerix.plugin.sms.kika.model.Font;

import im.amomo.loading.LoadingIndicatorView;

public class RecommendItemViewHolder extends BaseViewHolder {
    private LoadingIndicatorView loadingView;
    private AppCompatImageView cardImage;

    public static RecommendItemViewHolder create(LayoutInflater inflater, ViewGroup parent) {
        return new RecommendItemViewHolder(inflateView(inflater, parent));
    }

    public static View inflateView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.item_recommend_normal_layout, parent, false);
    }

    private RecommendItemViewHolder(View rootView) {
        super(rootView);
        cardImage = (AppCompatImageView) rootView.findViewById(R.id.card_image);
        loadingView = (LoadingIndicatorView) rootView.findViewById(R.id.item_loading);
    }

    /**
     * A null font does nothing. With an empty icon no image is loaded and the cell takes no click.
     */
    public void bindFont(final Font font) {
        if(font==null){
            return;
        }
        if (!TextUtils.isEmpty(font.icon)) {
            // The colour resource shows in cardImage until the real image arrives.
            Glide.with(itemView.getContext()).load(font.icon).placeholder(R.color.image_place_holder)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            if (loadingView != null) {
                                loadingView.setVisibility(View.GONE);
                                cardImage.setVisibility(View.VISIBLE);
                            }
                            // Returning false lets Glide still put the loaded drawable into
                            // cardImage itself.
                            return false;
                        }

                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            if (loadingView != null) {
                                loadingView.setVisibility(View.GONE);
                                cardImage.setVisibility(View.VISIBLE);
                            }
                            // Returning false leaves Glide's own failure handling for the target
                            // in place.
                            return false;
                        }
                    }).into(cardImage);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // font is final, so the handler keeps the Font bound at this time; a later
                    // bind replaces this listener.
                    Intent intent = FontDetailActivity.newIntent(itemView.getContext(), font, "font_res");
                    itemView.getContext().startActivity(intent);
                }
            });
        } else {
            // A recycled cell drops the previous font's image (back to the placeholder) and click.
            Glide.clear(cardImage);
            itemView.setOnClickListener(null);
        }
    }
}
