/*
 * Inflates the guidance layout and wires its one button to open a store details page for a fixed
 * package id through a market: URI.
 */
package com.bralerix.plugin.sms.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvivio.android.font.fontpack.flipfont.Agent.R;

/**
 * Says that the font app is needed, with a button to its store page.
 */
public class GuidanceFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_guidance, container, false);
        view.findViewById(R.id.btn_get_font_app).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A market: URI needs a store app to handle it; if none is installed,
                // startActivity throws ActivityNotFoundException.
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.xinmei365.font")));
            }
        });
        return view;
    }
}
