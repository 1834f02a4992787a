/*
 * Starts the recommendation fetch as soon as the fragment is created, then moves on to
 * MainActivity after 1500 ms. The timer and the fetch run independently and neither waits for the
 * other, so the list may or may not be loaded when MainActivity opens.
 */
package com.bralerix.plugin.sms.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralerix.plugin.sms.kika.request.RecommendManager;
import com.dorvivio.android.font.fontpack.flipfont.Agent.R;

/**
 * The app name while the recommendations load; after SPLASH_DELAY it opens the list screen.
 */
public class SplashFragment extends Fragment {

    static final long SPLASH_DELAY = 1500;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_splash, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RecommendManager.getInstance().requestRecommends();
        // new Handler() binds to the looper of the calling thread, the main thread in onCreate, so
        // run executes on the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // By the time the delay ends, the fragment may be detached or its activity
                // finishing, for example after Back; in that case nothing is started.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    startActivity(new Intent(getActivity(), MainActivity.class));
                    // Finishing the host activity takes the splash out of the back stack, so Back
                    // from the list does not return to it.
                    getActivity().finish();
                }
            }
        }, SPLASH_DELAY);
    }
}
