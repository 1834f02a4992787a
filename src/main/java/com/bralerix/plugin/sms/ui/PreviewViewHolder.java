/*
 * View holder for the header cell at position 0, inflated from item_recommend_header_view; it only
 * finds the preview image, the action button and the text above the cards, while RecommendAdapter
 * fills them and sets their listeners.
 */
package com.bralerix.plugin.sms.ui;

import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvivio.android.font.fontpack.flipfont.Agent.R;
import com.bralerix.plugin.sms.widgets.RatioImageView;

public class PreviewViewHolder extends BaseViewHolder {

    /**
     * Public, so callers outside the package can set the image; the protected views are reachable
     * from this package and from subclasses.
     */
    public RatioImageView previewImage;
    protected AppCompatButton activeButton;
    protected TextView guessLikeText;

    public static PreviewViewHolder create(LayoutInflater inflater, ViewGroup parent) {
        return new PreviewViewHolder(inflateView(inflater, parent));
    }

    public static View inflateView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.item_recommend_header_view, parent, false);
    }

    public PreviewViewHolder(View rootView) {
        super(rootView);
        previewImage = (RatioImageView) rootView.findViewById(R.id.preview_view);
        activeButton = (AppCompatButton) rootView.findViewById(R.id.btn_active);
        guessLikeText = (TextView) rootView.findViewById(R.id.tv_guesslike);
    }
}
