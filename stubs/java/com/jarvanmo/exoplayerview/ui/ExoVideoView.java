/*
 * Stand-in for jarvanmo's ExoVideoView, which no registry serves: a FrameLayout that hands playback
 * on to ExoPlayer and shows it on a SurfaceView, with the two controller bars whose visibility
 * changeWidgetVisibility sets. It has only the members that MainActivity calls.
 */
package com.jarvanmo.exoplayerview.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.jarvanmo.exoplayerview.R;

import media.VideoSource;

public class ExoVideoView extends FrameLayout {

    private final SurfaceView surfaceView;

    private SimpleExoPlayer player;

    public ExoVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.exo_video_view, this);
        surfaceView = findViewById(R.id.exo_surface);
    }

    /** Plays the source as soon as it is ready, making a new player after releasePlayer(). */
    public void play(VideoSource source) {
        if (player == null) {
            player = new SimpleExoPlayer.Builder(getContext()).build();
            player.setVideoSurfaceView(surfaceView);
        }
        player.setMediaItem(source.toMediaItem());
        player.prepare();
        player.setPlayWhenReady(true);
    }

    /** Pauses. */
    public void pause() {
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    /** Resumes. */
    public void resume() {
        if (player != null) {
            player.setPlayWhenReady(true);
        }
    }

    /** Releases the player. */
    public void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /** Sets the visibility of the controller bar with that id. */
    public void changeWidgetVisibility(int id, int visibility) {
        findViewById(id).setVisibility(visibility);
    }

    public SimpleExoPlayer getPlayer() {
        return player;
    }
}
