/* Part of the PRDownloader stand-in: see PRDownloader. */
package com.downloader;

public interface OnPauseListener {
    void onPause();
}
