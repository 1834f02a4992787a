/*
 * Drives the font pack app under Robolectric as a user would, then asserts what each screen shows.
 * It starts SplashActivity, MainActivity with its RecommendAdapter list, and FontDetailActivity,
 * and sends them clicks, key events and package broadcasts. A fresh MockWebServer in each test
 * binds the port named by recommend_base_url, so the app's list and image requests reach it. The
 * shadow package manager decides which packages count as installed. Tests queue responses or set a
 * dispatcher before starting an activity, because the list request goes out during setup; waitFor
 * then alternates real sleeps with main-looper idling until the result shows, and latched
 * dispatchers keep a call in flight so it can be inspected.
 */
package com.bralerix.plugin.sms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralerix.plugin.sms.kika.model.Recommend;
import com.bralerix.plugin.sms.kika.request.RecommendManager;
import com.bralerix.plugin.sms.kika.request.RequestManager;
import com.bralerix.plugin.sms.utils.FileUtils;
import com.dorvivio.android.font.fontpack.flipfont.Agent.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * The app's jobs, driven as a user does, with MockWebServer at the app's server URL.
 */
@RunWith(RobolectricTestRunner.class)
public class FontPackAppTest {

    /**
     * Package the splash checks for: without it the guidance screen shows, and its button opens
     * this package's market page; with it installed, the splash screen shows.
     */
    private static final String FONT_APP = "com.xinmei365.font";
    /**
     * Package whose add and remove broadcasts switch the header button between "Apply" and "To Use
     * it", and whose system settings page a long click opens.
     */
    private static final String AGENT = "com.dorvivio.android.font.agent";

    private Application app;
    private MockWebServer server;
    private ShadowPackageManager packages;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        packages = shadowOf(app.getPackageManager());
        server = new MockWebServer();
        // Binds the same port the app's base URL names, so the app's requests reach this server
        // with no change to the app; only the port is taken from the URL.
        server.start(HttpUrl.parse(app.getString(R.string.recommend_base_url)).port());
    }

    @After
    public void tearDown() throws Exception {
        // Frees the port so the next test's server can bind it again.
        server.shutdown();
    }

    /**
     * Registers a minimal package record so the app's package checks see packageName as installed;
     * a font whose pkgName is installed gets no card.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        packages.installPackage(info);
    }

    /** Fonts with images on the server only when images is true, so other tests see only list requests. */
    private String fonts(boolean images, String... packageNames) {
        StringBuilder json = new StringBuilder("{\"data\":{\"recommendList\":[");
        for (int i = 0; i < packageNames.length; i++) {
            // The comma goes before every entry but the first.
            json.append(i > 0 ? "," : "").append("{\"key\":\"k").append(i)
                    .append("\",\"name\":\"Font ").append(i)
                    .append("\",\"description\":\"About font ").append(i)
                    .append("\",\"image\":\"").append(images ? server.url("/img/" + i + ".png") : "")
                    .append("\",\"url\":\"https://fonts.invalid/").append(i)
                    .append("\",\"pkgName\":\"").append(packageNames[i]).append("\"}");
        }
        return json.append("]}}").toString();
    }

    /**
     * Polls for at most 300 rounds. Each round sleeps 30 ms of real time, which lets network
     * threads progress, and runs 30 ms of main-looper time, which runs the callbacks they posted;
     * that makes about 9 s in all. The condition is checked once more after the loop, and the test
     * fails if it is still false.
     */
    private void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
        }
        assertTrue(done.getAsBoolean());
    }

    private RecyclerView startList() {
        // setup() runs create, start and resume, which already sends the list request, so
        // responses must be queued before this is called.
        return Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.home_list);
    }

    private void pressBack(SplashActivity activity) {
        // Sends both halves of a back key press through dispatchKeyEvent, as the device would.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void splashChoosesGuidanceOrSplashByTheFontApp() throws Exception {
        // One failing answer for the load the splash starts; the last step waits for that load to
        // end.
        server.enqueue(new MockResponse().setResponseCode(500));
        SplashActivity guided = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // No font app is installed yet, so the guidance fragment shows.
        assertTrue(guided.getSupportFragmentManager().findFragmentByTag("guidance_tag").isVisible());
        guided.findViewById(R.id.btn_get_font_app).performClick();
        assertEquals(Uri.parse("market://details?id=" + FONT_APP),
                shadowOf(app).getNextStartedActivity().getData());
        // On the guidance screen, back finishes the activity.
        pressBack(guided);
        assertTrue(guided.isFinishing());

        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        // The package is installed while the activity runs, then the activity is paused and
        // resumed; this shows the check runs again on resume and switches to the splash fragment.
        install(FONT_APP);
        controller.pause().resume();
        SplashActivity splash = controller.get();
        assertTrue(splash.getSupportFragmentManager().findFragmentByTag("splash_tag").isVisible());
        assertFalse(splash.getSupportFragmentManager().findFragmentByTag("guidance_tag").isVisible());
        pressBack(splash);
        // On the splash screen, back is ignored.
        assertFalse(splash.isFinishing());
        // Lets the splash's failed load end before the server shuts down, so no call outlives the
        // test.
        waitFor(() -> !RecommendManager.getInstance().hasActiveCalls());
    }

    @Test
    public void splashOpensTheListThatRecommendManagerLoads() throws Exception {
        install(FONT_APP);
        final CountDownLatch release = new CountDownLatch(1);
        final String body = fonts(false, "pkg.a", "pkg.b");
        // Every response is held until release is counted down, or for at most five seconds, so
        // the splash's call is still running when MainActivity opens.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                release.await(5, TimeUnit.SECONDS);
                return new MockResponse().setBody(body);
            }
        });
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advancing the main looper by the splash delay makes the splash start MainActivity and
        // finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashFragment.SPLASH_DELAY));
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // The response is still held, so the splash's call is active.
        assertTrue(RecommendManager.getInstance().hasActiveCalls());
        final RecyclerView list = Robolectric.buildActivity(MainActivity.class, next).setup().get()
                .findViewById(R.id.home_list);
        // While loading, the adapter has only its two no-data rows.
        assertEquals(2, list.getAdapter().getItemCount());
        release.countDown();
        // Two fonts, none installed, give two cards after the first row, which makes 3 rows.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        // A single request in all shows that MainActivity used the splash's call and sent none of
        // its own.
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void theListShowsOneCardPerFontNotInstalled() throws Exception {
        install("pkg.b");
        // pkg.b is installed, so only pkg.a and pkg.c become cards.
        server.enqueue(new MockResponse().setBody(fonts(false, "pkg.a", "pkg.b", "pkg.c")));
        final RecyclerView list = startList();
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("/recommend?key=YOUR_RECOMMEND_KEY", server.takeRequest().getPath());
        // Position 2 is the second card, which has view type 1.
        assertEquals(1, list.getAdapter().getItemViewType(2));
        GridLayoutManager.SpanSizeLookup spans = ((GridLayoutManager) list.getLayoutManager()).getSpanSizeLookup();
        // The first row takes two spans and each card takes one.
        assertEquals(2, spans.getSpanSize(0));
        assertEquals(1, spans.getSpanSize(1));
    }

    @Test
    public void allFontsInstalledShowsTheEmptyToast() throws Exception {
        // The only font listed is installed, so no card is left.
        install("pkg.a");
        server.enqueue(new MockResponse().setBody(fonts(false, "pkg.a")));
        final RecyclerView list = startList();
        waitFor(() -> app.getString(R.string.empty_data).equals(ShadowToast.getTextOfLatestToast()));
        // With no cards, the list keeps its two no-data rows.
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void emptyDataDropsTheCachedResponseAndOffersRetry() throws Exception {
        // max-age=600 would let OkHttp's cache keep this empty answer; the test checks that it is
        // dropped, so a retry asks the server again.
        server.enqueue(new MockResponse().setHeader("Cache-Control", "max-age=600")
                .setBody("{\"data\":{\"recommendList\":[]}}"));
        final RecyclerView list = startList();
        waitFor(() -> ShadowLog.getLogsForTag("FontPack").stream()
                .anyMatch(log -> log.msg.equals(app.getString(R.string.empty_data))));
        String url = server.url("/recommend?key=YOUR_RECOMMEND_KEY").toString();
        // Walks every URL in the client's cache, and none may be the list URL; this needs the
        // client to have a cache.
        for (Iterator<String> urls = RequestManager.getInstance().getClient().cache().urls(); urls.hasNext(); ) {
            assertFalse(url.equals(urls.next()));
        }
        waitFor(() -> list.findViewById(R.id.empty_layout_empty).getVisibility() == View.VISIBLE);
    }

    @Test
    public void anErrorShowsRetryAndRetryLoadsAgain() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(500));
        final RecyclerView list = startList();
        waitFor(() -> list.findViewById(R.id.empty_layout_empty).getVisibility() == View.VISIBLE);

        // Queued before the click, because the retry sends its request at once.
        server.enqueue(new MockResponse().setBody(fonts(false, "pkg.a")));
        list.findViewById(R.id.empty_btn_empty).performClick();
        // The failed flag is cleared as soon as retry is clicked, before any answer arrives.
        assertFalse(((RecommendAdapter) list.getAdapter()).isLoadFailed());
        // Row 1 turning into a card of type 1 shows that the retry's data arrived.
        waitFor(() -> list.getAdapter().getItemViewType(1) == 1);
        // One request for the failed load and one for the retry.
        assertEquals(2, server.getRequestCount());
    }

    @Test
    public void applyShowsTheDialogAndInstallsTheBundledApk() throws Exception {
        server.enqueue(new MockResponse().setBody(fonts(false, "pkg.a")));
        final RecyclerView list = startList();
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        Button apply = list.findViewById(R.id.btn_active);
        // The agent is not installed, so the header button offers to apply.
        assertEquals("Apply", apply.getText().toString());
        apply.performClick();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.msg_show_display_custom_installed_apk),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the positive button posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();

        // After the click, a FontPack log line must end with the admob_ad_unit_id_apply string.
        assertTrue(ShadowLog.getLogsForTag("FontPack").stream()
                .anyMatch(log -> log.msg.endsWith(app.getString(R.string.admob_ad_unit_id_apply))));
        // The bundled asset fontpack/hiFont.apk is copied to a file named hifont.apk; matching
        // sizes show the copy is complete.
        File apk = FileUtils.getFile(app, "hifont.apk");
        assertEquals(Files.size(Paths.get("src/main/assets/fontpack/hiFont.apk")), apk.length());
        // The copy is then handed to the package installer by its file URI, with the apk MIME
        // type.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The click is recorded in the default shared preferences as font_apply_click.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("font_apply_click", false));

        // A long click on tv_guesslike opens the system settings page for the agent package.
        list.findViewById(R.id.tv_guesslike).performLongClick();
        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:" + AGENT, details.getData().toString());
    }

    @Test
    public void agentBroadcastsRebindTheHeader() throws Exception {
        server.enqueue(new MockResponse().setBody(fonts(false, "pkg.a")));
        final RecyclerView list = startList();
        waitFor(() -> list.getAdapter().getItemCount() == 2);

        // Gives the agent a launcher activity, so the app has something to start when the button
        // reads "To Use it".
        ComponentName launcher = new ComponentName(AGENT, AGENT + ".Main");
        packages.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(launcher, filter);
        // The broadcast alone makes the header rebind and a toast report the install.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + AGENT)));
        waitFor(() -> "To Use it".equals(((Button) list.findViewById(R.id.btn_active)).getText().toString()));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Font Pack Install successed"));
        // With the agent present, the button starts its launcher activity.
        list.findViewById(R.id.btn_active).performClick();
        assertEquals(launcher, shadowOf(app).getNextStartedActivity().getComponent());

        packages.deletePackage(AGENT);
        // After the removal broadcast, the button goes back to "Apply".
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + AGENT)));
        waitFor(() -> "Apply".equals(((Button) list.findViewById(R.id.btn_active)).getText().toString()));
    }

    @Test
    public void aCardLoadsItsImageAndOpensTheFontDetail() throws Exception {
        final String body = fonts(true, "pkg.a", "pkg.b");
        // Real PNG bytes from the app's resources, so image decoding succeeds.
        final byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/font_preview_img.png"));
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // List requests get the two fonts; only font 0's image exists, so font 1's image
                // gets a 404.
                if (request.getPath().startsWith("/recommend")) {
                    return new MockResponse().setBody(body);
                }
                return request.getPath().equals("/img/0.png")
                        ? new MockResponse().setBody(new Buffer().write(png))
                        : new MockResponse().setResponseCode(404);
            }
        });
        final RecyclerView list = startList();
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        // Each card's loading view goes away whether its image loaded or failed.
        for (final int position : Arrays.asList(1, 2)) {
            waitFor(() -> list.findViewHolderForAdapterPosition(position).itemView
                    .findViewById(R.id.item_loading).getVisibility() == View.GONE);
        }
        // Card 1 shows font 0, whose image loaded.
        assertNotNull(((ImageView) list.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.card_image)).getDrawable());

        // Card 2 is font 1; clicking it sends an intent for the detail screen, which is then built
        // from that intent.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent detail = shadowOf(app).getNextStartedActivity();
        FontDetailActivity activity = Robolectric.buildActivity(FontDetailActivity.class, detail).setup().get();
        assertEquals("Font 1", ((TextView) activity.findViewById(R.id.detail_name)).getText().toString());
        activity.findViewById(R.id.detail_open).performClick();
        // The open button starts a view of the font's url.
        assertEquals(Uri.parse("https://fonts.invalid/1"), shadowOf(app).getNextStartedActivity().getData());
    }

    @Test
    public void adapterRowsAndViewTypes() {
        // Built with no request, so only the rows are checked: with no data there is a type-0 row
        // and, at position 1, a type-2 row that counts as the header.
        RecommendAdapter adapter = new RecommendAdapter(app);
        assertEquals(2, adapter.getItemCount());
        assertEquals(0, adapter.getItemViewType(0));
        assertEquals(2, adapter.getItemViewType(1));
        assertTrue(adapter.isHeaderPosition(1));

        List<Recommend> three = Arrays.asList(new Recommend(), new Recommend(), new Recommend());
        // With three fonts there are four rows, the last one a card of type 1, and position 1 is
        // no longer a header.
        adapter.setRecommends(three);
        assertEquals(4, adapter.getItemCount());
        assertEquals(1, adapter.getItemViewType(3));
        assertFalse(adapter.isHeaderPosition(1));
    }

    @Test
    public void destroyingTheListCancelsItsCall() throws Exception {
        final CountDownLatch release = new CountDownLatch(1);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                release.await(5, TimeUnit.SECONDS);
                return new MockResponse().setResponseCode(500);
            }
        });
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Right after setup, OkHttp's list of running calls holds the list's one call, which the
        // dispatcher is still holding.
        List<okhttp3.Call> running = RequestManager.getInstance().getClient().dispatcher().runningCalls();
        assertEquals(1, running.size());
        assertFalse(running.get(0).isCanceled());
        // Destroying MainActivity cancels the call, and the Call object read earlier reports it.
        controller.pause().stop().destroy();
        assertTrue(running.get(0).isCanceled());
        // Frees the held server thread so that shutdown doesn't wait on it.
        release.countDown();
    }
}
