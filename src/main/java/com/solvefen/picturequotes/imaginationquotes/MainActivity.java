/*
 * Shows a full-screen vertical pager of videos whose list comes as JSON from an endpoint returned
 * by native methods, playing only the video on the page at rest. onCreate inflates one player
 * container; when the network is up it picks the endpoint, sets up the downloader and download
 * sheet, and calls fetchVideos. fetchVideos parses the response on a worker thread into videos,
 * and loadHandler then shuffles the list and installs the adapter and the page listeners. While
 * scrolling, the page transformer detaches the shared container and attachPlayer moves it to the
 * page that settled, which also reloads the banner ad. Playback errors go through retryConnection
 * and retryHandler, which replay the video or close the activity.
 */
package com.solvefen.picturequotes.imaginationquotes;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.PRDownloaderConfig;
import com.downloader.Progress;
import com.downloader.request.DownloadRequest;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.jarvanmo.exoplayerview.ui.ExoVideoView;
import com.solvefen.picturequotes.imaginationquotes.views.CustomHorizontalProgresWithNum;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import media.VideoSource;

import model.VideoItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.AppUtils;

public class MainActivity extends AppCompatActivity {

    /**
     * Position reported by onPageScrolled; pages use their position as view id, so this is
     * compared to page ids and also picks the video downloadVideo saves.
     */
    private int currentId;

    LinearLayout loadingLayout, contentLayout;

    /**
     * Last toast from showToast, kept so a new message cancels the previous one instead of queuing
     * behind it.
     */
    private Toast toast = null;

    /**
     * URL of the attached video with spaces already encoded; retryHandler replays this value.
     */
    private String currentUrl = null;

    // Replays the current video once the connection is back, otherwise keeps retrying
    protected Handler retryHandler = new Handler(Looper.getMainLooper()) {

        // Only message 1 is handled, and only retryConnection sends it, 500 ms after its last
        // call.
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case 1:

                    // While the activity is paused, or AppUtils.shouldReconnect returns false, the
                    // activity closes instead of retrying.
                    if (!paused && AppUtils.shouldReconnect()) {

                        // Still offline: retryConnection posts message 1 again, so this check
                        // repeats every half second until a network is found.
                        if (!AppUtils.isNetworkAvailable(MainActivity.this))
                            retryConnection();
                        else {

                            // Unlike playVideoAt, this neither releases the player nor adds a new
                            // listener before playing.
                            player.play(new VideoSource(currentUrl));

                        }

                    } else {

                        finish();

                    }

                    break;

            }

        }

    };

    /**
     * True until onResume and again after onPause; retryHandler finishes the activity rather than
     * reconnecting while it is true.
     */
    private boolean paused = true;

    /**
     * Position whose video is attached; -1 means none, so the first page at rest still gets the
     * player, and a page that comes to rest again does not restart its own video.
     */
    private int lastPlayedId = -1;

    LinearLayout adLayout;

    /**
     * Kept current by the listener in playVideoAt; the tap handler reads it to choose pause or
     * resume, and starting true makes the first tap pause.
     */
    public boolean playing = true;

    /**
     * Set by chooseApiUrl and used as the GET target of fetchVideos.
     */
    String apiUrl;

    /**
     * Lives inside roomContainer, so the same player instance serves every page.
     */
    ExoVideoView player;
    private RoomPagerAdapter adapter;
    private VerticalViewPager viewPager;

    /**
     * Implemented in native code; each returns an endpoint for chooseApiUrl.
     */
    public native String Delete1();

    public native String Delete2();

    public native String Delete3();

    /**
     * One inflated layout that holds the player and moves between pages; a view can have only one
     * parent, so it is removed from the old page before attachPlayer adds it.
     */
    private RelativeLayout roomContainer;

    /**
     * Filled by the fetchVideos worker thread and shuffled once loaded; adapter positions,
     * currentId and lastPlayedId all index into it.
     */
    ArrayList<VideoItem> videos = new ArrayList<>();

    /**
     * Built on the main thread, so its messages are handled there. fetchVideos posts here from a
     * worker thread. With an empty list, or after an error message, the loading layout stays
     * visible.
     */
    private Handler loadHandler = new Handler(new Handler.Callback() {

        @Override

        public boolean handleMessage(Message msg) {

            switch (msg.what) {

                case 1:

                    if (videos.size() > 0) {

                        loadingLayout.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.VISIBLE);

                        // Shuffled before the adapter is set, so page positions follow the
                        // shuffled order for both playback and download.
                        Collections.shuffle(videos);

                        adapter = new RoomPagerAdapter();
                        // onPageScrolled fires on every scroll step; position is the first page
                        // being shown, so currentId ends on the visible page once scrolling stops.
                        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

                            @Override
                            public void onPageScrolled(int position, float positionOffset,
                                                       int positionOffsetPixels) {

                                Log.e("MainActivity", "mCurrentId == " + position + ", positionOffset == " + positionOffset + ", positionOffsetPixels == " + positionOffsetPixels);

                                currentId = position;

                            }
                        });

                        // Called for each attached page on every scroll step; position is 0 for a
                        // page filling the screen and negative for one moved toward the start.
                        viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {

                            @Override
                            public void transformPage(final View page, float position) {

                                ViewGroup container = (ViewGroup) page;

                                Log.e("MainActivity", "page.id == " + page.getId() + ", position == " + position);

                                // A page leaving toward the start that is not the tracked page
                                // drops any child with id room_container, so video is not left on
                                // pages scrolling away.
                                if (position < 0) {

                                    if (container.getId() != currentId) {

                                        View pagerContainer = container.findViewById(R.id.room_container);

                                        if (pagerContainer != null && pagerContainer.getParent() != null) {

                                            if (pagerContainer.getParent() instanceof ViewGroup) {

                                                ViewGroup parentLayout = (ViewGroup) pagerContainer.getParent();
                                                parentLayout.removeView(pagerContainer);

                                            }

                                        }

                                    }

                                }

                                // Attaches only at exact rest and only for a new page: swiping
                                // from page 2 to 3 sets currentId 3, and when page id 3 reaches
                                // position 0 with lastPlayedId 2, the container moves and video 3
                                // plays.
                                if (container.getId() == currentId && position == 0)
                                    if (currentId != lastPlayedId) {

                                        // Detaches the container from the page that held it, since
                                        // adding a view that still has a parent throws
                                        // IllegalStateException.
                                        if (roomContainer.getParent() != null)
                                            if (roomContainer.getParent() instanceof ViewGroup) {
                                                ViewGroup parentLayout = (ViewGroup) roomContainer.getParent();
                                                parentLayout.removeView(roomContainer);
                                            }

                                        attachPlayer(container, currentId);

                                    }

                            }

                        });

                        viewPager.setAdapter(adapter);

                        Animation myRotation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_anim);
                        myRotation.setRepeatCount(Animation.INFINITE);

                        // The share button is made visible only here, after videos have loaded,
                        // because its click reads videos at currentId.
                        findViewById(R.id.linShareLayout).setVisibility(View.VISIBLE);
                        findViewById(R.id.linShare).startAnimation(myRotation);
                        // The sheet is not cancelable, so it closes only through notCard,
                        // shareCard or a download error.
                        findViewById(R.id.linShare).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                downloadSheet.show();
                                downloadVideo();
                            }
                        });

                    }

                    break;

                // Codes 2 and 3 come from the JSONException and NullPointerException branches in
                // fetchVideos.
                case 2:
                case 3:

                    showToast("Unknown Error Occured");

                    break;

            }

            // Returning false lets the Handler's own handleMessage run as well, which for this
            // plain Handler does nothing more.
            return false;

        }

    });

    // The endpoint comes from the native library, picked by AppUtils.apiIndex
    private void chooseApiUrl() {
        // Separate ifs: an apiIndex other than 1, 2 or 3 leaves apiUrl unchanged, null on the
        // first call.
        if (AppUtils.apiIndex == 1) {
            apiUrl = Delete1();
        }
        if (AppUtils.apiIndex == 2) {
            apiUrl = Delete2();
        }
        if (AppUtils.apiIndex == 3) {
            apiUrl = Delete3();
        }

    }

    /**
     * Runs from onAdLoaded for the current ad: drops its earlier view bindings, inflates a fresh
     * banner that replaces the container contents, fills the texts and registers the clickable
     * views.
     */
    private void showNativeBannerAd(NativeBannerAd nativeBannerAd) {
        nativeBannerAd.unregisterView();

        adContainer = findViewById(R.id.native_banner_ad_container);
        LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
        bannerAdView = (LinearLayout) inflater.inflate(R.layout.native_banner_ad_layout, adContainer, false);
        adContainer.removeAllViews();
        adContainer.addView(bannerAdView);

        RelativeLayout adChoicesContainer = bannerAdView.findViewById(R.id.ad_choices_container);
        // The ad choices container is cleared first, so repeated loads leave one options view at
        // index 0.
        AdOptionsView adOptionsView = new AdOptionsView(MainActivity.this, nativeBannerAd, adContainer);
        adOptionsView.setIconColor(Color.WHITE);

        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

        TextView nativeAdTitle = bannerAdView.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = bannerAdView.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = bannerAdView.findViewById(R.id.native_ad_sponsored_label);
        AdIconView nativeAdIconView = bannerAdView.findViewById(R.id.native_icon_view);
        Button nativeAdCallToAction = bannerAdView.findViewById(R.id.native_ad_call_to_action);

        nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
        // Kept INVISIBLE rather than GONE when there is no call to action, so the banner layout
        // keeps its space.
        nativeAdCallToAction.setVisibility(nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
        nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());
        sponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());

        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);

        // Only the title and call-to-action button are listed as clickable; the icon view is
        // passed separately for the ad image.
        nativeBannerAd.registerViewForInteraction(bannerAdView, nativeAdIconView, clickableViews);
    }

    /**
     * Must run before any PRDownloader.download call; onCreate runs it only when a network was
     * found, before fetchVideos.
     */
    private void initConfig() {
        PRDownloaderConfig config = PRDownloaderConfig.newBuilder()
                .setDatabaseEnabled(true)
                .build();
        PRDownloader.initialize(MainActivity.this, config);
    }

    /**
     * Plays before adding the container to the page, then records the position so the transformer
     * does not reattach to the same page; the caller must have detached the container first.
     */
    private void attachPlayer(final ViewGroup container, final int position) {

        playVideoAt(position);

        container.addView(roomContainer);

        lastPlayedId = position;

    }

    private NativeAdLayout adContainer;

    private LinearLayout bannerAdView;

    private NativeBannerAd bannerAd;

    /**
     * Called from each playVideoAt, so every page change destroys the previous ad and requests a
     * new one.
     */
    private void loadNativeBanner() {
        adLayout = findViewById(R.id.native_ad_container);

        if (bannerAd != null) {
            bannerAd.destroy();
        }

        bannerAd = new NativeBannerAd(MainActivity.this,
                getString(R.string.fb_native_banner));
        bannerAd.setAdListener(new NativeAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // A failed load hides the ad area entirely.
                adLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ignores callbacks from an ad that a newer load has already replaced.
                if (bannerAd == null || bannerAd != ad) {
                    return;
                }

                adLayout.setVisibility(View.VISIBLE);
                showNativeBannerAd(bannerAd);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onMediaDownloaded(Ad ad) {

            }
        });

        bannerAd.loadAd();
    }

    BottomSheetDialog downloadSheet;
    RelativeLayout touchLayout;
    ImageView playIcon;
    LinearLayout shareLayout;
    CardView shareCard, notCard;
    TextView downloadPercent;

    CustomHorizontalProgresWithNum downloadProgress;

    /**
     * Only spaces are encoded, e.g. "a b.mp4" becomes "a%20b.mp4"; the old player is released
     * before the new source plays, and the listener is added to the player that getPlayer returns
     * afterwards.
     */
    private void playVideoAt(final int position) {

        currentUrl = videos.get(position).getUrl().replace(" ", "%20");

        player.releasePlayer();
        player.play(new VideoSource(currentUrl));
        player.getPlayer().addListener(new Player.EventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int state) {
                // playing turns true only when ready with playWhenReady set; buffering while
                // playWhenReady is set leaves it unchanged.
                if (playWhenReady && state == Player.STATE_READY) {
                    playing = true;
                } else if (!playWhenReady) {
                    playing = false;
                }
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                retryConnection();
            }
        });
        // Both controller bars are hidden, so the tap overlay from onCreate is the only pause and
        // resume control.
        player.changeWidgetVisibility(R.id.exo_player_controller_bottom, View.INVISIBLE);
        player.changeWidgetVisibility(R.id.exo_player_controller_top, View.INVISIBLE);

        loadNativeBanner();

    }

    /**
     * removeCallbacksAndMessages(null) clears any pending retry, so a burst of errors yields one
     * message 500 ms after the last call.
     */
    private void retryConnection() {

        showToast("Reconnecting...");

        retryHandler.removeCallbacksAndMessages(null);
        retryHandler.sendMessageDelayed(retryHandler.obtainMessage(1), 500);

    }

    /**
     * Builds the non-cancelable sheet once; shareLayout here is the linShare view inside the
     * sheet, not the rotating activity button with the same id.
     */
    private void setupDownloadSheet() {

        downloadSheet = new BottomSheetDialog(this);
        downloadSheet.setContentView(R.layout.download_item);
        downloadSheet.setCancelable(false);

        downloadPercent = downloadSheet.findViewById(R.id.txtDownloadPer);
        shareLayout = downloadSheet.findViewById(R.id.linShare);
        notCard = downloadSheet.findViewById(R.id.cardNot);
        shareCard = downloadSheet.findViewById(R.id.cardShare);
        downloadProgress = downloadSheet.findViewById(R.id.horizontalProgress1);
        downloadProgress.setProgress(0);

        shareCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                downloadSheet.dismiss();

                // FileProvider maps savedPath, from the last downloadVideo call, to a content URI
                // under the authority packageName + ".provider"; the read grant lets the chosen
                // app open it.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("video/*");
                sharingIntent.putExtra(Intent.EXTRA_STREAM,
                        FileProvider.getUriForFile(
                                MainActivity.this,
                                getApplicationContext().getPackageName() + ".provider",
                                new File(savedPath)
                        ));

                sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(sharingIntent, getString(R.string.app_name)));

            }
        });

        notCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                downloadSheet.dismiss();

            }
        });

    }

    /**
     * Posted to the player's queue so it runs after onCreate returns, then sets both dimensions of
     * the existing params to MATCH_PARENT.
     */
    private void fitPlayerToScreen() {

        player.post(new Runnable() {

            @Override
            public void run() {
                ViewGroup.LayoutParams params = player.getLayoutParams();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                player.setLayoutParams(params);
            }

        });

    }

    /**
     * runOnUiThread lets worker-thread callers use it; cancelling the previous toast makes only
     * the newest message show.
     */
    private void showToast(final String message) {

        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                if (toast != null)
                    toast.cancel();
                toast = Toast.makeText(MainActivity.this, message, Toast.LENGTH_SHORT);
                toast.show();

            }

        });

    }

    /**
     * Full path of the latest download, read by the share card.
     */
    String savedPath;

    private void downloadVideo() {
        // The share options in the sheet stay hidden until onDownloadComplete shows them.
        shareLayout.setVisibility(View.GONE);
        File direct = new File(Environment.getExternalStorageDirectory(),
                getResources().getString(
                        R.string.app_name));

        // Creates a folder named after the app at the external storage root when it is missing.
        if (!direct.exists()) {
            direct.mkdirs();
        }

        // The file name is the local time to the second plus ".mp4"; savedPath keeps the full path
        // for sharing.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String fileName = timeStamp + ".mp4";
        savedPath = direct.getAbsolutePath() + "/" + fileName;

        // Downloads the URL as stored in videos, not the %20 form that playVideoAt plays.
        final DownloadRequest downloadRequest = PRDownloader.download(videos.get(currentId).getUrl(), direct.getAbsolutePath(), fileName)
                .build();

        downloadRequest.setOnStartOrResumeListener(new OnStartOrResumeListener() {

            @Override
            public void onStartOrResume() {
                downloadPercent.setText("Download Starting..");
            }
        });

        downloadRequest.setOnPauseListener(new OnPauseListener() {
            @Override
            public void onPause() {

            }
        });

        downloadRequest.setOnCancelListener(new OnCancelListener() {

            @Override
            public void onCancel() {

            }
        });

        downloadRequest.setOnProgressListener(new OnProgressListener() {
            @Override
            public void onProgress(Progress progress) {

                // Integer percent: 2,500,000 of 10,000,000 bytes gives 25.
                long progressPercent = progress.currentBytes * 100L / progress.totalBytes;

                downloadProgress.setProgress((int) progressPercent);
                downloadPercent.setText(AppUtils.formatProgress(progress.currentBytes, progress.totalBytes));

            }
        });

        downloadRequest.start(new OnDownloadListener() {
            @Override
            public void onDownloadComplete() {

                downloadProgress.setProgress(100);
                downloadPercent.setText("Download Completed");
                shareLayout.setVisibility(View.VISIBLE);

            }

            @Override
            public void onError(com.downloader.Error error) {
                // On failure the sheet closes, since its own buttons may still be hidden.
                downloadSheet.dismiss();
                Toast.makeText(MainActivity.this, "Unknown Error Occured", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shows the loading layout, then parses the response off the main thread and reports back
     * through loadHandler messages 1, 2 or 3.
     */
    public void fetchVideos() {
        loadingLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);

        Request<String> dataRequest = new StringRequest(Request.Method.GET, apiUrl,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(final String response) {
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                try {

                                    JSONObject responseData = new JSONObject(response);
                                    // A response without "data" still sends message 1; with no
                                    // items the handler leaves the loading layout up.
                                    if (responseData.has("data")) {

                                        JSONArray videoDataArray = responseData.getJSONArray("data");

                                        for (int i = 0; i < videoDataArray.length(); i++) {

                                            JSONObject videoData = videoDataArray.getJSONObject(i);

                                            // A missing "url" throws JSONException and sends
                                            // message 2; entries already added stay in videos but
                                            // are never shown.
                                            String videoUrl = videoData.getString("url");

                                            videos.add(new VideoItem(videoUrl));

                                        }

                                    }

                                    loadHandler.sendEmptyMessage(1);

                                } catch (JSONException e) {

                                    loadHandler.sendEmptyMessage(2);
                                    e.printStackTrace();

                                } catch (NullPointerException e) {
                                    loadHandler.sendEmptyMessage(3);
                                    e.printStackTrace();
                                }
                            }

                        }).start();

                    }

                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Network failures only show a toast; the loading layout stays up.
                        error.printStackTrace();
                        showToast("Unknown Error Occured");

                    }

                }) {

            @Override
            protected Map<String, String> getParams() {

                return new HashMap<>();

            }

        };

        // Each attempt may take 90 seconds before Volley's default retry count and backoff apply.
        dataRequest.setRetryPolicy(new DefaultRetryPolicy(90000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Each call creates a new request queue.
        Volley.newRequestQueue(this).add(dataRequest);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_room);

        viewPager = findViewById(R.id.view_pager);

        loadingLayout = findViewById(R.id.lin1);

        contentLayout = findViewById(R.id.lin2);

        // Inflated without a parent so it can later be added to whichever page comes to rest.
        roomContainer = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.view_room_container, null);

        player = roomContainer.findViewById(R.id.videoView);

        touchLayout = roomContainer.findViewById(R.id.imgTouch);

        playIcon = roomContainer.findViewById(R.id.imgPLay);

        // Tapping toggles playback from the playing flag, showing the play icon while paused.
        touchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playing) {
                    player.pause();
                    playIcon.setVisibility(View.VISIBLE);
                } else {
                    player.resume();
                    playIcon.setVisibility(View.GONE);
                }
            }
        });

        fitPlayerToScreen();

        // Without a network only a toast appears; the endpoint, downloader, sheet and fetch are
        // all skipped.
        if (!AppUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, "No Internet Detected", Toast.LENGTH_SHORT).show();
        } else {

            chooseApiUrl();
            initConfig();
            setupDownloadSheet();
            fetchVideos();

        }

    }

    /**
     * Releases the player and destroys the ad before the activity goes away.
     */
    @Override
    protected void onDestroy() {

        player.releasePlayer();

        if (bannerAd != null) {
            bannerAd.destroy();
        }

        super.onDestroy();

    }

    /**
     * Each page is an empty item view whose id is its position; the transformer compares that id
     * with currentId, and destroyItem finds the view by it.
     */
    class RoomPagerAdapter extends PagerAdapter {

        @Override
        public boolean isViewFromObject(View view, Object object) {

            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Inflated with no root and added by hand, so the returned view is the one
            // isViewFromObject matches.
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.view_room_item, null);

            view.setId(position);

            container.addView(view);

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            container.removeView(container.findViewById(position));

        }

        @Override

        public int getCount() {

            // The page count follows videos.size().
            return videos.size();
        }

    }

    /**
     * toast is only forgotten, not cancelled, so showToast will not cancel it later.
     */
    @Override
    protected void onPause() {

        super.onPause();

        toast = null;

        // Pauses on API levels above M (23); paused then makes retryHandler finish instead of
        // reconnecting.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            player.pause();
        }

        paused = true;

    }

    /**
     * Clears paused so retries may reconnect, and resumes playback on API levels above M.
     */
    @Override
    protected void onResume() {

        super.onResume();

        paused = false;

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            player.resume();
        }

    }

    /**
     * Pauses again when stopped; the null check covers a stop before the player exists.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            if (player != null) {
                player.pause();
            }
        }
    }

}
