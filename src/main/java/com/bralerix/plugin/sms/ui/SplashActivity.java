/*
 * Entry screen that shows one of two fragments in content_fragment, depending on whether a fixed
 * package is installed: SplashFragment when it is, GuidanceFragment otherwise. updateFragment
 * reuses fragments found by tag and toggles them with hide and show, so recreation does not stack
 * duplicates. onResume repeats the choice only when guidance was shown and the package is now
 * installed, and the back key is swallowed unless the guidance fragment is visible.
 */
package com.bralerix.plugin.sms.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.dorvivio.android.font.fontpack.flipfont.Agent.R;
import com.bralerix.plugin.sms.utils.PackageUtils;

public class SplashActivity extends AppCompatActivity {

    /**
     * Which fragment updateFragment chose last; onResume reads it to decide whether to switch.
     */
    private boolean guidanceShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because the platform rejects window features requested
        // after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        updateFragment();
    }

    private void updateFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction tx = fm.beginTransaction();
        SplashFragment splashFragment = (SplashFragment) fm.findFragmentByTag("splash_tag");
        GuidanceFragment guidanceFragment = (GuidanceFragment) fm
                .findFragmentByTag("guidance_tag");

        // take both fragments out first, then bring back the one that fits
        if (splashFragment != null) {
            tx.hide(splashFragment);
        }

        if (guidanceFragment != null) {
            tx.hide(guidanceFragment);
        }

        if (PackageUtils.isInstalled(this, "com.xinmei365.font")) {
            if (splashFragment == null) {
                tx.add(R.id.content_fragment, new SplashFragment(), "splash_tag");
            } else {
                tx.show(splashFragment);
            }
            guidanceShown = false;

        } else {
            if (guidanceFragment == null) {
                tx.add(R.id.content_fragment, new GuidanceFragment(), "guidance_tag");
            } else {
                tx.show(guidanceFragment);
            }
            guidanceShown = true;

        }

        // commitAllowingStateLoss lets the switch proceed even after state was saved, at the cost
        // of the change being lost if the activity is restored.
        tx.commitAllowingStateLoss();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            Fragment guidanceFragment = getSupportFragmentManager()
                    .findFragmentByTag("guidance_tag");
            // Back works normally only while the guidance fragment is visible; on the splash
            // screen it is consumed.
            if (guidanceFragment != null && guidanceFragment instanceof GuidanceFragment && guidanceFragment.isVisible()) {
                return super.onKeyDown(keyCode, event);
            } else {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (PackageUtils.isInstalled(this, "com.xinmei365.font")) {
            // the app got installed while the guidance was showing
            if (guidanceShown) {
                updateFragment();
            }
        }
    }
}
