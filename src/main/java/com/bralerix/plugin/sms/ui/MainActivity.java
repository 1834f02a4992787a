/*
 * Puts a RecommendFragment over the window's content view.
 */
package com.bralerix.plugin.sms.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The list screen: it hosts RecommendFragment.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the old fragment, so adding only on a fresh
        // start avoids a second copy; commitNow attaches the fragment before onCreate returns.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new RecommendFragment())
                    .commitNow();
        }
    }
}
