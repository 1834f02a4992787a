/*
 * Shows the single Font that newIntent passes as a Serializable extra. Glide loads its icon into
 * the image view, two text views show its name and description, and the open button hands its url
 * to whichever app handles ACTION_VIEW for that URL.
 */
package com.bralerix.plugin.sms.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralerix.plugin.sms.kika.model.Font;
import com.bumptech.glide.Glide;
import com.dorvivio.android.font.fontpack.flipfont.Agent.R;

/**
 * One font: its image, name and description, and a button that opens its URL.
 */
public class FontDetailActivity extends AppCompatActivity {

    private static final String EXTRA_FONT = "font";
    private static final String EXTRA_FROM = "from";

    /**
     * onCreate reads the font extra without a null check, so the activity must be started with an
     * Intent from this method.
     */
    public static Intent newIntent(Context context, Font font, String from) {
        return new Intent(context, FontDetailActivity.class)
                .putExtra(EXTRA_FONT, font)
                .putExtra(EXTRA_FROM, from);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_font_detail);
        final Font font = (Font) getIntent().getSerializableExtra(EXTRA_FONT);
        // The placeholder colour fills the view until Glide has loaded the icon.
        Glide.with(this).load(font.icon).placeholder(R.color.image_place_holder)
                .into((ImageView) findViewById(R.id.detail_image));
        ((TextView) findViewById(R.id.detail_name)).setText(font.name);
        ((TextView) findViewById(R.id.detail_description)).setText(font.description);
        findViewById(R.id.detail_open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handling app is picked from the URL's scheme; font.url is read when the
                // button is clicked, not when the screen is built.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(font.url)));
            }
        });
    }
}
