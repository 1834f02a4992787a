/*
 * Common base for the list's view holders: it keeps the inflated item view as rootView and
 * supplies an empty click handler that subclasses may override.
 */
package com.bralerix.plugin.sms.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class BaseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public View rootView;

    public BaseViewHolder(View itemView) {
        super(itemView);
        this.rootView = itemView;
    }

    @Override
    public void onClick(View v) {
    }
}
