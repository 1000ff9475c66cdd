/*
 * Stand-in for PRDownloader, which no registry serves, with only the members that the app calls.
 * It downloads for real: DownloadRequest reads the URL off the main thread into dirPath/fileName
 * and calls its listeners on the main thread. It keeps no database, as the app resumes no download
 * across runs.
 */
package com.downloader;

import android.content.Context;

import com.downloader.request.DownloadRequestBuilder;

public final class PRDownloader {
    private PRDownloader() {
    }

    /** Nothing to set up without a database. */
    public static void initialize(Context context, PRDownloaderConfig config) {
    }

    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }
}
