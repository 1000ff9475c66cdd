/*
 * Drives MainActivity through Robolectric with a paused main looper, against an ApiServer on a
 * free port over a fresh temporary folder. Before each test the server's list URL goes into the
 * system property whose value the first test expects from Delete1(), and AppUtils' statics are
 * reset because they outlive a test in the same JVM. After each test the last launched activity is
 * destroyed and the server is closed. Time moves only through waitFor, idle and step, which tick
 * the looper in 10 ms slices and sleep briefly so that the server, download and player threads can
 * progress.
 */
package com.solvefen.picturequotes.imaginationquotes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import api.ApiServer;

import com.facebook.ads.NativeBannerAd;
import com.google.android.exoplayer2.Player;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import model.VideoItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import util.AppUtils;

/**
 * Runs what the app does through MainActivity, launched from the manifest, against the API
 * stand-in serving a temporary folder of videos.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * JUnit makes a new folder for each test and deletes it afterwards, so videos added by one
     * test never show up in another test's list.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Every file placed here appears in ApiServer's list and can be fetched at /<name>.
     */
    private File folder;
    private ApiServer server;
    /**
     * The application's ConnectivityManager, whose shadow lets a test remove the active network so
     * that AppUtils.isNetworkAvailable returns false, and later put it back.
     */
    private ConnectivityManager connectivity;
    /**
     * Holds the activity launched last. A test that launches again overwrites it, so teardown
     * destroys only that activity.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void startServer() throws IOException {
        folder = temp.newFolder("videos");
        // Port 0 lets the system pick a free port, so addresses are always taken from url() and
        // never built by hand.
        server = new ApiServer(folder, 0);
        // startLoadsTheNativeLibraryAndShowsTheLoadingLayout expects Delete1() to return this
        // value, so it must be set before any launch.
        System.setProperty("snack.delete1", server.url(ApiServer.LIST_PATH));
        // A reconnect count left spent by an earlier test would make shouldReconnect refuse at
        // once, and apiIndex 2 left by the endpoint test would send the activity to Delete2.
        AppUtils.apiIndex = 1;
        AppUtils.reconnects = 0;
        connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Drops the pending retry and releases the player, so that nothing of this test reaches the
     * next.
     */
    @After
    public void stopServer() {
        // lifecycleDrivesThePlayer has already destroyed its activity, so the activity is only
        // torn down when it is still alive.
        if (controller != null && !controller.get().isDestroyed()) {
            controller.get().retryHandler.removeCallbacksAndMessages(null);
            controller.destroy();
        }
        server.close();
    }

    @Test
    public void startLoadsTheNativeLibraryAndShowsTheLoadingLayout() {
        MainActivity activity = launch();

        assertTrue(activity.getApplication() instanceof MyApp);
        assertEquals(server.url(ApiServer.LIST_PATH), activity.Delete1());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lin1).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.lin2).getVisibility());
    }

    @Test
    public void withoutNetworkNothingIsFetched() throws IOException {
        addVideo("a.mp4");
        // A null active network makes isNetworkAvailable return false, because it checks for null
        // before it calls isConnected.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        MainActivity activity = launch();

        assertEquals("No Internet Detected", ShadowToast.getTextOfLatestToast());
        assertNull(activity.apiUrl);
        assertNull(activity.downloadSheet);
    }

    @Test
    public void listBecomesShuffledPagesFromTheEndpointThatApiIndexPicks() throws IOException {
        // The server lists names in sorted order, so the activity receives a, b and c in that
        // order, and any other order in videos comes from the activity's shuffle.
        List<String> served = Arrays.asList(addVideo("a.mp4"), addVideo("b.mp4"), addVideo("c.mp4"));
        // Delete1 points at a path that answers 404 while apiIndex selects 2, so a loaded list
        // shows that the activity took its endpoint from Delete2's property.
        System.setProperty("snack.delete1", server.url("/missing"));
        System.setProperty("snack.delete2", server.url(ApiServer.LIST_PATH));
        AppUtils.apiIndex = 2;

        MainActivity activity = loaded();

        List<String> urls = new ArrayList<>();
        for (VideoItem video : activity.videos) {
            urls.add(video.getUrl());
        }
        // Three distinct URLs were served; all three are present and there are exactly three, so
        // videos is a permutation of them whatever the shuffle produced.
        assertTrue(urls.containsAll(served) && urls.size() == 3);
        assertEquals(3, pager(activity).getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.lin1).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linShareLayout).getVisibility());
    }

    @Test
    public void failedRequestsAndResponsesWithoutVideosKeepTheLoadingLayout() throws IOException {
        System.setProperty("snack.delete1", server.url("/missing"));
        MainActivity failed = launch();
        // The toast is waited for because it appears only after the 404 for the missing path has
        // come back.
        waitFor(() -> "Unknown Error Occured".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, failed.findViewById(R.id.lin1).getVisibility());
        // Destroys the failed activity now, because the loop below reassigns controller and
        // teardown would never reach this one.
        controller.destroy();

        // Three bodies that answer 200 but give no videos: an object without data, an empty data
        // array and text that is not JSON. Each body also serves as the assertion message, to name
        // the case that failed.
        for (String body : new String[]{"{}", "{\"data\":[]}", "not json"}) {
            // list.json is written into the served folder, so ApiServer returns it as a plain file
            // at /list.json.
            Files.write(new File(folder, "list.json").toPath(), body.getBytes());
            System.setProperty("snack.delete1", server.url("/list.json"));

            MainActivity activity = launch();
            // No condition marks the end of a response that shows nothing, so the test allows two
            // seconds of looper time and then checks that the loading layout is still shown.
            idle(Duration.ofSeconds(2));

            assertEquals(body, View.VISIBLE, activity.findViewById(R.id.lin1).getVisibility());
            assertEquals(body, View.GONE, activity.findViewById(R.id.lin2).getVisibility());
        }
    }

    @Test
    public void playerFollowsTheSettledPage() throws IOException {
        addVideo("a.mp4");
        addVideo("b.mp4");
        MainActivity activity = loaded();

        assertPlaysPage(activity, 0);
        assertEquals(View.INVISIBLE, activity.player.findViewById(R.id.exo_player_controller_top).getVisibility());
        assertEquals(View.INVISIBLE, activity.player.findViewById(R.id.exo_player_controller_bottom).getVisibility());

        // Without smooth scrolling the pager moves to page 1 at once, so there is no scroll
        // animation to wait through.
        pager(activity).setCurrentItem(1, false);

        assertPlaysPage(activity, 1);
        // Once page 1 plays, page 0 no longer holds room_container, so the player's container
        // belongs to one page at a time.
        assertNull(page(activity, 0).findViewById(R.id.room_container));
    }

    @Test
    public void tapPausesAndResumes() throws IOException {
        addVideo("a.mp4");
        MainActivity activity = loaded();
        View touch = activity.findViewById(R.id.imgTouch);
        View playIcon = activity.findViewById(R.id.imgPLay);

        touch.performClick();
        // The pause is waited for rather than assumed, since playing may change only after queued
        // main-thread work has run.
        waitFor(() -> !activity.playing);
        assertFalse(activity.player.getPlayer().getPlayWhenReady());
        assertEquals(View.VISIBLE, playIcon.getVisibility());

        touch.performClick();
        waitFor(() -> activity.playing);
        assertTrue(activity.player.getPlayer().getPlayWhenReady());
        assertEquals(View.GONE, playIcon.getVisibility());
    }

    @Test
    public void playerErrorReplaysTheCurrentPageOnceTheNetworkIsBack() throws IOException {
        addVideo("a.mp4");
        addVideo("b.mp4");
        MainActivity activity = loaded();
        // videos is shuffled, so the file to break is found from the URL at index 1 instead of
        // being assumed to be b.mp4. Its bytes are kept so the file can be restored later.
        String second = activity.videos.get(1).getUrl();
        File secondFile = new File(folder, Uri.parse(second).getLastPathSegment());
        byte[] secondBytes = Files.readAllBytes(secondFile.toPath());
        // With the file gone ApiServer answers 404, so playing page 1 fails, and the test then
        // expects a retry message with what 1 to be queued.
        Files.delete(secondFile.toPath());

        pager(activity).setCurrentItem(1, false);
        waitFor(() -> activity.retryHandler.hasMessages(1));
        assertEquals("Reconnecting...", ShadowToast.getTextOfLatestToast());

        // Without a network the retry queues another one.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // 600 ms of looper time lets the queued retry come due and run while the network is
        // absent.
        idle(Duration.ofMillis(600));
        assertTrue(activity.retryHandler.hasMessages(1));

        // Restoring both the network and the file lets the pending retry play page 1 this time.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        Files.write(secondFile.toPath(), secondBytes);
        assertPlaysPage(activity, 1);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void retryAfterPauseFinishesTheActivity() throws IOException {
        // Four bytes are not a playable video, and no addVideo call is made, so the list holds
        // only this file and its only page fails.
        Files.write(new File(folder, "broken.mp4").toPath(), new byte[]{1, 2, 3, 4});
        MainActivity activity = loaded();
        waitFor(() -> activity.retryHandler.hasMessages(1));
        assertEquals("Reconnecting...", ShadowToast.getTextOfLatestToast());

        // The activity is paused before the retry comes due, and the retry then runs during the
        // 600 ms that follow.
        controller.pause();
        idle(Duration.ofMillis(600));

        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareButtonDownloadsTheCurrentVideo() throws IOException {
        addVideo("a.mp4");
        MainActivity activity = download(loaded());

        File saved = new File(activity.savedPath);
        // The saved file is expected in a Videos folder under Robolectric's external storage,
        // named as eight digits, an underscore and six digits.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Videos"), saved.getParentFile());
        assertTrue(saved.getName().matches("\\d{8}_\\d{6}\\.mp4"));
        // Comparing every byte shows that the whole clip arrived through DownloadRequest, not just
        // a part of it.
        assertArrayEquals(Files.readAllBytes(new File(folder, "a.mp4").toPath()), Files.readAllBytes(saved.toPath()));
        assertEquals(100, activity.downloadProgress.getProgress());
        assertEquals(View.VISIBLE, activity.shareLayout.getVisibility());
    }

    @Test
    public void failedDownloadClosesTheSheet() throws IOException {
        addVideo("a.mp4");
        MainActivity activity = loaded();
        // Deleting the file after loading lets playback start but makes the download get a 404,
        // which DownloadRequest reports through onError.
        Files.delete(new File(folder, "a.mp4").toPath());

        activity.findViewById(R.id.linShare).performClick();
        // The sheet is already showing on the click, before the download thread has done anything,
        // and it closes once the error is posted back.
        assertTrue(activity.downloadSheet.isShowing());
        waitFor(() -> !activity.downloadSheet.isShowing());

        assertEquals("Unknown Error Occured", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareCardSendsTheVideoAndNotCardCloses() throws IOException {
        addVideo("a.mp4");
        MainActivity activity = download(loaded());

        activity.shareCard.performClick();

        assertFalse(activity.downloadSheet.isShowing());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Videos", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        // The chooser carries the ACTION_SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.solvefen.picturequotes.imaginationquotes.provider", "content://" + stream.getAuthority());

        // The sheet is shown again so that notCard's click has an open sheet to close.
        activity.downloadSheet.show();
        activity.notCard.performClick();
        assertFalse(activity.downloadSheet.isShowing());
    }

    @Test
    public void adErrorHidesTheAdContainerAndEachLoadedAdReplacesTheBanner() throws Exception {
        addVideo("a.mp4");
        MainActivity activity = loaded();

        // Waits for the ad error path to hide the container before banners are shown by hand.
        waitFor(() -> activity.findViewById(R.id.native_ad_container).getVisibility() == View.GONE);

        // What onAdLoaded shows, for the ads of two played videos.
        Method showAd = MainActivity.class.getDeclaredMethod("showNativeBannerAd", NativeBannerAd.class);
        // showNativeBannerAd is private, so reflection opens it to be called as onAdLoaded would
        // call it.
        showAd.setAccessible(true);
        for (int i = 0; i < 2; i++) {
            // These ads are built but never loaded; the test only counts the views that end up in
            // the banner container.
            showAd.invoke(activity, new NativeBannerAd(activity, activity.getString(R.string.fb_native_banner)));
        }
        // One child after two calls means each call clears the container before it adds a banner,
        // so banners never pile up.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.native_banner_ad_container)).getChildCount());
    }

    @Test
    public void lifecycleDrivesThePlayer() throws IOException {
        addVideo("a.mp4");
        MainActivity activity = loaded();

        controller.pause().stop();
        assertFalse(activity.player.getPlayer().getPlayWhenReady());

        controller.destroy();
        // After destroy the player must be released, and getPlayer then gives null, as
        // ExoVideoView's releasePlayer leaves it.
        assertNull(activity.player.getPlayer());
    }

    private String addVideo(String name) throws IOException {
        // The same test resource is copied under each name, so all videos have the same content
        // and differ only in URL.
        try (InputStream clip = getClass().getResourceAsStream("/videos/clip.mp4")) {
            Files.copy(clip, new File(folder, name).toPath());
        }
        // Returns the URL that the list path gives for this file, for comparison with the
        // activity's videos.
        return server.url("/" + name);
    }

    private MainActivity launch() {
        // setup takes the activity through create, start and resume. It is stored in controller so
        // that teardown and the lifecycle tests can drive it.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    /**
     * Launches the activity and waits until the list is shown and the first page plays.
     */
    private MainActivity loaded() {
        MainActivity activity = launch();
        // A visible contentLayout means the list arrived and the pager is shown. The player exists
        // only once something has been played, so a non-null player marks the first page starting.
        waitFor(() -> activity.contentLayout.getVisibility() == View.VISIBLE);
        waitFor(() -> activity.player.getPlayer() != null);
        return activity;
    }

    private MainActivity download(MainActivity activity) {
        activity.findViewById(R.id.linShare).performClick();
        assertTrue(activity.downloadSheet.isShowing());
        // "Download Completed" in downloadPercent marks the completion callback as handled.
        waitFor(() -> "Download Completed".equals(activity.downloadPercent.getText().toString()));
        return activity;
    }

    private static ViewPager pager(MainActivity activity) {
        return activity.findViewById(R.id.view_pager);
    }

    private static ViewGroup page(MainActivity activity, int position) {
        // Finds a page by a view id equal to its position, which the activity is expected to
        // assign.
        return pager(activity).findViewById(position);
    }

    private static String currentUrl(MainActivity activity) {
        return activity.player.getPlayer().getCurrentMediaItem().playbackProperties.uri.toString();
    }

    private void assertPlaysPage(MainActivity activity, int position) {
        // The page must hold the player container before the state is checked. Checking for at
        // least STATE_READY also accepts STATE_ENDED, in case the short clip has already finished.
        waitFor(() -> page(activity, position).findViewById(R.id.room_container) != null);
        waitFor(() -> activity.player.getPlayer().getPlaybackState() >= Player.STATE_READY);
        assertEquals(activity.videos.get(position).getUrl(), currentUrl(activity));
    }

    /**
     * Lets the main looper's clock run, in small steps so that ExoPlayer and the worker threads
     * keep up.
     */
    private static void idle(Duration duration) {
        // 600 ms gives 60 steps: 600 ms of looper time, but only about 120 ms of sleep plus the
        // work itself.
        for (long waited = 0; waited < duration.toMillis(); waited += 10) {
            step();
        }
    }

    private static void waitFor(BooleanSupplier condition) {
        // The 20 s deadline is wall-clock time, not looper time, so a condition that never holds
        // fails with "timed out" instead of hanging. A condition that already holds returns
        // without any step.
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            step();
        }
    }

    private static void step() {
        // idleFor moves the paused looper's clock 10 ms and runs the tasks due by then. The 2 ms
        // sleep gives real time to the server, download and player threads, which the looper clock
        // does not drive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        try {
            Thread.sleep(2);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
