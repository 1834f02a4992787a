/*
 * Drives the app through its screens under Robolectric, advancing the main looper in 100 ms steps
 * for up to 20 simulated seconds. Each time the app starts one of its own activities, the current
 * screen's visible views are printed and the new activity is built from that Intent; starts aimed
 * at other packages are only printed. The loop ends once a screen has been up for 3 seconds with
 * no visible ProgressBar. The last screen is then printed, drawn twice into a bitmap and saved as
 * a PNG.
 */
package com.bralerix.plugin.sms;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bralerix.plugin.sms.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Runs the app from SplashActivity, playing the device: the packages named in -Dinstalled
 * (comma-separated) count as installed, the activities the app starts are started, and each
 * screen's visible views are printed; the last screen is written to target/app-screen.png.
 * Not a test (its name keeps it out of mvn test): bash stubs/run-app [-Dinstalled=...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppLauncher {

    /**
     * How long a screen must stay up, with no progress bar showing, before the run ends.
     */
    private static final long SETTLE_MS = 3000;
    /**
     * Upper bound on the run, counted in the loop's 100 ms steps rather than by reading a clock.
     */
    private static final long TIMEOUT_MS = 20000;

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // An empty or unset property splits into one empty name, which the blank check skips;
        // names are trimmed, so "a, b" also works.
        for (String name : System.getProperty("installed", "").split(",")) {
            if (!name.trim().isEmpty()) {
                PackageInfo info = new PackageInfo();
                info.packageName = name.trim();
                info.applicationInfo = new ApplicationInfo();
                info.applicationInfo.packageName = info.packageName;
                // Registering the PackageInfo with the shadow package manager makes getPackageInfo
                // find it, so PackageUtils.isInstalled returns true for these names.
                shadowOf(app.getPackageManager()).installPackage(info);
            }
        }

        // setup() takes the activity through create, start and resume and makes it visible, so the
        // splash's delayed switch gets posted.
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        long shownAt = 0;
        for (long now = 0; now < TIMEOUT_MS; now += 100) {
            // The real sleep gives background threads such as OkHttp's time to finish, while the
            // main looper is advanced by the same 100 ms of simulated time.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // getNextStartedActivity takes the oldest started Intent off the queue, so one start
            // is handled per step.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && next.getComponent().getPackageName().equals(app.getPackageName())) {
                print(screen);
                // The Intent is passed on, so extras such as FontDetailActivity's font reach the
                // new activity.
                screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
                // Restarts the settle time for the new screen.
                shownAt = now;
            } else if (next != null) {
                System.out.println("started outside the app: " + next);
            } else if (now - shownAt >= SETTLE_MS && !loading(screen.getWindow().getDecorView())) {
                // Reached only when no start is pending, the screen has been up for SETTLE_MS and
                // no progress bar is showing.
                break;
            }
        }
        print(screen);

        View decor = screen.getWindow().getDecorView();
        // Sized from the decor view, which the w360dp-h640dp qualifier lays out.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // a first frame starts the image fade-ins, which have ended by the second
        decor.draw(new Canvas(bitmap));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream creates no folders,
        // so target must already exist.
        File png = new File("target/app-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("last screen: " + png.getAbsolutePath());
    }

    /** A progress bar or loading indicator still shows. */
    private boolean loading(View view) {
        // A hidden view and everything under it never count, so a spinner that has been hidden
        // does not hold the run open.
        if (!view.isShown()) {
            return false;
        }
        if (view instanceof ProgressBar) {
            return true;
        }
        // Depth-first; the first visible ProgressBar found ends the search.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (loading(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView(), "");
    }

    private void print(View view, String indent) {
        // Hidden subtrees are left out, so the output matches what is on screen.
        if (!view.isShown()) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        // Only ids whose top byte is 0x7f, the app's own resources, are named; a view without an
        // id has -1, and generated ids are small numbers with no resource entry.
        if (view.getId() > 0 && (view.getId() >>> 24) == 0x7f) {
            line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
        }
        // Empty texts are skipped, and the text is quoted so that leading and trailing spaces
        // show.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            line.append(" [image]");
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Each level of the view tree is indented by two more spaces.
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
