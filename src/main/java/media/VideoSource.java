/*
 * Holds a video URL and builds an ExoPlayer MediaItem from it on each toMediaItem call.
 */
package media;

import com.google.android.exoplayer2.MediaItem;

/**
 * The source that the player plays, made from a video URL.
 */
public class VideoSource {

    private final String url;

    public VideoSource(String url) {

        this.url = url;

    }

    public MediaItem toMediaItem() {

        return MediaItem.fromUri(url);

    }

}
