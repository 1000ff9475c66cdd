/*
 * Ticks the paused main looper with the same 10 ms step and 2 ms sleep as MainActivityTest, for
 * five seconds of looper time, reporting after each second. Each report reads the loading layout,
 * the pager's adapter, the player's current item and state, and the ad container's visibility. It
 * resets no AppUtils state and never destroys the activity; leaving the try block only closes the
 * server.
 */
package com.solvefen.picturequotes.imaginationquotes;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import api.ApiServer;

import com.google.android.exoplayer2.SimpleExoPlayer;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import util.AppUtils;

/**
 * The start: runs the app as Android would, under Robolectric. It serves the folder of videos that
 * -Dvideos names through the API stand-in, points the native stand-in's setting at it, launches
 * MainActivity through the manifest and prints what the screen shows each second. It asserts
 * nothing, and the test run leaves it out: mvn test -Dtest=Start -Dvideos=DIR
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws Exception {
        // Without -Dvideos the property is null and new File(null) throws NullPointerException
        // before anything is served.
        try (ApiServer server = new ApiServer(new File(System.getProperty("videos")), 0)) {
            // The property's number follows AppUtils.apiIndex, so the served list is used
            // whichever endpoint the index selects.
            System.setProperty("snack.delete" + AppUtils.apiIndex, server.url(ApiServer.LIST_PATH));
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            int toastsShown = 0;
            for (int second = 1; second <= 5; second++) {
                // 100 steps of 10 ms make one second of looper time between reports.
                for (int step = 0; step < 100; step++) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                    Thread.sleep(2);
                }
                ViewPager pager = activity.findViewById(R.id.view_pager);
                // The player is null until the first page plays, and the report then prints
                // nothing for it.
                SimpleExoPlayer player = activity.player.getPlayer();
                System.out.println("after " + second + " s: "
                        + (activity.loadingLayout.getVisibility() == View.VISIBLE ? "loading layout" : "pager")
                        + ", pages: " + (pager.getAdapter() == null ? 0 : pager.getAdapter().getCount())
                        + ", playing: " + (player == null || player.getCurrentMediaItem() == null ? "nothing"
                        : player.getCurrentMediaItem().playbackProperties.uri + " (state " + player.getPlaybackState() + ")")
                        + ", ad shown: " + (activity.findViewById(R.id.native_ad_container).getVisibility() == View.VISIBLE));
                // Comparing counts prints a toast only when a new one has appeared since the last
                // report. If several appeared, only the latest is printed.
                if (ShadowToast.shownToastCount() > toastsShown) {
                    toastsShown = ShadowToast.shownToastCount();
                    System.out.println("latest toast: " + ShadowToast.getTextOfLatestToast());
                }
            }
        }
    }
}
