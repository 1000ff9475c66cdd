/*
 * Static helpers plus static mutable state that stays set for the life of the process: a network
 * check, a bounded reconnect counter and a progress text. Nothing here resets reconnects or
 * apiIndex, so a caller that needs a fresh count assigns them directly, as the tests do.
 */
package util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Locale;

/**
 * Settings and checks that MainActivity reads: which endpoint to ask, the network, the reconnect
 * bound and the download progress text.
 */
public class AppUtils {

    /**
     * Picks which of MainActivity's Delete1..3 gives the API endpoint: 1 picks Delete1.
     */
    public static int apiIndex = 1;

    /**
     * How many reconnects shouldReconnect allows before it says no.
     */
    public static final int MAX_RECONNECTS = 5;

    /**
     * Reconnects allowed so far.
     */
    public static int reconnects = 0;

    public static boolean isNetworkAvailable(Context context) {

        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = manager.getActiveNetworkInfo();

        // With no active network the manager gives null, so this returns false instead of calling
        // isConnected on null.
        return activeNetwork != null && activeNetwork.isConnected();

    }

    /**
     * Counts each call, so the activity stops retrying once MAX_RECONNECTS attempts are spent.
     */
    public static boolean shouldReconnect() {

        // The post-increment compares the old count: with a bound of 5, counts 0 to 4 return true
        // and the sixth call returns false, and the counter keeps climbing after that.
        return reconnects++ < MAX_RECONNECTS;

    }

    /**
     * The downloaded and the total size in megabytes, such as "1.50 MB / 3.00 MB".
     */
    public static String formatProgress(long currentBytes, long totalBytes) {

        // 1048576 is 2^20 bytes, so 524288 bytes prints 0.50, and Locale.US keeps a dot as the
        // decimal separator whatever the device locale.
        return String.format(Locale.US, "%.2f MB / %.2f MB", currentBytes / 1048576.0, totalBytes / 1048576.0);

    }

}
